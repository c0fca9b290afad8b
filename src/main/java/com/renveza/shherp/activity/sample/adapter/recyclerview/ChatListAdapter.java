/*
 * RecyclerView adapter for home items that registers four delegates, for banner, category,
 * announced and product content, which claim type values 1, 2, 3 and 4. An item with any other
 * type matches none of them.
 */
package com.renveza.shherp.activity.sample.adapter.recyclerview;

import android.content.Context;

import com.renveza.shherp.activity.sample.bean.HomeItem;
import com.renveza.shherp.ui.adapter.recyclerview.MultiTypeAdapter;

import java.util.List;

public class ChatListAdapter extends MultiTypeAdapter<HomeItem> {
    public ChatListAdapter(Context context, List<HomeItem> list) {
        super(context, list);
        addItemViewDelegate(new BannerDelegate());//添加单布局
        addItemViewDelegate(new CategoryDelegate());
        addItemViewDelegate(new AnnouncedDelegate());
        addItemViewDelegate(new ProductDelegate());
    }
}
