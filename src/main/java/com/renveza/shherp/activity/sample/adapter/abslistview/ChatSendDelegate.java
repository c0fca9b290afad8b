/*
 * Item delegate that renders a chat message with the main_chat_send_msg layout when its isSelf
 * flag is false. It copies the message's content, name and icon strings into three text fields.
 */
package com.renveza.shherp.activity.sample.adapter.abslistview;

import com.renveza.shherp.R;
import com.renveza.shherp.activity.sample.bean.ChatMessage;
import com.renveza.shherp.ui.adapter.adapter.ViewHolder;
import com.renveza.shherp.ui.adapter.abslistview.base.ItemDelegate;

public class ChatSendDelegate implements ItemDelegate<ChatMessage> {
    @Override
    public int getLayoutId() {
        return R.layout.main_chat_send_msg;
    }

    @Override
    public void convert(ViewHolder holder, ChatMessage chatMessage, int position) {
        holder.setText(R.id.chat_send_content, chatMessage.getContent());
        holder.setText(R.id.chat_send_name, chatMessage.getName());
        holder.setText(R.id.chat_send_icon, chatMessage.getIcon());
    }

    @Override
    public boolean isForViewType(ChatMessage chatMessage, int position) {
        // This is the exact negation of ChatFromDelegate's check, so every message matches one of
        // the two delegates.
        return !chatMessage.isSelf();
    }
}
