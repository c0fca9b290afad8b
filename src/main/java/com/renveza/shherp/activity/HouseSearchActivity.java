/*
 * Lets the user pick a house by searching on a court name within the houseAgentId passed in the
 * intent, shown in a paged pull-to-refresh list. refreshHouses increments searchSeq, loads page 1
 * and replaces the adapter data. loadNextPage keeps the current searchSeq, advances pageNo and
 * appends, and replies carrying an older sequence are ignored. Both loaders send the same four
 * query parameters to one search endpoint and give each house an item type based on its owner and
 * the user's roles. No request is made until the user types, submits or pulls to refresh.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.item.HouseItem;
import com.renveza.shherp.model.House;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.adapter.HouseListAdapter;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.LoginSession;
import com.renveza.shherp.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HouseSearchActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

	private LinearLayout searchLayout;
	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView recyclerView;
	private BaseQuickAdapter adapter;
	private SearchView searchView;
	private int pageNo = 1;
	private String courtName = "";
	/**
	 * Read from the intent in onCreate. A value of 0 or less only triggers a toast, and searches
	 * still send it.
	 */
	private int houseAgentId = 0;
	/**
	 * Generation counter. Each refresh increments it, and a callback whose captured value differs
	 * discards its reply.
	 */
	private int searchSeq = 0;

	private void refreshHouses() {
		final int seq = ++this.searchSeq;
		// A new search always restarts from the first page.
		this.pageNo = 1;
		// Load-more stays off while page 1 loads, so a scroll cannot append to a list that is
		// about to be replaced.
		this.adapter.setEnableLoadMore(false);
		Map<String, String> params = new HashMap();
		params.put("houseAgentId", String.valueOf(this.houseAgentId));
		params.put("courtName", this.courtName);
		params.put("pageNo", String.valueOf(this.pageNo));
		params.put("size", String.valueOf(20));
		HttpHelper.getWithQuery("https://www.erp.example/h/house/deal/search", params, new JsonCallback<String>() {
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
			}

			public void onFinished() {
				super.onFinished();
				HouseSearchActivity.this.swipeRefreshLayout.setRefreshing(false);
				// Paging is switched back on when any refresh finishes, whether or not the reply
				// was used and however many results arrived.
				HouseSearchActivity.this.adapter.setEnableLoadMore(true);
			}

			public void onSuccess(String result) {
				super.onSuccess(result);
				// A reply to an older search is dropped so it cannot replace newer results.
				if (seq != HouseSearchActivity.this.searchSeq) {
					return;
				}
				try {
					ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
					if (returnData.isSuccess()) {
						List<House> houses = JSONObject.parseArray(returnData.getContent(), House.class);
						List<HouseItem> houseItems = new ArrayList<>();
						for (int i = 0; i < houses.size(); i++) {
							HouseItem houseItem;
							// Houses owned by the logged-in user get type 1. For other houses, a
							// user holding either role checked below gets 2 when the house belongs
							// to their outlet and 3 otherwise. A user with neither role gets 3.
							if (houses.get(i).getOwnerId() == LoginSession.getUserId()) {
								houseItem = new HouseItem(1);
							} else if (!LoginSession.getRoles().contains("店长")) {
								if (!LoginSession.getRoles().contains("客户经理")) {
									houseItem = new HouseItem(3);
								} else if (houses.get(i).isBelongsToMyOutlet()) {
									houseItem = new HouseItem(2);
								} else {
									houseItem = new HouseItem(3);
								}
							} else if (houses.get(i).isBelongsToMyOutlet()) {
								houseItem = new HouseItem(2);
							} else {
								houseItem = new HouseItem(3);
							}
							houseItem.setHouse(houses.get(i));
							houseItems.add(houseItem);
						}
						// The first page replaces whatever the list held before.
						HouseSearchActivity.this.adapter.setNewData(houseItems);
						HouseSearchActivity.this.adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					// A parse failure shows the message as a toast and leaves the list unchanged.
					ToastUtils.showShort(e.getMessage());
				}
			}
		});
	}

	private void loadNextPage() {
		// The current sequence is captured without incrementing, so a refresh started meanwhile
		// makes this reply stale.
		final int seq = this.searchSeq;
		// The page is advanced before the request. The failure paths below decrement it again so a
		// retry repeats the page.
		this.pageNo++;
		Map<String, String> params = new HashMap();
		params.put("houseAgentId", String.valueOf(this.houseAgentId));
		params.put("courtName", this.courtName);
		params.put("pageNo", String.valueOf(this.pageNo));
		params.put("size", String.valueOf(20));
		HttpHelper.getWithQuery("https://www.erp.example/h/house/deal/search", params, new JsonCallback<String>() {
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				// Rollback happens only if no refresh has intervened, since a refresh has already
				// reset pageNo to 1.
				if (seq == HouseSearchActivity.this.searchSeq) {
					HouseSearchActivity.this.pageNo--;
					HouseSearchActivity.this.adapter.loadMoreFail();
				}
			}

			public void onFinished() {
				super.onFinished();
				HouseSearchActivity.this.swipeRefreshLayout.setEnabled(true);
			}

			public void onSuccess(String result) {
				super.onSuccess(result);
				if (seq != HouseSearchActivity.this.searchSeq) {
					return;
				}
				try {
					ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
					if (returnData.isSuccess()) {
						List<House> houses = JSONObject.parseArray(returnData.getContent(), House.class);
						List<HouseItem> houseItems = new ArrayList<>();
						for (int i = 0; i < houses.size(); i++) {
							HouseItem houseItem;
							if (houses.get(i).getOwnerId() == LoginSession.getUserId()) {
								houseItem = new HouseItem(1);
							} else if (!LoginSession.getRoles().contains("店长")) {
								if (!LoginSession.getRoles().contains("客户经理")) {
									houseItem = new HouseItem(3);
								} else if (houses.get(i).isBelongsToMyOutlet()) {
									houseItem = new HouseItem(2);
								} else {
									houseItem = new HouseItem(3);
								}
							} else if (houses.get(i).isBelongsToMyOutlet()) {
								houseItem = new HouseItem(2);
							} else {
								houseItem = new HouseItem(3);
							}
							houseItem.setHouse(houses.get(i));
							houseItems.add(houseItem);
						}
						HouseSearchActivity.this.adapter.addData(houseItems);
						// Fewer than 20 houses, for example 5, means there are no more pages. A
						// full 20 lets another page be requested.
						if (houses.size() < 20) {
							HouseSearchActivity.this.adapter.loadMoreEnd(false);
						} else {
							HouseSearchActivity.this.adapter.loadMoreComplete();
						}
					} else {
						// A server-side failure restores the page number and marks the load failed
						// so it can be retried.
						HouseSearchActivity.this.pageNo--;
						HouseSearchActivity.this.adapter.loadMoreFail();
					}
				} catch (Exception e) {
					ToastUtils.showShort(e.getMessage());
					HouseSearchActivity.this.pageNo--;
					HouseSearchActivity.this.adapter.loadMoreFail();
				}
			}
		});
	}

	public void onRefresh() {
		refreshHouses();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_search);
		this.searchLayout = (LinearLayout) findViewById(R.id.activity_house_search);
		this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
		this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		this.searchView = (SearchView) findViewById(R.id.sv_search);
		setTitleText("房源选择");
		initTitleBar();
		this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextSubmit(String query) {
				HouseSearchActivity.this.courtName = query;
				HouseSearchActivity.this.refreshHouses();
				return true;
			}

			public boolean onQueryTextChange(String newText) {
				// Typing exactly this text opens IPConfigActivity. Empty text is ignored, so
				// clearing the box keeps the last results.
				if ("#*#*#*".equals(newText)) {
					Intent intent = new Intent(HouseSearchActivity.this, IPConfigActivity.class);
					HouseSearchActivity.this.startActivity(intent);
				} else if (!"".equals(newText)) {
					HouseSearchActivity.this.courtName = newText;
					HouseSearchActivity.this.refreshHouses();
				}
				return true;
			}
		});
		// The inner text field is found by its framework id so its size and colours can be set.
		TextView textView = (TextView) this.searchView.findViewById(this.searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
		textView.setTextColor(ContextCompat.getColor(this, R.color.font_color_black));
		textView.setHintTextColor(ContextCompat.getColor(this, R.color.font_color_gray));
		this.swipeRefreshLayout.setOnRefreshListener(this);
		this.swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
		this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
		this.recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		// The adapter starts empty and is filled only by refreshHouses and loadNextPage.
		this.adapter = new HouseListAdapter(new ArrayList(), this, true);
		this.adapter.setOnLoadMoreListener(this);
		this.recyclerView.setAdapter(this.adapter);
		// Read after the views are wired. A non-positive id shows a toast, but the screen stays
		// open and usable.
		this.houseAgentId = getIntent().getIntExtra("houseAgentId", 0);
		if (this.houseAgentId <= 0) {
			ToastUtils.showShort("数据传递异常！");
		}
	}

	public void onLoadMoreRequested() {
		loadNextPage();
	}
}
