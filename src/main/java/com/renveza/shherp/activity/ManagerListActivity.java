/*
 * Shows the manager's fixed menu of eight entries in a vertical RecyclerView and opens the
 * matching screen for the tapped position. The position-to-activity switch in onCreate must follow
 * the label order in populateMenu, since positions 0–7 are matched by index alone. menuAdapter
 * must exist before populateMenu runs, because that method notifies it.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ManagerListActivity extends BaseActivity {
    private RelativeLayout rootLayout;

    private RecyclerView recyclerView;
    private BaseQuickAdapter menuAdapter;

    /**
     * Shared by reference with menuAdapter, so changes to it show after notifyDataSetChanged.
     */
    private List<String> menuItems = new ArrayList<>();

    private void populateMenu() {
        // Clearing first keeps repeated calls from duplicating the eight entries.
        menuItems.clear();
        menuItems.addAll(Arrays.asList("门店管理", "banner管理", "权证人员", "财务人员", "待审批小区资料", getString(R.string.title_area), "实名认证", "收款审核"));
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_list);

        this.rootLayout = (RelativeLayout) findViewById(R.id.activity_manager_list);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);

        this.setTitleText("我是管理");
        this.initTitleBar();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(
                this, DividerItemDecoration.VERTICAL));
        // Tapped positions map one-to-one onto the labels: position 5 is the area label from
        // string resources, and position 7 opens the deal list with isManager set to true.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent;
                switch (position) {
                    case 0:
                        intent = new Intent(ManagerListActivity.this, ManagerActivity.class);
                        break;
                    case 1:
                        intent = new Intent(ManagerListActivity.this, BannerActivity.class);
                        break;
                    case 2:
                        intent = new Intent(ManagerListActivity.this, WarrantListActivity.class);
                        break;
                    case 3:
                        intent = new Intent(ManagerListActivity.this, FinancialPersonnelActivity.class);
                        break;
                    case 4:
                        intent = new Intent(ManagerListActivity.this, ToCheckCourtListActivity.class);
                        break;
                    case 5:
                        intent = new Intent(ManagerListActivity.this, AreaManageActivity.class);
                        break;
                    case 6:
                        intent = new Intent(ManagerListActivity.this, CertActivity.class);
                        break;
                    case 7:
                        intent = new Intent(ManagerListActivity.this, MyDealListActivity.class);
                        intent.putExtra("isManager", true);
                        break;
                    default:
                        // Any position outside 0–7 leaves intent null, so nothing is started.
                        intent = null;
                        break;
                }
                if (intent != null) {
                    ManagerListActivity.this.startActivity(intent);
                }
            }
        });


        // Created after the click listener but before populateMenu, which needs it to refresh the
        // list.
        menuAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_shop_owner_workaround, menuItems) {
            @Override
            protected void convert(BaseViewHolder holder, String name) {
                holder.setText(R.id.tv_name, name);
            }
        };
        recyclerView.setAdapter(menuAdapter);

        populateMenu();
    }
}
