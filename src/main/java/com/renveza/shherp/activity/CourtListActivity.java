/*
 * Lists courts in one of two modes, chosen by the "case" intent extra. Mode 1 is a searchable,
 * paged list of 20 rows per page, with an add button and an edit context menu. Mode 2 lists the
 * courts of the outlet given by "outletId"; it hides search and add, and a row tap opens that
 * court's houses. loadCourts fetches the first page into the shared courts list. loadMore appends
 * further pages when LoadMoreListView asks. Both read and write pageNo, and both stamp their
 * callbacks with requestSeq. Because loadCourts bumps requestSeq, replies from any request started
 * before the latest refresh or search are dropped, so older pages can't mix into a newer list.
 */
package com.renveza.shherp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.Court;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.VerticalTextView;
import com.renveza.shherp.ui.adapter.adapter.CommonAdapter;
import com.renveza.shherp.ui.adapter.adapter.ViewHolder;
import com.renveza.shherp.ui.loadmore.LoadMoreListView;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.LoadingUtil;
import com.renveza.shherp.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class CourtListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * This is the adapter's backing list, so it is cleared and filled in place rather than
     * replaced. onContextItemSelected and the item click handler index into it by list position.
     */
    private ArrayList<Court> courts = new ArrayList<>();
    private CommonAdapter<Court> adapter;

    private FloatingActionButton addButton;

    private SearchView searchView;

    /**
     * Any value other than 1 hides search and add. Any value other than 1 or 2 also sends a search
     * request with no parameters.
     */
    private int caseType; //case: 1 - 小区编辑/审核 2: 小区列表（查看房源）

    private int outletId;

    private int pageNo = 1;

    /**
     * A generation counter. Only loadCourts increments it, and a callback whose captured value no
     * longer matches returns without touching the UI.
     */
    private int requestSeq = 0;

    private String keyword = "";

    private CoordinatorLayout coordinatorLayout;

    private SwipeRefreshLayout swipeLayout;

    private LoadMoreListView listView;

    /**
     * Flags 1, 2 and 4 get a label and a background colour. Any other flag leaves the recycled
     * TextView showing whatever it last displayed.
     */
    private void setFlagStyle(int flag, TextView textView){
        switch (flag) {
            case 1:
                textView.setText("待审核");
                textView.setBackgroundResource(R.color.bg_color_yellow);
                break;
            case 2:
                textView.setText("已审核");
                textView.setBackgroundResource(R.color.bg_color_green);
                break;
            case 4:
                textView.setText(" 退审 ");
                textView.setBackgroundResource(R.color.bg_color_red);
                break;
        }
    }

    /**
     * Called at the end of onCreate, because it hides views and loadCourts needs listView,
     * swipeLayout and adapter to exist.
     */
    private void initData() {
        caseType = getIntent().getIntExtra("case", 1);
        outletId = getIntent().getIntExtra("outletId", 0);
        if (caseType != 1) {
            addButton.setVisibility(View.GONE);
            searchView.setVisibility(View.GONE);
        }
        loadCourts();
    }

    /**
     * Load-more is switched off while the first page is pending, so a scroll can't request page 2
     * before page 1 has arrived.
     */
    private void loadCourts() {
        listView.setLoadMoreEnable(false);
        pageNo = 1;
        // Bumping the counter here invalidates every request still in flight, including any
        // earlier loadMore.
        final int seq = ++requestSeq;
        Map<String, String> params = new HashMap<>();
        String url = "https://www.house-erp.example/h/court/mgr/search";
        if (caseType == 1) {
            params.put("pageNo", String.valueOf(pageNo));
            params.put("size", String.valueOf(20));
            params.put("text", keyword);
        } else if (caseType == 2) {
            url = "https://www.house-erp.example/h/court/outlet";
            params.put("id", String.valueOf(outletId));
        }
        HttpHelper.getWithQuery(url, params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String jsonString) {
                super.onSuccess(jsonString);
                if (seq != requestSeq) {
                    return;
                }
                try {
                    swipeLayout.setRefreshing(false);
                    ReturnData returnData = JSONObject.parseObject(jsonString, ReturnData.class);
                    // When the reply is not a success, the old rows stay. The total check below
                    // still runs on the reply, so it decides whether more can be loaded.
                    if (returnData.isSuccess()) {
                        courts.clear();
                        List<Court> page = JSONObject.parseArray(returnData.getContent(), Court.class);
                        courts.addAll(page);
                        adapter.notifyDataSetChanged();
                    }
                    // All rows held means the first page is also the last; case 2 is not paged.
                    if (courts.size() >= returnData.getTotal()) {
                        listView.setLoadMoreViewTextNoMoreData();
                    } else {
                        listView.setLoadMoreEnable(true);
                    }
                } catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                if (seq != requestSeq) {
                    return;
                }
                // A failed first page stops the spinner and closes paging. Load-more stays
                // disabled until the next refresh.
                swipeLayout.setRefreshing(false);
                listView.setLoadMoreViewTextNoMoreData();
            }
        });
    }

    private void loadMore() {
        // pageNo is advanced before the request; onError marks the list as finished, so the failed
        // page is not requested again, and an unreadable reply rolls it back so the page is retried.
        pageNo++;
        // Captured without incrementing, so a refresh or search started while this page is loading
        // makes its reply obsolete.
        final int seq = requestSeq;
        Map<String, String> params = new HashMap<>();
        String url = "https://www.house-erp.example/h/court/mgr/search";
        if (caseType == 1) {
            params.put("pageNo", String.valueOf(pageNo));
            params.put("size", String.valueOf(20));
            params.put("text", keyword);
        } else if (caseType == 2) {
            url = "https://www.house-erp.example/h/court/outlet";
            params.put("id", String.valueOf(outletId));
        }
        HttpHelper.getWithQuery(url, params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String jsonString) {
                super.onSuccess(jsonString);
                if (seq != requestSeq) {
                    return;
                }
                try {
                        ReturnData returnData = JSONObject.parseObject(jsonString, ReturnData.class);
                        if (returnData.isSuccess()) {
                            List<Court> page = JSONObject.parseArray(returnData.getContent(), Court.class);
                            courts.addAll(page);
                        }
                        // The list is notified even when the reply was not a success. In that case
                        // pageNo stays advanced, so the next scroll asks for the page after it.
                        adapter.notifyDataSetChanged();
                        //加载完后调用这个方法
                        listView.loadMoreComplete();
                        if (courts.size() >= returnData.getTotal()) {
                            listView.setLoadMoreViewTextNoMoreData();
                        }
                } catch (Exception ex) {
                    // loadMoreComplete is called here too, because without it the list would stay
                    // in its loading state and never trigger again.
                    pageNo--;
                    listView.loadMoreComplete();
                    ToastUtils.showShort(ex.getMessage());
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                if (seq != requestSeq) {
                    return;
                }
                listView.setLoadMoreViewTextNoMoreData();
            }
        });

    }

    /**
     * Bridges LoadMoreListView's end-of-list trigger to loadMore. It is registered in onCreate.
     */
    private LoadMoreListView.LoadMoreListener loadMoreListener = new LoadMoreListView.LoadMoreListener() {

        @Override
        public void onLoadMore() {
            loadMore();
        }
    };

    @Override
    public void onRefresh() {
        loadCourts();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            loadCourts();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info comes from the list registered in onCreate. Its position indexes courts
        // directly.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch(item.getItemId()) {
            case R.id.edit:
                Intent intent = new Intent(CourtListActivity.this, CourtActivity.class);
                intent.putExtra("court", courts.get(info.position));
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_court_list);
        // Keeps the keyboard closed on entry, even though the SearchView is the first input field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        searchView = (SearchView) findViewById(R.id.sv_search);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.activity_court_list);
        addButton = (FloatingActionButton) findViewById(R.id.fab);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        listView = (LoadMoreListView) findViewById(R.id.lv_list);

        initTitleBar();
        setTitleText("小区资料");


        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        adapter = new CommonAdapter<Court>(this, R.layout.item_court_other, courts) {
            @Override
            protected void convert(ViewHolder holder, Court court, int position) {
                // In mode 2 the review flag is hidden, although setFlagStyle below still sets its
                // text.
                if (caseType == 2) {
                    holder.getView(R.id.tv_flag).setVisibility(View.GONE);
                }
                holder.setText(R.id.tv_sellingNum, "在售" + court.getHouseCount() + "套");
                ImageView ivUrl = (ImageView)holder.getView(R.id.iv_url);
                x.image().bind 	(ivUrl, FormUtils.withHttpPrefix(court.getImg()), HttpHelper.scaledImageOptions(ImageView.ScaleType.CENTER_INSIDE));
                VerticalTextView vtvSchool = (VerticalTextView) holder.getView(R.id.vtv_school);
                // Rebuilt on every bind, so a recycled row shows only the current court's schools.
                // With null schools it scrolls an empty list.
                ArrayList<String> schoolList = new ArrayList<>();
                if (court.getSchools() != null) {
                    for (int i = 0; i < court.getSchools().size(); i++) {
                        schoolList.add("学校：" + court.getSchools().get(i).getSchoolName());
                    }
                }
                vtvSchool.setTextList(schoolList);
                vtvSchool.setTextSize(12);
                vtvSchool.setTextColor(Color.GRAY);
                vtvSchool.startScroll();
                TextView tvFlag = (TextView) holder.getView(R.id.tv_flag);
                // court flag 小区审核标志位
                setFlagStyle(court.getFlag(), tvFlag);
                // Null text fields are shown as empty strings. Each labelled field passes its own
                // label as the second argument, so FormUtils styles that label with the gray
                // colour.
                holder.setText(R.id.tv_name, court.getText() == null ? "": court.getText())
                        .setText(R.id.tv_price, "均价" + court.getPriceAvg() + "元/㎡")
                        .setText(R.id.tv_kfs, FormUtils.buildHighlightText(ContextCompat.getColor(CourtListActivity.this, R.color.font_color_gray), "开发商：" + (court.getDeveloper() == null ? "" : court.getDeveloper()), "开发商："))
                        .setText(R.id.tv_build_year, FormUtils.buildHighlightText(ContextCompat.getColor(CourtListActivity.this, R.color.font_color_gray), "建成年份：" + court.getBuiltYear(), "建成年份："))
                        .setText(R.id.tv_property, FormUtils.buildHighlightText(ContextCompat.getColor(CourtListActivity.this, R.color.font_color_gray), "物业：" + (court.getPropertyCompany() == null ? "" : court.getPropertyCompany()), "物业："))
                        .setText(R.id.tv_property_fee, FormUtils.buildHighlightText(ContextCompat.getColor(CourtListActivity.this, R.color.font_color_gray), "物业费：" + court.getPropertyFee(), "物业费："))
                        .setText(R.id.tv_school, FormUtils.buildHighlightText(ContextCompat.getColor(CourtListActivity.this, R.color.font_color_gray), "学校：" + (court.getSchool() == null ? "": court.getSchool()), "学校："));
            }

        };

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In mode 1 a tap only shows the rejection reason. That happens for flag 4 with a
                // non-empty reason; other rows do nothing on tap.
                if (caseType == 1) {
                    int flag = courts.get(position).getFlag();
                    String reason = FormUtils.nullToEmpty(courts.get(position).getReason());
                    if (flag == 4 && reason!= null && !"".equals(reason)) {
                        new AlertDialog.Builder( CourtListActivity.this )
                                .setTitle( "驳回理由" )
                                .setMessage( reason )
                                .setPositiveButton( "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                } ).show();
                    }
                } else if (caseType == 2) {
                    // 查看小区房源
                    Intent intent = new Intent(view.getContext(), HouseListActivity.class).putExtra("houseCase", 2).putExtra("courtId", courts.get(position).getId());
                    startActivity(intent);
                }
            }
        });


        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(loadMoreListener);

        // Long-pressing a row opens menu_court, which onContextItemSelected handles.
        registerForContextMenu(listView);


        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CourtListActivity.this, CourtActivity.class);
                startActivityForResult(intent, 1);
            }
        });


       searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
           @Override
           public boolean onQueryTextChange(String key) {
               // 输入暗码打开服务器地址配置页面
               if ("#*#*#*".equals(key)){
                   Intent intent = new Intent(CourtListActivity.this, IPConfigActivity.class);
                   startActivity(intent);
               } else if (!"".equals(key)) {
                   keyword = key;
                   loadCourts();
               }
               return true;
           }

           @Override
           public boolean onQueryTextSubmit(String s) {
               keyword = s;
               loadCourts();
               return true;
           }
       });

        // Looks up the framework id of the SearchView's inner text field by name, so its font size
        // and colours can be set directly.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(ContextCompat.getColor(CourtListActivity.this, R.color.font_color_black));
        textView.setHintTextColor(ContextCompat.getColor(CourtListActivity.this, R.color.font_color_gray));

        initData();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_court, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismisses any loading indicator still showing when the screen comes back to the
        // foreground.
        LoadingUtil.dismiss(this);
    }


}
