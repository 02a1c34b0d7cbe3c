/*
 * Robolectric tests of the 微拍 tab's follow, discovery and city feeds, read from a stub backend
 * that Vrec.setUp seeds with a logged-in user id (or null) and a location flag. Each test opens
 * the tab with Vrec.openTab and uses Vrec.list to wait until a RecyclerView holds a given number
 * of rows. Tests change what pages return by inserting rows into the fastvideos table, and they
 * hold replies by taking the StubServer class lock. The Config line installs Vrec.BeijingGeocoder
 * as a shadow for every test.
 */
package com.dortanor.yuanqiutianxia.vrec;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.ui.main.MainActivity;
import com.dortanor.yuanqiutianxia.ui.video.activity.VCamaraActivity;
import com.dortanor.yuanqiutianxia.ui.vrec.adapter.CityAdapter;
import com.dortanor.yuanqiutianxia.ui.vrec.adapter.FollowsAdapter;
import com.dortanor.yuanqiutianxia.ui.vrec.fragment.fragment.CityFragment;
import com.dortanor.yuanqiutianxia.ui.vrec.fragment.fragment.DiscoveryFragment;
import com.dortanor.yuanqiutianxia.ui.vrec.fragment.fragment.FollowFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;
import stubserver.Tables;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The 微拍 tab's follow, discovery and city feeds. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Vrec.BeijingGeocoder.class)
public class FeedsTest {

    @Test
    public void tabShowsFollowDiscoveryAndCityFeeds() throws Exception {
        // User 3 is logged in, and the location flag is set.
        Vrec.setUp("3", true);
        Activity tab = Vrec.openTab();
        TabLayout tabs = (TabLayout) tab.findViewById(R.id.tab_vrec);
        assertEquals("关注", tabs.getTabAt(0).getText());
        assertEquals("同城", tabs.getTabAt(2).getText());
        // Index 1, the discovery feed between 关注 and 同城, is the tab selected on open.
        assertEquals(1, tabs.getSelectedTabPosition());

        // discovery: public posts newest first, 10 a page; load more at the end; a pull shows what is new
        RecyclerView discovery = Vrec.list(tab, R.id.iv_discovery, 10);
        assertEquals("新年第一场雪，城市披上银装", Vrec.text(Vrec.row(discovery, 0), R.id.tv_intro));
        Vrec.scrollToEnd(discovery);
        // Page 2 brings the total from 10 to 12, which is all the public posts seeded.
        Vrec.waitFor(() -> discovery.getAdapter().getItemCount() == 12);
        // The row is copied with deepCopy so the stored post 4 itself is left unchanged. The copy
        // gets a new intro and the current time.
        JsonObject post = Tables.first("fastvideos", Tables.eq("id", "4")).deepCopy();
        post.addProperty("videointroduction", "刚刚发布");
        post.addProperty("createtime", String.valueOf(System.currentTimeMillis()));
        Tables.insert("fastvideos", "id", post);
        Vrec.pull((SwipeRefreshLayout) tab.findViewById(R.id.dis_refresh));
        // A pull reloads only the first page, so the count falls back from 12 to 10 and the newest
        // post leads.
        Vrec.waitFor(() -> discovery.getAdapter().getItemCount() == 10);
        assertEquals("刚刚发布", Vrec.text(Vrec.row(discovery, 0), R.id.tv_intro));

        // follow: the posts of the authors user 3 follows (user 1)
        RecyclerView follow = Vrec.list(tab, R.id.rv_follow_vrec, 3);
        for (int i = 0; i < 3; i++) {
            // Each of the three rows must come from user 1, the only author user 3 follows.
            assertEquals("1", ((FollowsAdapter) follow.getAdapter()).getItem(i).getAuthor());
        }
        // city: the public posts of the city the location stand-in reports
        RecyclerView city = Vrec.list(tab, R.id.rv_city, 7);
        assertEquals("北京市东城区天安门广场", ((CityAdapter) city.getAdapter()).getItem(0).getPreciseposition());

        tab.findViewById(R.id.iv_rec).performClick();
        Vrec.next(tab, VCamaraActivity.class);
    }

    @Test
    public void eachFeedLoadsItsNextPageOnceWhileTheReplyIsOnItsWay() {
        Vrec.setUp("3", true);
        for (int i = 0; i < 8; i++) {   // 20 public posts, 15 of them in 北京市, 11 by user 1 whom user 3 follows
            Tables.insert("fastvideos", "id", Tables.first("fastvideos", Tables.eq("id", "1")).deepCopy());
        }
        Activity tab = Vrec.openTab();
        // Each pair is a list id and the total that list must reach after page 2.
        int[][] feeds = {{R.id.iv_discovery, 20}, {R.id.rv_city, 15}, {R.id.rv_follow_vrec, 11}};
        for (int[] feed : feeds) {
            RecyclerView list = Vrec.list(tab, feed[0], 10);
            synchronized (StubServer.class) {   // the backend holds page 2 while the user reaches the end twice
                Vrec.scrollToEnd(list);
                // Scrolling to the top and reaching the end a second time, while page 2 is still
                // held, would trigger a second request if the feed allowed one.
                list.smoothScrollToPosition(0);
                Vrec.run(3000);
                Vrec.scrollToEnd(list);
            }
            Vrec.waitFor(() -> list.getAdapter().getItemCount() >= feed[1]);
            // Extra run time after the total is reached gives a duplicated page the chance to
            // land. For discovery, a double request would show more than 20 rows, for example 30.
            Vrec.run(1000);
            assertEquals(feed[1], list.getAdapter().getItemCount());
        }
    }

    @Test
    public void tabShowsItsThreeFeedsAgainWhenItsViewIsRecreated() {
        Vrec.setUp("3", true);
        FragmentActivity tab = (FragmentActivity) Vrec.openTab();
        Vrec.list(tab, R.id.iv_discovery, 10);
        Fragment vrec = tab.getSupportFragmentManager().findFragmentByTag("vrec");
        // Detach then attach destroys and recreates the fragment's view but keeps the fragment
        // instance. commitNow applies each step at once.
        tab.getSupportFragmentManager().beginTransaction().detach(vrec).commitNow();
        tab.getSupportFragmentManager().beginTransaction().attach(vrec).commitNow();
        // The recreated view must hold exactly three tabs, not a duplicated set.
        assertEquals(3, ((TabLayout) tab.findViewById(R.id.tab_vrec)).getTabCount());
        Vrec.list(tab, R.id.iv_discovery, 10);
        Vrec.list(tab, R.id.rv_follow_vrec, 3);
        Vrec.list(tab, R.id.rv_city, 7);
    }

    @Test
    public void feedsClosedBeforeTheUploadServiceConnectsUnbindIt() {
        Vrec.setUp("3", true);
        // setup() takes the activity through create, start and resume.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Each of the three feed fragments is added directly to the content view and starts its
        // own service binding.
        main.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FollowFragment())
                .add(android.R.id.content, new DiscoveryFragment()).add(android.R.id.content, new CityFragment()).commitNow();
        main.pause().stop().destroy();   // the connections are still on their way
        // No binding may remain once the activity is destroyed, even though none had connected
        // yet.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void followFeedStaysEmptyWhenLoggedOut() {
        // A null user means nobody is logged in.
        Vrec.setUp(null, true);
        Activity tab = Vrec.openTab();
        Vrec.list(tab, R.id.iv_discovery, 10);
        Vrec.list(tab, R.id.rv_city, 7);
        // The follow list stays at 0 rows while the other two feeds fill.
        assertEquals(0, ((RecyclerView) tab.findViewById(R.id.rv_follow_vrec)).getAdapter().getItemCount());
    }

    @Test
    public void cityFeedLocatesAgainOnPullAfterNoFix() throws Exception {
        // The location flag is off, so the first locate gets no fix.
        Vrec.setUp("3", false);
        Activity tab = Vrec.openTab();
        Vrec.waitForToast("获取城市信息失败");
        // The city list is expected to start with 0 rows.
        RecyclerView city = Vrec.list(tab, R.id.rv_city, 0);
        // Vrec.locate runs before the pull, so the pull's new locate succeeds and the list fills
        // with 7 rows.
        Vrec.locate();
        Vrec.pull((SwipeRefreshLayout) tab.findViewById(R.id.city_refresh));
        Vrec.waitForToast("获取城市信息");
        Vrec.waitFor(() -> city.getAdapter().getItemCount() == 7);
    }
}
