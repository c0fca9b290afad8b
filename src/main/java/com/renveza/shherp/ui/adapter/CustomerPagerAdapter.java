/*
 * Builds a two-page pager in which each page is a SoleFragment made from its position and the same
 * House. A fixed array supplies the page titles, and its length also sets the page count.
 */
package com.renveza.shherp.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renveza.shherp.fragment.SoleFragment;
import com.renveza.shherp.model.House;

public class CustomerPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private Context context;
    private House house;

    public CustomerPagerAdapter(FragmentManager fm, Context context, House house) {
        super(fm);
        this.titles = new String[]{"意向客户", "相似客户"};
        this.context = context;
        this.house = house;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for a position. The
        // position, 0 or 1, is what tells the two fragments apart.
        return SoleFragment.newInstance(position, house);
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
