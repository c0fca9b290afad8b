// Stand-in for PhotoPicker 0.9's preview screen (me.iwf.photopicker): shows the photos one at a time, may delete, returns the rest.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PhotoPagerActivity extends Activity {
    private ArrayList<String> photos;
    private int current;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> given = getIntent().getStringArrayListExtra(PhotoPreview.EXTRA_PHOTOS);
        photos = given != null ? new ArrayList<>(given) : new ArrayList<String>();
        current = getIntent().getIntExtra(PhotoPreview.EXTRA_CURRENT_ITEM, 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(this);
        // Tapping the image steps to the next photo and wraps from the last to the first, whereas
        // the library's preview pages through photos by swiping.
        imageView.setOnClickListener(v -> {
            if (!photos.isEmpty()) {
                current = (current + 1) % photos.size();
                showCurrent();
            }
        });
        root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (getIntent().getBooleanExtra(PhotoPreview.EXTRA_SHOW_DELETE, true)) {
            Button deleteButton = new Button(this);
            deleteButton.setText("删除");
            deleteButton.setOnClickListener(v -> {
                if (!photos.isEmpty()) {
                    photos.remove(current);
                    if (photos.isEmpty()) {
                        onBackPressed();
                    } else {
                        current = current % photos.size();
                        showCurrent();
                    }
                }
            });
            root.addView(deleteButton);
        }
        setContentView(root);
        showCurrent();
    }

    private void showCurrent() {
        if (current < photos.size()) {
            Glide.with(this).load(photos.get(current)).into(imageView);
            setTitle((current + 1) + "/" + photos.size());
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos));
        super.onBackPressed();
    }
}
