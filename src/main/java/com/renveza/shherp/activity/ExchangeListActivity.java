/*
 * Shows the internal trading screen: a title bar whose right-hand text button opens
 * ExchangeRecordListActivity, and a tabbed pager whose pages come from ExchangePagerAdapter. The
 * tab strip is linked to the pager so that the tabs and pages stay in step.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.ui.adapter.ExchangePagerAdapter;
import com.renveza.shherp.ui.noscrollviewpager.NoScrollViewPager;

public class ExchangeListActivity extends BaseActivity {

    private LinearLayout tabContainer;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private RelativeLayout rootLayout;

    private ExchangePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_list);

        initTitleBar();

        setTitleText("内部交易");
        // The right-hand title text view is restyled as a button labelled 明细, at 15sp on a white
        // background; its click starts the record list screen without expecting a result.
        getRightTextView().setText("明细");
        getRightTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        getRightTextView().setVisibility(View.VISIBLE);
        getRightTextView().setBackgroundColor(Color.WHITE);
        getRightTextView().setTextColor(Color.rgb(133, 177, 70));
        getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ExchangeListActivity.this, ExchangeRecordListActivity.class);
                ExchangeListActivity.this.startActivity(intent);
            }
        });

        rootLayout = (RelativeLayout) findViewById(R.id.activity_exchange);
        tabContainer = (LinearLayout) findViewById(R.id.ll_tab);
        viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // The adapter is given the support fragment manager, so its pages are fragments;
        // setupWithViewPager builds the tabs from the adapter's page titles, and MODE_FIXED shows
        // all tabs at once instead of scrolling them.
        pagerAdapter = new ExchangePagerAdapter(getSupportFragmentManager(), ExchangeListActivity.this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }
}
