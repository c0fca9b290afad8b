/*
 * Shows a paged list of exchange records, fetched from one of two server endpoints picked by
 * recordType. newInstance stores the type in the arguments, onCreate reads it back, and
 * onCreateView builds the list, its adapter and click handling, then asks for the first page. A
 * swipe reloads the first page, and the adapter's load-more callback fetches the next one. The
 * first-page and next-page loaders share pageIndex and the adapter, and each disables the other's
 * trigger while its request is in flight so they never overlap.
 */
package com.renveza.shherp.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.MyBalanceDetailActivity;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.RoomCustomerModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is itself both the swipe-refresh listener and the adapter's load-more listener;
 * both are registered in onCreateView.
 */
public class ExchangeRecordFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Only 0 and 1 lead to a request; any other value makes loadData, onRefresh and
     * onLoadMoreRequested do nothing.
     */
    private int recordType;
    /**
     * One-based number of the page last asked for; first-page loads reset it to 1, next-page loads
     * step it up and roll it back when they fail.
     */
    private int pageIndex = 1;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private BaseQuickAdapter adapter;

    public ExchangeRecordFragment() {
    }

    /**
     * The type goes into the arguments Bundle rather than a field, so onCreate can read it again
     * when the system recreates the fragment.
     */
    public static ExchangeRecordFragment newInstance(int type) {
        ExchangeRecordFragment fragment = new ExchangeRecordFragment();
        Bundle args = new Bundle();

        args.putInt(ARG_PARAM1, type);
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Picks the first-page loader for the current type; it is only called once views and adapter
     * exist.
     */
    private void loadData(){
        if (recordType == 0) {
            loadHouseFirstPage();
        } else if (recordType == 1) {
            loadCustomerFirstPage();
        }
    }

    /**
     * Load-more is switched off first so reaching the list's end cannot start a next-page request
     * while the first page is still loading.
     */
    private void loadHouseFirstPage() {
        pageIndex = 1;
        adapter.setEnableLoadMore(false);
        Map<String, String> map = new HashMap<>();
        map.put("pageNo", String.valueOf(pageIndex));
        // The page size of 20 must stay equal to the 20 that the next-page loaders compare against
        // to detect the last page.
        map.put("size", String.valueOf(20));
        HttpHelper.getWithQuery("https://www.server.example/h/houseexchangcontent", map, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // After a failed first page, load-more is turned back on even though the list may
                // still be empty.
                adapter.setEnableLoadMore(true);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Stops the spinner that the swipe gesture started.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData re = JSONObject.parseObject(result, ReturnData.class);
                    if (re.isSuccess()) {
                        List<RoomCustomerModel> data = JSONObject.parseArray(re.getContent(), RoomCustomerModel.class);
                        // setNewData replaces the whole list, so a refresh drops any pages
                        // appended earlier.
                        adapter.setNewData(data);
                        adapter.notifyDataSetChanged();
                    }
                    // Load-more is enabled only while the server's total exceeds what the list
                    // holds; with a total of 45 and 20 rows received it turns on, with a total of
                    // 20 it stays off. If isSuccess is false, the old rows stay and are compared
                    // against the total.
                    adapter.setEnableLoadMore(re.getTotal() > adapter.getData().size());

                }catch (Exception e){
                    // Parsing failures only show the exception message; load-more stays disabled
                    // in that case.
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Appends the next page. If the request fails, pageIndex is stepped back, so the next
     * attempt asks for the same page.
     */
    private void loadHouseNextPage() {
        pageIndex++;
        // Swipe refresh is blocked while a page is appended, so a refresh cannot reset pageIndex
        // and replace the list mid-append.
        refreshLayout.setEnabled(false);

        Map<String, String> map = new HashMap<>();
        map.put("pageNo", String.valueOf(pageIndex));
        map.put("size", String.valueOf(20));
        HttpHelper.getWithQuery("https://www.server.example/h/houseexchangcontent", map, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                pageIndex--;
                adapter.loadMoreFail();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                refreshLayout.setEnabled(true);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                try {
                    ReturnData re = JSONObject.parseObject(result, ReturnData.class);
                    if (re.isSuccess()) {
                        List<RoomCustomerModel> data = JSONObject.parseArray(re.getContent(), RoomCustomerModel.class);
                        adapter.addData(data);

                        // A short page marks the end: with a total of 45, pages come back with 20,
                        // 20 and 5 rows, and the third one ends paging. With exactly 40 rows the
                        // third request returns 0 rows, which also ends paging.
                        if (data.size() < 20) {
                            adapter.loadMoreEnd(false);
                        } else {
                            adapter.loadMoreComplete();
                        }
                    } else {
                        // A reply the server marks as failed is handled like a network error, with
                        // the same rollback and retry footer.
                        pageIndex--;
                        adapter.loadMoreFail();
                    }

                }catch (Exception e){
                    ToastUtils.showShort(e.getMessage());
                    pageIndex--;
                    adapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * Same flow as loadHouseFirstPage, using the customer endpoint.
     */
    private void loadCustomerFirstPage() {
        pageIndex = 1;
        adapter.setEnableLoadMore(false);
        Map<String, String> map = new HashMap<>();
        map.put("pageNo", String.valueOf(pageIndex));
        map.put("size", String.valueOf(20));
        HttpHelper.getWithQuery("https://www.server.example/h/costomerexchangecontent", map, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                adapter.setEnableLoadMore(true);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData re = JSONObject.parseObject(result, ReturnData.class);
                    if (re.isSuccess()) {
                        List<RoomCustomerModel> data = JSONObject.parseArray(re.getContent(), RoomCustomerModel.class);
                        adapter.setNewData(data);
                        adapter.notifyDataSetChanged();
                    }
                    adapter.setEnableLoadMore(re.getTotal() > adapter.getData().size());

                }catch (Exception e){
                    ToastUtils.showShort(e.getMessage());
                }




            }
        });
    }

    /**
     * Same flow as loadHouseNextPage, using the customer endpoint, including the pageIndex
     * rollback on any failure.
     */
    private void loadCustomerNextPage() {
        pageIndex++;
        refreshLayout.setEnabled(false);

        Map<String, String> map = new HashMap<>();
        map.put("pageNo", String.valueOf(pageIndex));
        map.put("size", String.valueOf(20));
        HttpHelper.getWithQuery("https://www.server.example/h/costomerexchangecontent", map, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                pageIndex--;
                adapter.loadMoreFail();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                refreshLayout.setEnabled(true);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                try {
                    ReturnData re = JSONObject.parseObject(result, ReturnData.class);
                    if (re.isSuccess()) {
                        List<RoomCustomerModel> data = JSONObject.parseArray(re.getContent(), RoomCustomerModel.class);
                        adapter.addData(data);

                        if (data.size() < 20) {
                            adapter.loadMoreEnd(false);
                        } else {
                            adapter.loadMoreComplete();
                        }
                    } else {
                        pageIndex--;
                        adapter.loadMoreFail();
                    }

                }catch (Exception e){
                    ToastUtils.showShort(e.getMessage());
                    pageIndex--;
                    adapter.loadMoreFail();
                }
            }
        });
    }



    /**
     * Called by the adapter when the list scrolls to its end while load-more is enabled.
     */
    @Override
    public void onLoadMoreRequested() {
        if (recordType == 0) {
            loadHouseNextPage();
        } else if (recordType == 1) {
            loadCustomerNextPage();
        }
    }

    /**
     * Called by the swipe gesture; it always restarts from page 1.
     */
    @Override
    public void onRefresh() {
        if (recordType == 0) {
            loadHouseFirstPage();
        } else if (recordType == 1) {
            loadCustomerFirstPage();
        }
    }

    private static final String ARG_PARAM1 = "param1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments recordType keeps its default of 0, so the house endpoint is used.
        if (getArguments() != null) {
            recordType = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_exchange_record, container, false);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });

        // The adapter starts with an empty list; rows arrive from the first-page loader.
        adapter = new BaseQuickAdapter<RoomCustomerModel, BaseViewHolder>(R.layout.item_exchange_record_fragment,new ArrayList<RoomCustomerModel>()) {
            @Override
            protected void convert(BaseViewHolder helper, RoomCustomerModel item) {
                // Rows whose status equals this literal get a "+" before the diamond amount, every
                // other status gets "-". A null status or a non-numeric createdTime throws here
                // while the row is bound.
                if(item.getStatus().equals("卖方")){
                    helper.setText(R.id.tv_date, DateUtils.formatDate(Long.parseLong(item.getCreatedTime()),"yyyy/MM/dd"))
                            .setText(R.id.tv_price,"+"+item.getDiamond())
                            .setText(R.id.tv_title,item.getStatus());
                }else{
                    helper.setText(R.id.tv_date, DateUtils.formatDate(Long.parseLong(item.getCreatedTime()),"yyyy/MM/dd"))
                            .setText(R.id.tv_price,"-"+item.getDiamond())
                            .setText(R.id.tv_title,item.getStatus());
                }

            }
        };
        // The load-more listener is set before the adapter is attached to the RecyclerView.
        adapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent i = new Intent(getActivity(), MyBalanceDetailActivity.class);
                // The detail screen gets "4" for type 0 and "5" for every other type.
                if (recordType == 0) {
                    i.putExtra("type", "4");
                } else {
                    i.putExtra("type", "5");
                }

                // ExchangeRecordFragment.this is needed because the callback's own adapter
                // parameter hides the field; the raw adapter type needs the cast to pass the row
                // as an extra.
                i.putExtra("house",(RoomCustomerModel)ExchangeRecordFragment.this.adapter.getData().get(position));
                startActivity(i);
            }
        });

        // The first load runs last because the loaders use adapter and refreshLayout, which are
        // only set above.
        loadData();
        return view;
    }


}
