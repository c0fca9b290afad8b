/*
 * Shows one forum thread as a paged list of floors and lets the user reply to the thread starter.
 * readIntentExtras reads the thread and category and starts loadFirstPage, which replaces the
 * list. Scrolling to the end calls loadNextPage, which appends the next page, and pull-to-refresh
 * calls loadFirstPage again. pageNo and loadGeneration are shared by both loaders: a generation
 * counter lets a pending next-page response see that a refresh has replaced the list since it was
 * sent. Replies made to a single floor come back through onActivityResult and are merged into that
 * floor's row.
 */
package com.renveza.shherp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.ForumPolicy;
import com.renveza.shherp.model.ForumReply;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.TipTextView;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.DeviceUtils;
import com.renveza.shherp.util.DrawableUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.x;

/**
 * 论坛详情
 */
public class ForumDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {


    /**
     * Reply text for the thread starter; its focus state decides the hint and whether replyButton
     * is shown.
     */
    private EditText replyInput;

    /**
     * Send button for the reply; it is visible only while replyInput has focus.
     */
    private TextView replyButton;

    private RecyclerView recyclerView;

    private SwipeRefreshLayout refreshLayout;

    private ForumDetailAdapter adapter;

    /**
     * The thread passed in the "item" extra; its id forms the floor and post URLs, and its author
     * id marks the thread starter's floors.
     */
    private ForumPolicy policy;

    /**
     * One-based number of the last page requested; loadNextPage raises it before sending and
     * lowers it again if that request loads nothing.
     */
    private int pageNo;
    private static final int PAGE_SIZE = 20;
    /**
     * Reset to 0 in loadFirstPage and not raised anywhere in this class, so load-more is enabled
     * whenever the server reports a total above zero.
     */
    private int totalCount = 0;
    /**
     * Raised on every first-page load so that a next-page request still in flight can tell its
     * result belongs to an older list.
     */
    private int loadGeneration = 0;
    /**
     * Sent as a query parameter with every page request and also used as the screen title.
     */
    private String category;

    @Override
    public void onLoadMoreRequested() {
        loadNextPage();
    }

    /**
     * Binds each floor with one of two layouts, chosen by the item type that loadFirstPage sets.
     */
    public class ForumDetailAdapter extends BaseMultiItemQuickAdapter<ForumPolicy, BaseViewHolder> {
        public ForumDetailAdapter(List<ForumPolicy> data) {
            super(data);
            // 1: 标题楼层, 0: 普通回复
            addItemType(ForumPolicy.ITEMTYPE_TITLE, R.layout.item_forum_reply_title);
            addItemType(ForumPolicy.ITEMTYPE_DEFAULT, R.layout.item_forum_reply);
        }

        /**
         * Title rows show the thread title above its content; other rows add the floor number, a
         * reply button, a thread-starter badge and the floor's nested replies.
         */
        protected void bindItem(final BaseViewHolder holder, final ForumPolicy policy) {
            if (holder.getItemViewType() == ForumPolicy.ITEMTYPE_TITLE) {
                // 头像
                ImageView headIcon = holder.getView(R.id.icon);
                x.image().bind(headIcon, "", HttpHelper.placeholderCircularOptions(R.mipmap.logo));
                // 昵称
                holder.setText(R.id.tv_userName, policy.getAuthorNickname());
                // 日期
                holder.setText(R.id.tv_releaseTime, DateUtils.formatDate(policy.getCreatedTime(), "yyyy-MM-dd"));
                // 标题
                holder.setText(R.id.tv_title, policy.getTitle() + "\n\n" + policy.getContent());
            } else {
                // 头像
                ImageView headIcon = holder.getView(R.id.icon);
                x.image().bind(headIcon, "", HttpHelper.placeholderCircularOptions(R.mipmap.logo));
                // 昵称
                holder.setText(R.id.tv_userName, policy.getAuthorNickname());
                // 日期
                holder.setText(R.id.tv_releaseTime, DateUtils.formatDate(policy.getCreatedTime(), "yyyy-MM-dd"));
                // 楼层
                holder.setText(R.id.tv_floor, policy.getFloor() + "楼");
                // 详情
                holder.setText(R.id.tv_content, policy.getContent());
                View reply = holder.getView(R.id.reply);
                reply.setBackground(DrawableUtils.tintDrawable(mContext, R.drawable.message_title, mContext.getResources().getColor(R.color.gray)));
                reply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ForumDetailActivity.this, ForumReplyActivity.class);
                        intent.putExtra("item", policy);
                        intent.putExtra("pos", holder.getAdapterPosition());
                        intent.putExtra("floorHostId", ForumDetailActivity.this.policy.getAuthorId());
                        startActivityForResult(intent, 1);
                    }
                });
                // A floor counts as the thread starter's when its author id equals the thread's
                // author id; if both ids are null it also counts.
                boolean isFloorHost = policy.getAuthorId() != null ? policy.getAuthorId().equals(ForumDetailActivity.this.policy.getAuthorId()) : ForumDetailActivity.this.policy.getAuthorId() == null;
                holder.getView(R.id.tv_floorHost).setVisibility(isFloorHost ? View.VISIBLE : View.GONE);
                // 如果有回复
                if (policy.getReplies() != null && !policy.getReplies().isEmpty()) {
                    LinearLayout replyList = holder.getView(R.id.ll_replyList);
                    replyList.setVisibility(View.VISIBLE);
                    // Views are recycled between floors, so old reply lines are cleared first;
                    // otherwise a reused row would show another floor's replies as well.
                    replyList.removeAllViews();
                    View.OnClickListener onReplyItemClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 前往回复页面
                            Intent intent = new Intent(ForumDetailActivity.this, ForumReplyActivity.class);
                            intent.putExtra("item", policy);
                            intent.putExtra("pos", holder.getAdapterPosition());
                            intent.putExtra("floorHostId", ForumDetailActivity.this.policy.getAuthorId());
                            // The tag set on each reply line is its index in the floor's reply
                            // list, so the reply screen knows which reply was tapped.
                            intent.putExtra("replyPos", (int) v.getTag());
                            startActivityForResult(intent, 1);
                        }
                    };
                    for (int i = 0; i < policy.getReplies().size(); i++) {
                        ForumReply forumReply = policy.getReplies().get(i);
                        TipTextView itemView = new TipTextView(replyList.getContext());
                        // Stored as the reply index for onReplyItemClickListener, which is shared
                        // by every line in this row.
                        itemView.setTag(i);
                        itemView.setOnClickListener(onReplyItemClickListener);
                        itemView.setPrefixText(forumReply.getFromNickname() + "：");
                        itemView.setPrefixColor(R.color.text_color_blue);
                        itemView.setSuffixText("  " + DateUtils.formatDate(forumReply.getCreatedTime(), "yyyy-MM-dd"));
                        itemView.setSuffixColor(R.color.text_color_gray_light);
                        itemView.setTextColor(ContextCompat.getColor(replyList.getContext(), R.color.text_color_black));
                        itemView.setTextWithTip(forumReply.getContent());
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.topMargin = DensityUtil.dip2px(3);
                        itemView.setLayoutParams(layoutParams);
                        replyList.addView(itemView);
                    }
                }
            }
        }

        @Override
        protected void convert(BaseViewHolder viewHolder, ForumPolicy item) {
            bindItem(viewHolder, item);
        }
    }

    /**
     * Must run after the adapter exists, because loadFirstPage calls adapter.setEnableLoadMore
     * right away.
     */
    private void readIntentExtras() {
        category = getIntent().getStringExtra("category");
        policy = (ForumPolicy) getIntent().getSerializableExtra("item");

        setTitleText(category);

        loadFirstPage();
    }

    /**
     * 加载第一页数据
     */
    private void loadFirstPage() {
        pageNo = 1;
        totalCount = 0;
        // A next-page request sent before this point now holds an older generation, so its result
        // is ignored and its pageNo rollback is skipped.
        loadGeneration++;

        // Load-more stays off until the first page arrives, so a scroll cannot ask for page 2
        // before page 1 has loaded.
        adapter.setEnableLoadMore(false);

        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("pageNo", String.valueOf(pageNo));
        queryMap.put("size", String.valueOf(PAGE_SIZE));
        queryMap.put("category", category);

        HttpHelper.getWithQuery("https://www.forum.example/h/bbsFloor/" + policy.getId(), queryMap, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                // Runs after success or failure, so the refresh spinner and the load-more footer
                // are always reset.
                super.onFinished();

                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (adapter.isLoading()) {
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<ForumPolicy> forumPolicies = JSONObject.parseArray(returnData.getContent(), ForumPolicy.class);
                        if (forumPolicies != null && !forumPolicies.isEmpty()) {
                            for (ForumPolicy forumPolicy : forumPolicies) {
                                // Only the first floor numbered 1 becomes the title row; break
                                // stops the search after it, and that row takes its title from the
                                // thread.
                                if (forumPolicy.getFloor() == 1) {
                                    forumPolicy.setItemType(ForumPolicy.ITEMTYPE_TITLE);
                                    forumPolicy.setTitle(policy.getTitle());
                                    break;
                                }
                            }
                            // The list is replaced only when the page has items; an empty or
                            // failed result leaves the old floors on screen.
                            adapter.setNewData(forumPolicies);
                        }
                    }
                    adapter.setEnableLoadMore(returnData.getTotal() > totalCount);
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    private void loadNextPage() {
        pageNo += 1;
        // The current generation is captured here; if a refresh runs before the response comes
        // back, the two values differ.
        final int requestGeneration = loadGeneration;
        // A one-element array lets the anonymous callback record success in a variable it can
        // change.
        final boolean[] loaded = {false};

        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("pageNo", String.valueOf(pageNo));
        queryMap.put("size", String.valueOf(PAGE_SIZE));
        queryMap.put("category", category);

        HttpHelper.getWithQuery("https://www.forum.example/h/bbsFloor/" + policy.getId(), queryMap, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();

                // Rolls back a page that was not loaded, for example 3 back to 2, so the next
                // scroll asks for page 3 again. If a refresh already reset pageNo to 1, the
                // generations differ and no rollback happens.
                if (!loaded[0] && requestGeneration == loadGeneration) {
                    pageNo -= 1;
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (adapter.isLoading()) {
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                // A stale page is dropped so that floors from the old list are not appended after
                // the new first page.
                if (requestGeneration != loadGeneration) {
                    return;
                }
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<ForumPolicy> forumPolicies = JSONObject.parseArray(returnData.getContent(), ForumPolicy.class);
                        adapter.addData(forumPolicies);
                        loaded[0] = true;

                        // 无更多
                        if (forumPolicies.size() < PAGE_SIZE) {
                            adapter.loadMoreEnd(false);
                        } else {
                            adapter.loadMoreComplete();
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * 回复楼主
     */
    private void submitReply() {
        Map<String, Object> params = new HashMap<>();
        params.put("bbsPostId", policy.getId());
        params.put("device", DeviceUtils.getDeviceInfo(this));
        params.put("content", replyInput.getText().toString().trim());
        // The loading dialog is removed in onFinished, so it closes on success and on failure
        // alike.
        showLoading("");
        HttpHelper.postWithParams("https://www.forum.example/h/bbsFloor/", params, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        replyInput.setText("");
                        // Clearing focus fires the focus listener, which hides the send button and
                        // the keyboard; onRefresh then reloads page 1 so the new floor appears.
                        replyInput.clearFocus();
                        onRefresh();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadFirstPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            int pos = data.getIntExtra("pos", -1);
            if (pos >= 0) {
                ForumPolicy forumPolicy = adapter.getData().get(pos);
                List<ForumReply> items = forumPolicy.getReplies();
                List<ForumReply> newReplies = (List<ForumReply>) data.getSerializableExtra("newReplyList");
                if (items == null) {
                    forumPolicy.setReplies(newReplies);
                } else {
                    // The returned replies are added after the ones the floor already has; a floor
                    // with no reply list takes the returned list as its own.
                    items.addAll(newReplies);
                }
                // Only this row is rebound, which rebuilds its reply lines from the merged list.
                adapter.notifyItemChanged(pos);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_detail);

        replyInput = (EditText) findViewById(R.id.et_replyBBS);
        replyButton = (TextView) findViewById(R.id.tv_replyBBS);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        refreshLayout.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(final BaseQuickAdapter adapter, View view, final int position) {
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any scroll takes focus away from the input, and the focus listener then hides
                // the keyboard and the send button.
                if (replyInput.isFocused()) {
                    replyInput.clearFocus();
                }
            }
        });

        // The adapter and load-more listener are set up before readIntentExtras, which starts the
        // first request and uses the adapter.
        adapter = new ForumDetailAdapter(new ArrayList<ForumPolicy>(3));
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this);

        readIntentExtras();

        initTitleBar();

        replyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    replyInput.setHint("我也说一句...");
                    replyButton.setVisibility(View.VISIBLE);
                } else {
                    replyInput.setHint("回复楼主");
                    replyButton.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int length = replyInput.getText().toString().trim().length();
                // Length is counted after trimming, so leading and trailing spaces do not count
                // toward the 4 to 1000 character range.
                if (length < 4 || length > 1000) {
                    ToastUtils.showShort("回贴的长度必须在4到1000之间！");
                } else {
                    submitReply();
                }
            }
        });

    }

}
