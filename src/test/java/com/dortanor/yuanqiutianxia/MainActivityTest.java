/*
 * Robolectric tests of MainActivity against the stub backend. setUp starts and reseeds the backend
 * before building the activity, so the activity's first requests get replies, and tearDown runs
 * the rest of its lifecycle. The first test idles the paused main looper until channels and
 * articles arrive. It forces a layout so the news list creates rows, then clicks each bottom tab
 * and checks that only that tab's fragment is visible and that its tab is selected. The second
 * test checks the selection at start. A recursive helper gathers TextView texts.
 */
package com.dortanor.yuanqiutianxia;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app starts on the news tab with the backend's channels and articles; the bottom bar switches tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // This must come before buildActivity, because setup() runs onCreate and onResume, which
        // send requests.
        TestSupport.startBackend();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void startsOnNewsAndSwitchesTabs() {
        final MainActivity main = controller.get();
        // The channel menu is the first child of the news_hm container, and the channel names are
        // TextViews below it.
        final ViewGroup menu = (ViewGroup) ((ViewGroup) main.findViewById(R.id.news_hm)).getChildAt(0);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_news);
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the channel reply and the article reply must have been handled. Either one
                // alone leaves the other assertions to fail.
                return menu.getChildCount() > 0 && list.getAdapter().getItemCount() > 0;
            }
        }, 10000);
        assertTrue(texts(menu).contains("推荐"));
        assertTrue(texts(menu).contains("体育"));
        // Without a measure and layout pass the RecyclerView creates no rows, so texts(list) would
        // be empty. 480 by 4000 px leaves room for several rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        assertTrue(texts(list).size() > 0);
        assertShown(main, "news");

        main.findViewById(R.id.tab_weipai).performClick();
        // The fragment switch runs through the main looper, so the test idles until the target
        // fragment is no longer hidden.
        TestSupport.idleUntil(shown(main, "vrec"), 5000);
        assertShown(main, "vrec");
        main.findViewById(R.id.tab_my).performClick();
        TestSupport.idleUntil(shown(main, "my"), 5000);
        assertShown(main, "my");
        main.findViewById(R.id.tab_news).performClick();
        TestSupport.idleUntil(shown(main, "news"), 5000);
        assertShown(main, "news");
    }

    @Test
    public void onlyTheNewsTabIsSelectedAtStart() {
        MainActivity main = controller.get();
        assertTrue(main.findViewById(R.id.tab_news).isSelected());
        assertFalse(main.findViewById(R.id.tab_weipai).isSelected());
        assertFalse(main.findViewById(R.id.tab_my).isSelected());
    }

    private static Callable<Boolean> shown(final MainActivity main, final String tag) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !main.getSupportFragmentManager().findFragmentByTag(tag).isHidden();
            }
        };
    }

    private static void assertShown(MainActivity main, String tag) {
        for (String t : new String[]{"news", "vrec", "my"}) {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(t);
            // The failure message is the tag, so a failure names the fragment with the wrong
            // visibility. Exactly one of the three may be shown.
            assertEquals(t, t.equals(tag), !f.isHidden());
        }
        // Any tag other than news or my maps to tab_weipai, which is how "vrec" is checked.
        assertTrue(main.findViewById(tag.equals("news") ? R.id.tab_news
                : tag.equals("my") ? R.id.tab_my : R.id.tab_weipai).isSelected());
    }

    /** The texts of the TextViews below v. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Texts are gathered depth-first in child order. Views that are neither TextViews nor
        // ViewGroups add nothing.
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
