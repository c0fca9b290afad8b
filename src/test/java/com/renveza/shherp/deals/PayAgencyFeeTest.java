/*
 * Checks the agency-fee payment dialog against canned server answers for the fee text and the
 * Alipay order. The payment outcome is queued through PayTask.setNextResult. A first payment with
 * no outcome queued ends in a failure toast and leaves the dialog open. A second payment with
 * status 9000 closes the dialog with RESULT_OK and echoes the warrant and deal ids back.
 */
package com.renveza.shherp.deals;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.DialogPayAgencyFeeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.last;
import static com.renveza.shherp.TestServer.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** DialogPayAgencyFeeActivity: shows the fee, orders a payment and pays through Alipay. */
@RunWith(RobolectricTestRunner.class)
public class PayAgencyFeeTest {

    @Test
    public void paysAgencyFeeThroughAlipay() {
        ErpServer server = TestServer.start();
        TestServer.logIn(server.addUser("13800000001", "pw").getIntValue("id"));
        // Canned bodies for the fee text and the order string, the two paths the dialog calls.
        server.put("trade/performance", "代办费 3000 元");
        server.put("trade/pay/AlipayApp", "order=42");
        Intent intent = new Intent().putExtra("warrantId", 12).putExtra("dealId", 3);
        final Activity activity = Robolectric.buildActivity(DialogPayAgencyFeeActivity.class, intent).setup().get();
        TestServer.await(() -> shown(activity).contains("代办费 3000 元"));
        // The fee request is the first one sent, and it carries the warrantId from the intent as a
        // string.
        assertEquals("12", server.requests().get(0).params.get("warrantId"));

        activity.findViewById(R.id.btn_submit).performClick();
        TestServer.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed payment keeps the dialog open so the user can try again.
        assertFalse(activity.isFinishing());

        Map<String, String> paid = new HashMap<>();
        paid.put("resultStatus", "9000");
        paid.put("result", "");
        // Queues a payment outcome with resultStatus 9000 for the next PayTask call, which the
        // dialog treats as success.
        PayTask.setNextResult(paid);
        activity.findViewById(R.id.btn_submit).performClick();
        TestServer.await(activity::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The order request is the last one sent before the dialog closes.
        assertEquals("trade/pay/AlipayApp", last(null, null).path);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Both ids from the starting intent come back in the result intent.
        assertEquals(12, shadowOf(activity).getResultIntent().getIntExtra("warrantId", 0));
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("dealId", 0));
    }
}
