/*
 * Shows a paged, pull-to-refresh list of houses from one of three endpoints chosen by the
 * houseCase intent extra, with a status filter in the options menu and, in case 1 only, an
 * agent-name search. refreshHouses starts a new generation by incrementing refreshSeq, loads page
 * 1 and replaces the adapter data. loadNextPage keeps the current generation, advances pageNo and
 * appends. Replies whose captured sequence no longer equals refreshSeq are dropped, so a late
 * answer to an older query cannot overwrite a newer list. onCreate must build the adapter and
 * search view before initData reads the extras and starts the first load.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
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

/**
 * The activity is its own swipe-refresh and load-more listener, so the pull gesture leads to
 * refreshHouses and reaching the list end leads to loadNextPage.
 */
public class HouseListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

	private RecyclerView recyclerView;
	private BaseQuickAdapter adapter;
	private LinearLayout listLayout;
	private SwipeRefreshLayout swipeRefreshLayout;
	private SearchView searchView;
	/**
	 * Reset to 1 on refresh and incremented before each next-page request. Every failure path
	 * decrements it again, so a retry asks for the same page.
	 */
	private int pageNo = 1;
	/**
	 * Only 0, 1 and 2 are handled. Any other value falls through every switch, leaving the URL
	 * empty and adding no extra parameter.
	 */
	private int houseCase = 0;
	private int ownerId = 0;
	private int courtId = 0;
	private String agentName = "";
	/**
	 * Sent as the status parameter on every request. Choosing any options menu item replaces it
	 * with that item's title.
	 */
	private String statusFilter = "正常";
	/**
	 * Generation counter for list loads. Each refresh increments it, and callbacks compare their
	 * captured copy with it to ignore replies from superseded loads.
	 */
	private int refreshSeq = 0;

	/**
	 * Returns the endpoint for houseCase and, as a side effect, puts that case's extra parameters
	 * into params. The url argument comes back unchanged only for an unknown case. Example:
	 * houseCase 2 with courtId 7 gives the court URL, adds courtId=7 and writes pageNo again with
	 * the same value.
	 */
	private String buildRequestUrl(Map<String, String> params, String url) {
		switch (this.houseCase) {
			case 0:
				url = "https://www.erp.example/h/house";
				params.put("ownerId", String.valueOf(this.ownerId));
				break;
			case 1:
				url = "https://www.erp.example/h/house/mgr";
				params.put("agentName", this.agentName);
				break;
			case 2:
				url = "https://www.erp.example/h/house/schoolArea/court";
				params.put("courtId", String.valueOf(this.courtId));
				params.put("pageNo", String.valueOf(this.pageNo));
				break;
			default:
				break;
		}
		return url;
	}

	private void initData() {
		// Missing extras default to 0, so an intent without houseCase loads the owner list for
		// ownerId 0.
		this.houseCase = getIntent().getIntExtra("houseCase", 0);
		this.ownerId = getIntent().getIntExtra("ownerId", 0);
		this.courtId = getIntent().getIntExtra("courtId", 0);
		switch (this.houseCase) {
			case 0:
				setTitleText("房源列表");
				// Case 1 keeps the search view visible because only its endpoint receives
				// agentName.
				this.searchView.setVisibility(View.GONE);
				break;
			case 1:
				setTitleText("本店房源");
				break;
			case 2:
				setTitleText("小区房源");
				this.searchView.setVisibility(View.GONE);
				break;
			default:
				break;
		}
		// The first load runs here, after the title and search visibility are settled.
		refreshHouses();
	}

	private void refreshHouses() {
		// The pre-increment makes the captured seq equal the new refreshSeq, so any callback still
		// holding a smaller value is ignored.
		final int seq = ++this.refreshSeq;
		this.pageNo = 1;
		// Load-more stays off while page 1 is in flight. Otherwise scrolling could request page 2
		// before the list it appends to exists.
		this.adapter.setEnableLoadMore(false);
		Map<String, String> params = new HashMap();
		params.put("status", this.statusFilter);
		params.put("pageNo", String.valueOf(this.pageNo));
		params.put("size", String.valueOf(20));
		HttpHelper.getWithQuery(buildRequestUrl(params, ""), params, new JsonCallback<String>() {
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
			}

			public void onFinished() {
				super.onFinished();
				// This runs for stale replies too, so the spinner stops even when the result is
				// discarded.
				HouseListActivity.this.swipeRefreshLayout.setRefreshing(false);
				HouseListActivity.this.adapter.loadMoreComplete();
			}

			public void onSuccess(String result) {
				super.onSuccess(result);
				if (seq != HouseListActivity.this.refreshSeq) {
					return;
				}
				try {
					ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
					if (returnData.isSuccess()) {
						List<House> houses = JSONObject.parseArray(returnData.getContent(), House.class);
						List<HouseItem> houseItems = new ArrayList<>();
						for (int i = 0; i < houses.size(); i++) {
							HouseItem houseItem;
							// The item type depends on the case. Case 1 always uses 2. Case 0 uses
							// 1 for houses owned by the logged-in user and 2 for others. Every
							// other case uses 4.
							if (HouseListActivity.this.houseCase == 1) {
								houseItem = new HouseItem(2);
							} else if (HouseListActivity.this.houseCase == 0) {
								if (LoginSession.getUserId() == houses.get(i).getOwnerId()) {
									houseItem = new HouseItem(1);
								} else {
									houseItem = new HouseItem(2);
								}
							} else {
								houseItem = new HouseItem(4);
							}
							houseItem.setHouse(houses.get(i));
							houseItems.add(houseItem);
						}
						HouseListActivity.this.adapter.setNewData(houseItems);
						HouseListActivity.this.adapter.notifyDataSetChanged();
					}
					// Paging is re-enabled only when at least a full page is shown: 20 houses
					// enable it, 13 leave it off. If the server reports failure, the old data
					// stays and its size decides.
					HouseListActivity.this.adapter.setEnableLoadMore(HouseListActivity.this.adapter.getData().size() >= 20);
				} catch (Exception e) {
					// A parse failure only shows the message as a toast, and the current list is
					// left as it was.
					ToastUtils.showShort(e.getMessage());
				}
			}
		});
	}

	private void loadNextPage() {
		// The sequence is captured without incrementing. If a refresh starts while this page
		// loads, this reply becomes stale and is ignored.
		final int seq = this.refreshSeq;
		// The page is advanced before the request so the parameters carry the next page.
		this.pageNo++;
		Map<String, String> params = new HashMap();
		params.put("status", this.statusFilter);
		params.put("pageNo", String.valueOf(this.pageNo));
		params.put("size", String.valueOf(20));
		HttpHelper.getWithQuery(buildRequestUrl(params, ""), params, new JsonCallback<String>() {
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				// Roll back only if no refresh has intervened, because a refresh has already reset
				// pageNo to 1.
				if (seq == HouseListActivity.this.refreshSeq) {
					HouseListActivity.this.pageNo--;
					HouseListActivity.this.adapter.loadMoreFail();
				}
			}

			public void onFinished() {
				super.onFinished();
				HouseListActivity.this.swipeRefreshLayout.setEnabled(true);
			}

			public void onSuccess(String result) {
				super.onSuccess(result);
				if (seq != HouseListActivity.this.refreshSeq) {
					return;
				}
				try {
					ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
					if (returnData.isSuccess()) {
						List<House> houses = JSONObject.parseArray(returnData.getContent(), House.class);
						List<HouseItem> houseItems = new ArrayList<>();
						for (int i = 0; i < houses.size(); i++) {
							HouseItem houseItem;
							if (HouseListActivity.this.houseCase == 1) {
								houseItem = new HouseItem(2);
							} else if (HouseListActivity.this.houseCase == 0) {
								if (LoginSession.getUserId() == houses.get(i).getOwnerId()) {
									houseItem = new HouseItem(1);
								} else {
									houseItem = new HouseItem(2);
								}
							} else {
								houseItem = new HouseItem(4);
							}
							houseItem.setHouse(houses.get(i));
							houseItems.add(houseItem);
						}
						HouseListActivity.this.adapter.addData(houseItems);
						// A short page, for example 7 houses, ends paging through loadMoreEnd. A
						// full page of 20 marks this load complete so another can be requested.
						if (houses.size() < 20) {
							HouseListActivity.this.adapter.loadMoreEnd(false);
						} else {
							HouseListActivity.this.adapter.loadMoreComplete();
						}
					} else {
						// A server-side failure rolls back the page so the next attempt repeats
						// it.
						HouseListActivity.this.pageNo--;
						HouseListActivity.this.adapter.loadMoreFail();
					}
				} catch (Exception e) {
					ToastUtils.showShort(e.getMessage());
					HouseListActivity.this.pageNo--;
					HouseListActivity.this.adapter.loadMoreFail();
				}
			}
		});
	}

	public void onRefresh() {
		refreshHouses();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_list);
		// The keyboard stays closed when the screen opens even though it has a search view.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.searchView = (SearchView) findViewById(R.id.sv_search);
		initTitleBar();
		// Cases 0 and 2 get a different title from initData later.
		setTitleText("本店房源");
		this.listLayout = (LinearLayout) findViewById(R.id.activity_house_list);
		this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
		this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		this.swipeRefreshLayout.setOnRefreshListener(this);
		this.swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
		this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
		this.recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		// The adapter must exist before initData, because refreshHouses calls setEnableLoadMore on
		// it.
		this.adapter = new HouseListAdapter(new ArrayList(), this);
		this.adapter.setOnLoadMoreListener(this);
		this.recyclerView.setAdapter(this.adapter);
		this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextSubmit(String query) {
				// Submitting and every text change both store agentName and restart from page 1.
				// The sequence counter drops replies to earlier keystrokes.
				HouseListActivity.this.agentName = query;
				HouseListActivity.this.refreshHouses();
				return true;
			}

			public boolean onQueryTextChange(String newText) {
				// Typing exactly this text opens IPConfigActivity instead of searching.
				if ("#*#*#*".equals(newText)) {
					Intent intent = new Intent(HouseListActivity.this, IPConfigActivity.class);
					HouseListActivity.this.startActivity(intent);
				} else {
					HouseListActivity.this.agentName = newText;
					HouseListActivity.this.refreshHouses();
				}
				return true;
			}
		});
		// Finds the search view's inner text field through its framework resource id and restyles
		// it to 12sp with the app's font colours.
		TextView textView = (TextView) this.searchView.findViewById(this.searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
		textView.setTextColor(ContextCompat.getColor(this, R.color.font_color_black));
		textView.setHintTextColor(ContextCompat.getColor(this, R.color.font_color_gray));
		// Runs last because it needs both searchView and the adapter in place.
		initData();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_house_status_filter, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public void onLoadMoreRequested() {
		loadNextPage();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu item's title text is sent as the status parameter exactly as it appears.
		this.statusFilter = item.getTitle().toString();
		refreshHouses();
		return super.onOptionsItemSelected(item);
	}
}
