package com.renveza.shherp.activity.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renveza.shherp.R;
import com.renveza.shherp.util.LoadingUtil;

/**
 * Base of the app's screens. The title bar comes from the layout (include_title_bar), so its views
 * are looked up after the subclass's setContentView; a layout without it makes these calls no-ops
 * or return null.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The back view finishes the activity.
     */
    public void initTitleBar() {
        View back = findViewById(R.id.title_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void setTitleText(String text) {
        TextView titleText = findViewById(R.id.title_text);
        if (titleText != null) {
            titleText.setText(text);
        }
    }

    public TextView getRightTextView() {
        return findViewById(R.id.title_right_text);
    }

    public Button getRightButton() {
        return findViewById(R.id.title_right_button);
    }

    public ImageView getRightIcon() {
        return findViewById(R.id.title_right_icon);
    }

    public View getShareView() {
        return findViewById(R.id.title_share);
    }

    public void showLoading(String msg) {
        LoadingUtil.show(this, msg);
    }

    public void hideLoading() {
        LoadingUtil.dismiss(this);
    }

    @Override
    protected void onDestroy() {
        LoadingUtil.dismiss(this);
        super.onDestroy();
    }
}
