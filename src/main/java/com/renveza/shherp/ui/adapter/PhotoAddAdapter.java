/*
 * Shows up to nine RecyclerView cells: the chosen photos, loaded with Glide from http URLs or
 * local file paths, followed by one add cell while fewer than nine photos exist. getItemViewType
 * marks the add cell as type 1 and photos as type 2. createPhotoHolder inflates the matching
 * layout, and bindPhoto loads images only for type 2.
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

public class PhotoAddAdapter extends RecyclerView.Adapter{
    private ArrayList<String> photos = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    public PhotoAddAdapter(Context context, ArrayList<String> photos) {
        this.photos = photos;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public PhotoViewHolder createPhotoHolder(ViewGroup parent, int viewType) {
        View rootView = null;
        // getItemViewType yields only 1 or 2, so one of these cases always sets rootView.
        switch (viewType) {
            case 1:
                rootView = inflater.inflate(R.layout.item_add, parent, false);
                break;
            case 2:
                rootView = inflater.inflate(R.layout.__picker_item_photo, parent, false);
                break;
        }

        return new PhotoViewHolder(rootView);
    }

    public void bindPhoto(PhotoViewHolder holder, int position) {
        if (getItemViewType(position) == 2) {
            // Only positions below photos.size() reach this point, because the slot at
            // photos.size() is type 1.
            String path = photos.get(position);
            // 判断是http则正常加载
            Uri uri = path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path));

            // Loading is skipped when AndroidLifecycleUtils.canLoadImage reports false for the
            // view's context.
            if (AndroidLifecycleUtils.canLoadImage(holder.photo.getContext())) {
                final RequestOptions requestOptions =
                        new RequestOptions().centerCrop()
                                .placeholder(R.drawable.__picker_ic_photo_black_48dp)
                                .error(R.drawable.__picker_ic_broken_image_black_48dp);
                Glide.with(context).load(uri).apply(requestOptions).thumbnail(0.1f)
                        .into(holder.photo);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot is reserved for the add cell, and then the total is capped at nine. Three
        // photos give 4 items with the add cell at position 3, and eight give 9 with it at
        // position 8. Nine photos give 10, capped to 9, so only photos appear.
        int count = photos.size() + 1;
        if (count <= 9) {
            return count;
        } else {
            return 9;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The add cell is the slot right after the last photo. With nine or more photos that slot
        // lies beyond getItemCount, so no add cell is shown.
        return (position == photos.size() && position != 9) ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhoto((PhotoAddAdapter.PhotoViewHolder) holder, position);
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
            if (selectedMark != null) {
                selectedMark.setVisibility(View.GONE);
            }
        }
    }
}
