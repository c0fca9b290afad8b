/*
 * Shows one customer's details. The Parcelable customer extra supplies only the id, and the full
 * record is fetched from the server and written into the text and image views. onCreate must bind
 * all views before loadCustomerFromIntent starts the request, since the success callback writes to
 * them. With the secret extra set, phone and WeChat are masked, and the matched expiry option also
 * sets a one-letter level.
 */
package com.renveza.shherp.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.Customer;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.NumberFormatUtils;
import com.renveza.shherp.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.x;

public class CustomerDetailActivity extends BaseActivity {

    private Customer customer;
    private int customerId;
    private ScrollView scrollView;
    private TextView remarksView;
    private TextView familyView;
    private TextView apartmentLayoutView;
    private TextView courtView;
    private TextView schoolNeedView;
    private TextView levelView;
    private TextView expiresView;
    private TextView infoSourceView;
    private TextView priceMaxView;
    private TextView downPaymentView;
    private TextView useView;
    private TextView wechatView;
    private TextView phoneView;
    private ImageView avatarView;
    private TextView nameView;

    /**
     * Without a customer extra nothing is requested, and the screen keeps its layout defaults
     * after a toast.
     */
    private void loadCustomerFromIntent() {
        customer = getIntent().getParcelableExtra("customer");
        if (customer != null) {
            customerId = customer.getId();
            loadCustomerDetail();
        } else {
            ToastUtils.showShort("数据传输异常！");
        }
    }

    /**
     * 加载客源详情
     */
    private void loadCustomerDetail() {
        Map<String, String> params = new HashMap<>();
        // The customer id is formatted into the path, and the params map stays empty.
        String url = String.format("https://www.server.example/h/customer/%s",customerId);

        HttpHelper.getWithQuery(url, params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    ReturnData returnData = JSONObject.parseObject(s, ReturnData.class);
                    if (returnData.isSuccess()) {
                        // This local record, not the intent's customer field, supplies every
                        // displayed value.
                        Customer customer = JSONObject.parseObject(returnData.getContent(), Customer.class);
                        if (customer != null) {
                            nameView.setText(customer.getName() == null ? "" : customer.getName());
                            // Profile URL rule: null gives an empty string, a value containing
                            // http is used as is, and anything else is appended to the server base
                            // path and passed through HttpHelper.address.
                            String profileUrl = customer.getProfile() == null ? "" :
                                    customer.getProfile().contains("http") ? customer.getProfile() :
                                    HttpHelper.address("https://www.server.example/h/" + customer.getProfile());
                            x.image().bind(avatarView, profileUrl, HttpHelper.defaultCircularOptions());
                            // The secret extra replaces phone and WeChat with asterisks.
                            if(getIntent().getBooleanExtra("secret", false)){
                                phoneView.setText("******");
                                wechatView.setText("******");
                            }else{
                                phoneView.setText(customer.getPhone() == null ? "" : customer.getPhone());
                                wechatView.setText(customer.getWechat() == null ? "" : customer.getWechat());
                            }
                            useView.setText(customer.getUse() == null ? "" : customer.getUse());
                            // Down payment and maximum price are converted by parseWanAmount and
                            // shown as plain numbers.
                            downPaymentView.setText(String.valueOf(NumberFormatUtils.parseWanAmount(customer.getDownPayment())));
                            priceMaxView.setText(String.valueOf(NumberFormatUtils.parseWanAmount(customer.getPriceMax())));
                            infoSourceView.setText(customer.getInfoSource() == null ? "" : customer.getInfoSource());
                            expiresView.setText(customer.getExpires() == null ? "" : customer.getExpires());
                            // the level is left unchanged when no option matches
                            int valuePosition = -1;
                            // The expires text is matched against these four options by position:
                            // 随时 at index 1 gives level A, 60天内 at 2 gives B, 60天外 at 3 gives C,
                            // and 请选择 at 0 clears the level.
                            String[] options = "请选择,随时,60天内,60天外".split(",");
                            for (int i = 0; i < options.length; i++) {
                                if (options[i].equals(expiresView.getText().toString())) {
                                    valuePosition = i;
                                    break;
                                }
                            }
                            switch (valuePosition) {
                                case 0:
                                    levelView.setText("");
                                    break;
                                case 1:
                                    levelView.setText("A");
                                    break;
                                case 2:
                                    levelView.setText("B");
                                    break;
                                case 3:
                                    levelView.setText("C");
                                    break;
                            }
                            schoolNeedView.setText(customer.isSchoolNeed() ? "学区房" : "无要求");
                            courtView.setText(customer.getCourtText() == null ? "" : customer.getCourtText());
                            // Room counts are joined with their unit characters, so 3, 2 and 1
                            // give 3室2厅1卫.
                            apartmentLayoutView.setText(customer.getShi() + "室" + customer.getTing() + "厅" + customer.getWei() + "卫");
                            familyView.setText(customer.getFamily() == null ? "" : customer.getFamily());
                            remarksView.setText(customer.getRemarks() == null ? "" : customer.getRemarks());
                        }
                    }
                } catch (Exception e) {
                    // Parse errors show only as a toast; views set before the failure keep their
                    // values.
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail);
        initTitleBar();
        setTitleText("客源详情");
        scrollView = (ScrollView) findViewById(R.id.activity_customer_detail);
        remarksView = (TextView) findViewById(R.id.tv_remarks);
        familyView = (TextView) findViewById(R.id.tv_family);
        apartmentLayoutView = (TextView) findViewById(R.id.tv_apartment_layout);
        courtView = (TextView) findViewById(R.id.tv_court);
        schoolNeedView = (TextView) findViewById(R.id.tv_school_need);
        levelView = (TextView) findViewById(R.id.tv_expires);
        expiresView = (TextView) findViewById(R.id.tv_buy_limit);
        infoSourceView = (TextView) findViewById(R.id.tv_info_source);
        priceMaxView = (TextView) findViewById(R.id.tv_price_max);
        downPaymentView = (TextView) findViewById(R.id.tv_down_payment);
        useView = (TextView) findViewById(R.id.tv_use);
        wechatView = (TextView) findViewById(R.id.tv_wechat);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        avatarView = (ImageView) findViewById(R.id.iv_img);
        nameView = (TextView) findViewById(R.id.tv_name);
        // Called last because the request's callback fills the views found above.
        loadCustomerFromIntent();
    }

}
