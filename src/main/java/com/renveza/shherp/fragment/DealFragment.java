/*
 * Shows a paged, pull-to-refresh list of deals fetched from a backend endpoint, each rendered as
 * an expandable title row with a list of step texts beneath it. Creating the view or swiping to
 * refresh resets to page one and rebuilds the list, while reaching the end of the list requests
 * the next page of twenty and appends it. The fragment keeps the parsed deals and the adapter's
 * row entities in two parallel lists. It also keeps a page counter and a reload counter, which
 * later page callbacks check so that stale pages are dropped. A context menu action sends a
 * request to void the chosen deal.
 */
package com.renveza.shherp.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.item.ExpandableTitleItem;
import com.renveza.shherp.item.StringListItem;
import com.renveza.shherp.model.Deal;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.adapter.ExpandableStepAdapter;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own refresh listener and load-more listener, so swipe events and end-of-list events
 * both come back into this class and are routed by type.
 */
public class DealFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Read from the "param1" argument in onCreate: 0 and 1 select the two loader pairs, and any
     * other value leaves every load and refresh request unsent.
     */
    private int type;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ExpandableStepAdapter adapter;
    /**
     * Row entities shared by reference with the adapter built in onCreateView, so the loaders
     * change this list in place and then call notifyDataSetChanged instead of handing the adapter
     * a new list.
     */
    private ArrayList<MultiItemEntity> items = new ArrayList<>();
    /**
     * Parsed deals in server order, appended in step with the title rows in items; the context
     * menu reads a deal from here by position.
     */
    private List<Deal> deals = new ArrayList<>();
    /**
     * Page last requested. A reload sets it to 1, and a next-page load raises it before sending
     * and lowers it again on any failure, so after a failed page-2 request it is back at 1 and the
     * retry asks for page 2 again.
     */
    private int pageNo = 1;
    /**
     * Counter raised by every reload. A next-page request captures its value and ignores its
     * response when a reload has started since, so a slow page cannot append rows onto a freshly
     * cleared list.
     */
    private int reloadSeq = 0;

    public DealFragment() {
    }

    /**
     * Picks the first-page loader for the current type; called once from onCreateView after the
     * adapter exists.
     */
    private void loadData() {
        if (type == 0) {
            reloadDeals();
        } else if (type == 1) {
            reloadDealsSecond();
        }
    }

    /**
     * Fetches page one with a size of twenty and replaces both lists with the result. Load more is
     * switched off for the duration so the adapter cannot start a next-page request while the list
     * is being rebuilt; the finish callback stops the refresh spinner and switches load more back
     * on.
     */
    private void reloadDeals() {
        pageNo = 1;
        // Raising the counter here makes any next-page request still in flight discard its
        // response.
        reloadSeq++;
        adapter.setEnableLoadMore(false);
        Map<String, String> ps = new HashMap<>();
        ps.put("pageNo", String.valueOf(pageNo));
        ps.put("size", String.valueOf(20));
        HttpHelper.getWithQuery("https://www.backend.example/h/deal/mgr", ps, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
                adapter.loadMoreComplete();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    ReturnData resp = JSONObject.parseObject(response, ReturnData.class);
                    // Both lists are cleared only on a successful response, so a failed reply
                    // keeps the rows already shown, while a successful reply whose content parses
                    // to null leaves the list empty.
                    if (resp.isSuccess()) {
                        items.clear();
                        deals.clear();
                        // This local list shadows the field, which is why the field is reached
                        // through DealFragment.this below.
                        List<Deal> deals = JSONObject.parseArray(resp.getContent(), Deal.class);
                        if (deals != null) {
                            DealFragment.this.deals.addAll(deals);
                            for (int i = 0; i < deals.size(); i++) {
                                Deal deal = deals.get(i);
                                // The title is court text, building, a dash, door number, two
                                // spaces and the creation date as yyyy/MM/dd; for example, court
                                // text A, building 3 and door 101 give A3-101 followed by two
                                // spaces and the date.
                                ExpandableTitleItem item = new ExpandableTitleItem(deal.getCourtText() + deal.getBuilding() + "-" + deal.getDoorNo() + "  " + DateUtils.formatDate(deal.getCreatedTime(), "yyyy/MM/dd"));
                                // Every deal gets the same eight fixed step strings, wrapped in
                                // one StringListItem and added as a single sub-item of its title
                                // row.
                                String[] strs = new String[]{"网签备案\n2017/3/1 负责人：张三", "首付托管\n2017/3/2 托管银行：中国建设银行", "办理过户\n2017/3/4 过户地点：杨舍房管所", "贷款面签\n2017/3/4 甲方：张三 乙方：李四", "抵押面签\n2017/3/5 甲方：张三 乙方：李四", "交税\n 2017/3/6 地址：杨舍镇税务局", "买房领证", "卖方领钱"};
                                item.addSubItem(new StringListItem(Arrays.asList(strs)));
                                DealFragment.this.items.add(item);
                            }
                        }
                        // One full notify after the rebuild, since the whole list was cleared and
                        // refilled rather than changed at known positions.
                        DealFragment.this.adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // Any parse or formatting failure is reported as a short toast of the
                    // exception message, and no notify is issued.
                    ToastUtils.showShort(e.getMessage());
                }

            }
        });
    }

    /**
     * Same request, parsing and row building as reloadDeals, used when type is 1.
     */
    private void reloadDealsSecond() {
        pageNo = 1;
        reloadSeq++;
        adapter.setEnableLoadMore(false);
        Map<String, String> ps = new HashMap<>();
        ps.put("pageNo", String.valueOf(pageNo));
        ps.put("size", String.valueOf(20));
        HttpHelper.getWithQuery("https://www.backend.example/h/deal/mgr", ps, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
                adapter.loadMoreComplete();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    ReturnData resp = JSONObject.parseObject(response, ReturnData.class);
                    if (resp.isSuccess()) {
                        items.clear();
                        deals.clear();
                        List<Deal> deals = JSONObject.parseArray(resp.getContent(), Deal.class);
                        if (deals != null) {
                            DealFragment.this.deals.addAll(deals);
                            for (int i = 0; i < deals.size(); i++) {
                                Deal deal = deals.get(i);
                                ExpandableTitleItem item = new ExpandableTitleItem(deal.getCourtText() + deal.getBuilding() + "-" + deal.getDoorNo() + "  " + DateUtils.formatDate(deal.getCreatedTime(), "yyyy/MM/dd"));
                                String[] strs = new String[]{"网签备案\n2017/3/1 负责人：张三", "首付托管\n2017/3/2 托管银行：中国建设银行", "办理过户\n2017/3/4 过户地点：杨舍房管所", "贷款面签\n2017/3/4 甲方：张三 乙方：李四", "抵押面签\n2017/3/5 甲方：张三 乙方：李四", "交税\n 2017/3/6 地址：杨舍镇税务局", "买房领证", "卖方领钱"};
                                item.addSubItem(new StringListItem(Arrays.asList(strs)));
                                DealFragment.this.items.add(item);
                            }
                        }
                        DealFragment.this.adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }

            }
        });
    }

    /**
     * Requests the next page for type 0 and appends it. The page number is raised before sending
     * and the reload counter is captured, so the callbacks can roll the page back on failure and
     * can tell whether a reload has replaced the list in the meantime.
     */
    private void loadNextPage() {
        pageNo++;
        final int seq = reloadSeq;
        Map<String, String> ps = new HashMap<>();
        ps.put("pageNo", String.valueOf(pageNo));
        ps.put("size", String.valueOf(20));
        HttpHelper.getWithQuery("https://www.backend.example/h/deal/mgr", ps, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                // Re-enables swipe refresh when the page request finishes.
                refreshLayout.setEnabled(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A stale error from before a reload is dropped without touching pageNo, because
                // the reload has already reset it to 1.
                if (seq != reloadSeq) return;
                // Rolls back the increment so the next load-more asks for the same page again.
                pageNo--;
                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    // Checked before parsing, for the same reason as in onError.
                    if (seq != reloadSeq) return;
                    ReturnData resp = JSONObject.parseObject(response, ReturnData.class);
                    if (resp.isSuccess()) {
                        List<Deal> deals = JSONObject.parseArray(resp.getContent(), Deal.class);
                        if (deals != null) {
                            DealFragment.this.deals.addAll(deals);
                            for (int i = 0; i < deals.size(); i++) {
                                Deal deal = deals.get(i);
                                ExpandableTitleItem item = new ExpandableTitleItem(deal.getCourtText() + deal.getBuilding() + "-" + deal.getDoorNo() + "  " + DateUtils.formatDate(deal.getCreatedTime(), "yyyy/MM/dd"));
                                String[] strs = new String[]{"网签备案\n2017/3/1 负责人：张三", "首付托管\n2017/3/2 托管银行：中国建设银行", "办理过户\n2017/3/4 过户地点：杨舍房管所", "贷款面签\n2017/3/4 甲方：张三 乙方：李四", "抵押面签\n2017/3/5 甲方：张三 乙方：李四", "交税\n 2017/3/6 地址：杨舍镇税务局", "买房领证", "卖方领钱"};
                                item.addSubItem(new StringListItem(Arrays.asList(strs)));
                                DealFragment.this.items.add(item);
                            }
                        }
                        // A short page marks the end of the data. For example, 13 deals end
                        // paging, while exactly 20 keep it open; if the next page then comes back
                        // empty, that request ends paging instead.
                        if (deals == null || deals.size() < 20) {
                            adapter.loadMoreEnd(false);
                        } else adapter.loadMoreComplete();
                        adapter.notifyDataSetChanged();
                    } else {
                        // A server-reported failure is treated like a network error: the page is
                        // rolled back and the footer is set to failed so the user can retry.
                        pageNo--;
                        adapter.loadMoreFail();
                    }
                } catch (Exception e) {
                    // Parse errors also roll back the page and mark the load as failed, then show
                    // the exception message.
                    pageNo--;
                    adapter.loadMoreFail();
                    ToastUtils.showShort(e.getMessage());
                }

            }
        });
    }

    /**
     * Next-page loader for type 1, with the same paging, staleness and rollback rules as
     * loadNextPage.
     */
    private void loadNextPageSecond() {
        pageNo++;
        final int seq = reloadSeq;
        Map<String, String> ps = new HashMap<>();
        ps.put("pageNo", String.valueOf(pageNo));
        ps.put("size", String.valueOf(20));
        HttpHelper.getWithQuery("https://www.backend.example/h/deal/mgr", ps, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                refreshLayout.setEnabled(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                if (seq != reloadSeq) return;
                pageNo--;
                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    if (seq != reloadSeq) return;
                    ReturnData resp = JSONObject.parseObject(response, ReturnData.class);
                    if (resp.isSuccess()) {
                        List<Deal> deals = JSONObject.parseArray(resp.getContent(),Deal.class);
                        if (deals != null) {
                            DealFragment.this.deals.addAll(deals);
                            for (int i = 0; i < deals.size(); i++) {
                                Deal deal = deals.get(i);
                                ExpandableTitleItem item = new ExpandableTitleItem(deal.getCourtText() + deal.getBuilding() + "-" + deal.getDoorNo() + "  " + DateUtils.formatDate(deal.getCreatedTime(), "yyyy/MM/dd"));
                                String[] strs = new String[]{"网签备案\n2017/3/1 负责人：张三", "首付托管\n2017/3/2 托管银行：中国建设银行", "办理过户\n2017/3/4 过户地点：杨舍房管所", "贷款面签\n2017/3/4 甲方：张三 乙方：李四", "抵押面签\n2017/3/5 甲方：张三 乙方：李四", "交税\n 2017/3/6 地址：杨舍镇税务局", "买房领证", "卖方领钱"};
                                item.addSubItem(new StringListItem(Arrays.asList(strs)));
                                DealFragment.this.items.add(item);
                            }
                        }
                        if (deals == null || deals.size() < 20) {
                            adapter.loadMoreEnd(false);
                        } else adapter.loadMoreComplete();
                        adapter.notifyDataSetChanged();
                    } else {
                        pageNo--;
                        adapter.loadMoreFail();
                    }
                } catch (Exception e) {
                    pageNo--;
                    adapter.loadMoreFail();
                    ToastUtils.showShort(e.getMessage());
                }

            }
        });
    }

    /**
     * Swipe-to-refresh entry point; routes to the same first-page loaders as loadData.
     */
    @Override
    public void onRefresh() {
        if (type == 0) {
            reloadDeals();
        } else if (type == 1) {
            reloadDealsSecond();
        }
    }

    /**
     * Handles the context menu on a deal row. The menu info is cast to an adapter-view menu info,
     * and its position indexes into deals, so that position must line up with the deals list. The
     * method returns the superclass result whether or not it handled the item.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.invalid:
                // Voids the selected deal on the server
                HashMap<String, String> cparams = new HashMap<>();
                // The deal id goes into the request path and no query parameters are sent. The
                // list is not reloaded afterwards, so the row stays until the next refresh.
                HttpHelper.getWithQuery(String.format("https://www.backend.example/h/deal/mgr/%s", deals.get(info.position).getId()), cparams, new JsonCallback<String>() {

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        ReturnData d = null;
                        try {
                            d = JSONObject.parseObject(response, ReturnData.class);
                            // On success a confirmation toast is shown, otherwise the server's
                            // message; a parse failure shows the exception message.
                            if (d.isSuccess()) {
                                ToastUtils.showShort("作废成功！");
                            } else ToastUtils.showShort(d.getMsg());
                        } catch (Exception e) {
                            ToastUtils.showShort(e.getMessage());
                        }
                    }

                });
                break;
            default:
                break;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, type keeps its default of 0 and the first loader pair is used.
        if (getArguments() != null) type = getArguments().getInt("param1");
    }

    /**
     * Builds the list view. The adapter is created over the shared items list and attached before
     * loadData runs, because the loaders call the adapter straight away and would fail if it were
     * still null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deal, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        adapter = new ExpandableStepAdapter(items);
        // Load-more events from the adapter are delivered to onLoadMoreRequested below.
        adapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);
        loadData();
        return view;
    }

    /**
     * Called by the adapter when the list reaches its load-more footer. It is not triggered while
     * a reload is running, because the reload switches load more off until it finishes.
     */
    @Override
    public void onLoadMoreRequested() {
        if (type == 0) {
            loadNextPage();
        } else if (type == 1) {
            loadNextPageSecond();
        }
    }
}
