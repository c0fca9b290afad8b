package com.renveza.shherp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.MessageType;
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

/**
 * 消息分类
 */
public class MessageCategoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private RelativeLayout rootLayout;
    private int pageNo = 1;
    private BaseQuickAdapter adapter;


    /**
     * Always requests the first page of 20 and replaces the whole list. Load-more stays off until
     * the request finishes.
     */
    private void loadMessageTypes(){


        pageNo = 1;
        adapter.setEnableLoadMore(false);

        Map<String,String> params = new HashMap<String,String>();
        params.put("pageNo",String.valueOf(pageNo));
        params.put("size",String.valueOf(20));

        HttpHelper.getWithQuery("https://www.app-server.example/h/msg/subtotals",params, new JsonCallback<String>(){

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Stops the refresh spinner and turns load-more back on after loadMessageTypes
                // turned it off.
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                try {
                    ReturnData returnData = JSONObject.parseObject(result,ReturnData.class);
                    if(returnData.isSuccess()){
                       List<MessageType> list = JSONObject.parseArray(returnData.getContent(),MessageType.class);
                       adapter.setNewData(list);
                       adapter.notifyDataSetChanged();
                    }
                    // Load-more stays on only while the server total exceeds the rows held. For
                    // example, total 45 with 20 rows keeps it on, and total 20 with 20 rows turns
                    // it off. This also runs when isSuccess is false, and then compares against
                    // the previous list.
                    adapter.setEnableLoadMore(returnData.getTotal() > adapter.getData().size());
                }catch (Exception e){
                    // Any parse failure, including a response that is not JSON, is shown as a
                    // short toast with the exception message.
                    ToastUtils.showShort(e.getMessage());
                }

            }
        });
    }

    @Override
    public void onRefresh() {
        loadMessageTypes();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_category);

        rootLayout = (RelativeLayout) findViewById(R.id.activity_message_category);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);

        setTitleText("消息");

        initTitleBar();

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

               // The callback parameter named adapter hides the field, so the field is reached
               // through MessageCategoryActivity.this.
               MessageType messageType = (MessageType) MessageCategoryActivity.this.adapter.getData().get(position);
               Intent intent = new Intent(MessageCategoryActivity.this,MessageActivity.class);
               // MessageActivity receives the row's type string under the extra "type".
               intent.putExtra("type",messageType.getType());
               startActivity(intent);

            }
        });


        // A raw adapter whose convert casts every item to MessageType, so only MessageType lists
        // may be set on it.
        adapter = new BaseQuickAdapter(R.layout.item_message,new ArrayList<MessageType>()) {
            protected void bindItem(BaseViewHolder helper, MessageType item) {
                // The count badge is hidden when unread is zero or less.
                helper.getView(R.id.tv_count).setVisibility( item.getUnread() > 0 ? View.VISIBLE : View.GONE);
                helper.setText(R.id.tv_title,item.getType())
                        .setText(R.id.tv_content,item.getText())
                        .setText(R.id.tv_count,"" + item.getUnread());
            }

            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                bindItem(helper, (MessageType) item);
            }
        };

        recyclerView.setAdapter(adapter);

        loadMessageTypes();
        
    }

    @Override
    public void onLoadMoreRequested() {

    }
}
