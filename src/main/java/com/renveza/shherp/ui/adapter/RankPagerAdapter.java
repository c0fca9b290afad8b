/*
 * Builds a three-page ranking pager in which each page is a RankFragment. Each page gets an area
 * level derived from its position, plus the rankType fixed at construction.
 */
package com.renveza.shherp.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renveza.shherp.fragment.RankFragment;

public class RankPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private Context context;
    private int rankType;

    public RankPagerAdapter(FragmentManager fm, Context context, int rankType) {
        super(fm);
        this.titles = new String[]{"门店排行", "区域排行", "公司排行"};
        this.context = context;
        this.rankType = rankType;
    }

    @Override
    public Fragment getItem(int position) {
        // Position maps to area level as 0 gives 3, 1 gives 2 and 2 gives 1, so the first title
        // pairs with level 3 and the last with level 1. Any other index falls back to 3.
        int areaLevel = 3;
        if (position == 0) {
            areaLevel = 3;
        } else if (position == 1) {
            areaLevel = 2;
        } else if (position == 2) {
            areaLevel = 1;
        }
        return RankFragment.newInstance(areaLevel, rankType);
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
