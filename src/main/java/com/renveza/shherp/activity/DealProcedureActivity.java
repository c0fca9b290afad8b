/*
 * Shows a deal's transfer progress as a table of warrant steps fetched from the server, and lets
 * the signed-in user act on single steps. onCreate binds the views and button handlers, then
 * initData reads the intent extras and calls loadWarrants. The loadWarrants callback parses the
 * response and hands the list to renderProcedureRows when dealType is 1, or to renderAssignedRows
 * otherwise. Both renderers rebuild containerLayout from scratch: a header row at child 0, then
 * one horizontal row per warrant whose date cells are tagged with the warrant id. Dialog
 * activities launched from those cells return through onActivityResult, which patches the tagged
 * cell in place and, for estimate and finish dates, reloads the list.
 */
package com.renveza.shherp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.Warrant;
import com.renveza.shherp.util.DensityUtil2;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.LoginSession;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.util.ValueUtils;
import com.renveza.shherp.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 *
 * 进度页面
 */

public class DealProcedureActivity extends AppCompatActivity {

    private TextView procedureText; // 进度

    /**
     * Holds the rendered table. Child 0 is the header row, or the lone empty-state message, and
     * each later child is one warrant row; onActivityResult relies on this order when it starts
     * scanning at index 1.
     */
    private LinearLayout containerLayout;

    private LinearLayout footLayout; // 底部

    private Button detailButton; // 详情

    private Button evaluateButton; // 评价

    private Button cancelButton; // 作废

    /**
     * Read from the "id" extra, defaulting to 0. It is used in the request path, in the extras of
     * the launched dialogs and in the detail, evaluate and cancel actions.
     */
    private int dealId; // 交易ID

    /**
     * Defaults to 1 when the extra is absent. Besides gating the cancel button, it picks the
     * renderer: 1 gives renderProcedureRows and any other value gives renderAssignedRows.
     */
    private int dealType; // 交易类型，为2时可作废

    /**
     * Read only for the empty-list message in renderAssignedRows.
     */
    private boolean isDesignated; // 是否指派

    /**
     * Combined with the first warrant's buy agent id in loadWarrants to decide whether the
     * evaluate button is shown.
     */
    private boolean isFlowFinished; // 是否办理完成


    /**
     * Must run after onCreate has bound the buttons, because it changes cancelButton's visibility.
     * It ends by starting the network load, so the table stays empty until the callback renders
     * it.
     */
    private void initData() {
        dealId = getIntent().getIntExtra("id", 0);
        dealType = getIntent().getIntExtra("dealType", 1);
        isDesignated = getIntent().getBooleanExtra("isDesignated", false);
        isFlowFinished = getIntent().getBooleanExtra("isFlowFinished", false);
        // Any type other than 2, including the default 1, hides the cancel action.
        if (dealType != 2)
            cancelButton.setVisibility(View.GONE);
        loadWarrants();
    }

    /**
     * Opens the detail screen for the given deal with the hidden extra set to true; nothing comes
     * back to onActivityResult.
     */
    private void openDealDetail(int dealId) {
        Intent intent = new Intent(this, DealDetailActivity.class);
        intent.putExtra("hidden", true);
        intent.putExtra("id", dealId);
        startActivity(intent);
    }

    /**
     * 过户流程
     */
    private void renderProcedureRows(LinearLayout containerLayout, List<Warrant> warrantList, int dealId) {
        // Clearing first lets loadWarrants and onActivityResult call this method again without
        // stacking duplicate tables.
        containerLayout.removeAllViews();
        // A null or empty list renders one centred message instead of the header. containerLayout
        // then has a single child, so the loops in onActivityResult find nothing to update.
        if (warrantList == null || warrantList.size() == 0) {
            TextView rowTextView = new TextView(this);
            LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            txtParams.setMargins(DensityUtil2.dip2px(this, 5.0f), DensityUtil2.dip2px(this, 5.0f), DensityUtil2.dip2px(this, 5.0f), DensityUtil2.dip2px(this, 5.0f));
            txtParams.gravity = Gravity.CENTER;
            rowTextView.setLayoutParams(txtParams);
            rowTextView.setText("还未办理过户流程");
            rowTextView.setGravity(Gravity.CENTER);
            rowTextView.setPadding(DensityUtil2.dip2px(this, 5.0f), DensityUtil2.dip2px(this, 5.0f), DensityUtil2.dip2px(this, 5.0f), DensityUtil2.dip2px(this, 5.0f));
            rowTextView.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
            rowTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
            containerLayout.addView(rowTextView);
        } else {

            // Header cells weigh 2.6, 1.2 and 1.2, a total of 5.0, which matches the data rows'
            // 1.0 + 1.6 + 1.2 + 1.2. The blank first header cell spans the flow and flag columns
            // (1.0 + 1.6 = 2.6), so the two captions sit over the estimated-date and finish-date
            // cells.
            LinearLayout headerRow = new LinearLayout(this);
            headerRow.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            headerRow.setGravity(Gravity.CENTER_VERTICAL);
            headerRow.setOrientation(LinearLayout.HORIZONTAL);

            TextView btn0 = new TextView(this);
            btn0.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 2.6f));
            btn0.setText("");
            btn0.setGravity(Gravity.CENTER);
            btn0.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
            btn0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);

            TextView btn1 = new TextView(this);
            btn1.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.2f));
            btn1.setPadding(0, DensityUtil2.dip2px(this, 5.0f), 0, DensityUtil2.dip2px(this, 5.0f));
            btn1.setText("预计时间");
            btn1.setGravity(Gravity.CENTER);
            btn1.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
            btn1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);

            TextView btn2 = new TextView(this);
            btn2.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.2f));
            btn2.setPadding(0, DensityUtil2.dip2px(this, 5.0f), 0, DensityUtil2.dip2px(this, 5.0f));
            btn2.setText("完成时间");
            btn2.setGravity(Gravity.CENTER);
            btn2.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
            btn2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);

            headerRow.addView(btn0);
            headerRow.addView(btn1);
            headerRow.addView(btn2);
            containerLayout.addView(headerRow);


            // Each pass builds one four-cell row: flow name, flag with the responsible person,
            // estimated-date cell and finish-date cell. The last two carry the warrant id under
            // R.string.tag so onActivityResult can find them later.
            for (int i = 0; i < warrantList.size(); i++) {

                // Captured as final so the click handlers created below can use it.
                final int warrantId = warrantList.get(i).getId();

                LinearLayout btnRow = new LinearLayout(this);
                btnRow.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                btnRow.setGravity(Gravity.CENTER_VERTICAL);
                btnRow.setOrientation(LinearLayout.HORIZONTAL);
                // Rows are coloured by substring of the flow name: material steps blue, the house
                // handover orange-red, and buyer certificate or seller payout orange. The checks
                // run in that order, so a flow matching several takes the first colour, and any
                // other flow keeps no background.
                if (warrantList.get(i).getFlow().contains("卖方材料") || warrantList.get(i).getFlow().contains("买方材料")) {
                    btnRow.setBackgroundColor(0xFF31A3FB); // 蓝色
                } else if (warrantList.get(i).getFlow().contains("房屋交接")) {
                    btnRow.setBackgroundColor(0xFFF65B2A); // 橙红
                } else if (warrantList.get(i).getFlow().contains("买方领证") || warrantList.get(i).getFlow().contains("卖方领钱")) {
                    btnRow.setBackgroundColor(0xFFF99900); // 橙色
                }


                TextView btn0Text = new TextView(this);
                btn0Text.setLayoutParams(new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                btn0Text.setText(warrantList.get(i).getFlow());
                btn0Text.setGravity(Gravity.CENTER);
                btn0Text.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
                btn0Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);

                TextView btn1Text = new TextView(this);
                btn1Text.setLayoutParams(new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1.6f));
                // Produces "flag：name"; by Java string concatenation, a null field would show as
                // the text null.
                btn1Text.setText(warrantList.get(i).getFlag()
                        + "：" + warrantList.get(i).getPersonLiableName());
                btn1Text.setGravity(Gravity.CENTER);
                btn1Text.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
                btn1Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);

                final TextView btn2Text = new TextView(this);
                btn2Text.setTag(R.string.tag, warrantId);
                btn2Text.setLayoutParams(new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1.2f));
                btn2Text.setPadding(0, DensityUtil2.dip2px(this, 5.0f), 0, DensityUtil2.dip2px(this, 5.0f));
                btn2Text.setGravity(Gravity.CENTER);
                btn2Text.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
                btn2Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);

                final String reason = warrantList.get(i).getReason();
                // The estimated-date cell is chosen by precedence. A non-empty timeout reason
                // turns it into a "详细" link that shows the reason in a dialog. Otherwise a
                // non-empty estimated date is shown as plain text. Otherwise, only when the
                // signed-in user is the person liable, the cell is blank but opens
                // DialogEstimateActivity. For anyone else it stays blank and inert.
                if (reason != null && !"".equals(reason)) {
                    btn2Text.setText("详细");
                    btn2Text.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                            builder.setTitle("超时原因")
                                    .setMessage(reason)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    });
                } else if (warrantList.get(i).getEstimatedDate() != null && !"".equals(warrantList.get(i).getEstimatedDate())) {
                    btn2Text.setText(warrantList.get(i).getEstimatedDate());
                } else if (warrantList.get(i).getPersonLiableId() == LoginSession.getUserId()) {
                    btn2Text.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(view.getContext(), DialogEstimateActivity.class);
                            intent.putExtra("dealId", dealId);
                            intent.putExtra("warrantId", warrantId);
                            // Request code 2 is matched in onActivityResult, which writes the
                            // returned estimated date into the cell tagged with this warrant id
                            // and then reloads.
                            startActivityForResult(intent, 2);
                        }
                    });
                }

                final TextView btn3Text = new TextView(this);
                btn3Text.setTag(R.string.tag, warrantId);
                btn3Text.setLayoutParams(new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1.2f));
                btn3Text.setPadding(0, DensityUtil2.dip2px(this, 5.0f), 0, DensityUtil2.dip2px(this, 5.0f));
                btn3Text.setGravity(Gravity.CENTER);
                btn3Text.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
                btn3Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                // Shows the finish date, with null rendered as empty by FormUtils.nullToEmpty. In
                // this view the finish cell gets a click handler only when the row is a commission
                // step.
                btn3Text.setText(FormUtils.nullToEmpty(warrantList.get(i).getFinishDate()));

                // The seller commission row is matched by exact name, while the buyer check below
                // uses contains. For these rows the estimated cell is overwritten with the fee
                // amount and the finish cell with the audit state, replacing whatever the code
                // above put there.
                if ("卖方支付佣金".equals(warrantList.get(i).getFlow())) {
                    final String idText = Integer.toString(warrantList.get(i).getId());
                    btn2Text.setText("支付金额:" + warrantList.get(i).getSellerAgencyFee());
                    // setOnClickListener above may have made the cell clickable. Turning that off
                    // keeps a tap on the amount from opening the reason dialog or the estimate
                    // dialog.
                    btn2Text.setClickable(false);
                    // A null cert counts as not audited, so the label is always one of the two
                    // states.
                    final Boolean certified = warrantList.get(i).getCert() == null ? false : warrantList.get(i).getCert().booleanValue();
                    btn3Text.setText(certified ? "已审核" : "未审核");
                    btn3Text.setTextColor(ActivityCompat.getColor(this, R.color.font_color_red));
                    final int index = i;
                    // Opens document management for this warrant. The id travels as a string, and
                    // operationId is the seller's id.
                    btn3Text.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(view.getContext(), DocumentsManagementActivity.class);
                            intent.putExtra("id", String.valueOf(idText));
                            intent.putExtra("state", certified);
                            intent.putExtra("operationId", String.valueOf(warrantList.get(index).getSellerId()));
                            startActivity(intent);
                        }
                    });
                }

                // Buyer counterpart of the seller block: it shows the buyer fee, passes isBuy true
                // and sends the buyer's id as operationId.
                if (warrantList.get(i).getFlow().contains("买方支付佣金")) {
                    final String idText = Integer.toString(warrantList.get(i).getId());
                    btn2Text.setText("支付金额:" + warrantList.get(i).getAgencyFee());
                    btn2Text.setClickable(false);
                    final Boolean certified = warrantList.get(i).getCert() == null ? false : warrantList.get(i).getCert().booleanValue();
                    btn3Text.setText(certified ? "已审核" : "未审核");
                    btn3Text.setTextColor(ActivityCompat.getColor(this, R.color.font_color_red));
                    final int index = i;
                    btn3Text.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(view.getContext(), DocumentsManagementActivity.class);
                            intent.putExtra("id", String.valueOf(idText));
                            intent.putExtra("state", certified);
                            intent.putExtra("isBuy", true);
                            intent.putExtra("operationId", String.valueOf(warrantList.get(index).getBuyerId()));
                            startActivity(intent);
                        }
                    });
                }

                // Cell order matters: onActivityResult reads child 2 as the estimated-date cell
                // and child 3 as the finish-date cell.
                btnRow.addView(btn0Text);
                btnRow.addView(btn1Text);
                btnRow.addView(btn2Text);
                btnRow.addView(btn3Text);
                containerLayout.addView(btnRow);
            }
        }
    }

    /**
     * Fetches the deal's warrant list with an empty query map. The URL ends in dealId, so a
     * missing id extra requests deal 0.
     */
    private void loadWarrants() {
        HashMap<String, String> params = new HashMap<String, String>();
        JsonCallback<String> callback = new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    // A response whose success flag is false leaves the current table untouched
                    // and shows nothing.
                    if (returnData.isSuccess()) {
                        // The content field is itself a JSON array string, which a second parse
                        // turns into Warrant objects.
                        List<Warrant> warrants = JSONObject.parseArray(returnData.getContent(), Warrant.class);
                        if (dealType == 1) {
                            renderProcedureRows(containerLayout, warrants, dealId);
                        } else {
                            renderAssignedRows(containerLayout, warrants, dealId);
                        }
                        // The evaluate button becomes visible only when the flow is finished and
                        // the first warrant's buy agent is the signed-in user; nothing here hides
                        // it again.
                        if (isFlowFinished && warrants.get(0).getBuyAgentId() == LoginSession.getUserId()) {
                            evaluateButton.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    // Any parse or rendering exception is reported as a short toast of its message
                    // instead of propagating out of the callback.
                    ToastUtils.showShort(e.getMessage());
                }
            }
        };
        HttpHelper.getWithQuery(String.format("https://erp.example/h/warrant/%s", dealId), params, callback);
    }

    /**
     * Launched without a request code, so nothing returns to onActivityResult from the evaluation
     * screen.
     */
    private void openEvaluate(int dealId) {
        Intent intent = new Intent(this, DialogWarrantEvaluateActivity.class);
        intent.putExtra("dealId", dealId);
        startActivity(intent);
    }

    /**
     * 指派流程
     */
    private void renderAssignedRows(LinearLayout containerLayout, final List<Warrant> warrantList, final int dealId) {
        // Uses the same clearing and layout scheme as renderProcedureRows. This variant differs in
        // the empty message, in who may set the estimate, and in an interactive finish-date cell.
        containerLayout.removeAllViews();
        if (warrantList == null || warrantList.size() == 0) {
            TextView rowTextView = new TextView(this);
            LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            txtParams.setMargins(DensityUtil2.dip2px(this, 5.0f), DensityUtil2.dip2px(this, 5.0f), DensityUtil2.dip2px(this, 5.0f), DensityUtil2.dip2px(this, 5.0f));
            txtParams.gravity = Gravity.CENTER;
            rowTextView.setLayoutParams(txtParams);
            // The empty message depends on isDesignated: a designated deal is waiting for warrant
            // staff to accept, otherwise no one is assigned yet.
            rowTextView.setText(isDesignated ? "等待权证人员接受" : "未指派权证人员");
            rowTextView.setGravity(Gravity.CENTER);
            rowTextView.setPadding(DensityUtil2.dip2px(this, 5.0f), DensityUtil2.dip2px(this, 5.0f), DensityUtil2.dip2px(this, 5.0f), DensityUtil2.dip2px(this, 5.0f));
            rowTextView.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
            rowTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
            containerLayout.addView(rowTextView);
        } else {
            // Here the header is a vertical container wrapping one horizontal caption row, so
            // child 0 of containerLayout has a single child; onActivityResult skips it by starting
            // at index 1.
            LinearLayout headerRow = new LinearLayout(this);
            headerRow.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            headerRow.setGravity(Gravity.CENTER_VERTICAL);
            headerRow.setOrientation(LinearLayout.VERTICAL);

            LinearLayout btnRow = new LinearLayout(this);
            btnRow.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            btnRow.setGravity(Gravity.CENTER_VERTICAL);
            btnRow.setOrientation(LinearLayout.HORIZONTAL);

            TextView btn0 = new TextView(this);
            btn0.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2.6f));
            btn0.setText("");
            btn0.setGravity(Gravity.CENTER);
            btn0.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
            btn0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);

            TextView btn1 = new TextView(this);
            btn1.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.2f));
            btn1.setPadding(0, DensityUtil2.dip2px(this, 5.0f), 0, DensityUtil2.dip2px(this, 5.0f));
            btn1.setText("预计时间");
            btn1.setGravity(Gravity.CENTER);
            btn1.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
            btn1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);

            TextView btn2 = new TextView(this);
            btn2.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.2f));
            btn2.setPadding(0, DensityUtil2.dip2px(this, 5.0f), 0, DensityUtil2.dip2px(this, 5.0f));
            btn2.setText("完成时间");
            btn2.setGravity(Gravity.CENTER);
            btn2.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
            btn2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);

            btnRow.addView(btn0);
            btnRow.addView(btn1);
            btnRow.addView(btn2);
            headerRow.addView(btnRow);
            containerLayout.addView(headerRow);

            for (int i = 0; i < warrantList.size(); i++) {
                final int warrantId = warrantList.get(i).getId();
                // The btnRow variable is reused for each data row once the caption row has been
                // attached.
                btnRow = new LinearLayout(this);
                btnRow.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                btnRow.setGravity(Gravity.CENTER_VERTICAL);
                btnRow.setOrientation(LinearLayout.HORIZONTAL);

                if (warrantList.get(i).getFlow().contains("卖方材料")
                        || warrantList.get(i).getFlow().contains("买方材料")) {
                    btnRow.setBackgroundColor(0xFF31A3FB); // 蓝色
                } else if (warrantList.get(i).getFlow().contains("房屋交接")) {
                    btnRow.setBackgroundColor(0xFFF65B2A); // 橙红
                } else if (warrantList.get(i).getFlow().contains("买方领证")
                        || warrantList.get(i).getFlow().contains("卖方领钱")) {
                    btnRow.setBackgroundColor(0xFFF99900); // 橙色
                }

                TextView btn0Text = new TextView(this);
                btn0Text.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                btn0Text.setText(warrantList.get(i).getFlow());
                btn0Text.setGravity(Gravity.CENTER);
                btn0Text.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
                btn0Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);

                TextView btn1Text = new TextView(this);
                btn1Text.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.6f));
                btn1Text.setText(warrantList.get(i).getFlag() + "：" + warrantList.get(i).getPersonLiableName());
                btn1Text.setGravity(Gravity.CENTER);
                btn1Text.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
                btn1Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);

                final TextView btn2Text = new TextView(this);
                btn2Text.setTag(R.string.tag, warrantId);
                btn2Text.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.2f));
                btn2Text.setPadding(0, DensityUtil2.dip2px(this, 5.0f), 0, DensityUtil2.dip2px(this, 5.0f));
                btn2Text.setGravity(Gravity.CENTER);
                btn2Text.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
                btn2Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);

                final String reason = warrantList.get(i).getReason();
                if (reason != null && !"".equals(reason)) {
                    btn2Text.setText("详细");
                    btn2Text.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                            builder.setTitle("超时原因")
                                    .setMessage(reason)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    });
                } else if (warrantList.get(i).getEstimatedDate() != null && !"".equals(warrantList.get(i).getEstimatedDate())) {
                    btn2Text.setText(warrantList.get(i).getEstimatedDate());
                } else if (warrantList.get(i).getWarrentId() == LoginSession.getUserId()) {
                    btn2Text.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(view.getContext(), DialogEstimateActivity.class);
                            intent.putExtra("dealId", dealId);
                            intent.putExtra("warrantId", warrantId);
                            startActivityForResult(intent, 2);
                        }
                    });
                }

                final TextView btn3Text = new TextView(this);
                btn3Text.setTag(R.string.tag, warrantId);
                btn3Text.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.2f));
                btn3Text.setPadding(0, DensityUtil2.dip2px(this, 5.0f), 0, DensityUtil2.dip2px(this, 5.0f));
                btn3Text.setGravity(Gravity.CENTER);
                btn3Text.setTextColor(ActivityCompat.getColor(this, R.color.font_color_black));
                btn3Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                // A finished step just shows its date. Otherwise the person liable gets a tap
                // handler to record completion, and a step with a reason gets an icon.
                if (warrantList.get(i).getFinishDate() != null && !"".equals(warrantList.get(i).getFinishDate())) {
                    btn3Text.setText(warrantList.get(i).getFinishDate());
                } else {
                    if (warrantList.get(i).getPersonLiableId() == LoginSession.getUserId()) {
                        final int position = i;
                        btn3Text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Completion is allowed only when every non-commission step has an
                                // estimated date; the first blank one stops with a toast.
                                // Commission rows are skipped because their estimated cell holds a
                                // fee instead.
                                for (int j = 0; j < warrantList.size(); j++) {
                                    if (!warrantList.get(j).getFlow().contains("买方支付佣金")
                                            && !"卖方支付佣金".equals(warrantList.get(j).getFlow())
                                            && ValueUtils.isBlank(warrantList.get(j).getEstimatedDate())) {
                                        ToastUtils.showShort("预计时间还未全部设置");
                                        return;
                                    }
                                }
                                // Steps must finish in list order. For example, a tap on position
                                // 2 needs row 1 to have a finish date first. Position 0 has no
                                // predecessor and skips this check.
                                if (position > 0 && ValueUtils.isBlank(warrantList.get(position - 1).getFinishDate())) {
                                    ToastUtils.showShort("还有流程没有完成");
                                    return;
                                }
                                Intent intent = new Intent(v.getContext(), DialogFinishedDateActivity.class);
                                intent.putExtra("dealId", dealId);
                                intent.putExtra("warrantId", warrantId);
                                // Request code 3 returns the finish date to onActivityResult,
                                // which updates this tagged cell and reloads.
                                startActivityForResult(intent, 3);
                            }
                        });
                    }
                    // Marks an unfinished step that has a reason with the reason drawable on the
                    // right. Bounds are set explicitly because setCompoundDrawables, unlike the
                    // WithIntrinsicBounds variant, draws with the drawable's current bounds.
                    if (warrantList.get(i).getReason() != null && !"".equals(warrantList.get(i).getReason())) {
                        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.reason);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        btn3Text.setCompoundDrawables(null, null, drawable, null);
                    }
                }

                if ("卖方支付佣金".equals(warrantList.get(i).getFlow())) {
                    final String idText = Integer.toString(warrantList.get(i).getId());
                    btn2Text.setText("支付金额:" + warrantList.get(i).getSellerAgencyFee());

                    // As in the procedure view, a null cert counts as not audited.
                    final Boolean certified = warrantList.get(i).getCert() == null ? false : warrantList.get(i).getCert().booleanValue();
                    btn3Text.setText(certified ? "已审核" : "未审核");
                    btn3Text.setTextColor(ActivityCompat.getColor(this, R.color.font_color_red));
                    final int index = i;
                    // Adds canAudit false when the previous row has no finish date, so auditing
                    // follows the same in-order rule as completion. Otherwise the extra is left
                    // out.
                    btn3Text.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(view.getContext(), DocumentsManagementActivity.class);
                            intent.putExtra("id", String.valueOf(idText));
                            intent.putExtra("state", certified);
                            intent.putExtra("operationId", String.valueOf(warrantList.get(index).getSellerId()));
                            if (ValueUtils.isBlank(warrantList.get(index - 1).getFinishDate())) {
                                intent.putExtra("canAudit", false);
                            }
                            startActivity(intent);
                        }
                    });
                }

                // Buyer counterpart of the seller block: it shows the buyer fee and sends isBuy
                // with the buyer's id, under the same previous-row rule for canAudit.
                if (warrantList.get(i).getFlow().contains("买方支付佣金")) {
                    final String idText = Integer.toString(warrantList.get(i).getId());
                    btn2Text.setText("支付金额:" + warrantList.get(i).getAgencyFee());
                    final Boolean certified = warrantList.get(i).getCert() == null ? false : warrantList.get(i).getCert().booleanValue();
                    btn3Text.setText(certified ? "已审核" : "未审核");
                    btn3Text.setTextColor(ActivityCompat.getColor(this, R.color.font_color_red));
                    final int index = i;
                    btn3Text.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(view.getContext(), DocumentsManagementActivity.class);
                            intent.putExtra("id", String.valueOf(idText));
                            intent.putExtra("state", certified);
                            intent.putExtra("isBuy", true);
                            intent.putExtra("operationId", String.valueOf(warrantList.get(index).getBuyerId()));
                            if (ValueUtils.isBlank(warrantList.get(index - 1).getFinishDate())) {
                                intent.putExtra("canAudit", false);
                            }
                            startActivity(intent);
                        }
                    });
                }
                btnRow.addView(btn0Text);
                btnRow.addView(btn1Text);
                btnRow.addView(btn2Text);
                btnRow.addView(btn3Text);
                containerLayout.addView(btnRow);
            }
        }
    }

    /**
     * Sends a delete request for the deal. Only a successful response reports the deal as cancelled.
     */
    private void cancelDeal(int id) {
        // The delete call carries an empty parameter map; the deal is identified only by the id in
        // the path.
        HashMap<String, List<Object>> params = new HashMap<>();
        HttpHelper.deleteWithParams(String.format("https://erp.example/h/deal/mgr/%s", id), params, new JsonCallback<String>() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    ReturnData returnData = JSONObject.parseObject(response, ReturnData.class);
                    // A non-success response leaves the screen open with no message.
                    if (returnData.isSuccess()) {
                        ToastUtils.showShort("作废成功！");
                        // The caller learns of it through the isCanceled result extra as soon as
                        // the deal is cancelled.
                        setResult(RESULT_OK, new Intent().putExtra("isCanceled", true));
                        finish();
                    }
                } catch (Exception e) {
                    // Parse failures surface as a toast, and the activity stays open.
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 rebuilds the whole table from a parcelable warrant list in the result. The new
        // click handlers get the result's dealId instead of the field.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            int id = data.getIntExtra("dealId", 0);
            ArrayList<Warrant> warrantList = data.getParcelableArrayListExtra("warrants");
            if (dealType == 1) {
                renderProcedureRows(containerLayout, warrantList, id);
            } else {
                renderAssignedRows(containerLayout, warrantList, id);
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // Request 2 carries the estimated date chosen in DialogEstimateActivity and the
            // warrant it belongs to.
            String estimatedDate = data.getStringExtra("estimatedDate");
            int warrantId = data.getIntExtra("warrantId", 0);
            // Starts at 1 to skip the header. In the empty state containerLayout has one child, so
            // the loop does not run.
            for (int i = 1; i < containerLayout.getChildCount(); i++) {
                TextView cell = (TextView) ((LinearLayout) containerLayout.getChildAt(i)).getChildAt(2);
                // setTag stored the id as an Integer, and the cast unboxes it for comparison.
                // Cells without a tag are passed over, and the loop stops at the first match.
                if (cell.getTag(R.string.tag) != null && (int) cell.getTag(R.string.tag) == warrantId) {
                    cell.setText(estimatedDate);
                    break;
                }
            }
            // The text update gives immediate feedback, while the reload from the server rebuilds
            // every row, including handlers that depend on the new date.
            loadWarrants();
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            String finishedDate = data.getStringExtra("finishedDate");
            int warrantId = data.getIntExtra("warrantId", 0);
            for (int i = 1; i < containerLayout.getChildCount(); i++) {
                TextView cell = (TextView) ((LinearLayout) containerLayout.getChildAt(i)).getChildAt(3);
                if (cell.getTag(R.string.tag) != null && (int) cell.getTag(R.string.tag) == warrantId) {
                    // An empty finished date leaves the cell text as it is and shows the reason
                    // icon instead. A real date replaces the text and removes any icon.
                    if (finishedDate != null && !"".equals(finishedDate)) {
                        cell.setText(finishedDate);
                        cell.setCompoundDrawables(null, null, null, null);
                    } else {
                        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.reason);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        cell.setCompoundDrawables(null, null, drawable, null);
                    }
                    break;
                }
            }
            loadWarrants();
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            int warrantId = data.getIntExtra("warrantId", 0);
            // Request 4 stamps today's date, formatted yyyy-MM-dd, into the finish cell and clears
            // its icon. Unlike requests 2 and 3, it does not reload.
            String currentDate = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
            for (int i = 1; i < containerLayout.getChildCount(); i++) {
                TextView cell = (TextView) ((LinearLayout) containerLayout.getChildAt(i)).getChildAt(3);
                if (cell.getTag(R.string.tag) != null && (int) cell.getTag(R.string.tag) == warrantId) {
                    cell.setText(currentDate);
                    cell.setCompoundDrawables(null, null, null, null);
                    break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the views before any handler or initData uses them.
        setContentView(R.layout.activity_my_deal_detail);
        procedureText = (TextView) findViewById(R.id.tv_procedure);
        containerLayout = (LinearLayout) findViewById(R.id.ll_container);
        footLayout = (LinearLayout) findViewById(R.id.ll_foot);
        detailButton = (Button) findViewById(R.id.btn_detail);
        evaluateButton = (Button) findViewById(R.id.btn_evaluate);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        // The handlers read dealId when clicked, so they see the value that initData assigns later
        // in this method.
        detailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openDealDetail(dealId);
            }
        });
        evaluateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openEvaluate(dealId);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Cancelling goes through a confirmation dialog. Only the positive button calls
                // cancelDeal; the negative button just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle("提示").setMessage("确定作废吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelDeal(dealId);
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });
        // Runs last, so the buttons are bound and wired before the extras are read and loading
        // begins.
        initData();
    }

}
