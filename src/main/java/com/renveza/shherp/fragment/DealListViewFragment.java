/*
 * Shows one page-by-page list of deals, either pending or finished, fetched from one of two
 * endpoints chosen by the shop-owner flag. Swipe-to-refresh and the initial load both go through
 * the first-page loaders, which reset the page counter and bump a request serial. The load-more
 * hooks go through the next-page loaders, which drop replies whose serial is out of date. Each row
 * can expand into a warrant progress panel built by fillWarrants. Dialog activities started from
 * that panel report back through onActivityResult, which patches the matching row's views in place
 * instead of reloading the list.
 */
package com.renveza.shherp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.AddFinancialActivity;
import com.renveza.shherp.activity.DealDetailActivity;
import com.renveza.shherp.activity.DialogEstimateActivity;
import com.renveza.shherp.activity.DialogFinishedDateActivity;
import com.renveza.shherp.activity.WarrantOfficerListActivity;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.NumberFormatUtils;
import com.renveza.shherp.util.DensityUtil2;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.model.Deal;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.Warrant;
import com.renveza.shherp.ui.adapter.adapter.CommonAdapter;
import com.renveza.shherp.ui.adapter.adapter.ViewHolder;
import com.renveza.shherp.ui.loadmore.LoadMoreListView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements both SwipeRefreshLayout's refresh callback and BaseQuickAdapter's load-more callback;
 * both of these, and the LoadMoreListView listener below, send work to the same pending/finished
 * loaders based on listType.
 */
public class DealListViewFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Selects the data set: 0 loads deals with done=false, 1 loads deals with done=true; any other
     * value makes every loader dispatch do nothing.
     */
    private int listType;
    /**
     * When true, requests go to the manager endpoint and the context menu uses the shop-owner
     * menu; otherwise the warrant-officer endpoint and the plain deal menu are used.
     */
    private boolean isShopOwner;
    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeLayout;
    private CommonAdapter adapter;
    /**
     * Backing list shared with the adapter by reference, so it is only ever cleared or appended to
     * in place and then followed by notifyDataSetChanged.
     */
    private List<Deal> deals = new ArrayList<>();
    /**
     * 1-based page number of the last page requested; incremented before a next-page request and
     * rolled back when that request fails, so a retry asks for the same page again.
     */
    private int pageNo = 1;
    /**
     * Generation counter incremented by each first-page load; a next-page request captures it and
     * ignores its reply if a refresh has since started, so stale pages are never appended to the
     * fresh list.
     */
    private int requestSerial;
    /**
     * When true, rows show a radio button and tapping a row hands the deal back to the host
     * activity as a selection result.
     */
    private boolean needRadio;
    /**
     * Scroll-triggered load-more hook registered on the list view in onCreateView; it does the
     * same as onLoadMoreRequested.
     */
    private LoadMoreListView.LoadMoreListener loadMoreListener = new LoadMoreListView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
           if (listType == 0) {
               loadNextPending();
           } else if (listType == 1) {
               loadNextFinished();
           }
        }
    };

    /**
     * Stores the list type under "param1", the shop-owner flag under "param2" and the selection
     * flag under "needRadio"; onCreate reads them back with the same keys, so these keys must stay
     * in sync.
     */
    public static DealListViewFragment newInstance(int typeId, boolean isShopOwner, boolean needRadio) {
        DealListViewFragment fragment = new DealListViewFragment();
        Bundle args = new Bundle();
        args.putInt("param1", typeId);
        args.putBoolean("param2", isShopOwner);
        args.putBoolean("needRadio", needRadio);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Joins the names with the "、" separator and no trailing separator, e.g. ["A","B","C"] gives
     * "A、B、C" and a single name gives just that name; a null or empty list yields an empty string.
     */
    private String joinNames(List<String> agentNames) {
        String returnStr = "";
        if (agentNames != null && agentNames.size()>0) {
            for (int i = 0; i < agentNames.size(); i++) {
                if (agentNames.size() - 1 == i) {
                    returnStr = returnStr + agentNames.get(i);
                } else {
                    returnStr = returnStr + agentNames.get(i) + "、";
                }
            }
        }
        return returnStr;
    }

    /**
     * Opens the deal detail screen for the given deal id; used by the panel's first button and by
     * two context-menu items.
     */
    private void openDetail(int id) {
        Intent intent = new Intent(getActivity(), DealDetailActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    // Builds the warrant progress table of a deal, or a "start transfer" entry when it has no warrants yet
    private void fillWarrants(final LinearLayout linearLayout, List<Warrant> warrants, final int dealId) {
        // The container is cleared first because the same row view is refilled on each expand and
        // after warrant selection; without it, panels would pile up.
        linearLayout.removeAllViews();
        LinearLayout.LayoutParams layoutParams;
        // A deal with no warrants gets a single tappable text view that opens warrant selection
        // with request code 1; onActivityResult then rebuilds this same container with the
        // warrants chosen there.
        if (warrants == null || warrants.size() == 0) {
            TextView textView = new TextView(getActivity());
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(DensityUtil2.dip2px(getActivity(), 5), DensityUtil2.dip2px(getActivity(), 5), DensityUtil2.dip2px(getActivity(), 5), DensityUtil2.dip2px(getActivity(), 5));
            layoutParams.gravity = Gravity.CENTER;
            textView.setLayoutParams(layoutParams);
            textView.setText("我要办理过户");
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(DensityUtil2.dip2px(getActivity(), 5), DensityUtil2.dip2px(getActivity(), 5), DensityUtil2.dip2px(getActivity(), 5), DensityUtil2.dip2px(getActivity(), 5));
            textView.setTextColor(ActivityCompat.getColor(getActivity(), R.color.font_color_black));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), WarrantOfficerListActivity.class);
                    intent.putExtra("dealId", dealId);
                    startActivityForResult(intent, 1);
                }
            });
            linearLayout.addView(textView);
        } else {
            // Header block, added as child 0 of the container: a row with the view and void
            // buttons, a caption, and the column titles; onActivityResult skips child 0 for this
            // reason.
            LinearLayout linearLayout1 = new LinearLayout(getActivity());
            linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout1.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout1.setOrientation(LinearLayout.VERTICAL);
            LinearLayout buttonsLayout = new LinearLayout(getActivity());
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(DensityUtil2.dip2px(getActivity(), 5), DensityUtil2.dip2px(getActivity(), 5), DensityUtil2.dip2px(getActivity(), 5), DensityUtil2.dip2px(getActivity(), 5));
            buttonsLayout.setLayoutParams(layoutParams);
            buttonsLayout.setGravity(Gravity.CENTER_VERTICAL);
            buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
            Button button = new Button(getActivity());
            button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil2.dip2px(getActivity(), 30)));
            button.setText("查看");
            button.setGravity(Gravity.CENTER);
            button.setTextColor(ActivityCompat.getColor(getActivity(), R.color.font_color_white));
            button.setBackgroundResource(R.drawable.bg_green_stroke_green_solid_circle_corner);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDetail(dealId);
                }
            });
            buttonsLayout.addView(button);
            Button button1 = new Button(getActivity());
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil2.dip2px(getActivity(), 30));
            layoutParams.setMargins(DensityUtil2.dip2px(getActivity(), 20), 0, 0, 0);
            button1.setLayoutParams(layoutParams);
            button1.setText("作废");
            button1.setGravity(Gravity.CENTER);
            button1.setTextColor(ActivityCompat.getColor(getActivity(), R.color.font_color_white));
            button1.setBackgroundResource(R.drawable.bg_green_stroke_green_solid_circle_corner);
            button1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // The void button calls cancelDeal, which deletes the deal on the server and reloads
            // the first page on success.
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelDeal(dealId);
                }
            });
            buttonsLayout.addView(button1);
            linearLayout1.addView(buttonsLayout);
            TextView textView2 = new TextView(getActivity());
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView2.setLayoutParams(layoutParams);
            textView2.setText("办理进程");
            textView2.setGravity(Gravity.CENTER);
            textView2.setTextColor(ActivityCompat.getColor(getActivity(), R.color.font_color_black));
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            linearLayout1.addView(textView2);
            // Column title weights (2.6, 1.2, 1.2) match the data rows below, whose first two
            // cells weigh 1 + 1.6 = 2.6, so the date columns line up under their titles.
            LinearLayout title = new LinearLayout(getActivity());
            title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            title.setGravity(Gravity.CENTER_VERTICAL);
            title.setOrientation(LinearLayout.HORIZONTAL);
            TextView titleText1 = new TextView(getActivity());
            layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2.6f);
            titleText1.setLayoutParams(layoutParams);
            titleText1.setText("");
            titleText1.setGravity(Gravity.CENTER);
            titleText1.setTextColor(ActivityCompat.getColor(getActivity(), R.color.font_color_black));
            titleText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            TextView titleText2 = new TextView(getActivity());
            layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.2f);
            titleText2.setLayoutParams(layoutParams);
            titleText2.setPadding(0, DensityUtil2.dip2px(getActivity(), 5), 0, DensityUtil2.dip2px(getActivity(), 5));
            titleText2.setText("预计时间");
            titleText2.setGravity(Gravity.CENTER);
            titleText2.setTextColor(ActivityCompat.getColor(getActivity(), R.color.font_color_black));
            titleText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            TextView titleText3 = new TextView(getActivity());
            layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.2f);
            titleText3.setLayoutParams(layoutParams);
            titleText3.setPadding(0, DensityUtil2.dip2px(getActivity(), 5), 0, DensityUtil2.dip2px(getActivity(), 5));
            titleText3.setText("完成时间");
            titleText3.setGravity(Gravity.CENTER);
            titleText3.setTextColor(ActivityCompat.getColor(getActivity(), R.color.font_color_black));
            titleText3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            title.addView(titleText1);
            title.addView(titleText2);
            title.addView(titleText3);
            linearLayout1.addView(title);
            linearLayout.addView(linearLayout1);
            // One horizontal row per warrant, appended after the header, so warrant j sits at
            // container child j + 1; each row has exactly four cells: flow, flag and person,
            // estimated date, finished date.
            for (int j = 0; j < warrants.size(); j++) {
                final int id = warrants.get(j).getId();
                LinearLayout warrantOfficerLayout = new LinearLayout(getActivity());
                warrantOfficerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                warrantOfficerLayout.setGravity(Gravity.CENTER_VERTICAL);
                warrantOfficerLayout.setOrientation(LinearLayout.HORIZONTAL);
                // The background color is chosen by substring checks on the flow text; a flow that
                // matches none of the three groups keeps the default background.
                if (warrants.get(j).getFlow().contains("卖方材料") || warrants.get(j).getFlow().contains("买方材料")) {
                    warrantOfficerLayout.setBackgroundColor(0xFF31A3FB);
                } else if (warrants.get(j).getFlow().contains("房屋交接")) {
                    warrantOfficerLayout.setBackgroundColor(0xFFF65B2A);
                } else if (warrants.get(j).getFlow().contains("买方领证") || warrants.get(j).getFlow().contains("卖方领钱")) {
                    warrantOfficerLayout.setBackgroundColor(0xFFF99900);
                }
                TextView textView1 = new TextView(getActivity());
                layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                textView1.setLayoutParams(layoutParams);
                textView1.setText(warrants.get(j).getFlow());
                textView1.setGravity(Gravity.CENTER);
                textView1.setTextColor(ActivityCompat.getColor(getActivity(), R.color.font_color_black));
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                TextView textView5 = new TextView(getActivity());
                layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.6f);
                textView5.setLayoutParams(layoutParams);
                textView5.setText(warrants.get(j).getFlag() + "：" + warrants.get(j).getPersonLiableName());
                textView5.setGravity(Gravity.CENTER);
                textView5.setTextColor(ActivityCompat.getColor(getActivity(), R.color.font_color_black));
                textView5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                final TextView estimatedText = new TextView(getActivity());
                // The warrant id is tagged on the estimated-date cell (child 2) so
                // onActivityResult can find the cell for a returned warrantId.
                estimatedText.setTag(R.string.tag, id);
                layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.2f);
                estimatedText.setLayoutParams(layoutParams);
                estimatedText.setPadding(0, DensityUtil2.dip2px(getActivity(), 5), 0, DensityUtil2.dip2px(getActivity(), 5));
                estimatedText.setGravity(Gravity.CENTER);
                estimatedText.setTextColor(ActivityCompat.getColor(getActivity(), R.color.font_color_black));
                estimatedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                // A warrant that already has an estimated date only shows it; a null or empty date
                // makes the cell open the estimate dialog with request code 2, passing both the
                // deal and warrant ids so the result can be routed back here.
                if (warrants.get(j).getEstimatedDate() != null && !"".equals(warrants.get(j).getEstimatedDate())) {
                    estimatedText.setText(warrants.get(j).getEstimatedDate());
                } else {
                    estimatedText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), DialogEstimateActivity.class);
                            intent.putExtra("dealId", dealId);
                            intent.putExtra("warrantId", id);
                            startActivityForResult(intent, 2);
                        }
                    });
                }
                final TextView textView11 = new TextView(getActivity());
                // Same tag on the finished-date cell (child 3), matched by request code 3 in
                // onActivityResult.
                textView11.setTag(R.string.tag, id);
                layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.2f);
                textView11.setLayoutParams(layoutParams);
                textView11.setPadding(0, DensityUtil2.dip2px(getActivity(), 5), 0, DensityUtil2.dip2px(getActivity(), 5));
                textView11.setGravity(Gravity.CENTER);
                textView11.setTextColor(ActivityCompat.getColor(getActivity(), R.color.font_color_black));
                textView11.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                // With no finished date the cell opens the finished-date dialog with request code
                // 3, and if the warrant carries a non-empty reason a reason icon is drawn at its
                // right edge.
                if (warrants.get(j).getFinishDate() != null && !"".equals(warrants.get(j).getFinishDate())) {
                    textView11.setText(warrants.get(j).getFinishDate());
                } else {
                    textView11.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), DialogFinishedDateActivity.class);
                            intent.putExtra("dealId", dealId);
                            intent.putExtra("warrantId", id);
                            startActivityForResult(intent, 3);
                        }
                    });
                    if (warrants.get(j).getReason() != null && !"".equals(warrants.get(j).getReason())) {
                        Drawable rightDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.reason);
                        // setCompoundDrawables needs explicit bounds, so the icon is sized to its
                        // intrinsic minimum width and height.
                        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                        textView11.setCompoundDrawables(null, null, rightDrawable, null);
                    }
                }
                warrantOfficerLayout.addView(textView1);
                warrantOfficerLayout.addView(textView5);
                warrantOfficerLayout.addView(estimatedText);
                warrantOfficerLayout.addView(textView11);
                linearLayout.addView(warrantOfficerLayout);
            }
        }
    }

    /**
     * First-page load for the current list type, run once when the view is created.
     */
    private void reloadCurrent() {
        if (listType == 0) {
            loadFirstPending();
        } else if (listType == 1) {
            loadFirstFinished();
        }
    }

    /**
     * Sends a DELETE for the deal id with an empty parameter map; only a success reply gives
     * feedback, so a reply with the success flag unset leaves the list as it is with no message.
     */
    private void cancelDeal(int id) {
        HashMap<String, List<Object>> params = new HashMap<>();
        HttpHelper.deleteWithParams(String.format("https://www.erp-service.example/h/deal/mgr/%s", id), params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    ReturnData returnData = JSONObject.parseObject(s, ReturnData.class);
                    // After a successful void the first page of the current list type is reloaded,
                    // which also starts a new request generation.
                    if (returnData.isSuccess()) {
                        ToastUtils.showShort("作废成功！");
                        if (listType == 0) {
                            loadFirstPending();
                        } else if (listType == 1) {
                            loadFirstFinished();
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Reloads the pending list from page 1 with a page size of 20.
     */
    private void loadFirstPending() {
        pageNo = 1;
        // Bumping the serial here makes any next-page reply still in flight discard itself rather
        // than append to the list about to be replaced.
        requestSerial++;
        // Load-more stays disabled until this reply shows a full page; this keeps a scroll during
        // the refresh from asking for page 2 of the old data.
        listView.setLoadMoreEnable(false);
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        params.put("done", "false");
        String url;
        if (isShopOwner) {
            url = String.format("https://www.erp-service.example/h/deal/mgr");
        } else {
            url = String.format("https://www.erp-service.example/h/deal/warrantOfficer");
        }
        HttpHelper.getWithQuery(url, params, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                // The refresh spinner is stopped both here and in onSuccess, so it stops on error
                // too.
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    swipeLayout.setRefreshing(false);
                    ReturnData returnData = JSONObject.parseObject(s, ReturnData.class);
                    if (returnData.isSuccess()) {
                        // The list is cleared only on a successful reply, so a failed refresh
                        // keeps the old rows on screen.
                        deals.clear();
                        List<Deal> deals1 = JSONObject.parseArray(returnData.getContent(), Deal.class);
                        if (deals1 != null) {
                            deals.addAll(deals1);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // A first page of 20 or more deals means more may exist, so load-more is
                    // enabled; e.g. 20 rows enables it, 7 rows shows the no-more-data footer
                    // instead.
                    if (deals.size() >= 20) {
                        // 设置可加载更多
                        listView.setLoadMoreEnable(true);
                    } else {
                        // 设置“没有更多数据”
                        listView.setLoadMoreViewTextNoMoreData();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Same as loadFirstPending but requests done=true, filling the finished list.
     */
    private void loadFirstFinished() {
        pageNo = 1;
        requestSerial++;
        listView.setLoadMoreEnable(false);
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        params.put("done", "true");
        String url;
        if (isShopOwner) {
            url = String.format("https://www.erp-service.example/h/deal/mgr");
        } else {
            url = String.format("https://www.erp-service.example/h/deal/warrantOfficer");
        }
        HttpHelper.getWithQuery(url, params, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    swipeLayout.setRefreshing(false);
                    ReturnData returnData = JSONObject.parseObject(s, ReturnData.class);
                    if (returnData.isSuccess()) {
                        deals.clear();
                        List<Deal> deals1 = JSONObject.parseArray(returnData.getContent(), Deal.class);
                        if (deals1 != null) {
                            deals.addAll(deals1);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    if (deals.size() >= 20) {
                        // 设置可加载更多
                        listView.setLoadMoreEnable(true);
                    } else {
                        // 设置“没有更多数据”
                        listView.setLoadMoreViewTextNoMoreData();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Appends the next page of pending deals; the counter is advanced before the request, e.g.
     * from 1 to 2 for the first scroll to the bottom.
     */
    private void loadNextPending() {
        pageNo++;
        // Captures the generation so the callbacks can tell whether a refresh has started since
        // this request went out.
        final int serial = requestSerial;
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        params.put("done", "false");
        String url;
        if (isShopOwner) {
            url = String.format("https://www.erp-service.example/h/deal/mgr");
        } else {
            url = String.format("https://www.erp-service.example/h/deal/warrantOfficer");
        }
        HttpHelper.getWithQuery(url, params, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On a network error, the page counter is rolled back and the footer is reset only
                // if this request is still current; a stale request must not touch state owned by
                // the newer load.
                if (serial == requestSerial) {
                    pageNo--;
                    listView.loadMoreComplete();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs whether the reply was current or not, leaving swipe-to-refresh enabled once
                // the page request ends.
                swipeLayout.setEnabled(true);
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // A reply from an older generation is dropped whole, so its rows never mix with
                // the refreshed list.
                if (serial != requestSerial) {
                    return;
                }
                try {
                    ReturnData returnData = JSONObject.parseObject(s, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<Deal> data1 = JSONObject.parseArray(returnData.getContent(), Deal.class);
                        if (data1 != null) {
                            deals.addAll(data1);
                        }
                    } else {
                        // A reply with the success flag unset counts as a failure: the page number
                        // goes back so the same page is asked for next time.
                        pageNo--;
                        listView.loadMoreComplete();
                        return;
                    }
                    adapter.notifyDataSetChanged();
                    // 加载完后调用这个方法
                    listView.loadMoreComplete();
                    // Load-more ends once the rows held reach the server's total; e.g. a total of
                    // 45 stops after page 3 (20 + 20 + 5).
                    if (deals.size() >= returnData.getTotal()) {
                        // 设置“没有更多数据”
                        listView.setLoadMoreViewTextNoMoreData();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                    // A parse or callback error is handled like a failed page: counter rolled back
                    // and footer reset so the user can retry.
                    pageNo--;
                    listView.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Same as loadNextPending for the finished list, with done=true and its own serial check.
     */
    private void loadNextFinished() {
        pageNo++;
        final int serial = requestSerial;
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        params.put("done", "true");
        String url;
        if (isShopOwner) {
            url = String.format("https://www.erp-service.example/h/deal/mgr");
        } else {
            url = String.format("https://www.erp-service.example/h/deal/warrantOfficer");
        }
        HttpHelper.getWithQuery(url, params, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                if (serial == requestSerial) {
                    pageNo--;
                    listView.loadMoreComplete();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                swipeLayout.setEnabled(true);
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                if (serial != requestSerial) {
                    return;
                }
                try {
                    ReturnData returnData = JSONObject.parseObject(s, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<Deal> data1 = JSONObject.parseArray(returnData.getContent(), Deal.class);
                        if (data1 != null) {
                            deals.addAll(data1);
                        }
                    } else {
                        pageNo--;
                        listView.loadMoreComplete();
                        return;
                    }
                    adapter.notifyDataSetChanged();
                    // 加载完后调用这个方法
                    listView.loadMoreComplete();
                    if (deals.size() >= returnData.getTotal()) {
                        // 设置“没有更多数据”
                        listView.setLoadMoreViewTextNoMoreData();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                    pageNo--;
                    listView.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Pull-to-refresh handler: restarts the current list from page 1.
     */
    @Override
    public void onRefresh() {
        if (listType == 0) {
            loadFirstPending();
        } else if (listType == 1) {
            loadFirstFinished();
        }
    }

    // Request codes: 1 = warrants chosen, 2 = estimated date set, 3 = finished date set
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Warrants were chosen for a deal that had none: the deal's position in the list is found
        // by id and its row's warrant container is rebuilt with the returned warrants.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

            int dealId = data.getIntExtra("dealId", 0);
            List<Warrant> warrants = data.getParcelableArrayListExtra("warrants");

            for (int i = 0; i < deals.size(); i++) {
                if (dealId == deals.get(i).getId()) {
                    // Adapter position minus the first visible position gives the row's index
                    // among the list view's child views; child 1 of that row is used as the
                    // warrant container that fillWarrants fills.
                    LinearLayout linearLayout = (LinearLayout) ((LinearLayout) listView.getChildAt(i - listView.getFirstVisiblePosition())).getChildAt(1);
                    fillWarrants(linearLayout, warrants, dealId);
                    break;
                }
            }

        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            String estimatedDate = data.getStringExtra("estimatedDate");
            int warrantId = data.getIntExtra("warrantId", 0);
            int dealId = data.getIntExtra("dealId", 0);

            for (int i = 0; i < deals.size(); i++) {
                if (dealId == deals.get(i).getId()) {
                    LinearLayout linearLayout = (LinearLayout) ((LinearLayout) listView.getChildAt(i - listView.getFirstVisiblePosition())).getChildAt(1);
                    // Starts at 1 to skip the header block at child 0; each later child is a
                    // warrant row, and its child 2 is the estimated-date cell tagged with the
                    // warrant id.
                    for (int j = 1; j < linearLayout.getChildCount(); j++) {
                        TextView textView = (TextView) ((LinearLayout) linearLayout.getChildAt(j)).getChildAt(2);
                        if (textView.getTag(R.string.tag) != null && ((int) textView.getTag(R.string.tag) == warrantId)) {
                            textView.setText(estimatedDate);
                            break;
                        }
                    }
                    break;
                }
            }

        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            String finishedDate = data.getStringExtra("finishedDate");
            int warrantId = data.getIntExtra("warrantId", 0);
            int dealId = data.getIntExtra("dealId", 0);

            for (int i = 0; i < deals.size(); i++) {
                if (dealId == deals.get(i).getId()) {
                    LinearLayout linearLayout = (LinearLayout) ((LinearLayout) listView.getChildAt(i - listView.getFirstVisiblePosition())).getChildAt(1);
                    for (int j = 1; j < linearLayout.getChildCount(); j++) {
                        TextView textView = (TextView) ((LinearLayout) linearLayout.getChildAt(j)).getChildAt(3);
                        if (textView.getTag(R.string.tag) != null && ((int) textView.getTag(R.string.tag) == warrantId)) {
                            // A non-empty finished date replaces the cell text and removes any
                            // reason icon; an empty one leaves the text and shows the reason icon
                            // instead.
                            if (finishedDate != null && !"".equals(finishedDate)) {
                                textView.setText(finishedDate);
                                textView.setCompoundDrawables(null, null, null, null);
                            } else {
                                Drawable rightDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.reason);
                                rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                                textView.setCompoundDrawables(null, null, rightDrawable, null);
                            }
                            break;
                        }
                    }
                    break;
                }
            }

        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context-menu selections are sent to every fragment; returning false unless this fragment
        // is the one shown lets the visible fragment handle the item instead.
        if (!getUserVisibleHint()) return false;
        // menuInfo.position indexes the deals list directly, so the list must not have changed
        // since the menu was opened.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.look:
                openDetail(deals.get(menuInfo.position).getId());
                break;
            case R.id.look2:
                openDetail(deals.get(menuInfo.position).getId());
                break;
            case R.id.invalid:
                cancelDeal(deals.get(menuInfo.position).getId());
                break;
        }
        return true;
    }

    /**
     * Reads back the arguments stored by newInstance; without arguments listType stays 0 and both
     * flags stay false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            listType = getArguments().getInt("param1");
            isShopOwner = getArguments().getBoolean("param2");
            needRadio = getArguments().getBoolean("needRadio", false);
        }
    }

    /**
     * The shop-owner menu and the plain deal menu are chosen by the same flag that picks the
     * endpoint.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (isShopOwner) {
            getActivity().getMenuInflater().inflate(R.menu.menu_deal_shop_owner, menu);
        } else {
            getActivity().getMenuInflater().inflate(R.menu.menu_deal, menu);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_listview_deal, container, false);
        listView = (LoadMoreListView) view.findViewById(R.id.lv_list);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        // Row binder: builds the title line, wires the optional selection handlers, and resets the
        // expandable warrant panel each time a row is bound.
        adapter = new CommonAdapter<Deal>(getActivity(), R.layout.item_deal, deals) {
            @Override
            protected void convert(final ViewHolder holder, final Deal item, int position) {
                // Title format: court text, floor area with the "平" unit, decoration standard,
                // formatted closing cost, then the joined agent names; null court text or
                // decoration becomes an empty string.
                holder.setText(R.id.title, FormUtils.nullToEmpty(item.getCourtText())+" "+item.getFloorage()+"平 "+FormUtils.nullToEmpty(item.getDecorationStandard())+" "+ NumberFormatUtils.formatMoney(item.getClosingCost())+" 成交人 "+joinNames(item.getAgentNames()));

                final int dealId = item.getId();
                final LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.ll_container);

                // In selection mode, both the row area and the radio button return the deal id and
                // the same title text to the host activity as RESULT_OK, then finish it.
                if (needRadio) {
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), AddFinancialActivity.class);
                            intent.putExtra("dealId", dealId).putExtra("title", FormUtils.nullToEmpty(item.getCourtText())+" "+item.getFloorage()+"平 "+FormUtils.nullToEmpty(item.getDecorationStandard())+" "+ NumberFormatUtils.formatMoney(item.getClosingCost())+" 成交人 "+joinNames(item.getAgentNames()));
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                    };
                    holder.getView(R.id.item_select).setOnClickListener(onClickListener);
                    RadioButton radioButton = (RadioButton) holder.getView(R.id.radio);
                    radioButton.setVisibility(View.VISIBLE);
                    radioButton.setOnClickListener(onClickListener);
                }

                final ImageView arrowView = (ImageView) holder.getView(R.id.iv);
                // Rows are recycled, so each bind forces the panel collapsed and the arrow into
                // its collapsed state; otherwise a reused view would show another deal's warrants.
                linearLayout.setVisibility(View.GONE);
                arrowView.setImageResource(R.drawable.arrow_r);
                arrowView.setTag(R.string.tag, 2);

                // The arrow toggles the warrant panel; tag 1 = expanded, 2 or none = collapsed
                arrowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A missing tag counts as collapsed (2), so the first tap always expands.
                        int arrow = arrowView.getTag(R.string.tag)==null?2:(int)arrowView.getTag(R.string.tag);
                        if (arrow == 1) {
                            holder.getView(R.id.ll_container).setVisibility(View.GONE);
                            arrowView.setImageResource(R.drawable.arrow_r);
                            arrowView.setTag(R.string.tag, 2);
                        } else {
                            // Each expand fetches the deal's warrants fresh and only shows the
                            // panel and flips the arrow after a successful reply; a failed request
                            // leaves the row collapsed.
                            Map<String, String> params = new HashMap<>();
                            HttpHelper.getWithQuery(String.format("https://www.erp-service.example/h/warrant/%s", item.getId()), params, new JsonCallback<String>() {
                                @Override
                                public void onSuccess(String s) {
                                    super.onSuccess(s);
                                    try {
                                        ReturnData returnData = JSONObject.parseObject(s, ReturnData.class);
                                        if (returnData.isSuccess()) {
                                            final List<Warrant> warrants = JSONObject.parseArray(returnData.getContent(), Warrant.class);
                                            fillWarrants(linearLayout, warrants, dealId);
                                            linearLayout.setVisibility(View.VISIBLE);
                                            arrowView.setImageResource(R.drawable.arrow_b);
                                            arrowView.setTag(R.string.tag, 1);
                                        }
                                    } catch (Exception e) {
                                        ToastUtils.showShort(e.getMessage());
                                    }
                                }
                            });
                        }
                    }
                });
            }
        };
        // Adapter, load-more listener and context menu are set up before the first load so its
        // reply has an adapter to notify.
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(loadMoreListener);
        registerForContextMenu(listView);
        reloadCurrent();
        return view;
    }

    @Override
    public void onLoadMoreRequested() {
        if (listType == 0) {
            loadNextPending();
        } else if (listType == 1) {
            loadNextFinished();
        }
    }
}
