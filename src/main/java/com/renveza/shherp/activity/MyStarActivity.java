/*
 * Displays the user's star level, performance, diamond count, progress toward the next level and a
 * grid of rights, all from one JSON request to a star-rights endpoint. onCreate binds the views
 * and builds the rights adapter, then loadData triggers loadStarRights. Its success callback fills
 * every view from the parsed StarRights and hands its rights list to the adapter. createStarSpan
 * sizes the star text both in the header and in each rights row. Nothing from the network is shown
 * until that single reply arrives, and parse errors only raise a toast.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.StarRights;
import com.renveza.shherp.ui.divider.GridDividerDecoration;
import com.renveza.shherp.util.DensityUtil2;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.NumberFormatUtils;
import com.renveza.shherp.util.NumberToChinese;
import com.renveza.shherp.util.ToastUtils;
import com.baoyachi.stepview.HorizontalStepView;
import com.baoyachi.stepview.bean.StepBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyStarActivity extends BaseActivity {

    private TextView rankView;

    private TextView rankTextView;

    private TextView achieveView;

    private TextView diamondView;

    private HorizontalStepView stepView;

    private TextView nextLevelText;

    private TextView allRightsButton;

    private RecyclerView recyclerView;

    private BaseQuickAdapter rightsAdapter;

    private LinearLayout rootLayout;

    /**
     * Last parsed rights reply; replaced on each successful load.
     */
    private StarRights starRights;

    /**
     * create a star span.
     * @param star star level
     * @param sizeDp text size in dp
     * @return the sized text
     */
    private Spannable createStarSpan(int star, float sizeDp) {
        // Converts the dp size to pixels, because AbsoluteSizeSpan built from an int takes pixels.
        int pxSize = DensityUtil2.dip2px(this, sizeDp);
        String text = "" +String.valueOf(star);
        Spannable spanText = new SpannableString(text);
        // When indexOf finds the searched string, the characters up to and including it get the
        // full size and the rest get 70% of it, truncated to an int, so 66 px becomes 46.
        // Otherwise the whole text gets the full size.
        if (text.indexOf("") != -1) {
            spanText.setSpan(
                        new AbsoluteSizeSpan(pxSize), 0, text.indexOf("")+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(
                        new AbsoluteSizeSpan(((int)(pxSize*0.7))), text.indexOf("")+1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spanText.setSpan(
                    new AbsoluteSizeSpan(pxSize), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanText;
    }

    private String getStarTitle(int star) {
        // Levels of 0 or below give an empty title; positive levels are converted by
        // NumberToChinese and joined with a fixed suffix.
        return  star > 0 ? NumberToChinese.toChinese(star) + "星级业务经理" : "";
    }

    /**
     * 初始化数据.
     */
    private void loadData() {
        loadStarRights();
    }

    /**
     * init star rights.
     */
    private void loadStarRights() {
        Map<String, String> params = new HashMap<>();
        // The request carries no query parameters, and only onSuccess is overridden here.
        HttpHelper.getWithQuery("https://www.service.example/h/user/star/rights", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                    if (rd.isSuccess()) {
                        // The content string is parsed into StarRights; a null result leaves every
                        // view unchanged.
                        starRights = JSONObject.parseObject(rd.getContent(), StarRights.class);

                        if (starRights != null) {
                            //rank
                            rankView.setText(createStarSpan(starRights.getStar(), 22));
                            //rank title text
                            rankTextView.setText(getStarTitle(starRights.getStar()));
                            //achieve
                            achieveView.setText(NumberFormatUtils.formatMoney((long)starRights.getPerformance()) + "");
                            //diamond
                            diamondView.setText(starRights.getDiamond()+"");

                            //next level text
                            if (starRights.getStar() != starRights.getMaxStar()) {
                                // Below the top level, shows the missing performance and the next
                                // level number, so at star 3 the text names level 4; the cast to
                                // long drops any fraction before formatting.
                                nextLevelText
                                        .setText(NumberFormatUtils.formatMoney((long)starRights.getUpgradePerformanceLack())
                                                + "" + (starRights.getStar() + 1) + "，更多奖金等你加油~");

                            } else {
                                // Reached only when star equals maxStar exactly.
                                nextLevelText.setText("您已经是最高等级咯~");
                            }
                            // Holds one step per level from 1 to maxStar: with star 2 and maxStar
                            // 5 the states are 1, 1, -1, -1, -1, and a star of 0 leaves every step
                            // at -1.
                            List<StepBean> stepsBeanList = new ArrayList<>();

                            // levels up to the current star are marked 1, the rest -1
                            for (int index = 1; index <= starRights.getMaxStar(); index++) {
                                if (starRights.getStar() >= index) {
                                    stepsBeanList.add(new StepBean("" + index, 1));
                                } else {
                                    stepsBeanList.add(new StepBean("" + index, -1));
                                }
                            }
                            // step texts, text size, colors and icons of the step indicator
                            stepView.setStepViewTexts(stepsBeanList)
                                    .setTextSize(15)
                                    .setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(MyStarActivity.this, R.color.bg_color_white))
                                    .setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(MyStarActivity.this, R.color.bg_color_gray))
                                    .setStepViewComplectedTextColor(ContextCompat.getColor(MyStarActivity.this, R.color.bg_color_white))
                                    .setStepViewUnComplectedTextColor(ContextCompat.getColor(MyStarActivity.this, R.color.bg_color_white))
                                    .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(MyStarActivity.this, R.drawable.complted))
                                    .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(MyStarActivity.this, R.drawable.default_icon))
                                    .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(MyStarActivity.this, R.drawable.complted));

                            // Replaces the adapter's data with the server's rights list, and
                            // notifyDataSetChanged then redraws the grid.
                            rightsAdapter.setNewData(starRights.getRights());
                            rightsAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_star);
        setTitleText("");
        initTitleBar();

        rootLayout = (LinearLayout) findViewById(R.id.activity_my_star);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        allRightsButton = (TextView) findViewById(R.id.tv_all);
        nextLevelText = (TextView) findViewById(R.id.tv_next_text);
        stepView = (HorizontalStepView) findViewById(R.id.step_view);

        diamondView = (TextView) findViewById(R.id.tv_diamond);
        achieveView = (TextView) findViewById(R.id.tv_archieve);
        rankTextView = (TextView) findViewById(R.id.tv_rank_text);
        rankView = (TextView) findViewById(R.id.tv_rank);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // This grid manager replaces the linear one set just before it, so the rights lay out two
        // per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        recyclerView.addItemDecoration(new GridDividerDecoration(this));

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        // The adapter starts with an empty list; rows appear only after loadStarRights calls
        // setNewData.
        rightsAdapter = new BaseQuickAdapter<StarRights.RightsBean, BaseViewHolder> (R.layout.item_inviolable_rights, new ArrayList<StarRights.RightsBean>()) {
            // Binds one right: the icon depends on whether the key text contains the searched
            // string, the key and value fill name and content, and a star span appears only for
            // positive star values.
            protected void bindRight(BaseViewHolder helper, StarRights.RightsBean item) {
                if (FormUtils.nullToEmpty(item.getK()).contains("")) {
                    helper.setImageResource(R.id.iv_money_or_star, R.drawable.money);
                } else {
                    helper.setImageResource(R.id.iv_money_or_star, R.drawable.star);
                }

                helper.setText(R.id.tv_name, FormUtils.nullToEmpty(item.getK()))
                    .setText(R.id.tv_content, FormUtils.nullToEmpty(item.getV()));

                // Both branches set visibility, so a recycled row that showed a rank does not keep
                // it for a right without a star.
                if (item.getStar() > 0) {
                    helper.setText(R.id.tv_rank, createStarSpan(item.getStar(), 22));
                    helper.getView(R.id.tv_rank).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.tv_rank).setVisibility(View.GONE);
                }
            }

            @Override
            protected void convert(BaseViewHolder baseViewHolder, StarRights.RightsBean rightsBean) {
                bindRight(baseViewHolder, rightsBean);
            }
        };

        recyclerView.setAdapter(rightsAdapter);

        // Opens the full rights screen without passing any extras.
        allRightsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyStarActivity.this, InviolableRightsActivity.class);
                startActivity(intent);
            }
        });

        // Starts the single network load only after the adapter exists, because the success
        // callback writes into it.
        loadData();
    }

}
