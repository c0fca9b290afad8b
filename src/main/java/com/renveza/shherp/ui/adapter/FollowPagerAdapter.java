/*
 * Builds a two-page pager of FollowFragment instances that share the House passed at construction
 * and differ by position. Titles and page count come from a fixed two-entry array.
 */
package com.renveza.shherp.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renveza.shherp.fragment.FollowFragment;
import com.renveza.shherp.model.House;

public class FollowPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private Context context;
    private House house;

    public FollowPagerAdapter(FragmentManager fm, Context context, House house) {
        super(fm);
        this.titles = new String[]{"本人跟进", "他人跟进"};
        this.context = context;
        this.house = house;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 or 1 is handed to the fragment unchanged and is the only thing separating the
        // two pages.
        return FollowFragment.newInstance(position, house);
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
