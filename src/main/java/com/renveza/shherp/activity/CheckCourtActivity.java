/*
 * Reviews one residential court handed in through the intent extra "court". onCreate reads the
 * court and fills an image and a multi-line info text. It then wires two buttons: pass calls
 * review with flag 2 and an empty reason, and reject requires a non-blank reason and calls review
 * with flag 4. review posts id, flag and reason. On a successful reply it sets RESULT_OK and
 * finishes; any other reply keeps the screen open.
 */
package com.renveza.shherp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.Court;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.School;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.x;

/**
 * 小区审核
 */
public class CheckCourtActivity extends BaseActivity {

    /**
     * Set once in onCreate and read again by review for the id, so the intent must carry it; every
     * later step in onCreate dereferences it.
     */
    private Court court;
    private EditText reasonInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_court);
        initTitleBar();
        setTitleText("小区审核");

        court = getIntent().getParcelableExtra("court");
        reasonInput = (EditText) findViewById(R.id.et_reason);

        // Names are joined with "、": schools A and B give "A、B". The separator is added only once
        // the string is non-empty, so if the first name is empty the second one gets no leading
        // separator. A null list leaves this text empty.
        String schools = "";
        if (court.getSchools() != null) {
            for (School school : court.getSchools()) {
                schools += (schools.length() > 0 ? "、" : "") + FormUtils.nullToEmpty(school.getSchoolName());
            }
        }
        x.image().bind((ImageView) findViewById(R.id.iv_img), FormUtils.withServerUrl(court.getImg()), HttpHelper.scaledImageOptions(null));
        ((TextView) findViewById(R.id.tv_name)).setText(FormUtils.nullToEmpty(court.getText()));
        ((TextView) findViewById(R.id.tv_info)).setText(
                "区域：" + FormUtils.nullToEmpty(court.getAreaText())
                        + "\n地址：" + FormUtils.nullToEmpty(court.getAddress())
                        + "\n开发商：" + FormUtils.nullToEmpty(court.getDeveloper())
                        + "\n物业：" + FormUtils.nullToEmpty(court.getPropertyCompany())
                        + "\n物业费：" + court.getPropertyFee()
                        + "\n建成年份：" + court.getBuiltYear()
                        + "\n学校：" + schools);

        findViewById(R.id.btn_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing ignores the reason box and always sends an empty reason.
                review(2, "");
            }
        });
        findViewById(R.id.btn_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so a reason made only of spaces counts as empty and is refused.
                String reason = reasonInput.getText().toString().trim();
                if ("".equals(reason)) {
                    ToastUtils.showShort("请输入驳回理由");
                    return;
                }
                review(4, reason);
            }
        });
    }

    /**
     * flag 2: 已审核, 4: 退审 (as CourtListActivity shows them)
     */
    private void review(int flag, String reason) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", court.getId());
        params.put("flag", flag);
        // All three params go out on every call; for a pass the reason is the empty string.
        params.put("reason", reason);
        showLoading("");
        HttpHelper.postWithParams("https://www.housing.example/h/court/review", params, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData data = JSONObject.parseObject(result, ReturnData.class);
                    if (data.isSuccess()) {
                        ToastUtils.showShort("审核成功");
                        // RESULT_OK is set only here, so the caller sees it only after the server
                        // confirms; leaving earlier with back returns the default canceled result.
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }
}
