/*
 * RecyclerView adapter for chat messages that registers the send and from delegates. Their isSelf
 * checks are complementary, so each message matches exactly one layout.
 */
package com.renveza.shherp.activity.sample.adapter.recyclerview;

import android.content.Context;

import com.renveza.shherp.activity.sample.bean.ChatMessage;
import com.renveza.shherp.ui.adapter.recyclerview.MultiTypeAdapter;

import java.util.List;

public class HomeAdapter extends MultiTypeAdapter<ChatMessage> {
    public HomeAdapter(Context context, List<ChatMessage> list) {
        super(context, list);
        addItemViewDelegate(new ChatSendItemDelegate());//添加单布局
        addItemViewDelegate(new ChatFromItemDelegate());//添加单布局
    }
}
