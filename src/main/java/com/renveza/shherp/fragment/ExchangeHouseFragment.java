/*
 * The houses list is paged like the customer list: loadFirstPage resets to page 1 and replaces the
 * list contents, loadNextPage appends pages of 20, and loadSeq lets a next-page reply detect that
 * a reload has started since it was sent. Each row shows the house image, the price, a line with
 * the price per ㎡, a sole badge whose color depends on its age, and a set of tags in a flow
 * layout. A purchase can start from a row's button or from the long-press context menu, and both
 * go through a confirmation dialog.
 */
package com.renveza.shherp.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.ExchangeHouseActivity;
import com.renveza.shherp.model.House;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.adapter.adapter.CommonAdapter;
import com.renveza.shherp.ui.adapter.adapter.ViewHolder;
import com.renveza.shherp.ui.loadmore.LoadMoreListView;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.NumberFormatUtils;
import com.renveza.shherp.util.ToastUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

/**
 * Paged list of exchange houses held in the houses list. Pull-to-refresh, a RESULT_OK return
 * from an activity started here, and a successful purchase all reload it from page 1.
 */
public class ExchangeHouseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_PARAM1 = "param1";
    private int type;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    /**
     * The adapter is given this same list, so loads change it in place and then notify the
     * adapter.
     */
    private ArrayList<House> houses = new ArrayList<>();
    private CommonAdapter adapter;
    /**
     * Last requested page: reset to 1 on each reload, incremented before each next-page request,
     * and decremented again when that page's reply fails to parse.
     */
    private int pageNo = 1;
    /**
     * Incremented by each first-page load; next-page callbacks whose captured copy no longer
     * matches it are ignored.
     */
    private int loadSeq = 0;
    private FloatingActionButton fab;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ExchangeHouseFragment.
     */
    public static ExchangeHouseFragment newInstance(int type) {
        ExchangeHouseFragment fragment = new ExchangeHouseFragment();
        Bundle args = new Bundle();
        // Read back into type in onCreate.
        args.putInt(ARG_PARAM1, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Chooses the badge background from the hours between soleTime and now: 12 or more gives the
     * green drawable and fewer gives the yellow one, so 5 hours gives yellow and exactly 12 gives
     * green.
     */
    private void setSoleBadgeBackground(TextView textView, Date soleTime){
        long interval = DateUtils.hoursBetween(soleTime, new Date());
        if(interval >= 12){
            textView.setBackgroundResource(R.drawable.bg_green_stroke_green_solid_circle_half);
        }else{
            textView.setBackgroundResource(R.drawable.bg_yellow_stroke_yellow_solid_circle_half);
        }
    }

    private void refreshData(){
        // Used for the first load at the end of onCreateView.
        loadFirstPage();
    }

    private void loadFirstPage() {
        // Load-more is turned off while page 1 loads, so no page-2 request can add to a list that
        // is about to be cleared.
        listView.setLoadMoreEnable(false);
        // Incrementing the generation makes next-page replies already in flight be discarded.
        ++loadSeq;
        pageNo = 1;
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        HttpHelper.getWithQuery("https://www.server.example/h/house/exchange", params, new JsonCallback<String>() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On failure the spinner stops and the footer shows no-more-data.
                refreshLayout.setRefreshing(false);
                listView.setLoadMoreViewTextNoMoreData();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // Stopped before parsing, so the spinner also stops when parsing throws.
                    refreshLayout.setRefreshing(false);
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    // On a failed result the old rows are kept; the size check below still runs on
                    // them.
                    if (returnData.isSuccess()) {
                        houses.clear();
                        List<House> houseList = JSONObject.parseArray(returnData.getContent(), House.class);
                        houses.addAll(houseList);
                        adapter.notifyDataSetChanged();
                    }
                    // A first page under 20 rows ends paging; a full page of 20 enables load-more,
                    // and later pages end it by comparing with the total.
                    if (houses.size() < 20) {
                        listView.setLoadMoreViewTextNoMoreData();
                    } else {
                        listView.setLoadMoreEnable(true);
                    }
                } catch (Exception e) {
                    // Exceptions are reported only as a toast with their message.
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Registered on listView; each callback requests the next page.
     */
    private LoadMoreListView.LoadMoreListener loadMoreListener = new LoadMoreListView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadNextPage();
        }
    };

    private void loadNextPage() {
        // Captured so the callbacks can detect a reload that started after this request.
        final int seq = loadSeq;
        pageNo++;
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        HttpHelper.getWithQuery("https://www.server.example/h/house/exchange", params, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Errors from an older request are ignored, so the footer of the new list is not
                // changed.
                if (seq == loadSeq) {
                    listView.setLoadMoreViewTextNoMoreData();
                }
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // A reload has already replaced the list, so this page belongs to older data and
                // is dropped.
                if (seq != loadSeq) {
                    return;
                }
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<House> houseList = JSONObject.parseArray(returnData.getContent(), House.class);
                        houses.addAll(houseList);
                    }
                    // Notified and completed even when the server reports failure.
                    adapter.notifyDataSetChanged();
                    listView.loadMoreComplete();
                    // With a total of 30, page 1 gives 20 rows and page 2 adds 10; 30 >= 30 then
                    // shows no-more-data.
                    if (houses.size() >= returnData.getTotal()) {
                        listView.setLoadMoreViewTextNoMoreData();
                    }
                } catch (Exception e) {
                    // Stepping back lets the next load-more ask for the same page again, and
                    // loadMoreComplete ends the footer's loading state.
                    pageNo--;
                    listView.loadMoreComplete();
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Swipe-to-refresh reloads page 1; loadFirstPage's callbacks stop the spinner.
        loadFirstPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            // Any RESULT_OK reloads, whatever the requestCode; the floating button uses request
            // code 1.
            case Activity.RESULT_OK:
                loadFirstPage();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.buy_house:
                // Context item selections are offered to each fragment in turn, so an item whose
                // row is not a child of this listView is passed on by returning false.
                if (info == null || info.targetView.getParent() != listView) {
                    return false;
                }
                new android.app.AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("确定购买吗？").setPositiveButton("确定",new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> params = new HashMap<>();
                        // The long-pressed row's position is the index into houses; the house id
                        // goes into the buy path and params is empty.
                        HttpHelper.getWithQuery(String.format("https://www.server.example/h/house/exchange/buy/%s", houses.get(info.position).getId()), params, new JsonCallback<String>() {

                            @Override
                            public void onSuccess(String result) {
                                super.onSuccess(result);
                                try {
                                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                                    if (returnData.isSuccess()) {
                                        ToastUtils.showShort("购买成功！");
                                        // After a successful purchase the list reloads from page
                                        // 1.
                                        loadFirstPage();
                                    }
                                } catch (Exception e) {
                                    ToastUtils.showShort(e.getMessage());
                                }
                            }
                        });
                    }
                }).setNegativeButton("取消",null).show();
                // Returning true marks the item as handled.
                return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, type stays 0.
            type = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getActivity().getMenuInflater();
        // Every long-pressed row of listView gets the house exchange menu.
        inflater.inflate(R.menu.menu_house_exchange, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same exchange layout as the customer list: a swipe layout, a list and a
        // floating button.
        View view = inflater.inflate(R.layout.fragment_exchange, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        listView = (LoadMoreListView) view.findViewById(R.id.lv_list);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        adapter = new CommonAdapter<House>(getActivity(), R.layout.item_house_exchange_other, houses) {
            @Override
            protected void convert(ViewHolder holder, final House house, final int position) {
                ImageView ivUrl = (ImageView) holder.getView(R.id.iv_url);
                // The image URL gets an http prefix, and null is passed to scaledImageOptions in
                // place of a scale type.
                x.image().bind(ivUrl, FormUtils.withHttpPrefix(house.getTingImg()), HttpHelper.scaledImageOptions(null));
                // The line under the name is the floor (when not null) followed by a wide space,
                // then the floorage in ㎡, then the price per ㎡: with a null floor, floorage 80 and
                // price 2000000, formatDecimal receives 25000; a floorage of 0 shows 0元/㎡ without
                // dividing.
                holder.setText(R.id.tv_name, FormUtils.nullToEmpty(house.getCourtText()))
                        .setText(R.id.tv_price, NumberFormatUtils.formatMoney(house.getPrice()))
                        .setText(R.id.tv_cCoin, house.getDiamond() + "")
                        .setText(R.id.tv_cName, house.getCreateName())
                        .setText(R.id.tv_text, (house.getFloor() == null ? "" : (house.getFloor() + "　")) + house.getFloorage() + "㎡　" + (house.getFloorage() == 0 ? "0元/㎡" : NumberFormatUtils.formatDecimal(house.getPrice() / house.getFloorage()) + "元/㎡"));
                final TextView tvSoleBadge = (TextView) holder.getView(R.id.tv_dujia);
                // soleTime is read as epoch milliseconds; the background is set even when the
                // badge is then hidden because isSole is false.
                setSoleBadgeBackground(tvSoleBadge, new Date(house.getSoleTime()));
                tvSoleBadge.setVisibility(house.isSole() ? View.VISIBLE : View.GONE);

                // Four tags: the shi, ting and wei counts joined into one layout label, a two-year
                // label chosen by isPocYear, the decoration standard, and the use.
                String[] tags = new String[]{house.getShi() + "室" + house.getTing() + "厅" + house.getWei() + "卫", house.isPocYear() ? "满两年" : "不满两年", house.getDecorationStandard(), house.getUse()};
                final LayoutInflater layoutInflater = LayoutInflater.from(context);
                final TagFlowLayout flowLayout = (TagFlowLayout) holder.getView(R.id.flow_layout);
                // A new TagAdapter is set on every bind, so the flow layout always shows the tags
                // of the house now bound to the row.
                flowLayout.setAdapter(new TagAdapter<String>(tags) {

                    @Override
                    public View getView(FlowLayout parent, int position, String s) {
                        return createTagView(parent, position, s);
                    }

                    public View createTagView(FlowLayout parent, int position, String s) {
                        // The view is inflated with flowLayout as parent for its layout params but
                        // is not attached; the flow layout adds the returned view itself.
                        TextView tagView = (TextView) layoutInflater.inflate(R.layout.tv_flow_layout, flowLayout, false);
                        tagView.setText(s);
                        return tagView;
                    }
                });
                final TextView tvCbuy = (TextView) holder.getView(R.id.tv_cBuy);
                // The listener is reset on every bind, so it captures the position of the row now
                // shown.
                tvCbuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new android.app.AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("确定购买吗？").setPositiveButton("确定",new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Map<String, String> params = new HashMap<>();
                                // Indexes houses by the position captured at bind time and calls
                                // the same buy endpoint as the context menu.
                                HttpHelper.getWithQuery(String.format("https://www.server.example/h/house/exchange/buy/%s", houses.get(position).getId()), params, new JsonCallback<String>() {

                                    @Override
                                    public void onSuccess(String result) {
                                        super.onSuccess(result);
                                        try {
                                            ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                                            if (returnData.isSuccess()) {
                                                ToastUtils.showShort("购买成功！");
                                                loadFirstPage();
                                            }
                                        } catch (Exception e) {
                                            ToastUtils.showShort(e.getMessage());
                                        }
                                    }
                                });
                            }
                        }).setNegativeButton("取消",null).show();
                    }
                });
            }
        };

        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(loadMoreListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ExchangeHouseActivity.class);
                // The result comes back to onActivityResult.
                startActivityForResult(intent, 1);
            }
        });
        // The first load runs last, after the adapter and listeners are set up.
        refreshData();
        return view;
    }

}
