/*
 * Robolectric tests that drive the contract screens through ScreenTest's helpers. They cover
 * listing effective and expired contracts, opening a contract's detail, and adding a contract both
 * from the contract list and from a vacant house's detail. Each test seeds houses and contracts
 * through backend calls and logs in. It then clicks through the screens and checks the rows, texts
 * and toasts they show.
 */
package com.calsatix.homer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calsatix.homer.activity.ContactAddActivity;
import com.calsatix.homer.activity.ContactDetailActivity;
import com.calsatix.homer.activity.ContactManagerActivity;
import com.calsatix.homer.activity.HouseDetailActivity;
import com.calsatix.homer.activity.HouseListActivity;
import com.calsatix.homer.activity.HouseManagerActivity;
import com.calsatix.homer.util.UrlAddress;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Contract lists, detail and new contracts. */
public class ContractTest extends ScreenTest {

    /**
     * Waits until the adapter holds exactly count rows, then builds the row at position with no
     * recycled view. Its texts and click handling therefore come straight from the adapter.
     */
    private static View row(Activity activity, int listId, int count, int position) {
        ListView list = activity.findViewById(listId);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Fills every field of the contract form; the tenant argument lets a test submit a blank name
     * to hit the validation.
     */
    private static void fillContract(Activity form, String tenant) {
        type(form, R.id.edit_con_name, tenant);
        type(form, R.id.edit_con_mobile, "13600000002");
        type(form, R.id.edit_date_start, "2026-12-01");
        type(form, R.id.edit_date_end, "2099-11-30");
        type(form, R.id.edit_rate_water, "5");
        type(form, R.id.edit_org_water, "10");
        type(form, R.id.edit_rate_tariff, "1.2");
        type(form, R.id.edit_org_tariff, "200");
        type(form, R.id.edit_fee_manage, "30");
    }

    @Test
    public void effectiveAndExpiredTabsListTheirContractsAndOpenTheDetail() {
        String conId = addContract(addHouse("阳光花园", "2500"), "13700000001");
        // A second contract whose period has already ended, so it appears only under the expired
        // tab.
        call(UrlAddress.REQ_CONTACT_ADD, "owner_id", "1", "house_id", addHouse("翠苑", "1800"), "cus_name", "王五",
                "cus_mobile", "13700000009", "con_begin_time", "2020-01-01", "con_end_time", "2020-12-31");
        Activity main = loginDemo();
        click(main, R.id.btn_man_contract);
        ContactManagerActivity contracts = follow(ContactManagerActivity.class);
        View effective = row(contracts, R.id.list_contact, 1, 0);
        assertEquals("李四 13700000001", text(effective, R.id.txt_name));
        assertEquals("阳光花园 3栋 5层 502", text(effective, R.id.txt_addr));

        click(contracts, R.id.radio_uneffect);
        // Switching tabs reloads the list while its count stays at one, so the wait is on the
        // row's text; row()'s count check alone would pass on the old data.
        waitUntil(() -> "王五 13700000009".equals(text(row(contracts, R.id.list_contact, 1, 0), R.id.txt_name)));
        assertEquals("2020-01-01 至 2020-12-31", text(row(contracts, R.id.list_contact, 1, 0), R.id.txt_time));

        click(contracts, R.id.radio_effect);
        waitUntil(() -> "李四 13700000001".equals(text(row(contracts, R.id.list_contact, 1, 0), R.id.txt_name)));
        row(contracts, R.id.list_contact, 1, 0).performClick();
        ContactDetailActivity detail = follow(ContactDetailActivity.class);
        waitUntil(() -> "李四".equals(text(detail, R.id.txt_con_name)));
        assertEquals("1.5元/度", text(detail, R.id.txt_rate_tariff));
        // The detail screen receives the contract id under the extra key id.
        assertEquals(conId, detail.getIntent().getStringExtra("id"));
    }

    @Test
    public void newContractFromTheContractListLetsTheHouse() {
        addContract(addHouse("翠苑", "1800"), "13700000001");
        addHouse("阳光花园", "2500");
        Activity main = loginDemo();
        click(main, R.id.btn_man_contract);
        ContactManagerActivity contracts = follow(ContactManagerActivity.class);
        click(contracts, R.id.btn_add);
        HouseListActivity houses = follow(HouseListActivity.class);
        // Waits for the unfiltered load before changing the filter. With two houses the list
        // counts four rows, and after the filter three, so position 1 is the only house left.
        row(houses, R.id.list_house, 4, 1);
        settle();
        ((Spinner) houses.findViewById(R.id.sp_type_st)).setSelection(1);
        View vacant = row(houses, R.id.list_house, 3, 1);
        assertEquals("阳光花园 3栋 5层 502", text(vacant, R.id.txt_name));
        vacant.performClick();

        ContactAddActivity form = follow(ContactAddActivity.class);
        // A blank tenant name is refused with a toast that can be read right after the click, with
        // no wait.
        fillContract(form, "");
        click(form, R.id.btn_next);
        assertEquals("请填写租客姓名", ShadowToast.getTextOfLatestToast());
        fillContract(form, "赵六");
        click(form, R.id.btn_next);
        waitForToast("合同添加成功");
        // After saving, the contract list opens again and must hold both contracts.
        ContactManagerActivity reloaded = follow(ContactManagerActivity.class);
        waitUntil(() -> ((ListView) reloaded.findViewById(R.id.list_contact)).getAdapter() != null
                && ((ListView) reloaded.findViewById(R.id.list_contact)).getAdapter().getCount() == 2);

        // From the main screen, the house list now marks the house as let.
        click(main, R.id.btn_man_house);
        HouseManagerActivity list = follow(HouseManagerActivity.class);
        View letHouse = row(list, R.id.list_house, 4, 1);
        assertEquals("已租", text(letHouse, R.id.txt_status));
    }

    @Test
    public void newContractFromAVacantHousesDetailSwitchesItToLet() {
        String houseId = addHouse("阳光花园", "2500");
        loginDemo();
        Intent open = new Intent().putExtra("id", houseId).putExtra("status", "2");
        HouseDetailActivity detail = open(HouseDetailActivity.class, open);
        waitUntil(() -> "2500元/月".equals(text(detail, R.id.txt_account)));
        click(detail, R.id.btn_contact_add);
        // The request is taken before follow so that the form's result can be handed back to the
        // detail screen by hand below.
        Intent request = shadowOf(detail).peekNextStartedActivityForResult().intent;
        ContactAddActivity form = follow(ContactAddActivity.class);
        // A form opened from a house detail starts with a management fee of 0.
        assertEquals("0", text(form, R.id.edit_fee_manage));
        fillContract(form, "赵六");
        click(form, R.id.btn_next);
        waitForToast("合同添加成功");
        waitUntil(form::isFinishing);

        // Receiving the form's result must switch the detail to its let-house layout: status
        // actions shown, bottom bar hidden, title changed.
        shadowOf(detail).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.view_status_do).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.view_botton).getVisibility());
        assertEquals("已租房屋", text(detail, R.id.title_man_house));
    }
}
