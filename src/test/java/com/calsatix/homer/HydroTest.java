/*
 * Robolectric test for the meter reading screen. A village is picked on a screen started for
 * result, and the building and unit spinners then list only let houses. Water and electric
 * readings are booked as fees on the house the spinners show. booked reads that house's records
 * screen back as one string, so the test can check which fees landed where.
 */
package com.calsatix.homer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calsatix.homer.activity.CommuSelectActivity;
import com.calsatix.homer.activity.HouseFinanceActivity;
import com.calsatix.homer.activity.HydroActivity;
import com.calsatix.homer.util.UrlAddress;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Meter readings (生活缴费). */
public class HydroTest extends ScreenTest {

    /** What the house's 交易记录 list shows, as "电费75元 …". */
    private static String booked(String houseId) {
        // Opens the records screen straight from the house id, without navigating there.
        HouseFinanceActivity records = open(HouseFinanceActivity.class, new Intent().putExtra("houseId", houseId));
        ListView rows = records.findViewById(R.id.list_detail_fin);
        waitUntil(() -> rows.getAdapter() != null);
        StringBuilder booked = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            android.view.View row = rows.getAdapter().getView(i, null, rows);
            // Appends the type and amount of each row, separated by spaces, so the checks can use
            // contains.
            booked.append(((TextView) row.findViewById(R.id.txt_type)).getText())
                    .append(((TextView) row.findViewById(R.id.txt_account)).getText()).append(' ');
        }
        return booked.toString();
    }

    /** Picks the village at the position in 选择小区 and hands the choice back to the form. */
    private static void pickVillage(HydroActivity hydro, int position) {
        touch(hydro, R.id.edit_commu);
        // Taken before follow so that the picked village can be handed back to the form by hand.
        Intent request = shadowOf(hydro).peekNextStartedActivityForResult().intent;
        CommuSelectActivity villages = follow(CommuSelectActivity.class);
        ListView list = villages.findViewById(R.id.list_village);
        // There are two villages: position 0 has only a vacant house, and position 1 has the let
        // houses.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(null, position, position);
        shadowOf(hydro).receiveResult(request, shadowOf(villages).getResultCode(), shadowOf(villages).getResultIntent());
    }

    @Test
    public void readingsOfALetHouseBookTheirFees() {
        addHouse("翠苑", "1800");
        // A let house in another building of the same village, added through the backend so its
        // building and number are set.
        String otherId = (String) call(UrlAddress.REQ_HOUSE_ADD, "user_id", "1", "community", "阳光花园", "address",
                "阳光花园路2号", "acreage", "60", "houseNum", "1", "floor", "2", "houseInfo", "201", "account", "1500")
                .get("house_id");
        addContract(otherId, "13700000002");
        String houseId = addHouse("阳光花园", "2500");
        addContract(houseId, "13700000001");
        Activity main = loginDemo();
        click(main, R.id.btn_man_reasource);
        HydroActivity hydro = follow(HydroActivity.class);
        touch(hydro, R.id.spinner_num);
        // The building spinner refuses to open until a village is chosen.
        assertEquals("请选择小区", ShadowToast.getTextOfLatestToast());
        click(hydro, R.id.btn_commit);
        assertEquals("请选择小区，房屋信息", ShadowToast.getTextOfLatestToast());

        pickVillage(hydro, 1);
        assertEquals("阳光花园", text(hydro, R.id.edit_commu));
        Spinner no = hydro.findViewById(R.id.spinner_no);
        // Only the let house in the building currently shown is listed.
        waitUntil(() -> no.getCount() == 1);
        settle();

        click(hydro, R.id.btn_commit);
        assertEquals("请输入水电信息", ShadowToast.getTextOfLatestToast());
        type(hydro, R.id.edit_water, "20");
        type(hydro, R.id.edit_electric, "150");
        click(hydro, R.id.btn_commit);
        waitUntil(() -> ShadowToast.showedToast("水费写入成功！") && ShadowToast.showedToast("电费写入成功！"));

        String first = booked(houseId);
        // Readings of 20 and 150 book a water fee of 50 and an electric fee of 75.
        assertTrue(first, first.contains("水费50元") && first.contains("电费75元"));

        // The other 栋: the reading goes to the house that the spinners now show.
        ((Spinner) hydro.findViewById(R.id.spinner_num)).setSelection(1);
        settle();
        assertEquals("201", ((TextView) no.getSelectedView().findViewById(R.id.text)).getText());
        type(hydro, R.id.edit_water, "");
        // Only the electric reading is given, so only the electric fee is booked.
        type(hydro, R.id.edit_electric, "300");
        // Clears earlier toasts so the wait below matches only the new electric toast.
        ShadowToast.reset();
        click(hydro, R.id.btn_commit);
        waitForToast("电费写入成功！");
        String other = booked(otherId);
        assertTrue(other, other.contains("电费300元"));
        first = booked(houseId);
        // The first house must not receive the second reading.
        assertTrue(first, !first.contains("电费300元"));

        // Then a village with no let house: nothing stays selected from the one before.
        pickVillage(hydro, 0);
        // The vacant-only village leaves the unit spinner empty, so the submit is refused.
        waitUntil(() -> no.getCount() == 0);
        click(hydro, R.id.btn_commit);
        assertEquals("该小区没有已租房源", ShadowToast.getTextOfLatestToast());
    }
}
