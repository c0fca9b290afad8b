/*
 * Collects a new property deal on one form and posts it to the server. The user first picks a
 * house agent and a customer agent through a search screen, which unlocks picking the house and
 * the customer. The user then fills in fees, loan details and two photo sets, and may add extra
 * agent rows built at runtime. Search and photo screens report back through onActivityResult,
 * keyed by request code, and their results are kept in fields or as view tags. On submit,
 * isCompleted validates the form and uploadPhotos runs once per photo set in parallel; whichever
 * upload finishes second calls submitDeal with both URL strings, which builds the Deal and posts
 * it.
 */
package com.renveza.shherp.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.activity.sample.RecyclerItemClickListener;
import com.renveza.shherp.util.DensityUtil2;
import com.renveza.shherp.util.FormMapper;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.NumberFormatUtils;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.util.ValueUtils;
import com.renveza.shherp.model.CommonModel;
import com.renveza.shherp.model.Customer;
import com.renveza.shherp.model.Deal;
import com.renveza.shherp.model.DealAgent;
import com.renveza.shherp.model.House;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.adapter.PhotoAddAdapter;

import org.xutils.common.Callback.Cancelable;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

/**
 * showLoading, hideLoading, setTitleText and initTitleBar are called here without being defined in
 * this class, so they come from the BaseActivity chain.
 */
public class DealActivity extends BaseActivity {
    private Button confirm_btn, cancel_btn;
    private TextView tv_house, tv_customer_name, tv_house_agent_name, tv_customer_agent_name;
    private EditText et_name, et_phone;
    private EditText et_seller_agency_fee, et_customer_phone, et_house_agent_archievement, et_customer_agent_archievement;
    private EditText et_closing_cost, et_net_sign_price, et_deed_tax, et_individual_tax, et_addedvalue_tax, et_paper_cost, et_appraisal_fee, et_agency_fee;
    private EditText et_other_fees, et_other_detail, tv_total;
    private TextView tv_transfer_date;
    private LinearLayout ll_duplicate;
    private ImageView iv_duplicate;
    private EditText et_loan, et_loan_month;
    private Spinner sp_loanType;
    private ArrayAdapter<CommonModel> ad_loanType;
    private LinearLayout ll_loan;
    private RecyclerView photo_rv;
    private RecyclerView receipt_rv;
    private RelativeLayout rl_parent;
    private LinearLayout ll_btns;
    /**
     * Holds only the handle of the deal post made in submitDeal, so onKeyDown can cancel it; the
     * photo upload requests are not stored here.
     */
    private Cancelable cancelable;
    /**
     * Backing list for ad_loanType, filled once by loadLoanTypes; the adapter must exist before
     * that call because loadLoanTypes notifies it.
     */
    private List<CommonModel> loanTypes = new ArrayList<>();
    /**
     * Read from the "deal" intent extra in initData; submitDeal builds and posts a deal only while
     * this is null.
     */
    private Deal deal;
    /**
     * Set from the request-code-1 result; submitDeal copies its area, court, id, door number and
     * building into the new Deal.
     */
    private House house;
    private List<DealAgent> agentList = new ArrayList<>();
    private List<Customer> customerList = new ArrayList<>();
    /**
     * Set from the request-code-2 result; submitDeal reads its id and name.
     */
    private Customer customer;
    private List<DealAgent> agentDraftList = new ArrayList<>();
    /**
     * Zero means no agent has been picked yet; the house and customer pickers refuse to open until
     * the matching id is non-zero, and then pass it to the search screen.
     */
    private int houseAgentId = 0, customerAgentId = 0;

    /**
     * A HashSet, so rows tagged with the same DealAgent object count once, and iteration follows
     * hash order rather than row order.
     */
    private Set<DealAgent> duplicateAgents = new HashSet<>();
    /**
     * Rebuilt on each submit: house agent first, customer agent second, then the extra agents.
     */
    private List<DealAgent> dealAgentList = new ArrayList<>();

    /**
     * Local paths of the agreement photos; this same list object is shared with the adapter, the
     * picker and the identity check in uploadPhotos, so it is refilled in place and never
     * replaced.
     */
    private ArrayList<String> photos = new ArrayList<>();
    /**
     * Local paths of the receipt photos, shared and refilled in the same way as photos.
     */
    private ArrayList<String> receipts = new ArrayList<>();
    private PhotoAddAdapter adapter, receipt_adapter;
    /**
     * Comma-joined server URLs for each photo set; empty means that set has not been uploaded in
     * the current attempt, and the submit button resets both to empty.
     */
    private String pic_url = "", receipt_url = "";

    /**
     * Expects a 1-based month and pads month and day below 10 with a leading zero, so month 3 and
     * day 7 become "03" and "07"; the year is used as given.
     */
    private String formatDate(int year, int monthOfYear, int dayOfMonth) {
        String day = "", month = "";
        if (monthOfYear < 10)
            month = "0" + monthOfYear;
        else
            month = monthOfYear + "";
        if (dayOfMonth < 10)
            day = "0" + dayOfMonth;
        else
            day = dayOfMonth + "";
        return year + "-" + month + "-" + day;
    }

    /**
     * Joins with the splitter between items and none after the last, so ["a","b","c"] gives
     * "a,b,c"; a null or empty splitter falls back to a comma, and an empty list gives "".
     */
    private String arrayToString(List<String> array, String splitter) {
        if (splitter == null || "".equals(splitter)) splitter = ",";
        String resultString = "";
        for (int i = 0; i < array.size(); i++) {
            if (i == array.size() - 1) {
                resultString = resultString + array.get(i);
            } else {
                resultString = resultString + array.get(i) + splitter;
            }
        }
        return resultString;
    }

    // Adds a row for an extra agent with its performance amount
    private void addDuplicateRow() {
        // Builds the row tree row → [left half → (label, agent text view), right half → (label,
        // amount field, unit label, delete icon)]; submitDeal and onActivityResult read child
        // index 1 of each half, so reordering these views breaks both.
        LinearLayout ll_duplicate = new LinearLayout(this);
        ll_duplicate.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil2.dip2px(this, 50)));
        ll_duplicate.setGravity(Gravity.CENTER_VERTICAL);
        ll_duplicate.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout ll_left = new LinearLayout(this);
        ll_left.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        ll_left.setGravity(Gravity.CENTER_VERTICAL);
        ll_left.setOrientation(LinearLayout.HORIZONTAL);

        TextView tv = new TextView(this);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tv.setText("经纪人：");
        tv.setTextColor(ContextCompat.getColor(this, R.color.font_color_gray));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        final TextView tv1 = new TextView(this);
        // generateViewId is static on View and gives this row's agent text view a unique id; it
        // travels to the search screen as "tagId", and the request-code-5 branch of
        // onActivityResult matches it to find which row to fill.
        final int viewID = tv1.generateViewId();
        tv1.setId(viewID);
        tv1.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        tv1.setHint("请输入经纪人");
        tv1.setTextColor(ContextCompat.getColor(this, R.color.font_color_black));
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // Every extra row opens the same clerk search with request code 5; only the tagId extra
        // tells the rows apart.
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DealActivity.this, ClerkSearchActivity.class);
                intent.putExtra("tagId", viewID);
                startActivityForResult(intent, 5);
            }
        });

        ll_left.addView(tv);
        ll_left.addView(tv1);

        LinearLayout ll_right = new LinearLayout(this);
        ll_right.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        ll_right.setGravity(Gravity.CENTER_VERTICAL);
        ll_right.setOrientation(LinearLayout.HORIZONTAL);
        TextView tv2 = new TextView(this);
        tv2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tv2.setText("业绩：");
        tv2.setTextColor(ContextCompat.getColor(this, R.color.font_color_gray));
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        EditText et2 = new EditText(this);
        et2.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        et2.setHint("请输入业绩");
        // Digits only; submitDeal turns the text into the performance figure through
        // FormUtils.parseIntSafe.
        et2.setInputType(InputType.TYPE_CLASS_NUMBER);
        et2.setTextColor(ContextCompat.getColor(this, R.color.font_color_black));
        et2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        TextView tv3 = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, DensityUtil2.dip2px(this, 5), 0);
        tv3.setLayoutParams(params);
        tv3.setText("元");
        tv3.setTextColor(ContextCompat.getColor(this, R.color.font_color_green));
        tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        ImageView iv = new ImageView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil2.dip2px(this, 25), DensityUtil2.dip2px(this, 25));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        iv.setLayoutParams(layoutParams);
        iv.setImageResource(R.drawable.delete);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's parent is the right half and its parent is the row, so this removes
                // the whole row from the container; a removed row is no longer seen by submitDeal.
                DealActivity.this.ll_duplicate.removeView((LinearLayout) v.getParent().getParent());
            }
        });
        ll_right.addView(tv2);
        ll_right.addView(et2);
        ll_right.addView(tv3);
        ll_right.addView(iv);


        ll_duplicate.addView(ll_left);
        ll_duplicate.addView(ll_right);
        // The local variable shadows the field of the same name, so this.ll_duplicate is needed to
        // reach the container from the layout.
        this.ll_duplicate.addView(ll_duplicate);
    }

    /**
     * Runs only from the upload callbacks once both URL strings are set; its parameters shadow the
     * fields of the same name. Agents come from the tags left by onActivityResult, and the amounts
     * come from the form fields.
     */
    private void submitDeal(String pic_url, String receipt_url) {
        // Both collections persist between submit attempts, so they are emptied first; otherwise
        // agents from an earlier attempt would be sent again.
        duplicateAgents.clear();
        dealAgentList.clear();
        for (int i = 0; i < ll_duplicate.getChildCount(); i++) {
            // Child 0 of a row is the left half holding the agent text view, and child 1 is the
            // right half holding the amount field, matching the tree built in addDuplicateRow.
            LinearLayout ll_second = (LinearLayout) ((LinearLayout) ll_duplicate.getChildAt(i)).getChildAt(0);
            LinearLayout ll_third = (LinearLayout) ((LinearLayout) ll_duplicate.getChildAt(i)).getChildAt(1);
            TextView tv1 = (TextView) ll_second.getChildAt(1);
            EditText et2 = (EditText) ll_third.getChildAt(1);
            // A row whose agent was never picked carries no tag and is skipped, so any amount
            // typed in it is not sent.
            if (tv1.getTag(R.string.tag) != null && tv1.getTag(R.string.tag) instanceof DealAgent) {
                DealAgent da = (DealAgent) tv1.getTag(R.string.tag);
                if (da == null) continue;
                // Extra agents get the "其他" type, while the two fixed agents get "房源代理" and "客源代理"
                // below.
                da.setType("其他");
                da.setPerformance(FormUtils.parseIntSafe(et2.getText().toString()));
                duplicateAgents.add(da);
            }
        }

        // This tag is the DealAgent stored by onActivityResult for request code 3; the one below
        // comes from code 4.
        DealAgent houseAgent = (DealAgent) tv_house_agent_name.getTag(R.string.tag);
        houseAgent.setType("房源代理");
        houseAgent.setPerformance(FormUtils.parseIntSafe(et_house_agent_archievement.getText().toString()));
        dealAgentList.add(houseAgent);
        DealAgent customerAgent = (DealAgent) tv_customer_agent_name.getTag(R.string.tag);
        customerAgent.setType("客源代理");
        customerAgent.setPerformance(FormUtils.parseIntSafe(et_customer_agent_archievement.getText().toString()));
        dealAgentList.add(customerAgent);
        // Extra agents follow the two fixed agents, in the set's hash order rather than screen
        // order.
        for (DealAgent da : duplicateAgents) {
            dealAgentList.add(da);
        }
        if (deal == null) {
            // This local Deal shadows the field, so the field stays null after a submit.
            Deal deal = new Deal();
            deal.setAreaId(house.getAreaId());
            deal.setAreaText(house.getAreaText());
            deal.setCourtId(house.getCourtId());
            deal.setCourtText(house.getCourtText());
            deal.setHouseId(house.getId());
            deal.setDoorNo(house.getDoorNo());
            deal.setBuilding(house.getBuilding());
            deal.setHouseName(et_name.getText().toString().trim());
            deal.setHousePhone(et_phone.getText().toString().trim());
            deal.setCustomerId(customer.getId());
            deal.setCustomerName(customer.getName());
            deal.setCustomerPhone(et_customer_phone.getText().toString().trim());
            deal.setDealAgents(dealAgentList);
            deal.setTransferDate(tv_transfer_date.getText().toString());
            // Closing cost and net sign price pass through NumberFormatUtils.toWanUnits after
            // parsing, while the tax and fee fields below are sent as plain parsed integers.
            deal.setClosingCost(NumberFormatUtils.toWanUnits(FormUtils.parseDoubleSafe(et_closing_cost.getText().toString())));
            deal.setNetSignPrice(NumberFormatUtils.toWanUnits(FormUtils.parseDoubleSafe(et_net_sign_price.getText().toString())));
            deal.setDeedTax(FormUtils.parseIntSafe(et_deed_tax.getText().toString()));
            deal.setIndividualTax(FormUtils.parseIntSafe(et_individual_tax.getText().toString()));
            deal.setAddedValueTax(FormUtils.parseIntSafe(et_addedvalue_tax.getText().toString()));
            deal.setPaperCost(FormUtils.parseIntSafe(et_paper_cost.getText().toString()));
            deal.setAppraisalFee(FormUtils.parseIntSafe(et_appraisal_fee.getText().toString()));
            deal.setAgencyFee(FormUtils.parseIntSafe(et_agency_fee.getText().toString()));
            deal.setSellerAgencyFee(FormUtils.parseIntSafe(et_seller_agency_fee.getText().toString()));
            deal.setOtherFees(FormUtils.parseIntSafe(et_other_fees.getText().toString()));
            deal.setOtherDetail(et_other_detail.getText().toString());
            // Sends the figure last written into tv_total by updateTotalFee instead of summing the
            // fields again.
            deal.setTotalFee(FormUtils.parseIntSafe(tv_total.getText().toString()));
            deal.setLoanType(sp_loanType.getSelectedItem().toString());
            // Loan amount and monthly figure are sent only for "商业"; any other loan type sends
            // zero for both.
            if ("商业".equals(sp_loanType.getSelectedItem().toString())) {
                deal.setLoan(NumberFormatUtils.toWanUnits(FormUtils.parseDoubleSafe(et_loan.getText().toString())));
                deal.setLoanMonthly(FormUtils.parseIntSafe(et_loan_month.getText().toString()));
            } else {
                deal.setLoan(0);
                deal.setLoanMonthly(0);
            }
            // These are the comma-joined URL strings built by uploadPhotos from the server's
            // reply.
            deal.setTripartiteAgreement(pic_url);
            deal.setDepositReceipt(receipt_url);
            // FormMapper turns the Deal, including its agent list, into the parameter map for the
            // post.
            Map<String, Object> dealMap = FormMapper.toParamMapWithDeals(deal);
            showLoading("");
            // The handle is kept so that pressing back can cancel this post.
            cancelable = HttpHelper.postWithParams("https://www.realty.example/h/deal/mgr", dealMap, new JsonCallback<String>() {
                @Override
                public void onFinished() {
                    // hideLoading sits in onFinished so the indicator started just above is
                    // cleared when the request ends.
                    super.onFinished();
                    hideLoading();
                }

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        // Only a successful flag produces a toast, RESULT_OK and closing the
                        // screen; a failed flag leaves the form open with no message, and a parse
                        // exception shows its message.
                        ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                        if (rd.isSuccess()) {
                            ToastUtils.showShort("添加成功！");
                            setResult(RESULT_OK);
                            DealActivity.this.finish();
                        }
                    } catch (Exception e) {
                        ToastUtils.showShort(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Turns the local paths into File objects and sends them in one multipart request. The submit
     * button calls this once for photos and once for receipts, and the two requests run at the
     * same time.
     */
    private void uploadPhotos(final List<String> images) {
        List<File> upload_files = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            upload_files.add(new File(images.get(i)));
        }
        showLoading("请稍后...");
        Map<String, Object> fileMap = new HashMap<>();
        // Both photo sets use the "dealPhoto" key; the two sets are kept apart only because they
        // go in separate requests.
        fileMap.put("dealPhoto", upload_files);
        HttpHelper.postMultipart("https://www.realty.example/h/user/file", fileMap, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                    if (rd.isSuccess()) {
                        // The reply content is parsed as a JSON array of URL strings; an empty or
                        // missing list sets no URL, so submitDeal is never reached for this
                        // attempt.
                        List<String> url_list = JSONObject.parseArray(rd.getContent(), String.class);
                        if (url_list != null && url_list.size() > 0) {
                            // the deal is submitted once both photo sets have been uploaded
                            if (images == photos) {
                                // images == photos compares references, so a receipt list with the
                                // same contents still takes the else branch.
                                pic_url = arrayToString(url_list, ",");
                                // If the receipts finished first, receipt_url is already set and
                                // this completion submits. For example, photos finish first and
                                // set pic_url while receipt_url is still empty, so nothing is
                                // sent; the receipt callback then finds pic_url set and submits.
                                if (receipts != null && receipts.size() > 0 && ValueUtils.isNotEmpty(receipt_url)) {
                                    submitDeal(pic_url, receipt_url);
                                }
                            } else {
                                receipt_url = arrayToString(url_list, ",");
                                // The same handshake seen from the receipt side: submits only if
                                // the photo upload has already stored pic_url.
                                if (photos != null && photos.size() > 0 && ValueUtils.isNotEmpty(pic_url)) {
                                    submitDeal(pic_url, receipt_url);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Runs last in onCreate because loadLoanTypes notifies ad_loanType, which is created earlier
     * there.
     */
    private void initData() {
        loadLoanTypes();
        deal = getIntent().getParcelableExtra("deal");
        // The title is set only for a new deal; when a deal extra is present the title keeps
        // whatever initTitleBar set.
        if (deal == null)
            setTitleText("新增成交");
    }

    /**
     * Adds the deed, individual, added-value, paper, appraisal, agency and other fee fields,
     * skipping empty ones; the seller agency fee is not part of the total. Each field is parsed as
     * a double and the running sum is cut to an int after every addition, so "10.5" then "20.7"
     * gives 10 and then 30, not 31.
     */
    private void updateTotalFee() {
        int total = 0;
        if (this.et_deed_tax.getText().toString().length() > 0)
            total = (int) (total + Double.parseDouble(this.et_deed_tax.getText().toString()));
        if (this.et_individual_tax.getText().toString().length() > 0)
            total = (int) (total + Double.parseDouble(this.et_individual_tax.getText().toString()));
        if (this.et_addedvalue_tax.getText().toString().length() > 0)
            total = (int) (total + Double.parseDouble(this.et_addedvalue_tax.getText().toString()));
        if (this.et_paper_cost.getText().toString().length() > 0)
            total = (int) (total + Double.parseDouble(this.et_paper_cost.getText().toString()));
        if (this.et_appraisal_fee.getText().toString().length() > 0)
            total = (int) (total + Double.parseDouble(this.et_appraisal_fee.getText().toString()));
        if (this.et_agency_fee.getText().toString().length() > 0)
            total = (int) (total + Double.parseDouble(this.et_agency_fee.getText().toString()));
        if (this.et_other_fees.getText().toString().length() > 0)
            total = (int) (total + Double.parseDouble(this.et_other_fees.getText().toString()));
        // tv_total has no amountWatcher attached, so writing it here does not start another
        // recalculation.
        this.tv_total.setText(String.valueOf(total));
    }

    /**
     * The same instance watches all seven fee fields added in onCreate; any change recomputes the
     * whole total instead of tracking what changed.
     */
    TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateTotalFee();
        }
    };

    /**
     * Appends the entries with ids 0, 1 and 2 in that order, so position 0 is "无" and the spinner
     * starts with the loan section hidden; a second call would append the same three again.
     */
    private void loadLoanTypes() {
        String[] items = "无,商业,公积金".split(",");
        for (int i = 0; i < items.length; i++) {
            this.loanTypes.add(new CommonModel(i, items[i]));
        }
        this.ad_loanType.notifyDataSetChanged();
    }

    /**
     * Checks the fields top to bottom and stops at the first failure, which shows a toast and, for
     * most fields, focuses the field and sets its error; it returns true only when every check
     * passes.
     */
    private boolean isCompleted() {
        boolean completed = false;
        if ("".equals(tv_house.getText().toString())) {
            ToastUtils.showShort("请选择房源！");
        } else if ("".equals(et_name.getText().toString().trim())) {
            ToastUtils.showShort("业主姓名不能为空！");
            et_name.requestFocus();
            et_name.setError("业主姓名不能为空！");
        } else if (et_phone.getText().toString().trim().length() != 11) {
            ToastUtils.showShort("房东手机号不能为空！");
            et_phone.requestFocus();
            et_phone.setError("房东手机号不能为空！");
        } else if ("".equals(et_seller_agency_fee.getText().toString().trim())) {
            ToastUtils.showShort("卖方中介费不能为空！");
            et_seller_agency_fee.requestFocus();
            et_seller_agency_fee.setError("卖方中介费不能为空！");
        } else if ("".equals(tv_customer_name.getText().toString().trim())) {
            ToastUtils.showShort("请选择客户！");
            tv_customer_name.requestFocus();
            tv_customer_name.setError("请选择客户！");
        } else if (et_customer_phone.getText().toString().trim().length() != 11) {
            ToastUtils.showShort("客户手机号不能为空！");
            et_customer_phone.requestFocus();
            et_customer_phone.setError("客户手机号不能为空！");
        } else if ("".equals(tv_house_agent_name.getText().toString().trim())) {
            ToastUtils.showShort("经纪人名称不能为空！");
            tv_house_agent_name.requestFocus();
            tv_house_agent_name.setError("经纪人名称不能为空！");
        } else if ("".equals(et_house_agent_archievement.getText().toString().trim())) {
            ToastUtils.showShort("业绩不能为空！");
            et_house_agent_archievement.requestFocus();
            et_house_agent_archievement.setError("业绩不能为空！");
        } else if ("".equals(tv_customer_agent_name.getText().toString().trim())) {
            ToastUtils.showShort("经纪人名称不能为空！");
            tv_customer_agent_name.requestFocus();
            tv_customer_agent_name.setError("经纪人名称不能为空！");
        } else if ("".equals(et_customer_agent_archievement.getText().toString().trim())) {
            ToastUtils.showShort("业绩不能为空！");
            et_customer_agent_archievement.requestFocus();
            et_customer_agent_archievement.setError("业绩不能为空！");
        } else if ("".equals(et_closing_cost.getText().toString().trim())) {
            ToastUtils.showShort("成交价不能为空！");
            et_closing_cost.requestFocus();
            et_closing_cost.setError("成交价不能为空！");
        } else if ("".equals(et_net_sign_price.getText().toString().trim())) {
            ToastUtils.showShort("网签价不能为空！");
            et_net_sign_price.requestFocus();
            et_net_sign_price.setError("网签价不能为空！");
        } else if ("".equals(et_deed_tax.getText().toString().trim())) {
            ToastUtils.showShort("契税不能为空！");
            et_deed_tax.requestFocus();
            et_deed_tax.setError("契税不能为空！");
        } else if ("".equals(et_individual_tax.getText().toString().trim())) {
            ToastUtils.showShort("个税不能为空！");
            et_individual_tax.requestFocus();
            et_individual_tax.setError("个税不能为空！");
        } else if ("".equals(et_addedvalue_tax.getText().toString().trim())) {
            ToastUtils.showShort("增值税不能为空！");
            et_addedvalue_tax.requestFocus();
            et_addedvalue_tax.setError("增值税不能为空！");
        } else if ("".equals(et_paper_cost.getText().toString().trim())) {
            ToastUtils.showShort("工本费不能为空！");
            et_paper_cost.requestFocus();
            et_paper_cost.setError("工本费不能为空！");
        } else if ("".equals(et_appraisal_fee.getText().toString().trim())) {
            ToastUtils.showShort("评估费不能为空！");
            et_appraisal_fee.requestFocus();
            et_appraisal_fee.setError("评估费不能为空！");
        } else if ("".equals(et_agency_fee.getText().toString().trim())) {
            ToastUtils.showShort("中介费不能为空！");
            et_agency_fee.requestFocus();
            et_agency_fee.setError("中介费不能为空！");
        } else if (photos == null || photos.size() <= 0) {
            ToastUtils.showShort("请选择三方协议！");
        } else if (receipts == null || receipts.size() <= 0) {
            ToastUtils.showShort("请选择定金收据！");
        } else {
            completed = true;
        }
        return completed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // data is read without a null check in codes 1 to 5, unlike the two photo branches
            // below.
            house = data.getParcelableExtra("house");
            if (house != null) {
                // Shows court text, building, "幢" and door number in one label, each part passed
                // through FormUtils.nullToEmpty; the owner name and phone fields are then
                // overwritten with the house's values.
                tv_house.setText(FormUtils.nullToEmpty(house.getCourtText()) + FormUtils.nullToEmpty(house.getBuilding()) + "幢" + FormUtils.nullToEmpty(house.getDoorNo()));
                et_name.setText(house.getName());
                et_phone.setText(house.getPhone());
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            customer = data.getParcelableExtra("customer");
            if (customer != null) {
                tv_customer_name.setText(customer.getName());
                et_customer_phone.setText(customer.getPhone());
            }
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            DealAgent agent = data.getParcelableExtra("dealAgent");
            if (agent != null) {
                // The id kept here gates the house picker and is passed to its search screen; the
                // tag is read back by submitDeal.
                this.houseAgentId = agent.getAgentId();
                this.tv_house_agent_name.setText(agent.getAgentName());
                this.tv_house_agent_name.setTag(R.string.tag, agent);
            }
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            DealAgent agent = data.getParcelableExtra("dealAgent");
            if (agent != null) {
                // The id kept here gates the customer picker and is passed to its search screen.
                this.customerAgentId = agent.getAgentId();
                this.tv_customer_agent_name.setText(agent.getAgentName());
                this.tv_customer_agent_name.setTag(R.string.tag, agent);
            }
        } else if (requestCode == 5 && resultCode == RESULT_OK) {
            DealAgent agent = data.getParcelableExtra("dealAgent");
            // A missing tagId gives -1, and View.generateViewId only hands out positive ids, so a
            // missing value matches no row.
            int tag = data.getIntExtra("tagId", -1);
            if (agent == null) return;
            for (int i = 0; i < ll_duplicate.getChildCount(); i++) {
                LinearLayout ll_second = (LinearLayout) ((LinearLayout) ll_duplicate.getChildAt(i)).getChildAt(0);
                TextView tv1 = (TextView) ll_second.getChildAt(1);
                // Views without an assigned id can never match.
                if (tv1.getId() == View.NO_ID) continue;
                // Fills the first row whose id matches, then stops scanning.
                if (tv1.getId() == tag) {
                    tv1.setTag(R.string.tag, agent);
                    tv1.setText(agent.getAgentName());
                    return;
                }
            }
        } else if (resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE)) {
            ArrayList<String> selectedPhotos = null;
            if (data != null) {
                selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            // Clearing and refilling keeps the same list object that the adapter and the identity
            // check in uploadPhotos hold; null data leaves the list empty.
            photos.clear();
            if (selectedPhotos != null)
                photos.addAll(selectedPhotos);
            adapter.notifyDataSetChanged();
        } else if (resultCode == RESULT_OK && requestCode == 9) {
            ArrayList<String> selectedPhotos = null;
            if (data != null) {
                selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            receipts.clear();
            if (selectedPhotos != null)
                receipts.addAll(selectedPhotos);
            // Receipts arrive under code 9 because the receipt grid starts the picker and the
            // preview with that code explicitly.
            receipt_adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal);
        this.ll_loan = (LinearLayout) findViewById(R.id.ll_loan);
        this.rl_parent = (RelativeLayout) findViewById(R.id.activity_deal);
        this.ll_btns = (LinearLayout) findViewById(R.id.ll_btns);
        this.cancel_btn = (Button) findViewById(R.id.btn_cancel);
        this.confirm_btn = (Button) findViewById(R.id.btn_submit);
        this.photo_rv = (RecyclerView) findViewById(R.id.recycler_view);
        this.receipt_rv = (RecyclerView) findViewById(R.id.recycler_view1);
        this.et_loan_month = (EditText) findViewById(R.id.et_loan_month);
        this.et_loan = (EditText) findViewById(R.id.et_loan);
        this.sp_loanType = (Spinner) findViewById(R.id.sp_loan_type);
        this.tv_total = (EditText) findViewById(R.id.tv_total);
        this.et_other_detail = (EditText) findViewById(R.id.et_other_detail);
        this.et_other_fees = (EditText) findViewById(R.id.et_other_fees);
        this.et_agency_fee = (EditText) findViewById(R.id.et_agency_fee);
        this.et_appraisal_fee = (EditText) findViewById(R.id.et_appraisal_fee);
        this.et_paper_cost = (EditText) findViewById(R.id.et_paper_cost);
        this.et_addedvalue_tax = (EditText) findViewById(R.id.et_addedvalue_tax);
        this.et_individual_tax = (EditText) findViewById(R.id.et_individual_tax);
        this.et_deed_tax = (EditText) findViewById(R.id.et_deed_tax);
        this.et_net_sign_price = (EditText) findViewById(R.id.et_net_sign_price);
        this.tv_transfer_date = (TextView) findViewById(R.id.tv_transfer_date);
        this.et_closing_cost = (EditText) findViewById(R.id.et_closing_cost);
        this.ll_duplicate = (LinearLayout) findViewById(R.id.ll_duplicate);
        this.iv_duplicate = (ImageView) findViewById(R.id.iv_duplicate);
        this.et_customer_agent_archievement = (EditText) findViewById(R.id.et_customer_agent_archievement);
        this.tv_customer_agent_name = (TextView) findViewById(R.id.et_customer_agent_name);
        this.et_house_agent_archievement = (EditText) findViewById(R.id.et_house_agent_archievement);
        this.tv_house_agent_name = (TextView) findViewById(R.id.et_house_agent_name);
        this.et_customer_phone = (EditText) findViewById(R.id.et_customer_phone);
        this.tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
        this.et_seller_agency_fee = (EditText) findViewById(R.id.et_seller_agency_fee);
        this.et_phone = (EditText) findViewById(R.id.et_phone);
        this.et_name = (EditText) findViewById(R.id.et_name);
        this.tv_house = (TextView) findViewById(R.id.tv_house);
        this.initTitleBar();
        this.tv_house.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The house search cannot open until a house agent is picked, and it receives that
                // agent's id.
                if (houseAgentId == 0) {
                    ToastUtils.showShort("请先选择房源经纪人！");
                } else {
                    Intent intent = new Intent(DealActivity.this, HouseSearchActivity.class);
                    intent.putExtra("houseAgentId", houseAgentId);
                    startActivityForResult(intent, 1);
                }
            }
        });
        this.tv_customer_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The customer search cannot open until a customer agent is picked, and it
                // receives that agent's id.
                if (customerAgentId == 0) {
                    ToastUtils.showShort("请先选择客源经纪人！");
                } else {
                    Intent intent = new Intent(DealActivity.this, CustomerSearchActivity.class);
                    intent.putExtra("customerAgentId", customerAgentId);
                    startActivityForResult(intent, 2);
                }
            }
        });
        this.tv_house_agent_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DealActivity.this, ClerkSearchActivity.class);
                startActivityForResult(intent, 3);
            }
        });
        this.tv_customer_agent_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DealActivity.this, ClerkSearchActivity.class);
                startActivityForResult(intent, 4);
            }
        });
        this.iv_duplicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDuplicateRow();
            }
        });
        this.tv_transfer_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on today's date; Calendar.MONTH and the listener's monthOfYear
                // are both 0-based, hence the +1, so picking March gives 2, which formatDate
                // writes as "03".
                DatePickerDialog datePickerDialog = new DatePickerDialog(DealActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        tv_transfer_date.setText(formatDate(year, monthOfYear + 1, dayOfMonth));
                    }
                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        // ArrayAdapter shows each CommonModel through its toString.
        this.ad_loanType = new ArrayAdapter<>(this, R.layout.simple_spinner_item_small, this.loanTypes);
        this.ad_loanType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.sp_loanType.setAdapter(this.ad_loanType);
        this.sp_loanType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing "商业" shows the loan section; any other choice hides it and clears both
                // loan fields so old values do not linger. This also runs for the spinner's first
                // selection.
                if ("商业".equals(((CommonModel) sp_loanType.getSelectedItem()).getText())) {
                    ll_loan.setVisibility(View.VISIBLE);
                } else {
                    ll_loan.setVisibility(View.GONE);
                    et_loan.setText("");
                    et_loan_month.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // setOnClickListener replaces the listener set earlier on this icon, so one click still
        // adds one row.
        this.iv_duplicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDuplicateRow();
            }
        });
        this.et_deed_tax.addTextChangedListener(amountWatcher);
        this.et_individual_tax.addTextChangedListener(amountWatcher);
        this.et_addedvalue_tax.addTextChangedListener(amountWatcher);
        this.et_paper_cost.addTextChangedListener(amountWatcher);
        this.et_appraisal_fee.addTextChangedListener(amountWatcher);
        this.et_agency_fee.addTextChangedListener(amountWatcher);
        this.et_other_fees.addTextChangedListener(amountWatcher);

        adapter = new PhotoAddAdapter(this, photos);
        // Photos are laid out in a three-column grid; the receipt grid below uses the same layout.
        photo_rv.setLayoutManager(new GridLayoutManager(this, 3));
        photo_rv.setAdapter(adapter);

        photo_rv.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // Items of view type 1 open the picker with the current photos preselected, and
                // any other item opens the preview at its position.
                if (adapter.getItemViewType(position) == 1) {
                    // The picker allows up to 9 photos with the camera available; it is started
                    // without an explicit code, so its result is matched against the library's
                    // REQUEST_CODE constants.
                    PhotoPicker.builder()
                            .setPhotoCount(9)
                            .setShowCamera(true)
                            .setPreviewEnabled(false)
                            .setSelected(photos)
                            .start(DealActivity.this);
                } else {
                    PhotoPreview.builder()
                            .setPhotos(photos)
                            .setCurrentItem(position)
                            .start(DealActivity.this);
                }
            }
        }));

        receipt_adapter = new PhotoAddAdapter(this, receipts);
        receipt_rv.setLayoutManager(new GridLayoutManager(this, 3));
        receipt_rv.setAdapter(receipt_adapter);

        receipt_rv.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                if (receipt_adapter.getItemViewType(position) == 1) {
                    PhotoPicker.builder()
                            .setPhotoCount(9)
                            .setShowCamera(true)
                            .setPreviewEnabled(false)
                            .setSelected(receipts)
                            .start(DealActivity.this, 9);
                } else {
                    PhotoPreview.builder()
                            .setPhotos(receipts)
                            .setCurrentItem(position)
                            .start(DealActivity.this, 9);
                }
            }
        }));

        this.confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCompleted()) {
                    // Clears both URLs so the upload callbacks only see URLs from this attempt,
                    // then starts both uploads; each shows the loading indicator, and the first to
                    // finish hides it.
                    pic_url = receipt_url = "";
                    uploadPhotos(photos);
                    uploadPhotos(receipts);
                }
            }
        });
        this.cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling setResult, so the caller receives the default cancelled
                // result.
                finish();
            }
        });
        this.initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels an in-flight deal post, then passes the key on so the screen still closes;
        // the photo uploads keep running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cancelable != null) cancelable.cancel();
        }
        return super.onKeyDown(keyCode, event);
    }
}
