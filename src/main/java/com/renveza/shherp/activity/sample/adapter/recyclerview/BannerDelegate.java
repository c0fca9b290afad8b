/*
 * Renders a type-1 home item as an auto-playing image banner. On every bind it sets the style,
 * autoplay and delay, then collects the image string of each BannerItem in the item's data into a
 * new list and hands that list to the banner.
 */
package com.renveza.shherp.activity.sample.adapter.recyclerview;

import com.renveza.shherp.R;
import com.renveza.shherp.activity.sample.bean.BannerItem;
import com.renveza.shherp.activity.sample.bean.HomeItem;
import com.renveza.shherp.ui.adapter.recyclerview.base.ItemDelegate;
import com.renveza.shherp.ui.adapter.recyclerview.base.ViewHolder;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

public class BannerDelegate implements ItemDelegate<HomeItem> {
    @Override
    public int getLayoutId() {
        return R.layout.delegate_banner;
    }

    @Override
    public void convert(ViewHolder holder, HomeItem item, int position) {
        Banner banner = (Banner) holder.getView(R.id.banner);
        //设置banner样式
        banner.setBannerStyle(2);
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置图片集合
        List<String> imgList = new ArrayList<>();
        // The cast is unchecked, so any element that is not a BannerItem throws ClassCastException
        // here; an empty data list gives the banner no images.
        for (BannerItem bannerItem : (List<BannerItem>) item.getData()) {
            imgList.add(bannerItem.getImage());
        }
        banner.setImages(imgList);
    }

    @Override
    public boolean isForViewType(HomeItem item, int position) {
        // Type value 1 selects this delegate.
        return item.getType() == 1;
    }
}
