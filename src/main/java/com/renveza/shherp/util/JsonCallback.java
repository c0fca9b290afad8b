/*
 * Base xUtils request callback that expects a JSON string with a boolean "success" field.
 * Successful replies are only logged. Failures show the server's "error" text, or send the user to
 * the login screen when that text mentions login. onFinished dismisses the dialog given at
 * construction. LoginSession's logout callback calls super.onSuccess first and then parses the
 * result itself.
 */
package com.renveza.shherp.util;

import android.app.Dialog;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.activity.DialogUtils;
import com.renveza.shherp.activity.LoginActivity;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class JsonCallback<ResultType> implements Callback.CommonCallback<ResultType> {
    private Dialog dialog;

    public JsonCallback() {
    }

    public JsonCallback(Dialog dialog) {
        this.dialog = dialog;
    }

    //请求成功后的回调方法
    @Override
    public void onSuccess(ResultType result) {
        try {
            // The cast requires ResultType to be String. Any exception here, parsing included, is
            // logged and shown as a toast only when it has a message.
            JSONObject jo = JSONObject.parseObject((String) result);
            if (jo.getBoolean("success")) {
                LogUtil.i((String) result);
            } else {
                if (jo.getString("error") == null || jo.getString("error").isEmpty()) {
                    ToastUtils.showShort("服务器错误提示未返回！");
                } else {
                    if (jo.getString("error").contains("登陆")) {
                        // The stored login flag decides whether the toast reports an expired
                        // session or a missing login.
                        if (LoginSession.isLogin())
                            ToastUtils.showShort("登录超时，请重新登录");
                        else
                            ToastUtils.showShort("请先登录");
                        // The activity is started from the application context, so
                        // FLAG_ACTIVITY_NEW_TASK is required.
                        Intent intent = new Intent(x.app(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        x.app().startActivity(intent);
                    } else
                        ToastUtils.showLong(jo.getString("error"));
                }
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            if (e.getMessage() != null && !e.getMessage().isEmpty())
                ToastUtils.showLong(e.getMessage());
        }
    }

    //请求异常后的回调方法
    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        if (ex.getMessage() != null && !ex.getMessage().isEmpty()) {
            LogUtil.e(ex.getMessage());
            ToastUtils.showLong(ex.getMessage());
        }
    }

    //主动调用取消请求的回调方法
    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onFinished() {
        // Runs when the request ends, whether it succeeded or failed, so the loading dialog closes
        // either way.
        if (dialog != null)
            DialogUtils.dismissDialog(dialog);
    }
}
