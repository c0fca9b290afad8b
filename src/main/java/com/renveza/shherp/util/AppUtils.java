/*
 * Reads the running app's own package metadata into a plain value holder, and launches the system
 * installer for an APK file. getAppInfo asks the PackageManager for this package, and buildAppInfo
 * copies the label, icon, version and system-flag data into an AppInfo built through its setters.
 * installApk checks the path and the file first. It then picks a content URI or a file URI
 * depending on the platform version and starts the installer activity.
 */
package com.renveza.shherp.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 关于应用一些操作的工具类，相关的{@link Intent}打开操作
 */
public class AppUtils {
    /**
     * 取当前应用的基本信息
     *
     * @param context 上下文
     * @return 包含应用基本信息的应用信息,取不到时为null
     */
    public static AppInfo getAppInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo myPackageInfo = null;
        AppInfo myAppInfo = null;
        try {
            // Flags 0 asks for no optional sections. On NameNotFoundException the trace is printed
            // and myPackageInfo stays null, so the method returns null.
            myPackageInfo = packageManager.getPackageInfo(context
                    .getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (myPackageInfo != null)
            myAppInfo = buildAppInfo(packageManager, myPackageInfo);
        return myAppInfo;
    }

    private static AppInfo buildAppInfo(PackageManager packageManager, PackageInfo packageInfo) {
        ApplicationInfo ai = packageInfo.applicationInfo;

        String name = ai.loadLabel(packageManager).toString();
        Drawable icon = ai.loadIcon(packageManager);
        String packageName = packageInfo.packageName;
        String versionName = packageInfo.versionName;
        int versionCode = packageInfo.versionCode;
        // userApp and removable are both true exactly when the FLAG_SYSTEM bit is clear, so a
        // system package yields false for both.
        boolean userApp = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM;
        boolean removable = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM;

        return new AppInfo(name, icon, packageName, versionName,
                versionCode, userApp, removable);
    }

    /**
     * Mutable holder whose constructor routes every argument through its setter, so any logic
     * added to a setter also applies at construction.
     */
    public static class AppInfo {
        private String name;
        private Drawable icon;
        private String packageName;
        private String versionName;
        private int versionCode;
        private boolean userApp;
        private boolean removable;

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUserApp(boolean userApp) {
            this.userApp = userApp;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setRemovable(boolean removable) {
            this.removable = removable;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public AppInfo(String name, Drawable icon, String packageName, String versionName, int versionCode, boolean userApp, boolean removable) {
            setName(name);
            setIcon(icon);
            setPackageName(packageName);
            setVersionName(versionName);
            setVersionCode(versionCode);
            setUserApp(userApp);
            setRemovable(removable);
        }
    }

    /**
     * 安装应用程序
     *
     * @param context 上下文
     * @param path    应用程序路径
     * @return 是否已打开安装界面
     */
    public static boolean installApk(Context context, String path) {
        // 打开安装文件
        if (path != null && path.length() > 4
                && path.toLowerCase().substring(path.length() - 4)
                .equals(".apk")) {
            // The name check lowercases only the last four characters, so "a.APK" passes, while a
            // path of exactly ".apk" fails the length > 4 test; both checks happen before any file
            // access.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(path);
            // A missing path, a directory or an empty file makes the method return false without
            // starting anything.
            if (file.exists() && file.isFile() && file.length() > 0) // 如果文件大于0时
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果在Android7.0以上,使用FileProvider获取Uri
                    // setFlags replaces rather than adds flags. NEW_TASK is set because the
                    // context may not be an Activity.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri contentUri = FileProvider.getUriForFile(context, "com.renveza.shherp.fileProvider", file);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(file),
                            "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                // true only means the installer screen was requested, not that the package was
                // installed.
                return true;
            } else
                return false;
        }
        return false;
    }
}
