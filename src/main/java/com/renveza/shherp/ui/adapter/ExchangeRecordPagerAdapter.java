/*
 * Builds a two-page pager of ExchangeRecordFragment instances, told apart only by the position
 * passed to newInstance. Page titles and page count come from the fixed title array.
 */
package com.renveza.shherp.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renveza.shherp.fragment.ExchangeRecordFragment;

public class ExchangeRecordPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private Context context;

    public ExchangeRecordPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.titles = new String[]{"房源", "客源"};
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        if(position == 0){
            return ExchangeRecordFragment.newInstance(position);
        }
        return ExchangeRecordFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles[position] throws ArrayIndexOutOfBoundsException for an index outside 0..1. The
        // pager only asks for indexes below getCount.
        return titles[position];
    }
}
