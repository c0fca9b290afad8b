/*
 * Displays up to nine photo thumbnails in a RecyclerView, from strings that are either http URLs
 * or local file paths. Every position reports view type 2, so onCreateViewHolder always inflates
 * the picker photo layout and onBindViewHolder always loads the image with Glide.
 */
package com.renveza.shherp.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renveza.shherp.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

import me.iwf.photopicker.utils.AndroidLifecycleUtils;

public class PhotoAdapter extends RecyclerView.Adapter {
    private ArrayList<String> photos = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    public PhotoAdapter(Context context, ArrayList<String> photos) {
        // The caller's list is kept by reference and replaces the empty list assigned at the
        // field, so later changes show once the caller notifies the adapter.
        this.photos = photos;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public PhotoViewHolder createPhotoHolder(ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.__picker_item_photo, parent, false);
        return new PhotoViewHolder(rootView);
    }

    public void bindPhoto(PhotoViewHolder holder, int position) {
        if (getItemViewType(position) == 2) {
            String path = photos.get(position);
            // 判断是http则正常加载
            Uri uri = path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path));

            // Loading is skipped, and the view left untouched, when
            // AndroidLifecycleUtils.canLoadImage reports false for the view's context.
            if (AndroidLifecycleUtils.canLoadImage(holder.photo.getContext())) {
                final RequestOptions requestOptions =
                        new RequestOptions().centerCrop()
                                .placeholder(R.drawable.__picker_ic_photo_black_48dp)
                                .error(R.drawable.__picker_ic_broken_image_black_48dp);
                // thumbnail(0.1f) has Glide show a tenth-size version first. centerCrop fills the
                // cell, and the placeholder and broken-image icons cover loading and failure.
                Glide.with(context).load(uri).apply(requestOptions).thumbnail(0.1f)
                        .into(holder.photo);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count is capped at nine, so with twelve paths only positions 0 through 8 are shown.
        int count = photos.size();
        if (count <= 9) {
            return count;
        } else {
            return 9;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhoto((PhotoAdapter.PhotoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoHolder(parent, viewType);
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView photo;
        private View selectedMark;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.iv_photo);
            selectedMark = itemView.findViewById(R.id.v_selected);
            // The picker layout's selection overlay, when present, is hidden.
            if (selectedMark != null) {
                selectedMark.setVisibility(View.GONE);
            }
        }
    }
}
