/*
 * Searches courts by school: typing in the search box fetches matching school names into a popup
 * under it, picking a name fetches that school's courts into a pull-to-refresh list, and tapping a
 * court opens HouseListActivity for it. The keyword field is the shared state: the query listener
 * and the popup click write it, and loadSchoolAreas reads it on every pick and every
 * pull-to-refresh. The suggestions list is the popup adapter's own backing list, so it is cleared
 * and refilled in place rather than replaced. onCreate builds both adapters before it sets the
 * initial query, because setting the query can start a suggestion request whose callbacks use
 * them.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.activity.sample.DividerDecoration;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.SchoolCourt;
import com.renveza.shherp.ui.TipTextView;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private int pageNum = 1;
    private BaseQuickAdapter<SchoolCourt, BaseViewHolder> courtAdapter;
    private SearchView searchView;
    private ListPopupWindow suggestionPopup;
    private ArrayAdapter<String> suggestionAdapter;
    /**
     * Written by the query listener, for non-empty text only, and by a suggestion pick;
     * loadSchoolAreas sends it trimmed as schoolName.
     */
    private String keyword = "";
    /**
     * Backing list handed to suggestionAdapter in onCreate; searchSchools changes it in place so
     * the adapter sees new names after notifyDataSetChanged.
     */
    private List<String> suggestions = new ArrayList<>();

    /**
     * 通过keyword获取SchoolArea并更新本界面
     */
    private void loadSchoolAreas() {
        Map<String, String> params = new HashMap<>();
        // Trimmed here, while searchSchools sends its argument as typed, so a name with
        // surrounding spaces queries courts without them.
        params.put("schoolName", keyword.toString().trim());
        showLoading("");

        HttpHelper.getWithQuery("https://www.erp.example/h/court/schoolArea", params, new JsonCallback<String>() {
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                super.onError(throwable, isOnCallback);
            }

            @Override
            public void onFinished() {
                hideLoading();
                // Stops the spinner when this load came from a pull-to-refresh and ends any
                // load-more state, so the list accepts the next gesture.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

                if (courtAdapter.isLoading()) {
                    courtAdapter.loadMoreComplete();
                }
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    // A response whose success flag is false leaves the current list as it was;
                    // only a successful one replaces it.
                    if (returnData.isSuccess()) {
                        List<SchoolCourt> courts = JSONObject.parseArray(returnData.getContent(), SchoolCourt.class);
                        // setNewData swaps in the whole result, so each pick or refresh shows only
                        // that school's courts instead of appending a page.
                        courtAdapter.setNewData(courts);
                        courtAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    // Parse failures, such as content that is not a court array, appear as a short
                    // toast of the exception message instead of escaping the callback.
                    ToastUtils.showShort(ex.getMessage());
                }
            }


        });
    }

    /**
     * 搜索建议
     */
    private void searchSchools(String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("schoolName", keyword);
        showLoading("");

        // Same request shape as loadSchoolAreas but against the school endpoint; its onFinished
        // also resets the refresh and load-more state.
        HttpHelper.getWithQuery("https://www.erp.example/h/court/school", params, new JsonCallback<String>() {
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                super.onError(throwable, isOnCallback);
            }

            @Override
            public void onFinished() {
                hideLoading();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

                if (courtAdapter.isLoading()) {
                    courtAdapter.loadMoreComplete();
                }
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<String> schoolNames = JSONObject.parseArray(returnData.getContent(), String.class);
                        suggestions.clear();
                        // Replaces rather than appends, so the popup lists only the names from the
                        // latest reply.
                        suggestions.addAll(schoolNames);

                        suggestionAdapter.notifyDataSetChanged();
                        // The popup is shown after every successful reply, even when the list came
                        // back empty.
                        suggestionPopup.show();
                    }
                } catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                }
            }
        });
    }

    /**
     * Pull-to-refresh reloads courts for the current keyword, not the suggestions.
     */
    @Override
    public void onRefresh() {
        loadSchoolAreas();
    }

    @Override
    public void onLoadMoreRequested() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        searchView = (SearchView) findViewById(R.id.sv_search);

        initTitleBar();
        setTitleText(getResources().getString(R.string.school_area));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only refreshes suggestions; courts load only from a suggestion pick
                // or a pull-to-refresh. Returning true marks the submit as handled.
                keyword = query;
                searchSchools(keyword);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the box is ignored, so keyword and the popup keep the last non-empty
                // text; every other change fires one suggestion request.
                if (!"".equals(newText)) {
                    keyword = newText;
                    searchSchools(keyword);
                }
                return true;
            }
        });

        /// 更改字体大小
        int textViewId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        // The previous line resolves the platform SearchView's inner text field by its id name so
        // its size and colours can be styled directly.
        TextView tv = (TextView) searchView.findViewById(textViewId);
        // 12 scaled pixels, so the input text follows the user's font-size setting.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);  //输入文字
        tv.setTextColor(ContextCompat.getColor(this, R.color.font_color_black));
        tv.setHintTextColor(ContextCompat.getColor(this, R.color.font_color_gray));

        refreshLayout.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, DividerDecoration.VERTICAL));

        // 对楼盘点击进行处理
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(SearchActivity.this, HouseListActivity.class);
                // houseCase 2 with a courtId; the shop-manager menu opens the same screen with
                // houseCase 1 and no court.
                intent.putExtra("houseCase", 2);
                // position indexes the adapter's current data, so the id is that of the court in
                // the tapped row.
                intent.putExtra("courtId", ((SchoolCourt) adapter.getData().get(position)).getId());
                startActivity(intent);
            }
        });

        // Raw adapter starting from an empty list; convert casts each item to SchoolCourt and
        // hands it to bindCourt.
        courtAdapter = new BaseQuickAdapter(R.layout.item_school_area_court,
                new ArrayList<SchoolCourt>(1)) {
            protected void bindCourt(BaseViewHolder helper, SchoolCourt item) {
                // For example, a houseCount of 12 shows 在售12套.
                helper.setText(R.id.tv_sellingNum, "在售" + item.getHouseCount() + "套");

                Uri imgUri = Uri.parse(FormUtils.withHttpPrefix(item.getImg()));
                RequestOptions options = new RequestOptions();
                options.centerCrop()
                        .placeholder(R.drawable.default_image)
                        .error(R.drawable.default_image);
                // Loads the image centre-cropped into the row icon, showing default_image while
                // loading and on failure; thumbnail(0.1f) first shows a tenth-size version.
                Glide.with(mContext)
                        .load(imgUri)
                        .apply(options)
                        .thumbnail(0.1f)
                        .into((ImageView) helper.getView(R.id.icon));


                helper.setText(R.id.tv_text, item.getText());
                ((TipTextView) helper.getView(R.id.tv_property_company)).setTextWithTip(item.getPropertyCompany());
                ((TipTextView) helper.getView(R.id.tv_build_year)).setTextWithTip(item.getBuiltYear());
                ((TipTextView) helper.getView(R.id.tv_property_fee)).setTextWithTip(item.getPropertyFee() + "元");
                // Average price rounded half-up to two decimals, e.g. 45678.125 shows
                // 均价45678.13元/㎡; a null price leaves the number out.
                helper.setText(R.id.tv_priceAvg, "均价" +
                        (item.getPriceAvg() == null ? "" : item.getPriceAvg().setScale(2, RoundingMode.HALF_UP)) +
                        "元/㎡");
            }

            @Override
            protected void convert(BaseViewHolder baseViewHolder, Object listItem) {
                SchoolCourt item = (SchoolCourt) listItem;
                bindCourt(baseViewHolder, item);
            }
        };
        recyclerView.setAdapter(courtAdapter);

        // Backed directly by the suggestions field, so the in-place updates in searchSchools reach
        // the popup.
        suggestionAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, suggestions);
        suggestionPopup = new ListPopupWindow(this);
        suggestionPopup.setAdapter(suggestionAdapter);
        // Anchoring places the popup right below the search box.
        suggestionPopup.setAnchorView(searchView);
        suggestionPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                suggestionPopup.dismiss();
                // The picked name becomes the keyword for this load and for later
                // pull-to-refreshes; the search box text itself is left unchanged.
                keyword = suggestions.get(position);
                loadSchoolAreas();
            }

        });
        // SchoolAreaActivity passes its search text; it opens filled in, with its suggestions.
        searchView.setQuery(getIntent().getStringExtra("search"), false);
    }
}
