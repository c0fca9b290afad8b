/*
 * Builds a two-page pager of DealListViewFragment pages. Both pages get the selfOnly and agentOnly
 * flags fixed at construction, so they share one filter and differ only by position. Titles and
 * page count come from one array.
 */
package com.renveza.shherp.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renveza.shherp.fragment.DealListViewFragment;

public class DealPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private Context context;
    private boolean selfOnly;
    private boolean agentOnly;

    public DealPagerAdapter(FragmentManager fm, Context context, boolean selfOnly, boolean agentOnly) {
        super(fm);
        this.titles = new String[]{"进行中", "已完成"};
        this.context = context;
        this.selfOnly = selfOnly;
        this.agentOnly = agentOnly;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 pairs with the first title and 1 with the second, and the fragment receives
        // the raw index.
        return DealListViewFragment.newInstance(position, selfOnly, agentOnly);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
