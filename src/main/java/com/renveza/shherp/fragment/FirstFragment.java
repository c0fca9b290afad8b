/*
 * Drives the home screen's list of residential courts, together with a banner carousel, a ticker
 * of recent deals and shortcut links that open other screens. onCreateView looks up the views,
 * wires their clicks and adapters, then starts asynchronous HTTP loads whose callbacks fill the
 * banner, the deal ticker and the court list. The first page of courts comes from the hot
 * endpoint, and later pages are appended from the mgr endpoint as the list is scrolled. pageNo,
 * courtAdapter and swipeLayout are shared between the refresh and load-more paths, and each path
 * disables the other while its request runs. Both adapters must exist before loadCities and
 * loadHotCourts run, because those methods write straight into them.
 */
package com.renveza.shherp.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.CourtAndHouseActivity;
import com.renveza.shherp.activity.CourtSearchActivity;
import com.renveza.shherp.activity.LoginActivity;
import com.renveza.shherp.activity.MainActivity;
import com.renveza.shherp.activity.MapHouseActivity;
import com.renveza.shherp.activity.MessageCategoryActivity;
import com.renveza.shherp.activity.NearHouseActivity;
import com.renveza.shherp.activity.QCStoreActivity;
import com.renveza.shherp.activity.SearchActivity;
import com.renveza.shherp.util.LoadingUtil;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.NumberFormatUtils;
import com.renveza.shherp.util.DensityUtil2;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.util.LoginSession;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.loader.GlideImageLoader;
import com.renveza.shherp.model.BannerModel;
import com.renveza.shherp.model.Court;
import com.renveza.shherp.model.DealDetail;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.recycleview.MyRecycleView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirstFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * The banner and recent-deal endpoints are each called with an empty query map. The hot
     * endpoint serves only page 1 with size 5. The mgr endpoint serves every later page with size
     * 20, so the first load-more asks it for pageNo 2.
     */
    private static final String QC_API_BANNER = "https://www.estate-app.example/h/content/banner";
    private static final String QC_API_RECENT_DEAL = "https://www.estate-app.example/h/deal/recent";
    private static final String QC_API_COURT_HOT = "https://www.estate-app.example/h/court/hot";
    private static final String QC_API_COURT_MGR = "https://www.estate-app.example/h/court/mgr";

    private Banner banner;
    private MyRecycleView recyclerView;
    private BaseQuickAdapter courtAdapter;
    private SwipeRefreshLayout swipeLayout;
    private Spinner citySpinner;
    private SearchView searchView;
    private TextView searchText;
    private ArrayAdapter<String> cityAdapter;
    /**
     * Backing list of cityAdapter; it is changed in place with clear and addAll so the adapter
     * keeps pointing at the same list.
     */
    private List<String> cityList = new ArrayList<>();
    /**
     * Reused for every banner load and cleared first, so a pull-to-refresh replaces the images
     * instead of appending duplicates.
     */
    private List<String> bannerUrls = new ArrayList<>();
    private TextView storeText;
    private TextView findByMapText, schoolAreaText, nearHouseText;
    private ViewFlipper noticeFlipper;
    /**
     * Stays 0 until loadHotCourts sets it to 1. loadMoreCourts increments it before its request
     * and decrements it on any failure, so a retry after failing on page 3 asks for page 3 again.
     */
    private int pageNo = 0;

    private ImageView mapIcon;

    /**
     * Both hold 0 until the location listener receives a usable fix.
     */
    private double latitude = 0, longitude = 0;

    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // A null result or a server-side location error is ignored, so the last good
            // coordinates are kept rather than overwritten.
            if (bdLocation == null || bdLocation.getLocType() == BDLocation.TypeServerError) {
                return;
            }
            latitude = bdLocation.getLatitude();
            longitude = bdLocation.getLongitude();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one the map icon uses when it sends an unlogged user to
        // LoginActivity. The message screen opens only if login returned RESULT_OK and the session
        // now reports a logged-in user.
        if (requestCode == 1) {
            if (Activity.RESULT_OK == resultCode) {
                if (LoginSession.isLogin()) {
                    startActivity(new Intent(getActivity(), MessageCategoryActivity.class));
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // No parent is passed, so the view is not attached here; the fragment manager attaches the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_first, null);

        citySpinner = (Spinner) view.findViewById(R.id.sp_left);
        searchView = (SearchView) view.findViewById(R.id.sv_search);
        searchText = (TextView) view.findViewById(R.id.tv_search);
        mapIcon = (ImageView) view.findViewById(R.id.iv_map);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        recyclerView = (MyRecycleView) view.findViewById(R.id.recycler_view);
        storeText = (TextView) view.findViewById(R.id.tv_quan_cheng_store);
        findByMapText = (TextView) view.findViewById(R.id.tv_find_house_by_map);
        schoolAreaText = (TextView) view.findViewById(R.id.tv_school_area);
        nearHouseText = (TextView) view.findViewById(R.id.tv_near_house);
        noticeFlipper = (ViewFlipper) view.findViewById(R.id.vf_notice);

        banner = (Banner) view.findViewById(R.id.banner);

        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CourtSearchActivity.class);
                startActivity(intent);
            }
        });

        mapIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a session the user is sent to login with request code 1, which
                // onActivityResult picks up. With a session the host is cast to MainActivity, so
                // this fragment must be hosted by MainActivity or the click throws
                // ClassCastException.
                if (!LoginSession.isLogin()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    ((MainActivity) getActivity()).selectMessageTab();
                }
            }
        });

        schoolAreaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setFlags replaces any flags on the intent. FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                // keeps the opened search task out of the recent-apps list.
                Intent intent = new Intent(getActivity(), SearchActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        });

        nearHouseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NearHouseActivity.class);
                startActivity(intent);
            }
        });

        findByMapText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MapHouseActivity.class);
                startActivity(intent);
            }
        });

        storeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), QCStoreActivity.class);
                startActivity(intent);
            }
        });

        // The spinner shows whatever cityList holds; loadCities fills it after this adapter is
        // created.
        cityAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.simple_spinner_item, cityList);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(cityAdapter);

        banner.setBannerStyle(2);
        banner.isAutoPlay(true);
        // Each banner image stays on screen for 3000 ms before auto-play moves to the next one.
        banner.setDelayTime(3000);
        banner.setImageLoader(new GlideImageLoader());

        // Pulling down calls onRefresh on this fragment.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The listener reads the courtAdapter field when a row is tapped, so it works even though
        // the adapter is assigned below. The tapped position indexes the adapter's current data,
        // and that Court is passed to the detail screen as the "court" extra.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                Intent intent = new Intent(getActivity(), CourtAndHouseActivity.class);
                intent.putExtra("court", (Court) courtAdapter.getData().get(i));
                startActivity(intent);
            }
        });

        // Starts with an empty list; setNewData and addData fill it later, and convert binds each
        // row through bindCourt.
        courtAdapter = new BaseQuickAdapter<Court, BaseViewHolder>(R.layout.item_court, new ArrayList()) {
            @Override
            protected void convert(BaseViewHolder helper, Court item) {
                bindCourt(helper, item);
            }

            protected void bindCourt(BaseViewHolder viewHolder, Court item) {
                // The cover image is loaded through xUtils, using the court image path after
                // FormUtils.withHttpPrefix and scaled options from HttpHelper.
                org.xutils.image.ImageOptions imageOptions = HttpHelper.scaledImageOptions(null);
                org.xutils.x.image().bind((ImageView) viewHolder.getView(R.id.iv_url), FormUtils.withHttpPrefix(item.getImg()),
                        imageOptions);
                // A non-positive average price hides the price view with INVISIBLE, which keeps
                // its space in the row. Its text is still set further down.
                if (item.getPriceAvg() <= 0) {
                    viewHolder.getView(R.id.tv_price).setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.getView(R.id.tv_price).setVisibility(View.VISIBLE);
                }
                viewHolder.setText(R.id.tv_sellingNum, "在售"+item.getHouseCount()+"套");
                // Joins school names with the "、" separator and no trailing separator, the same
                // way joinNames does. For example, schools A, B and C give "A、B、C", and a null
                // list leaves the text empty.
                String schoolName = "";
                if(item.getSchools()!=null){
                    for (int i = 0; i < item.getSchools().size(); i++) {
                        if(i==item.getSchools().size() - 1){
                            schoolName+=item.getSchools().get(i).getSchoolName();
                        }else {
                            schoolName+=item.getSchools().get(i).getSchoolName()+"、";
                        }
                    }
                }
                ViewFlipper flipper = (ViewFlipper)viewHolder.getView(R.id.vf_school);
                // Rows are recycled, so the flipper is emptied first. Without this, a reused row
                // would keep the previous court's school views and add this court's after them.
                flipper.removeAllViews();
                if(item.getSchools()!=null){
                    // Adds one single-line marquee TextView per school, so the flipper can cycle
                    // through the schools one at a time.
                    for (int i = 0; i < item.getSchools().size(); i++) {
                        String text = "学校：" + item.getSchools().get(i).getSchoolName();
                        TextView textView = new TextView(getActivity());
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        textView.setPadding(DensityUtil2.dip2px(getActivity(), 0), 0, 0, 0);
                        textView.setLayoutParams(layoutParams);
                        textView.setSingleLine(true);
                        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        textView.setFocusableInTouchMode(true);
                        textView.setTextSize(12);
                        textView.setText(text);
                        textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_color_gray));
                        flipper.addView(textView);
                    }
                }

                // Null developer and property-company values become empty strings.
                // buildHighlightText receives the gray color, the full text and its label prefix
                // for each detail line.
                viewHolder.setText(R.id.tv_name, item.getText()).setText(R.id.tv_price, "均价" + item.getPriceAvg() + "元/㎡")
                        .setText(R.id.tv_kfs, FormUtils.buildHighlightText(ContextCompat.getColor(getActivity(), R.color.font_color_gray),
                                "开发商：" + (item.getDeveloper() == null ? "" : item.getDeveloper()), "开发商："))
                        .setText(R.id.tv_build_year, FormUtils.buildHighlightText(ContextCompat.getColor(getActivity(), R.color.font_color_gray),
                                "建成年份：" + item.getBuiltYear(), "建成年份："))
                        .setText(R.id.tv_property, FormUtils.buildHighlightText(ContextCompat.getColor(getActivity(), R.color.font_color_gray),
                                "物业：" + (item.getPropertyCompany() == null ? "" : item.getPropertyCompany()), "物业："))
                        .setText(R.id.tv_property_fee, FormUtils.buildHighlightText(ContextCompat.getColor(getActivity(), R.color.font_color_gray), "物业费：" + item.getPropertyFee(), "物业费："))
                        .setText(R.id.tv_school, FormUtils.buildHighlightText(ContextCompat.getColor(getActivity(), R.color.font_color_gray), "学校：" + schoolName, "学校："));
            }
        };
        recyclerView.setAdapter(courtAdapter);
        // The load-more listener is set after the adapter is attached to the RecyclerView, and it
        // calls back into onLoadMoreRequested.
        courtAdapter.setOnLoadMoreListener(this);

        // The cities load synchronously. The banner, notice and court loads only start requests,
        // and their results arrive later in the callbacks.
        loadCities();
        loadBanners();
        loadDealNotices();

        initEmpty();
        loadHotCourts();

        return view;
    }

    /**
     * Returns an empty string for a null or empty list. For example, ["A", "B"] becomes "A、B" and
     * ["A"] becomes "A".
     */
    private String joinNames(List<String> names) {
        String result = "";
        if (names == null || names.size() <= 0) {
            return result;
        }
        // 不能直接使用toString()，格式前面有[ 后面有]
        for (int i = 0; i < names.size(); i++) {
            if (names.size() - 1 == i) {
                result += names.get(i);
            } else {
                result += names.get(i) + "、";
            }
        }
        return result;
    }

    @Override
    public void onDestroy() {


        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initEmpty() {

    }

    /**
     * Fills the spinner with one fixed city. notifyDataSetChanged is needed because cityList was
     * changed behind the adapter.
     */
    private void loadCities() {
        cityList.clear();
        cityList.addAll(Arrays.asList("苏州"));
        cityAdapter.notifyDataSetChanged();
    }

    private void loadBanners() {
        HttpHelper.getWithQuery(
                QC_API_BANNER,
                new HashMap<String, String>(),
                new JsonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        // A response whose ReturnData is not successful leaves the current banner
                        // images untouched.
                        ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                        if (!returnData.isSuccess()) {
                            return;
                        }
                        // The content field is parsed as a JSON array of BannerModel, and each
                        // image path gets the HTTP prefix before it is handed to the banner.
                        List<BannerModel> bannerList = JSONObject.parseArray(returnData.getContent(), BannerModel.class);
                        bannerUrls.clear();
                        for (int i = 0; i < bannerList.size(); i++) {
                            bannerUrls.add(FormUtils.withHttpPrefix(bannerList.get(i).getImg()));
                        }

                        banner.setImages(bannerUrls);
                        // setImages only stores the list; start is what renders the images and
                        // begins auto-play.
                        banner.start();
                    }
                }
        );
    }

    private void loadDealNotices() {
        HttpHelper.getWithQuery(
                QC_API_RECENT_DEAL,
                new HashMap<String, String>(),
                new JsonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        try {
                            // Any parse or field error is caught below and shown as a short toast
                            // instead of crashing the callback.
                            ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                            if (!returnData.isSuccess()) {
                                return;
                            }
                            List<DealDetail> dealDetails = JSONObject.parseArray(returnData.getContent(), DealDetail.class);
                            // Old notices are removed first, so a repeated load replaces the
                            // ticker contents rather than stacking more lines.
                            noticeFlipper.removeAllViews();
                            for (int i = 0; i < dealDetails.size(); i++) {
                                    // Builds one line per deal from the court text, floor area
                                    // with "平", decoration standard, the closing cost through
                                    // formatMoney, and the agent names joined by joinNames.
                                    String noticeInfo = dealDetails.get(i).getCourtText() + " "
                                            + dealDetails.get(i).getFloorage() + "平 "
                                            + dealDetails.get(i).getDecorationStandard() + " "
                                            + NumberFormatUtils.formatMoney(dealDetails.get(i).getClosingCost())
                                            + " 成交人 " + joinNames(dealDetails.get(i).getAgentNames());

                                    TextView textView = new TextView(getActivity());
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    textView.setPadding(DensityUtil2.dip2px(getActivity(), 0), 0, 0, 0);
                                    textView.setLayoutParams(layoutParams);
                                    textView.setSingleLine(true);
                                    textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                    textView.setFocusableInTouchMode(true);
                                    textView.setTextSize(12);
                                    textView.setText(noticeInfo);
                                    textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_color_gray));
                                    noticeFlipper.addView(textView);
                            }
                        } catch (Exception e) {
                            ToastUtils.showShort(e.getMessage());
                        }
                    }
                }
        );
    }

    private void loadHotCourts() {
        // A refresh always restarts from page 1 with size 5, whatever page load-more had reached.
        pageNo = 1;
        courtAdapter.setEnableLoadMore(false);//这里的作用是防止下拉刷新的时候还可以上拉加载
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", "5");
        HttpHelper.getWithQuery(
                QC_API_COURT_HOT,
                params,
                new JsonCallback<String>() {
                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        super.onError(throwable, b);
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                        // The spinner stops and load-more is enabled again once the request has
                        // ended.
                        swipeLayout.setRefreshing(false);
                        courtAdapter.setEnableLoadMore(true);//数据加载完毕,恢复
                    }

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        try {
                            ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                            if (!returnData.isSuccess()) {
                                return;
                            }
                            List<Court> courts = JSONObject.parseArray(returnData.getContent(), Court.class);
                            // setNewData replaces the whole list, so pages appended by load-more
                            // are dropped on refresh.
                            courtAdapter.setNewData(courts);
                            courtAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            ToastUtils.showShort(e.getMessage());
                        }
                    }
                }
        );
    }

    private void loadMoreCourts() {
        // The page number goes up before the request is sent. Every failure path below takes it
        // back down.
        pageNo++;
        // Pull-to-refresh is disabled while a page is loading, so loadHotCourts cannot reset
        // pageNo to 1 in the middle of a load-more. onFinished enables it again.
        swipeLayout.setEnabled(false);
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        HttpHelper.getWithQuery(
                QC_API_COURT_MGR,
                params,
                new JsonCallback<String>() {
                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        super.onError(throwable, b);
                        // A network error restores the page number and shows the adapter's
                        // load-more failure state.
                        pageNo--;
                        courtAdapter.loadMoreFail();
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                        swipeLayout.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        try {
                            ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                            if (!returnData.isSuccess()) {
                                // A response that reports failure is handled like a network error:
                                // the page number is restored and the footer shows a failure.
                                pageNo--;
                                courtAdapter.loadMoreFail();
                                return;
                            }
                            List<Court> courts = JSONObject.parseArray(returnData.getContent(), Court.class);
                            courtAdapter.addData(courts);
                            // A page with fewer than the requested 20 items is treated as the last
                            // one. For example, 12 items call loadMoreEnd and stop further
                            // requests, while exactly 20 call loadMoreComplete and allow another
                            // page.
                            if (courts.size() < 20) {
                                courtAdapter.loadMoreEnd(false);
                            } else {
                                courtAdapter.loadMoreComplete();
                            }
                        } catch (Exception e) {
                            // Parse errors also restore pageNo, so a retry asks for the same page
                            // again.
                            pageNo--;
                            courtAdapter.loadMoreFail();
                            ToastUtils.showShort(e.getMessage());
                        }
                    }
                }
        );
    }

    @Override
    public void onLoadMoreRequested() {
        // Called by courtAdapter when the list scrolls near its end and load-more is enabled.
        loadMoreCourts();
    }

    @Override
    public void onRefresh() {
        // Reloads only the banners and the first page of courts; the city list and the deal
        // notices are not fetched again.
        loadBanners();
        loadHotCourts();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, it dismisses any loading indicator that LoadingUtil
        // shows on the host activity.
        LoadingUtil.dismiss(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
