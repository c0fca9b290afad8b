/*
 * Hosts a tabbed list of deals: a ViewPager filled by DealPagerAdapter, with tabs built from its
 * pages. The intent extras configure it. "isShopOwner" controls both the floating button and the
 * adapter, "needRadio" goes straight to the adapter, and "title" sets the heading.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.ui.adapter.DealPagerAdapter;

public class DealManagerListActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionButton fab;
    private CoordinatorLayout rootLayout;
    private DealPagerAdapter pagerAdapter;

    private boolean isShopOwner = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_manager_list);
        // Defaults to false when the extra is absent.
        isShopOwner = this.getIntent().getBooleanExtra("isShopOwner", false);
        // A missing title extra is shown as an empty title.
        setTitleText(getIntent().getStringExtra("title") == null ? "" : getIntent().getStringExtra("title"));
        initTitleBar();

        rootLayout = (CoordinatorLayout) findViewById(R.id.activity_deal_manager_list);
        fab = (FloatingActionButton) findViewById(R.id.fab);

        viewPager = (ViewPager) findViewById(R.id.view_pager);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // Only shop owners see the button, which opens DealActivity for a new deal.
        if (isShopOwner) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DealManagerListActivity.this, DealActivity.class);
                startActivity(intent);
            }
        });

        pagerAdapter = new DealPagerAdapter(getSupportFragmentManager(), this, isShopOwner, getIntent().getBooleanExtra("needRadio", false));

        viewPager.setAdapter(pagerAdapter);
        // Tabs take their labels and count from the pager adapter. Fixed mode spreads them across
        // the full width instead of scrolling.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

}
