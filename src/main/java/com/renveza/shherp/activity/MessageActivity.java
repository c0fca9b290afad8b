/*
 * Paged message list filtered by the "type" intent extra. loadFirstPage resets pageNo to 1 and
 * replaces the adapter's data; it runs from onCreate and from pull-to-refresh. loadNextPage runs
 * from the adapter's load-more callback, advances pageNo and appends a page. While a first-page
 * load runs, load-more is disabled; while a next-page load runs, swipe refresh is disabled. Each
 * loader re-enables the other's control when it ends, so both never run at once. Tapping a row
 * opens a dialog and sends a request to mark the message read.
 */
package com.renveza.shherp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.MessageContent;
import com.renveza.shherp.model.ReturnData;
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

public class MessageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private RelativeLayout rootLayout;
    private RecyclerView recyclerView;
    private BaseQuickAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The last page number requested; pages hold 20 messages.
     */
    private int pageNo = 1;
    /**
     * Sent as the "type" query parameter on every page request.
     */
    private String messageType = "";

    private void markAsRead(final MessageContent content) {
        HashMap<String, Object> params = new HashMap<>();
        // The message id is put in the path, and the request body parameters are empty.
        HttpHelper.putWithParams(String.format("https://www.housing.example/h/msg/read/%s", content.getId()), params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        // The item is changed in place and redrawn, so its status flips to 已读
                        // without reloading the list.
                        content.setRead(true);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // A parse failure is only shown as a toast; the item stays unread.
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    private void loadFirstPage() {
        pageNo = 1;
        // Blocks load-more while page 1 is replacing the data, so an older next-page request
        // cannot append into a list that is being reset.
        adapter.setEnableLoadMore(false);
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        params.put("type", messageType);
        HttpHelper.getWithQuery("https://www.housing.example/h/msg/type", params, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // After a failed refresh the list keeps its old rows, so paging through them is
                // allowed again.
                adapter.setEnableLoadMore(true);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs after both success and error, so the refresh spinner always stops.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    // 如果成功，加载数据
                    if (returnData.isSuccess()) {
                        List<MessageContent> messageData = JSONObject.parseArray(returnData.getContent(), MessageContent.class);
                        // Example: total 45 with 20 rows loaded gives 45 > 20, so load-more is
                        // enabled. With total 20 and 20 rows it stays off. On a failed response
                        // the old rows are compared against the new total.
                        adapter.setNewData(messageData);
                        adapter.notifyDataSetChanged();
                    }
                    // 仍有未加载的消息时允许加载更多
                    adapter.setEnableLoadMore(returnData.getTotal() > adapter.getData().size());
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    private void loadNextPage() {
        // pageNo is advanced before the request is sent, and stepped back if this page fails.
        refreshLayout.setEnabled(false);
        // Example: pageNo 2 becomes 3 and page 3 is requested; if that fails, pageNo goes back to
        // 2 so the next load-more asks for page 3 again.
        ++pageNo;
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        params.put("type", messageType);
        HttpHelper.getWithQuery("https://www.housing.example/h/msg/type", params, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Network failure rolls back the page and lets the adapter show its retry state.
                --pageNo;
                adapter.loadMoreFail();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs after both outcomes, so pull-to-refresh is always re-enabled.
                refreshLayout.setEnabled(true);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<MessageContent> content = JSONObject.parseArray(returnData.getContent(), MessageContent.class);
                        // Appends to the rows already loaded.
                        adapter.addData(content);
                        // 不足一页说明已加载到最后
                        if (content.size() < 20) {
                            // Example: a page of 7 ends paging; a full page of 20 keeps it open.
                            // If the last page is exactly full, one more request is made, and it
                            // ends paging once it returns fewer than 20.
                            adapter.loadMoreEnd(false);
                        } else {
                            adapter.loadMoreComplete();
                        }
                    } else {
                        --pageNo;
                        adapter.loadMoreFail();
                    }
                } catch (Exception e) {
                    // Parsing errors are treated like a failed page: the page number is stepped
                    // back and the adapter is told the load failed.
                    ToastUtils.showShort(e.getMessage());
                    --pageNo;
                    adapter.loadMoreFail();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always reloads from page 1.
        loadFirstPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_message);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        setTitleText("消息");
        initTitleBar();

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The position i indexes the adapter's current data.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                final MessageContent content = (MessageContent) adapter.getData().get(i);
                // The read request is asynchronous; the dialog opens at once and the row's status
                // changes only when the server confirms.
                markAsRead(content);
                AlertDialog.Builder builder = new AlertDialog.Builder(MessageActivity.this);
                // The positive button has no listener, so it just closes the dialog.
                builder.setTitle(content.getType()).setMessage(content.getText()).setPositiveButton("确定", null);
                builder.show();
            }
        });

        adapter = new BaseQuickAdapter<MessageContent, BaseViewHolder>(R.layout.item_message_status, new ArrayList<MessageContent>()) {
            @Override
            protected void convert(BaseViewHolder helper, MessageContent item) {
                bindMessage(helper, item);
            }

            protected void bindMessage(BaseViewHolder holder, MessageContent item) {
                TextView tvStatus = holder.getView(R.id.tv_status);
                // Read messages show 已读 in gray and unread ones 未读 in red, both colours taken from
                // resources.
                if (item.isRead()) {
                    tvStatus.setText("已读");
                    tvStatus.setTextColor(ContextCompat.getColor(MessageActivity.this, R.color.font_color_gray));
                } else {
                    tvStatus.setText("未读");
                    tvStatus.setTextColor(ContextCompat.getColor(MessageActivity.this, R.color.font_color_red));
                }
                holder.setText(R.id.tv_title, item.getType())
                        .setText(R.id.tv_content, item.getText());
            }
        };
        // The load-more listener is attached before the adapter is set on the RecyclerView.
        adapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);
        // Read before loadFirstPage because the first request already sends it.
        messageType = getIntent().getStringExtra("type");
        loadFirstPage();
    }

    @Override
    public void onLoadMoreRequested() {
        loadNextPage();
    }
}
