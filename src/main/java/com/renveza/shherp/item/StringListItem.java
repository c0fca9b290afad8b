/*
 * Holds a list of strings as a single row with fixed view type 1, the child type under
 * ExpandableTitleItem's type 0.
 */
package com.renveza.shherp.item;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class StringListItem implements MultiItemEntity {

    public List<String> items;

    public StringListItem(List<String> items) {
        this.items = items;
    }

    public List<String> getItems() {
        return items;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
