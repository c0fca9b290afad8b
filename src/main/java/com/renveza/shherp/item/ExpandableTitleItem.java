/*
 * Top-level (level 0) expandable header holding a title, whose children are StringListItem rows,
 * and which reports view type 0 to distinguish it from those children.
 */
package com.renveza.shherp.item;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ExpandableTitleItem extends AbstractExpandableItem<StringListItem> implements MultiItemEntity {

    public String title;

    public ExpandableTitleItem(String title) {
        this.title = title;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
