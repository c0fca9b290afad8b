/*
 * Progress callback that does nothing except log and toast the error message; callers override the
 * hooks they need.
 */
package com.renveza.shherp.util;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

public class LoadingCallback<ResultType> implements Callback.ProgressCallback<ResultType> {

    @Override
    public void onSuccess(ResultType result) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // Unlike JsonCallback, no null or empty check is made before logging and showing the
        // message.
        LogUtil.e(ex.getMessage());
        ToastUtils .showLong(ex.getMessage());
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onWaiting() {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
    }
}
