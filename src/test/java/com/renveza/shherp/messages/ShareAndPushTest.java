/*
 * Covers two parts of the app that work with outside services: the house share dialog built on
 * ShareSDK's one-key share, and the GeTui push intent service. The share test checks which text
 * and URL reach the shown share sheet and how the title is changed for one platform. The push
 * tests call the service's callbacks directly and read what they wrote to the log through logs,
 * which joins every captured message with line breaks.
 */
package com.renveza.shherp.messages;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.DialogShareActivity;
import com.renveza.shherp.service.GeTuiIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.xutils.x;

import java.nio.charset.StandardCharsets;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Sharing a house through ShareSDK, and the GeTui push service's payloads, client id and command results. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndPushTest {

    private static String logs() {
        StringBuilder out = new StringBuilder();
        // ShadowLog keeps every log call made during the test, so a single string can be searched
        // for several lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            out.append(item.msg).append('\n');
        }
        return out.toString();
    }

    @Test
    public void sharesHouseWithEditedText() {
        // The share URL is built from the server's base URL, which is kept here for comparison.
        String saved = TestServer.start().baseUrl();
        Intent intent = new Intent().putExtra("houseId", 42).putExtra("title", "阳光花园 3室2厅 120万");
        Activity activity = Robolectric.buildActivity(DialogShareActivity.class, intent).setup().get();
        EditText text = (EditText) activity.findViewById(R.id.et_share_content);
        // The edit box starts out with the title passed in the intent.
        assertEquals("阳光花园 3室2厅 120万", text.getText().toString());
        // Kept to show that a blank text opens no new share sheet.
        OnekeyShare before = OnekeyShare.getLastShown();
        // Whitespace alone counts as empty, so submit must do nothing.
        text.setText("  ");
        activity.findViewById(R.id.btn_submit).performClick();
        assertSame(before, OnekeyShare.getLastShown());
        text.setText("阳光花园 南北通透 3室2厅");
        activity.findViewById(R.id.btn_submit).performClick();
        OnekeyShare shown = OnekeyShare.getLastShown();
        assertEquals("阳光花园 南北通透 3室2厅", shown.getText());
        // The URL is the base URL plus share.html with the house id taken from the intent.
        assertEquals(saved + "share.html?houseId=42", shown.getUrl());
        assertTrue(activity.isFinishing());
        Platform.ShareParams moments = new Platform.ShareParams();
        // The content callback is called for a platform named WechatMoments and must copy the
        // edited text into the title.
        shown.getShareContentCustomizeCallback().onShare(new Platform() {
            @Override
            public String getName() {
                return "WechatMoments";
            }
        }, moments);
        assertEquals("阳光花园 南北通透 3室2厅", moments.getTitle());
    }

    @Test
    public void pushPayloadAndClientIdReachAppHandler() {
        x.Ext.setDebug(true);
        // The callbacks are called directly on the service, which also serves as their context
        // argument.
        GeTuiIntentService service = Robolectric.setupService(GeTuiIntentService.class);
        String test = RuntimeEnvironment.getApplication().getString(R.string.push_transmission_data);
        // Three payloads are sent: plain text, the resource string, and none at all.
        service.onReceiveMessageData(service, new GTTransmitMessage("app", "task", "m1", "新客户分配".getBytes(StandardCharsets.UTF_8), "pkg", "cid"));
        service.onReceiveMessageData(service, new GTTransmitMessage("app", "task", "m2", test.getBytes(StandardCharsets.UTF_8), "pkg", "cid"));
        service.onReceiveMessageData(service, new GTTransmitMessage("app", "task", "m3", null, "pkg", "cid"));
        service.onReceiveClientId(service, "cid-123");
        // Runs the pending main looper work so that log lines written from posted messages are
        // there before the logs are read.
        ShadowLooper.idleMainLooper();
        String logs = logs();
        assertTrue(logs, logs.contains("what: 0 ----- obj: 新客户分配"));
        // The resource payload is logged with a dash after it, unlike the plain text.
        assertTrue(logs, logs.contains("what: 0 ----- obj: " + test + "-"));
        // A null payload is logged as null and is not forwarded as a message.
        assertTrue(logs, logs.contains("receiver payload = null"));
        // The client id goes out as message 1, while payloads go out as message 0.
        assertTrue(logs, logs.contains("what: 1 ----- obj: cid-123"));
    }

    @Test
    public void pushCommandResultsAreLogged() {
        GeTuiIntentService service = Robolectric.setupService(GeTuiIntentService.class);
        // Each command result logs its serial number and code with a text chosen by that code;
        // 20001, 0 and 30001 select the three strings compared below.
        service.onReceiveCommandResult(service, new SetTagCmdMessage("1", "20001"));
        service.onReceiveCommandResult(service, new BindAliasCmdMessage("2", "0"));
        service.onReceiveCommandResult(service, new UnBindAliasCmdMessage("3", "30001"));
        // A feedback result logs its action id and its result on two lines.
        service.onReceiveCommandResult(service, new FeedbackCmdMessage("app", "task", "90001", "ok", 1L, "cid"));
        service.onReceiveOnlineState(service, true);
        String logs = logs();
        assertTrue(logs, logs.contains("settag result sn = 1, code = 20001, text = " + service.getString(R.string.add_tag_error_count)));
        assertTrue(logs, logs.contains("bindAlias result sn = 2, code = 0, text = " + service.getString(R.string.bind_alias_success)));
        assertTrue(logs, logs.contains("unbindAlias result sn = 3, code = 30001, text = " + service.getString(R.string.unbind_alias_error_frequency)));
        assertTrue(logs, logs.contains("actionid = 90001\nresult = ok"));
        assertTrue(logs, logs.contains("onReceiveOnlineState -> online"));
    }
}
