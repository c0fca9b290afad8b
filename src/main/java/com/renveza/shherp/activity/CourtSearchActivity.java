/*
 * Searches courts or clerks through a paged server query and lists the results in a
 * pull-to-refresh RecyclerView that loads more as it scrolls. Each query submit, non-empty text
 * change or pull-down calls loadFirstPage, which replaces the list. Scrolling to the end calls
 * loadNextPage, which appends the next page of 20. searchType picks the endpoint, the adapter and
 * the row binder, and a menu action switches it by installing a new empty adapter. requestSeq is
 * shared by all callbacks, so replies that arrive after a newer first-page load or a type switch
 * are ignored. When started with isSelect, tapping a court returns it to the caller instead of
 * opening its detail screen.
 */
package com.renveza.shherp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.Clerk;
import com.renveza.shherp.model.Court;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.DensityUtil2;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.LoadingUtil;
import com.renveza.shherp.util.NumberFormatUtils;
import com.renveza.shherp.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CourtSearchActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout rootLayout;
    private RecyclerView recyclerView;
    /**
     * Raw-typed because it holds either a Court or a Clerk adapter; callers cast items according
     * to searchType, so the two must always change together.
     */
    private BaseQuickAdapter adapter;
    private SearchView searchView;
    /**
     * One-based number of the last requested page: reset by loadFirstPage, advanced before each
     * next-page request and rolled back by failNextPage.
     */
    private int pageNo = 1;
    /**
     * Raised by every first-page load and type switch; a reply to an older request is dropped.
     */
    private int requestSeq = 0;
    /**
     * Last submitted or typed query, sent as the text parameter and, for clerk searches, also as
     * key.
     */
    private String keyword = "";
    /**
     * Set once from the isSelect extra; when true, court taps return a result and the type-switch
     * menu is not shown.
     */
    private boolean selectMode = false;
    /**
     * Either court or user; any value other than user is treated as a court search in every
     * branch.
     */
    private String searchType = "court";

    /**
     * 设置RecyclerView
     */
    private void setupRecyclerView() {
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(
                CourtSearchActivity.this, DividerItemDecoration.VERTICAL));
        // Row taps are routed by searchType and the tapped item is cast to Court or Clerk, so the
        // installed adapter must match searchType at all times.
        recyclerView.addOnItemTouchListener(
                new OnItemClickListener() {
                    @Override
                    public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                        if (!"user".equals(searchType)) {
                            if (selectMode) {
                                // Select mode hands the chosen Court back in the court extra with
                                // RESULT_OK and closes this screen.
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("court", (Court) adapter.getData().get(position));
                                setResult(Activity.RESULT_OK, returnIntent);
                                finish();
                            } else {
                                Intent intent = new Intent(CourtSearchActivity.this, CourtAndHouseActivity.class);
                                intent.putExtra("court", (Court) adapter.getData().get(position));
                                CourtSearchActivity.this.startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(CourtSearchActivity.this, ClerkHouseListActivity.class);
                            // Only the clerk's id goes to the next screen, as ownerId.
                            intent.putExtra("ownerId", ((Clerk) adapter.getData().get(position)).getId());
                            CourtSearchActivity.this.startActivity(intent);
                        }
                    }
                }
        );
        // Court search is the initial type, matching the default searchType.
        setupCourtAdapter();
    }

    /**
     * Builds a fresh empty court adapter and installs it; bumping requestSeq sends any reply still
     * in flight for the previous list nowhere.
     */
    private void setupCourtAdapter() {
        adapter = new BaseQuickAdapter<Court, BaseViewHolder>(R.layout.item_court, new ArrayList<Court>()) {

            @Override
            protected void convert(BaseViewHolder baseViewHolder, Court court) {
                bindCourt(baseViewHolder, court);
            }

            protected void bindCourt(BaseViewHolder holder, Court court) {
                ImageView img = (ImageView) holder.getView(R.id.iv_url);
                ImageOptions options = HttpHelper.scaledImageOptions(null);
                String thumb = FormUtils.withHttpPrefix(court.getImg());
                x.image().bind(img, thumb, options);
                holder.getView(R.id.tv_sellingNum).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_sellingNum, "在售" + court.getHouseCount() + "套");
                // INVISIBLE rather than GONE keeps the row layout fixed when a court has no
                // average price (zero or below).
                holder.getView(R.id.tv_price).setVisibility(court.getPriceAvg() <= 0 ? View.INVISIBLE : View.VISIBLE);
                //学校
                String schools = "";
                // Joins school names with 、 and no trailing separator: names A, B, C give A、B、C; a
                // null list leaves the string empty.
                if (court.getSchools() != null) {
                    for (int i = 0; i < court.getSchools().size(); i++) {
                        if (i == court.getSchools().size() - 1) {
                            schools += court.getSchools().get(i).getSchoolName();
                        } else {
                            schools += court.getSchools().get(i).getSchoolName() + "、";
                        }
                    }
                }

                //nearby school
                ViewFlipper nearbySchools = (ViewFlipper) holder.getView(R.id.vf_school);
                // Rows are recycled, so the flipper's children from a previously bound court are
                // cleared before one single-line gray TextView per school is added.
                nearbySchools.removeAllViews();
                if (court.getSchools() != null) {
                    for (int i = 0; i < court.getSchools().size(); i += 1) {
                        String schoolName = "学校：" + court.getSchools().get(i).getSchoolName();
                        TextView textView = new TextView(CourtSearchActivity.this);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        textView.setPadding(DensityUtil2.dip2px(CourtSearchActivity.this, 0), 0, 0, 0);
                        textView.setLayoutParams(layoutParams);
                        textView.setSingleLine(true);
                        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        textView.setFocusableInTouchMode(true);
                        textView.setTextSize(12);
                        textView.setText(schoolName);
                        textView.setTextColor(ContextCompat.getColor(CourtSearchActivity.this, R.color.font_color_gray));
                        nearbySchools.addView(textView);
                    }
                }

                //Setup bindings...
                holder.setText(R.id.tv_name, court.getText())
                        .setText(R.id.tv_price, "均价" + court.getPriceAvg() + "元/㎡")
                        .setText(R.id.tv_kfs, FormUtils.buildHighlightText(ContextCompat.getColor(CourtSearchActivity.this, R.color.font_color_gray), "开发商：" + (court.getDeveloper() == null ? "" : court.getDeveloper()), "开发商："))
                        .setText(R.id.tv_build_year, FormUtils.buildHighlightText(ContextCompat.getColor(CourtSearchActivity.this, R.color.font_color_gray), "建成年份：" + court.getBuiltYear(), "建成年份："))
                        .setText(R.id.tv_property, FormUtils.buildHighlightText(ContextCompat.getColor(CourtSearchActivity.this, R.color.font_color_gray), "物业：" + (court.getPropertyCompany() == null ? "" : court.getPropertyCompany()), "物业："))
                        .setText(R.id.tv_property_fee, FormUtils.buildHighlightText(ContextCompat.getColor(CourtSearchActivity.this, R.color.font_color_gray), "物业费：" + court.getPropertyFee(), "物业费："))
                        .setText(R.id.tv_school, FormUtils.buildHighlightText(ContextCompat.getColor(CourtSearchActivity.this, R.color.font_color_gray), "学校：" + schools, "学校："));
            }
        };
        requestSeq++;
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this);
    }

    /**
     * Mirrors setupCourtAdapter for clerk rows; it also bumps requestSeq and starts empty, so the
     * list stays blank until the next query or refresh.
     */
    private void setupClerkAdapter() {
        adapter = new BaseQuickAdapter<Clerk, BaseViewHolder>(R.layout.item_clerk_other, new ArrayList<Clerk>()) {

            @Override
            protected void convert(BaseViewHolder baseViewHolder, Clerk clerk) {
                bindClerk(baseViewHolder, clerk);
            }

            protected void bindClerk(BaseViewHolder holder, Clerk clerk) {
                ImageView img = (ImageView) holder.getView(R.id.iv_url);
                // Clerk avatars use CENTER_INSIDE scaling, while court thumbnails pass null.
                ImageOptions options = HttpHelper.scaledImageOptions(ImageView.ScaleType.CENTER_INSIDE);
                String profile = FormUtils.withHttpPrefix(clerk.getProfile());
                x.image().bind(img, profile, options);
                RatingBar starView = (RatingBar) holder.getView(R.id.rb_star);
                // The clerk's star value is shown directly as the RatingBar rating.
                starView.setRating(clerk.getStar());
                //Setup bindings...
                holder.setText(R.id.tv_name, FormUtils.nullToEmpty(clerk.getName()))
                        .setText(R.id.tv_performance, FormUtils.buildHighlightText(ContextCompat.getColor(CourtSearchActivity.this, R.color.font_color_gray), "业绩：" + NumberFormatUtils.formatMoney(clerk.getPerformance()), "业绩："))
                        .setText(R.id.tv_star, "业务经理")
                        .setText(R.id.tv_sign, FormUtils.buildHighlightText(ContextCompat.getColor(CourtSearchActivity.this, R.color.font_color_gray), "个性签名：" + (clerk.getSignature() == null ? "" : clerk.getSignature()), "个性签名："));
            }
        };
        requestSeq++;
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this);
    }

    /**
     * Replaces the list with page one for the current keyword and type. It takes a new requestSeq
     * value so that only the latest first-page request can apply its reply; this matters because
     * each keystroke starts one.
     */
    private void loadFirstPage() {
        pageNo = 1;
        final int seq = ++requestSeq;
        Map<String, String> params = new HashMap<>();
        params.put("text", keyword);
        params.put("pageNo", String.valueOf(pageNo));
        // Page size 20 must match the under-20 end-of-list check in loadNextPage.
        params.put("size", String.valueOf(20));

        if (!"user".equals(searchType)) {
            String url = "https://www.server.example/h/court/search";
            HttpHelper.getWithQuery(url, params, new JsonCallback<String>() {
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // Runs after success or error, so the refresh spinner and any pending
                    // load-more state are cleared even when the request fails.
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.loadMoreComplete();
                }

                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    try {
                        // A newer first-page load or type switch has happened since this request,
                        // so its data would belong to another query or adapter.
                        if (seq != requestSeq) return;
                        ReturnData returnData = JSONObject.parseObject(s, ReturnData.class);
                        if (returnData.isSuccess()) {
                            List<Court> courtList = JSONObject.parseArray(returnData.getContent(), Court.class);
                            adapter.setNewData(courtList);
                            adapter.notifyDataSetChanged();
                        }
                        // Checked even when isSuccess is false; load-more stays on while the
                        // server total exceeds the rows shown. A total of 45 with 20 rows loaded
                        // enables it; a total of 20 disables it.
                        adapter.setEnableLoadMore(returnData.getTotal() > adapter.getData().size());
                    } catch (Exception e) {
                        // Parse failures and item cast problems are reported only by a toast, and
                        // the list keeps its old contents.
                        ToastUtils.showShort(e.getMessage());
                    }
                }
            });
        } else {
            // The clerk endpoint receives the keyword twice, as text and as key.
            params.put("key", keyword);
            String url = "https://www.server.example/h/user/search";
            HttpHelper.getWithQuery(url, params, new JsonCallback<String>() {
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.loadMoreComplete();
                }

                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    try {
                        if (seq != requestSeq) return;
                        ReturnData returnData = JSONObject.parseObject(s, ReturnData.class);
                        if (returnData.isSuccess()) {
                            List<Clerk> clerkList = JSONObject.parseArray(returnData.getContent(), Clerk.class);
                            adapter.setNewData(clerkList);
                            adapter.notifyDataSetChanged();
                        }
                        adapter.setEnableLoadMore(returnData.getTotal() > adapter.getData().size());
                    } catch (Exception e) {
                        ToastUtils.showShort(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Appends the next page. It captures the current requestSeq without bumping it, so a
     * first-page load or type switch started meanwhile makes this reply stale.
     */
    private void loadNextPage() {
        // Advanced before the request is sent; failNextPage undoes it so the same page is
        // requested again on retry.
        pageNo += 1;
        final int seq = requestSeq;
        Map<String, String> params = new HashMap<>();
        params.put("text", keyword);
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        if (!"user".equals(searchType)) {
            String url = "https://www.server.example/h/court/search";
            HttpHelper.getWithQuery(url, params, new JsonCallback<String>() {
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    failNextPage(seq);
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // Unlike the first page, load-more state is settled in onSuccess and onError, not here.
                    swipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    try {
                        if (seq != requestSeq) return;
                        ReturnData returnData = JSONObject.parseObject(s, ReturnData.class);
                        if (returnData.isSuccess()) {
                            List<Court> courtList = JSONObject.parseArray(returnData.getContent(), Court.class);
                            adapter.addData(courtList);
                            // A short page marks the end: page 3 returning 12 rows is under 20, so
                            // loadMoreEnd stops further requests; a full page of 20 leaves paging
                            // open.
                            if (courtList.size() < 20) {
                                adapter.loadMoreEnd(false);
                            } else {
                                adapter.loadMoreComplete();
                            }
                        } else {
                            // A reply with isSuccess false counts as a failed page and rolls
                            // pageNo back.
                            failNextPage(seq);
                        }
                    } catch (Exception e) {
                        failNextPage(seq);
                        ToastUtils.showShort(e.getMessage());
                    }
                }
            });
        } else {
            params.put("key", keyword);
            String url = "https://www.server.example/h/user/search";
            // Same flow as the court branch, but items are parsed and appended as Clerk.
            HttpHelper.getWithQuery(url, params, new JsonCallback<String>() {
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    failNextPage(seq);
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    swipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    try {
                        if (seq != requestSeq) return;
                        ReturnData returnData = JSONObject.parseObject(s, ReturnData.class);
                        if (returnData.isSuccess()) {
                            List<Clerk> clerkList = JSONObject.parseArray(returnData.getContent(), Clerk.class);
                            adapter.addData(clerkList);
                            if (clerkList.size() < 20) {
                                adapter.loadMoreEnd(false);
                            } else {
                                adapter.loadMoreComplete();
                            }
                        } else {
                            failNextPage(seq);
                        }
                    } catch (Exception e) {
                        failNextPage(seq);
                        ToastUtils.showShort(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Rolls back the page counter and shows the load-more failure state only if no newer
     * first-page load or type switch has happened. Otherwise loadFirstPage has already reset
     * pageNo to 1, and decrementing it would make the next page request wrong.
     */
    private void failNextPage(int seq) {
        if (seq == requestSeq) {
            pageNo -= 1;
            adapter.loadMoreFail();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-down refresh reloads page one with the current keyword.
        loadFirstPage();
    }

    @Override
    public void finish() {
        super.finish();
        // Dismisses the loading indicator tied to this activity once it finishes.
        LoadingUtil.dismiss(CourtSearchActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_court_search);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        rootLayout = (LinearLayout) findViewById(R.id.activity_court_search);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        searchView = (SearchView) findViewById(R.id.sv_search);
        initTitleBar();
        setTitleText("搜索小区");
        // Read here in onCreate because onCreateOptionsMenu depends on it.
        selectMode = getIntent().getBooleanExtra("isSelect", false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                keyword = query;
                loadFirstPage();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // One fixed query string opens IPConfigActivity instead of searching. Any other
                // non-empty change reloads page one on every keystroke, and clearing the field
                // leaves the keyword and results as they were.
                if ("#*#*#*".equals(newText)) {
                    Intent intent = new Intent(CourtSearchActivity.this, IPConfigActivity.class);
                    CourtSearchActivity.this.startActivity(intent);
                } else if (!"".equals(newText)) {
                    keyword = newText;
                    loadFirstPage();
                }
                return true;
            }
        });
        // Looks up the framework id of the SearchView's inner text field so its text size and
        // colors can be restyled.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(ContextCompat.getColor(this, R.color.font_color_black));
        textView.setHintTextColor(ContextCompat.getColor(this, R.color.font_color_gray));
        // Runs last because it uses the views found above.
        setupRecyclerView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The court/clerk switch menu is offered only outside select mode, so a picker always
        // stays on court search.
        if (!selectMode) {
            getMenuInflater().inflate(R.menu.search_info, menu);
        }
        return true;
    }

    @Override
    public void onLoadMoreRequested() {
        loadNextPage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int i = item.getItemId();
        // Sets searchType before installing the new adapter, because row taps and loads branch on
        // searchType and cast items to match the adapter.
        if (i == R.id.action_court) {
            searchType = "court";
            setTitleText("搜索小区");
            searchView.setQueryHint("请输入小区名称");
            setupCourtAdapter();

        } else if (i == R.id.action_user) {
            searchType = "user";
            setTitleText("搜索经纪人");
            searchView.setQueryHint("请输入经纪人");
            setupClerkAdapter();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
