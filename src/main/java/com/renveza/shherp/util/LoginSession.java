/*
 * Static accessors for login state kept in the "loginInfo" shared-preferences file: user id,
 * roles, permits, certification flag, server IP, cookie, phone, password and an isLogin flag. Each
 * call opens its own PreferenceHelper and nothing is cached here, so later reads see writes at
 * once. requestLogout calls the server and, on a successful reply, clears the flag and the
 * password before running the caller's callback.
 */
package com.renveza.shherp.util;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.model.ReturnData;

import java.util.HashMap;

public class LoginSession {
    public static void setUserId(int value) {
        PreferenceHelper helper = new PreferenceHelper("loginInfo");
        helper.putInt("userid", value);
    }
    public static void setRoles(String value) {
        PreferenceHelper helper = new PreferenceHelper("loginInfo");

        helper.putString("roles", value);
    }
    public static void setCert(boolean value) {
        PreferenceHelper helper = new PreferenceHelper("loginInfo");
        helper.putBoolean("cert",value);
    }

    /**
     * Defaults to false when the key was never written.
     */
    public static boolean isLogin() {
        PreferenceHelper helper = new PreferenceHelper("loginInfo");
        return helper.getBoolean("isLogin");
    }
    /**
     * Only the flag changes; user id, roles, cookie and the other values stay stored.
     */
    public static void logout(){
        PreferenceHelper helper = new PreferenceHelper("loginInfo");
        helper.putBoolean("isLogin",false);
    }
    /**
     * Asks the server to log out; on success clears the stored login and password, so the next
     * start does not log in again, and runs done (the mine tab and the profile screen).
     */
    public static void requestLogout(final Runnable done) {
        // An empty query map is sent. Server-side errors are handled by JsonCallback's toasts and
        // login redirect before this override parses the reply.
        HttpHelper.getWithQuery("https://www.erp.example/h/user/logout", new HashMap(), new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // super.onSuccess runs first, so a failed reply still shows its toast; isSuccess
                // is then false here and nothing else happens.
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        if (returnData.isSuccess()) {
                            ToastUtils.showShort("登出成功！");
                            if (LoginSession.isLogin()) {
                                LoginSession.logout();
                            }
                            // The password is set to "" rather than removed, so getPassword then
                            // returns "" instead of null.
                            LoginSession.setPassword("");
                            // done runs only on a successful reply and is skipped on failure or on
                            // a parse exception.
                            done.run();
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }
    public static void setPermits(String value) {
        PreferenceHelper helper = new PreferenceHelper("loginInfo");
        helper.putString("permits", value);
    }
    /**
     * Sets only the flag; the other values are stored through their own setters.
     */
    public static void login() {
        PreferenceHelper helper = new PreferenceHelper("loginInfo");
        helper.putBoolean("isLogin",true);
    }
    public static void setIp(String value) {
        PreferenceHelper helper = new PreferenceHelper("loginInfo");

        helper.putString("ip", value);
    }
    public static String getIp() {
        PreferenceHelper helper = new PreferenceHelper("loginInfo");
        return helper.getString("ip");
    }
    public static String getRoles() {
        PreferenceHelper helper = new PreferenceHelper("loginInfo");
        return helper.getString("roles");
    }
    public static void setCookie(String value) {
        PreferenceHelper helper = new PreferenceHelper("loginInfo");
        helper.putString("cookie",value);
    }
    public static String getCookie() {
        PreferenceHelper helper = new PreferenceHelper("loginInfo");
        return helper.getString("cookie");
    }

    public static void setPhone(String value) {
        PreferenceHelper helper = new PreferenceHelper("loginInfo");
        helper.putString("phone", value);
    }
    public static String getPhone() {
        PreferenceHelper helper = new PreferenceHelper("loginInfo");
        return helper.getString("phone");
    }
    public static void setPassword(String value) {
        PreferenceHelper helper = new PreferenceHelper("loginInfo");
        helper.putString("password", value);
    }
    public static String getPassword() {
        PreferenceHelper helper = new PreferenceHelper("loginInfo");
        return helper.getString("password");
    }
    /**
     * Returns -1 when no user id has been stored, which is PreferenceHelper's default.
     */
    public static int getUserId() {
        PreferenceHelper helper = new PreferenceHelper("loginInfo");
        return helper.getInt("userid");
    }

    public static boolean isCert() {
        PreferenceHelper helper = new PreferenceHelper("loginInfo");
        return helper.getBoolean("cert");
    }

}
