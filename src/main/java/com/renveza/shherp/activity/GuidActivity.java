/*
 * Shows the guide layout and, once the screen has stayed resumed for 1000 ms, opens MainActivity
 * and finishes itself.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.renveza.shherp.R;

public class GuidActivity extends AppCompatActivity {
	private int[] guideImages = {R.drawable.guide_bg1, R.drawable.guide_bg2, R.drawable.guide_bg3};
	private final Handler mHandler = new Handler();
	private Runnable mJumpRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guid);
		mJumpRunnable = new Runnable() {
			@Override
			public void run() {
				Intent mainIntent = new Intent(GuidActivity.this,MainActivity.class);
				startActivity(mainIntent);
				finish();
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.postDelayed(mJumpRunnable, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing the pending jump means leaving early cancels it. onResume then posts it again,
		// which restarts the full 1000 ms wait.
		mHandler.removeCallbacks(mJumpRunnable);
	}
}
