/*
 * Shows rights details as swipeable pages from RightsPagerAdapter, with a TabLayout bound to the
 * ViewPager so the tabs follow the adapter's pages and the selected tab tracks swipes.
 */
package com.renveza.shherp.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.ui.adapter.RightsPagerAdapter;

public class InviolableRightsActivity extends BaseActivity {

	private LinearLayout rootLayout;
	private ViewPager viewPager;
	private RightsPagerAdapter pagerAdapter;
	private TabLayout tabLayout;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inviolable_rights);
		initTitleBar();
		setTitleText("权益详情");
		this.rootLayout = (LinearLayout) findViewById(R.id.activity_inviolable_rights);
		this.viewPager = (ViewPager) findViewById(R.id.view_pager);
		this.tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		this.pagerAdapter = new RightsPagerAdapter(getSupportFragmentManager(), this);
		// The adapter must be set before setupWithViewPager, which builds one tab per adapter page
		// from its page titles.
		this.viewPager.setAdapter(this.pagerAdapter);
		this.tabLayout.setupWithViewPager(this.viewPager);
		// All tabs share the bar width and do not scroll.
		this.tabLayout.setTabMode(TabLayout.MODE_FIXED);
	}
}
