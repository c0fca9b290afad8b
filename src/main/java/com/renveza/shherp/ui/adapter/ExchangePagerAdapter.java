/*
 * Builds a two-page pager whose first page is a house fragment and second a customer fragment,
 * each given its own position. The title array decides how many pages exist.
 */
package com.renveza.shherp.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renveza.shherp.fragment.ExchangeCustomerFragment;
import com.renveza.shherp.fragment.ExchangeHouseFragment;

public class ExchangePagerAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private Context context;

    public ExchangePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.titles = new String[]{"房源", "客源"};
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Only position 0 gets ExchangeHouseFragment. Every other index, which with two titles
        // means 1, gets ExchangeCustomerFragment.
        if(position == 0){
            return ExchangeHouseFragment.newInstance(position);
        }
        return ExchangeCustomerFragment.newInstance(position);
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
