/*
 * Hosts the app's three-tab home screen: a bottom navigation bar swaps three fragments inside one
 * container, a locked side drawer holds a fixed list, and at start the activity asks for missing
 * runtime permissions and checks the server for a newer build. onCreate must run initFragments
 * before initViews, because restoring the tab index and showing the first fragment both read the
 * fragment manager and the tag list. Tab changes flow through onTabSelected into
 * showCurrentFragment, which hides every added fragment and shows or adds the chosen one, or first
 * detours through LoginActivity for tabs 1 and 2. An update found by checkUpdate leads to
 * showUpdateDialog, then downloadApk, then installation only if the downloaded archive is signed
 * like the installed app.
 */
package com.renveza.shherp.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.common.AppManager;
import com.renveza.shherp.fragment.FirstFragment;
import com.renveza.shherp.fragment.SecondFragment;
import com.renveza.shherp.fragment.ThirdFragment;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.VersionInfo;
import com.renveza.shherp.ui.adapter.adapter.CommonAdapter;
import com.renveza.shherp.ui.adapter.adapter.ViewHolder;
import com.renveza.shherp.util.AppUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.LoadingCallback;
import com.renveza.shherp.util.LoginSession;
import com.renveza.shherp.util.ToastUtils;
import com.ashokvarma.bottomnavigation.TextBadgeItem;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.xutils.x;

public class MainActivity extends AppCompatActivity
        implements BottomNavigationBar.OnTabSelectedListener {
    public static String statusText = "";

    /**
     * 当前tab项的下标
     */
    private static int currentTabIndex = 0;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only forwards to
     * super, so the code is not compared anywhere in this class.
     */
    private final int permissionRequestCode = 127;
    private DrawerLayout drawerLayout;
    private ListView leftMenuList;
    private BottomNavigationBar bottomNavigationBar;
    private TextBadgeItem badgeItem;
    private FragmentManager fragmentManager;
    /**
     * fragment的标签集合，用于在切换时通过fragmentManager.findFragmentByTag()查找已添加的fragment
     */
    private ArrayList<String> fragmentTags;
    /**
     * Fixed labels for the left drawer list; the click listener set on each row has an empty body.
     */
    private List<String> leftMenuItems = Arrays.asList("List Item 01", "List Item 02", "List Item 03", "List Item 04");
    //加一个显示正在加载的ProgressDialog
    public ProgressDialog loadingDialog;
    /**
     * Target path of the update APK, built during field initialization from the application
     * context returned by x.app() rather than from this activity, so it is fixed before onCreate
     * runs; the download, the signature check, the install and the delete all use this one path.
     */
    private String apkPath = getCacheDirPath(x.app()) + "/app/update.apk";
    /**
     * Set by the first Back press and cleared two seconds later by exitHandler; a second Back
     * while it is set finishes the activity.
     */
    private boolean exitPending;

    /**
     * Receives the delayed message posted by onKeyDown and closes the double-press window by
     * clearing exitPending.
     */
    Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            exitPending = false;
        }
    };
    /**
     * Horizontal progress dialog created in downloadApk's onStarted and cancelled in onFinished or
     * onError; it stays null until the first download starts.
     */
    private ProgressDialog downloadDialog;

    /**
     * Maps a tab position to a new fragment: 0, 1 and 2 give the First, Second and Third
     * fragments, and any other value returns null. showCurrentFragment calls it only when no
     * fragment with that tab's tag is already in the fragment manager.
     */
    private Fragment createFragment(final int index) {
        Fragment fragment = null;
        switch (index) {
            case 0:
                fragment = new FirstFragment();
                break;
            case 1:
                fragment = new SecondFragment();
                break;
            case 2:
                fragment = new ThirdFragment();
                break;
        }
        return fragment;
    }

    /**
     * Uses the external cache directory when external storage is mounted or is built in (not
     * removable), otherwise the internal cache directory; for example, on a device with emulated,
     * non-removable storage the external cache is chosen even if its state is not MEDIA_MOUNTED.
     */
    public static String getCacheDirPath(Context ctx) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable() ? ctx.getExternalCacheDir().getPath()
                : ctx.getCacheDir().getPath();
    }

    /**
     * 初始化界面
     *
     */
    private void initViews(Bundle savedInstanceState) {
        // Must run before the bar is built, because setFirstSelectedPosition below reads
        // currentTabIndex; it also needs fragmentManager and fragmentTags from initFragments.
        restoreTabIndex(savedInstanceState);
        drawerLayout = (DrawerLayout) findViewById(R.id.dl_main);
        // 锁定左侧抽屉
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        leftMenuList = (ListView) findViewById(R.id.lv_left_menu);
        leftMenuList.setAdapter(new CommonAdapter<String>(this, R.layout.item_left_menu, leftMenuItems) {
            @Override
            protected void convert(ViewHolder holder, String s, int position) {
                holder.setText(R.id.tv_name, s);
                holder.setOnClickListener(R.id.tv_name, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        });

        // Red-backed badge with the fixed text "9"; setHideOnSelect(false) keeps it visible when
        // its tab is selected.
        badgeItem = new TextBadgeItem()
                .setBorderWidth(2)
                .setBackgroundColorResource(R.color.red)
                .setText("9")
                .setHideOnSelect(false);


        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);
        bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        // The three tabs are added in the order home, messages, mine, so their positions 0–2 must
        // match the cases in createFragment and the order of fragmentTags; initialise is called
        // last, after the items and the starting position are set.
        bottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.home, "首页")
                .setActiveColorResource(R.color.bg_color_green))
                .addItem(new BottomNavigationItem(R.drawable.message, "消息")
                        .setActiveColorResource(R.color.bg_color_green))
                .addItem(new BottomNavigationItem(R.drawable.mine, "我的")
                        .setActiveColorResource(R.color.bg_color_green))
                .setFirstSelectedPosition(currentTabIndex)
                .initialise();

        // Because the listener is registered only after initialise, the explicit
        // showCurrentFragment call below is what displays the starting tab.
        bottomNavigationBar.setTabSelectedListener(this);

        // On a restored launch whose saved tab is 1 or 2 without a login, this starts
        // LoginActivity right away instead of showing a fragment.
        showCurrentFragment();
    }

    /**
     * 提示发现新版本，可选择立即下载更新
     *
     */
    private void showUpdateDialog(final VersionInfo info) {
        // The dialog cannot be dismissed by Back or an outside tap; only its two buttons close it,
        // and only the positive one acts, downloading from the server path joined with
        // info.getUri() when external storage is mounted.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发现新版本" + info.getVer())
                .setMessage(info.getBrief())
                .setCancelable(false)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The APK is written under getCacheDirPath, which may be on external
                        // storage, so the download is refused when that storage is not mounted.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            downloadApk("https://www.server.example/h/" + info.getUri());
                        } else {
                            ToastUtils.showShort("SD卡不可用，请插入SD卡");
                            return;
                        }
                    }
                })
                .setNegativeButton("以后再说", null);
        builder.create().show();
    }

    /**
     * 恢复保存的tab下标，并隐藏恢复的fragment
     */
    private void restoreTabIndex(Bundle savedInstanceState) {
        // currentTabIndex is static and outlives this activity instance within the process, so it
        // is reset first; without saved state the screen starts on tab 0.
        currentTabIndex = 0;
        if (savedInstanceState != null) {
            // getInt returns 0 when the key is absent. The fragment the system re-created for that
            // tab is hidden so that showCurrentFragment alone decides what is visible.
            currentTabIndex = savedInstanceState.getInt("currIndex");
            hideRestoredFragment();
        }
    }

    private void downloadApk(String url) {
        // Uri.encode with ":/" as allowed characters keeps the scheme and path separators while
        // escaping the rest, so a space in the file name becomes %20.
        HttpHelper.downloadFile(Uri.encode(url, ":/"), apkPath, new LoadingCallback<File>() {
            // Set once a progress callback reports current equal to total; onFinished installs
            // only when it is true, so a transfer that ends before all bytes arrive is never
            // installed.
            boolean downloadSucceeded = false;

            @Override
            public void onStarted() {
                super.onStarted();
                downloadDialog = new ProgressDialog(MainActivity.this);
                downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                downloadDialog.setTitle("正在下载");
                downloadDialog.setMessage("请稍候...");
                downloadDialog.setCancelable(false);
                downloadDialog.setProgress(0);
                downloadDialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                super.onLoading(total, current, isDownloading);
                if (MainActivity.this.downloadDialog != null) {
                    // The progress bar counts bytes, with the maximum refreshed on every callback
                    // because total may be reported only after the transfer begins.
                    downloadDialog.setMax((int) total);
                    if (isDownloading) {
                        downloadDialog.setProgress((int) current);
                    }
                }
                // For example, total 1048576 and current 1048576 marks the download complete;
                // 1048000 of 1048576 does not.
                if (total == current) {
                    downloadSucceeded = true;
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                if (downloadDialog != null) {
                    downloadDialog.cancel();
                }
                if (downloadSucceeded) {
                    // The file is installed only if its package name and signatures match this
                    // app; otherwise it is deleted from apkPath and a failure toast is shown.
                    if (isSignedAsThisApp(apkPath)) {
                        AppUtils.installApk(MainActivity.this, apkPath);
                    } else {
                        new File(apkPath).delete();
                        ToastUtils.showShort("下载失败！");
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                if (downloadDialog != null) {
                    downloadDialog.cancel();
                }
                // A modal error dialog replaces the progress dialog; it can only be closed with
                // its single button.
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("错误")
                        .setMessage("下载失败！")
                        .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false).show();
            }
        });
    }


    /**
     * Returns true only when the archive parses, has this app's package name, carries at least one
     * signature, and its signature set equals the installed app's set. Comparing as sets ignores
     * order: archive {A,B} against installed {B,A} gives true, while {A} against {A,B} gives
     * false. A null at any step or NameNotFoundException gives false.
     */
    private boolean isSignedAsThisApp(String path) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows a spinner, requests the latest version with no query parameters, and dismisses the
     * spinner in onFinished whatever the outcome. On success the response envelope is parsed first
     * and its content second, then the server's verno is compared numerically with the installed
     * versionCode: "12" against 11 opens the update dialog, "11" does nothing. A non-numeric verno
     * makes parseInt throw.
     */
    private void checkUpdate() {
        showLoading("");

        HttpHelper.getWithQuery("https://www.server.example/h/app/android/latest",
                new HashMap<String, String>(), new JsonCallback<String>() {
                    @Override
                    public void onFinished() {
                        super.onFinished();
                        dismissLoading();
                    }

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        ReturnData rd = JSONObject.parseObject(response, ReturnData.class);
                        if (rd.isSuccess()) {
                            VersionInfo version = JSONObject.parseObject(rd.getContent(), VersionInfo.class);
                            int curVerno = AppUtils.getAppInfo(MainActivity.this).getVersionCode();
                            if (Integer.parseInt(version.getVerno()) > curVerno) {
                                //有最新版本
                                showUpdateDialog(version);
                            }
                        }
                    }
                });
    }

    /**
     * 初始化Fragment
     *
     */
    private void initFragments() {
        // The tag order is the tab order: tag i belongs to tab position i in showCurrentFragment
        // and hideRestoredFragment.
        fragmentManager = getFragmentManager();
        fragmentTags = new ArrayList<>(Arrays.asList("First", "Second", "Third"));
    }

    private void initData() {
    }

    /**
     * fragmentManager.findFragmentByTag()方式恢复时，将恢复的fragment隐藏起来
     *
     */
    private void hideRestoredFragment() {
        // Reached from restoreTabIndex during initViews, so it relies on initFragments having
        // filled fragmentManager and fragmentTags; only the saved tab's fragment is hidden.
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTags.get(currentTabIndex));
        if (fragment != null) {
            fragmentManager.beginTransaction().hide(fragment).commit();
        }
    }

    /**
     * 展示当前的fragment
     *
     */
    private void showCurrentFragment() {
        // Tabs 1 and 2 need a login. Instead of switching fragments, this starts LoginActivity
        // with request code 1, and onActivityResult then shows the tab or moves the bar to tab 0.
        if ((currentTabIndex == 1 || currentTabIndex == 2) && !LoginSession.isLogin()) {
            startActivityForResult(new Intent(this, LoginActivity.class), 1);
        } else {
            // When the tab is open (position 0, or a login exists), one transaction hides every
            // added tab fragment, then shows or adds the chosen one under its tag.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            Fragment fragment = fragmentManager.findFragmentByTag(fragmentTags.get(currentTabIndex));

            if (fragment == null) {
                fragment = createFragment(currentTabIndex);
            }

            // Hiding all added fragments, including the chosen one, before showing it leaves
            // exactly one tab fragment visible.
            for (int i = 0; i < fragmentTags.size(); i++) {
                Fragment f = fragmentManager.findFragmentByTag(fragmentTags.get(i));
                if (f != null && f.isAdded()) {
                    fragmentTransaction.hide(f);
                }
            }

            if (fragment.isAdded()) {
                fragmentTransaction.show(fragment);
            } else {
                // Adding with the tab's tag is what lets later findFragmentByTag calls reuse this
                // instance instead of creating a new one.
                fragmentTransaction.add(R.id.fragment_container, fragment, fragmentTags.get(currentTabIndex));
            }

            // commitAllowingStateLoss lets this run after the state has been saved, for example
            // from onActivityResult; executePendingTransactions applies it at once so the next
            // lookup by tag sees the added fragment.
            fragmentTransaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * On API 23 and above, collects each of five permissions not yet granted and asks for them in
     * one call; on older versions or when all are granted it does nothing.
     */
    private void requestAppPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            int size = permissions.size();
            if (size > 0) {
                // Requests permissions necessary to run the app
                requestPermissions(permissions.toArray(new String[size]), permissionRequestCode);
                return;
            }
        }
    }

    /**
     * 关闭正在加载dialog
     *
     */
    public void dismissLoading() {
        // Does nothing when no dialog has been created or it is already closed, so it can be
        // called from every finish path.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 显示正在加载dialog
     *
     */
    public void showLoading(String msg) {
        // A null or empty message is replaced by the default loading text. Each call creates a new
        // dialog and overwrites loadingDialog, so dismissLoading closes only the most recent one.
        if (msg == null || "".equals(msg)) {
            msg = "数据加载中，请稍后...";
        }
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(msg);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    public void selectMessageTab() {
        // Position 1 is the messages tab, which showCurrentFragment gates behind a login.
        bottomNavigationBar.selectTab(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the login started by showCurrentFragment. After a login the tapped tab
        // opens; otherwise the bar goes back to tab 0.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && LoginSession.isLogin()) {
                showCurrentFragment();
            } else {
                bottomNavigationBar.selectTab(0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Keeps the soft keyboard hidden on entry; on KitKat and above the translucent status flag
        // is set directly on the window's attributes object.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams winParams = getWindow().getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        // Order matters: initFragments sets up the manager and tags that initViews uses to restore
        // and show the tab.
        initFragments();
        initViews(savedInstanceState);
        initData();
        AppManager.getInstance().addActivity(this);
        requestAppPermissions();
        checkUpdate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press shows a toast and starts a two-second window; a second Back inside
        // it finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!exitPending) {
                exitPending = true;
                ToastUtils.showShort("再按一次退出程序");
                exitHandler.sendEmptyMessageDelayed(0, 2000);
            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(
            int requestCode,
            String permissions[],
            int[] grantResults) {
        // Results are not inspected here; permissions that were refused are not asked for again
        // until requestAppPermissions runs in a later onCreate.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the key "currIndex" that restoreTabIndex reads back.
        outState.putInt("currIndex", currentTabIndex);
    }

    @Override
    public void onTabReselected(int position) {
    }

    @Override
    public void onTabSelected(int position) {
        // The index changes before the login check, so when login is then cancelled
        // onActivityResult moves the bar back to tab 0.
        currentTabIndex = position;
        showCurrentFragment();
    }

    @Override
    public void onTabUnselected(int position) {
    }

}
