/*
 * Robolectric tests for the house screens. They cover adding whole and shared houses, the paged
 * house list with its filters, pull-to-refresh and load-more, and the house detail with its map
 * and update form. They also cover a failed detail load, and the rent reminder and records of a
 * let house. The house list is an XListView, so rows() and row() allow for its header and footer
 * rows. pullDown and scrollToEnd feed it touches and scrolls to start a refresh or load the next
 * page.
 */
package com.calsatix.homer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calsatix.homer.activity.AddressDetailActivity;
import com.calsatix.homer.activity.HouseAddSeActivity;
import com.calsatix.homer.activity.HouseDetailActivity;
import com.calsatix.homer.activity.HouseFinanceActivity;
import com.calsatix.homer.activity.HouseManagerActivity;
import com.calsatix.homer.activity.HouseUpdateActivity;
import com.calsatix.homer.util.UrlAddress;
import com.calsatix.homer.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** House list, detail, add, update, rent reminder and records. */
public class HouseTest extends ScreenTest {

    /**
     * Opens the add flow from the given button, picks the rent type and fills the form with valid
     * values. Each spinner is moved to item 2, since item 0 is the unselected choice, which the
     * orientation check refuses.
     */
    private static HouseUpdateActivity fillHouseForm(Activity from, int addButton, int rentType, String community) {
        click(from, addButton);
        HouseAddSeActivity choose = follow(HouseAddSeActivity.class);
        click(choose, rentType);
        HouseUpdateActivity form = follow(HouseUpdateActivity.class);
        type(form, R.id.edit_community, community);
        type(form, R.id.edit_address, community + "路8号");
        type(form, R.id.edit_acreage, "60");
        type(form, R.id.edit_dong, "2");
        type(form, R.id.edit_lou, "3");
        type(form, R.id.edit_hao, "301");
        type(form, R.id.edit_account, "2500");
        for (int id : new int[] {R.id.spin_household, R.id.spin_orientation, R.id.spin_pay_type, R.id.spin_room_type}) {
            ((Spinner) form.findViewById(id)).setSelection(2);
        }
        return form;
    }

    /**
     * Waits for count houses plus the header and footer rows that the XListView adds.
     */
    private static ListView rows(Activity list, int count) {
        ListView view = list.findViewById(R.id.list_house);
        waitUntil(() -> view.getAdapter() != null && view.getAdapter().getCount() == count + 2);
        return view;
    }

    private static String row(ListView list, int position, int id) {
        // position + 1 skips the header row.
        View row = list.getAdapter().getView(position + 1, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void addAWholeHouseFromHomeAndASharedOneFromTheList() {
        Activity main = loginDemo();
        HouseUpdateActivity form = fillHouseForm(main, R.id.btn_add, R.id.view_rent_zheng, "阳光花园");
        // A whole-house form hides the room section; the shared one below shows it.
        assertEquals(View.GONE, form.findViewById(R.id.view_room).getVisibility());
        type(form, R.id.edit_account, "");
        click(form, R.id.btn_submit);
        assertEquals("请填写月租金（元）", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edit_account, "2500");
        ((Spinner) form.findViewById(R.id.spin_orientation)).setSelection(0);
        click(form, R.id.btn_submit);
        assertEquals("请选择朝向", ShadowToast.getTextOfLatestToast());
        ((Spinner) form.findViewById(R.id.spin_orientation)).setSelection(3);
        click(form, R.id.btn_submit);
        waitForToast("提交成功");

        click(main, R.id.btn_man_house);
        HouseManagerActivity list = follow(HouseManagerActivity.class);
        ListView houses = rows(list, 1);
        assertEquals("阳光花园 2栋 3层 301号", row(houses, 0, R.id.txt_name));
        assertEquals("整租", row(houses, 0, R.id.txt_house_type));

        HouseUpdateActivity shared = fillHouseForm(list, R.id.btn_add, R.id.view_rent_he, "翠苑");
        assertEquals(View.VISIBLE, shared.findViewById(R.id.view_room).getVisibility());
        click(shared, R.id.btn_submit);
        waitForToast("提交成功");
        // A pull-down refresh reloads the list; the shared house, added last, comes first.
        pullDown(list.findViewById(R.id.list_house));
        houses = rows(list, 2);
        assertEquals("合租", row(houses, 0, R.id.txt_house_type));
    }

    /** Drags the list a screen at a time until its last row shows. */
    private static void scrollToEnd(ListView list) {
        // Scrolls at most 20 pages; idling the main looper after each step lets onScroll run and
        // lets the requested page arrive.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Drags the list back to its top, then pulls it down and lets go. */
    private static void pullDown(XListView list) {
        // The header grows only while the first row is visible, so the list is scrolled back to
        // the top first.
        for (int i = 0; i < 20 && list.getFirstVisiblePosition() > 0; i++) {
            list.scrollListBy(-list.getHeight());
            shadowOf(Looper.getMainLooper()).idle();
        }
        long t = SystemClock.uptimeMillis();
        // Press at Y 10, drag to 300, release: 290 / 1.8 gives a 161-pixel header, past the
        // 60-pixel threshold, so the release starts a refresh.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    @Test
    public void listFiltersRefreshesAndLoadsPagesOfTen() {
        // Eleven houses, nine in one community and two in another, so a first page of ten leaves
        // one for the next page.
        for (int i = 0; i < 11; i++) {
            addHouse(i < 9 ? "甲小区" : "乙小区", String.valueOf(1000 + i));
        }
        Activity main = loginDemo();
        click(main, R.id.btn_man_house);
        HouseManagerActivity list = follow(HouseManagerActivity.class);
        ListView houses = rows(list, 10);
        waitUntil(() -> ((Spinner) list.findViewById(R.id.sp_type_va)).getCount() == 3);
        settle();

        scrollToEnd(houses);
        // The second scroll finds nothing more, and the footer switches to its end text.
        houses = rows(list, 11);
        scrollToEnd(houses);
        TextView footer = list.findViewById(R.id.xlistview_footer_hint_textview);
        waitUntil(() -> "已经全部加载完毕".equals(footer.getText().toString()));

        // A twelfth house is added after the end was reached. The refresh goes back to a first
        // page of ten, stamps the header time and resets the footer, so loading can resume.
        addHouse("乙小区", "3000");
        pullDown(list.findViewById(R.id.list_house));
        houses = rows(list, 10);
        assertTrue(text(list, R.id.xlistview_header_time).matches("\\d{4}-\\d\\d-\\d\\d .*"));
        assertEquals("查看更多", footer.getText().toString());
        scrollToEnd(houses);
        rows(list, 12);

        ((Spinner) list.findViewById(R.id.sp_type_va)).setSelection(2);
        // The community filter keeps the three houses of the second community; the rent-type and
        // status filters below either empty the list or keep all three.
        houses = rows(list, 3);
        assertEquals("乙小区 3栋 5层 502号", row(houses, 2, R.id.txt_name));
        ((Spinner) list.findViewById(R.id.sp_type_hire)).setSelection(1);
        rows(list, 0);
        ((Spinner) list.findViewById(R.id.sp_type_hire)).setSelection(2);
        rows(list, 3);
        ((Spinner) list.findViewById(R.id.sp_type_st)).setSelection(1);
        rows(list, 0);
        ((Spinner) list.findViewById(R.id.sp_type_st)).setSelection(2);
        rows(list, 3);

        // A refresh that fails stops its indicator, so the list can be pulled again.
        gateway.stop();
        pullDown(list.findViewById(R.id.list_house));
        View progress = list.findViewById(R.id.xlistview_header_progressbar);
        // The release in pullDown makes the progress bar visible at once, so it can be checked
        // before waiting for the failure.
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitUntil(() -> progress.getVisibility() == View.GONE);
    }

    private static HouseDetailActivity openDetail(Activity main) {
        click(main, R.id.btn_man_house);
        HouseManagerActivity list = follow(HouseManagerActivity.class);
        // Adapter position 1 is the first house, after the header.
        rows(list, 1).getAdapter().getView(1, null, null).performClick();
        HouseDetailActivity detail = follow(HouseDetailActivity.class);
        // Waits until the rent text is filled, which marks the detail as loaded.
        waitUntil(() -> text(detail, R.id.txt_account).length() > 0);
        return detail;
    }

    @Test
    public void detailOfAVacantHouseUpdatesItAndOpensTheMap() {
        addHouse("阳光花园", "2500");
        Activity main = loginDemo();
        HouseDetailActivity detail = openDetail(main);
        assertEquals("阳光花园", text(detail, R.id.txt_community));
        assertEquals("2500元/月", text(detail, R.id.txt_account));
        assertEquals("押一付一", text(detail, R.id.txt_pay_type));
        assertEquals("房型：两房一厅", text(detail, R.id.txt_household));
        assertEquals("朝南", text(detail, R.id.txt_orientation));
        assertEquals("整租", text(detail, R.id.txt_house_type));
        assertEquals("3栋", text(detail, R.id.txt_num));
        assertEquals("502号", text(detail, R.id.txt_no));
        // A vacant house shows the update button and hides the let-house actions.
        assertEquals(View.GONE, detail.findViewById(R.id.view_status_do).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_update).getVisibility());

        // Touching the address opens the map screen, titled with the house's address.
        touch(detail, R.id.view_address);
        AddressDetailActivity map = follow(AddressDetailActivity.class);
        assertEquals("阳光花园路1号", text(map, R.id.view_title));

        click(detail, R.id.btn_update);
        HouseUpdateActivity form = follow(HouseUpdateActivity.class);
        assertEquals("2500", text(form, R.id.edit_account));
        assertEquals("南", ((Spinner) form.findViewById(R.id.spin_orientation)).getSelectedItem());
        type(form, R.id.edit_account, "2800");
        click(form, R.id.btn_submit);
        waitForToast("提交成功");
        // Saving the update opens the detail again with the new rent, and the list shows the new
        // rent too.
        HouseDetailActivity updated = follow(HouseDetailActivity.class);
        waitUntil(() -> "2800元/月".equals(text(updated, R.id.txt_account)));

        click(main, R.id.btn_man_house);
        assertEquals("2800元/月", row(rows(follow(HouseManagerActivity.class), 1), 0, R.id.txt_account));
    }

    @Test
    public void detailThatFailedIgnoresItsButtonsAndClosingStopsTheMap() {
        // Records the threads alive before the screen opens, so that only threads it starts are
        // checked later.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Id 99 matches no house, so the detail load fails with a toast.
        ActivityController<HouseDetailActivity> controller = Robolectric.buildActivity(HouseDetailActivity.class,
                new Intent().putExtra("id", "99").putExtra("status", "2")).setup();
        HouseDetailActivity detail = controller.get();
        waitForToast("房源不存在");
        click(detail, R.id.btn_update);
        click(detail, R.id.btn_contact_add);
        touch(detail, R.id.view_address);
        // After the failed load, none of the buttons or the address starts any screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        List<Thread> map = new ArrayList<>(Thread.getAllStackTraces().keySet());
        map.removeAll(before);
        // Keeps the new threads whose names contain GL; at least one must have started with the
        // detail.
        map.removeIf(thread -> !thread.getName().contains("GL"));
        assertFalse(map.isEmpty());
        // Pausing, stopping and destroying the detail must end every one of those threads.
        controller.pause().stop().destroy();
        waitUntil(() -> map.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void aLetHouseSendsTheRentReminderAndListsItsRecords() {
        String houseId = addHouse("阳光花园", "2500");
        String conId = addContract(houseId, "13700000001");
        Activity main = loginDemo();
        HouseDetailActivity detail = openDetail(main);
        assertEquals(View.GONE, detail.findViewById(R.id.view_botton).getVisibility());
        assertEquals("已租房屋", text(detail, R.id.title_man_house));

        // The reminder goes out as a text message, which is checked in the captured console
        // output.
        click(detail, R.id.btn_rent_send);
        waitForToast("催缴信息已发送");
        assertTrue(console.toString().contains("[SMS] to 13700000001: 李四您好"));

        click(detail, R.id.btn_list_account);
        HouseFinanceActivity records = follow(HouseFinanceActivity.class);
        ListView list = records.findViewById(R.id.list_detail_fin);
        waitUntil(() -> list.getAdapter() != null);
        // Two records for the contract: the rent of 2500 first, then the management fee.
        assertEquals(2, list.getAdapter().getCount());
        View rent = list.getAdapter().getView(0, null, list);
        assertEquals("合同编号：" + conId, ((TextView) rent.findViewById(R.id.txt_contract_id)).getText());
        assertEquals("2500元", ((TextView) rent.findViewById(R.id.txt_account)).getText());
        assertEquals("租金", ((TextView) rent.findViewById(R.id.txt_type)).getText());
        View fee = list.getAdapter().getView(1, null, list);
        assertEquals("管理费", ((TextView) fee.findViewById(R.id.txt_type)).getText());
    }
}
