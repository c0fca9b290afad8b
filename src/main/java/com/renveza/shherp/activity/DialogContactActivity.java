/*
 * Shows a contact card in a dialog-like activity for either a house or a customer, chosen by the
 * intent extras "type" and "id". loadContact sends each valid request to one of two loaders. Each
 * loader fetches the contact by id, fills the name, WeChat, outlet and phone labels, and makes the
 * call text dial that phone. onAttachedToWindow clears the window background and centres the
 * window, so only the layout's card is drawn.
 */
package com.renveza.shherp.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.model.Contact;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.PhoneUtils;
import com.renveza.shherp.util.ToastUtils;

import java.util.HashMap;

public class DialogContactActivity extends Activity {

    private String contactType;
    private ImageView headImage;
    private ImageView closeButton;
    private TextView callText;
    private TextView phoneText;
    private TextView outletText;
    private TextView wechatText;
    private TextView nameText;
    private RelativeLayout rootLayout;
    private int contactId;

    /**
     * Only "house" or "customer" with a positive id starts a request. Any other type, or a missing
     * id that defaults to 0, shows an error toast and leaves the card empty and open.
     */
    private void loadContact() {
        contactType = getIntent().getStringExtra("type");
        contactId = getIntent().getIntExtra("id", 0);
        if ("house".equals(contactType) && contactId > 0) {
            loadHouseContact(contactId);
        } else if ("customer".equals(contactType) && contactId > 0) {
            loadCustomerContact(contactId);
        } else {
            ToastUtils.showShort("数据传递异常！");
        }
    }

    /**
     * A non-success envelope is ignored, leaving the labels blank. A null contact shows a toast
     * and closes the activity.
     */
    private void loadHouseContact(int houseId) {
        HashMap<String, String> params = new HashMap<>();
        HttpHelper.getWithQuery(String.format("https://www.house-erp.example/h/house/contact/%s", houseId), params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                ReturnData result = JSONObject.parseObject(s, ReturnData.class);
                if (result.isSuccess()) {
                    final Contact contact = JSONObject.parseObject(result.getContent(), Contact.class);
                    if (contact != null) {
                        nameText.setText("姓名：" + FormUtils.nullToEmpty(contact.getName()));
                        wechatText.setText("微信：" + FormUtils.nullToEmpty(contact.getWechat()));
                        outletText.setText("门店：" + FormUtils.nullToEmpty(contact.getOutletName()));
                        phoneText.setText("电话：" + FormUtils.nullToEmpty(contact.getPhone()));
                        // The listener captures the contact and checks its phone at click time. A
                        // null or empty phone shows an error toast instead of dialling.
                        callText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (contact.getPhone() != null && !"".equals(contact.getPhone()))
                                    PhoneUtils.dial(DialogContactActivity.this, contact.getPhone());
                                else
                                    ToastUtils.showShort(R.string.phone_data_error);
                            }
                        });
                    } else {
                        ToastUtils.showShort("没有经纪人！");
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Handles responses the same way as loadHouseContact, but queries the customer endpoint and
     * exits early with return when the contact is null.
     */
    private void loadCustomerContact(int customerId) {
        HashMap<String, String> params = new HashMap<>();
        HttpHelper.getWithQuery(String.format("https://www.house-erp.example/h/customer/contact/%s", customerId), params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                ReturnData result = JSONObject.parseObject(s, ReturnData.class);
                if (result.isSuccess()) {
                    final Contact contact = JSONObject.parseObject(result.getContent(), Contact.class);
                    if (contact == null) {
                        ToastUtils.showShort("没有经纪人！");
                        finish();
                        return;
                    }
                    nameText.setText("姓名：" + FormUtils.nullToEmpty(contact.getName()));
                    wechatText.setText("微信：" + FormUtils.nullToEmpty(contact.getWechat()));
                    outletText.setText("门店：" + FormUtils.nullToEmpty(contact.getOutletName()));
                    phoneText.setText("电话：" + FormUtils.nullToEmpty(contact.getPhone()));
                    callText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (contact.getPhone() != null && !"".equals(contact.getPhone()))
                                PhoneUtils.dial(DialogContactActivity.this, contact.getPhone());
                            else
                                ToastUtils.showShort(R.string.phone_data_error);
                        }
                    });
                }
            }
        });
    }


    /**
     * Once the window is attached, it makes the decor background transparent and sets its gravity
     * to centre. Changes to lp take effect only when passed back through updateViewLayout.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View decor = getWindow().getDecorView();
        decor.setBackgroundColor(Color.TRANSPARENT);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) decor.getLayoutParams();
        lp.gravity = Gravity.CENTER;
        getWindowManager().updateViewLayout(decor, lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_contact);
        this.rootLayout = (RelativeLayout) findViewById(R.id.activity_dialog_customer);
        this.callText = (TextView) findViewById(R.id.tv_contact);
        this.phoneText = (TextView) findViewById(R.id.tv_phone);
        this.outletText = (TextView) findViewById(R.id.tv_outlet);
        this.wechatText = (TextView) findViewById(R.id.tv_wechat);
        this.nameText = (TextView) findViewById(R.id.tv_name);
        this.closeButton = (ImageView) findViewById(R.id.iv_close);
        this.headImage = (ImageView) findViewById(R.id.iv_head);
        // The close icon simply finishes the activity, with no result returned.
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Called after every view is bound, since both loaders write into them.
        loadContact();
    }
}
