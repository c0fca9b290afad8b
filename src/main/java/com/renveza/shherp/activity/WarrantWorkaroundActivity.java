/*
 * Shows six entry tiles in a two-column grid and opens a screen for whichever tile is tapped,
 * chosen by its position. loadItems fills titles and, for each tile, draws a background index from
 * 0 to 5 that no earlier tile has taken, so randomOrder becomes a shuffled order of those indices.
 * bindTitle looks up the tile's position in randomOrder, and getBackgroundRes turns that index
 * into a colored drawable, giving each tile a different color.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class WarrantWorkaroundActivity extends BaseActivity {

    private RelativeLayout rootLayout;
    private RecyclerView recyclerView;

    private BaseQuickAdapter adapter;
    private List<String> titles = new ArrayList<>();
    /**
     * Background index for each tile position, parallel to titles and filled by loadItems.
     */
    private List<Integer> randomOrder = new ArrayList<>();

    /**
     * Maps indices 1 to 5 to their own colored backgrounds, and 0 or any other value to the blue
     * one, so six indices give six distinct colors.
     */
    private int getBackgroundRes(int index) {
        switch (index) {
            case 1:
                return R.drawable.bg_black_stroke_darkblue_solid_no_circle;
            case 2:
                return R.drawable.bg_black_stroke_darkorange_solid_no_circle;
            case 3:
                return R.drawable.bg_black_stroke_green_solid_no_circle;
            case 4:
                return R.drawable.bg_black_stroke_orange_solid_no_circle;
            case 5:
                return R.drawable.bg_black_stroke_purple_solid_no_circle;
        }

        return R.drawable.bg_black_stroke_blue_solid_no_circle;
    }

    private void loadItems() {
        titles.clear();
        titles.addAll(Arrays.asList(getString(R.string.title_to_accept_warrant), "流程管理", "银行政策解读", "税务政策解读", "房产政策解读", "个人资料"));

        // 为每一项随机分配一个不重复的背景序号
        Random random = new Random(System.currentTimeMillis());
        // Redraws until it finds an index not yet taken. For example, with 6 titles and 2, 5 and 0
        // already used, draws of 5 or 2 are rejected until 1, 3 or 4 comes up. This relies on
        // randomOrder holding fewer entries than titles when the loop begins.
        for (int i = 0; i < titles.size(); i++) {
            int index;
            do {
                index = random.nextInt(titles.size());
            } while (randomOrder.contains(Integer.valueOf(index)));

            randomOrder.add(index);
        }

        // Redraws the grid now that titles and randomOrder hold matching entries.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warrant_workaround);

        rootLayout = (RelativeLayout) findViewById(R.id.activity_warrant_workaround);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        setTitleText("权证工作区");
        initTitleBar();

        // 事件处理
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();

                // Positions follow the order of titles in loadItems, so reordering that list means
                // reordering these cases too.
                switch (position) {
                    case 0:
                        intent = new Intent(WarrantWorkaroundActivity.this, ToAcceptWarrantActivity.class);
                        break;
                    case 1:
                        intent = new Intent(WarrantWorkaroundActivity.this, MyDealListActivity.class);
                        intent.putExtra("dealType", 3);
                        intent.putExtra("title", "权证流程管理");
                        break;
                    case 2:
                        // The three policy tiles all open ForumActivity and differ only in the
                        // category extra: bank, tax or property policy.
                        intent = new Intent(WarrantWorkaroundActivity.this, ForumActivity.class);

                        intent.putExtra("category", "银行政策");
                        break;
                    case 3:
                        intent = new Intent(WarrantWorkaroundActivity.this, ForumActivity.class);
                        intent.putExtra("category", "税务政策");
                        break;
                    case 4:
                        intent = new Intent(WarrantWorkaroundActivity.this, ForumActivity.class);
                        intent.putExtra("category", "房产政策");
                        break;
                    case 5:
                        intent = new Intent(WarrantWorkaroundActivity.this, WarrantInfoActivity.class);
                        break;
                    default:
                        intent = null;
                        break;
                }

                // Any other position leaves intent null, so nothing starts.
                if (intent != null)
                    startActivity(intent);
            }
        });

        adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_shop_owner_report, titles) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                bindTitle(helper, item);
            }

            protected void bindTitle(BaseViewHolder holder, String title) {
                // getAdapterPosition indexes randomOrder, so each tile keeps the same color every
                // time it is rebound.
                holder.getView(R.id.ll_bg).setBackgroundResource(getBackgroundRes(randomOrder.get(holder.getAdapterPosition())));
                holder.setText(R.id.tv_name, title);
            }
        };

        recyclerView.setAdapter(adapter);

        // Called after the adapter exists, since loadItems notifies it.
        loadItems();
    }
}
