/*
 * Shows the step-by-step progress of one deal as a table built in code, with one row per warrant
 * record fetched from the server. From this table the user can set estimated and finished dates,
 * view unfinished reasons, open commission documents, evaluate, or void the deal. onCreate binds
 * the buttons and then calls initData, which reads the deal id and flags from the Intent and calls
 * loadWarrants. That response is drawn by renderFlowList when dealType is 1 and by
 * renderWarrantList otherwise. Every row action opens another activity with request code 5, and a
 * RESULT_OK for code 5 reloads and redraws the whole list.
 */
package com.renveza.shherp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.Warrant;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.DensityUtil2;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.LoginSession;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.util.ValueUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Screen for one deal's handling progress; the fields below hold the bound views and the values
 * read from the launching Intent, which the renderers and listeners read later.
 */
public class DealProcedureExchangeAcitivity extends BaseActivity {
    /**
     * Parent of all generated rows; both renderers clear it first, and onActivityResult walks its
     * children to patch single cells.
     */
    private LinearLayout listContainer;

    private Button detailButton;

    /**
     * Made visible only by loadWarrants, when the flow is finished and the current user is the
     * first warrant's buying agent; its text then shows whether an evaluation exists.
     */
    private Button evaluateButton;

    /**
     * Hidden in initData for every dealType except 2; a tap asks for confirmation before
     * cancelDeal runs.
     */
    private Button cancelButton;

    /**
     * Server id of the deal, from the "id" extra (0 when absent); used in request paths and passed
     * to the dialogs.
     */
    private int dealId;

    /**
     * 1 selects renderFlowList; any other value selects renderWarrantList, and only 2 leaves the
     * cancel button as laid out.
     */
    private int dealType;

    /**
     * Only changes the empty-list message of renderWarrantList.
     */
    private boolean isDesignated;

    /**
     * Together with the buying-agent check in loadWarrants, decides whether the evaluate button
     * appears.
     */
    private boolean isFlowFinished;

    /**
     * Must run after onCreate has bound the buttons, because it hides cancelButton; it ends by
     * starting the network load, so rows appear only when the response arrives.
     */
    private void initData() {

        Intent intent = getIntent();

        // Defaults when extras are missing: id 0, dealType 1 (flow view), and both flags false.
        dealId = intent.getIntExtra("id", 0);

        dealType = intent.getIntExtra("dealType", 1);

        isDesignated = intent.getBooleanExtra("isDesignated", false);

        isFlowFinished = getIntent().getBooleanExtra("isFlowFinished", false);

        if (dealType != 2) {
            cancelButton.setVisibility(View.GONE);
        }

        loadWarrants();
    }

    /**
     * Opens DealDetailActivity for this deal with the extra hidden set to true; no result is
     * expected back.
     */
    private void openDealDetail(int dealId) {
        Intent intent = new Intent(this, DealDetailActivity.class);
        intent.putExtra("hidden", true);
        intent.putExtra("id", dealId);
        startActivity(intent);
    }

    /**
     * Rebuilds the container for dealType 1 as one horizontal row per warrant with five weighted
     * cells: flow name, flag, liable person, estimated date and finished date. Each date cell
     * carries warrantId under the R.string.tag key. Cell text, colour and click target depend on
     * the date, reason and commission fields, and later checks override earlier ones.
     */
    private void renderFlowList(LinearLayout container, List<Warrant> warrants, final int dealId) {
        // Clearing first keeps a reload from appending a second copy of the rows.
        container.removeAllViews();

        // Null and empty lists are treated alike: one centred message replaces the rows and
        // nothing else is drawn.
        if (warrants == null || warrants.size() == 0) {
            TextView textView = new TextView(this);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins and padding go through dip2px, so 5 dp stays the same physical size across
            // screen densities.
            layoutParams.setMargins(DensityUtil2.dip2px(this, 5.0f), DensityUtil2.dip2px(this, 5.0f), DensityUtil2.dip2px(this, 5.0f), DensityUtil2.dip2px(this, 5.0f));
            layoutParams.gravity = Gravity.CENTER;
            textView.setLayoutParams(layoutParams);

            textView.setText("还未办理过户流程");
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(DensityUtil2.dip2px(this, 5.0f), DensityUtil2.dip2px(this, 5.0f), DensityUtil2.dip2px(this, 5.0f), DensityUtil2.dip2px(this, 5.0f));
            textView.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);

            container.addView(textView);
            return;
        }

        for (int i = 0; i < warrants.size(); i++) {
            // Captured as final so each row's listeners keep their own id rather than reading a
            // later loop value.
            final int warrantId = warrants.get(i).getId();

            LinearLayout item = new LinearLayout(this);
            item.setBackgroundColor(Color.parseColor("#FFFFFF"));
            // Height 120 and the 16 top margin are raw pixels, since LayoutParams takes px, unlike
            // the dp-converted paddings.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120);
            layoutParams.topMargin = 16;
            item.setLayoutParams(layoutParams);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setOrientation(LinearLayout.HORIZONTAL);

            if(warrants.get(i).getFlow().contains("卖方材料")||warrants.get(i).getFlow().contains("买方材料")||warrants.get(i).getFlow().contains("房屋交接")){

            }else
            if(warrants.get(i).getFlow().contains("买方领证")||warrants.get(i).getFlow().contains("卖方领钱")){

            }

            TextView flowView = new TextView(this);
            // Width 0 with a weight shares the row by ratio. The five cells weigh 2, 1.5, 2, 2.5
            // and 2.5, so out of a total of 10.5 the flow name gets about 19% and each date cell
            // about 24%.
            flowView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f));
            flowView.setText(warrants.get(i).getFlow()+"");
            flowView.setGravity(Gravity.CENTER);
            flowView.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
            flowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);

            TextView flagView = new TextView(this);
            flagView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.5f));
            flagView.setText(warrants.get(i).getFlag());
            flagView.setGravity(Gravity.CENTER);
            flagView.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
            flagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);

            TextView assignedPersonView = new TextView(this);
            assignedPersonView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f));
            assignedPersonView.setText(warrants.get(i).getPersonLiableName());
            assignedPersonView.setGravity(Gravity.CENTER);
            assignedPersonView.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
            assignedPersonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);

            TextView estimatedDateView = new TextView(this);
            // The tag lets onActivityResult find this cell by warrant id without re-rendering.
            estimatedDateView.setTag(R.string.tag, warrantId);
            estimatedDateView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2.5f));
            estimatedDateView.setPadding(0, DensityUtil2.dip2px(this, 5.0f), 0, DensityUtil2.dip2px(this, 5.0f));
            estimatedDateView.setGravity(Gravity.CENTER);
            estimatedDateView.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
            estimatedDateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);

            // A non-empty reason marks a step that has unfinished-reason records; it changes both
            // date cells below.
            String reason = warrants.get(i).getReason();

            // With a reason, the estimate is shown as stored and gets no listener, so it cannot be
            // set from this cell.
            if(reason!=null && !"".equals(reason)){
                estimatedDateView.setText(warrants.get(i).getEstimatedDate());
            }else {
                if ((warrants.get(i).getEstimatedDate() != null) && !"".equals(warrants.get(i).getEstimatedDate())) {
                    estimatedDateView.setText(warrants.get(i).getEstimatedDate());
                } else {
                    // No estimate yet: the cell shows a green prompt, which is clickable only for
                    // the person liable for this step.
                    estimatedDateView.setText("设置时间");
                    estimatedDateView.setTextColor(Color.parseColor("#00ae66"));

                    // Compares the warrant's liable-person id with the session user; other users
                    // see the prompt, but tapping it does nothing.
                    if (warrants.get(i).getPersonLiableId() == LoginSession.getUserId()) {
                        estimatedDateView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(view.getContext(), DialogEstimateActivity.class);
                                intent.putExtra("dealId", dealId);
                                intent.putExtra("warrantId", warrantId);
                                // Request code 5 makes onActivityResult reload the whole list when
                                // the dialog returns RESULT_OK.
                                startActivityForResult(intent, 5);
                            }
                        });
                    }
                }
            }

            TextView finishedDateView = new TextView(this);
            finishedDateView.setTag(R.string.tag, warrantId);
            finishedDateView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2.5f));
            finishedDateView.setPadding(0, DensityUtil2.dip2px(this, 5.0f), 0, DensityUtil2.dip2px(this, 5.0f));
            finishedDateView.setGravity(Gravity.CENTER);
            finishedDateView.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
            finishedDateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);

            if ((warrants.get(i).getFinishDate() != null) && !"".equals(warrants.get(i).getFinishDate())) {
                finishedDateView.setText(FormUtils.nullToEmpty(warrants.get(i).getFinishDate()));
            } else {
                // Same pattern as the estimate cell: a green prompt, clickable only by the liable
                // person.
                finishedDateView.setText("设置时间");
                finishedDateView.setTextColor(Color.parseColor("#00ae66"));
                if (warrants.get(i).getPersonLiableId() == LoginSession.getUserId()) {
                    finishedDateView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(view.getContext(), DialogFinishedDateActivity.class);
                            intent.putExtra("dealId", dealId);
                            intent.putExtra("warrantId", warrantId);
                            startActivityForResult(intent, 5);
                        }
                    });
                }
            }

            // Runs after the finish-date block on purpose. When a reason exists, it replaces any
            // date-setting listener with one that lists the reasons, and an empty finish date
            // shows "超时未完成" instead of the prompt. A step that already has a finish date keeps the
            // date text but still opens the reason list.
            if(reason!=null && !"".equals(reason)){
                if((warrants.get(i).getFinishDate()==null) || "".equals(warrants.get(i).getFinishDate())){
                    finishedDateView.setText("超时未完成");
                }
                finishedDateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(view.getContext(), DialogUnfinishedReasonListActivity.class);
                        intent.putExtra("warrantId", warrantId);
                        startActivityForResult(intent, 5);
                    }
                });
            }

            // Commission rows override both date cells whatever was set above: the estimate cell
            // shows the amount, and the finish cell shows the audit state and opens
            // DocumentsManagementActivity. The seller row matches the flow name exactly.
            if("卖方支付佣金".equals(warrants.get(i).getFlow())){

                final String idText = Integer.toString(warrants.get(i).getId());

                estimatedDateView.setText("支付金额:"+warrants.get(i).getSellerAgencyFee());
                estimatedDateView.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
                // setOnClickListener above may have turned clickable on; switching it off keeps
                // the amount cell from acting on taps.
                estimatedDateView.setClickable(false);

                // A null cert counts as not audited, e.g. null gives false, which shows "未审核".
                final Boolean certified = warrants.get(i).getCert()==null?false:warrants.get(i).getCert();

                finishedDateView.setText(certified ? "已审核" : "未审核");
                finishedDateView.setTextColor(ActivityCompat.getColor(this, R.color.font_color_red));

                // Copy of i for the listener, which looks up the seller id from the same list at
                // click time.
                final int position = i;

                finishedDateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(view.getContext(), DocumentsManagementActivity.class);
                        // The id and operationId extras are sent as strings, while state is a
                        // boolean.
                        intent.putExtra("id",String.valueOf(idText));
                        intent.putExtra("state",certified);
                        intent.putExtra("operationId",String.valueOf(warrants.get(position).getSellerId()));

                        startActivityForResult(intent, 5);
                    }
                });
            }

            // The buyer row uses contains rather than equals, so any flow name that includes this
            // text is treated as the buyer commission step; it also sends isBuy true and the buyer
            // id.
            if(warrants.get(i).getFlow().contains("买方支付佣金")){
                final String idText = Integer.toString(warrants.get(i).getId());

                estimatedDateView.setText("支付金额:"+warrants.get(i).getAgencyFee());
                estimatedDateView.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
                estimatedDateView.setClickable(false);

                final Boolean certified = warrants.get(i).getCert()==null?false:warrants.get(i).getCert();

                finishedDateView.setText(certified ? "已审核" : "未审核");
                finishedDateView.setTextColor(ActivityCompat.getColor(this, R.color.font_color_red));

                final int position = i;

                finishedDateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(view.getContext(), DocumentsManagementActivity.class);
                        intent.putExtra("id",String.valueOf(idText));
                        intent.putExtra("state",certified);
                        intent.putExtra("isBuy",true);
                        intent.putExtra("operationId",String.valueOf(warrants.get(position).getBuyerId()));

                        startActivityForResult(intent, 5);
                    }
                });
            }

            // The add order fixes each cell's child index within the row.
            item.addView(flowView);

            item.addView(flagView);

            item.addView(assignedPersonView);

            item.addView(estimatedDateView);

            item.addView(finishedDateView);

            container.addView(item);
        }
    }

    /**
     * Fetches all warrant steps of dealId and redraws the list. It is called on start and after
     * any code-5 result, so each call rebuilds every row from the server's current data. The
     * request is asynchronous, and the callback does the rendering.
     */
    private void loadWarrants() {

        // No query parameters are needed, because the deal id is part of the path.
        HashMap<String, String> params = new HashMap<>();

        String url = String.format("https://erp-server.example/h/warrant/%s", dealId);

        HttpHelper.getWithQuery(url, params, new JsonCallback<String>() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                try {
                    // The envelope is parsed first, and its content is then parsed again as a
                    // Warrant array. A response with success false leaves the current rows
                    // untouched.
                    ReturnData returnData = JSONObject.parseObject(response, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<Warrant> warrants = JSONObject.parseArray(returnData.getContent(), Warrant.class);

                        if (dealType == 1) {
                            renderFlowList(listContainer, warrants, dealId);
                        } else {
                            renderWarrantList(listContainer, warrants, dealId);
                        }

                        // The evaluate button is decided from the first warrant only. It is shown
                        // when the flow is finished and that warrant's buying agent is the
                        // logged-in user, and it is labelled by whether the evaluation field is
                        // blank. This method never hides the button again.
                        if(isFlowFinished&&warrants.get(0).getBuyAgentId()==LoginSession.getUserId()){
                            evaluateButton.setVisibility(View.VISIBLE);
                            if(ValueUtils.isBlank(warrants.get(0).getWarrantOffivrrEvalue())){
                                evaluateButton.setText("待评价");
                            }else {
                                evaluateButton.setText("已评价");
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parsing or rendering errors are shown as a short toast of the exception
                    // message instead of escaping the callback.
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Opens the evaluation dialog with startActivity, so its outcome does not reach
     * onActivityResult.
     */
    private void openEvaluateDialog(int dealId) {
        Intent intent = new Intent(this, DialogWarrantEvaluateActivity.class);
        intent.putExtra("dealId", dealId);
        startActivity(intent);
    }

    /**
     * Rebuilds the list for deal types other than 1. Rows have the same first four cells as
     * renderFlowList, but the estimate is editable by the warrant officer (getWarrentId) instead
     * of the liable person. The finish cell sits inside its own weighted layout with an optional
     * reason icon. Setting a finish date is gated on every estimate being set and the previous
     * step being finished.
     */
    private void renderWarrantList(final LinearLayout container, final List<Warrant> warrants, final int dealId) {
        container.removeAllViews();

        if (warrants == null || warrants.size() == 0) {
            TextView textView = new TextView(this);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(DensityUtil2.dip2px(this, 5.0f), DensityUtil2.dip2px(this, 5.0f), DensityUtil2.dip2px(this, 5.0f), DensityUtil2.dip2px(this, 5.0f));
            layoutParams.gravity = Gravity.CENTER;
            textView.setLayoutParams(layoutParams);

            // The empty message depends on isDesignated: it distinguishes an assigned person who
            // has not yet accepted from no one being assigned.
            textView.setText(isDesignated ? "等待权证人员接受" : "未指派权证人员");
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(DensityUtil2.dip2px(this, 5.0f), DensityUtil2.dip2px(this, 5.0f), DensityUtil2.dip2px(this, 5.0f), DensityUtil2.dip2px(this, 5.0f));
            textView.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);

            container.addView(textView);
            return;
        }

        // An empty vertical row is added first, so warrant rows begin at child index 1, which is
        // where onActivityResult's loops start.
        LinearLayout titleRow = new LinearLayout(this);
        titleRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        titleRow.setOrientation(LinearLayout.VERTICAL);
        container.addView(titleRow);


        for (int i = 0; i < warrants.size(); i++) {
            final int warrantId = warrants.get(i).getId();

            LinearLayout item = new LinearLayout(this);
            item.setBackgroundColor(Color.parseColor("#FFFFFF"));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120);
            layoutParams.topMargin = 16;

            item.setLayoutParams(layoutParams);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setOrientation(LinearLayout.HORIZONTAL);

            if(warrants.get(i).getFlow().contains("卖方材料")||warrants.get(i).getFlow().contains("买方材料")||warrants.get(i).getFlow().contains("房屋交接")){

            }else
            if(warrants.get(i).getFlow().contains("买方领证")||warrants.get(i).getFlow().contains("卖方领钱")){

            }

            TextView flowView = new TextView(this);
            flowView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f));
            flowView.setText(warrants.get(i).getFlow()+"");
            flowView.setGravity(Gravity.CENTER);
            flowView.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
            flowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);

            TextView flagView = new TextView(this);
            flagView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.5f));
            flagView.setText(warrants.get(i).getFlag());
            flagView.setGravity(Gravity.CENTER);
            flagView.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
            flagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);

            TextView assignedPersonView = new TextView(this);
            assignedPersonView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f));
            assignedPersonView.setText(warrants.get(i).getPersonLiableName());
            assignedPersonView.setGravity(Gravity.CENTER);
            assignedPersonView.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
            assignedPersonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);

            TextView estimatedDateView = new TextView(this);
            estimatedDateView.setTag(R.string.tag, warrantId);
            estimatedDateView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2.5f));
            estimatedDateView.setPadding(0, DensityUtil2.dip2px(this, 5.0f), 0, DensityUtil2.dip2px(this, 5.0f));
            estimatedDateView.setGravity(Gravity.CENTER);
            estimatedDateView.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
            estimatedDateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);

            String reason = warrants.get(i).getReason();
            // With a reason, the stored estimate is shown without a listener.
            if(reason!=null && !"".equals(reason)){
                estimatedDateView.setText(warrants.get(i).getEstimatedDate());
            }else {
                if ((warrants.get(i).getEstimatedDate() != null) && !"".equals(warrants.get(i).getEstimatedDate())) {
                    estimatedDateView.setText(warrants.get(i).getEstimatedDate());
                } else {
                    estimatedDateView.setText("设置时间");
                    estimatedDateView.setTextColor(Color.parseColor("#00ae66"));

                    // Commission rows never get a date listener here; their cell is rewritten with
                    // the amount further down.
                    if(!"卖方支付佣金".equals(warrants.get(i).getFlow())&&!warrants.get(i).getFlow().contains("买方支付佣金")){
                        // Here the estimate belongs to the warrant officer, so the row's
                        // getWarrentId, not the liable person, must match the session user.
                        if (warrants.get(i).getWarrentId() == LoginSession.getUserId()) {
                            estimatedDateView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(view.getContext(), DialogEstimateActivity.class);
                                    intent.putExtra("dealId", dealId);
                                    intent.putExtra("warrantId", warrantId);
                                    startActivityForResult(intent, 5);
                                }
                            });
                        }
                    }
                }
            }

            // The finish cell is a nested layout taking the row's 2.5 weight. Inside it, the text
            // weighs 3.5 and the optional icon 1, so with the icon the text gets 3.5/4.5, about
            // 78% of the cell. Without the icon the text is the only weighted child and fills the
            // cell.
            LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2.5f);
            LinearLayout finishedDateLayout = new LinearLayout(this);
            finishedDateLayout.setLayoutParams(btnLayoutParams);

            LinearLayout.LayoutParams finishedDateViewParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.5f);
            TextView finishedDateView = new TextView(this);
            finishedDateView.setTag(R.string.tag, warrantId);
            finishedDateView.setLayoutParams(finishedDateViewParam);
            finishedDateView.setPadding(0, DensityUtil2.dip2px(this, 5.0f), 0, DensityUtil2.dip2px(this, 5.0f));
            finishedDateView.setGravity(Gravity.CENTER);
            finishedDateView.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
            finishedDateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);

            // Icon shown after the finished date when an unfinished reason exists
            ImageView reasonImage = null;

            // A finished step shows its date in the default colour; if it also has a reason,
            // tapping the date opens the reason list.
            if ((warrants.get(i).getFinishDate() != null) && !"".equals(warrants.get(i).getFinishDate())) {
                if((warrants.get(i).getReason()!=null) && !"".equals(warrants.get(i).getReason())){
                    finishedDateView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(view.getContext(), DialogUnfinishedReasonListActivity.class);
                            intent.putExtra("warrantId", warrantId);
                            startActivityForResult(intent, 5);
                        }
                    });
                }
                finishedDateView.setText(warrants.get(i).getFinishDate());

            } else {
                // Unfinished steps show the green prompt, and only the liable person gets a
                // listener.
                finishedDateView.setText("设置时间");
                finishedDateView.setTextColor(Color.parseColor("#00ae66"));

                if (warrants.get(i).getPersonLiableId() == LoginSession.getUserId()) {
                    // rowIndex freezes i for the listener, which checks the row above at click
                    // time.
                    final int rowIndex = i;

                    finishedDateView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Click-time checks run in order. First, every non-commission step
                            // must have an estimate; otherwise a toast appears and nothing opens.
                            // Then the previous row must be finished. E.g. tapping row 2 while row
                            // 1 has a blank finish date shows "还有流程没有完成", and row 0 skips this
                            // second check.
                            for (int i = 0; i < warrants.size(); i++) {
                                if(!warrants.get(i).getFlow().contains("买方支付佣金")&&!"卖方支付佣金".equals(warrants.get(i).getFlow())){
                                    if(ValueUtils.isBlank(warrants.get(i).getEstimatedDate())){
                                        ToastUtils.showShort("预计时间还未全部设置");
                                        return;
                                    }
                                }
                            }

                            if(rowIndex>0){
                                if(ValueUtils.isBlank(warrants.get(rowIndex-1).getFinishDate())){
                                    ToastUtils.showShort("还有流程没有完成");
                                    return;
                                }
                            }

                            Intent intent = new Intent(view.getContext(), DialogFinishedDateActivity.class);
                            intent.putExtra("dealId", dealId);
                            intent.putExtra("warrantId", warrantId);
                            startActivityForResult(intent, 5);
                        }
                    });
                }

                // The reason icon is added only for unfinished steps; finished steps with a reason
                // use the date text itself as the link.
                if((warrants.get(i).getReason()!=null) && !"".equals(warrants.get(i).getReason())){
                    Drawable drawable= ContextCompat.getDrawable(this,R.drawable.reason);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

                    reasonImage = new ImageView(this);
                    reasonImage.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                    reasonImage.setImageDrawable(drawable);

                    reasonImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(view.getContext(), DialogUnfinishedReasonListActivity.class);
                            intent.putExtra("warrantId", warrantId);
                            startActivityForResult(intent, 5);
                        }
                    });
                }
            }

            // Commission rows override the text and listener set above, even for a finished step,
            // because setOnClickListener replaces the earlier listener.
            if("卖方支付佣金".equals(warrants.get(i).getFlow())){
                final String idText = Integer.toString(warrants.get(i).getId());

                estimatedDateView.setText("支付金额:"+warrants.get(i).getSellerAgencyFee());

                // A null cert counts as false, so the cell shows "未审核".
                final Boolean certified = warrants.get(i).getCert()==null?false:warrants.get(i).getCert();

                finishedDateView.setText(certified ? "已审核" : "未审核");
                finishedDateView.setTextColor(ActivityCompat.getColor(this, R.color.font_color_red));

                final int position = i;

                finishedDateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(view.getContext(), DocumentsManagementActivity.class);
                        intent.putExtra("id",String.valueOf(idText));
                        intent.putExtra("state",certified);
                        intent.putExtra("operationId",String.valueOf(warrants.get(position).getSellerId()));

                        // canAudit false is added only when the step above has no finish date;
                        // otherwise the extra is left out entirely.
                        if(ValueUtils.isBlank(warrants.get(position-1).getFinishDate())){
                            intent.putExtra("canAudit",false);
                        }

                        startActivityForResult(intent, 5);
                    }
                });
            }

            // Matched with contains, like in renderFlowList; it sends isBuy true and the buyer id
            // instead of the seller's.
            if(warrants.get(i).getFlow().contains("买方支付佣金")){
                final String idText = Integer.toString(warrants.get(i).getId());

                estimatedDateView.setText("支付金额:"+warrants.get(i).getAgencyFee());

                final Boolean certified = warrants.get(i).getCert()==null?false:warrants.get(i).getCert();

                finishedDateView.setText(certified ? "已审核" : "未审核");
                finishedDateView.setTextColor(ActivityCompat.getColor(this, R.color.font_color_red));

                final int position = i;

                finishedDateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(view.getContext(), DocumentsManagementActivity.class);
                        intent.putExtra("id",String.valueOf(idText));
                        intent.putExtra("state",certified);
                        intent.putExtra("isBuy",true);
                        intent.putExtra("operationId",String.valueOf(warrants.get(position).getBuyerId()));

                        // Same previous-step rule as the seller row.
                        if(ValueUtils.isBlank(warrants.get(position-1).getFinishDate())){
                            intent.putExtra("canAudit",false);
                        }
                        startActivityForResult(intent, 5);
                    }
                });
            }

            item.addView(flowView);

            item.addView(flagView);

            item.addView(assignedPersonView);

            item.addView(estimatedDateView);

            // The reason icon, when present, is appended after the date text inside the nested
            // layout, so it sits at the right of the cell.
            finishedDateLayout.addView(finishedDateView);

            item.addView(finishedDateLayout);

            if (reasonImage != null) {
                finishedDateLayout.addView(reasonImage);
            }

            container.addView(item);
        }
    }

    /**
     * Sends a DELETE for the deal with an empty parameter map. On success it returns RESULT_OK to
     * the caller and closes this screen; a response with success false shows nothing and keeps the
     * screen open.
     */
    private void cancelDeal(int dealId) {

        HashMap<String, List<Object>> params = new HashMap<>();
        HttpHelper.deleteWithParams(String.format("https://erp-server.example/h/deal/mgr/%s", dealId), params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                try {
                    ReturnData returnData = JSONObject.parseObject(response, ReturnData.class);
                    if (returnData.isSuccess()) {
                        ToastUtils.showShort("作废成功！");
                        // The caller can read isCanceled from the result Intent to learn that the
                        // deal was voided.
                        setResult(Activity.RESULT_OK, new Intent().putExtra("isCanceled", true));
                        finish();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The deal id from the result, not the field, is passed to the renderer, so listeners
            // built here use it.
            int dealId = intent.getIntExtra("dealId", 0);
            ArrayList<Warrant> warrants = intent.getParcelableArrayListExtra("warrants");

            if (dealType == 1) {
                renderFlowList(listContainer, warrants, dealId);
            } else {
                renderWarrantList(listContainer, warrants, dealId);
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            String estimatedDate = intent.getStringExtra("estimatedDate");
            int warrantId = intent.getIntExtra("warrantId", 0);

            // The loop starts at 1, skipping child 0, which in renderWarrantList is the empty
            // title row; break stops at the first matching tag.
            for (int i = 1; i < listContainer.getChildCount(); i++) {
                LinearLayout item = (LinearLayout) listContainer.getChildAt(i);

                TextView estimatedDateView = (TextView) item.getChildAt(2);

                // A null tag is checked before the unboxing cast, which would otherwise throw.
                if (estimatedDateView.getTag(R.string.tag) != null && ((int) estimatedDateView.getTag(R.string.tag)) == warrantId) {
                    estimatedDateView.setText(estimatedDate);
                    break;
                }
            }

        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            String finishedDate = intent.getStringExtra("finishedDate");
            int warrantId = intent.getIntExtra("warrantId", 0);

            for (int i = 1; i < listContainer.getChildCount(); i++) {
                LinearLayout item = (LinearLayout) listContainer.getChildAt(i);

                TextView finishedDateView = (TextView) item.getChildAt(3);

                if (finishedDateView.getTag(R.string.tag) != null && ((int) finishedDateView.getTag(R.string.tag)) == warrantId) {
                    // An empty returned date keeps the text and adds the reason icon at the right;
                    // a real date replaces the text and clears any icon.
                    if (finishedDate == null || "".equals(finishedDate)) {
                        Drawable drawable= ContextCompat.getDrawable(this,R.drawable.reason);
                        // setCompoundDrawables draws nothing unless bounds are set, hence
                        // setBounds to the drawable's minimum size first.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        finishedDateView.setCompoundDrawables(null,null,drawable,null);
                    } else {
                        finishedDateView.setText(finishedDate);
                        finishedDateView.setCompoundDrawables(null,null,null,null);
                    }

                    break;
                }
            }
        }else if(requestCode == 4 && resultCode == Activity.RESULT_OK){
            int warrantId = intent.getIntExtra("warrantId", 0);
            // Code 4 carries no date, so today's date is formatted as yyyy-MM-dd and shown.
            String finishedDate = DateUtils.formatDate(new Date(),"yyyy-MM-dd");

            for (int i = 1; i < listContainer.getChildCount(); i++) {
                LinearLayout item = (LinearLayout) listContainer.getChildAt(i);

                TextView finishedDateView = (TextView) item.getChildAt(3);

                if (finishedDateView.getTag(R.string.tag) != null && ((int) finishedDateView.getTag(R.string.tag)) == warrantId) {
                    finishedDateView.setText(finishedDate);
                    finishedDateView.setCompoundDrawables(null,null,null,null);
                    break;
                }
            }

        }else if(requestCode == 5 && resultCode == Activity.RESULT_OK){
            // A full reload replaces any locally patched cells with server data.
            loadWarrants();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_exchange_detail);
        initTitleBar();
        setTitleText("办理进程");

        listContainer = (LinearLayout) findViewById(R.id.ll_container);

        detailButton = (Button) findViewById(R.id.btn_detail);
        evaluateButton = (Button) findViewById(R.id.btn_evaluate);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        // The listeners read the dealId field at tap time, so they see the value initData sets
        // after they are attached.
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDealDetail(dealId);
            }
        });

        evaluateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEvaluateDialog(dealId);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Voiding is confirmed first; the negative button has no listener and only closes
                // the dialog.
                new AlertDialog.Builder(view.getContext())
                        .setTitle("提示")
                        .setMessage("确定作废吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                cancelDeal(dealId);
                            }

                        }).setNegativeButton("取消", null).show();
            }
        });

        // Last step: reads the Intent and starts the first load.
        initData();
    }
}
