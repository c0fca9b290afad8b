/*
 * Shows a paged list of follow-up records for one house in a pull-to-refresh list, either the
 * current user's records or other people's, chosen by the tab type given to newInstance. onCreate
 * reads the type and house from the arguments, and onCreateView builds the adapter and requests
 * the first page. After that, onRefresh reloads page 1 and the adapter's load-more callback
 * appends the next page, 20 rows at a time. The fields pageNo and isOthers are shared by all load
 * methods and by the row binder.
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
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.model.House;
import com.renveza.shherp.model.HouseFollowUp;
import com.renveza.shherp.model.ReturnData;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPreview;

import org.xutils.x;

/**
 * 跟进记录
 */
public class FollowFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Read from argument "param1" in onCreate; only 0 and 1 select a request, so any other value
     * loads nothing on create, refresh or load-more.
     */
    private int tabType;// 0：我的跟进，1：他人的跟进
    /**
     * House whose records are listed; its id is formatted into the request path, and loadData
     * skips the first load when it is null.
     */
    private House house;
    /**
     * Page last requested: reset to 1 by a full load, incremented before each load-more request
     * and decremented again when that request errors or returns an unsuccessful result, so the
     * next load-more asks for the same page.
     */
    private int pageNo = 1;
    /**
     * Set by every load method before its request and read by the row binder, so rows bound after
     * a load of others' records show the follower name after the time.
     */
    private boolean isOthers = false;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Created in onCreateView; every load method dereferences it, so none of them may run before
     * the view exists.
     */
    private BaseQuickAdapter adapter;

    /**
     * The type goes under "param1" and the house under "param2" as a Parcelable, the keys onCreate
     * reads back.
     */
    public static FollowFragment newInstance(int type, House house) {
        FollowFragment fragment = new FollowFragment();
        Bundle args = new Bundle();
        args.putInt("param1", type);
        args.putParcelable("param2", house);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called once from onCreateView; unlike onRefresh, it skips the request when no house was
     * passed.
     */
    private void loadData() {
        if (house != null) {
            if (tabType == 0) {
                loadMine();
            } else if (tabType == 1) {
                loadOthers();
            }
        }
    }

    /**
     * Restarts the list at page 1. Load-more is switched off during the request so a scroll cannot
     * ask for page 2 before page 1 arrives; onSuccess turns it back on only if the server total
     * exceeds the rows now held.
     */
    private void loadMine() {
        isOthers = false;
        pageNo = 1;
        adapter.setEnableLoadMore(false);
        Map<String, String> map = new HashMap<>();
        map.put("pageNo", String.valueOf(pageNo));
        map.put("size", String.valueOf(20));
        // Requests page 1 with a page size of 20 from the mine path for this house's id.
        HttpHelper.getWithQuery(String.format("https://www.housing-erp.example/h/house/followup/%s/mine", house.getId()), map, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A failed first page re-enables load-more so paging is not left switched off.
                adapter.setEnableLoadMore(true);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs after success or error, so the refresh spinner always stops.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        // The content field holds a JSON array of records, which replaces
                        // everything in the adapter.
                        List<HouseFollowUp> list = JSONObject.parseArray(returnData.getContent(), HouseFollowUp.class);
                        adapter.setNewData(list);
                        adapter.notifyDataSetChanged();
                    }
                    // Example: a total of 45 with 20 rows held enables load-more, while a total of
                    // 12 with 12 rows held disables it. This also runs when isSuccess is false,
                    // comparing against the rows left from before.
                    adapter.setEnableLoadMore(returnData.getTotal() > adapter.getData().size());
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Appends the next page. Pull-to-refresh is disabled while the request runs, so a refresh
     * cannot reset pageNo and replace the data in the middle of it; onFinished turns it back on.
     */
    private void loadMoreMine() {
        isOthers = false;
        pageNo += 1;
        swipeRefreshLayout.setEnabled(false);
        Map<String, String> map = new HashMap<>();
        map.put("pageNo", String.valueOf(pageNo));
        map.put("size", String.valueOf(20));
        HttpHelper.getWithQuery(String.format("https://www.housing-erp.example/h/house/followup/%s/mine", house.getId()), map, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Undo the increment so a retry requests the same page.
                pageNo -= 1;
                adapter.loadMoreFail();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                swipeRefreshLayout.setEnabled(true);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<HouseFollowUp> list = JSONObject.parseArray(returnData.getContent(), HouseFollowUp.class);
                        adapter.addData(list);
                        // A page shorter than 20 means the server has no more rows. With a total
                        // of 45, the pages hold 20, 20 and 5, and the third ends paging. A full
                        // page marks this load complete so the next scroll asks for another.
                        if (list.size() < 20) {
                            adapter.loadMoreEnd(false);
                        } else {
                            adapter.loadMoreComplete();
                        }
                    } else {
                        // A server-side failure is handled like a network error: the page is
                        // rolled back and the adapter shows its failed-load state.
                        pageNo -= 1;
                        adapter.loadMoreFail();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Same flow as loadMine against the others path; setting isOthers to true makes the binder
     * append each row's follower name.
     */
    private void loadOthers() {
        isOthers = true;
        pageNo = 1;
        adapter.setEnableLoadMore(false);
        Map<String, String> map = new HashMap<>();
        map.put("pageNo", String.valueOf(pageNo));
        map.put("size", String.valueOf(20));
        HttpHelper.getWithQuery(String.format("https://www.housing-erp.example/h/house/followup/%s/others", house.getId()), map, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                adapter.setEnableLoadMore(true);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<HouseFollowUp> list = JSONObject.parseArray(returnData.getContent(), HouseFollowUp.class);
                        adapter.setNewData(list);
                        adapter.notifyDataSetChanged();
                    }
                    adapter.setEnableLoadMore(returnData.getTotal() > adapter.getData().size());
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Same as loadMoreMine against the others path, with the same pageNo rollback on error or an
     * unsuccessful result.
     */
    private void loadMoreOthers() {
        isOthers = true;
        pageNo += 1;
        swipeRefreshLayout.setEnabled(false);
        Map<String, String> map = new HashMap<>();
        map.put("pageNo", String.valueOf(pageNo));
        map.put("size", String.valueOf(20));
        HttpHelper.getWithQuery(String.format("https://www.housing-erp.example/h/house/followup/%s/others", house.getId()), map, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                pageNo -= 1;
                adapter.loadMoreFail();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                swipeRefreshLayout.setEnabled(true);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<HouseFollowUp> list = JSONObject.parseArray(returnData.getContent(), HouseFollowUp.class);
                        adapter.addData(list);
                        if (list.size() < 20) {
                            adapter.loadMoreEnd(false);
                        } else {
                            adapter.loadMoreComplete();
                        }
                    } else {
                        pageNo -= 1;
                        adapter.loadMoreFail();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Pull-to-refresh entry point; reloads page 1 of the current tab and replaces the list.
     */
    @Override
    public void onRefresh() {
        if (tabType == 0) {
            loadMine();
        } else if (tabType == 1) {
            loadOthers();
        }
    }

    /**
     * Called by the adapter when the list scrolls to its end while load-more is enabled.
     */
    @Override
    public void onLoadMoreRequested() {
        if (tabType == 0) {
            loadMoreMine();
        } else if (tabType == 1) {
            loadMoreOthers();
        }
    }

    /**
     * Without arguments, tabType stays 0 and house stays null, so no first load happens.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tabType = getArguments().getInt("param1");
            house = getArguments().getParcelable("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_follow, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);

        swipeRefreshLayout.setOnRefreshListener(this);
        // Colour of the refresh spinner.
        swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // The click body is empty, so tapping a row does nothing; only the image inside a row
        // reacts to touch.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
            }
        });

        // Starts with an empty list; the rows come from the load methods.
        adapter = new BaseQuickAdapter<HouseFollowUp, BaseViewHolder>(R.layout.item_follow, new ArrayList<HouseFollowUp>()) {
            protected void convertItem(BaseViewHolder helper, HouseFollowUp item) {
                // Rows without a deadline hide both the deadline and the image, so the image is
                // only ever shown together with a deadline.
                if (item.getDeadline() == null || "".equals(item.getDeadline())) {
                    helper.getView(R.id.tv_deadline).setVisibility(View.GONE);
                    helper.getView(R.id.iv_pic).setVisibility(View.GONE);
                } else {
                    // The deadline is a string of epoch milliseconds, formatted as year-month-day
                    // after the label.
                    helper.setText(R.id.tv_deadline, "期限：" + DateUtils.formatDate(Long.parseLong(item.getDeadline()), "yyyy-MM-dd"));
                    // Loads the picture through xUtils, passing the path through
                    // FormUtils.withHttpPrefix with scaled image options.
                    x.image().bind((ImageView) helper.getView(R.id.iv_pic), FormUtils.withHttpPrefix(item.getImg()), HttpHelper.scaledImageOptions(null));
                    helper.getView(R.id.tv_deadline).setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_pic).setVisibility(View.VISIBLE);
                    // The listener is set on every bind because recycled views would otherwise
                    // keep the previous row's listener. It opens a one-photo preview without a
                    // delete button.
                    helper.getView(R.id.iv_pic).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PhotoPreview.builder()
                                    .setShowDeleteButton(false)
                                    .setPhotos(new ArrayList<String>() {
                                        {
                                            this.add(FormUtils.withHttpPrefix(item.getImg()));
                                        }
                                    })
                                    .start(FollowFragment.this.getActivity());
                        }
                    });
                }
                // The creation time is formatted to the minute. While isOthers is set, a space and
                // the follower name follow, and null fields are shown as empty text after their
                // labels.
                helper.setText(R.id.tv_time, DateUtils.formatDate(new Date(item.getCreatedTime()), "yyyy-MM-dd HH:mm") + (isOthers? " " + FormUtils.nullToEmpty(item.getFollowerName()) : ""))
                        .setText(R.id.tv_purpose, "目的：" + FormUtils.nullToEmpty(item.getGoal()))
                        .setText(R.id.tv_method, "方法：" + FormUtils.nullToEmpty(item.getWay()))
                        .setText(R.id.tv_result, "结果：" + FormUtils.nullToEmpty(item.getResult()));
            }

            // Delegates to convertItem, which does all the binding.
            @Override
            protected void convert(BaseViewHolder baseViewHolder, HouseFollowUp houseFollowUp) {
                convertItem(baseViewHolder, houseFollowUp);
            }
        };
        // Registers this fragment so the adapter calls onLoadMoreRequested.
        adapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);

        // Runs only after the adapter and the refresh layout exist, because the load methods use
        // both.
        loadData();

        return root;
    }
}
