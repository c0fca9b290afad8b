// Stand-in for PhotoPicker 0.9's PhotoPicker (me.iwf.photopicker): starts the stand-in picker screen.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class PhotoPicker {
    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    public static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    public static final String EXTRA_ORIGINAL_PHOTOS = "ORIGINAL_PHOTOS";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private int photoCount = 9;
        private ArrayList<String> selected;

        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            this.photoCount = photoCount;
            return this;
        }

        /**
         * Ignored in this stub, while the library uses this flag to show or hide a camera entry in
         * its picker grid.
         */
        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            return this;
        }

        /**
         * Ignored in this stub, while the library uses this flag to decide whether tapping a photo
         * opens a preview.
         */
        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            return this;
        }

        public PhotoPickerBuilder setSelected(ArrayList<String> selected) {
            this.selected = selected;
            return this;
        }

        public void start(Activity activity) {
            start(activity, REQUEST_CODE);
        }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class)
                    .putExtra(EXTRA_MAX_COUNT, photoCount)
                    .putStringArrayListExtra(EXTRA_ORIGINAL_PHOTOS, selected);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
