/*
 * Robolectric tests for the wallet screens. Each test seeds canned replies on a fresh ErpServer,
 * opens a screen, and checks shown text, toasts, the next activity started, and the requests that
 * were recorded. Navigation is followed by hand: next reads the intent a screen started, and start
 * builds the target activity from it, so one test can span several activities. The withdraw and
 * exchange screens are first given inputs that must be rejected without any POST, then a valid
 * value whose request params are read back with last and count. The h1600dp qualifier gives every
 * test a tall screen.
 */
package com.renveza.shherp.wallet;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.ExchangeListActivity;
import com.renveza.shherp.activity.MyBalanceActivity;
import com.renveza.shherp.activity.MyBalanceDetailActivity;
import com.renveza.shherp.activity.MyBalanceDetailListActivity;
import com.renveza.shherp.activity.MyBalanceWithDrawActivity;
import com.renveza.shherp.activity.MyBankCardManageActivity;
import com.renveza.shherp.activity.MyCoinActivity;
import com.renveza.shherp.activity.MyCoinDetailListActivity;
import com.renveza.shherp.activity.MyCoinExchangeActivity;
import com.renveza.shherp.activity.MyStoresActivity;
import com.renveza.shherp.activity.MyStoresBalanceDetailListActivity;
import com.renveza.shherp.activity.MyStoresBalanceWithDrawActivity;
import com.renveza.shherp.activity.MyWalletActivity;
import com.renveza.shherp.activity.RechargeRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.count;
import static com.renveza.shherp.TestServer.last;
import static com.renveza.shherp.TestServer.map;
import static com.renveza.shherp.TestServer.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet: amounts, my balance and its ledger, diamonds, the bank card, the outlet's balance and recharge records. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class WalletTest {

    /**
     * Creation time in epoch milliseconds, shared by every ledger entry the tests seed.
     */
    private static final String T = "1700049600000";
    /**
     * Formats T in the JVM default time zone, so the expected date follows whatever zone the tests
     * run in. Assertions append it after an entry's type.
     */
    private static final String DAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(T)));

    /**
     * Reassigned in setUp before each test. Tests seed it and later query the requests it recorded
     * through count and last.
     */
    private ErpServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        TestServer.logIn(server.addUser("13800000001", "pw").getIntValue("id"));
    }

    /**
     * Takes the next started-activity intent from the shadow and asserts its target class. Each
     * call consumes one intent, so calls must follow the order in which the screen started
     * activities.
     */
    private static Intent next(Activity a, Class<?> expected) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Wallet lists use the recycle_view id, so this taps by position in that view.
     */
    private static void tap(Activity a, int position) {
        TestServer.tap((RecyclerView) a.findViewById(R.id.recycle_view), position);
    }

    /**
     * Runs the activity through setup, which is create, start and resume, before returning it.
     */
    private static Activity start(Class<? extends Activity> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The role extra decides whether the outlet balance is shown: boss shows it, everyone does
     * not. The name extra is passed on only to the bank card screen.
     */
    private static Intent wallet(String role) {
        return new Intent().putExtra("role", role).putExtra("name", "张三");
    }

    @Test
    public void walletShowsAmountsOpensItsScreensAndRefreshes() {
        server.put("user/balance", map("balance", "120.50"));
        server.put("user/diamond", map("diamond", "3000"));
        server.put("user/outlet/query/balance", map("balance", "800.00"));
        ActivityController<MyWalletActivity> controller = Robolectric.buildActivity(MyWalletActivity.class, wallet("boss")).setup();
        final Activity activity = controller.get();
        // Three endpoints feed the three amounts, so the wait requires all three to be on screen.
        TestServer.await(() -> shown(activity).contains("门店余额\n800.00元") && shown(activity).contains("3000个")
                && shown(activity).contains("120.50元"));
        // Matching the exact text checks labels, units and the order of the grid entries together.
        assertTrue(shown(activity).contains("我的钱包\n余额\n120.50元   \n全程币\n3000个   \n银行卡\n房客源交易\n垫资服务\n"));

        // Maps grid positions 0 to 5 to the screen each should open. null marks the one position
        // that only shows the under-construction toast and starts nothing.
        Class<?>[] opened = {MyBalanceActivity.class, MyCoinActivity.class, MyBankCardManageActivity.class,
                ExchangeListActivity.class, null, MyStoresActivity.class};
        for (int i = 0; i < opened.length; i++) {
            tap(activity, i);
            if (opened[i] == null) {
                assertEquals("正在建设中", ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(activity).getNextStartedActivity());
            } else {
                Intent next = next(activity, opened[i]);
                // Only position 2, the bank card screen, receives the name extra; every other
                // intent has none.
                assertEquals(i == 2 ? "张三" : null, next.getStringExtra("name"));
            }
        }

        // back from a withdrawal the amounts are asked again
        server.put("user/balance", map("balance", "20.50"));
        // Pausing and resuming the same controller must fetch the amounts again, so the new
        // balance appears without rebuilding the activity.
        controller.pause().resume();
        TestServer.await(() -> shown(activity).contains("余额\n20.50元"));
    }

    @Test
    public void staffWalletHasNoOutletBalance() {
        server.put("user/balance", map("balance", "5.00"));
        server.put("user/diamond", map("diamond", "0"));
        final Activity activity = start(MyWalletActivity.class, wallet("everyone"));
        TestServer.await(() -> shown(activity).contains("全程币\n0个"));
        assertFalse(shown(activity).contains("门店余额"));
        // Zero GETs shows that the everyone role skips the outlet request entirely instead of only
        // hiding its row.
        assertEquals(0, count("GET", "user/outlet/query/balance"));
    }

    @Test
    public void myBalanceShowsAmounts() {
        server.put("user/balance", map("balance", "120.50", "pre", "100.00", "current", "20.50"));
        final Activity activity = start(MyBalanceActivity.class, new Intent());
        // Balance, pre and current appear one per line in that order.
        TestServer.await(() -> shown(activity).contains("120.50\n100.00\n20.50"));
        assertTrue(shown(activity).contains("余额管理\n明细"));
    }

    @Test
    public void balanceLedgerAndAnEntrysDetail() {
        // One positive reward with a detail text and one negative withdrawal. The ledger shows
        // +12.5 for the first and -3.0 for a money value of -3, so the amount is printed as a
        // decimal number with its sign.
        server.put("user/getSelectBalances", Arrays.asList(
                map("type", "任务奖励", "money", "12.5", "createdTime", T, "typeConfig", "16", "detail", "完成带看任务"),
                map("type", "提现", "money", "-3", "createdTime", T, "typeConfig", "23")));
        final Activity balance = start(MyBalanceActivity.class, new Intent());
        // The title's right text opens the ledger; next then checks that this was the activity
        // started.
        balance.findViewById(R.id.title_right_text).performClick();
        final Activity ledger = start(MyBalanceDetailListActivity.class, next(balance, MyBalanceDetailListActivity.class));
        TestServer.await(() -> shown(ledger).contains("提现"));
        assertTrue(shown(ledger).contains("任务奖励\n" + DAY));
        assertTrue(shown(ledger).contains("+12.5\n提现"));
        assertTrue(shown(ledger).contains("-3.0"));

        tap(ledger, 0);
        Intent next = next(ledger, MyBalanceDetailActivity.class);
        // Tapping the balance ledger's first entry passes type 1 to the detail screen.
        assertEquals("1", next.getStringExtra("type"));
        String shown = shown(start(MyBalanceDetailActivity.class, next));
        // Detail order: type, signed amount, detail text, gain label, plain amount, date.
        assertTrue(shown, shown.contains("任务奖励\n+12.5\n完成带看任务\n获得余额\n12.5\n" + DAY));
    }

    @Test
    public void withdrawMyBalance() {
        server.put("user/balance", map("balance", "0"));
        ActivityController<MyBalanceActivity> controller = Robolectric.buildActivity(MyBalanceActivity.class).setup();
        final Activity balance = controller.get();
        // Lets the initial zero-balance load complete, so the click below is judged against the
        // loaded balance.
        TestServer.settle();
        balance.findViewById(R.id.action_linear).performClick();
        // With a balance of 0 the click only toasts, and no withdraw screen starts.
        assertEquals("余额不足，无法提现", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(balance).getNextStartedActivity());

        server.put("user/balance", map("balance", "120.50"));
        // After resume the balance reads 120.50, so the same click now opens the withdraw screen
        // with the current total.
        controller.pause().resume();
        TestServer.await(() -> shown(balance).contains("120.50"));
        balance.findViewById(R.id.action_linear).performClick();
        final Activity withdraw = start(MyBalanceWithDrawActivity.class, next(balance, MyBalanceWithDrawActivity.class));
        assertTrue(shown(withdraw).contains("余额提现"));
        assertTrue(shown(withdraw).contains("当前可用余额:120.50元"));

        EditText money = (EditText) withdraw.findViewById(R.id.et_money);
        // 200 exceeds 120.50 and is rejected on screen, without a request.
        money.setText("200");
        withdraw.findViewById(R.id.btn_submit).performClick();
        assertEquals("提现余额不得大于总余额", ShadowToast.getTextOfLatestToast());
        money.setText("100");
        withdraw.findViewById(R.id.btn_submit).performClick();
        TestServer.await(withdraw::isFinishing);
        ErpServer.Req sent = last("POST", "user/accout");
        // stata is 0 for a balance withdrawal, 1 for a diamond exchange and 2 for the outlet
        // withdrawal in the tests below; the amount is sent exactly as typed.
        assertEquals("0", sent.params.get("stata"));
        assertEquals("100", sent.params.get("amount"));
        // One POST in total confirms that the rejected 200 sent nothing.
        assertEquals(1, count("POST", "user/accout"));
        assertEquals("提现成功，请耐心等待到账", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myDiamondsTheirLedgerAndAnEntrysDetail() {
        server.put("user/diamond", map("diamond", "3000", "today", "200", "yesterday", "100"));
        server.put("user/allDiamond", Arrays.asList(
                map("type", "房源内部交易", "diamond", "30", "createdTime", T, "typeConfig", "18")));
        final Activity coin = start(MyCoinActivity.class, new Intent());
        // Today, yesterday and total appear in that order.
        TestServer.await(() -> shown(coin).contains("200\n100\n3000"));
        coin.findViewById(R.id.title_right_text).performClick();
        final Activity ledger = start(MyCoinDetailListActivity.class, next(coin, MyCoinDetailListActivity.class));
        TestServer.await(() -> shown(ledger).contains("房源内部交易\n" + DAY));
        assertTrue(shown(ledger).contains("+30"));

        tap(ledger, 0);
        // Diamond entries open the same detail screen as balance entries, here with the diamond
        // gain label.
        String shown = shown(start(MyBalanceDetailActivity.class, next(ledger, MyBalanceDetailActivity.class)));
        assertTrue(shown, shown.contains("房源内部交易\n+30\n获得全程币\n30"));
    }

    @Test
    public void exchangeDiamonds() {
        server.put("user/diamond", map("diamond", "3000"));
        final Activity coin = start(MyCoinActivity.class, new Intent());
        TestServer.await(() -> shown(coin).contains("3000"));
        coin.findViewById(R.id.linear_exc).performClick();
        final Activity exchange = start(MyCoinExchangeActivity.class, next(coin, MyCoinExchangeActivity.class));
        assertTrue(shown(exchange).contains("全程币兑换"));
        assertTrue(shown(exchange).contains("当前可用全程币:3000个"));

        EditText count = (EditText) exchange.findViewById(R.id.et_money);
        // 1500 is below the 3000 total but not a multiple of 1000. 4000 is a multiple of 1000 but
        // exceeds the total. Each is caught by its own toast.
        count.setText("1500");
        exchange.findViewById(R.id.btn_submit).performClick();
        assertEquals("兑换个数需1000倍数", ShadowToast.getTextOfLatestToast());
        count.setText("4000");
        exchange.findViewById(R.id.btn_submit).performClick();
        assertEquals("兑换个数不得大于总个数", ShadowToast.getTextOfLatestToast());
        // Neither rejected value sent a request.
        assertEquals(0, count("POST", "user/accout"));

        count.setText("2000");
        exchange.findViewById(R.id.btn_submit).performClick();
        TestServer.await(exchange::isFinishing);
        ErpServer.Req sent = last("POST", "user/accout");
        assertEquals("1", sent.params.get("stata"));
        // The exchange sends the count under the diamond param, not under amount.
        assertEquals("2000", sent.params.get("diamond"));
        assertEquals("兑换成功，请耐心等待到账", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each screen is opened with only the total extra, bypassing the screen that would normally
     * pass it.
     */
    @Test
    public void amountsThatAreNoNumberOrNoCoinsSendNothing() {
        final Activity withdraw = start(MyBalanceWithDrawActivity.class, new Intent().putExtra("total", "120.50"));
        ((EditText) withdraw.findViewById(R.id.et_money)).setText(".");
        withdraw.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());

        final Activity outlet = start(MyStoresBalanceWithDrawActivity.class, new Intent().putExtra("total", "800.00"));
        ((EditText) outlet.findViewById(R.id.et_money)).setText(".");
        outlet.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());

        final Activity exchange = start(MyCoinExchangeActivity.class, new Intent().putExtra("total", "3000"));
        EditText count = (EditText) exchange.findViewById(R.id.et_money);
        // 0 fails the multiple-of-1000 rule. 30000000000 is past int range and still gets the
        // over-total toast.
        count.setText("0");
        exchange.findViewById(R.id.btn_submit).performClick();
        assertEquals("兑换个数需1000倍数", ShadowToast.getTextOfLatestToast());
        count.setText("30000000000");
        exchange.findViewById(R.id.btn_submit).performClick();
        assertEquals("兑换个数不得大于总个数", ShadowToast.getTextOfLatestToast());
        // Lets any pending work finish before checking that no POST went out.
        TestServer.settle();
        assertEquals(0, count("POST", "user/accout"));
    }

    @Test
    public void bindABankCardAndSeeItAgain() {
        final Activity activity = start(MyBankCardManageActivity.class, new Intent().putExtra("name", "张三"));
        final EditText card = (EditText) activity.findViewById(R.id.et_card);
        // The screen queries the stored card on open. Waiting for that one POST keeps its reply
        // from landing after the input below.
        TestServer.await(() -> count("POST", "user/bankcard/query") == 1);
        // The name extra prefills the holder field.
        assertEquals("张三", ((EditText) activity.findViewById(R.id.et_name)).getText().toString());

        // An empty card number is rejected with a toast and never reaches bind.
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入正确的银行卡卡号", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("POST", "user/bankcard/bind"));

        card.setText("6228480000000001");
        activity.findViewById(R.id.btn_submit).performClick();
        TestServer.await(activity::isFinishing);
        assertEquals("银行卡绑定成功", ShadowToast.getTextOfLatestToast());

        // A second screen built without extras must load the bound number back from the server.
        final EditText again = (EditText) start(MyBankCardManageActivity.class, new Intent()).findViewById(R.id.et_card);
        TestServer.await(() -> again.getText().toString().equals("6228480000000001"));
    }

    @Test
    public void outletBalanceLedgerAndEntryDetail() {
        server.put("user/outlet/query/balance", map("balance", "800.00", "pre", "700.00", "current", "100.00"));
        server.put("user/outlet/query/getSelectBalances", Arrays.asList(
                map("type", "成交提成", "money", "100", "createdTime", T, "typeConfig", "26")));
        final Activity stores = start(MyStoresActivity.class, new Intent());
        // Balance, pre and current appear one per line, as on the personal balance screen.
        TestServer.await(() -> shown(stores).contains("800.00\n700.00\n100.00"));
        stores.findViewById(R.id.title_right_text).performClick();
        final Activity ledger = start(MyStoresBalanceDetailListActivity.class, next(stores, MyStoresBalanceDetailListActivity.class));
        TestServer.await(() -> shown(ledger).contains("成交提成\n" + DAY));
        assertTrue(shown(ledger).contains("+100"));

        tap(ledger, 0);
        Intent next = next(ledger, MyBalanceDetailActivity.class);
        // Outlet ledger entries pass type 3 to the shared detail screen, where personal balance
        // entries pass 1.
        assertEquals("3", next.getStringExtra("type"));
        String shown = shown(start(MyBalanceDetailActivity.class, next));
        assertTrue(shown, shown.contains("成交提成\n+100\n获得余额\n100"));
    }

    @Test
    public void withdrawTheOutletBalance() {
        server.put("user/outlet/query/balance", map("balance", "800.00"));
        final Activity stores = start(MyStoresActivity.class, new Intent());
        TestServer.await(() -> shown(stores).contains("800.00"));
        stores.findViewById(R.id.action_linear).performClick();
        final Activity withdraw = start(MyStoresBalanceWithDrawActivity.class, next(stores, MyStoresBalanceWithDrawActivity.class));
        assertTrue(shown(withdraw).contains("余额提现"));
        assertTrue(shown(withdraw).contains("当前可用余额:800.00元"));

        EditText money = (EditText) withdraw.findViewById(R.id.et_money);
        // 900 exceeds the 800.00 total and is rejected.
        money.setText("900");
        withdraw.findViewById(R.id.btn_submit).performClick();
        assertEquals("提现余额不得大于总余额", ShadowToast.getTextOfLatestToast());
        // 800 equals the total and is accepted, so the limit allows withdrawing the whole balance.
        money.setText("800");
        withdraw.findViewById(R.id.btn_submit).performClick();
        TestServer.await(withdraw::isFinishing);
        ErpServer.Req sent = last("POST", "user/accout");
        // stata 2 marks an outlet withdrawal.
        assertEquals("2", sent.params.get("stata"));
        assertEquals("800", sent.params.get("amount"));
        assertEquals(1, count("POST", "user/accout"));
    }

    @Test
    public void rechargeRecordsLoadAndRefreshFromPageOne() {
        // Recharge records are plain strings, each shown as a row.
        server.put("user/recharge", Arrays.asList("2026-12-01 充值100个全程币"));
        final Activity records = start(RechargeRecordActivity.class, new Intent());
        TestServer.await(() -> shown(records).contains("2026-12-01 充值100个全程币"));
        assertTrue(shown(records).contains("充值记录"));
        // The first load requests page 1.
        assertEquals("1", last("POST", "user/recharge").params.get("pageNo"));

        server.put("user/recharge", Arrays.asList("2026-12-02 充值50个全程币", "2026-12-01 充值100个全程币"));
        ((RechargeRecordActivity) records).onRefresh();
        TestServer.await(() -> shown(records).contains("2026-12-02 充值50个全程币"));
        // Two requests in total, one for the first load and one for the refresh.
        assertEquals(2, count("POST", "user/recharge"));
    }
}
