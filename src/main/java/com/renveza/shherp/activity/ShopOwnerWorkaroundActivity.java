/*
 * Presents a fixed six-entry shop-manager menu as a divided vertical list, where the tapped
 * position alone decides which screen opens. loadMenuItems fills the list the adapter wraps and
 * then notifies it, so onCreate creates the adapter first and calls loadMenuItems last. The title
 * order in loadMenuItems has to stay aligned with the cases in the click switch.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShopOwnerWorkaroundActivity extends BaseActivity {
    private List<String> menuItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private BaseQuickAdapter menuAdapter;

    private void loadMenuItems() {
        menuItems.clear();
        // Index order matches the click switch: 0 courts, 1 clerks, 2 store houses, 3 customers, 4
        // deals, 5 reports.
        menuItems.addAll(Arrays.asList("小区资料","店员管理","本店房源","本店客源","成交管理","店长报表"));

        menuAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_owner_workaround);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        initTitleBar();
        setTitleText("店长工作区");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reassigned in every case; only the default leaves it null, which skips
                // startActivity.
                Intent intent = new Intent();
                switch (position) {
                    case 0:
                        intent = new Intent(ShopOwnerWorkaroundActivity.this, CourtListActivity.class);
                        break;
                    case 1:
                        intent = new Intent(ShopOwnerWorkaroundActivity.this, ClerkListActivity.class);
                        break;
                    case 2:
                        intent = new Intent(ShopOwnerWorkaroundActivity.this, HouseListActivity.class);
                        // houseCase 1 for the 本店房源 entry; SearchActivity opens the same screen
                        // with 2 and a courtId.
                        intent.putExtra("houseCase", 1);
                        break;
                    case 3:
                        intent = new Intent(ShopOwnerWorkaroundActivity.this, CustomerListActivity.class);
                        break;
                    case 4:
                        intent = new Intent(ShopOwnerWorkaroundActivity.this, MyDealListActivity.class);
                        // dealType 2 plus the same 成交管理 label as the menu entry, passed as the
                        // title extra.
                        intent.putExtra("dealType", 2);
                        intent.putExtra("title", "成交管理");
                        break;
                    case 5:
                        intent = new Intent(ShopOwnerWorkaroundActivity.this,ShopOwnerReportActivity.class);
                        break;
                    default:
                        intent = null;
                        break;
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });

        // Wraps menuItems directly; bindItem writes each title into tv_name.
        menuAdapter = new BaseQuickAdapter(R.layout.item_shop_owner_workaround,
                menuItems) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, Object listItem) {
                bindItem(baseViewHolder, (String) listItem);
            }

            protected void bindItem(BaseViewHolder helper, String item) {
                helper.setText(R.id.tv_name,item);
            }

        };
        recyclerView.setAdapter(menuAdapter);

        loadMenuItems();
    }
}
