/*
 * Shows the message categories returned by the subtotals endpoint in one pull-to-refresh list,
 * each row with its unread count, title, sender and time. onCreateView builds the list and adapter
 * and then calls loadMessageTypes; onRefresh calls it again. Each load requests page 1 with size
 * 20 and replaces the rows. Tapping a row opens MessageActivity with the category name, except for
 * three policy categories, which open ForumActivity instead. This class uses the framework
 * android.app.Fragment, not the support-library one used by the other fragments.
 */
package com.renveza.shherp.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.ForumActivity;
import com.renveza.shherp.activity.MessageActivity;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.util.ValueUtils;
import com.renveza.shherp.model.MessageType;
import com.renveza.shherp.model.ReturnData;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecondFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private BaseQuickAdapter adapter;

    private TextView titleView;

    /**
     * Only ever set to 1 in this class; every request asks for the first page.
     */
    private int pageNo = 1;

    /**
     * Requests the category summaries and replaces the list. Load-more is switched off while the
     * request is in flight.
     */
    private void loadMessageTypes() {
        pageNo = 1;
        adapter.setEnableLoadMore(false);
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        JsonCallback<String> callback = new JsonCallback<String>() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs after either outcome: it stops the spinner and turns load-more back on.
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<MessageType> messageTypes = JSONObject.parseArray(returnData.getContent(), MessageType.class);
                        adapter.setNewData(messageTypes);
                        adapter.notifyDataSetChanged();
                    }
                    // Load-more is enabled only while the server total exceeds the rows held; for
                    // example, total 30 with 20 rows gives true.
                    adapter.setEnableLoadMore(returnData.getTotal() > adapter.getData().size());
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        };
        HttpHelper.getWithQuery("https://www.app-server.example/h/msg/subtotals", params, callback);
    }

    @Override
    public void onRefresh() {
        loadMessageTypes();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root view's layout params come from the container it is
        // later attached to.
        View view = inflater.inflate(R.layout.fragment_second, null);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        titleView = (TextView) view.findViewById(R.id.tv_title);
        // This fragment sets its own title bar text.
        titleView.setText(getString(R.string.message));

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The row is looked up in the fragment's adapter field by position, so positions
                // must index getData directly, with no header rows before them.
                MessageType messageType = (MessageType) SecondFragment.this.adapter.getData().get(position);
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                // The category name is both the extra passed on and the key that selects the
                // target screen.
                String type = messageType.getType();
                intent.putExtra("type", type);
                // policy categories open in the forum instead of the message list
                if ("银行政策".equals(type)
                        || "税务政策".equals(type)
                        || "房产政策".equals(type)) {
                    // setClass changes the destination while keeping the "type" extra already put;
                    // the forum also receives the category name under "category".
                    intent.setClass(getActivity(), ForumActivity.class);
                    intent.putExtra("category", type);
                }
                startActivity(intent);
            }
        });
        adapter = new BaseQuickAdapter<MessageType, BaseViewHolder>(R.layout.item_message, new ArrayList<MessageType>()) {
            protected void convertItem(final BaseViewHolder holder, final MessageType item) {
                View countView = holder.getView(R.id.tv_count);
                // Rows of the same three policy categories never show a count badge, whatever
                // their unread value.
                if ("银行政策".equals(item.getType()) || "税务政策".equals(item.getType()) || "房产政策".equals(item.getType())) {
                    countView.setVisibility(View.GONE);
                } else {
                    // The badge shows only for a positive unread count: 3 shows "3", and 0 hides
                    // it.
                    countView.setVisibility(item.getUnread() > 0 ? View.VISIBLE : View.GONE);
                    holder.setText(R.id.tv_count, "" + item.getUnread());
                }
                // The title falls back to the message text when blank. The release time is empty
                // when the date is null or not after the epoch, otherwise it is formatted to the
                // minute.
                holder.setText(R.id.tv_type, item.getType())
                        .setText(R.id.tv_title, ValueUtils.isBlank(item.getTitle()) ? item.getText() : item.getTitle())
                        .setText(R.id.tv_nickName, item.getNickname())
                        .setText(R.id.tv_releaseTime, item.getCreatedTime() != null && item.getCreatedTime().getTime() > 0 ? DateUtils.formatDate(item.getCreatedTime(), "yyyy-MM-dd HH:mm") : "");
            }

            @Override
            protected void convert(BaseViewHolder helper, MessageType item) {
                convertItem(helper, item);
            }
        };
        recyclerView.setAdapter(adapter);
        loadMessageTypes();
        return view;
    }

    @Override
    public void onLoadMoreRequested() {

    }
}
