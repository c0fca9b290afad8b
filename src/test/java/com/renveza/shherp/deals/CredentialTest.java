/*
 * Exercises the commission credential screens under Robolectric with canned answers for the ROLE
 * and QUERY endpoints. setUp starts the server, logs a user in and clears QUERY. Each test then
 * sets ROLE and opens DocumentsManagementActivity or ProcessPictureDealActivity through documents
 * or pictures, which wait until both lookups have been made. The tests check the submit button's
 * label and toasts for each ROLE value and operationId, the pick-and-crop path, the upload of a
 * new photo before submission, and the audit call.
 */
package com.renveza.shherp.deals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.DealProcedureExchangeAcitivity;
import com.renveza.shherp.activity.DocumentsManagementActivity;
import com.renveza.shherp.activity.ProcessPictureDealActivity;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.last;
import static com.renveza.shherp.TestServer.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Commission credentials: upload and audit (DocumentsManagementActivity), and the photo-grid form (ProcessPictureDealActivity). */
@RunWith(RobolectricTestRunner.class)
public class CredentialTest {

    /**
     * Endpoint both credential screens call on start; each test puts its own value, which here
     * decides the button label and what submit does.
     */
    private static final String ROLE = "user/commission/credential/boolRole";
    /**
     * Endpoint returning the stored credential picture; an empty answer leads to the no-credential
     * toast when auditing.
     */
    private static final String QUERY = "user/commission/credential/query";

    private ErpServer server;
    private int me;

    @Before
    public void setUp() {
        server = TestServer.start();
        me = server.addUser("13800000001", "pw").getIntValue("id");
        TestServer.logIn(me);
        // No credential is stored by default; tests that need one replace this answer.
        server.put(QUERY, "");
    }

    private static File photo() throws IOException {
        // A temp file with three bytes, so picker and crop results point to a real non-empty file.
        File photo = File.createTempFile("cert", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        return photo;
    }

    private static Intent selected(String... paths) {
        return new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(paths)));
    }

    private Activity documents(String warrantId, String operationId, boolean canAudit) {
        Intent intent = new Intent().putExtra("id", warrantId).putExtra("state", false).putExtra("operationId", operationId);
        // canAudit is added only when false; for true the extra is left out and the screen falls
        // back to its default.
        if (!canAudit) {
            intent.putExtra("canAudit", false);
        }
        return documents(intent);
    }

    private Activity documents(Intent intent) {
        // Only requests made after this point count, so lookups from a screen opened earlier in
        // the same test can't satisfy the wait.
        final int before = server.requests().size();
        final Activity activity = Robolectric.buildActivity(DocumentsManagementActivity.class, intent).setup().get();
        // Waits for at least two ROLE or QUERY requests; settle then lets their answers apply
        // before the button is read.
        TestServer.await(() -> server.requests().subList(before, server.requests().size()).stream().filter(r -> r.path.equals(ROLE) || r.path.equals(QUERY)).count() >= 2);
        TestServer.settle();
        return activity;
    }

    /** Picks a photo from the gallery for the credential and returns it from the crop screen. */
    private static void pickAndCrop(Activity activity) throws IOException {
        activity.findViewById(R.id.img_up).performClick();
        // Item 0 of the source dialog leads to the picker, which is the next activity started for
        // result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        File photo = photo();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, selected(photo.getPath()));
        // After the picked photo returns, the screen starts the crop, checked by its request code;
        // the same file is handed back as the crop output.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(photo)));
    }

    private static String button(Activity activity) {
        return ((Button) activity.findViewById(R.id.btn_submit)).getText().toString();
    }

    @Test
    public void sellerUploadsCredentialFromStepsScreen() throws IOException {
        Map<String, Object> deal = new HashMap<>();
        int dealId = server.add("deal", deal).getIntValue("id");
        Map<String, Object> signed = new HashMap<>();
        signed.put("dealId", dealId);
        signed.put("flow", "网签备案");
        signed.put("finishDate", "2026-01-04");
        server.add("warrant", signed);
        Map<String, Object> step = new HashMap<>();
        step.put("dealId", dealId);
        step.put("flow", "卖方支付佣金");
        step.put("sellerAgencyFee", 20000);
        step.put("sellerId", me);
        int warrantId = server.add("warrant", step).getIntValue("id");
        server.put(ROLE, 3);

        Intent open = new Intent().putExtra("id", dealId).putExtra("dealType", 2);
        final Activity steps = Robolectric.buildActivity(DealProcedureExchangeAcitivity.class, open).setup().get();
        TestServer.await(() -> shown(steps).contains("支付金额:20000\n未审核"));
        // Child 2 of the step container is the step that gets clicked, and its control sits in
        // child 4 of that row.
        LinearLayout row = (LinearLayout) ((LinearLayout) steps.findViewById(R.id.ll_container)).getChildAt(2);
        ((LinearLayout) row.getChildAt(4)).getChildAt(0).performClick();
        Intent next = shadowOf(steps).getNextStartedActivity();
        // The step passes the seller id as a string operationId.
        assertEquals(String.valueOf(me), next.getStringExtra("operationId"));
        Activity activity = documents(next);

        assertEquals("提交认证", button(activity));
        activity.findViewById(R.id.btn_submit).performClick();
        // Submitting before any photo is refused.
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        pickAndCrop(activity);
        // The cropped photo goes to user/file first; waiting for that request and settling lets
        // its answer arrive before submit.
        TestServer.await(() -> last(null, null).path.equals("user/file"));
        TestServer.settle();
        activity.findViewById(R.id.btn_submit).performClick();
        TestServer.await(activity::isFinishing);
        assertEquals("user/commission/credential/upload", last(null, null).path);
        // The upload posts the warrant id from the step and the server path of the uploaded photo.
        assertEquals(String.valueOf(warrantId), last(null, null).params.get("warrantId"));
        assertTrue(last(null, null).params.get("pic").startsWith("upload/"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The same ROLE answer with an operationId other than the user's gives a 无法提交 button.
        assertEquals("无法提交", button(documents("9", String.valueOf(me + 1), true)));
    }

    @Test
    public void submitBeforeUploadEndsSendsNoLocalPath() throws IOException {
        server.put(ROLE, 2);
        Activity activity = documents("9", String.valueOf(me), true);
        assertEquals("提交认证", button(activity));
        pickAndCrop(activity);
        // Submitting right after the crop, before the file upload has answered, is refused with
        // the no-photo toast.
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        TestServer.settle();
        // No credential upload is sent, so the local path never reaches the server.
        assertTrue(server.requests().stream().noneMatch(r -> r.path.equals("user/commission/credential/upload")));
    }

    @Test
    public void auditorAuditsCredential() {
        server.put(ROLE, 1);
        // With ROLE 1 the button reads 认证, and canAudit false makes submit refuse with 还有流程没有完成.
        Activity blocked = documents("9", "5", false);
        assertEquals("认证", button(blocked));
        blocked.findViewById(R.id.btn_submit).performClick();
        assertEquals("还有流程没有完成", ShadowToast.getTextOfLatestToast());

        Activity none = documents("9", "5", true);
        // With an empty QUERY answer there is nothing to audit.
        none.findViewById(R.id.btn_submit).performClick();
        assertEquals("还未上传凭证，无法认证", ShadowToast.getTextOfLatestToast());

        // Once QUERY returns a stored path, submit posts to credential/cert with warrant id 9 and
        // the screen finishes.
        server.put(QUERY, "upload/cert.jpg");
        Activity activity = documents("9", "5", true);
        activity.findViewById(R.id.btn_submit).performClick();
        TestServer.await(activity::isFinishing);
        assertEquals("审核成功", ShadowToast.getTextOfLatestToast());
        assertEquals("user/commission/credential/cert", last(null, null).path);
        assertEquals("9", last(null, null).params.get("warrantId"));
    }

    private Activity pictures(String operationId) {
        Intent intent = new Intent().putExtra("id", "9").putExtra("state", false).putExtra("operationId", operationId);
        final int before = server.requests().size();
        final Activity activity = Robolectric.buildActivity(ProcessPictureDealActivity.class, intent).setup().get();
        // Same wait as documents, for the photo-grid screen.
        TestServer.await(() -> server.requests().subList(before, server.requests().size()).stream().filter(r -> r.path.equals(ROLE) || r.path.equals(QUERY)).count() >= 2);
        TestServer.settle();
        return activity;
    }

    private void tapCell(Activity activity, int index) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        View cell = list.getChildAt(index);
        // Touches the cell's centre, e.g. left 0 and width 200 gives x 100; the down and up events
        // are 10 ms apart.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void photoGridUploadsNewPhotosAndKeepsStoredOnes() throws IOException {
        server.put(ROLE, 2);
        server.put(QUERY, "upload/old.jpg");
        Activity activity = pictures(String.valueOf(me));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // One stored photo gives two cells, and tapping the cell at index 1 opens the picker.
        assertEquals(2, list.getAdapter().getItemCount());

        tapCell(activity, 1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is started with request code 9.
        assertEquals(9, pick.requestCode);
        // A cancelled pick leaves the grid at two cells.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, list.getAdapter().getItemCount());
        tapCell(activity, 1);
        pick = shadowOf(activity).getNextStartedActivityForResult();
        File photo = photo();
        // The picker returns the stored photo's full URL and a new local file.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, selected("http://www.server.example/h/upload/old.jpg", photo.getPath()));
        activity.findViewById(R.id.btn_submit).performClick();
        TestServer.await(activity::isFinishing);
        String[] pics = last(null, null).params.get("pic").split(",");
        assertEquals("user/commission/credential/upload", last(null, null).path);
        // Two entries are posted: first the new file's uploaded server path, then the stored URL
        // as given.
        assertEquals(2, pics.length);
        assertTrue(pics[0].startsWith("upload/") && pics[0].endsWith(".jpg"));
        assertEquals("http://www.server.example/h/upload/old.jpg", pics[1]);

        // With ROLE 1 and another operationId the same grid opens as the audit form.
        server.put(ROLE, 1);
        Activity audit = pictures("5");
        assertEquals("认证", button(audit));
        audit.findViewById(R.id.btn_submit).performClick();
        TestServer.await(audit::isFinishing);
        assertEquals("审核成功", ShadowToast.getTextOfLatestToast());
    }
}
