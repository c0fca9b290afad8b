/*
 * Shows the trade record screen: a title bar plus a tab strip bound to a pager whose pages come
 * from ExchangeRecordPagerAdapter, set up the same way as in ExchangeListActivity.
 */
package com.renveza.shherp.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.ui.adapter.ExchangeRecordPagerAdapter;
import com.renveza.shherp.ui.noscrollviewpager.NoScrollViewPager;

public class ExchangeRecordListActivity extends BaseActivity {

    private LinearLayout tabContainer;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private RelativeLayout rootLayout;

    private ExchangeRecordPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_record_list);

        initTitleBar();

        setTitleText("交易记录");

        rootLayout = (RelativeLayout) findViewById(R.id.activity_exchange_record_list);
        tabContainer = (LinearLayout) findViewById(R.id.ll_tab);
        viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // Pages are fragments managed by the support fragment manager; the tabs take their titles
        // from this adapter and are all shown at once because of MODE_FIXED.
        pagerAdapter = new ExchangeRecordPagerAdapter(getSupportFragmentManager(), ExchangeRecordListActivity.this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }
}
