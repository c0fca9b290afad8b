/*
 * Builds a two-page pager of InviolableRightsFragment instances, separated only by the position
 * passed to newInstance. Titles and page count come from a fixed two-entry array.
 */
package com.renveza.shherp.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renveza.shherp.fragment.InviolableRightsFragment;

public class RightsPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private Context context;

    public RightsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.titles = new String[]{"注册会员", "客户经理"};
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment receives the index itself, 0 or 1, as its only indication of which page it
        // is.
        return InviolableRightsFragment.newInstance(position);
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
