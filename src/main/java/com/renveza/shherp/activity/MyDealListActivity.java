/*
 * Shows the user's deals in a two-tab list (pending and finished), with pull-to-refresh and paged
 * loading from a deal endpoint chosen by the launching intent. onCreate reads the intent options,
 * builds the tabs and the row adapter, then starts the first pending load. Tab changes, refreshes
 * and the adapter's load-more hook all use tabIndex to pick one of four loaders. The loaders share
 * the deals list that backs the adapter, the pageNo cursor and the requestSeq counter, which lets
 * a response that arrives after a newer reload be dropped. Rows open the detail, warrant-officer
 * and flow screens, and results from those screens reload the list or update a single row.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.activity.sample.DividerDecoration;
import com.renveza.shherp.model.Deal;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.TipTextView;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.NumberFormatUtils;
import com.renveza.shherp.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

/**
 * 我的成交
 */
public class MyDealListActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private TabLayout tabLayout;
    private FloatingActionButton fab;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;

    /**
     * Intent option that picks the endpoint and row layout. 1 (the default) and 2 have their own
     * endpoints and any other value uses the last one. 2 also shows the add button, the assign
     * button and the shop-owner context menu. 3 shows the manager and outlet instead of the date.
     */
    private int dealType;
    /**
     * When true the screen acts as a picker: each row gets a radio button, and tapping it returns
     * that deal to the caller.
     */
    private boolean needRadio;
    /**
     * The same list instance is handed to the adapter in onCreate, so the loaders fill and clear
     * it in place and then tell the adapter to redraw.
     */
    private List<Deal> deals = new ArrayList<>(1);
    /**
     * Last page loaded for the current tab. A reload resets it to 1, and load-more only advances
     * it after a successful response.
     */
    private int pageNo = 1;
    private BaseQuickAdapter<Deal, BaseViewHolder> adapter;
    /**
     * 0 for the pending tab and 1 for the finished tab; every reload and load-more branches on it.
     */
    private int tabIndex;
    /**
     * When true the all-deals endpoint is used whatever dealType is, and the title is replaced.
     */
    private boolean isManager;
    /**
     * Generation counter for list requests. Each full reload increments it, and each callback
     * compares it with its captured copy, so only responses for the latest generation touch deals.
     */
    private int requestSeq;

    /**
     * Joins the names with the enumeration mark and no trailing one, so ["A","B","C"] gives
     * "A、B、C". Null or empty input gives an empty string.
     */
    private String joinNames(List<String> names) {
        String str = "";
        if (names != null && names.size() > 0) {
            for (int i = 0; i < names.size(); i++) {
                if (names.size() - 1 == i) {
                    str += names.get(i);
                } else {
                    str += names.get(i) + "、";
                }
            }
        }
        return str;
    }

    /**
     * Opens the detail screen for a deal id; no result is expected back.
     */
    private void openDetail(int id) {
        Intent intent = new Intent(this, DealDetailActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    /**
     * Reloads the pending tab from page 1 (done=false, 20 per page) and replaces the current rows.
     */
    private void loadPending() {
        pageNo = 1;
        // Incrementing here makes any request still in flight stale. If requestSeq was 3 and this
        // makes it 4, a response captured with 3 is ignored.
        final int seq = ++requestSeq;
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        params.put("done", "false");
        HttpHelper.getWithParams(buildUrl(), params, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                // Stops both the pull-to-refresh spinner and the load-more footer when the request
                // ends, without checking the sequence.
                swipeLayout.setRefreshing(false);
                adapter.loadMoreComplete();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (seq != requestSeq) {
                    return;
                }
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        // The list is cleared only on a successful response, so a failed reload
                        // leaves the old rows visible.
                        deals.clear();
                        List<Deal> array = JSONObject.parseArray(returnData.getContent(), Deal.class);
                        if (array != null) {
                            deals.addAll(array);
                        }
                        adapter.setNewData(deals);
                    }

                    // A first page shorter than the page size means there is nothing more to load.
                    // For example, 13 rows calls loadMoreEnd and hides the footer, while exactly
                    // 20 keeps load-more enabled.
                    if (deals.size() < 20) {
                        adapter.loadMoreEnd(true);//加载完毕，没有更多数据
                    } else {
                        adapter.loadMoreComplete();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Sends a DELETE for the deal with an empty parameter map. On success it reloads whichever tab
     * is showing, so the cancelled deal's new state is fetched.
     */
    private void cancelDeal(int id) {
        Map<String, List<Object>> params = new HashMap<>();
        HttpHelper.deleteWithParams(String.format("https://www.server.example/h/deal/mgr/%s", id), params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        ToastUtils.showShort("作废成功！");
                        if (tabIndex == 0) {
                            loadPending();
                        } else if (tabIndex == 1) {
                            loadFinished();
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Works like loadPending but with done=true, and it also resets the adapter's load-more state
     * before the request goes out.
     */
    private void loadFinished() {
        pageNo = 1;
        final int seq = ++requestSeq;
        adapter.loadMoreComplete();
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        params.put("done", "true");
        HttpHelper.getWithParams(buildUrl(), params, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                swipeLayout.setRefreshing(false);
                adapter.loadMoreComplete();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (seq != requestSeq) {
                    return;
                }
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        deals.clear();
                        List<Deal> array = JSONObject.parseArray(returnData.getContent(), Deal.class);
                        if (array != null) {
                            deals.addAll(array);
                        }
                        adapter.setNewData(deals);
                    }

                    if (deals.size() < 20) {
                        adapter.loadMoreEnd(true);//加载完毕，没有更多数据
                    } else {
                        adapter.loadMoreComplete();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Fetches the page after pageNo for the pending tab and appends it to deals.
     */
    private void loadMorePending() {
        // Captures the counter without incrementing it, so this request cancels nothing. A reload
        // started in the meantime makes its result stale, and the result is then discarded.
        final int seq = requestSeq;
        final int nextPage = pageNo + 1;
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(nextPage));
        params.put("size", String.valueOf(20));
        params.put("done", "false");
        HttpHelper.getWithParams(buildUrl(), params, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                swipeLayout.setRefreshing(false);
                adapter.loadMoreComplete();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (seq != requestSeq) {
                    return;
                }
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        // The cursor moves only when the page arrives, so after a failed request
                        // the same page is asked for again.
                        pageNo = nextPage;
                        List<Deal> array = JSONObject.parseArray(returnData.getContent(), Deal.class);
                        if (array != null) {
                            deals.addAll(array);
                        }
                    }
                    adapter.setNewData(deals);
                    // Paging stops once the loaded count reaches the server's total. With a total
                    // of 45, pages of 20, 20 and 5 add up to 45 and loading ends.
                    if (deals.size() >= returnData.getTotal()) {
                        adapter.loadMoreEnd(true);
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Finished-tab counterpart of loadMorePending, with the same sequence check and cursor rule.
     */
    private void loadMoreFinished() {
        final int seq = requestSeq;
        final int nextPage = pageNo + 1;
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(nextPage));
        params.put("size", String.valueOf(20));
        params.put("done", "true");
        HttpHelper.getWithParams(buildUrl(), params, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                swipeLayout.setRefreshing(false);
                adapter.loadMoreComplete();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (seq != requestSeq) {
                    return;
                }
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        pageNo = nextPage;
                        List<Deal> array = JSONObject.parseArray(returnData.getContent(), Deal.class);
                        if (array != null) {
                            deals.addAll(array);
                        }
                    }
                    // deals is already the adapter's list, so a plain notify is enough to show the
                    // appended rows.
                    adapter.notifyDataSetChanged();
                    if (deals.size() >= returnData.getTotal()) {
                        adapter.loadMoreEnd(true);
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Picks the list endpoint. isManager is checked first, then dealType 1 or 2, and any other
     * dealType falls through to the last endpoint.
     */
    private String buildUrl() {
        return isManager ? "https://www.server.example/h/deal/alllist" :
                dealType == 1 ? "https://www.server.example/h/deal" :
                        dealType == 2 ? "https://www.server.example/h/deal/mgr" :
                                "https://www.server.example/h/deal/warrantOfficer";
    }

    /**
     * Pull-to-refresh and tab selection both end here; it reloads page 1 of the current tab.
     */
    @Override
    public void onRefresh() {
        if (tabIndex == 0) {
            loadPending();
        } else if (tabIndex == 1) {
            loadFinished();
        }
    }

    /**
     * Request code 0 comes from the flow screen, and the current tab is reloaded only when that
     * screen reports isCanceled. Request code 1 comes from the warrant-officer list and updates
     * the chosen deal in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            boolean isCanceled = data.getBooleanExtra("isCanceled", false);
            if (isCanceled) {
                if (tabIndex == 0) {
                    loadPending();
                } else if (tabIndex == 1) {
                    loadFinished();
                }
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // The deal is found by id among the loaded rows and its officer id is set locally, so
            // the row's assign button disappears on rebind without a reload.
            int dealId = data.getIntExtra("dealId", 0);
            int warrantOfficerId = data.getIntExtra("warrantOfficerId", 0);
            int index = 0;
            for (int i = 0; i < deals.size(); i++) {
                Deal deal = deals.get(i);
                if (dealId == deal.getId()) {
                    index = i;
                    deal.setWarrantOfficerId(warrantOfficerId);
                    break;
                }
            }

            adapter.notifyItemChanged(index);
        }
    }

    /**
     * Maps the chosen menu item to the row at the menu's position. Both view items open the detail
     * screen and the invalidate item cancels the deal. The event is reported as handled in every
     * case.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.look:
                openDetail(deals.get(info.position).getId());
                break;
            case R.id.look2:
                openDetail(deals.get(info.position).getId());
                break;
            case R.id.invalid:
                cancelDeal(deals.get(info.position).getId());
                break;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_deal_list);
        // dealType defaults to 1, and the title falls back to a fixed default when none is passed.
        // isManager then overrides the title.
        dealType = getIntent().getIntExtra("dealType", 1);
        needRadio = getIntent().getBooleanExtra("needRadio", false);
        setTitleText(getIntent().getStringExtra("title") == null ? "我的成交" : getIntent().getStringExtra("title"));
        isManager = getIntent().getBooleanExtra("isManager", false);
        if (isManager) {
            setTitleText("收款审核");
        }
        initTitleBar();

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);

        // The add button opens the new-deal screen and is shown only for dealType 2.
        fab.setVisibility(dealType == 2 ? View.VISIBLE : View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), DealActivity.class);
                startActivity(intent);
            }
        });

        // Tab order fixes the meaning of tabIndex: position 0 is pending and position 1 is
        // finished.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.deal_tab_finishing)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.deal_tab_finished)));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The listener is attached after the tabs exist, so no selection callback runs during
        // setup. That is why the first load is started explicitly at the end of onCreate.
        tabLayout.addOnTabSelectedListener(this);

        swipeLayout.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, DividerDecoration.VERTICAL));
        // Rows are bound from the shared deals list. Views are recycled, so each bind sets every
        // conditional view state again.
        adapter = new BaseQuickAdapter<Deal, BaseViewHolder>(R.layout.item_deal, deals) {
            @Override
            protected void convert(BaseViewHolder helper, Deal item) {
                bindItem(helper, item);
            }

            protected void bindItem(final BaseViewHolder helper, final Deal item) {
                // Image paths that already start with http are used as they are. Any other path,
                // including a null one treated as empty, is prefixed with the server base and
                // passed through HttpHelper.address.
                String icon = FormUtils.nullToEmpty(item.getTingImg()).startsWith("http") ? item.getTingImg() : HttpHelper.address("https://www.server.example/h/" + item.getTingImg());
                x.image().bind((ImageView) helper.getView(R.id.item_icon), icon, HttpHelper.defaultImageOptions());
                helper.setText(R.id.item_title, FormUtils.nullToEmpty(item.getCourtText())).
                        setText(R.id.item_floor, item.getBuilding() + "幢" + item.getDoorNo()).
                        setText(R.id.item_price, NumberFormatUtils.formatMoney(item.getClosingCost()));
                TipTextView tipTextView = helper.getView(R.id.item_procedure);
                tipTextView.setTextWithTip(item.getFlow());

                final int dealId = item.getId();
                // dealType 3 rows show the manager name and the outlet, with a prefix, in place of
                // the creation date.
                if (dealType == 3) {
                    TipTextView tipTextView1 = helper.getView(R.id.item_shop_owner);
                    tipTextView1.setVisibility(View.VISIBLE);
                    tipTextView1.setTextWithTip(item.getMgrName());
                    TipTextView tipTextView2 = helper.getView(R.id.item_date);
                    tipTextView2.setPrefixText("门店：").setTextWithTip(item.getOutletName());
                } else {
                    TipTextView tipTextView1 = helper.getView(R.id.item_date);
                    tipTextView1.setTextWithTip(DateUtils.formatDate(item.getCreatedTime(), "yyyy-MM-dd"));
                }

                // Hidden first so that a recycled view which showed the button for another deal
                // does not keep it.
                helper.getView(R.id.item_warrant).setVisibility(View.GONE);
                // Only dealType 2 rows with no warrant officer yet (id 0) offer assignment. The
                // chosen officer comes back under request code 1.
                if (dealType == 2 && item.getWarrantOfficerId() == 0) {
                    TextView textView = helper.getView(R.id.item_warrant);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(R.string.item_deal_swipe_text2);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(view.getContext(), WarrantOfficerListActivity.class);
                            intent.putExtra("dealId", dealId);
                            startActivityForResult(intent, 1);
                        }
                    });
                }

                TextView detail = helper.getView(R.id.item_detail);
                detail.setText(R.string.item_deal_swipe_text);
                detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {//处理流程
                        Intent intent = new Intent(view.getContext(), DealProcedureExchangeAcitivity.class);
                        // The flow screen is told whether an officer is assigned and whether the
                        // flow is done (doneAt set). Its result comes back under request code 0.
                        intent.putExtra("id", dealId).putExtra("dealType", dealType).putExtra("isDesignated", item.getWarrantOfficerId() != 0).putExtra("isFlowFinished", item.getDoneAt() != null);
                        startActivityForResult(intent, 0);
                    }
                });

                // In picker mode, both the row area and the radio button return the deal id to the
                // caller, with a summary title built from court, floorage, decoration standard,
                // price and joined agent names, and then close this screen.
                if (needRadio) {
                    View.OnClickListener clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(view.getContext(), AddFinancialActivity.class);
                            intent.putExtra("dealId", dealId).putExtra("title", FormUtils.nullToEmpty(item.getCourtText()) + " " + item.getFloorage() + "平 "
                                    + FormUtils.nullToEmpty(item.getDecorationStandard()) + " " + NumberFormatUtils.formatMoney(item.getClosingCost()) + " 成交人 " + joinNames(item.getAgentNames()));
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    };
                    helper.getView(R.id.item_select).setOnClickListener(clickListener);
                    RadioButton radioButton = helper.getView(R.id.radio);
                    radioButton.setVisibility(View.VISIBLE);
                    radioButton.setOnClickListener(clickListener);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(R.layout.item_empty, recyclerView);
        adapter.setOnLoadMoreListener(this);

        // Tab 0 is selected at start, so the pending list is loaded first.
        loadPending();//默认加载代办
    }

    /**
     * dealType 2 gets the shop-owner menu and every other type gets the standard one.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (dealType == 2) {
            getMenuInflater().inflate(R.menu.menu_deal_shop_owner, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_deal, menu);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Load-more hook from the adapter; it only dispatches by tab.
     */
    @Override
    public void onLoadMoreRequested() {
        if (tabIndex == 0) {
            loadMorePending();
        } else if (tabIndex == 1) {
            loadMoreFinished();
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * The position is stored before refreshing because onRefresh picks the loader from tabIndex.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        tabIndex = tab.getPosition();
        onRefresh();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }
}
