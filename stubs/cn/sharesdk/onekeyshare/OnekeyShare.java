// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare): show() only records the share.
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {
    private static OnekeyShare lastShown;
    private String title;
    private String text;
    private String url;
    private String imageUrl;
    private ShareContentCustomizeCallback callback;

    public static OnekeyShare getLastShown() {
        return lastShown;
    }

    public void disableSSOWhenAuthorize() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public ShareContentCustomizeCallback getShareContentCustomizeCallback() {
        return callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.callback = callback;
    }

    /**
     * Only remembers this instance for getLastShown; unlike ShareSDK, no share menu opens and the
     * customize callback is never called.
     */
    public void show(Context context) {
        lastShown = this;
    }
}
