/*
 * Shows a team summary and an expandable member list. onCreate binds the views and builds a
 * MemberTreeAdapter over topItems and allItems. It then runs two independent requests: one fills
 * the performance, headcount and recommender texts, and the other fills both lists from the team
 * tree and notifies the adapter. Tapping a row lets TreeItemClickListener expand or collapse it by
 * editing the adapter's shown items in place.
 */
package com.renveza.shherp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.common.TeamRecord;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.Team;
import com.renveza.shherp.model.TeamInfo;
import com.renveza.shherp.ui.adapter.MemberTreeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTeamActivity extends BaseActivity {
    MemberTreeAdapter treeAdapter;
    private TextView totalPerformanceView;
    private TextView totalAmountView;
    private TextView recommendedView;
    private LinearLayout rootLayout;
    private ListView treeListView;

    /**
     * Both lists are handed to the adapter in onCreate and filled later by loadTeamTree. topItems
     * gets only level-1 members, and allItems gets members of every level.
     */
    ArrayList<TeamRecord> topItems = new ArrayList<TeamRecord>();
    ArrayList<TeamRecord> allItems = new ArrayList<TeamRecord>();

    private void loadData() {
        loadTeamInfo();
        loadTeamTree();
    }

    //团队信息
    private void loadTeamInfo() {
        Map<String, String> params = new HashMap<>();
        HttpHelper.getWithQuery("https://www.store.example/h/user/teamInfo", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData data = JSONObject.parseObject(result, ReturnData.class);
                    if (data.isSuccess()) {
                        TeamInfo teamInfo = JSONObject.parseObject(data.getContent(), TeamInfo.class);
                        totalPerformanceView.setText("总业绩：" + teamInfo.getTotalPerformance());
                        totalAmountView.setText("总人数：" + teamInfo.getTotalAmount());
                        // The recommender line is blank when the value is null or empty, rather
                        // than showing the label alone.
                        recommendedView.setText((teamInfo.getRecommended() != null && !"".equals(teamInfo.getRecommended())) ? "推荐人：" + teamInfo.getRecommended() : "");
                    }

                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    private void loadTeamTree() {
        Map<String, String> params = new HashMap<>();
        HttpHelper.getWithQuery("https://www.store.example/h/user/team/all", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData data = JSONObject.parseObject(result, ReturnData.class);
                    if (data.isSuccess()) {
                        // The content is an object keyed "level1", "level2" and so on. Levels are
                        // read in order, stopping at the first key that is missing or whose array
                        // is empty, so a level after an empty one is never read. For example, 3
                        // members under level1, 5 under level2 and no level3 give 3 top items and
                        // 8 in allItems, and the loop ends when level reaches 3.
                        int level = 1;
                        boolean canContinue = true;
                        while (canContinue) {
                                Object source = JSONObject.parseObject(data.getContent()).get("level" + level);
                            if (source == null) {
                                canContinue  = false;
                            } else {
                                List<Team> members = JSONObject.parseArray(source.toString(), Team.class);
                                if (members != null && members.size() > 0) {
                                    for (int loopCounterInner = 0; loopCounterInner < members.size(); loopCounterInner++) {
                                        if (level == 1) { // 第一层
                                            // A level-1 member gets 0 as the second argument and
                                            // -1 as the fourth. It is added to both lists as two
                                            // separate records.
                                            topItems.add(new TeamRecord(members.get(loopCounterInner), 0, members.get(loopCounterInner).getId(), -1, false, false));
                                            allItems.add(new TeamRecord(members.get(loopCounterInner), 0, members.get(loopCounterInner).getId(), -1, false, false));
                                        } else {
                                            // Deeper members get level - 1 as the second argument,
                                            // so level 2 gives 1, and they carry the member's
                                            // ancestor value instead of -1.
                                            allItems.add(new TeamRecord(members.get(loopCounterInner), 0 + (level - 1), members.get(loopCounterInner).getId(), members.get(loopCounterInner).getAncestor(), false, false));
                                        }
                                    }
                                } else {
                                    canContinue = false;
                                }
                            }
                            level++;
                        }
                        // One notification after the loop redraws the list once, with every level
                        // in place.
                        treeAdapter.notifyDataSetChanged();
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
        setContentView(R.layout.activity_my_team);

        this.recommendedView = (TextView) findViewById(R.id.tv_recommended);
        this.totalAmountView = (TextView) findViewById(R.id.tv_total_amount);
        this.totalPerformanceView = (TextView) findViewById(R.id.tv_total_performance);
        this.rootLayout = (LinearLayout) findViewById(R.id.activity_my_team);
        this.treeListView = (ListView) findViewById(R.id.tree_list);

        initTitleBar();
        setTitleText("团队管理");

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        treeAdapter = new MemberTreeAdapter(topItems, allItems, inflater);
        MyTeamActivity.TreeItemClickListener treeItemlistener = new MyTeamActivity.TreeItemClickListener(treeAdapter);
        treeListView.setAdapter(treeAdapter);
        treeListView.setOnItemClickListener(treeItemlistener);

        loadData();
    }

    /**
     * Toggles a row by inserting into or removing from the adapter's items, with extras as the
     * pool of rows that can be inserted.
     */
    public class TreeItemClickListener implements AdapterView.OnItemClickListener {

        private MemberTreeAdapter adapter;

        public TreeItemClickListener(MemberTreeAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            TeamRecord clicked = (TeamRecord) adapter.getItem(position);
            ArrayList<TeamRecord> items = adapter.getItems();
            ArrayList<TeamRecord> extras = adapter.getExtras();

            //反选
            if (clicked.isSelected()) {
                clicked.setSelected(false);
                ArrayList<TeamRecord> removeChild = new ArrayList<TeamRecord>();
                for (int i = position + 1; i < items.size(); i++) {
                    if (clicked.getTargetCount() < items.get(i).getTargetCount()) {
                        removeChild.add(items.get(i));
                    } else {
                        break;
                    }
                }
                items.removeAll(removeChild);
                adapter.notifyDataSetChanged();
            } else {
                clicked.setSelected(true);
                // Expanding inserts every extra whose getTotal equals the clicked row's
                // getDoneCount directly below it, in extras order. cnt starts at 1, so two matches
                // under position 4 land at 5 and 6. Each inserted row is reset to unselected so it
                // starts collapsed.
                int cnt = 1;
                for (TeamRecord extra : extras) {
                    if (extra.getTotal() == clicked.getDoneCount()) {
                        extra.setSelected(false);
                        items.add(position + cnt, extra);
                        cnt += 1;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
}
