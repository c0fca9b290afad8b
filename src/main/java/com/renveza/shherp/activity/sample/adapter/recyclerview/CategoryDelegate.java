/*
 * Renders a type-2 home item as a non-scrolling grid of categories. Each element of the item's
 * data list becomes a cell showing its icon and name, and tapping a cell toasts that element's
 * name. A new grid adapter and click listener are built on every bind from the same data list.
 */
package com.renveza.shherp.activity.sample.adapter.recyclerview;

import android.view.View;
import android.widget.AdapterView;

import com.renveza.shherp.R;
import com.renveza.shherp.activity.sample.bean.CategoryItem;
import com.renveza.shherp.activity.sample.bean.HomeItem;
import com.renveza.shherp.ui.adapter.adapter.CommonAdapter;
import com.renveza.shherp.ui.adapter.recyclerview.base.ItemDelegate;
import com.renveza.shherp.ui.adapter.recyclerview.base.ViewHolder;
import com.renveza.shherp.ui.noscrollgridview.NoScrollGridView;
import com.renveza.shherp.util.ToastUtils;

import org.xutils.x;

public class CategoryDelegate implements ItemDelegate<HomeItem> {
    @Override
    public int getLayoutId() {
        return R.layout.delegate_category;
    }

    @Override
    public void convert(ViewHolder holder, final HomeItem item, int position) {
        NoScrollGridView gridView = (NoScrollGridView) holder.getView(R.id.category_grid_view);
        // The item's data list is given to the grid adapter as is, so its elements must be
        // CategoryItem objects for the cell binding to work.
        CommonAdapter<CategoryItem> commonAdapter = new CommonAdapter<CategoryItem>(x.app(), R.layout.category_grid_layout, item.getData()) {
            @Override
            protected void convert(com.renveza.shherp.ui.adapter.adapter.ViewHolder gridHolder, CategoryItem categoryItem, int itemPosition) {
                // Both values go through chained setText calls, so the icon string is set as text
                // in the iv_category view just as the name is in tv_category.
                gridHolder.setText(R.id.iv_category, categoryItem.getIcon()).setText(R.id.tv_category, categoryItem.getName());
            }
        };
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the same list the grid shows, so cell n toasts the
                // name of element n.
                ToastUtils.showShort(((CategoryItem) item.getData().get(position)).getName());
            }
        });
        gridView.setAdapter(commonAdapter);
    }

    @Override
    public boolean isForViewType(HomeItem item, int position) {
        // Type value 2 selects this delegate.
        return item.getType() == 2;
    }
}
