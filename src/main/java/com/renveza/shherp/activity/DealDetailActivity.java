/*
 * Shows a read-only detail screen for one deal, fetched from the server by the integer id in the
 * launching intent. onCreate binds every view, reads the "hidden" flag and wires two three-column
 * photo grids to lists that the load callback later fills. Only after that does readIdFromIntent
 * start the request. The success callback parses the response envelope and then the Deal, fills
 * the text fields, adds one built-in-code row per agent to duplicateLayout, appends the split
 * photo paths and notifies both adapters. Which fee and performance figures are shown depends on
 * hidden, the user's roles and whether the user is one of the deal's agents.
 */
package com.renveza.shherp.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.activity.sample.RecyclerItemClickListener;
import com.renveza.shherp.model.Deal;
import com.renveza.shherp.model.DealAgent;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.adapter.PhotoAdapter;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.LoginSession;
import com.renveza.shherp.util.NumberFormatUtils;
import com.renveza.shherp.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.iwf.photopicker.PhotoPreview;

public class DealDetailActivity extends BaseActivity {

    private TextView addressText;
    private TextView housePhoneText;
    private TextView houseNameText;
    private TextView customerNameText;
    private TextView customerPhoneText;
    private TextView buyerAgencyFeeText;

    private LinearLayout duplicateLayout;
    /**
     * Deal id from the intent extra "id". It stays 0 when the extra is absent, and the request is
     * then still sent with 0 in the path.
     */
    private int dealId = 0;

    private TextView closingCostText;
    private TextView transferDateText;
    private TextView netSignPriceText;
    private TextView deedTaxText;
    private TextView individualTaxText;
    private TextView addedValueTaxText;
    private TextView paperCostText;
    private TextView appraisalFeeText;
    private TextView sellerAgencyFeeText;

    private TextView otherFeesText;
    private TextView otherDetailText;
    private TextView totalFeeText;

    private TextView loanMonthText;
    private TextView loanText;
    private TextView loanTypeText;

    /**
     * Backing lists shared with the photo adapters and the preview launcher. They are filled in
     * place and the adapters are notified, so these same list instances must stay the ones the
     * adapters hold.
     */
    private ArrayList<String> tripartitePhotos = new ArrayList<>();
    private ArrayList<String> depositPhotos = new ArrayList<>();
    private RecyclerView tripartiteRecyclerView;
    private PhotoAdapter tripartiteAdapter;
    private RecyclerView depositRecyclerView;
    private PhotoAdapter depositAdapter;
    private RelativeLayout activityLayout;

    /**
     * Set by containsCurrentAgent before any agent row is built, because addAgentRow reads it to
     * decide whether performance values may be shown.
     */
    private boolean currentUserIsAgent;
    /**
     * Read from the intent extra "hidden", default false. When true, performance values are
     * masked, and the seller or buyer agency fee is masked when that party's id equals the current
     * user id.
     */
    private boolean hidden;

    /**
     * Container for loan amount and monthly payment. It is visible only for the commercial loan
     * type.
     */
    private LinearLayout loanLayout;

    /**
     * Runs last in onCreate because the load callback writes into views and adapters that must
     * already exist.
     */
    private void readIdFromIntent() {
        dealId = this.getIntent().getIntExtra("id", 0);
        loadDeal();
    }

    /**
     * Builds one horizontal row with two equal-weight halves and appends it to duplicateLayout.
     * The left half shows "type：name". The right half shows a performance label, the value and a
     * currency unit. The value is "****" when hidden; otherwise it is the numeric performance if
     * the user holds the role checked in LoginSession.getRoles() or is one of the deal's agents;
     * in any other case it stays blank.
     */
    private void addAgentRow(DealAgent agent, Deal deal) {
        LinearLayout row = new LinearLayout(this);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout leftLayout = new LinearLayout(this);
        leftLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView agentTypeText = new TextView(this);
        agentTypeText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Uses a full-width colon to match the other Chinese labels.
        agentTypeText.setText(agent.getType() + "：");
        agentTypeText.setTextColor(ContextCompat.getColor(this, R.color.font_color_gray));
        agentTypeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        TextView agentNameText = new TextView(this);
        agentNameText.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        agentNameText.setTextColor(ContextCompat.getColor(this, R.color.font_color_black));
        agentNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        leftLayout.addView(agentTypeText);
        leftLayout.addView(agentNameText);


        LinearLayout rightLayout = new LinearLayout(this);
        rightLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView performanceTitleText = new TextView(this);
        performanceTitleText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        performanceTitleText.setText("业绩：");
        performanceTitleText.setTextColor(ContextCompat.getColor(this, R.color.font_color_gray));
        performanceTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        TextView performanceValueText = new TextView(this);
        performanceValueText.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        performanceValueText.setInputType(InputType.TYPE_CLASS_NUMBER);
        performanceValueText.setTextColor(ContextCompat.getColor(this, R.color.font_color_black));
        performanceValueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        TextView performanceUnitText = new TextView(this);
        performanceUnitText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        performanceUnitText.setText("元");
        performanceUnitText.setTextColor(ContextCompat.getColor(this, R.color.font_color_green));
        performanceUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        // The order of checks means hidden overrides both the role and the agent membership.
        if (agent != null) {
            agentNameText.setText(FormUtils.nullToEmpty(agent.getAgentName()));
            if (hidden)
                performanceValueText.setText("****");
            else if (LoginSession.getRoles().contains("客户经理"))
                performanceValueText.setText(agent.getPerformance() + "");
            else if (currentUserIsAgent) {
                performanceValueText.setText(agent.getPerformance() + "");
            }
        }

        rightLayout.addView(performanceTitleText);
        rightLayout.addView(performanceValueText);
        rightLayout.addView(performanceUnitText);

        row.addView(leftLayout);
        row.addView(rightLayout);

        duplicateLayout.addView(row);
    }

    /**
     * Returns true at the first agent whose id equals the logged-in user id, and sets
     * currentUserIsAgent as it does so. A null or empty list returns false. Because the caller
     * also assigns the result to the same field, a false return resets the field.
     */
    private boolean containsCurrentAgent(List<DealAgent> agents) {
        if (agents != null)
            for (DealAgent agent : agents) {
                if (LoginSession.getUserId() == agent.getAgentId()) {
                    currentUserIsAgent = true;
                    return true;
                }
            }
        return false;
    }

    /**
     * Fetches the deal asynchronously with an empty query map, and all UI updates happen in
     * onSuccess. A non-success envelope or a null deal leaves the screen untouched. Any exception
     * thrown while parsing or binding is caught and its message is shown as a toast, so fields
     * filled before the failure stay on screen.
     */
    private void loadDeal() {
        HashMap<String, String> params = new HashMap<>();
        HttpHelper.getWithQuery(String.format("https://www.house-erp.example/h/deal/mgr/%s", dealId), params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    ReturnData result = JSONObject.parseObject(s, ReturnData.class);
                    if (result.isSuccess()) {
                        final Deal deal = JSONObject.parseObject(result.getContent(), Deal.class);
                        if (deal != null) {
                            // Joins court text, building, "幢" and door number, with each null
                            // turned into empty. For example, court "A", building "3" and door
                            // "201" give "A3幢201".
                            addressText.setText(FormUtils.nullToEmpty(deal.getCourtText()) + FormUtils.nullToEmpty(deal.getBuilding()) + "幢" + FormUtils.nullToEmpty(deal.getDoorNo()));
                            houseNameText.setText(FormUtils.nullToEmpty(deal.getHouseName()));
                            housePhoneText.setText(FormUtils.nullToEmpty(deal.getHousePhone()));
                            customerNameText.setText(FormUtils.nullToEmpty(deal.getCustomerName()));
                            customerPhoneText.setText(FormUtils.nullToEmpty(deal.getCustomerPhone()));

                            // Must run before the agent loop, since addAgentRow reads
                            // currentUserIsAgent.
                            currentUserIsAgent = containsCurrentAgent(deal.getDealAgents());

                            // The null check inside the loop condition means a null agent list
                            // adds no rows.
                            for (int i = 0; deal.getDealAgents() != null && i < deal.getDealAgents().size(); i++) {
                                addAgentRow(deal.getDealAgents().get(i), deal);
                            }

                            // The else binds to the inner if. When hidden is true, the seller fee
                            // shows "****" only if the seller id equals the current user id, and
                            // the raw fee otherwise. When hidden is false, the raw fee is always
                            // shown.
                            if (hidden)
                                if (deal.getSellerId() == LoginSession.getUserId())
                                    sellerAgencyFeeText.setText("****");
                                else
                                    sellerAgencyFeeText.setText(deal.getSellerAgencyFee() + "");
                            else
                                sellerAgencyFeeText.setText(deal.getSellerAgencyFee() + "");

                            // Closing cost and net sign price go through formatMoney, while the
                            // taxes and fees below are shown by plain string concatenation.
                            closingCostText.setText(NumberFormatUtils.formatMoney(deal.getClosingCost()) + "");
                            transferDateText.setText(deal.getTransferDate());
                            netSignPriceText.setText(NumberFormatUtils.formatMoney(deal.getNetSignPrice()) + "");

                            deedTaxText.setText(deal.getDeedTax() + "");
                            individualTaxText.setText(deal.getIndividualTax() + "");
                            addedValueTaxText.setText(deal.getAddedValueTax() + "");
                            paperCostText.setText(deal.getPaperCost() + "");
                            appraisalFeeText.setText(deal.getAppraisalFee() + "");

                            // Uses the same masking rule as the seller fee, keyed on the buyer id
                            // and applied to the agency fee.
                            if (hidden)
                                if (deal.getBuyerId() == LoginSession.getUserId())
                                    buyerAgencyFeeText.setText("****");
                                else
                                    buyerAgencyFeeText.setText(deal.getAgencyFee() + "");
                            else
                                buyerAgencyFeeText.setText(deal.getAgencyFee() + "");

                            otherFeesText.setText(deal.getOtherFees() + "");
                            otherDetailText.setText(deal.getOtherDetail());
                            totalFeeText.setText(deal.getTotalFee() + "");

                            loanTypeText.setText(deal.getLoanType());

                            // The loan section shows only when the loan type equals "商业" exactly.
                            // Any other value, including null, hides it.
                            if ("商业".equals(deal.getLoanType())) {
                                loanLayout.setVisibility(View.VISIBLE);
                            } else {
                                loanLayout.setVisibility(View.GONE);
                            }
                            
                            // A zero loan amount or monthly payment is shown as blank rather than
                            // 0.
                            if (deal.getLoan() == 0)
                                loanText.setText("");
                            else
                                loanText.setText(NumberFormatUtils.formatMoney(deal.getLoan()) + "");
                            if (deal.getLoanMonthly() == 0)
                                loanMonthText.setText("");
                            else
                                loanMonthText.setText(deal.getLoanMonthly() + "");

                            // Photo fields hold comma-separated paths, and null is treated as
                            // empty. Empty segments are skipped and each remaining path is passed
                            // through withHttpPrefix. For example, "a.jpg,,b.jpg" adds two
                            // entries, and "" adds none because split yields one empty segment.
                            String tripartiteAgreement = deal.getTripartiteAgreement() == null ? "" : deal.getTripartiteAgreement();
                            String[] tripartitePhoto = tripartiteAgreement.split(",");
                            for (int j = 0; j < tripartitePhoto.length; j++) {
                                if (!"".equals(tripartitePhoto[j]))
                                    tripartitePhotos.add(FormUtils.withHttpPrefix(tripartitePhoto[j]));
                            }

                            String currDepositReceipt = deal.getDepositReceipt() == null ? "" : deal.getDepositReceipt();
                            String[] depositPhoto = currDepositReceipt.split(",");
                            for (int j = 0; j < depositPhoto.length; j++) {
                                if (!"".equals(depositPhoto[j]))
                                    depositPhotos.add(FormUtils.withHttpPrefix(depositPhoto[j]));
                            }
                            // Both adapters hold the lists just filled, so notifying them redraws
                            // both grids.
                            tripartiteAdapter.notifyDataSetChanged();
                            depositAdapter.notifyDataSetChanged();
                        }
                    }

                } catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                }
            }
        });
    }

    /**
     * Binds all views, reads hidden and builds both adapters before the network request starts, so
     * the callback finds everything in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_detail);
        loanLayout = (LinearLayout) findViewById(R.id.ll_loan);
        activityLayout = (RelativeLayout) findViewById(R.id.activity_deal_detail);
        tripartiteRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        depositRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_02);
        loanMonthText = (TextView) findViewById(R.id.tv_loan_month);
        loanText = (TextView) findViewById(R.id.tv_loan);
        loanTypeText = (TextView) findViewById(R.id.tv_loan_type);
        totalFeeText = (TextView) findViewById(R.id.tv_total);
        otherDetailText = (TextView) findViewById(R.id.tv_other_detail);
        otherFeesText = (TextView) findViewById(R.id.tv_other_fees);
        sellerAgencyFeeText = (TextView) findViewById(R.id.tv_seller_agency_fee);
        appraisalFeeText = (TextView) findViewById(R.id.tv_appraisal_fee);
        paperCostText = (TextView) findViewById(R.id.tv_paper_cost);
        addedValueTaxText = (TextView) findViewById(R.id.tv_addedvalue_tax);
        individualTaxText = (TextView) findViewById(R.id.tv_individual_tax);
        deedTaxText = (TextView) findViewById(R.id.tv_deed_tax);
        netSignPriceText = (TextView) findViewById(R.id.tv_net_sign_price);
        transferDateText = (TextView) findViewById(R.id.tv_transfer_date);
        closingCostText = (TextView) findViewById(R.id.tv_closing_cost);
        duplicateLayout = (LinearLayout) findViewById(R.id.ll_duplicate);
        customerPhoneText = (TextView) findViewById(R.id.tv_customer_phone);
        customerNameText = (TextView) findViewById(R.id.tv_customer_name);
        buyerAgencyFeeText = (TextView) findViewById(R.id.tv_agency_fee);
        housePhoneText = (TextView) findViewById(R.id.tv_phone);
        houseNameText = (TextView) findViewById(R.id.tv_name);
        addressText = (TextView) findViewById(R.id.tv_text);
        hidden = this.getIntent().getBooleanExtra("hidden", false);

        // Both grids use three columns. Tapping a cell opens PhotoPreview over the same list,
        // starting at the tapped position.
        tripartiteAdapter = new PhotoAdapter(this, tripartitePhotos);
        tripartiteRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        tripartiteRecyclerView.setAdapter(tripartiteAdapter);

        tripartiteRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                PhotoPreview.builder()
                        .setPhotos(tripartitePhotos)
                        .setCurrentItem(position)
                        .start(DealDetailActivity.this);
            }
        }));

        depositAdapter = new PhotoAdapter(this, depositPhotos);
        depositRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        depositRecyclerView.setAdapter(depositAdapter);

        depositRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                PhotoPreview.builder()
                        .setPhotos(depositPhotos)
                        .setCurrentItem(position)
                        .start(DealDetailActivity.this);
            }
        }));

        // The title bar is initialised before its text is set, and loading comes last.
        initTitleBar();
        setTitleText("成交详情");
        readIdFromIntent();
    }
}
