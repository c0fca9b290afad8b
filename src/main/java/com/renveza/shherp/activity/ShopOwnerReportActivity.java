/*
 * Shows six report titles as a two-column grid of tiles, each tinted by a background chosen
 * through a random permutation. shuffleReports fills both the titles and shuffledIndexes, and the
 * adapter's bind reads shuffledIndexes at each tile's position, so both lists need an entry for
 * every position before the grid draws. onCreate creates the adapter before calling shuffleReports
 * because that method notifies it. Tapping one of the first four tiles opens its report screen;
 * the last two open nothing.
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

public class ShopOwnerReportActivity extends BaseActivity {
    private List<String> reportTitles = new ArrayList<>();
    private BaseQuickAdapter reportAdapter;
    private RecyclerView recyclerView;
    private List<Integer> shuffledIndexes = new ArrayList<>();
    private RelativeLayout rootLayout;

    /**
     * Maps a colour index to a tile drawable: 1 to 5 each get their own colour and any other
     * value, including 0, gets blue, so indexes 0 to 5 give six distinct backgrounds.
     */
    private int getItemBackground(int colorIndex) {
        int backgroundId = 0;
        switch (colorIndex) {
            case 1:
                backgroundId = R.drawable.bg_black_stroke_darkblue_solid_no_circle;
                break;
            case 2:
                backgroundId = R.drawable.bg_black_stroke_darkorange_solid_no_circle;
                break;
            case 3:
                backgroundId = R.drawable.bg_black_stroke_green_solid_no_circle;
                break;
            case 4:
                backgroundId = R.drawable.bg_black_stroke_orange_solid_no_circle;
                break;
            case 5:
                backgroundId = R.drawable.bg_black_stroke_purple_solid_no_circle;
                break;
            default:
                backgroundId = R.drawable.bg_black_stroke_blue_solid_no_circle;
                break;
        }
        return backgroundId;
    }

    private void shuffleReports() {
        reportTitles.clear();
        // This order fixes which tile opens which screen in the click switch in onCreate.
        reportTitles.addAll(Arrays.asList("业绩指标完成率","门店经营数据报表","门店财报报表","员工行为分析","设置目标使命发达","岗位需求评测表"));

        // Seeded from the clock so the colours differ between launches.
        Random random = new Random(System.currentTimeMillis());
        for (int i = 0; i < reportTitles.size(); i++) {
            int colorIndex = random.nextInt(reportTitles.size());
            // Redraws until it finds an index not yet taken, so on a first run shuffledIndexes
            // ends as a permutation of 0 to 5; for the sixth pick only one value is free, so each
            // draw hits it with chance 1 in 6.
            while (shuffledIndexes.contains(colorIndex)) {
                colorIndex = random.nextInt(reportTitles.size());
            }

            shuffledIndexes.add(colorIndex);
        }

        reportAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_owner_report);

        setTitleText("店长报表");
        initTitleBar();

        rootLayout = (RelativeLayout) findViewById(R.id.activity_shop_owner_report);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Every case reassigns intent, so this initial Intent is never started.
                Intent intent = new Intent();
                switch (position) {
                    case 0:
                        intent = new Intent(ShopOwnerReportActivity.this, ReportAchievementActivity.class);
                        break;
                    case 1:
                        intent = new Intent(ShopOwnerReportActivity.this, ReportMarketingActivity.class);
                        break;
                    case 2:
                        intent = new Intent(ShopOwnerReportActivity.this, ReportFinancialActivity.class);
                        break;
                    case 3:
                        intent = new Intent(ShopOwnerReportActivity.this, ReportBehaviouralAnalysisActivity.class);
                        break;
                    // Positions 4 and 5 map to null, so tapping those tiles does nothing.
                    default:
                        intent = null;
                        break;
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });

        // Wraps reportTitles itself, so the titles shuffleReports adds appear after its
        // notifyDataSetChanged.
        reportAdapter = new BaseQuickAdapter(R.layout.item_shop_owner_report, reportTitles) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, Object listItem) {
                convertReport(baseViewHolder, (String) listItem);
            }

            protected void convertReport(BaseViewHolder helper, String item) {
                // The colour comes from shuffledIndexes at this tile's adapter position, turned
                // into a drawable by getItemBackground.
                helper.getView(R.id.ll_bg).setBackgroundResource(getItemBackground(shuffledIndexes.get(helper.getAdapterPosition())));
                helper.setText(R.id.tv_name, item);
            }
        };
        recyclerView.setAdapter(reportAdapter);

        shuffleReports();
    }
}
