// Stand-in for Luban 1.0 (top.zibin.luban): re-encodes the image as a smaller JPEG in the cache dir, off the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Luban {
    public static final int THIRD_GEAR = 3;
    private static final int MAX_SIDE = 1280;
    private final File cacheDir;
    private File file;
    private OnCompressListener listener;

    private Luban(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static Luban get(Context context) {
        return new Luban(new File(context.getCacheDir(), "luban"));
    }

    public Luban load(File file) {
        this.file = file;
        return this;
    }

    /**
     * The gear is ignored in this stub, which always re-encodes as JPEG at quality 60, whereas the
     * library chooses its compression method by gear.
     */
    public Luban putGear(int gear) {
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        listener.onStart();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                final File result = compress();
                handler.post(() -> listener.onSuccess(result));
            } catch (final IOException e) {
                handler.post(() -> listener.onError(e));
            }
        }).start();
    }

    private File compress() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image " + file);
        }
        cacheDir.mkdirs();
        File result = File.createTempFile("luban", ".jpg", cacheDir);
        try (OutputStream out = new FileOutputStream(result)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
        }
        bitmap.recycle();
        return result;
    }
}
