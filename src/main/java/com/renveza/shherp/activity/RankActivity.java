/*
 * Shows a paged ranking list from the backend, with the top three entries repeated in a podium
 * above it and three tab areas that can be switched between. onCreate binds the views and builds
 * the row adapter, which draws a rank badge, avatar, name, points and like count with a like
 * button for each row. It also wires two RankPagerAdapter and TabLayout pairs. loadFirstPage
 * replaces the list and fills the podium, and loadNextPage appends further pages of 20 when the
 * adapter asks for more; the two share pageNo. Clicking one of the three podium layouts enlarges
 * that layout and shows only its own tab area.
 */
package com.renveza.shherp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.Rank;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.adapter.RankPagerAdapter;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class RankActivity extends BaseActivity
    implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
  private LinearLayout rootLayout;
  private ImageView thirdHeadImage;
  private TextView thirdNameText;
  private LinearLayout thirdLayout;
  private ImageView firstHeadImage;
  private TextView firstNameText;
  private LinearLayout firstLayout;
  private ImageView secondHeadImage;
  private TextView secondNameText;
  private LinearLayout secondLayout;
  private LinearLayout firstTabLayout;
  private LinearLayout thirdTabContainer;
  private TabLayout thirdTabLayout;
  private ViewPager thirdViewPager;
  private LinearLayout secondTabContainer;
  private TabLayout secondTabLayout;
  private ViewPager secondViewPager;
  private RankPagerAdapter thirdPagerAdapter;
  private RankPagerAdapter secondPagerAdapter;

  private SwipeRefreshLayout swipeLayout;
  private RecyclerView recyclerView;
  private BaseQuickAdapter rankAdapter;

  private int currentTab = 0;
  private int pageNo = 1;

  /**
   * Puts the first podium slot at full scale, shrinks the other two to 60% and shows only the
   * first tab area. showSecondTab and showThirdTab do the same for their own slots, so exactly one
   * tab container is visible after any of the three calls.
   */
  private void showFirstTab() {
    firstLayout.setScaleX(1.0f);
    firstLayout.setScaleY(1.0f);
    secondLayout.setScaleX(0.6f);
    secondLayout.setScaleY(0.6f);
    thirdLayout.setScaleX(0.6f);
    thirdLayout.setScaleY(0.6f);
    firstTabLayout.setVisibility(View.VISIBLE);
    secondTabContainer.setVisibility(View.GONE);
    thirdTabContainer.setVisibility(View.GONE);
  }

  private void showSecondTab() {
    secondLayout.setScaleX(1.0f);
    secondLayout.setScaleY(1.0f);
    firstLayout.setScaleX(0.6f);
    firstLayout.setScaleY(0.6f);
    thirdLayout.setScaleX(0.6f);
    thirdLayout.setScaleY(0.6f);
    secondTabContainer.setVisibility(View.VISIBLE);
    firstTabLayout.setVisibility(View.GONE);
    thirdTabContainer.setVisibility(View.GONE);
  }

  private void showThirdTab() {
    thirdLayout.setScaleX(1.0f);
    thirdLayout.setScaleY(1.0f);
    firstLayout.setScaleX(0.6f);
    firstLayout.setScaleY(0.6f);
    secondLayout.setScaleX(0.6f);
    secondLayout.setScaleY(0.6f);
    thirdTabContainer.setVisibility(View.VISIBLE);
    firstTabLayout.setVisibility(View.GONE);
    secondTabContainer.setVisibility(View.GONE);
  }

  /**
   * Restarts at page 1 and replaces the adapter contents. Load-more is switched off so the adapter
   * cannot ask for page 2 while page 1 is in flight. It comes back on after an error, or after a
   * successful reply only while the server total exceeds the rows held. For example, a total of 45
   * with 20 rows re-enables it, and a total of 12 with 12 rows leaves it off.
   */
  private void loadFirstPage() {
    pageNo = 1;
    rankAdapter.setEnableLoadMore(false);
    Map<String, String> map = new HashMap<>();
    map.put("pageNo", String.valueOf(pageNo));
    map.put("size", String.valueOf(20));
    // Both query values are sent as strings, and the size of 20 must match the 20 that
    // loadNextPage uses to detect the last page.
    HttpHelper.getWithQuery("https://www.backend.example/h/rank/performance/outlet", map,
        new JsonCallback<String>() {
          @Override
          public void onError(Throwable ex, boolean isOnCallback) {
            super.onError(ex, isOnCallback);
            rankAdapter.setEnableLoadMore(true);
          }

          @Override
          public void onFinished() {
            super.onFinished();
            // onFinished runs after both success and error, so the pull-to-refresh spinner stops
            // in either case.
            swipeLayout.setRefreshing(false);
          }

          @Override
          public void onSuccess(String result) {
            super.onSuccess(result);
            try {
              ReturnData data = JSONObject.parseObject(result, ReturnData.class);
              if (data.isSuccess()) {
                List<Rank> items = JSONObject.parseArray(data.getContent(), Rank.class);
                rankAdapter.setNewData(items);
                rankAdapter.notifyDataSetChanged();
                // The podium views are listed in rank order, so item i fills slot i.
                TextView[] names = {firstNameText, secondNameText, thirdNameText};
                ImageView[] heads = {firstHeadImage, secondHeadImage, thirdHeadImage};
                // The loop is bounded by both the list size and 3. With fewer than three results,
                // the unused podium slots keep whatever they showed before, and a null list skips
                // the loop.
                for (int i = 0; items != null && i < items.size() && i < 3; i++) {
                  names[i].setText(FormUtils.nullToEmpty(items.get(i).getName()));
                  x.image().bind(heads[i], FormUtils.withHttpPrefix(items.get(i).getProfile()), HttpHelper.defaultCircularOptions());
                }
              }
              rankAdapter.setEnableLoadMore(data.getTotal() > rankAdapter.getData().size());
            } catch (Exception e) {
              // A parse failure shows the exception message and turns load-more back on, so the
              // list can still try to fetch more.
              ToastUtils.showShort(e.getMessage());
              rankAdapter.setEnableLoadMore(true);
            }
          }
        });
  }

  /**
   * pageNo is advanced before the request and rolled back on every failure path, so the next retry
   * asks for the same page. Pull-to-refresh is disabled while a page is being appended so a
   * refresh cannot reset pageNo mid-request, and onFinished turns it back on.
   */
  private void loadNextPage() {
    swipeLayout.setEnabled(false);
    pageNo++;
    Map<String, String> map = new HashMap<>();
    map.put("pageNo", String.valueOf(pageNo));
    map.put("size", String.valueOf(20));
    HttpHelper.getWithQuery("https://www.backend.example/h/rank/performance/outlet", map,
        new JsonCallback<String>() {
          @Override
          public void onError(Throwable ex, boolean isOnCallback) {
            super.onError(ex, isOnCallback);
            pageNo--;
            rankAdapter.loadMoreFail();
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
              ReturnData data = JSONObject.parseObject(result, ReturnData.class);
              if (data.isSuccess()) {
                List<Rank> items = JSONObject.parseArray(data.getContent(), Rank.class);
                rankAdapter.addData(items);
                // A page shorter than 20 is treated as the last one: loadMoreEnd(false) stops
                // further requests, while a full page marks loading complete so the next scroll
                // fetches the next page. With 45 rows in total, the pages come back as 20, 20 and
                // 5, and the third one ends loading.
                if (items.size() < 20) {
                  rankAdapter.loadMoreEnd(false);
                } else {
                  rankAdapter.loadMoreComplete();
                }
              } else {
                pageNo--;
                rankAdapter.loadMoreFail();
              }
            } catch (Exception e) {
              ToastUtils.showShort(e.getMessage());
              pageNo--;
              rankAdapter.loadMoreFail();
            }
          }
        });
  }

  @Override
  public void onRefresh() {
    loadFirstPage();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_rank);
    initTitleBar();
    setTitleText("排行榜");

    swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
    recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

    swipeLayout.setOnRefreshListener(this);
    swipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    // The registered item-click listener has an empty body, so tapping a row triggers nothing.
    recyclerView.addOnItemTouchListener(new OnItemClickListener() {
      @Override
      public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

      }
    });

    // The adapter starts with an empty list, and every Rank row is drawn by bindRankItem through
    // convert.
    rankAdapter = new BaseQuickAdapter<Rank, BaseViewHolder>(R.layout.item_rank, new ArrayList<Rank>()) {
      @Override
      protected void convert(BaseViewHolder baseViewHolder, Rank rank) {
        bindRankItem(baseViewHolder, rank);
      }

      /**
       * 绑定排名
       */
      protected void bindRankItem(final BaseViewHolder helper,
          final Rank rank) {
        Button iv_top = helper.getView(R.id.iv_top);

        // Ranks 1 to 3 get their own badge backgrounds. Any other value, including 0 or a negative
        // number, gets the shared fourth-and-below background, and the badge text then shows the
        // number itself.
        switch (rank.getRank()) {
          case 1:
            iv_top.setBackgroundResource(R.drawable.first);
            break;
          case 2:
            iv_top.setBackgroundResource(R.drawable.second);
            break;
          case 3:
            iv_top.setBackgroundResource(R.drawable.third);
            break;
          default:
            iv_top.setBackgroundResource(R.drawable.fourth_and_other);
            break;
        }

        if (iv_top != null) {
          iv_top.setText(String.valueOf(rank.getRank()));
        }
        // The avatar URL goes through withHttpPrefix and is loaded with the circular options, the
        // same way as the podium avatars.
        x.image().bind((ImageView) helper.getView(R.id.iv_head), FormUtils.withHttpPrefix(rank.getProfile()),
            HttpHelper.defaultCircularOptions());
        helper.setText(R.id.tv_name, FormUtils.nullToEmpty(rank.getName()));
        // tv_text shows the points and tv_stars shows the like count, both converted with
        // String.valueOf.
        helper.setText(R.id.tv_text, String.valueOf(rank.getPoint()))
            .setText(R.id.tv_stars, String.valueOf(rank.getLike()));
        /**
         * 点赞
         */
        helper.getView(R.id.iv_star).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The like request sends the row id as a string with type "0". The loading overlay
            // shown here is hidden in onFinished, whether the request succeeds or fails.
            Map<String, Object> param = new HashMap<>();
            param.put("id", "" + rank.getId());
            param.put("type", "0");
            RankActivity.this.showLoading("");
            HttpHelper.postWithParams("https://www.backend.example/h/rank/like", param, new JsonCallback<String>() {
              @Override
              public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                  ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                  if (returnData.isSuccess()) {
                    ToastUtils.showShort("点赞成功！");
                    // On success, the count is raised in place by reading the current tv_stars
                    // text and adding one, without fetching again. For example, "7" becomes "8".
                    // Only the view text changes here.
                    helper.setText(R.id.tv_stars, "" + (FormUtils.parseIntSafe(((TextView) helper.getView(R.id.tv_stars)).getText().toString()) + 1));
                  }
                } catch (Exception e) {
                  ToastUtils.showShort(e.getMessage());
                }
              }

              @Override
              public void onFinished() {
                super.onFinished();
                RankActivity.this.hideLoading();
              }
            });
          }
        });
      }
    };
    // When the user scrolls to the end, the adapter calls onLoadMoreRequested, which runs
    // loadNextPage.
    rankAdapter.setOnLoadMoreListener(this);
    recyclerView.setAdapter(rankAdapter);

    rootLayout = (LinearLayout) findViewById(R.id.activity_rank);
    thirdLayout = (LinearLayout) findViewById(R.id.ll_3);
    thirdNameText = (TextView) findViewById(R.id.tv_name3);
    thirdHeadImage = (ImageView) findViewById(R.id.iv_head3);
    secondLayout = (LinearLayout) findViewById(R.id.ll_2);
    secondNameText = (TextView) findViewById(R.id.tv_name2);
    secondHeadImage = (ImageView) findViewById(R.id.iv_head2);
    firstLayout = (LinearLayout) findViewById(R.id.ll_1);
    firstNameText = (TextView) findViewById(R.id.tv_name1);
    firstHeadImage = (ImageView) findViewById(R.id.iv_head1);
    thirdTabContainer = (LinearLayout) findViewById(R.id.ll_tab3);
    thirdViewPager = (ViewPager) findViewById(R.id.view_pager3);
    thirdTabLayout = (TabLayout) findViewById(R.id.tab_layout3);
    secondTabContainer = (LinearLayout) findViewById(R.id.ll_tab2);
    secondViewPager = (ViewPager) findViewById(R.id.view_pager2);
    secondTabLayout = (TabLayout) findViewById(R.id.tab_layout2);
    firstTabLayout = (LinearLayout) findViewById(R.id.ll_tab1);

    // The second and third pager adapters are built with 2 and 3 respectively, and both use this
    // activity's fragment manager.
    secondPagerAdapter = new RankPagerAdapter(getSupportFragmentManager(), this, 2);
    secondViewPager.setAdapter(secondPagerAdapter);
    // 绑定TabLayout和ViewPager
    secondTabLayout.setupWithViewPager(secondViewPager);
    // Fixed mode spreads the tabs across the full width instead of letting them scroll.
    secondTabLayout.setTabMode(TabLayout.MODE_FIXED);

    thirdPagerAdapter = new RankPagerAdapter(getSupportFragmentManager(), this, 3);
    thirdViewPager.setAdapter(thirdPagerAdapter);
    // 绑定TabLayout和ViewPager
    thirdTabLayout.setupWithViewPager(thirdViewPager);
    thirdTabLayout.setTabMode(TabLayout.MODE_FIXED);

    // Each podium slot is also the switch for its own tab area.
    firstLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showFirstTab();
      }
    });

    secondLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showSecondTab();
      }
    });

    thirdLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showThirdTab();
      }
    });

    // Both calls come last because they need the adapter, the refresh layout and the podium views
    // bound above. The screen opens with the first slot highlighted.
    loadFirstPage();
    showFirstTab();
  }

  @Override
  public void onLoadMoreRequested() {
    loadNextPage();
  }
}
