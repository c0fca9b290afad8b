/*
 * Shows a wallet menu as a RecyclerView list whose rows depend on the "role" intent extra: five
 * rows when the role is "everyone", and a sixth store-balance row for any other role. onCreate
 * reads the role and name extras, switches the payment SDK to its sandbox in debug builds, builds
 * the rows and sets up the title bar. Each onResume starts asynchronous requests that fill the
 * right-hand text of row 0 and row 1, and of row 5 when the role is "boss". Each response rewrites
 * its row's text in place and refreshes only that position. Tapping a row opens the matching
 * screen, and payHandler turns payment and authorization results posted to it into toasts.
 */
package com.renveza.shherp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.EnvUtils;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.alipay.AuthResult;
import com.renveza.shherp.alipay.PayResult;
import com.renveza.shherp.model.CoinModel;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.util.ValueUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class MyWalletActivity extends BaseActivity {
    private PopupWindow popupWindow;

    private String userName;
    /**
     * Read from the "role" extra in onCreate; setupRecyclerView and onResume both call equals on
     * it, so it must be set before either runs.
     */
    String role;

    private RecyclerView recyclerView;
    private BaseQuickAdapter<WalletItem, BaseViewHolder> walletAdapter;

    /**
     * Backing list shared with walletAdapter, with fixed positions: 0 balance, 1 coin count, 2
     * bank card, 3 trading, 4 advance service, and 5 store balance only for roles other than
     * "everyone"; the load callbacks and the click switch rely on these indices.
     */
    private List<WalletItem> items;

    /**
     * Created as a field initializer, so it is bound to the looper of the thread that builds the
     * activity; msg.what 1 carries a payment result map, 2 carries an authorization result map,
     * and any other value is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://支付返回值处理
                    // Only the status string decides the outcome; on an exact "9000" the popup is
                    // also dismissed if it exists and is showing.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showShort("支付成功");
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        ToastUtils.showShort("支付失败");
                    }
                    break;
                case 2://授权
                    // The auth code is appended to the toast in both branches, so it is shown even
                    // when authorization fails.
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus2 = authResult.getResultStatus();
                    String resultCode = authResult.getResultCode();
                    String authCode = authResult.getAuthCode();
                    // 判断resultStatus 为9000且result_code
                    // 为200则代表授权成功
                    if (TextUtils.equals(resultStatus2, "9000") && TextUtils.equals(resultCode, "200")) {
                        ToastUtils.showShort("授权成功 " + String.format("authCode:%s", authCode));
                    } else {
                        // 其他状态值则为授权失败
                        ToastUtils.showShort("授权失败 " + String.format("authCode:%s", authCode));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * One list row: title, right-hand text and icon resource. Only rightText can change after
     * construction, and its setter returns this so it can be chained.
     */
    static class WalletItem {
        public WalletItem(String title, String rightText, int iconRes) {
            this.title = title;
            this.rightText = rightText;
            this.iconRes = iconRes;
        }

        private String title;
        private String rightText;
        private int iconRes;

        public WalletItem setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public String getRightText() {
            return rightText;
        }

        public int getIconRes() {
            return iconRes;
        }
    }

    /**
     * Builds three parallel arrays that the loop reads by the same index i, so they must keep
     * equal length and the same order. That order also fixes the positions used by the click
     * switch below and by the load methods.
     */
    private void setupRecyclerView() {
        String[] titles;
        String[] rightTexts;
        int[] iconResIds;
        // Any role other than "everyone", including null-free values such as "boss", gets the
        // extra store-balance row at index 5.
        if (role.equals("everyone")) {
            titles = new String[]{"余额", "全程币", "银行卡", "房客源交易", "垫资服务"};
            // Right texts start empty and are filled later by the load methods in onResume.
            rightTexts = new String[]{"", "", "", "", ""};
            iconResIds = new int[]{R.drawable.wallet_ye, R.drawable.wallet_qcb, R.drawable.wallet_yhk, R.drawable.wallet_ky, R.drawable.wallet_zc};
        } else {
            titles = new String[]{"余额", "全程币", "银行卡", "房客源交易", "垫资服务", "门店余额"};
            rightTexts = new String[]{"", "", "", "", "", ""};
            iconResIds = new int[]{R.drawable.wallet_ye, R.drawable.wallet_qcb, R.drawable.wallet_yhk, R.drawable.wallet_ky, R.drawable.wallet_zc, R.drawable.wallet_mdye};
        }
        //初始化Item列表
        items = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            WalletItem item = new WalletItem(titles[i], rightTexts[i], iconResIds[i]);
            items.add(item);
        }
        //recyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // convert binds title, right text and icon for a row; it runs again for a single row after
        // notifyItemChanged.
        walletAdapter = new BaseQuickAdapter<WalletItem, BaseViewHolder>(R.layout.item_my_wallet, items) {
            @Override
            protected void convert(BaseViewHolder holder, WalletItem item) {
                holder.setText(R.id.tv_body, item.getTitle());
                holder.setText(R.id.tv_right, item.getRightText());
                holder.setImageResource(R.id.img_icon, item.getIconRes());
            }
        };
        recyclerView.setAdapter(walletAdapter);
        //添加点击监听
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, final View view, int position) {
                Intent intent = new Intent();
                switch (position) {
                    case 0: //余额
                        intent.setClass(view.getContext(), MyBalanceActivity.class);
                        break;
                    case 1: //全程币
                        intent.setClass(view.getContext(), MyCoinActivity.class);
                        break;
                    case 2: //银行卡
                        intent.setClass(view.getContext(), MyBankCardManageActivity.class);
                        // The bank card screen receives the user name that was passed into this
                        // activity.
                        intent.putExtra("name", userName);
                        break;
                    case 3: //房客源交易
                        intent.setClass(view.getContext(), ExchangeListActivity.class);
                        break;
                    case 4: //垫资服务
                        ToastUtils.showShort("正在建设中");
                        return;
                    case 5: //门店余额
                        intent.setClass(view.getContext(), MyStoresActivity.class);
                        break;
                    default:
                        break;
                }
                startActivity(intent);
            }
        });
    }

    private void initData() {
        setTitleText(getString(R.string.title_my_wallet));
        initTitleBar();
    }

    /**
     * Runs on every return to this screen, so values are re-fetched after visiting a sub-screen.
     * The store balance loads only for "boss"; other non-"everyone" roles still show row 5 but its
     * right text stays empty.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //余额
        loadBalance();
        //钻石
        loadDiamond();
        //门店余额
        if (role.equals("boss")) {
            loadOutletBalance();
        }
    }

    //余额
    private void loadBalance() {
        // Parses the response as ReturnData and, on success, parses its content as a CoinModel.
        // Blank content shows "0.00元" and otherwise the balance is followed by 元; both carry three
        // trailing spaces. If isSuccess is false, the row keeps its previous text. Any parse error
        // is shown as a toast with the exception message.
        HttpHelper.getWithParams("https://server.example/h/user/balance", null, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        WalletItem item = items.get(0);
                        CoinModel coin = JSONObject.parseObject(returnData.getContent(), CoinModel.class);
                        item.setRightText(ValueUtils.isBlank(returnData.getContent()) ? "0.00元   " : coin.getBalance() + "元   ");
                        //替换Adapter数据
                        items.set(0, item);
                        //Adapter局部刷新
                        walletAdapter.notifyItemChanged(0);
                    }
                } catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                }
            }
        });
    }

    //钻石
    private void loadDiamond() {
        // Same flow as loadBalance, but for row 1, using getDiamond with a "个" suffix and "0个"
        // when the content is blank.
        HttpHelper.getWithParams("https://server.example/h/user/diamond", null, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        WalletItem item = items.get(1);
                        CoinModel coin = JSONObject.parseObject(returnData.getContent(), CoinModel.class);
                        item.setRightText(ValueUtils.isBlank(returnData.getContent()) ? "0个   " : coin.getDiamond() + "个   ");
                        //替换Adapter数据
                        items.set(1, item);
                        //Adapter局部刷新
                        walletAdapter.notifyItemChanged(1);
                    }
                } catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                }
            }
        });
    }

    //门店余额
    private void loadOutletBalance() {
        // Same flow for row 5. It is only called when the role is "boss", which is a role that
        // gets the sixth row, so index 5 exists.
        HttpHelper.getWithParams("https://server.example/h/user/outlet/query/balance", null, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        WalletItem item = items.get(5);
                        CoinModel coin = JSONObject.parseObject(returnData.getContent(), CoinModel.class);
                        item.setRightText(ValueUtils.isBlank(returnData.getContent()) ? "0.00元   " : coin.getBalance() + "元   ");
                        //替换Adapter数据
                        items.set(5, item);
                        //Adapter局部刷新
                        walletAdapter.notifyItemChanged(5);
                    }
                } catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                }
            }
        });
    }

    /**
     * The role must be read before setupRecyclerView, which branches on it. setupRecyclerView also
     * runs here so that items and walletAdapter exist before onResume starts the load requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet02);

        role = this.getIntent().getStringExtra("role");
        userName = this.getIntent().getStringExtra("name");
        //沙箱测试
        if (x.isDebug()) {
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        }
        setupRecyclerView();
        initData();
    }
}
