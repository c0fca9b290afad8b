/*
 * Chat adapter for AbsListView-style lists that picks one of two message layouts per item through
 * its delegates. The send delegate takes messages whose isSelf is false; the from delegate takes
 * those where it is true.
 */
package com.renveza.shherp.activity.sample.adapter.abslistview;

import android.content.Context;

import com.renveza.shherp.activity.sample.bean.ChatMessage;
import com.renveza.shherp.ui.adapter.abslistview.MultiItemAdapter;

import java.util.List;

public class ChatAdapter extends MultiItemAdapter<ChatMessage> {
    public ChatAdapter(Context context, List<ChatMessage> list) {
        super(context, list);
        addItemViewDelegate(new ChatSendDelegate());//添加单布局
        addItemViewDelegate(new ChatFromDelegate());//添加单布局
    }
}
