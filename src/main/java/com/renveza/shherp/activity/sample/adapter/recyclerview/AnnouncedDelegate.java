/*
 * Renders a home item of type 3 as a non-scrolling grid. Each element of the item's data list
 * becomes a cell with a title and an image handed to the xUtils image loader, and tapping a cell
 * toasts that element's title. A new grid adapter and click listener are built on every bind, and
 * both read the same data list.
 */
package com.renveza.shherp.activity.sample.adapter.recyclerview;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.renveza.shherp.R;
import com.renveza.shherp.activity.sample.bean.AnnouncedItem;
import com.renveza.shherp.activity.sample.bean.HomeItem;
import com.renveza.shherp.ui.adapter.adapter.CommonAdapter;
import com.renveza.shherp.ui.adapter.recyclerview.base.ItemDelegate;
import com.renveza.shherp.ui.adapter.recyclerview.base.ViewHolder;
import com.renveza.shherp.ui.noscrollgridview.NoScrollGridView;
import com.renveza.shherp.util.ToastUtils;

import org.xutils.x;

public class AnnouncedDelegate implements ItemDelegate<HomeItem> {
    @Override
    public int getLayoutId() {
        return R.layout.delegate_announced;
    }

    @Override
    public void convert(ViewHolder holder, final HomeItem item, int position) {
        NoScrollGridView gridView = (NoScrollGridView) holder.getView(R.id.announced_grid_view);
        // The grid adapter takes the application context from x.app() and the item's data list
        // directly, so every element must be an AnnouncedItem or the cell binding fails with a
        // cast error.
        CommonAdapter<AnnouncedItem> commonAdapter = new CommonAdapter<AnnouncedItem>(x.app(), R.layout.announced_grid_layout, item.getData()) {
            @Override
            protected void convert(com.renveza.shherp.ui.adapter.adapter.ViewHolder gridHolder, AnnouncedItem announcedItem, int itemPosition) {
                gridHolder.setText(R.id.tv_announced, announcedItem.getTitle());
                x.image().bind((ImageView) gridHolder.getView(R.id.iv_announced), announcedItem.getImage());
            }
        };
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the same list the grid adapter shows, so tapping cell
                // n toasts the title of element n.
                ToastUtils.showShort(((AnnouncedItem) item.getData().get(position)).getTitle());
            }
        });
        gridView.setAdapter(commonAdapter);
    }

    @Override
    public boolean isForViewType(HomeItem item, int position) {
        // Type value 3 selects this delegate; the sibling delegates claim 1, 2 and 4.
        return item.getType() == 3;
    }
}
