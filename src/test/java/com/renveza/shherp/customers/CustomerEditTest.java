/*
 * Covers CustomerActivity in four cases: adding a customer from 我的客源 with a cropped photo, a court
 * and a room layout; editing a saved customer; a save the server refuses; and the form's checks
 * before anything is sent. Money is typed in units of 10000. So 1.13 is stored as 11300, and a
 * stored 4571300 is shown as 457.13. openSavedCustomer seeds a full customer and opens it through
 * the list's detail link, so edit tests start from what the form loaded.
 */
package com.renveza.shherp.customers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.CustomerActivity;
import com.renveza.shherp.activity.MyCustomerListActivity;
import com.renveza.shherp.model.Court;
import com.renveza.shherp.util.LoginSession;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.collect;
import static com.renveza.shherp.TestServer.last;
import static com.renveza.shherp.TestServer.shown;
import static com.renveza.shherp.TestServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CustomerActivity: adding a customer from 我的客源, editing one, and the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class CustomerEditTest {

    @Test
    public void addsCustomerFromMyList() throws IOException {
        ErpServer server = TestServer.start();
        TestServer.logIn(server.addUser("13800000001", "pw").getIntValue("id"));
        final Activity list = Robolectric.buildActivity(MyCustomerListActivity.class).setup().get();
        TestServer.settle();
        // The fab opens an empty CustomerActivity. Its intent is kept so the list can receive the
        // form's result later.
        list.findViewById(R.id.fab).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        final CustomerActivity form = Robolectric.buildActivity(CustomerActivity.class, add).setup().get();

        // Tapping the image starts a photo picker. Answering with one file path makes the form
        // start a crop, and the crop's output URI is then returned.
        form.findViewById(R.id.iv_img).performClick();
        Intent picker = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS",
                new ArrayList<>(Collections.singletonList(photo(form, "pick.jpg").getPath()))));
        Intent crop = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(photo(form, "head.jpg"))));

        type(form, R.id.et_name, "王五");
        type(form, R.id.et_phone, "13912345678");
        type(form, R.id.et_wechat, "wangwu");
        // 1.13 and 2.01 are saved as 11300 and 20100, each multiplied by 10000.
        type(form, R.id.et_down_payment, "1.13");
        type(form, R.id.et_price_max, "2.01");
        select(form, R.id.sp_sex, 1);
        select(form, R.id.sp_use, 3);
        select(form, R.id.sp_info_source, 2);
        select(form, R.id.sp_expires, 1);
        select(form, R.id.sp_school_need, 2);

        // The court chooser is answered with a Court whose id 7 is saved as courtId.
        form.findViewById(R.id.tv_court).performClick();
        Court court = new Court();
        court.setId(7);
        court.setAreaId(3);
        court.setText("阳光花园");
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("court", court));

        form.findViewById(R.id.tv_house_type).performClick();
        // The house-type dialog holds three NumberPickers, collected in order. The first wheel's
        // value 3 is saved as shi.
        AlertDialog picker3 = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(picker3.getWindow().getDecorView(), wheels);
        wheels.get(0).setValue(3);
        wheels.get(1).setValue(2);
        wheels.get(2).setValue(1);
        picker3.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.settle();

        form.findViewById(R.id.btn_submit).performClick();
        TestServer.await(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("新增成功！", ShadowToast.getTextOfLatestToast());
        JSONObject saved = server.records("customer").get(0);
        assertEquals("王五", saved.getString("name"));
        assertEquals("11300", saved.getString("downPayment"));
        assertEquals("20100", saved.getString("priceMax"));
        assertEquals("7", saved.getString("courtId"));
        assertEquals("3", saved.getString("shi"));
        // The cropped photo is uploaded, and its server path under upload/ is stored as profile.
        assertTrue(saved.getString("profile").startsWith("upload/"));

        // Returning RESULT_OK to the list makes it reload and show the new customer.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        TestServer.await(() -> shown(list).contains("王五"));
    }

    @Test
    public void editKeepsMoneyAndPhoto() {
        ErpServer server = TestServer.start();
        TestServer.logIn(server.addUser("13800000001", "pw").getIntValue("id"));
        final CustomerActivity form = openSavedCustomer(server);
        int id = server.records("customer").get(0).getIntValue("id");
        final EditText down = form.findViewById(R.id.et_down_payment);
        // The form fills its fields only after loading the customer, so the test waits for the
        // down payment field to have text.
        TestServer.await(() -> down.getText().length() > 0);
        assertEquals("1.13", down.getText().toString());
        assertEquals("457.13", ((EditText) form.findViewById(R.id.et_price_max)).getText().toString());

        type(form, R.id.et_name, "张三丰");
        form.findViewById(R.id.btn_submit).performClick();
        TestServer.await(form::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        ErpServer.Req put = last(null, null);
        // Editing sends a PUT to the customer's own path. The money goes back in stored units, and
        // the photo path is sent back unchanged.
        assertEquals("PUT customer/" + id, put.method + " " + put.path);
        assertEquals("张三丰", put.params.get("name"));
        assertEquals("11300", put.params.get("downPayment"));
        assertEquals("4571300", put.params.get("priceMax"));
        assertEquals("upload/head.jpg", put.params.get("profile"));
    }

    @Test
    public void refusedSaveKeepsTheForm() {
        ErpServer server = TestServer.start();
        int me = server.addUser("13800000001", "pw").getIntValue("id");
        TestServer.logIn(me);
        final CustomerActivity form = openSavedCustomer(server);
        int id = server.records("customer").get(0).getIntValue("id");
        // Waits for the form's GET of this customer and lets it settle, so the typed name is not
        // overwritten by data that arrives late.
        TestServer.await(() -> last("GET", "customer/" + id) != null);
        TestServer.settle();

        type(form, R.id.et_name, "张三丰");
        // Without a cookie the PUT is refused. The form stays open, the typed edit is kept and the
        // stored name is unchanged. After logging in again the same submit succeeds.
        LoginSession.setCookie("");
        form.findViewById(R.id.btn_submit).performClick();
        TestServer.await(() -> last("PUT", null) != null);
        TestServer.settle();
        assertFalse(form.isFinishing());
        assertEquals("张三", server.records("customer").get(0).getString("name"));
        assertEquals("张三丰", ((EditText) form.findViewById(R.id.et_name)).getText().toString());

        TestServer.logIn(me);
        form.findViewById(R.id.btn_submit).performClick();
        TestServer.await(form::isFinishing);
        assertEquals("张三丰", server.records("customer").get(0).getString("name"));
    }

    @Test
    public void formChecksBeforeSending() {
        ErpServer server = TestServer.start();
        TestServer.logIn(server.addUser("13800000001", "pw").getIntValue("id"));
        CustomerActivity form = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        TestServer.settle();

        // Each check shows its own toast in turn: empty name, then no sex chosen, then a phone of
        // only 7 digits.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_name, "王五");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择性别！", ShadowToast.getTextOfLatestToast());
        select(form, R.id.sp_sex, 2);
        type(form, R.id.et_phone, "1391234");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("手机号码格式不对！", ShadowToast.getTextOfLatestToast());
        TestServer.settle();
        // Only GET requests reached the server and no screen was started, so a failed check sends
        // nothing.
        for (ErpServer.Req r : server.requests()) {
            assertEquals("GET", r.method);
        }
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /** Adds 张三 with money and a photo, and opens him from 本店客源 in the form. */
    private static CustomerActivity openSavedCustomer(ErpServer server) {
        // downPayment 11300 and priceMax 4571300 are in stored units. The form shows them as 1.13
        // and 457.13.
        Map<String, Object> c = new HashMap<>();
        c.put("name", "张三");
        c.put("sex", "男");
        c.put("phone", "13900000000");
        c.put("wechat", "zs");
        c.put("use", "婚房");
        c.put("downPayment", 11300);
        c.put("priceMax", 4571300);
        c.put("infoSource", "门店");
        c.put("expires", "随时");
        c.put("schoolNeed", false);
        c.put("courtText", "阳光花园");
        c.put("shi", 3);
        c.put("ting", 2);
        c.put("wei", 1);
        c.put("profile", "upload/head.jpg");
        c.put("status", "正常");
        server.add("customer", c);

        final Activity list = Robolectric.buildActivity(MyCustomerListActivity.class).setup().get();
        TestServer.await(() -> shown(list).contains("张三"));
        // The row's detail link starts CustomerActivity for this customer, and that started intent
        // is used to build the form.
        list.findViewById(R.id.tv_detail).performClick();
        return Robolectric.buildActivity(CustomerActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /**
     * Writes a three-byte file in the cache directory, so the picker and crop results can carry a
     * real file path.
     */
    private static File photo(Activity a, String name) throws IOException {
        File f = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        return f;
    }

    private static void select(Activity a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position);
    }
}
