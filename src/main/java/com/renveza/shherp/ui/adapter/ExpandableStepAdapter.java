/*
 * Renders a two-level expandable list. Type 0 rows are ExpandableTitleItem headers with an arrow
 * that toggles expansion on tap, and type 1 rows are StringListItem entries drawn as a vertical
 * step timeline. The base adapter inflates the layout registered for each type and then calls
 * convert, which forwards to bindItem. Expanding and collapsing are delegated to the base
 * adapter's expand and collapse, keyed by the header's current adapter position.
 */
package com.renveza.shherp.ui.adapter;

import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.renveza.shherp.R;
import com.renveza.shherp.item.ExpandableTitleItem;
import com.renveza.shherp.item.StringListItem;
import com.baoyachi.stepview.VerticalStepView;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import org.xutils.x;

public class ExpandableStepAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    private static final String TAG = ExpandableStepAdapter.class.getSimpleName();

    /**
     * The type numbers registered here must match what each item's getItemType returns, because
     * bindItem casts by view type: 0 to ExpandableTitleItem and 1 to StringListItem.
     */
    public ExpandableStepAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0, R.layout.item_expandable_lv0);
        addItemType(1, R.layout.item_expandable_lv1);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        bindItem(helper, item);
    }

    protected void bindItem(final BaseViewHolder holder, MultiItemEntity item) {
        // A view type other than 0 or 1 falls through and binds nothing.
        switch (holder.getItemViewType()) {
            case 0:
                final ExpandableTitleItem titleItem = (ExpandableTitleItem) item;
                // The arrow drawable reflects the expansion state at bind time, so the row must be
                // rebound after toggling for the arrow to flip.
                holder.setText(R.id.title, titleItem.title)
                        .setImageResource(R.id.iv, titleItem.isExpanded() ? R.drawable.arrow_b : R.drawable.arrow_r);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured during binding,
                        // because expanding or collapsing earlier headers shifts the rows below.
                        int pos = holder.getAdapterPosition();
                        Log.d(TAG, "Level 0 item pos: " + pos);
                        if (titleItem.isExpanded()) {
                            ExpandableStepAdapter.this.collapse(pos);
                        } else {
                            ExpandableStepAdapter.this.expand(pos);
                        }
                    }
                });
                break;
            case 1:
                final StringListItem stringItem = (StringListItem) item;
                VerticalStepView stepView0 = holder.getView(R.id.step_view0);
                // The completing position is the list size minus two, so five step texts give 3
                // and a one-entry list passes -1. Colors and icons are resolved from the
                // application context returned by x.app(), not from the row's own context.
                stepView0.setStepsViewIndicatorComplectingPosition(stringItem.getItems().size() - 2)
                        .reverseDraw(false)
                        .setStepViewTexts(stringItem.getItems())
                       .setLinePaddingProportion(0.85f)
                        .setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(x.app(), R.color.bg_color_green))
                        .setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(x.app(), R.color.bg_color_gray))
                        .setStepViewComplectedTextColor(ContextCompat.getColor(x.app(), R.color.font_color_black))
                        .setStepViewUnComplectedTextColor(ContextCompat.getColor(x.app(), R.color.font_color_gray))
                        .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(x.app(), R.drawable.complted))
                        .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(x.app(), R.drawable.default_icon))
                        .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(x.app(), R.drawable.attention));
                break;
        }
    }
}
