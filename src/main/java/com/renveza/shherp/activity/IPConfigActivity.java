/*
 * Lets the user edit the base server address and store it through LoginSession.setIp when Save is
 * tapped. The field is prefilled with a fixed URL each time the screen opens, not with the saved
 * value.
 */
package com.renveza.shherp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.util.LoginSession;
import com.renveza.shherp.util.ToastUtils;

public class IPConfigActivity extends BaseActivity {

	private LinearLayout ipLayout;
	private Button saveButton;
	private EditText ipEditText;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ipconfig);
		this.ipLayout = (LinearLayout) findViewById(R.id.activity_ipconfig);
		this.saveButton = (Button) findViewById(R.id.btn_save);
		this.ipEditText = (EditText) findViewById(R.id.et_ip);
		initTitleBar();
		setTitleText("IP修改");
		this.ipEditText.setText("https://www.erp.example/h/");
		this.saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Whitespace is trimmed, and the text is otherwise stored as typed with no format
				// check.
				LoginSession.setIp(IPConfigActivity.this.ipEditText.getText().toString().trim());
				ToastUtils.showShort("保存成功！");
			}
		});
	}
}
