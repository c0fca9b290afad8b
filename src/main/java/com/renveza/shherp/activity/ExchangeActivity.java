/*
 * Shows a fixed two-entry menu list in which position 0 opens ExchangeListActivity and position 1
 * opens ExchangeRecordListActivity. onCreate builds the list and adapter first and calls loadItems
 * last, because loadItems notifies the adapter.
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

public class ExchangeActivity extends BaseActivity {

  private RelativeLayout rootLayout;
  private RecyclerView recyclerView;

  private List<String> items = new ArrayList<>();
  private BaseQuickAdapter adapter;

  /**
   * Clears before adding so that repeated calls never duplicate entries; the adapter must already
   * exist.
   */
  private void loadItems() {
    items.clear();
    items.addAll(Arrays.asList(new String[]{
      "内部交易",
      "我的交易记录"
    }));
    adapter.notifyDataSetChanged();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_exchange);

    initTitleBar();
    setTitleText("内部交易");

    rootLayout = (RelativeLayout) findViewById(R.id.activity_exchange);
    recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    // Positions follow the string order in loadItems, so reordering those strings means updating
    // this switch.
    recyclerView.addOnItemTouchListener(new OnItemClickListener() {
      @Override
      public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent();
        switch (position) {
          case 0:
            intent = new Intent(ExchangeActivity.this, ExchangeListActivity.class);
            break;
          case 1:
            intent = new Intent(ExchangeActivity.this, ExchangeRecordListActivity.class);
            break;
          default:
            // Any other position yields null and starts nothing.
            intent = null;
            break;
        }
        if (intent != null) {
          startActivity(intent);
        }
      }
    });

    // Raw-typed adapter over the shared items list; convert casts each item back to String for the
    // name view.
    adapter = new BaseQuickAdapter(R.layout.item_shop_owner_workaround, items) {

      protected void setItemText(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_name, item);
      }

      @Override
      protected void convert(BaseViewHolder baseViewHolder, Object o) {
        setItemText(baseViewHolder, (String)o);
      }
    };

    recyclerView.setAdapter(adapter);

    loadItems();
  }
}
