/*
 * Shows a paged ranking list for one of three ranking kinds, chosen by an integer passed to
 * newInstance together with a sort value that is forwarded as the "by" query parameter. onCreate
 * reads both values back from the arguments. onCreateView builds the swipe-refresh list and the
 * row adapter, then issues the first request. Pull-to-refresh and the first load go through
 * requestRank, which resets pageNo to 1 and replaces the rows; scrolling to the end goes through
 * requestMoreRank, which advances pageNo and appends rows. Each row also has a like button that
 * posts the row's id and raises the shown count on success.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.model.Rank;
import com.renveza.shherp.model.ReturnData;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RankFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RankFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Bundle keys for the sort value and the ranking kind; newInstance writes them and onCreate
     * reads them under the same keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private BaseQuickAdapter adapter;

    /**
     * Sent unchanged as the "by" query parameter of every page request.
     */
    private int sortBy;
    /**
     * Picks the endpoint: 1, 2 and 3 each map to one ranking endpoint. Any other value means
     * requestRankByType, onRefresh and onLoadMoreRequested send nothing. It also decides the
     * "type" sent with a like.
     */
    private int rankType;

    /**
     * Last page requested, 1-based; requestRank resets it, requestMoreRank advances it, and every
     * load-more failure path moves it back.
     */
    private int pageNo = 1;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 排序方式（请求参数 by）
     * @param param2 排行类型, 1 sole，2 performance，3 hcDevelop
     * @return A new instance of fragment RankFragment.
     */
    public static RankFragment newInstance(int param1, int param2) {
        // The values go into the arguments Bundle rather than fields, so the framework can hand
        // them back to onCreate when it recreates the fragment.
        RankFragment fragment = new RankFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putInt(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loads page 1 and replaces the adapter's rows. Load-more is switched off while this request
     * runs, so a scroll to the end cannot send a page request that would race with the reset of
     * pageNo.
     */
    private void requestRank(String url, int by) {
        pageNo = 1;
        adapter.setEnableLoadMore(false);
        Map<String, String> params = new HashMap<>();
        params.put("by", String.valueOf(by));
        params.put("pageNo", String.valueOf(pageNo));
        // The page size of 20 matches the size and the short-page check in requestMoreRank;
        // changing one without the other breaks end-of-list detection.
        params.put("size", String.valueOf(20));
        JsonCallback<String> callback = new JsonCallback<String>() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // After a failed refresh, load-more is turned back on so the list can still be
                // scrolled to retry.
                adapter.setEnableLoadMore(true);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Stops the pull-to-refresh spinner whether the refresh succeeded or not.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<Rank> rankList = JSONObject.parseArray(returnData.getContent(), Rank.class);
                        adapter.setNewData(rankList);
                        adapter.notifyDataSetChanged();
                    }
                    // Load-more stays on only while the server total exceeds the rows held. For
                    // example, total 45 with 20 rows loaded gives 45 > 20, so it stays on; total
                    // 12 with 12 rows turns it off. This also runs when isSuccess is false, and
                    // then it compares against the rows already shown.
                    adapter.setEnableLoadMore(returnData.getTotal() > adapter.getData().size());
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                    // On a parse failure the message is shown as a toast and load-more is
                    // re-enabled, as in onError.
                    adapter.setEnableLoadMore(true);
                }
            }
        };
        HttpHelper.getWithQuery(url, params, callback);
    }

    /**
     * Maps rankType to its endpoint, using the same mapping as onRefresh; onCreateView calls it
     * for the first load.
     */
    private void requestRankByType() {
        if (rankType == 1) {
            requestRank("https://www.app-server.example/h/rank/sole", sortBy);
        } else if (rankType == 2) {
            requestRank("https://www.app-server.example/h/rank/performance", sortBy);
        } else if (rankType == 3) {
            requestRank("https://www.app-server.example/h/rank/hcDevelop", sortBy);
        }
    }

    /**
     * Appends the next page of the same ranking. Pull-to-refresh is disabled until onFinished, so
     * a refresh cannot reset pageNo or replace rows while this page is in flight.
     */
    private void requestMoreRank(String url, int by) {
        refreshLayout.setEnabled(false);
        // pageNo is advanced before sending. Each failure branch below decrements it, so the
        // adapter's retry asks for the same page again.
        pageNo++;
        Map<String, String> params = new HashMap<>();
        params.put("by", String.valueOf(by));
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        JsonCallback<String> callback = new JsonCallback<String>() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                pageNo--;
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
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<Rank> rankList = JSONObject.parseArray(returnData.getContent(), Rank.class);
                        adapter.addData(rankList);
                        // A page shorter than 20 rows is taken as the last one. For example, pages
                        // of 20, 20 and 7 rows end at the third page because 7 < 20. If the total
                        // is an exact multiple of 20, the next request returns 0 rows and ends the
                        // list.
                        if (rankList.size() < 20) {
                            adapter.loadMoreEnd(false);
                        } else {
                            adapter.loadMoreComplete();
                        }
                    } else {
                        // A reply the server marks as failed is treated like a network error: the
                        // page number is rolled back and the adapter shows its failure state.
                        pageNo--;
                        adapter.loadMoreFail();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                    pageNo--;
                    adapter.loadMoreFail();
                }
            }
        };
        HttpHelper.getWithQuery(url, params, callback);
    }

    @Override
    public void onRefresh() {
        // The pull-to-refresh entry point; it reloads page 1 of the same endpoint that rankType
        // selects for the first load.
        if (rankType == 1) {
            requestRank("https://www.app-server.example/h/rank/sole", sortBy);
        } else if (rankType == 2) {
            requestRank("https://www.app-server.example/h/rank/performance", sortBy);
        } else if (rankType == 3) {
            requestRank("https://www.app-server.example/h/rank/hcDevelop", sortBy);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay 0, so no ranking request is sent.
        if (getArguments() != null) {
            sortBy = getArguments().getInt(ARG_PARAM1);
            rankType = getArguments().getInt(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rank, container, false);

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
        // The adapter starts with an empty list; rows arrive from requestRank and requestMoreRank.
        adapter = new BaseQuickAdapter<Rank, BaseViewHolder>(R.layout.item_rank, new ArrayList<Rank>()) {
            // Binds one Rank row; convert delegates here. Each binding attaches a fresh like
            // listener that captures this row's holder and item.
            protected void convertItem(final BaseViewHolder holder, final Rank rank) {
                holder.getView(R.id.iv_star).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> params = new HashMap<>();
                        // For a like, kind 2 sends type 1 and kind 3 sends type 2; kind 1 sends
                        // only the id.
                        params.put("id", "" + rank.getId());
                        if (rankType == 2) {
                            params.put("type", "1");
                        } else if (rankType == 3) {
                            params.put("type", "2");
                        }
                        JsonCallback<String> callback = new JsonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                super.onSuccess(result);
                                try {
                                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                                    if (returnData.isSuccess()) {
                                        ToastUtils.showShort("点赞成功！");
                                        TextView textView = (TextView) holder.getView(R.id.tv_stars);
                                        // Reads the count currently shown in the row and writes it
                                        // back plus one, so "7" becomes "8". The Rank item itself
                                        // is left unchanged.
                                        int stars = FormUtils.parseIntSafe(textView.getText().toString());
                                        holder.setText(R.id.tv_stars, "" + (++stars));
                                    }
                                } catch (Exception e) {
                                    ToastUtils.showShort(e.getMessage());
                                }
                            }
                        };
                        HttpHelper.postWithParams("https://www.app-server.example/h/rank/like", params, callback);
                    }
                });

                Button btTop = (Button) holder.getView(R.id.iv_top);
                // The badge background follows adapter position: positions 0, 1 and 2 get the
                // first, second and third drawables, and every later row shares one. The badge
                // text is the server's rank value, not the position.
                switch (holder.getAdapterPosition()) {
                    case 0:
                        btTop.setBackgroundResource(R.drawable.first);
                        break;
                    case 1:
                        btTop.setBackgroundResource(R.drawable.second);
                        break;
                    case 2:
                        btTop.setBackgroundResource(R.drawable.third);
                        break;
                    default:
                        btTop.setBackgroundResource(R.drawable.fourth_and_other);
                }
                if (btTop != null) {
                    btTop.setText(String.valueOf(rank.getRank()));
                }
                // Loads the avatar through the xUtils image loader with circular options, after
                // FormUtils.withHttpPrefix prepares the profile path.
                x.image().bind((ImageView) holder.getView(R.id.iv_head), FormUtils.withHttpPrefix(rank.getProfile()), HttpHelper.defaultCircularOptions());
                holder.setText(R.id.tv_name, FormUtils.nullToEmpty(rank.getName()));
                holder.setText(R.id.tv_text, String.valueOf(rank.getPoint()))
                        .setText(R.id.tv_stars, String.valueOf(rank.getLike()));
            }

            @Override
            protected void convert(BaseViewHolder helper, Rank item) {
                convertItem(helper, item);
            }
        };
        // Registering the load-more listener routes end-of-list scrolling to onLoadMoreRequested.
        adapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);
        // The first load comes after the adapter is set, because requestRank uses the adapter
        // immediately.
        requestRankByType();
        return view;
    }

    @Override
    public void onLoadMoreRequested() {
        if (rankType == 1) {
            requestMoreRank("https://www.app-server.example/h/rank/sole", sortBy);
        } else if (rankType == 2) {
            requestMoreRank("https://www.app-server.example/h/rank/performance", sortBy);
        } else if (rankType == 3) {
            requestMoreRank("https://www.app-server.example/h/rank/hcDevelop", sortBy);
        }
    }

}
