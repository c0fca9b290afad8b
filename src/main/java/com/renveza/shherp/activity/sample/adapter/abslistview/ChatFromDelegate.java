/*
 * Item delegate that renders a chat message with the main_chat_from_msg layout when its isSelf
 * flag is true. It copies the message's content, name and icon strings into three text fields.
 */
package com.renveza.shherp.activity.sample.adapter.abslistview;

import com.renveza.shherp.R;
import com.renveza.shherp.activity.sample.bean.ChatMessage;
import com.renveza.shherp.ui.adapter.adapter.ViewHolder;
import com.renveza.shherp.ui.adapter.abslistview.base.ItemDelegate;

public class ChatFromDelegate implements ItemDelegate<ChatMessage> {
    @Override
    public int getLayoutId() {
        return R.layout.main_chat_from_msg;
    }

    @Override
    public void convert(ViewHolder holder, ChatMessage chatMessage, int position) {
        holder.setText(R.id.chat_from_content, chatMessage.getContent());
        holder.setText(R.id.chat_from_name, chatMessage.getName());
        holder.setText(R.id.chat_from_icon, chatMessage.getIcon());
    }

    @Override
    public boolean isForViewType(ChatMessage chatMessage, int position) {
        // This is the exact negation of ChatSendDelegate's check, so every message matches one of
        // the two delegates.
        return chatMessage.isSelf();
    }
}
