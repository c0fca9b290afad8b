/*
 * Checks the deposit screens for one customer: the deposit list opened from 我的客源 and the refund
 * dialog opened from the follow-up screen. start() seeds a plain follow-up, deposits on houses 11
 * and 12, and a refund of house 11, in that order. That leaves only house 12's deposit pending.
 * Tests pick records by these indexes. start() sets server and customerId, which openRefund and
 * followUp then read.
 */
package com.renveza.shherp.customers;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.CustomerFollowActivity;
import com.renveza.shherp.activity.DialogIntentPaidActivity;
import com.renveza.shherp.activity.DialogReIntentPaidActivity;
import com.renveza.shherp.activity.MyCustomerListActivity;
import com.renveza.shherp.model.Customer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.last;
import static com.renveza.shherp.TestServer.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A customer's 意向金: the list from 我的客源's tag, and 取消定金 from the follow-up screen's tag. */
@RunWith(RobolectricTestRunner.class)
public class CustomerDepositTest {

    private ErpServer server;
    private int customerId;

    @Test
    public void showsCustomerDeposits() {
        start();
        final Activity list = Robolectric.buildActivity(MyCustomerListActivity.class).setup().get();
        TestServer.await(() -> shown(list).contains("张三"));
        list.findViewById(R.id.tv_intent_tag).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        // The tag passes the customer's id as the "id" extra.
        assertEquals(customerId, open.getIntExtra("id", 0));

        final Activity dialog = Robolectric.buildActivity(DialogIntentPaidActivity.class, open).setup().get();
        TestServer.await(() -> shown(dialog).contains("意向金房源：阳光花园 5-502"));
        String shown = shown(dialog);
        // Both deposit houses are listed, including the refunded one, while the plain follow-up's
        // goal is left out.
        assertTrue(shown.contains("意向金房源：阳光花园 3-201"));
        assertFalse(shown.contains("电话回访"));
    }

    @Test
    public void refundsPendingDeposit() {
        start();
        // Index 2 is the deposit on house 12, the only one with no matching refund.
        int pending = server.records("customer/followup").get(2).getIntValue("id");
        final Activity dialog = openRefund();
        final Spinner deposits = dialog.findViewById(R.id.sp_area);
        TestServer.await(() -> deposits.getCount() > 0);
        TestServer.settle();
        // The spinner offers only that pending deposit.
        assertEquals(1, deposits.getCount());
        assertEquals("阳光花园 5-502", deposits.getSelectedItem().toString());

        ((EditText) dialog.findViewById(R.id.et_purpose)).setText("客户放弃");
        dialog.findViewById(R.id.btn_submit).performClick();
        TestServer.await(dialog::isFinishing);
        assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The last request is the refund POST. It carries the pending follow-up's id, the customer
        // id, and the typed reason as remarks.
        ErpServer.Req post = last(null, null);
        assertEquals("POST customer/followup/unDeposit", post.method + " " + post.path);
        assertEquals(String.valueOf(pending), post.params.get("customerFollowupId"));
        assertEquals(String.valueOf(customerId), post.params.get("customerId"));
        assertEquals("客户放弃", post.params.get("remarks"));
    }

    @Test
    public void refundWithNoPendingDepositSendsNothing() {
        start();
        // Refunding house 12 as well leaves no pending deposit, so submitting neither sends a
        // request nor closes the dialog.
        followUp("退意向金", 12, "阳光花园 5-502");
        final Activity dialog = openRefund();
        TestServer.settle();
        dialog.findViewById(R.id.btn_submit).performClick();
        TestServer.settle();
        assertFalse(dialog.isFinishing());
        assertEquals(0, TestServer.count("POST", "customer/followup/unDeposit"));
    }

    /** Opens the refund dialog from the customer's 意向金 tag on the follow-up screen. */
    private Activity openRefund() {
        // The follow-up screen receives the stored customer record, converted to a Customer with
        // fastjson.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerFollowActivity.class)
                .putExtra("customer", JSON.toJavaObject(server.records("customer").get(0), Customer.class));
        Activity follow = Robolectric.buildActivity(CustomerFollowActivity.class, intent).setup().get();
        follow.findViewById(R.id.tv_intent_tag).performClick();
        Intent open = shadowOf(follow).getNextStartedActivity();

        return Robolectric.buildActivity(DialogReIntentPaidActivity.class, open).setup().get();
    }

    private void start() {
        server = TestServer.start();
        int me = TestServer.logIn();
        Map<String, Object> c = new HashMap<>();
        c.put("name", "张三");
        c.put("status", "正常");
        c.put("intentPaid", true);
        c.put("createdBy", me);
        // The customer is flagged intentPaid and created by the logged-in user. The id kept here
        // is what the screens are checked for passing along.
        customerId = server.add("customer", c).getIntValue("id");
        followUp("跟进", 0, null);
        followUp("意向金", 11, "阳光花园 3-201");
        followUp("意向金", 12, "阳光花园 5-502");
        followUp("退意向金", 11, "阳光花园 3-201");
    }

    private void followUp(String flag, int houseId, String house) {
        Map<String, Object> f = new HashMap<>();
        f.put("customerId", customerId);
        f.put("flag", flag);
        f.put("houseId", houseId);
        f.put("house", house);
        // Only plain follow-ups get the phone-call goal, so the deposit list can be checked for
        // leaving them out.
        f.put("goal", flag.equals("跟进") ? "电话回访" : "定房");
        server.add("customer/followup", f);
    }
}
