/*
 * Starts two demo activities directly, without a server, and checks what they render. The flow
 * layout test counts 15 tag views, checks the leading tag texts, and taps the second tag to see
 * that selection moves to it alone. The expandable test counts nine rows, opens the first deal,
 * and after settle expects a tenth row holding its step names.
 */
package com.renveza.shherp.samples;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.renveza.shherp.R;
import com.renveza.shherp.TestServer;
import com.renveza.shherp.activity.TestExpandableActivity;
import com.renveza.shherp.activity.TestFlowLayoutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The two demo screens that the host starts directly: the tag flow layout and the expandable steps. */
@RunWith(RobolectricTestRunner.class)
public class SampleScreensTest {

    @Test
    public void flowLayoutShowsTagsAndTapSelectsOne() {
        Activity activity = Robolectric.buildActivity(TestFlowLayoutActivity.class).setup().get();
        ViewGroup tags = (ViewGroup) activity.findViewById(R.id.id_flowlayout);
        assertEquals(15, tags.getChildCount());
        assertTrue(TestServer.texts(tags).startsWith("Hello\nAndroid\nWeclome Hi \nButton\n"));
        // Tapping tag 1 must select it and leave tag 0 unselected.
        tags.getChildAt(1).performClick();
        assertTrue(tags.getChildAt(1).isSelected());
        assertFalse(tags.getChildAt(0).isSelected());
    }

    @Test
    public void expandableShowsStepsOfOpenedDeal() {
        Activity activity = Robolectric.buildActivity(TestExpandableActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertEquals(9, list.getAdapter().getItemCount());
        assertTrue(TestServer.texts(list).contains("示例小区一区1幢101室 2017/05/09"));
        // Clicks the row view at position 0; settle lets the expansion finish before the count is
        // read, and the count must grow from 9 to 10.
        list.getLayoutManager().findViewByPosition(0).performClick();
        TestServer.settle();
        assertEquals(10, list.getAdapter().getItemCount());
        String texts = TestServer.texts(list);
        assertTrue(texts, texts.contains("网签备案") && texts.contains("卖方领钱"));
    }
}
