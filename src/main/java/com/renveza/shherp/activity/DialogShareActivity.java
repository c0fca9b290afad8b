/*
 * Lets the user edit a house's share text and opens the ShareSDK one-key share panel with it.
 * onCreate reads houseId and title from the intent and pre-fills the edit box with the title.
 * Submit shares the trimmed text with a fixed title, a share page URL carrying houseId and a logo
 * image, then closes the dialog.
 */
package com.renveza.shherp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.renveza.shherp.R;
import com.renveza.shherp.util.FormUtils;

/**
 * 分享
 */

public class DialogShareActivity extends Activity {
    private Button cancelButton, submitButton;
    private EditText shareContentEdit;
    private LinearLayout buttonLayout;
    /**
     * Stays 0 when the intent has no "houseId" extra, which then goes into the share URL as
     * houseId=0.
     */
    private int houseId = 0;
    /**
     * Overwritten in onCreate by getStringExtra, which is null when the extra is missing, leaving
     * the edit box empty.
     */
    private String title = "全程云经纪";

    private void shareText(final String text) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle("全程云经纪");
        oks.setText(text);
        // Built by appending houseId to the prefixed "share.html?houseId=" path, e.g. houseId 42
        // gives a URL ending in share.html?houseId=42.
        oks.setUrl(FormUtils.withHttpPrefix("share.html?houseId=") + houseId);
        oks.setImageUrl(FormUtils.withHttpPrefix("logo.png"));
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // For WeChat Moments only, the user's text replaces the fixed title; every other
                // platform keeps the title set above.
                if (WechatMoments.NAME.equals(platform.getName())) {
                    paramsToShare.setTitle(text);
                }
            }
        });
        // 启动分享GUI
        oks.show(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_share);
        houseId = getIntent().getIntExtra("houseId", 0);
        title = getIntent().getStringExtra("title");
        buttonLayout = (LinearLayout) findViewById(R.id.ll_btns);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        submitButton = (Button) findViewById(R.id.btn_submit);
        shareContentEdit = (EditText) findViewById(R.id.et_share_content);
        shareContentEdit.setText(title);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only text does nothing and keeps the dialog open; otherwise
                // the trimmed text is shared and the activity finishes right after the share panel
                // is launched.
                if (!"".equals(shareContentEdit.getText().toString().trim())) {
                    shareText(shareContentEdit.getText().toString().trim());
                    finish();
                }
            }
        });
    }
}
