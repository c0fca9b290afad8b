/*
 * Builds xUtils HTTP requests for the app's server and returns the Cancelable from x.http(), with
 * results delivered to the given callback. Each request method first passes its URI through
 * address, which can swap in a server base saved in the session, and adds a JSON Accept header.
 * Every method except downloadFile also sends the stored session cookie when it is non-empty. Map
 * entries become request parameters, and a null map sends none. The class also supplies preset
 * ImageOptions for rounded, circular and scaled image loading, with or without placeholder
 * drawables.
 */
package com.renveza.shherp.util;

import android.widget.ImageView;

import com.renveza.shherp.R;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class HttpHelper {

    /**
     * Where a server address is saved (IPConfigActivity), it takes the place of what comes
     * before /h/ in uri.
     */
    public static String address(String uri) {
        // A null or empty saved address leaves the URI unchanged.
        String ip = LoginSession.getIp();
        int at = uri.indexOf("/h/");
        // Everything up to and including "/h/" is dropped, so a saved base "P/" with
        // "X/h/user/login" gives "P/user/login". A URI without "/h/" is returned as is.
        return ip == null || ip.isEmpty() || at < 0 ? uri : ip + uri.substring(at + 3);
    }

    /**
     * Uses a 60-second connect timeout and sends no cookie. Auto-resume lets an interrupted
     * download continue into the same saveFilePath, and the callback receives the saved File.
     */
    public static <T> Callback.Cancelable downloadFile(String uri, String saveFilePath, LoadingCallback<File> callback) {

        RequestParams params = new RequestParams(address(uri));
        params.setConnectTimeout(60000);
        params.addHeader("Accept", "application/json;charset=UTF-8");
        params.setAutoResume(true);//设置是否在下载是自动断点续传
        params.setSaveFilePath(saveFilePath); //文件保存路径

        return x.http().get(params, callback);
    }

    /**
     * Each map entry is added as a query-string parameter, so only string keys and values are
     * accepted here.
     */
    public static <T> Callback.Cancelable getWithQuery(String uri, Map<String, String> queries, JsonCallback<T> callback) {

        RequestParams params = new RequestParams(address(uri));
        params.addHeader("Accept", "application/json;charset=UTF-8");
        // The cookie header is added only when a non-empty cookie is stored, so requests sent
        // before login go out without one.
        if (LoginSession.getCookie() != null && !"".equals(LoginSession.getCookie())) {
            params.addHeader("Cookie", LoginSession.getCookie());
        }
        if (queries != null) {
            for (Map.Entry<String, String> entry : queries.entrySet()) {
                params.addQueryStringParameter(entry.getKey(), entry.getValue());
            }
        }

        return x.http().get(params, callback);
    }

    /**
     * Rounds the corners by 10 dip, converted to pixels for the device, and crops to the view's
     * size. default_image shows while loading and after a failure. The memory cache is on, and
     * GIFs are still decoded.
     */
    public static ImageOptions defaultImageOptions() {
        return new ImageOptions.Builder()
                .setRadius(DensityUtil.dip2px(10))
                .setCrop(true)// 是否根据imageview的大小对图片进行裁剪
                .setLoadingDrawableId(R.drawable.default_image)
                .setFailureDrawableId(R.drawable.default_image)
                .setUseMemCache(true)
                .setCircular(false)//设置成圆角,则imageView必须是ImageView
                .setIgnoreGif(false)
                .build();
    }

    /**
     * An id of 0 or below falls back to nohead, which is what avatarOptions gets by passing 0. The
     * circular flag makes a round image.
     */
    public static ImageOptions circularImageOptions(int placeDrawableId) {

        if (placeDrawableId <= 0) {
            placeDrawableId = R.drawable.nohead;
        }

        return new ImageOptions.Builder()
                .setRadius(DensityUtil.dip2px(10))
                .setCrop(true)// 是否根据imageView的大小对图片进行裁剪  arg0 是否裁剪,
                .setLoadingDrawableId(placeDrawableId)
                .setFailureDrawableId(placeDrawableId)
                .setUseMemCache(true)
                .setCircular(true)//设置成圆角,则imageView必须是ImageView
                .setIgnoreGif(false)
                .build();
    }

    /**
     * A null scale type becomes CENTER_CROP. No corner radius is set, so images keep square
     * corners.
     */
    public static ImageOptions scaledImageOptions(ImageView.ScaleType scaleType) {
        return new ImageOptions.Builder()
                .setCrop(true)// 是否根据imageView的大小对图片进行裁剪  arg0 是否裁剪,
                .setImageScaleType(scaleType == null ? ImageView.ScaleType.CENTER_CROP : scaleType)
                .setLoadingDrawableId(R.drawable.default_image)
                .setFailureDrawableId(R.drawable.default_image)
                .setUseMemCache(true)
                .setCircular(false)//设置成圆角,则imageView必须是ImageView
                .setIgnoreGif(false)
                .build();
    }

    public static ImageOptions avatarOptions() {
        return circularImageOptions(0);
    }

    /**
     * Same as circularImageOptions, except that an id of 0 or below falls back to default_image
     * instead of nohead.
     */
    public static ImageOptions placeholderCircularOptions(int placeDrawableId) {

        if (placeDrawableId <= 0) {
            placeDrawableId = R.drawable.default_image;
        }

        return new ImageOptions.Builder()
                .setRadius(DensityUtil.dip2px(10))
                .setCrop(true)// 是否根据imageView的大小对图片进行裁剪  arg0 是否裁剪,
                .setLoadingDrawableId(placeDrawableId)
                .setFailureDrawableId(placeDrawableId)
                .setUseMemCache(true)
                .setCircular(true)//设置成圆角,则imageView必须是ImageView
                .setIgnoreGif(false)
                .build();
    }

    /**
     * Sets no loading or failure drawable, so the view shows no placeholder while loading or after
     * a failure.
     */
    public static ImageOptions scaledImageOptionsNoPlaceholder(ImageView.ScaleType scaleType) {
        return new ImageOptions.Builder()
                .setCrop(true)// 是否根据imageView的大小对图片进行裁剪  arg0 是否裁剪,
                .setImageScaleType(scaleType == null ? ImageView.ScaleType.CENTER_CROP : scaleType)
                .setUseMemCache(true)
                .setCircular(false)//设置成圆角,则imageView必须是ImageView
                .setIgnoreGif(false)
                .build();
    }

    public static ImageOptions defaultCircularOptions() {
        return placeholderCircularOptions(0);
    }

    /**
     * Values of any type are added with addParameter and sent with a POST.
     */
    public static <T> Callback.Cancelable postWithParams(String uri, Map<String, ?> params, JsonCallback<T> callback) {

        RequestParams requestParams = new RequestParams(address(uri));
        requestParams.addHeader("Accept", "application/json;charset=UTF-8");
        if (LoginSession.getCookie() != null && !"".equals(LoginSession.getCookie())) {
            requestParams.addHeader("Cookie", LoginSession.getCookie());
        }
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                requestParams.addParameter(entry.getKey(), entry.getValue());
            }
        }
        return x.http().post(requestParams, callback);
    }

    /**
     * Unlike getWithQuery, this accepts values of any type and adds them with addParameter before
     * sending a GET.
     */
    public static <T> Callback.Cancelable getWithParams(String uri, Map<String, ?> params, JsonCallback<T> callback) {

        RequestParams requestParams = new RequestParams(address(uri));
        requestParams.addHeader("Accept", "application/json;charset=UTF-8");
        if (LoginSession.getCookie() != null && !"".equals(LoginSession.getCookie())) {
            requestParams.addHeader("Cookie", LoginSession.getCookie());
        }
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                requestParams.addParameter(entry.getKey(), entry.getValue());
            }
        }
        return x.http().get(requestParams, callback);
    }

    /**
     * Sends through the generic request call, because PUT has no shortcut method of its own.
     */
    public static <T> Callback.Cancelable putWithParams(String uri, Map<String, Object> params, JsonCallback<T> callback) {

        RequestParams requestParams = new RequestParams(address(uri));
        requestParams.addHeader("Accept", "application/json;charset=UTF-8");
        if (LoginSession.getCookie() != null && !"".equals(LoginSession.getCookie())) {
            requestParams.addHeader("Cookie", LoginSession.getCookie());
        }
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                requestParams.addParameter(entry.getKey(), entry.getValue());
            }
        }
        return x.http().request(HttpMethod.PUT, requestParams, callback);
    }

    public static <T> Callback.Cancelable deleteWithParams(String uri, Map<String, List<Object>> params, JsonCallback<T> callback) {

        RequestParams requestParams = new RequestParams(address(uri));
        requestParams.addHeader("Accept", "application/json;charset=UTF-8");
        if (LoginSession.getCookie() != null && !"".equals(LoginSession.getCookie())) {
            requestParams.addHeader("Cookie", LoginSession.getCookie());
        }
        requestParams.setMethod(HttpMethod.DELETE);
        // The request is sent with post at the end, and it carries an extra "_method" parameter
        // holding DELETE alongside the caller's entries.
        requestParams.addParameter("_method", HttpMethod.DELETE);

        if (params != null) {
            for (Map.Entry<String, List<Object>> entry : params.entrySet()) {
                // Each list is added as a single parameter value under its key.
                requestParams.addParameter(entry.getKey(), entry.getValue());
            }
        }
        return x.http().post(requestParams, callback);
    }

    public static <T> Callback.Cancelable postMultipart(String uri, Map<String, Object> params, JsonCallback<T> callback) {

        RequestParams requestParams = new RequestParams(address(uri));
        requestParams.addHeader("Accept", "application/json;charset=UTF-8");
        if (LoginSession.getCookie() != null && !"".equals(LoginSession.getCookie())) {
            requestParams.addHeader("Cookie", LoginSession.getCookie());
        }
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                requestParams.addParameter(entry.getKey(), entry.getValue());
            }
        }
        // Multipart must be set before sending so the body is built as multipart form data, which
        // lets File values be uploaded.
        requestParams.setMultipart(true);
        return x.http().post(requestParams, callback);
    }
}
