/*
 * Shows a monthly cash-flow report for a chosen year and month, in one of two modes that the user
 * switches between by tapping the profit panel. Each load sends the first day of the selected
 * month to the mode's endpoint. The reply fills the summary views and a list of rows: the mode's
 * notes go in the left column and fixed summary figures in the right. The year, month and mode
 * fields are shared state that the picker, the profit tap and the add-screen result all change
 * before they reload through the same request method.
 */
package com.renveza.shherp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;
import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.CashFlow;
import com.renveza.shherp.model.CashFlowNote;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.DensityUtil2;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ReportFinancialActivity extends BaseActivity {

    /**
     * Selected period, with month held 1-based (1 to 12). onCreate sets it from the calendar and
     * the picker replaces it; it feeds both the title text and the request date.
     */
    private int year;
    private int month;
    private TextView outputView;
    private TextView inputView;
    private LinearLayout container;
    private List<String> inItems;
    private List<String> outItems;

    private LinearLayout profitLayout;
    private CoordinatorLayout rootLayout;
    private TextView balanceView;
    private TextView profitTagView;
    private TextView profitView;
    private TextView receivableView;
    private FloatingActionButton addButton;
    /**
     * Starts true; each tap on profitLayout flips it. It selects the endpoint, the note list read
     * from the reply, and which figure gets the large label.
     */
    private boolean cashMode = true;

    /**
     * Maps an index of 0 to 6 to one of seven colour resource ids, and any other value to the
     * first one. showItems passes the same index here and to getReportIcon, so each row's text
     * colour and icon belong together.
     */
    private int getReportColor(int random) {
        int currentColor;
        switch (random) {
            case 0:
                currentColor = R.color.font_color_account_report1;
                break;
            case 1:
                currentColor = R.color.font_color_account_report2;
                break;
            case 2:
                currentColor = R.color.font_color_account_report3;
                break;
            case 3:
                currentColor = R.color.font_color_account_report4;
                break;
            case 4:
                currentColor = R.color.font_color_account_report5;
                break;
            case 5:
                currentColor = R.color.font_color_account_report6;
                break;
            case 6:
                currentColor = R.color.font_color_account_report7;
                break;

            default:
                currentColor = R.color.font_color_account_report1;
                break;
        }
        return currentColor;
    }

    /**
     * Pads months below 10 with a zero, so month 3 gives year + "-03" and month 11 gives year +
     * "-11"; the title bar shows this text.
     */
    private String formatYearMonth(int year, int month) {
        return year + "-" + (month < 10 ? "0" + month : month);
    }

    /**
     * Pads the day the same way. loadCashFlow always passes day 1, so month 3 becomes year +
     * "-03-01".
     */
    private String formatDate(int year, int month, int date) {
        return year + "-" + (month < 10 ? "0" + month : month) + "-" + (date < 10 ? "0" + date : date);
    }


    /**
     * Requests the report for the selected month and mode, then rewrites the summary views and
     * rows from the reply; every reload goes through here.
     */
    private void loadCashFlow() {
        Map<String, Object> map = new HashMap<>();
        map.put("createTime", formatDate(year, month, 1));
        // The endpoint is chosen from cashMode at the moment the request is sent.
        String url = cashMode ? "https://www.erp-server.example/h/cashFlowNote/cash" : "https://www.erp-server.example/h/cashFlowNote/plan";
        // The loading indicator shown here is hidden in onFinished, which the callback runs on
        // success and on failure alike.
        showLoading("");
        HttpHelper.getWithParams(url, map, new JsonCallback<String>() {

            @Override
            public void onFinished() {
                super.onFinished();
                hideLoading();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    // The reply is an envelope whose content is itself a JSON string, so it is
                    // parsed a second time. When isSuccess is false, nothing on screen changes.
                    ReturnData returnData = JSONObject.parseObject(s, ReturnData.class);
                    if (returnData.isSuccess()) {
                        CashFlow cashFlow = JSONObject.parseObject(returnData.getContent(), CashFlow.class);
                        receivableView.setText("￥" + cashFlow.getAccountsReceivable());
                        List<String> inputStr = new ArrayList<>();
                        // Cash mode reads getCfnsSum and the other mode reads getCfpnsSum; each
                        // note becomes a "fee type" line in the left column.
                        List<CashFlowNote> itemList = cashMode ? cashFlow.getCfnsSum() : cashFlow.getCfpnsSum();
                        for (int i = 0; i < itemList.size(); i++) {
                            inputStr.add(itemList.get(i).getFee() + " " + itemList.get(i).getType());
                        }
                        List<String> outputStr = new ArrayList<>();
                        // The two modes swap profit and balance between the large label and the
                        // small one. Cash mode adds two right-column rows (month-start cash and
                        // income), while the other mode adds only the income row.
                        if (cashMode) {
                            profitTagView.setText("营业利润");
                            profitView.setText("￥" + cashFlow.getProfit());
                            balanceView.setText("可支配现金\n" + cashFlow.getBalance());
                            outputStr.add("月初现金 " + cashFlow.getMonthEarlyCash());
                            outputStr.add("佣金实收 " + cashFlow.getIncome());
                        } else {
                            profitTagView.setText("可支配现金");
                            profitView.setText("￥" + cashFlow.getBalance());
                            balanceView.setText("营业利润\n" + cashFlow.getProfit());
                            outputStr.add("佣金收入 " + cashFlow.getIncome());
                        }
                        showItems(inputStr, outputStr);
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Builds one horizontal row per index up to the longer list: left text, icon, right text. With
     * 4 input lines and 2 output lines, it builds 4 rows, and rows 2 and 3 get an empty, invisible
     * right cell.
     */
    private void showItems(List<String> in, List<String> out) {
        // Clears the old rows first, so each reload replaces the list instead of adding to it.
        container.removeAllViews();
        int maxSize = Math.max(in.size(), out.size());
        Random rand = new Random();
        for (int i = 0; i < maxSize; i++) {
            LinearLayout itemContainer = new LinearLayout(this);
            itemContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            itemContainer.setOrientation(LinearLayout.HORIZONTAL);
            itemContainer.setPadding(DensityUtil2.dip2px(this, 10), 0, DensityUtil2.dip2px(this, 10), 0);
            // nextInt(7) yields 0 to 6. Color and icon come from the same index, so a row's text
            // color matches its icon.
            int random = rand.nextInt(7);
            int currentColor = getReportColor(random);
            int currentIcon = getReportIcon(random);
            TextView inputItem = new TextView(this);
            // Width 0 with weight 1 on both text cells splits the width left after the icon
            // equally between them, which keeps the icons lined up in one central column.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.setMargins(DensityUtil2.dip2px(this, 5), 0, 0, 0);
            inputItem.setLayoutParams(params);
            inputItem.setGravity(Gravity.RIGHT);
            inputItem.setTextColor(ContextCompat.getColor(this, currentColor));
            inputItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            inputItem.setText(in.size() <= i ? "" : in.get(i));
            inputItem.setPadding(
                    DensityUtil2.dip2px(this, 5),
                    DensityUtil2.dip2px(this, 5),
                    DensityUtil2.dip2px(this, 5),
                    DensityUtil2.dip2px(this, 5));
            // setElevation exists only from API 21, so older devices get a flat cell.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                inputItem.setElevation(DensityUtil2.dip2px(this, 2));
            }
            inputItem.setBackgroundResource(R.drawable.bg_white_stroke_white_solid_no_circle);
            // INVISIBLE rather than GONE keeps the cell's space, so the icon stays centred even
            // when one side has no line for this row.
            if (in.size() <= i) {
                inputItem.setVisibility(View.INVISIBLE);
            }
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams icon = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            icon.setMargins(
                    DensityUtil2.dip2px(this, 8),
                    DensityUtil2.dip2px(this, 8),
                    DensityUtil2.dip2px(this, 8),
                    DensityUtil2.dip2px(this, 8));
            imageView.setLayoutParams(icon);
            imageView.setImageResource(currentIcon);
            TextView outputItem = new TextView(this);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params2.gravity = Gravity.CENTER_VERTICAL;
            params2.setMargins(0, 0, DensityUtil2.dip2px(this, 5), 0);
            outputItem.setLayoutParams(params2);
            outputItem.setGravity(Gravity.LEFT);
            outputItem.setTextColor(ContextCompat.getColor(this, currentColor));
            outputItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            outputItem.setText(out.size() <= i ? "" : out.get(i));
            outputItem.setPadding(
                    DensityUtil2.dip2px(this, 5),
                    DensityUtil2.dip2px(this, 5),
                    DensityUtil2.dip2px(this, 5),
                    DensityUtil2.dip2px(this, 5));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                outputItem.setElevation(DensityUtil2.dip2px(this, 2));
            }
            outputItem.setBackgroundResource(R.drawable.bg_white_stroke_white_solid_no_circle);
            if (out.size() <= i) {
                outputItem.setVisibility(View.INVISIBLE);
            }
            itemContainer.addView(inputItem);
            itemContainer.addView(imageView);
            itemContainer.addView(outputItem);
            container.addView(itemContainer);
        }
    }

    /**
     * Mirrors getReportColor: indexes 0 to 6 map to seven icons, and any other value maps to the
     * first icon.
     */
    private int getReportIcon(int random) {
        int currentIcon;
        switch (random) {
            case 0:
                currentIcon = R.drawable.account_report1;
                break;
            case 1:
                currentIcon = R.drawable.account_report2;
                break;
            case 2:
                currentIcon = R.drawable.account_report3;
                break;
            case 3:
                currentIcon = R.drawable.account_report4;
                break;
            case 4:
                currentIcon = R.drawable.account_report5;
                break;
            case 5:
                currentIcon = R.drawable.account_report6;
                break;
            case 6:
                currentIcon = R.drawable.account_report7;
                break;

            default:
                currentIcon = R.drawable.account_report1;
                break;
        }
        return currentIcon;
    }

    /**
     * Request code 1 is the one the add button uses. The report reloads only when that screen
     * finishes with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            loadCashFlow();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_financial);
        inputView = (TextView) findViewById(R.id.tv_input);
        outputView = (TextView) findViewById(R.id.tv_output);
        container = (LinearLayout) findViewById(R.id.ll_container);
        profitLayout = (LinearLayout) findViewById(R.id.ll_profit);
        rootLayout = (CoordinatorLayout) findViewById(R.id.activity_report_financial);
        balanceView = (TextView) findViewById(R.id.tv_crash);
        profitView = (TextView) findViewById(R.id.tv_profit);
        profitTagView = (TextView) findViewById(R.id.tv_profit_tag);
        receivableView = (TextView) findViewById(R.id.tv_receivable);
        addButton = (FloatingActionButton) findViewById(R.id.fab_add);
        setTitleText("现金流量计划");
        initTitleBar();

        // Calendar.MONTH counts from 0, so adding 1 gives the 1 to 12 range that the formatters
        // and the picker expect.
        year = Calendar.getInstance().get(Calendar.YEAR);
        month = Calendar.getInstance().get(Calendar.MONTH) + 1;

        //收入
        inItems = Arrays.asList(getResources().getStringArray(R.array.cashFlowItem_in));
        //成本支出
        outItems = Arrays.asList(getResources().getStringArray(R.array.cashFlowItem_out));

        //年月
        Drawable icon = ContextCompat.getDrawable(this, R.drawable.unfold);
        // setCompoundDrawables draws using the drawable's own bounds, so they must be set here or
        // the arrow would not appear.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        getRightTextView().setCompoundDrawables(null, null, icon, null);

        getRightTextView().setBackgroundResource(R.drawable.bg_white_stroke_white_solid_no_circle);
        getRightTextView().setText(formatYearMonth(year, month));
        getRightTextView().setTextColor(ContextCompat.getColor(this, R.color.font_color_green));
        // These params make the title's right-hand text sit at the right edge and centre it
        // vertically; they assume the title bar lays it out in a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        getRightTextView().setLayoutParams(params);
        getRightTextView().setCompoundDrawablePadding(DensityUtil2.dip2px(this, 5));
        getRightTextView().setVisibility(View.VISIBLE);
        getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onYearMonthPicker(view);
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReportFinancialActivity.this, AddReportFinancialActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        // Flips the mode, sets the matching title, and reloads the same month under the other
        // endpoint.
        profitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cashMode = !cashMode;
                if (cashMode) {
                    setTitleText("现金流量计划");
                } else {
                    setTitleText("销售与成本计划");
                }
                loadCashFlow();
            }
        });
        // First load, for the current month in cash mode.
        loadCashFlow();
    }


    /**
     * Opens a year-month picker at 60% of the screen width, limited to 2000 through 2099 and
     * preset to the current selection. A pick stores the new year and month, updates the title
     * text, and reloads.
     */
    public void onYearMonthPicker(View v) {
        DatePicker picker = new DatePicker(this, DatePicker.YEAR_MONTH);
        picker.setGravity(Gravity.CENTER);
        picker.setWidth((int) (picker.getScreenWidthPixels() * 0.6));
        picker.setRangeStart(2000, 1, 1);
        picker.setRangeEnd(2099, 12, 31);
        picker.setSelectedItem(year, month);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthPickListener() {
            @Override
            public void onDatePicked(String y, String m) {
                // The picker returns strings, which are parsed back to numbers; for example, "03"
                // becomes 3.
                year = Integer.parseInt(y);
                month = Integer.parseInt(m);
                getRightTextView().setText(formatYearMonth(year, month));
                loadCashFlow();
            }
        });
        picker.show();
    }
}
