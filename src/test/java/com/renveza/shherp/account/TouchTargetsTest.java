package com.renveza.shherp.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** The home tab and the mine tab, with every role its menu has rows for, can be used by touch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TouchTargetsTest {

    @After
    public void tearDown() {
        x.app().getSharedPreferences("loginInfo", 0).edit().clear().commit();
    }

    @Test
    public void everyShownTapTargetHasSizeAndWords() {
        TestServer.start();
        TestServer.logIn("超级管理员", "店长", "权证专员", "门店", "财务");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.settle();
        List<String> faults = new ArrayList<>();
        check(main.getWindow().getDecorView(), faults);
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        TestServer.settle();
        check(main.getWindow().getDecorView(), faults);
        assertTrue(faults.toString(), faults.isEmpty());
    }

    /** Adds each shown view under v that listens to taps but is 0 px wide or high, or is a TextView with no text. */
    private static void check(View v, List<String> faults) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.hasOnClickListeners() && (v.getWidth() == 0 || v.getHeight() == 0
                || v instanceof TextView && ((TextView) v).getText().length() == 0)) {
            faults.add(v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId()));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            check(((ViewGroup) v).getChildAt(i), faults);
        }
    }
}
