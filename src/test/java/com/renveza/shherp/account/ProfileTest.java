/*
 * Tests the profile screen and the screens it starts, for a logged-in user whose name, WeChat and
 * signature are seeded on the server. Each edit screen is built from the Intent the profile
 * started for a result. Its result is passed back by hand, since Robolectric does not route
 * results between activities. The test then waits for the profile to show the new value and checks
 * the server's stored user. Photos go through the picker and crop screens the same way, answered
 * with a temporary file. Real-name verification, a certified user's locked form, and approving a
 * submitted verification complete it.
 */
package com.renveza.shherp.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.AuthenticationInterfaceActivity;
import com.renveza.shherp.activity.CertActivity;
import com.renveza.shherp.activity.PersonInfoActivity;
import com.renveza.shherp.activity.PersonInfoEditImageActivity;
import com.renveza.shherp.activity.PersonInfoEditNameActivity;
import com.renveza.shherp.activity.PersonInfoEditSignActivity;
import com.renveza.shherp.activity.PersonInfoEditWeChatActivity;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.util.LoginSession;
import com.yalantis.ucrop.UCrop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import erpserver.ErpServer;
import me.iwf.photopicker.PhotoPicker;

import static com.renveza.shherp.TestServer.count;
import static com.renveza.shherp.TestServer.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile (PersonInfoActivity) and its edit screens, real-name verification, and the review of verifications. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private ErpServer server;
    /**
     * The server keeps this same record, so changing it before the profile opens changes what the
     * server answers, as certifiedUserCannotResubmit does.
     */
    private JSONObject user;

    @Before
    public void setUp() {
        server = TestServer.start();
        user = server.addUser("13800000001", "secret1");
        user.put("name", "张三");
        user.put("wechat", "wx_old");
        user.put("signature", "旧签名");
        // Only the cookie, id and logged-in flag are set; no roles are stored for this user.
        TestServer.logIn(user.getIntValue("id"));
    }

    /** x.app() stays the first test's application, so the stored session outlives a test unless cleared. */
    @After
    public void tearDown() {
        x.app().getSharedPreferences("loginInfo", 0).edit().clear().commit();
    }

    private PersonInfoActivity openProfile() {
        final PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        // The profile fills itself from a server request after setup, so the looper runs until the
        // name appears.
        TestServer.await(() -> shown(info).contains("张三"));
        return info;
    }

    /** Taps a row of the profile and returns the screen it opens, built from the Intent. */
    private <T extends Activity> T open(PersonInfoActivity info, int row, Class<T> screen) {
        info.findViewById(row).performClick();
        ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // Built from the started Intent so that the screen receives the extras the profile put in.
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /** Hands a finished edit screen's result back to the profile, as the system does. */
    private void back(PersonInfoActivity info, Activity edit) {
        TestServer.await(edit::isFinishing);
        // edit.getIntent() is the same Intent the profile started, which receiveResult matches to
        // recover the request code.
        shadowOf(info).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    private void edit(PersonInfoActivity info, int row, Class<? extends BaseActivity> screen, String text) {
        BaseActivity edit = open(info, row, screen);
        ((EditText) edit.findViewById(R.id.et_text)).setText(text);
        // On each of these edit screens the right title-bar button saves the text.
        edit.getRightButton().performClick();
        back(info, edit);
    }

    /** Picks a photo in the picker and crops it, answering the two screens that the activity starts. */
    private void pickAndCrop(Activity activity) throws IOException {
        // The activity must already have started the picker, so callers trigger it first.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        File photo = File.createTempFile("photo", ".jpg");
        ArrayList<String> photos = new ArrayList<>(Arrays.asList(photo.getPath()));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // A few bytes are written to the crop's output path so the upload has a file to send.
        Files.write(new File(out.getPath()).toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
    }

    @Test
    public void profileShowsUserAndEditsNameWeChatAndSignature() {
        final PersonInfoActivity info = openProfile();
        // The phone is matched together with its trailing newline, so only a whole line equal to
        // the number counts.
        assertTrue(shown(info).contains("13800000001\n") && shown(info).contains("wx_old") && shown(info).contains("旧签名"));
        // A user with no cert flag shows the in-progress verification status.
        assertTrue(shown(info).contains("认证中"));

        PersonInfoEditNameActivity name = open(info, R.id.rl_name, PersonInfoEditNameActivity.class);
        assertEquals("张三", ((EditText) name.findViewById(R.id.et_text)).getText().toString());
        ((EditText) name.findViewById(R.id.et_text)).setText(" ");
        name.getRightButton().performClick();
        assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("PUT", null));
        ((EditText) name.findViewById(R.id.et_text)).setText("张小三");
        name.getRightButton().performClick();
        back(info, name);
        TestServer.await(() -> shown(info).contains("张小三"));

        edit(info, R.id.rl_wechat, PersonInfoEditWeChatActivity.class, "wx_new");
        TestServer.await(() -> shown(info).contains("wx_new"));
        edit(info, R.id.rl_sign, PersonInfoEditSignActivity.class, "新签名");
        TestServer.await(() -> shown(info).contains("新签名"));
        // The first user record is this test's user, because setUp empties the server and adds
        // only one. The phone is checked to stay unchanged.
        JSONObject stored = server.records("user").get(0);
        assertEquals("张小三", stored.getString("name"));
        assertEquals("wx_new", stored.getString("wechat"));
        assertEquals("新签名", stored.getString("signature"));
        assertEquals("13800000001", stored.getString("phone"));
    }

    @Test
    public void changeAvatar() throws IOException {
        PersonInfoActivity info = openProfile();
        PersonInfoEditImageActivity image = open(info, R.id.fl_head, PersonInfoEditImageActivity.class);
        // Menu taps are simulated by calling onOptionsItemSelected with a RoboMenuItem carrying
        // the item's id.
        image.onOptionsItemSelected(new RoboMenuItem(R.id.action_pick));
        pickAndCrop(image);
        image.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        back(info, image);
        // Two user/info requests are expected: the profile's first load and the reload after the
        // avatar result.
        TestServer.await(() -> count(null, "user/info") == 2);
        String profile = server.records("user").get(0).getString("profile");
        assertTrue(profile, profile.startsWith("upload/") && profile.endsWith(".jpg"));
        // The avatar change leaves the other fields of the record as they were.
        assertEquals("张三", server.records("user").get(0).getString("name"));

        // With no saved address the built-in host is asked, and the tests' proxy sends plain HTTP here.
        LoginSession.setIp("");
        image = open(info, R.id.fl_head, PersonInfoEditImageActivity.class);
        image.onOptionsItemSelected(new RoboMenuItem(R.id.action_pick));
        pickAndCrop(image);
        image.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        TestServer.settle();
        // No result is handed back this time; only the one upload is counted.
        assertEquals(1, count(null, "user/file"));
    }

    @Test
    public void realNameVerificationWithIdNumberAndTwoPhotos() throws IOException {
        PersonInfoActivity info = openProfile();
        final AuthenticationInterfaceActivity auth = open(info, R.id.rl_cert, AuthenticationInterfaceActivity.class);
        assertEquals("张三", ((EditText) auth.findViewById(R.id.et_nam)).getText().toString());
        // The empty checks run in order: the ID number first, then the front photo.
        auth.findViewById(R.id.btn_sure).performClick();
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
        ((EditText) auth.findViewById(R.id.et_num)).setText("110101199001011234");
        auth.findViewById(R.id.btn_sure).performClick();
        assertEquals("请拍摄身份证正面照", ShadowToast.getTextOfLatestToast());

        int n = 0;
        for (int view : new int[]{R.id.iv_positive, R.id.iv_reversee}) {
            auth.findViewById(view).performClick();
            // The dialog's first item starts the photo picker that pickAndCrop then answers.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            pickAndCrop(auth);
            // A final copy of the running count for the lambda: one after the front photo and two
            // after the back.
            final int uploads = ++n;
            TestServer.await(() -> count(null, "user/file") == uploads);
            TestServer.settle();
        }
        // Each photo uploads on its own, but nothing is saved to the user until submit is pressed.
        assertEquals(0, count("PUT", null));
        // With no saved address the built-in host is asked, and the tests' proxy sends plain HTTP here.
        LoginSession.setIp("");
        auth.findViewById(R.id.btn_sure).performClick();
        TestServer.settle();
        // With the address blank, pressing submit sends no PUT to this server.
        assertEquals(0, count("PUT", null));
        // The address is restored, so the second press submits the verification.
        LoginSession.setIp(server.baseUrl());
        auth.findViewById(R.id.btn_sure).performClick();
        back(info, auth);
        JSONObject stored = server.records("user").get(0);
        assertEquals("110101199001011234", stored.getString("idNum"));
        assertTrue(stored.getString("idCard").startsWith("upload/"));
        assertTrue(stored.getString("idFcard").startsWith("upload/"));
        // The front and back photos are two separate uploads with different paths.
        assertFalse(stored.getString("idCard").equals(stored.getString("idFcard")));
    }

    @Test
    public void certifiedUserCannotResubmit() {
        // Set on the live record before the profile loads, so the server reports the user as
        // certified.
        user.put("cert", true);
        PersonInfoActivity info = openProfile();
        assertTrue(shown(info).contains("已认证"));
        AuthenticationInterfaceActivity auth = open(info, R.id.rl_cert, AuthenticationInterfaceActivity.class);
        assertEquals("已认证，无法进行修改", ((Button) auth.findViewById(R.id.btn_sure)).getText().toString());
        assertFalse(auth.findViewById(R.id.et_num).isEnabled());
        auth.findViewById(R.id.btn_sure).performClick();
        TestServer.settle();
        // Pressing the locked button sends no update.
        assertEquals(0, count("PUT", null));
    }

    @Test
    public void reviewSubmittedVerifications() {
        // An unverified user is served from user/notCert; its id, 41, is what the approval request
        // must carry.
        JSONObject waiting = new JSONObject();
        waiting.put("id", 41);
        waiting.put("name", "孙八");
        waiting.put("phone", "13800000008");
        waiting.put("idNum", "110101199001015678");
        server.put("user/notCert", Arrays.asList(waiting));
        final CertActivity activity = Robolectric.buildActivity(CertActivity.class).setup().get();
        // Each row shows the name and phone separated by two spaces, with the ID number on the
        // next line.
        TestServer.await(() -> shown(activity).contains("孙八  13800000008\n身份证号：110101199001015678"));

        ListView list = (ListView) activity.findViewById(R.id.lv_list);
        shadowOf(list).performItemClick(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("通过孙八的实名认证？", shadowOf(dialog).getMessage().toString());
        // The positive button confirms approval of the tapped row.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> "审核成功".equals(ShadowToast.getTextOfLatestToast()));
        // The approval goes to user/cert with the row's id sent as the string parameter id.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("user/cert") && "41".equals(r.params.get("id"))));
    }
}
