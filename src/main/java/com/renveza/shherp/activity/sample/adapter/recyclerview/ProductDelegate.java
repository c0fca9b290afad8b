/*
 * Renders a type-4 home item as a non-scrolling product grid. Each element of the item's data list
 * becomes a cell with a name and an image given to the xUtils image loader, and tapping a cell
 * toasts that product's name. A new grid adapter and click listener are built on every bind, both
 * reading the same data list.
 */
package com.renveza.shherp.activity.sample.adapter.recyclerview;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.renveza.shherp.R;
import com.renveza.shherp.activity.sample.bean.HomeItem;
import com.renveza.shherp.activity.sample.bean.ProductItem;
import com.renveza.shherp.ui.adapter.adapter.CommonAdapter;
import com.renveza.shherp.ui.adapter.recyclerview.base.ItemDelegate;
import com.renveza.shherp.ui.adapter.recyclerview.base.ViewHolder;
import com.renveza.shherp.ui.noscrollgridview.NoScrollGridView;
import com.renveza.shherp.util.ToastUtils;

import org.xutils.x;

public class ProductDelegate implements ItemDelegate<HomeItem> {
    @Override
    public int getLayoutId() {
        return R.layout.delegate_product;
    }

    @Override
    public void convert(ViewHolder holder, final HomeItem item, int position) {
        NoScrollGridView gridView = (NoScrollGridView) holder.getView(R.id.product_grid_view);
        // The item's data list goes straight to the grid adapter, so its elements must be
        // ProductItem objects for the cell binding to work.
        CommonAdapter<ProductItem> commonAdapter = new CommonAdapter<ProductItem>(x.app(), R.layout.product_grid_layout, item.getData()) {
            @Override
            protected void convert(com.renveza.shherp.ui.adapter.adapter.ViewHolder gridHolder, ProductItem productItem, int itemPosition) {
                gridHolder.setText(R.id.tv_product, productItem.getName());
                // The image string is bound to the cell's ImageView through xUtils, which does the
                // loading.
                x.image().bind((ImageView) gridHolder.getView(R.id.iv_product), productItem.getImage());
            }
        };
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the same list the grid shows, so cell n toasts the
                // name of element n.
                ToastUtils.showShort(((ProductItem) item.getData().get(position)).getName());
            }
        });
        gridView.setAdapter(commonAdapter);
    }

    @Override
    public boolean isForViewType(HomeItem item, int position) {
        // Type value 4 selects this delegate.
        return item.getType() == 4;
    }
}
