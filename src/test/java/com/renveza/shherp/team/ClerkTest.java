/*
 * Exercises the clerk list and clerk form against an ErpServer that setUp seeds with a logged-in
 * 店长 user and two clerks: 张三 as 客户经理 and 李四 as 注册会员. Tests open the list through openList, which
 * waits for 张三 to appear. They reach the form from the list's add button or from its long-press
 * menu, and build ClerkActivity from the intent the list started. Results are checked in the
 * server's stored records and request log, in the toast text, and in the list refreshing once
 * receiveResult hands RESULT_OK back to it.
 */
package com.renveza.shherp.team;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.ClerkActivity;
import com.renveza.shherp.activity.ClerkListActivity;
import com.renveza.shherp.model.Clerk;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.count;
import static com.renveza.shherp.TestServer.shown;
import static com.renveza.shherp.TestServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ClerkListActivity and ClerkActivity: the clerk list with its role filter, adding, editing and dismissing a clerk. */
@RunWith(RobolectricTestRunner.class)
public class ClerkTest {

    private ErpServer server;
    /**
     * Id of 张三, the first seeded clerk, used to match the PUT path and the blacklist parameter.
     */
    private int zhangId;

    @Before
    public void setUp() {
        server = TestServer.start();
        // Logs in as the user just added, so every later request goes out as that 店长.
        TestServer.logIn(server.addUser("13800000001", "pw", "店长").getIntValue("id"));
        zhangId = clerk("张三", "客户经理", "13900000001").getIntValue("id");
        clerk("李四", "注册会员", "13900000002");
    }

    /**
     * Stores a clerk with the given name, role and phone and fixed values for the other fields,
     * and returns the stored object whose id the tests read.
     */
    private JSONObject clerk(String name, String role, String phone) {
        Map<String, Object> c = new HashMap<>();
        c.put("name", name);
        c.put("role", role);
        c.put("phone", phone);
        c.put("age", 30);
        c.put("sex", "男");
        c.put("idNum", "320501199001011234");
        c.put("profile", "upload/p.jpg");
        c.put("performance", 12000);
        c.put("star", 3);
        return server.add("clerk", c);
    }

    private Activity openList() {
        final Activity list = Robolectric.buildActivity(ClerkListActivity.class).setup().get();
        TestServer.await(() -> shown(list).contains("张三"));
        return list;
    }

    /** Long-presses the row and picks the context menu item at index. */
    private static void contextItem(ListView rows, int row, int index) {
        // Row indexes are child views of the ListView; in these tests menu item 0 edits and item 1
        // dismisses.
        rows.getChildAt(row).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
    }

    @Test
    public void listsClerksAndFiltersByRole() {
        final Activity list = openList();
        assertTrue(shown(list), shown(list).contains("李四") && shown(list).contains("业绩：") && shown(list).contains("客户经理"));
        // Selecting the register action must reload the list with only 注册会员 clerks and send
        // role=注册会员.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_register));
        TestServer.await(() -> !shown(list).contains("张三"));
        assertTrue(shown(list).contains("李四"));
        assertTrue(server.requests().stream().anyMatch(r -> "注册会员".equals(r.params.get("role"))));
    }

    @Test
    public void addsClerkFromListButton() throws IOException {
        Activity list = openList();
        list.findViewById(R.id.fab).performClick();
        // The add button starts the form for a result; its intent builds the form and is later
        // answered back to the list.
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        final ClerkActivity activity = Robolectric.buildActivity(ClerkActivity.class, add.intent).setup().get();
        // Waits for the second fetch of clerk/mgr before filling the form.
        TestServer.await(() -> count("GET", "clerk/mgr") == 2);

        // A three-byte temp file serves as the picked photo.
        File photo = File.createTempFile("head", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        activity.findViewById(R.id.tv_upload).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Answers the photo picker with the file path; the screen must then start a crop request,
        // and that request's result carries the file's Uri back.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(photo.getPath()))));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(photo)));

        type(activity, R.id.et_name, "王五");
        type(activity, R.id.et_age, "28");
        type(activity, R.id.et_phone, "13900000003");
        // The text typed into et_email must end up as idNum in the saved record.
        type(activity, R.id.et_email, "320501199501011234");
        ((Spinner) activity.findViewById(R.id.sp_role)).setSelection(2);
        activity.findViewById(R.id.btn_submit).performClick();
        TestServer.await(activity::isFinishing);
        // Index 2 is the new record, because setUp stored two clerks first.
        JSONObject saved = server.records("clerk").get(2);
        assertEquals("王五", saved.getString("name"));
        assertEquals("客户经理", saved.getString("role"));
        assertEquals("320501199501011234", saved.getString("idNum"));
        // The saved profile must be a server upload path, not the local file path.
        assertTrue(saved.getString("profile"), saved.getString("profile").startsWith("upload/"));
        assertEquals("新增成功！", ShadowToast.getTextOfLatestToast());

        final ListView rows = (ListView) list.findViewById(R.id.lv_list);
        final int before = rows.getAdapter().getCount();
        // Handing RESULT_OK back to the list must add one row to the count read just before.
        shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, null);
        TestServer.await(() -> rows.getAdapter().getCount() == before + 1);
    }

    @Test
    public void editsClerk() {
        final Activity list = openList();
        contextItem((ListView) list.findViewById(R.id.lv_list), 0, 0);
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        final ClerkActivity activity = Robolectric.buildActivity(ClerkActivity.class, edit.intent).setup().get();
        assertEquals("张三", ((EditText) activity.findViewById(R.id.et_name)).getText().toString());
        // The edit form must show the clerk's stored name and role.
        assertEquals("客户经理", ((Spinner) activity.findViewById(R.id.sp_role)).getSelectedItem().toString());
        type(activity, R.id.et_name, "张三丰");
        activity.findViewById(R.id.btn_submit).performClick();
        TestServer.await(activity::isFinishing);
        // Exactly one PUT goes to clerk/{id}, and the first stored record must carry the new name.
        assertEquals(1, count("PUT", "clerk/" + zhangId));
        assertEquals("张三丰", server.records("clerk").get(0).getString("name"));
        shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK, null);
        TestServer.await(() -> shown(list).contains("张三丰"));
    }

    @Test
    public void dismissesClerkAndReloads() {
        final Activity list = openList();
        // Menu item 1 asks for confirmation, and the positive button triggers the blacklist call.
        contextItem((ListView) list.findViewById(R.id.lv_list), 0, 1);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second clerk/mgr GET is the reload after blacklisting.
        TestServer.await(() -> count("GET", "clerk/mgr") == 2);
        assertEquals("拉黑成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("POST", "clerk/blacklist"));
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("clerk/blacklist") && r.params.get("userId").equals(String.valueOf(zhangId))));
        final ListView rows = (ListView) list.findViewById(R.id.lv_list);
        TestServer.await(() -> !shown(list).contains("张三"));
        // After the reload one data row remains; footer views are subtracted because the adapter
        // count includes them.
        assertEquals(1, rows.getAdapter().getCount() - rows.getFooterViewsCount());
    }

    @Test
    public void clerkFormChecksItsFields() {
        // A blank form must fail first on the missing image, before any other field is checked.
        final ClerkActivity activity = Robolectric.buildActivity(ClerkActivity.class).setup().get();
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("图片不能为空！", ShadowToast.getTextOfLatestToast());
        // A seeded record goes through JSON into a Clerk and is passed as the clerk extra, so the
        // image check passes and the phone check is reached.
        Intent edit = new Intent().putExtra("clerk", JSON.parseObject(server.records("clerk").get(0).toJSONString(), Clerk.class));
        final ClerkActivity form = Robolectric.buildActivity(ClerkActivity.class, edit).setup().get();
        // A 7-digit phone fails the phone check; with a valid phone, the 5-digit id number fails
        // next.
        type(form, R.id.et_phone, "1390000");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("手机号格式不对！", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_phone, "13900000001");
        type(form, R.id.et_email, "12345");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("身份证号格式不对！", ShadowToast.getTextOfLatestToast());
        // settle lets pending work run, so the zero PUT count shows that no invalid form was sent.
        TestServer.settle();
        assertEquals(0, count("PUT", "clerk/" + zhangId));
    }
}
