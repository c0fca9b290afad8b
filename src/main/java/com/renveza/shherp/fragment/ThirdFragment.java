/*
 * Builds the account tab: it inflates the profile layout, wires each entry to open its own
 * activity, and keeps the profile header and role-based entries current. refresh runs from
 * onResume and whenever the fragment is shown again. When a session is logged in, it fetches the
 * user asynchronously, stores it in the user field and fills the avatar, name and star rating. It
 * then sets each role-based entry's visibility from the session roles. Several handlers read the
 * user field, so entries that need certification show a toast until a fetch has succeeded. Logout
 * goes through LoginSession, then hides the role entries and switches the bottom bar found in
 * onAttach to its first tab.
 */
package com.renveza.shherp.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.FameActivity;
import com.renveza.shherp.activity.MainActivity;
import com.renveza.shherp.activity.ManagerListActivity;
import com.renveza.shherp.activity.MyCustomerListActivity;
import com.renveza.shherp.activity.MyDealListActivity;
import com.renveza.shherp.activity.MyHouseListActivity;
import com.renveza.shherp.activity.MyStarActivity;
import com.renveza.shherp.activity.MyTeamActivity;
import com.renveza.shherp.activity.MyWalletActivity;
import com.renveza.shherp.activity.PersonInfoActivity;
import com.renveza.shherp.activity.RankActivity;
import com.renveza.shherp.activity.RecommendRegisterActivity;
import com.renveza.shherp.activity.ShopOwnerReportActivity;
import com.renveza.shherp.activity.ShopOwnerWorkaroundActivity;
import com.renveza.shherp.activity.TaskDailyActivity;
import com.renveza.shherp.activity.TaskGuideActivity;
import com.renveza.shherp.activity.WarrantWorkaroundActivity;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.util.LoginSession;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.User;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import java.util.HashMap;

import org.xutils.x;

/**
 * Holds the views and the last loaded user, which the click handlers read.
 */
public class ThirdFragment extends Fragment {

    /**
     * Entries from shopOwnerView through creditReviewView are shown or hidden per role in
     * updateRoleVisibility; the rest stay as the layout defines them.
     */
    private TextView nameView, fameView, rankListView, todayTaskView, shopOwnerView, shopBossView, warrantView,
            myTeamView, imManagerView, recommendRegisterView, creditReviewView;

    private ImageView headImage, taskImage;

    private RatingBar starRating;

    private RelativeLayout taskLayout;

    private LinearLayout houseManageLayout, customerManageLayout, dealLayout, walletLayout, taskGuideLayout;

    private Button logoutButton;

    private BottomNavigationBar bottomNavigationBar;

    private int mode = 1;
    /**
     * Null until a loadUserInfo response parses successfully; read by isCertified, the wallet
     * handler and the avatar handler.
     */
    private User user;

    private void initViews() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns this view and the framework adds it
        // to the container itself.
        View view = inflater.inflate(R.layout.fragment_third, container, false);

        taskGuideLayout = (LinearLayout) view.findViewById(R.id.rl_task_guide);
        recommendRegisterView = (TextView) view.findViewById(R.id.tv_recommend_register);
        imManagerView = (TextView) view.findViewById(R.id.tv_im_manager);
        myTeamView = (TextView) view.findViewById(R.id.tv_my_team);
        warrantView = (TextView) view.findViewById(R.id.tv_my_warrant);
        shopOwnerView = (TextView) view.findViewById(R.id.tv_shop_owner);
        shopBossView = (TextView) view.findViewById(R.id.tv_shop_boss);
        walletLayout = (LinearLayout) view.findViewById(R.id.tv_wallet);
        dealLayout = (LinearLayout) view.findViewById(R.id.tv_deal);
        customerManageLayout = (LinearLayout) view.findViewById(R.id.tv_customer_manage);
        houseManageLayout = (LinearLayout) view.findViewById(R.id.tv_house_manage);
        creditReviewView = (TextView) view.findViewById(R.id.tv_creditReview);

        taskLayout = (RelativeLayout) view.findViewById(R.id.rl_task);
        todayTaskView = (TextView) view.findViewById(R.id.tv_today_task);
        taskImage = (ImageView) view.findViewById(R.id.iv_task);

        starRating = (RatingBar) view.findViewById(R.id.rb_star);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        fameView = (TextView) view.findViewById(R.id.tv_fame);
        rankListView = (TextView) view.findViewById(R.id.tv_rank_list);

        headImage = (ImageView) view.findViewById(R.id.iv_head);

        logoutButton = (Button) view.findViewById(R.id.btn_logout);

        // 头像点击事件
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current user field, which is still null if the profile has not loaded
                // yet.
                Intent intent = new Intent(getActivity(), PersonInfoActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
            }
        });

        // 排行榜点击事件
        rankListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RankActivity.class);
                startActivity(intent);
            }
        });

        // 我的名气 点击事件
        fameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FameActivity.class);
                startActivity(intent);
            }
        });

        // 我的星级 点击事件
        starRating.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Intent intent = new Intent(getActivity(), MyStarActivity.class);
                startActivity(intent);
                // Returning false leaves the touch unconsumed, so the RatingBar still receives the
                // event after the activity is started.
                return false;
            }
        });

        // 任务指南 点击事件
        taskGuideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Task guide, daily tasks and deal management share this gate: entry is refused
                // with a toast unless a certified user has been loaded.
                if (!isCertified()){
                    ToastUtils.showShort("未实名认证无法进入");
                }else {
                    Intent intent = new Intent(getActivity(), TaskGuideActivity.class);
                    startActivity(intent);
                }

            }
        });

        // 今日任务点击事件
        taskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCertified()){
                    ToastUtils.showShort("未实名认证无法进入");
                }else {
                    Intent intent = new Intent(getActivity(), TaskDailyActivity.class);
                    startActivity(intent);
                }
            }
        });

        // 我的房源 点击事件
        houseManageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyHouseListActivity.class);
                startActivity(intent);
            }
        });

        // 我的客源 点击事件
        customerManageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyCustomerListActivity.class);
                startActivity(intent);
            }
        });

        // 成交管理 点击事件
        dealLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCertified()){
                    ToastUtils.showShort("未实名认证无法进入");
                }else {
                    Intent intent = new Intent(getActivity(), MyDealListActivity.class);
                    startActivity(intent);
                }
            }
        });

        // 我的钱包 点击事件
        walletLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The role passed to the wallet depends on the session roles. Any session with the
                // store role ("门店") gets "boss" without a certification check. Everyone else gets
                // "everyone", and only when a certified user has been loaded.
                String role;
                if (LoginSession.getRoles().contains("门店")) {
                    role = "boss";
                } else {
                    // Example: a non-store account whose profile request has not returned yet has
                    // user == null, so it gets the toast and no activity starts.
                    if (user == null || !user.isCert()){
                        ToastUtils.showShort("未实名认证无法进入");
                        return;
                    }
                    role = "everyone";
                }

                Intent intent = new Intent(getActivity(), MyWalletActivity.class);
                intent.putExtra("role",role);
                // Only the store path can reach here with a null user, in which case the name
                // extra is null.
                intent.putExtra("name",user == null ? null : user.getName());
                startActivity(intent);
            }
        });

        // 我的门店 点击事件
        shopOwnerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShopOwnerWorkaroundActivity.class);
                startActivity(intent);
            }
        });

        // 门店汇报 点击事件
        shopBossView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShopOwnerReportActivity.class);
                startActivity(intent);
            }
        });

        // 我的权证 点击事件
        warrantView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WarrantWorkaroundActivity.class);
                startActivity(intent);
            }
        });

        // 我的团队 点击事件
        myTeamView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyTeamActivity.class);
                startActivity(intent);
            }
        });

        // IM 管理 点击事件
        imManagerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ManagerListActivity.class);
                startActivity(intent);
            }
        });

        // 推荐注册 点击事件
        recommendRegisterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RecommendRegisterActivity.class);
                startActivity(intent);
            }
        });

        // 成交审核 点击事件
        creditReviewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same list as deal management, but with isManager set and without the
                // certification gate; the entry is visible only to the finance role.
                Intent intent = new Intent(getActivity(), MyDealListActivity.class);
                intent.putExtra("isManager",true);
                startActivity(intent);
            }
        });

        // 注销退出登录 点击事件
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        initViews();

        return view;
    }

    private void loadUserInfo() {

        // Sends an empty query map; the user is identified by whatever session state HttpHelper
        // sends, and the result arrives later in onSuccess.
        HttpHelper.getWithQuery("https://www.erp.example/h/user/info", new HashMap(), new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // The response is an envelope: content is parsed as a User only when isSuccess
                    // is true, and otherwise the fields keep their previous values with no
                    // message.
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        user = JSONObject.parseObject(returnData.getContent(), User.class);
                        if (user != null) {
                            // Copies the certification flag into the session so other screens can
                            // read it without this fragment. Any exception in parsing or binding
                            // is caught below and its message shown as a toast.
                            LoginSession.setCert(user.isCert().booleanValue());
                            // The profile path is prefixed into a full URL before xUtils loads it
                            // into the avatar view with the shared avatar options.
                            x.image().bind(headImage, FormUtils.withHttpPrefix(user.getProfile()), HttpHelper.avatarOptions());
                            nameView.setText(user.getName() == null ? "" : user.getName());
                            starRating.setRating(user.getStar());
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    private void updateRoleVisibility() {
        // Every role entry is hidden first, then each role found in the session re-shows its own
        // entry independently. So an account with both store-manager and warrant-specialist roles
        // sees both, and one with none sees only My Team.
        if (LoginSession.isLogin()) {
            shopBossView.setVisibility(View.GONE); //门店
            shopOwnerView.setVisibility(View.GONE); //店长
            warrantView.setVisibility(View.GONE); //权证专员
            myTeamView.setVisibility(View.VISIBLE);
            imManagerView.setVisibility(View.GONE);
            creditReviewView.setVisibility(View.GONE);

            // Super administrator ("超级管理员") unlocks IM management.
            if (LoginSession.getRoles().contains("超级管理员")) {
                imManagerView.setVisibility(View.VISIBLE);
            }

            if (LoginSession.getRoles().contains("店长")) {
                shopOwnerView.setVisibility(View.VISIBLE);
            }

            if (LoginSession.getRoles().contains("权证专员")){
                warrantView.setVisibility(View.VISIBLE);
            }

            if (LoginSession.getRoles().contains("门店")) {
                shopBossView.setVisibility(View.VISIBLE);
            }

            // The finance role ("财务") unlocks deal review.
            if (LoginSession.getRoles().contains("财务")){
                creditReviewView.setVisibility(View.VISIBLE);
            }

        } else {
            //不显示...

            shopBossView.setVisibility(View.GONE); //门店
            // Logged out: My Team is hidden too, so no role entry remains visible.
            shopOwnerView.setVisibility(View.GONE); //店长
            warrantView.setVisibility(View.GONE); //权证专员
            imManagerView.setVisibility(View.GONE);
            myTeamView.setVisibility(View.GONE);
            creditReviewView.setVisibility(View.GONE);
        }
    }

    private void logout() {
        // The Runnable runs after LoginSession finishes its logout. Recomputing visibility then
        // takes the logged-out branch, and the bottom bar returns to tab 0.
        LoginSession.requestLogout(new Runnable() {
            @Override
            public void run() {
                updateRoleVisibility();
                // bottomNavigationBar is only assigned when the host is MainActivity, so this line
                // depends on that host.
                bottomNavigationBar.selectTab(0);
            }
        });
    }

    /**
     * Visibility is updated immediately from the session, while the profile fetch completes later.
     * The header therefore changes after the role entries do.
     */
    public void refresh() {
        if (LoginSession.isLogin()) {
            loadUserInfo();
        }
        updateRoleVisibility();
    }

    /**
     * Public so other code can check certification. It is false both before the profile loads and
     * for an uncertified user.
     */
    public boolean isCertified() {
        return user != null && user.isCert();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // Looks up the bottom bar in the host activity's layout; any other host leaves the field
        // null.
        if (activity instanceof MainActivity) {
            bottomNavigationBar = (BottomNavigationBar) activity.findViewById(R.id.bottom_navigation_bar);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }
}
