/*
 * Drives the shop owner's work menu, report menu and three report screens in Robolectric against
 * an ErpServer started in setUp, with user 1 logged in. Each report test first primes canned
 * responses with server.put, builds the activity, and waits through TestServer.await until the
 * charts or lists hold data. It then checks labels, values and axis formatters. Next it replaces
 * the responses, changes the period with pickMonth or the date dialog, and waits for the new
 * values, so the server must be primed before the picker is used. last(null, path) reads back the
 * parameters the screen sent, which ties the picked period to the request.
 */
package com.renveza.shherp.reports;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.RadarDataSet;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.ClerkListActivity;
import com.renveza.shherp.activity.CourtListActivity;
import com.renveza.shherp.activity.CustomerListActivity;
import com.renveza.shherp.activity.HouseListActivity;
import com.renveza.shherp.activity.MyDealListActivity;
import com.renveza.shherp.activity.ReportAchievementActivity;
import com.renveza.shherp.activity.ReportBehaviouralAnalysisActivity;
import com.renveza.shherp.activity.ReportFinancialActivity;
import com.renveza.shherp.activity.ReportMarketingActivity;
import com.renveza.shherp.activity.ShopOwnerReportActivity;
import com.renveza.shherp.activity.ShopOwnerWorkaroundActivity;
import com.renveza.shherp.activity.base.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import erpserver.ErpServer;

import static com.renveza.shherp.TestServer.tap;
import static com.renveza.shherp.TestServer.collect;
import static com.renveza.shherp.TestServer.last;
import static com.renveza.shherp.TestServer.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop owner's menus and the three report screens with their charts and pickers. */
@RunWith(RobolectricTestRunner.class)
public class ShopOwnerReportsTest {

    /**
     * Server handle from TestServer.start; tests prime it with put and read the requests back with
     * last.
     */
    private ErpServer server;

    @Before
    public void setUp() {
        // Runs before each test, so every test gets its own server from here and user 1 logged in.
        server = TestServer.start();
        TestServer.logIn(1);
    }

    /** Picks year and month on the open year-month picker. */
    private static void pickMonth(BaseActivity a, int year, int month) {
        // Clicking the right-hand title text opens the year-month dialog, and the latest
        // AlertDialog is taken to be that dialog.
        a.getRightTextView().performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        // collect gathers the NumberPicker views under the dialog's decor view; the first is used
        // as year and the second as month, so their order in the layout matters.
        collect(dialog.getWindow().getDecorView(), wheels);
        wheels.get(0).setValue(year);
        wheels.get(1).setValue(month);
        // The positive button applies the choice, and idling the main looper runs the work the
        // click posted before the caller starts waiting.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the class name of the next activity the screen started, or null when none was
     * started, so a test can assert that a tap opened nothing.
     */
    private static String nextStarted(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void workMenuOpensEachScreen() {
        // setup() takes the activity through create, start and resume so the rows are bound; the
        // six labels must appear in this order, joined by newlines.
        Activity menu = Robolectric.buildActivity(ShopOwnerWorkaroundActivity.class).setup().get();
        assertTrue(shown(menu).contains("小区资料\n店员管理\n本店房源\n本店客源\n成交管理\n店长报表"));
        RecyclerView rv = menu.findViewById(R.id.recycler_view);
        Class<?>[] screens = {CourtListActivity.class, ClerkListActivity.class, HouseListActivity.class,
                CustomerListActivity.class, MyDealListActivity.class, ShopOwnerReportActivity.class};
        // getNextStartedActivity removes the intent it returns, so each round sees only the screen
        // its own tap started.
        for (int i = 0; i < screens.length; i++) {
            tap(rv, i);
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Row 2 must also carry houseCase 1, and row 4 must carry dealType 2 plus its title;
            // the other rows are checked by class alone.
            if (i == 2) {
                assertEquals(1, next.getIntExtra("houseCase", 0));
            } else if (i == 4) {
                assertEquals(2, next.getIntExtra("dealType", 0));
                assertEquals("成交管理", next.getStringExtra("title"));
            }
        }
    }

    @Test
    public void reportMenuOpensReports() {
        Activity menu = Robolectric.buildActivity(ShopOwnerReportActivity.class).setup().get();
        assertTrue(shown(menu).contains("员工行为分析"));
        RecyclerView rv = menu.findViewById(R.id.recycler_view);
        Class<?>[] screens = {ReportAchievementActivity.class, ReportMarketingActivity.class,
                ReportFinancialActivity.class, ReportBehaviouralAnalysisActivity.class};
        for (int i = 0; i < screens.length; i++) {
            tap(rv, i);
            assertEquals(screens[i].getName(), nextStarted(menu));
        }
        // Row 4 lies past the four report screens, and tapping it must start no activity.
        tap(rv, 4);
        assertNull(nextStarted(menu));
    }

    @Test
    public void achievementFollowsPickedMonth() {
        // Done 80 against target 200 makes the expected bar 80 / 200 = 40 percent; the trend holds
        // two rows, for month 1 and month 2.
        server.put("outlet/performance/report", Arrays.asList(80, 200));
        server.put("outlet/performance/report/trend", Arrays.asList(Arrays.asList(1, 50, 100), Arrays.asList(2, 80, 100)));
        final BaseActivity a = Robolectric.buildActivity(ReportAchievementActivity.class).setup().get();
        final BarChart bar = a.findViewById(R.id.chart1);
        final LineChart line = a.findViewById(R.id.chart2);
        // Both charts fill from server responses, so the asserts wait until each one has data.
        TestServer.await(() -> bar.getData() != null && line.getData() != null);
        BarDataSet done = (BarDataSet) bar.getData().getDataSetByIndex(0);
        assertEquals("完成业绩:80.0", done.getLabel());
        assertEquals(40f, done.getValues().get(0).getY(), 0.01f);
        // The x formatter reads the month from the first element of the trend row at the index:
        // index 1 is row [2, 80, 100], giving "2月".
        assertEquals("2月", line.getXAxis().getValueFormatter().getFormattedValue(1, line.getXAxis()));
        assertEquals("完成业绩", bar.getXAxis().getValueFormatter().getFormattedValue(1, null));
        // The left axis formats 40 as a percent string with a space before the sign.
        assertEquals("40.0 %", bar.getAxisLeft().getValueFormatter().getFormattedValue(40, null));

        // The new responses are stored before the month is picked, because the pick triggers the
        // reload that reads them.
        server.put("outlet/performance/report", Arrays.asList(150, 300));
        server.put("outlet/performance/report/trend", Arrays.asList(Arrays.asList(3, 10, 20)));
        pickMonth(a, 2025, 3);
        // Waits for the done label of 150; the target set at index 1 must show 300 from the same
        // response.
        TestServer.await(() -> "完成业绩:150.0".equals(((BarDataSet) bar.getData().getDataSetByIndex(0)).getLabel()));
        assertEquals("目标业绩:300.0", ((BarDataSet) bar.getData().getDataSetByIndex(1)).getLabel());
        // With the single row [3, 10, 20], index 0 reads "3月", and index 1, past the data, must
        // format as an empty string.
        TestServer.await(() -> "3月".equals(line.getXAxis().getValueFormatter().getFormattedValue(0, line.getXAxis())));
        assertEquals("", line.getXAxis().getValueFormatter().getFormattedValue(1, line.getXAxis()));
        // The title shows the zero-padded "2025-03", while the requests carry the unpadded month
        // "3".
        assertEquals("2025-03", a.getRightTextView().getText().toString());
        assertTrue(shown(a).contains("2025年3月完成业绩"));
        assertEquals("3", last(null, "outlet/performance/report").params.get("month"));
        assertEquals("2025", last(null, "outlet/performance/report/trend").params.get("year"));
    }

    /**
     * Builds one operating record with the same value v under all six keys, so every axis of a
     * record shows one number.
     */
    private static JSONObject operator(float v) {
        JSONObject o = new JSONObject();
        for (String k : Arrays.asList("deal", "houseFollowup", "deposit", "takeToSee", "sole", "customerFollowup")) {
            o.put(k, v);
        }
        return o;
    }

    @Test
    public void operatingReportCharts() {
        // Three records with values 4, 3 and 6; the asserts expect 75 for the previous month on
        // axis 0, which is 3 out of 4 as a percent, and 100 for the current month on axis 5.
        server.put("outlet/operating/data", Arrays.asList(operator(4), operator(3), operator(6)));
        server.put("outlet/operating/hc/develop", Arrays.asList(30, 40));
        JSONObject source = new JSONObject();
        // counts keeps insertion order, so the house pie gets its two slices in the order 门店, 网络,
        // and the customer pie gets 转介绍 first.
        source.put("house", counts("门店", 6, "网络", 2));
        source.put("customer", counts("转介绍", 5));
        server.put("outlet/operating/info/source", source);
        final BaseActivity a = Robolectric.buildActivity(ReportMarketingActivity.class).setup().get();
        final RadarChart radar = a.findViewById(R.id.chart1);
        final BarChart bar = a.findViewById(R.id.chart2);
        final PieChart house = a.findViewById(R.id.chart3);
        final PieChart customer = a.findViewById(R.id.chart4);
        TestServer.await(() -> radar.getData() != null && bar.getData() != null && house.getData() != null && customer.getData() != null);
        RadarDataSet last = (RadarDataSet) radar.getData().getDataSetByIndex(0);
        RadarDataSet current = (RadarDataSet) radar.getData().getDataSetByIndex(1);
        assertEquals("上月", last.getLabel());
        assertEquals(75f, last.getValues().get(0).getY(), 0.01f);
        assertEquals(100f, current.getValues().get(5).getY(), 0.01f);
        assertEquals("房跟", radar.getXAxis().getValueFormatter().getFormattedValue(7, null));
        assertEquals("完成数量:30.0", ((BarDataSet) bar.getData().getDataSetByIndex(0)).getLabel());
        // Done 30 against target 40 gives a bar of 30 / 40 = 75, with the done count in the label.
        assertEquals(75f, ((BarDataSet) bar.getData().getDataSetByIndex(0)).getValues().get(0).getY(), 0.01f);
        PieDataSet houses = (PieDataSet) house.getData().getDataSetByIndex(0);
        assertEquals("新增房源", houses.getLabel());
        assertEquals(2, houses.getValues().size());
        assertEquals("转介绍", ((PieDataSet) customer.getData().getDataSetByIndex(0)).getValues().get(0).getLabel());

        // Only the development response changes, so its new label of 10 is what proves the reload
        // after the pick.
        server.put("outlet/operating/hc/develop", Arrays.asList(10, 20));
        pickMonth(a, 2025, 4);
        TestServer.await(() -> "完成数量:10.0".equals(((BarDataSet) bar.getData().getDataSetByIndex(0)).getLabel()));
        assertTrue(shown(a).contains("4月信息来源分析报告"));
        assertTrue(shown(a).contains("4月房客源开发统计"));
        // Each of the three endpoints must be called again with month 4 and year 2025; the await
        // per path allows the requests to finish in any order.
        for (String path : Arrays.asList("outlet/operating/data", "outlet/operating/hc/develop", "outlet/operating/info/source")) {
            TestServer.await(() -> "4".equals(last(null, path).params.get("month")));
            assertEquals("2025", last(null, path).params.get("year"));
        }
    }

    /**
     * Builds one efficiency row; workEfficiency is the score the list shows under the name.
     */
    private static JSONObject clerk(int id, String name, double score) {
        JSONObject c = new JSONObject();
        c.put("id", id);
        c.put("name", name);
        c.put("workEfficiency", score);
        return c;
    }

    /**
     * Builds one rate entry with caller-chosen contact and deal rates and fixed take-to-see 0.5,
     * deposit 0.1 and filter 0.2, each a fraction of 1.
     */
    private static JSONObject rate(double contact, double deal) {
        JSONObject r = new JSONObject();
        r.put("customerFollowupRate", contact);
        r.put("takeToSeeRate", 0.5);
        r.put("depositRate", 0.1);
        r.put("filterRate", 0.2);
        r.put("dealRate", deal);
        return r;
    }

    @Test
    public void clerkEfficiencyAndRatesForPickedDay() {
        server.put("outlet/clerk/work/efficiency", Arrays.asList(clerk(7, "王小明", 8.5), clerk(8, "李四", 6.0)));
        server.put("outlet/clerk/work/content/rate", Arrays.asList(rate(0.25, 0.1), rate(0.2, 0.1)));
        final Activity a = Robolectric.buildActivity(ReportBehaviouralAnalysisActivity.class).setup().get();
        // A name followed by its score marks that the efficiency rows are bound.
        TestServer.await(() -> shown(a).contains("王小明\n8.5"));
        // Keeps the start date the screen shows so the rate request can be checked against it.
        final String begin = ((TextView) a.findViewById(R.id.tv_begin)).getText().toString();

        // Tapping the first clerk requests rates for id 7; 0.25 must then show as 25.0 and
        // take-to-see 0.5 as 50.0.
        tap((RecyclerView) a.findViewById(R.id.recycler_view), 0);
        TestServer.await(() -> shown(a).contains("25.0"));
        assertTrue(shown(a).contains("50.0"));
        assertEquals("王小明", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(begin, last(null, "outlet/clerk/work/content/rate/7").params.get("start"));

        // Primes a one-clerk list for the date change, so the old 李四 row must be gone after the
        // reload.
        server.put("outlet/clerk/work/efficiency", Arrays.asList(clerk(9, "赵六", 9.0)));
        a.findViewById(R.id.tv_day).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 5 is June and the request must carry 2025-06-09.
        dialog.updateDate(2025, 5, 9);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> shown(a).contains("赵六"));
        assertTrue(!shown(a).contains("李四"));
        assertEquals("2025-06-09", last(null, "outlet/clerk/work/efficiency").params.get("date"));
    }

    @Test
    public void ratesShowCleanPercentsOfTheTappedClerkOnly() {
        server.put("outlet/clerk/work/efficiency", Arrays.asList(clerk(7, "王小明", 8.5), clerk(8, "李四", 6.0)));
        // Clerk 7 gets two entries and clerk 8 only one.
        server.put("outlet/clerk/work/content/rate/7", Arrays.asList(rate(0.29, 0.07), rate(0.2, 0.1)));
        server.put("outlet/clerk/work/content/rate/8", Arrays.asList(rate(0.3, 0.1)));
        final Activity a = Robolectric.buildActivity(ReportBehaviouralAnalysisActivity.class).setup().get();
        TestServer.await(() -> shown(a).contains("李四\n6.0"));
        final TextView contact = a.findViewById(R.id.tv_contact);
        final TextView deal = a.findViewById(R.id.tv_deal);

        tap((RecyclerView) a.findViewById(R.id.recycler_view), 0);
        // In double arithmetic 0.29 times 100 is 28.999999999999996 and 0.07 times 100 is
        // 7.000000000000001, so the expected 29.0 and 7.0 need the screen to round rather than
        // print the raw product.
        TestServer.await(() -> contact.getText().length() > 0);
        assertEquals("29.0", contact.getText().toString());
        assertEquals("7.0", deal.getText().toString());

        // Clerk 8's response holds a single entry; after settle the name must switch to 李四 and
        // both rate fields must be empty instead of keeping clerk 7's values.
        tap((RecyclerView) a.findViewById(R.id.recycler_view), 1);
        TestServer.await(() -> last(null, "outlet/clerk/work/content/rate/8") != null);
        TestServer.settle();
        assertEquals("李四", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("", contact.getText().toString());
        assertEquals("", deal.getText().toString());
    }

    /**
     * Builds an ordered fastjson object from alternating key and value arguments, which must come
     * in pairs; the true flag keeps insertion order, and the pie slice order depends on it.
     */
    private static JSONObject counts(Object... kv) {
        JSONObject m = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
