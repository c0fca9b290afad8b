/*
 * Shows the daily task screen: a summary of pending tasks and coin totals, a three-place ranking
 * with avatars, and a list of tasks. onCreate binds the views, builds and attaches the adapter,
 * then calls showPlaceholders. showPlaceholders fills zero and default values and then calls
 * loadDailyTasks. The response callback overwrites the summary, updates the ranking only when
 * exactly three entries arrive, and replaces the adapter's data. Each row's go button checks
 * certification and role rules in LoginSession before opening the screen mapped to that task's
 * code.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.Rank;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.Task;
import com.renveza.shherp.ui.customerview.HexagonImageView;
import com.renveza.shherp.ui.recycleview.MyRecycleView;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.LoginSession;
import com.renveza.shherp.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.x;

public class TaskDailyActivity extends BaseActivity {

    private RelativeLayout rootLayout;
    private MyRecycleView recyclerView;
    private ImageView num1Image;
    private HexagonImageView head1Image;
    private TextView text1;
    private ImageView num2Image;
    private HexagonImageView head2Image;
    private TextView text2;
    private ImageView num3Image;
    private HexagonImageView head3Image;
    private TextView text3;
    private TextView totalJewelText;
    private TextView todayJewelText;
    private TextView tofinishText;

    /**
     * Created in onCreate before showPlaceholders runs, so it exists by the time loadDailyTasks'
     * callback calls setNewData on it.
     */
    private BaseQuickAdapter taskAdapter;

    /**
     * Puts zero counts in the three summary lines and "none, 0" text under every podium slot, so
     * the screen is filled before the request returns and stays that way if the request fails. The
     * first avatar gets a different default drawable from the other two.
     */
    private void showPlaceholders() {
        // Each call passes the full line and then its label prefix as the second string, the same
        // pair the response callback builds later with the real number.
        tofinishText.setText(FormUtils.buildHighlightText(getResources().getColor(R.color.font_color_black), "待完成任务数：0", "待完成任务数："));
        todayJewelText.setText(FormUtils.buildHighlightText(getResources().getColor(R.color.font_color_black), "今日得币：0", "今日得币："));
        totalJewelText.setText(FormUtils.buildHighlightText(getResources().getColor(R.color.font_color_black), "我的总全程币：0", "我的总全程币："));
        head1Image.setImageResource(R.drawable.default_image);
        head2Image.setImageResource(R.drawable.default_head);
        head3Image.setImageResource(R.drawable.default_head);
        text1.setText("无\n0全程币");
        text2.setText("无\n0全程币");
        text3.setText("无\n0全程币");


        // Called last so the placeholders are already in place; a successful response then
        // overwrites them.
        loadDailyTasks();
    }

    /**
     * Sends a GET with no query parameters. The content string is parsed a second time as a JSON
     * object whose keys feed the summary, the ranking and the list.
     */
    private void loadDailyTasks() {
        HashMap<String, String> params = new HashMap<>();
        HttpHelper.getWithQuery("https://api.realty.example/h/user/task/daily/index", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                    // A response that is not a success changes nothing, so the placeholders
                    // remain.
                    if (rd.isSuccess()) {
                        JSONObject content = JSON.parseObject(rd.getContent());

                        // getIntValue yields 0 for a missing key, so an absent count shows as 0.
                        // The summary is set before the rank and tasks arrays are read, so it
                        // survives a later failure in this block.
                        tofinishText.setText(FormUtils.buildHighlightText(ContextCompat.getColor(TaskDailyActivity.this, R.color.font_color_black),
                                "待完成任务数：" + content.getIntValue("todoTasksQty"), "待完成任务数："));
                        todayJewelText.setText(FormUtils.buildHighlightText(ContextCompat.getColor(TaskDailyActivity.this, R.color.font_color_black),
                                "今日得币：" + content.getIntValue("todayDiamond"), "今日得币："));
                        totalJewelText.setText(FormUtils.buildHighlightText(ContextCompat.getColor(TaskDailyActivity.this, R.color.font_color_black),
                                "我的总全程币：" + content.getIntValue("diamond"), "我的总全程币："));

                        // If the rank or tasks key is missing, getJSONArray gives null and the
                        // toString call throws. The catch below turns that into a toast, and later
                        // steps are skipped.
                        List<Rank> ranks = JSONObject.parseArray(content.getJSONArray("rank").toString(), Rank.class);
                        // Only a list of exactly three updates the podium. With two entries, for
                        // example, all three slots keep their placeholder images and text.
                        if (ranks.size() == 3) {
                            // Profile paths go through withHttpPrefix before xUtils loads them,
                            // center-cropped, into the hexagon views.
                            x.image().bind(head1Image, FormUtils.withHttpPrefix(ranks.get(0).getProfile()), HttpHelper.scaledImageOptions(ImageView.ScaleType.CENTER_CROP));
                            x.image().bind(head2Image, FormUtils.withHttpPrefix(ranks.get(1).getProfile()), HttpHelper.scaledImageOptions(ImageView.ScaleType.CENTER_CROP));
                            x.image().bind(head3Image, FormUtils.withHttpPrefix(ranks.get(2).getProfile()), HttpHelper.scaledImageOptions(ImageView.ScaleType.CENTER_CROP));
                            text1.setText(ranks.get(0).getName() + "\n" + ranks.get(0).getTodayDiamond() + "全程币");
                            text2.setText(ranks.get(1).getName() + "\n" + ranks.get(1).getTodayDiamond() + "全程币");
                            text3.setText(ranks.get(2).getName() + "\n" + ranks.get(2).getTodayDiamond() + "全程币");
                        }

                        List<Task> tasks = JSONObject.parseArray(content.getJSONArray("tasks").toString(), Task.class);
                        // setNewData replaces the whole list rather than appending, so reloading
                        // does not duplicate rows.
                        taskAdapter.setNewData(tasks);
                        taskAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // Any parsing or binding exception ends up as a short toast showing its
                    // message.
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Order matters: views are looked up and the adapter is attached before showPlaceholders,
     * because that method writes to those views and its request callback uses taskAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_task);

        initTitleBar();
        setTitleText("今日任务");

        rootLayout = (RelativeLayout) findViewById(R.id.activity_today_task);

        recyclerView = (MyRecycleView) findViewById(R.id.recycler_view);

        text3 = (TextView) findViewById(R.id.tv_text3);
        num3Image = (ImageView) findViewById(R.id.iv_num3);
        head3Image = (HexagonImageView) findViewById(R.id.iv_head3);
        text1 = (TextView) findViewById(R.id.tv_text1);
        num1Image = (ImageView) findViewById(R.id.iv_num1);
        head1Image = (HexagonImageView) findViewById(R.id.iv_head1);
        text2 = (TextView) findViewById(R.id.tv_text2);
        num2Image = (ImageView) findViewById(R.id.iv_num2);
        head2Image = (HexagonImageView) findViewById(R.id.iv_head2);

        totalJewelText = (TextView) findViewById(R.id.tv_total_jewel);
        todayJewelText = (TextView) findViewById(R.id.tv_today_jewel);
        tofinishText = (TextView) findViewById(R.id.tv_tofinish);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        // Row taps do nothing; navigation happens only through each row's go button.
        recyclerView.addOnItemTouchListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });

        // Starts from an empty list and inflates item_task_daily for each task once data arrives.
        taskAdapter = new BaseQuickAdapter<Task, BaseViewHolder>(R.layout.item_task_daily, new ArrayList<Task>()) {
            @Override
            protected void convert(BaseViewHolder helper, Task item) {
                bindTask(helper, item);
            }

            // Sets name, coin amount and a progress line with the finished count as the highlight
            // part. For example, 2 of 3 done gives "完成(2/3)次" with "2" passed as the part.
            protected void bindTask(final BaseViewHolder holder, final Task task) {


                holder.setText(R.id.tv_name, FormUtils.nullToEmpty(task.getName()))
                        .setText(R.id.tv_diamond, "" + task.getDiamond())
                        .setText(R.id.tv_qty, FormUtils.buildHighlightText(
                                ContextCompat.getColor(TaskDailyActivity.this, R.color.font_color_gray),
                                "完成(" + task.getFinishedQty() + "/" + task.getQty() + ")次"
                                , "" + task.getFinishedQty()));

                // A task counts as done once finishedQty reaches qty, so 3/3 and 4/3 both show the
                // finished label and hide go. Both branches set both views because holders are
                // recycled.
                if (task.getFinishedQty() >= task.getQty()) {
                    holder.getView(R.id.tv_finished).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_go).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.tv_finished).setVisibility(View.GONE);
                    holder.getView(R.id.tv_go).setVisibility(View.VISIBLE);
                }

                ((TextView) holder.getView(R.id.tv_go)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Checks run in a fixed order: certification first, then the role
                        // restriction, then a null task code, and only then the code-to-screen
                        // mapping.
                        if (!LoginSession.isCert()) {
                            ToastUtils.showShort(getString(R.string.cert));
                            return;
                        } else if ((LoginSession.getRoles().contains("店长") && !"RECRUIT".equals(task.getTask()))
                                || (LoginSession.getRoles().contains("权证专员") && LoginSession.getRoles().contains("注册会员"))) {
                            // Store managers (except for recruit tasks), and users holding both of these roles, may not do daily tasks
                            ToastUtils.showShort("您没有权限做今日任务！");
                            return;
                        } else if (task.getTask() == null) {
                            return;
                        } else {
                            Intent intent = null;
                            // Several codes share a destination: both house follow-up codes open
                            // MyHouseListActivity, and four customer codes open
                            // MyCustomerListActivity.
                            switch (task.getTask()) {
                                case "CUST_ADD":
                                    intent = new Intent(TaskDailyActivity.this, CustomerActivity.class);
                                    break;
                                case "HOUSE_ADD":
                                    intent = new Intent(TaskDailyActivity.this, HouseActivity.class);
                                    break;
                                case "HOUSE_FOLLOWUP":
                                    intent = new Intent(TaskDailyActivity.this, MyHouseListActivity.class);
                                    break;
                                case "HOUSE_SOLE":
                                    intent = new Intent(TaskDailyActivity.this, MyHouseListActivity.class);
                                    break;
                                case "CUST_FOLLOWUP":
                                    intent = new Intent(TaskDailyActivity.this, MyCustomerListActivity.class);
                                    break;
                                case "CUST_TAKE_TO_SEE":
                                    intent = new Intent(TaskDailyActivity.this, MyCustomerListActivity.class);
                                    break;
                                case "CUST_DEPOSIT":
                                    intent = new Intent(TaskDailyActivity.this, MyCustomerListActivity.class);
                                    break;
                                case "TRIPARTITE":
                                    intent = new Intent(TaskDailyActivity.this, MyCustomerListActivity.class);
                                    break;
                                // Store managers pass the role check only for RECRUIT. Here, only
                                // a store manager gets ClerkActivity; anyone else gets a toast,
                                // and intent stays null.
                                case "RECRUIT":
                                    if (LoginSession.getRoles().contains("店长"))
                                        intent = new Intent(TaskDailyActivity.this, ClerkActivity.class);
                                    else
                                        ToastUtils.showShort("您不是店长，无法添加店员！");
                                    break;
                                // Unknown codes leave intent null, so the tap does nothing and
                                // shows no message.
                                default:
                                    break;
                            }

                            if (intent != null)
                                startActivity(intent);
                            return;
                        }
                    }
                });

            }
        };
        recyclerView.setAdapter(taskAdapter);

        showPlaceholders();
    }


}
