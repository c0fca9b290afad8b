/*
 * Drives the deal screens under Robolectric against an ErpServer that setUp starts, with one user
 * logged in. The add test fills the whole form. Agents, house and customer come back from search
 * screens through pick, and photos come back from a picker through pickPhoto. The saved record is
 * then read back from the server. The detail tests seed a deal directly and wait for the screen's
 * load to finish before reading its labels. The void test goes from a list row to the procedure
 * screen, confirms the void, and hands the result back to the list by hand so the list reloads.
 */
package com.renveza.shherp.deals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.DealActivity;
import com.renveza.shherp.activity.DealDetailActivity;
import com.renveza.shherp.activity.DealProcedureExchangeAcitivity;
import com.renveza.shherp.activity.MyDealListActivity;
import com.renveza.shherp.model.Customer;
import com.renveza.shherp.model.DealAgent;
import com.renveza.shherp.model.House;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.shown;
import static com.renveza.shherp.TestServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a deal (DealActivity), its detail (DealDetailActivity) and voiding it (DealProcedureExchangeAcitivity). */
@RunWith(RobolectricTestRunner.class)
public class DealTest {

    private ErpServer server;
    private int me;

    @Before
    public void setUp() {
        // Runs before each test: it starts the server, adds a user and logs that user in, so every
        // screen acts as that user.
        server = TestServer.start();
        me = server.addUser("13800000001", "pw").getIntValue("id");
        TestServer.logIn(me);
    }

    /**
     * Simulates choosing from a search screen. The click must start an activity, and that intent
     * is answered with RESULT_OK and value under extra, as if the user had picked it.
     */
    private void pick(Activity activity, int viewId, String extra, android.os.Parcelable value) {
        activity.findViewById(viewId).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra(extra, value));
    }

    private DealAgent agent(int id, String name) {
        DealAgent a = new DealAgent();
        a.setAgentId(id);
        a.setAgentName(name);
        return a;
    }

    /**
     * Presses the first cell of the photo list, the one that opens the picker, then answers the
     * picker with one temporary file. The tap is sent through dispatchTouchEvent on the list, so
     * the list's own touch handling receives it.
     */
    private void pickPhoto(Activity activity, int listId) throws IOException {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        View add = list.getChildAt(0);
        // Centre of the cell: for a cell at left 0 and width 100, x is 0 + 100 / 2 = 50.
        float x = add.getLeft() + add.getWidth() / 2f, y = add.getTop() + add.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows the down by 10 ms, so the pair forms a short tap.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        File photo = File.createTempFile("photo", ".jpg");
        // The file gets three bytes so it has content when the screen uploads it. The saved photo
        // fields are later checked to start with upload/.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo.getPath());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", photos));
    }

    @Test
    public void addsDealWithHouseCustomerAgentsAndPhotos() throws IOException {
        // A finished deal is seeded first. This makes the new deal index 1 in the records, and
        // lets the end of the test check that the list with dealType 2 leaves finished deals out.
        server.add("deal", TestServer.map("courtText", "成交花园", "done", true));
        Activity list = Robolectric.buildActivity(MyDealListActivity.class, new Intent().putExtra("dealType", 2)).setup().get();
        list.findViewById(R.id.fab).performClick();
        // The add screen is built from the intent that the list's floating button started, so it
        // gets whatever extras the list passes.
        Activity activity = Robolectric.buildActivity(DealActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();

        // Picking a house before the house agent is refused with a toast, so the agents have to be
        // chosen first.
        activity.findViewById(R.id.tv_house).performClick();
        assertEquals("请先选择房源经纪人！", ShadowToast.getTextOfLatestToast());
        pick(activity, R.id.et_house_agent_name, "dealAgent", agent(7, "王房源"));
        pick(activity, R.id.et_customer_agent_name, "dealAgent", agent(8, "李客源"));
        House house = JSONObject.parseObject("{\"id\":3,\"courtText\":\"阳光花园\",\"building\":\"5\",\"doorNo\":\"302\",\"name\":\"张业主\",\"phone\":\"13900000001\"}", House.class);
        pick(activity, R.id.tv_house, "house", house);
        Customer customer = JSONObject.parseObject("{\"id\":4,\"name\":\"赵客户\",\"phone\":\"13900000002\"}", Customer.class);
        pick(activity, R.id.tv_customer_name, "customer", customer);
        // Choosing the house fills the name field with the owner's name from the House object.
        assertEquals("张业主", ((TextView) activity.findViewById(R.id.et_name)).getText().toString());

        type(activity, R.id.et_customer_phone, "13900000009");
        type(activity, R.id.et_seller_agency_fee, "20000");
        type(activity, R.id.et_house_agent_archievement, "500");
        type(activity, R.id.et_customer_agent_archievement, "600");
        type(activity, R.id.et_closing_cost, "150");
        type(activity, R.id.et_net_sign_price, "140");
        type(activity, R.id.et_deed_tax, "1");
        type(activity, R.id.et_individual_tax, "2");
        type(activity, R.id.et_addedvalue_tax, "3");
        type(activity, R.id.et_paper_cost, "4");
        type(activity, R.id.et_appraisal_fee, "5");
        type(activity, R.id.et_agency_fee, "30000");
        // The total 30015 is the agency fee 30000 plus the five small fees 1+2+3+4+5 = 15. The
        // seller agency fee, closing cost and net sign price are not part of it.
        assertEquals("30015", ((TextView) activity.findViewById(R.id.tv_total)).getText().toString());

        activity.findViewById(R.id.btn_submit).performClick();
        // Submitting without photos is refused. Both photo lists are filled before the second
        // submit.
        assertEquals("请选择三方协议！", ShadowToast.getTextOfLatestToast());
        pickPhoto(activity, R.id.recycler_view);
        pickPhoto(activity, R.id.recycler_view1);
        activity.findViewById(R.id.btn_submit).performClick();
        // The add screen finishing is the sign that the save succeeded.
        TestServer.await(activity::isFinishing);

        List<JSONObject> deals = server.records("deal");
        assertEquals(2, deals.size());
        // Index 1 is the new deal, because the seeded deal was added first.
        JSONObject deal = deals.get(1);
        assertEquals("13900000009", deal.getString("customerPhone"));
        // The court text comes from the picked house, not from the seeded deal.
        assertEquals("阳光花园", deal.getString("courtText"));
        // The closing cost typed as 150 is stored as 1500000, so the value is multiplied by 10000
        // before it is sent.
        assertEquals("1500000", deal.getString("closingCost"));
        assertEquals("30000", deal.getString("agencyFee"));
        assertEquals("20000", deal.getString("sellerAgencyFee"));
        // The first agent entry is typed as the house agent. The second carries agentId 8, the
        // customer agent picked above.
        assertEquals("房源代理", deal.getJSONArray("dealAgents").getJSONObject(0).getString("type"));
        assertEquals("8", deal.getJSONArray("dealAgents").getJSONObject(1).getString("agentId"));
        assertTrue(deal.getString("tripartiteAgreement").startsWith("upload/"));
        assertTrue(deal.getString("depositReceipt").startsWith("upload/"));

        // the deal list opened again shows it among the deals in progress
        final Activity again = Robolectric.buildActivity(MyDealListActivity.class, new Intent().putExtra("dealType", 2)).setup().get();
        // The list loads asynchronously, so the test waits for the new deal to appear before
        // checking that the seeded finished deal is absent.
        TestServer.await(() -> shown(again).contains("阳光花园"));
        assertFalse(shown(again).contains("成交花园"));
    }

    @Test
    public void detailShowsEachFeeUnderItsLabel() {
        // Seller agency fee and agency fee get different values, so a fee shown under the wrong
        // label fails the asserts.
        Map<String, Object> deal = new HashMap<>();
        deal.put("courtText", "阳光花园");
        deal.put("building", "5");
        deal.put("doorNo", "302");
        deal.put("sellerAgencyFee", 20000);
        deal.put("agencyFee", 30000);
        deal.put("dealAgents", new ArrayList<>());
        int id = server.add("deal", deal).getIntValue("id");

        Activity activity = Robolectric.buildActivity(DealDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
        // Waits until the header text is set, which marks the end of the detail load.
        TestServer.await(() -> ((TextView) activity.findViewById(R.id.tv_text)).getText().length() > 0);
        // The header joins court text, building with 幢, and door number: 阳光花园 + 5幢 + 302.
        assertEquals("阳光花园5幢302", ((TextView) activity.findViewById(R.id.tv_text)).getText().toString());
        assertEquals("20000", ((TextView) activity.findViewById(R.id.tv_seller_agency_fee)).getText().toString());
        assertEquals("30000", ((TextView) activity.findViewById(R.id.tv_agency_fee)).getText().toString());
    }

    @Test
    public void detailOfADealWithoutAgentsShowsItsFees() {
        // This deal has no dealAgents key at all. The test checks that the detail screen still
        // shows the fee when the agent list is missing.
        Map<String, Object> deal = new HashMap<>();
        deal.put("courtText", "阳光花园");
        deal.put("building", "5");
        deal.put("doorNo", "302");
        deal.put("agencyFee", 30000);
        int id = server.add("deal", deal).getIntValue("id");

        Activity activity = Robolectric.buildActivity(DealDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
        TestServer.await(() -> ((TextView) activity.findViewById(R.id.tv_text)).getText().length() > 0);
        assertEquals("30000", ((TextView) activity.findViewById(R.id.tv_agency_fee)).getText().toString());
    }

    @Test
    public void voidsDealAndListReloads() {
        // An unfinished deal with a warrant officer set. Its row's detail button opens the
        // procedure screen, as asserted below.
        Map<String, Object> deal = new HashMap<>();
        deal.put("courtText", "作废花园");
        deal.put("done", false);
        deal.put("warrantOfficerId", 2);
        server.add("deal", deal);
        Activity list = Robolectric.buildActivity(MyDealListActivity.class, new Intent().putExtra("dealType", 2)).setup().get();
        TestServer.await(() -> shown(list).contains("作废花园"));

        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycle_view);
        // Only one deal exists, so child 0 is its row.
        rows.getChildAt(0).findViewById(R.id.item_detail).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(DealProcedureExchangeAcitivity.class.getName(), open.getComponent().getClassName());
        Activity procedure = Robolectric.buildActivity(DealProcedureExchangeAcitivity.class, open).setup().get();
        // Cancelling asks for confirmation, and the positive button voids the deal.
        procedure.findViewById(R.id.btn_cancel).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> "作废成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Voiding deletes the record on the server and closes the procedure screen.
        assertTrue(server.records("deal").isEmpty());
        assertTrue(procedure.isFinishing());

        // The result is handed back by hand. The procedure screen is finished, and its result code
        // and intent are passed to the list, which then reloads without the voided deal.
        procedure.finish();
        shadowOf(list).receiveResult(open, shadowOf(procedure).getResultCode(), shadowOf(procedure).getResultIntent());
        TestServer.await(() -> !shown(list).contains("作废花园"));
    }
}
