/*
 * Shows a flat list of TeamRecord rows as an indented tree. Each row's depth comes from
 * getTargetCount, which sets both the left margin of its avatar block and the level number shown.
 * Rows are bound from items, and both lists are exposed through getters. The view holder caches
 * row views so recycled rows skip the findViewById lookups.
 */
package com.renveza.shherp.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renveza.shherp.R;
import com.renveza.shherp.common.TeamRecord;
import com.renveza.shherp.util.DensityUtil2;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.NumberFormatUtils;

import java.util.ArrayList;

import org.xutils.x;

public class MemberTreeAdapter extends BaseAdapter {
    private ArrayList<TeamRecord> items;
    private ArrayList<TeamRecord> extras;
    private LayoutInflater inflater;
    /**
     * The base step of the tree indent is the pixel value DensityUtil2.dip2px returns for 15 on
     * the application context, computed once in the constructor.
     */
    private int indent;

    public MemberTreeAdapter(ArrayList<TeamRecord> items, ArrayList<TeamRecord> extras, LayoutInflater inflater) {
        this.items = items;
        this.extras = extras;
        this.inflater = inflater;

        indent = DensityUtil2.dip2px(x.app(), 15.0f);
    }

    public ArrayList<TeamRecord> getItems() {
        return items;
    }

    public ArrayList<TeamRecord> getExtras() {
        return extras;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberTreeAdapter.ViewHolder holder = null;
        // The first use of a row inflates item_tree and stores a holder in the view's tag.
        // Recycled rows take the holder back from that tag.
        if (convertView == null) {
            holder = new MemberTreeAdapter.ViewHolder();

            convertView = inflater.inflate(R.layout.item_tree, null);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_left);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_url);
            holder.level = (TextView) convertView.findViewById(R.id.tv_level);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.performance = (TextView) convertView.findViewById(R.id.tv_performance);
            holder.rating = (RatingBar) convertView.findViewById(R.id.rb_star);

            convertView.setTag(holder);
        } else {
            holder = (MemberTreeAdapter.ViewHolder) convertView.getTag();
        }

        TeamRecord record = items.get(position);
        int level = record.getTargetCount();
        // The avatar block is a dip2px(60) square, pushed right by one indent per level plus one.
        // A record with getTargetCount 2 gets a left margin of 3 * indent and shows the label "3".
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                DensityUtil2.dip2px(x.app(), 60f), DensityUtil2.dip2px(x.app(), 60f));
        layoutParams.setMargins(indent * (level + 1), 0, 0, 0);
        holder.layout.setLayoutParams(layoutParams);
        holder.level.setText(String.valueOf(record.getTargetCount() + 1));
        holder.name.setText(record.getTeam().getName());
        // If getPerformance returns a fractional value, the long cast drops the fraction before
        // formatting, so 1234.9 becomes 1234.
        holder.performance.setText("业绩：" + NumberFormatUtils.formatMoney((long)record.getTeam().getPerformance()));
        holder.rating.setRating(record.getTeam().getStar());
        // Each of the three branches binds the profile image with FormUtils.withHttpPrefix and
        // HttpHelper.avatarOptions and makes the avatar visible. Together the conditions cover
        // every combination of enabled and selected.
        if(record.isEnabled() && !record.isSelected()){
            x.image().bind(holder.avatar, FormUtils.withHttpPrefix(record.getTeam().getProfile()), HttpHelper.avatarOptions());
            holder.avatar.setVisibility(View.VISIBLE);
        }else if(record.isEnabled() && record.isSelected()) {
            x.image().bind(holder.avatar, FormUtils.withHttpPrefix(record.getTeam().getProfile()), HttpHelper.avatarOptions());
            holder.avatar.setVisibility(View.VISIBLE);
        } else if(!record.isEnabled()){
            x.image().bind(holder.avatar, FormUtils.withHttpPrefix(record.getTeam().getProfile()), HttpHelper.avatarOptions());
            holder.avatar.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Caches the six row views, which are looked up once per inflated row.
     */
    static class ViewHolder {
        LinearLayout layout;
        ImageView avatar;
        TextView level;
        TextView name;
        TextView performance;
        RatingBar rating;
    }
}
