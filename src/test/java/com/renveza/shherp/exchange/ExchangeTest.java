/*
 * Covers the internal exchange screens under Robolectric against a per-test ErpServer with a
 * freshly added user logged in: the menu, the offered houses and customers tabs, offering one's
 * own house or customer, and the record list with its detail. Buy tests replace the server's
 * canned list before confirming, so the reload after a purchase shows that the bought row is gone.
 * page finds a tab's fragment view by class, and confirmBuy drives a row's buy label and its
 * confirmation dialog. A 1600dp-tall screen is configured so that more list rows are laid out as
 * child views reachable by index.
 */
package com.renveza.shherp.exchange;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.ExchangeActivity;
import com.renveza.shherp.activity.ExchangeCustomerActivity;
import com.renveza.shherp.activity.ExchangeHouseActivity;
import com.renveza.shherp.activity.ExchangeListActivity;
import com.renveza.shherp.activity.ExchangeRecordListActivity;
import com.renveza.shherp.activity.MyBalanceDetailActivity;
import com.renveza.shherp.fragment.ExchangeCustomerFragment;
import com.renveza.shherp.fragment.ExchangeHouseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.tap;
import static com.renveza.shherp.TestServer.count;
import static com.renveza.shherp.TestServer.last;
import static com.renveza.shherp.TestServer.map;
import static com.renveza.shherp.TestServer.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Internal exchange: the menu, buying offered houses and customers, offering mine, and my records. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ExchangeTest {

    /**
     * Server for the current test, started and logged into in setUp.
     */
    private ErpServer server;

    /**
     * Each test runs as a new user; addUser returns the stored user, and its "id" is what logIn
     * takes.
     */
    @Before
    public void setUp() {
        server = TestServer.start();
        TestServer.logIn(server.addUser("13800000001", "pw").getIntValue("id"));
    }

    /**
     * Returns the root view of the first support fragment of the given class; if none is attached
     * the test fails with an AssertionError naming the class instead of a later
     * NullPointerException.
     */
    private static View page(Activity a, Class<?> type) {
        for (Fragment f : ((AppCompatActivity) a).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getName());
    }

    /**
     * Taps the buy label in a row of a ListView, checks the confirmation text and confirms.
     * getChildAt counts laid-out children from the first visible one, so row matches the data
     * position only while the list is not scrolled.
     */
    private static void confirmBuy(View list, int row) {
        ((ListView) list).getChildAt(row).findViewById(R.id.tv_cBuy).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定购买吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The menu lists its two entries in this order; row 0 opens the offered list and row 1 the
     * records.
     */
    @Test
    public void menuOpensOfferedListAndRecords() {
        Activity menu = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
        assertTrue(shown(menu).contains("内部交易\n我的交易记录"));
        RecyclerView list = (RecyclerView) menu.findViewById(R.id.recycler_view);
        tap(list, 0);
        assertEquals(ExchangeListActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        tap(list, 1);
        assertEquals(ExchangeRecordListActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Buying the first offered house sends exactly one GET to house/exchange/buy/7 and leaves only
     * the other house listed.
     */
    @Test
    public void buyHouseLeavesTheList() {
        List<Map<String, Object>> offered = Arrays.asList(
                map("id", 7, "courtText", "阳光花园", "price", 1200000, "floorage", 100, "diamond", 30, "createName", "王五"),
                map("id", 8, "courtText", "碧水湾", "price", 900000, "floorage", 90, "diamond", 20, "createName", "赵六"));
        server.put("house/exchange", offered);
        final Activity activity = Robolectric.buildActivity(ExchangeListActivity.class).setup().get();
        TestServer.await(() -> shown(activity).contains("碧水湾"));
        View houses = page(activity, ExchangeHouseFragment.class).findViewById(R.id.lv_list);
        // A row joins court, price, diamond and seller with newlines; the price is shown in units
        // of ten thousand with two decimals, 1200000 / 10000 giving "120.00万".
        assertTrue(TestServer.texts(houses).contains("阳光花园\n120.00万\n30\n王五"));

        // the server no longer offers the house once it is bought
        server.put("house/exchange", offered.subList(1, 2));
        // Row 0 is house 7, so the buy path ends in 7.
        confirmBuy(houses, 0);
        TestServer.await(() -> !TestServer.texts(houses).contains("阳光花园"));
        assertEquals(1, count("GET", "house/exchange/buy/7"));
        assertEquals("购买成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(TestServer.texts(houses).contains("碧水湾"));
    }

    /**
     * Same flow on the customer tab, chosen through the TabLayout; buying customer 5 must remove
     * 李四 from the list.
     */
    @Test
    public void buyCustomerLeavesTheList() {
        List<Map<String, Object>> offered = Arrays.asList(
                map("id", 5, "name", "李四", "diamond", 12, "createdName", "王五", "courtText", "阳光花园"),
                map("id", 6, "name", "周七", "diamond", 15, "createdName", "赵六"));
        server.put("customer/exchange", offered);
        final Activity activity = Robolectric.buildActivity(ExchangeListActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        TestServer.await(() -> shown(activity).contains("周七"));
        View customers = page(activity, ExchangeCustomerFragment.class).findViewById(R.id.lv_list);
        // A row shows the customer's courtText after "意向小区："; customer 6 has no courtText.
        assertTrue(TestServer.texts(customers).contains("意向小区：阳光花园"));

        server.put("customer/exchange", offered.subList(1, 2));
        confirmBuy(customers, 0);
        TestServer.await(() -> !TestServer.texts(customers).contains("李四"));
        assertEquals(1, count("GET", "customer/exchange/buy/5"));
        assertEquals("购买成功！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Offering a house: province 32, city 3205 and district 320506 lead to that district's courts,
     * then to the chosen court's doors, and the offer posts the chosen house with its diamond
     * price.
     */
    @Test
    public void offerMyHouseWithCourtAndDoor() {
        server.add("area/province", map("id", 32, "text", "江苏"));
        server.add("area/cityList", map("id", 3205, "text", "苏州", "pid", 32));
        server.add("area/cityList", map("id", 320506, "text", "吴中区", "pid", 3205));
        int court = server.add("court", map("text", "阳光花园", "areaId", 320506)).getIntValue("id");
        int house = server.add("house", map("courtId", court, "building", "3", "doorNo", "502", "isExchangeable", true)).getIntValue("id");

        Activity list = Robolectric.buildActivity(ExchangeListActivity.class).setup().get();
        // The house tab's floating button starts ExchangeHouseActivity; that intent is used to
        // build the form.
        page(list, ExchangeHouseFragment.class).findViewById(R.id.fab).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        final Activity activity = Robolectric.buildActivity(ExchangeHouseActivity.class, next).setup().get();
        final Spinner courts = (Spinner) activity.findViewById(R.id.sp_court);
        // A count of 2 for one court means an entry sits ahead of the courts, so setSelection(1)
        // picks 阳光花园; the door spinner below works the same way.
        TestServer.await(() -> courts.getCount() == 2);
        courts.setSelection(1);
        final Spinner doors = (Spinner) activity.findViewById(R.id.sp_text);
        TestServer.await(() -> doors.getCount() == 2);
        doors.setSelection(1);
        TestServer.settle();
        // Exactly one GET of court/area/320506: the district's courts are fetched once, not again
        // when a court is selected.
        assertEquals(1, count("GET", "court/area/320506"));
        assertEquals("阳光花园", courts.getSelectedItem().toString());
        // A door is shown as building and door number joined by a dash, "3" and "502" giving
        // "3-502".
        assertEquals("3-502", doors.getSelectedItem().toString());

        // the sale price is required
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("出售价格不能为空！", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_diamond)).setText("50");
        activity.findViewById(R.id.btn_submit).performClick();
        // The form finishes only after a successful post; the posted houseId must equal the id the
        // server gave the seeded house.
        TestServer.await(activity::isFinishing);
        ErpServer.Req sent = last("POST", "house/exchange");
        assertEquals(String.valueOf(house), sent.params.get("houseId"));
        assertEquals("50", sent.params.get("diamond"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With a province and city but no district, submitting with a price stops at "请选择地区！", keeps
     * the form open and posts nothing.
     */
    @Test
    public void offerAsksForTheAreaWhileItHasNone() {
        server.add("area/province", map("id", 32, "text", "江苏"));
        server.add("area/cityList", map("id", 3205, "text", "苏州", "pid", 32));
        Activity activity = Robolectric.buildActivity(ExchangeHouseActivity.class).setup().get();
        TestServer.settle();
        ((EditText) activity.findViewById(R.id.et_diamond)).setText("50");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择地区！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, count("POST", "house/exchange"));
    }

    /**
     * Offering a customer: the name field suggests owners from customer/search/owner, only a
     * suggestion picked from the list counts, and typing afterwards cancels the pick.
     */
    @Test
    public void offerTheCustomerPicked() {
        server.put("customer/search/owner", Arrays.asList(
                map("id", 5, "name", "李四", "phone", "13900000001"), map("id", 6, "name", "李四娘")));
        Activity list = Robolectric.buildActivity(ExchangeListActivity.class).setup().get();
        page(list, ExchangeCustomerFragment.class).findViewById(R.id.fab).performClick();
        final Activity activity = Robolectric.buildActivity(ExchangeCustomerActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        AutoCompleteTextView name = (AutoCompleteTextView) activity.findViewById(R.id.actv_customer_name);
        ((EditText) activity.findViewById(R.id.et_diamond)).setText("40");
        name.setText("李四");
        // The adapter is read only once it is not null, and both seeded names must be suggested
        // for the text "李四".
        TestServer.await(() -> name.getAdapter() != null && name.getAdapter().getCount() == 2);
        name.showDropDown();
        name.setListSelection(0);
        // performCompletion applies list item 0, customer 5, and the field shows its name.
        name.performCompletion();
        TestServer.settle();
        assertEquals("李四", name.getText().toString());

        // typing on after the pick drops it: nothing is offered
        name.setText("李四娘");
        TestServer.settle();
        // The typed text equals a suggestion's name, yet text alone is not a pick, so the submit
        // must be refused with "请选择客源！".
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择客源！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("POST", "customer/exchange"));

        name.showDropDown();
        // Item 1 is 李四娘 with id 6, so the POST carries customerId "6" and the price "40" typed at
        // the start.
        name.setListSelection(1);
        name.performCompletion();
        TestServer.settle();
        activity.findViewById(R.id.btn_submit).performClick();
        TestServer.await(activity::isFinishing);
        ErpServer.Req sent = last("POST", "customer/exchange");
        assertEquals("6", sent.params.get("customerId"));
        assertEquals("40", sent.params.get("diamond"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * Records: the house tab shows the seller record as "+30" and the customer tab the buyer
     * record as "-12"; tapping that row opens the detail with type "5".
     */
    @Test
    public void myRecordsAndARecordsDetail() {
        server.add("houseexchangcontent", map("name", "王五", "status", "卖方", "diamond", "30",
                "createdTime", "1700000000000", "content", "阳光花园3-502"));
        server.add("costomerexchangecontent", map("name", "赵六", "status", "买方", "diamond", "12",
                "createdTime", "1700000000000", "content", "客源李四"));
        final Activity activity = Robolectric.buildActivity(ExchangeRecordListActivity.class).setup().get();
        TestServer.await(() -> shown(activity).contains("+30"));
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        TestServer.await(() -> shown(activity).contains("-12"));

        // The customer list is found by content: each fragment's recycler_view is checked and the
        // one showing "-12" is kept, while the others leave customers unchanged.
        RecyclerView customers = null;
        for (Fragment f : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
            RecyclerView r = (RecyclerView) f.getView().findViewById(R.id.recycler_view);
            customers = TestServer.texts(r).contains("-12") ? r : customers;
        }
        tap(customers, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("5", next.getStringExtra("type"));
        // The detail screen is built from the intent the record row started, so it gets the same
        // extras.
        Activity detail = Robolectric.buildActivity(MyBalanceDetailActivity.class, next).setup().get();
        String shown = shown(detail);
        assertTrue(shown, shown.contains("客源内部交易") && shown.contains("-12") && shown.contains("扣除全程币")
                && shown.contains("客源李四") && shown.contains("赵六") && shown.contains("卖方"));
        assertFalse(shown.contains("买方"));
    }
}
