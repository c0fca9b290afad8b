/*
 * Lists customers matched to one House, either recommended (mode 0) or similar (mode 1), in pages
 * of five. mode and house come from the arguments written by newInstance. Every request sends the
 * house's use, down payment and school need. loadData and onRefresh call loadRecommend or
 * loadSimilar, which reset pageNo and replace the rows. onLoadMoreRequested picks the endpoint
 * from mode, advances pageNo, appends rows and rolls the page back on any failure. Each row has a
 * contact button that opens DialogContactActivity for that customer.
 */
package com.renveza.shherp.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.DialogContactActivity;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.NumberFormatUtils;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.model.Customer;
import com.renveza.shherp.model.House;
import com.renveza.shherp.model.ReturnData;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class SoleFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private BaseQuickAdapter adapter;

    /**
     * 0 selects recommended and 1 selects similar customers. Other values make loadData and
     * onRefresh send nothing, while onLoadMoreRequested treats any non-zero value as similar.
     */
    private int mode;
    /**
     * The House the matches are for. When it is null, loadData and onRefresh send no request and
     * the list stays empty.
     */
    private House house;

    private int pageNo = 1;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 模式：0为推荐客户，1为相似客户
     * @param param2 房源对象
     * @return new instance of fragment SoleFragment.
     */
    public static SoleFragment newInstance(int param1, House param2) {
        SoleFragment fragment = new SoleFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        // Stored as a Parcelable, so the House survives in the arguments when the fragment is
        // recreated.
        args.putParcelable(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Picks the first-page loader from mode; onRefresh repeats the same choice.
     */
    private void loadData() {
        if (house != null) {
            if (mode == 0) {
                loadRecommend();
            } else if (mode == 1) {
                loadSimilar();
            }
        }
    }

    /**
     * Loads page 1 of recommended customers and replaces the rows, with load-more off while in
     * flight. The page size of 5 matches the size and the short-page check in onLoadMoreRequested.
     */
    private void loadRecommend() {
        pageNo = 1;
        adapter.setEnableLoadMore(false);
        Map<String, String> params = new HashMap<>();
        params.put("use", house.getUse());
        params.put("downPayment", String.valueOf(house.getDownPayment()));
        // The boolean is sent as the text "true" or "false".
        params.put("schoolNeed", String.valueOf(house.isSchoolNeed()));
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(5));
        JsonCallback<String> callback = new JsonCallback<String>() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // After a failed load, load-more is switched back on so a scroll to the end can
                // still try.
                adapter.setEnableLoadMore(true);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Stops the pull-to-refresh spinner whatever the outcome.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<Customer> customers = JSONObject.parseArray(returnData.getContent(), Customer.class);
                        adapter.setNewData(customers);
                        adapter.notifyDataSetChanged();
                    }
                    // Load-more stays on while the server total exceeds the rows held: total 12
                    // with 5 rows gives true, and total 4 with 4 rows gives false.
                    adapter.setEnableLoadMore(returnData.getTotal() > adapter.getData().size());
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        };
        HttpHelper.getWithQuery("https://www.app-server.example/h/customer/recommend", params, callback);
    }

    /**
     * Same query and handling as loadRecommend; only the endpoint differs.
     */
    private void loadSimilar() {
        pageNo = 1;
        adapter.setEnableLoadMore(false);
        Map<String, String> params = new HashMap<>();
        params.put("use", house.getUse());
        params.put("downPayment", String.valueOf(house.getDownPayment()));
        params.put("schoolNeed", String.valueOf(house.isSchoolNeed()));
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(5));
        JsonCallback<String> callback = new JsonCallback<String>() {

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
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<Customer> customers = JSONObject.parseArray(returnData.getContent(), Customer.class);
                        adapter.setNewData(customers);
                        adapter.notifyDataSetChanged();
                    }
                    // The same total-versus-rows rule as in loadRecommend decides whether
                    // load-more stays on.
                    adapter.setEnableLoadMore(returnData.getTotal() > adapter.getData().size());
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        };
        HttpHelper.getWithQuery("https://www.app-server.example/h/customer/similar", params, callback);
    }

    @Override
    public void onRefresh() {
        // Same dispatch as loadData: nothing is requested without a house, and nothing for modes
        // other than 0 or 1.
        if (house != null) {
            if (mode == 0) {
                loadRecommend();
            } else if (mode == 1) {
                loadSimilar();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mode = getArguments().getInt(ARG_PARAM1);
            // getParcelable returns null when the key is absent, which leaves house null and
            // loading off.
            house = getArguments().getParcelable(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sole, container, false);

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

        // The adapter starts empty; rows arrive from the first-page loaders and from
        // onLoadMoreRequested.
        adapter = new BaseQuickAdapter<Customer, BaseViewHolder>(R.layout.item_sole, new ArrayList<Customer>()) {
            // Binds one Customer row; convert delegates here. Each binding attaches a contact
            // listener that captures this row's item.
            protected void convertItem(BaseViewHolder holder, final Customer item) {
                View btContact = holder.getView(R.id.tv_contact);
                btContact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DialogContactActivity.class);
                        // DialogContactActivity receives the kind "customer" and the customer's
                        // id.
                        intent.putExtra("type", "customer");
                        intent.putExtra("id", item.getId());
                        startActivity(intent);
                    }
                });
                ImageView ivUrl = (ImageView) holder.getView(R.id.iv_url);
                TextView tvIntentTag = (TextView) holder.getView(R.id.tv_intent_tag);
                // Loads the profile image through xUtils, centered inside the view, after
                // FormUtils.withHttpPrefix prepares the path.
                x.image().bind(ivUrl, FormUtils.withHttpPrefix(item.getProfile()), HttpHelper.scaledImageOptions(ImageView.ScaleType.CENTER_INSIDE));
                // getCreatedTime() is passed to Date(long), so it is read as epoch milliseconds.
                // Each labelled line passes its prefix both inside the full text and as the
                // gray-colored part.
                holder.setText(R.id.tv_label, FormUtils.nullToEmpty(item.getRankView()))
                        .setText(R.id.tv_name, FormUtils.nullToEmpty(item.getName()))
                        .setText(R.id.tv_how_long, DateUtils.timeAgo(new Date(item.getCreatedTime())))
                        .setText(R.id.tv_use, FormUtils.buildHighlightText(ContextCompat.getColor(mContext, R.color.font_color_gray), "购房用途：" + FormUtils.nullToEmpty(item.getUse()), "购房用途："))
                        .setText(R.id.tv_down_payment, FormUtils.buildHighlightText(ContextCompat.getColor(mContext, R.color.font_color_gray), "首付：" + NumberFormatUtils.formatMoney(item.getDownPayment()), "首付："))
                        .setText(R.id.tv_price_max, FormUtils.buildHighlightText(ContextCompat.getColor(mContext, R.color.font_color_gray), "购买力：" + NumberFormatUtils.formatMoney(item.getPriceMax()), "购买力："))
                        .setText(R.id.tv_intent, FormUtils.buildHighlightText(ContextCompat.getColor(mContext, R.color.font_color_gray), "意向小区：" + FormUtils.nullToEmpty(item.getCourtText()), "意向小区："));
                // The intent tag is hidden when the court text is null or empty, and shown
                // otherwise.
                tvIntentTag.setVisibility(item.getCourtText() == null || "".equals(item.getCourtText()) ? View.GONE : View.VISIBLE);
            }

            @Override
            protected void convert(BaseViewHolder helper, Customer item) {
                convertItem(helper, item);
            }
        };
        // Registering the load-more listener routes end-of-list scrolling to onLoadMoreRequested.
        adapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);

        // The first load comes after the adapter is attached, because the loaders use it
        // immediately.
        loadData();
        return view;
    }

    /**
     * Appends the next page for the current mode. Pull-to-refresh is disabled until onFinished, so
     * a refresh cannot reset pageNo while this page is in flight.
     */
    @Override
    public void onLoadMoreRequested() {
        refreshLayout.setEnabled(false);
        // pageNo is advanced before sending; each failure path decrements it, so a retry asks for
        // the same page.
        pageNo++;
        Map<String, String> params = new HashMap<>();
        params.put("use", house.getUse());
        params.put("downPayment", String.valueOf(house.getDownPayment()));
        params.put("schoolNeed", String.valueOf(house.isSchoolNeed()));
        params.put("pageNo", String.valueOf(pageNo));
        // The page size of 5 must match the first-page loaders and the short-page check below.
        params.put("size", String.valueOf(5));
        HttpHelper.getWithQuery(mode == 0 ? "https://www.app-server.example/h/customer/recommend"
                : "https://www.app-server.example/h/customer/similar", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<Customer> customers = JSONObject.parseArray(returnData.getContent(), Customer.class);
                        adapter.addData(customers);
                        // A page shorter than 5 rows ends the list; pages of 5, 5 and 3 rows stop
                        // at the third because 3 < 5. An empty page also ends it.
                        if (customers.size() < 5) {
                            adapter.loadMoreEnd(false);
                        } else {
                            adapter.loadMoreComplete();
                        }
                    } else {
                        // A reply the server marks as failed is handled like a network error: the
                        // page is rolled back and the adapter shows its failure state.
                        pageNo--;
                        adapter.loadMoreFail();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                    pageNo--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Rolls the page back and lets the adapter offer a retry of the same page.
                pageNo--;
                adapter.loadMoreFail();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Re-enables pull-to-refresh once the page request has finished, whatever the
                // outcome.
                refreshLayout.setEnabled(true);
            }
        });
    }
}
