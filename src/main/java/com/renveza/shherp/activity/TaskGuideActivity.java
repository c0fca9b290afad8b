/*
 * Shows guide tasks in a two-column grid, each card with a claim button and a go button. onCreate
 * sets up the grid and adapter and then calls onRefresh, which loads the list from the server.
 * Claiming calls awardTask with the task's id; on success it toasts and reloads, so the claimed
 * state shown comes from the server. Each card's look is decided in bindTask from the awarded
 * flag, finished versus required counts, and whether it is the first unfinished task in the list.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.Task;
import com.renveza.shherp.ui.divider.GridDividerDecoration;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.LoginSession;
import com.renveza.shherp.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskGuideActivity extends BaseActivity {

    private RelativeLayout rootLayout;
    private RecyclerView recyclerView;

    /**
     * Besides holding the list, isFirstPending reads it through getData() to find each task's
     * position among pending tasks.
     */
    private BaseQuickAdapter guideAdapter;

    private void onRefresh() {
        loadGuideTasks();
    }

    /**
     * The id is formatted into the path, so id 42 requests .../guide/award/42. The list is
     * reloaded only when the response reports success; on failure nothing changes and no message
     * is shown.
     */
    private void awardTask(final int taskId) {
        HashMap<String, String> params = new HashMap<>();
        HttpHelper.getWithQuery(String.format("https://api.realty.example/h/user/task/guide/award/%s", taskId), params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                    if (rd.isSuccess()) {
                        ToastUtils.showShort("领取成功！");
                        loadGuideTasks();
                    }

                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Unlike the daily screen, the response content is parsed directly as a Task array. setNewData
     * replaces the whole grid.
     */
    private void loadGuideTasks() {
        HashMap<String, String> params = new HashMap<>();
        HttpHelper.getWithQuery("https://api.realty.example/h/user/task/guide", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                    if (rd.isSuccess()) {
                        List<Task> tasks = JSONObject.parseArray(rd.getContent(), Task.class);
                        guideAdapter.setNewData(tasks);
                        guideAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_guide);

        initTitleBar();
        setTitleText("地产销售训练营");

        rootLayout = (RelativeLayout) findViewById(R.id.activity_task_guide);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        GridDividerDecoration itemDecoration = new GridDividerDecoration(this);
        recyclerView.addItemDecoration(itemDecoration);
        // Card taps do nothing; actions come only from the claim and go buttons.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });

        guideAdapter = new BaseQuickAdapter<Task, BaseViewHolder>(R.layout.item_task_guide, new ArrayList<Task>()) {
            @Override
            protected void convert(BaseViewHolder helper, Task item) {
                bindTask(helper, item);
            }

            // Walks the list in order and stops at the first task that is neither awarded nor
            // finished, then compares by reference. Example: A awarded, B at 2/3, C at 0/1 gives
            // true for B and false for C. If no task is pending, it returns false.
            private boolean isFirstPending(Task task) {
                for (Task t : getData()) {
                    if (!t.isAwarded() && t.getFinishedQty() < t.getQty()) {
                        return t == task;
                    }
                }
                return false;
            }

            protected void bindTask(final BaseViewHolder holder, final Task task) {

                TextView claimText = (TextView) holder.getView(R.id.tv_get);
                // The label is reset on every bind because a recycled holder may still show the
                // claimed text from another task.
                claimText.setText("领取");

                // There are four states: claimed (disabled, gray), claimable (enabled, yellow),
                // first pending (ll_1 shown, disabled) and later pending (ll_2 shown instead,
                // disabled).
                if (task.isAwarded()) {
                    holder.getView(R.id.ll_1).setVisibility(View.VISIBLE);
                    holder.getView(R.id.ll_2).setVisibility(View.GONE);
                    claimText.setText("已领取");
                    claimText.setEnabled(false);
                    claimText.setBackgroundResource(R.drawable.bg_gray_stroke_gray_solid_circle_corner);

                } else if (!task.isAwarded() && task.getFinishedQty() >= task.getQty()) {
                    holder.getView(R.id.ll_1).setVisibility(View.VISIBLE);
                    holder.getView(R.id.ll_2).setVisibility(View.GONE);
                    claimText.setEnabled(true);
                    claimText.setBackgroundResource(R.drawable.bg_yellow_stroke_yellow_solid_circle_corner);

                } else {
                    if (isFirstPending(task)) {
                        holder.getView(R.id.ll_1).setVisibility(View.VISIBLE);
                        holder.getView(R.id.ll_2).setVisibility(View.GONE);
                        claimText.setEnabled(false);
                        claimText.setBackgroundResource(R.drawable.bg_gray_stroke_gray_solid_circle_corner);
                    } else {
                        holder.getView(R.id.ll_1).setVisibility(View.GONE);
                        holder.getView(R.id.ll_2).setVisibility(View.VISIBLE);
                        claimText.setEnabled(false);
                        claimText.setBackgroundResource(R.drawable.bg_gray_stroke_gray_solid_circle_corner);
                    }
                }

                // The id is copied into a final local so the listener can use it. Disabled views
                // ignore taps, so only a claimable card can trigger awardTask.
                final int taskId = task.getId();
                claimText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        awardTask(taskId);
                    }
                });

                // tv_qty is set twice in this chain; the later highlighted "完成(x/y)次" text is what
                // shows.
                holder
                        .setText(R.id.tv_name, task.getName())
                        .setText(R.id.tv_brief, task.getBrief())
                        .setText(R.id.tv_qty, task.getFinishedQty() + "/" + task.getQty())
                        .setText(R.id.tv_diamond, "" + task.getDiamond())
                        .setText(R.id.tv_qty, FormUtils.buildHighlightText(
                                getResources().getColor(R.color.font_color_gray),
                                "完成(" + task.getFinishedQty() + "/" + task.getQty() + ")次"
                                , "" + task.getFinishedQty()))
                ;

                ((TextView) holder.getView(R.id.tv_go)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null code returns before the switch, which would otherwise throw on a
                        // null String.
                        if (task.getTask() == null)
                            return;

                        Intent intent = null;
                        // HOUSE_CUST_ADD and CUST_A_ADD both open CustomerActivity; unknown codes
                        // leave intent null.
                        switch (task.getTask()) {
                            case "HOUSE_CUST_ADD":
                                intent = new Intent(TaskGuideActivity.this, CustomerActivity.class);
                                break;
                            case "HOUSE_A_ADD":
                                intent = new Intent(TaskGuideActivity.this, HouseActivity.class);
                                break;
                            case "HOUSE_SOLE":
                                intent = new Intent(TaskGuideActivity.this, MyHouseListActivity.class);
                                break;
                            case "CUST_A_ADD":
                                intent = new Intent(TaskGuideActivity.this, CustomerActivity.class);
                                break;
                            case "CUST_TAKE_TO_SEE":
                                intent = new Intent(TaskGuideActivity.this, MyCustomerListActivity.class);
                                break;
                            case "CUST_DEPOSIT":
                                intent = new Intent(TaskGuideActivity.this, MyCustomerListActivity.class);
                                break;
                            case "DEAL":
                                intent = new Intent(TaskGuideActivity.this, DealActivity.class);
                                break;
                            default:
                                break;
                        }

                        // Certification is checked only after mapping, so unknown codes do nothing
                        // even for uncertified users, and only mapped codes show the certification
                        // toast.
                        if (intent != null) {
                            if (LoginSession.isCert()) {
                                startActivity(intent);
                            } else {
                                ToastUtils.showShort(getString(R.string.cert));
                            }
                        }
                    }
                });

            }
        };
        recyclerView.setAdapter(guideAdapter);

        // Triggers the first load once the adapter is attached, so the callback's setNewData has
        // an adapter to fill.
        onRefresh();
    }


}
