/*
 * Robolectric tests of the my tab's list screens against the stub backend: notifications, follows
 * and fans, and collections. Each test opens the my tab as a seeded user through My, then clicks
 * through or builds an activity directly. It finds a page's RecyclerView inside a ViewPager, waits
 * for an exact row count, and then checks rows, toasts, started intents and the stub backend's
 * tables. Paging tests insert rows so a list outgrows its first page and then scroll to the
 * footer. Failure tests turn the stub server off and check that the footer and the refresh spinner
 * recover. Private helpers drive layout, flings and swipes with explicit measure passes and
 * MotionEvents.
 */
package com.dortanor.yuanqiutianxia.my;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.ui.login.activity.LoginActivity;
import com.dortanor.yuanqiutianxia.ui.main.MainActivity;
import com.dortanor.yuanqiutianxia.ui.my.activity.CollectionActivity;
import com.dortanor.yuanqiutianxia.ui.my.entity.Collection;
import com.dortanor.yuanqiutianxia.ui.my.entity.VrecCollection;
import com.dortanor.yuanqiutianxia.ui.my.entrance.activity.Entrance;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.activity.EntranceFansAndFollow;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.activity.FansActivity;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.activity.FollowActivity;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.fans.entity.Fans;
import com.dortanor.yuanqiutianxia.ui.news.activity.NewsVideoDetail;
import com.dortanor.yuanqiutianxia.ui.personal.activity.PersonalActivity;
import com.dortanor.yuanqiutianxia.ui.vrec.activity.VrecVideoActivity;
import com.dortanor.yuanqiutianxia.utils.GsonUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.Tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The my tab's lists: notifications, follows, fans, collections. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

    @Test
    public void notificationsCommentsAndCollectedNotices() {
        // The seeded user "1" owns the notices, follows, fans and collections that the assertions
        // below expect.
        MainActivity main = My.openMyTab("1").get();
        main.findViewById(R.id.iv_notification).performClick();
        // The red dot is already invisible after the click, before the Entrance screen is built.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_red_dot).getVisibility());
        // Robolectric records startActivity without running it, so My.next builds the activity
        // from the recorded intent.
        Entrance entrance = My.next(main, Entrance.class);
        ViewPager pager = (ViewPager) entrance.findViewById(R.id.vp_content);

        // Page 0 shows three rows for this user, and row 0 is the notice checked here.
        View notice = My.row(list(pager, 0), 3, 0);
        assertEquals("平台用户守则已更新，请及时查看", My.text(notice, R.id.tv_content));
        assertEquals("2025-01-03", My.text(notice, R.id.tv_date));
        // Loading the notices leaves none of user 1's notices marked unread on the backend.
        assertEquals(0, Tables.count("notices", Tables.eq("isread", "0").and(Tables.eq("userid", "1"))));

        // Clicking the comment header moves the pager to page 1. That list shows two rows, and row
        // 1 is checked.
        entrance.findViewById(R.id.tv_comment).performClick();
        View comment = My.row(list(pager, 1), 2, 1);
        assertEquals("张三", My.text(comment, R.id.tv_name));
        assertEquals("终于通车了，上班方便多了", My.text(comment, R.id.tv_content));

        entrance.findViewById(R.id.tv_collection).performClick();
        // The looper runs what the click posted before page 2's list is looked up.
        My.idle();
        View collected = My.row(list(pager, 2), 1, 0);
        assertEquals("张三 收藏了你的文章《城市地铁新线今日开通，早高峰通勤时间缩短一半》", My.text(collected, R.id.tv_content));
    }

    @Test
    public void noticesLoadTheNextPageAtTheFooter() {
        // User 3 gets 120 extra notices, so the first page fills to 100 and a footer row follows
        // at position 100, which makes 101 rows.
        My.openMyTab("3");
        for (int i = 0; i < 120; i++) {
            JsonObject n = new JsonObject();
            n.addProperty("userid", "3");
            n.addProperty("content", "通知" + i);
            n.addProperty("locdate", "2025-02-01 08:00:00");
            n.addProperty("isread", "0");
            Tables.insert("notices", "id", n);
        }
        // Entrance is built directly, after the inserts, so its first load sees them.
        Entrance entrance = Robolectric.buildActivity(Entrance.class).setup().get();
        RecyclerView list = list((ViewPager) entrance.findViewById(R.id.vp_content), 0);
        assertEquals("上拉加载更多", My.text(My.row(list, 101, 100), R.id.loadMore));
        // the user scrolls down to the footer and on
        list.scrollToPosition(100);
        // A fixed height of 1920 px makes the list shorter than its rows, so the following scroll
        // can move and reach the footer.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The small scroll past the footer starts the load-more.
        list.smoothScrollBy(0, 50);
        // After the load-more the list holds 122 rows, and the seeded notice sits at position 120,
        // behind the 120 inserted ones.
        assertEquals("欢迎加入圆球天下", My.text(My.row(list, 122, 120), R.id.tv_content));
    }

    @Test
    public void failedLoadsStopTheSpinnerAndFreeTheFooter() throws Exception {
        My.openMyTab("3");
        // The same 101 rows go into all four tables, so every list checked below reaches its
        // footer.
        for (String table : new String[]{"notices", "comment_notices", "collection_notices", "collections"}) {
            for (int i = 0; i < 101; i++) {                     // past one page of 100: the footer loads more
                JsonObject n = new JsonObject();
                n.addProperty("userid", "3");
                // i % 30 cycles articleid through 1 to 30.
                n.addProperty("articleid", String.valueOf(1 + i % 30));
                n.addProperty("locdate", "2025-02-01 08:00:00");
                Tables.insert(table, "id", n);
            }
        }
        ViewPager entrance = (ViewPager) Robolectric.buildActivity(Entrance.class).setup().get().findViewById(R.id.vp_content);
        ViewPager collections = (ViewPager) Robolectric.buildActivity(CollectionActivity.class).setup().get().findViewById(R.id.vp_collection);
        // Iterations 0 to 2 cover Entrance's three pages. Iteration 3 uses page 0 of
        // CollectionActivity, because 3 % 3 = 0.
        for (int i = 0; i < 4; i++) {
            ViewPager pager = i < 3 ? entrance : collections;
            pager.setCurrentItem(i % 3);
            failedLoads(list(pager, i % 3), 101);                  // the first page of 100 and the footer
        }
    }

    /** With the network down, a load-more at the footer and a pull both fail: the footer is free again, the spinner stops. */
    private static void failedLoads(final RecyclerView list, final int rows) throws Exception {
        // The first page is loaded while the server is still up, so only the later requests fail.
        My.rows(list, rows);
        StubServer.setDown(true);
        list.smoothScrollBy(0, 50);                                 // at the footer: loading (no reply handled yet)
        // A full measure and layout binds the footer's view holder so its text can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // The footer shows the loading text until the failed reply is handled.
        assertEquals("正在加载…", My.text(list.findViewHolderForAdapterPosition(rows - 1).itemView, R.id.loadMore));
        // Once the failure is handled, the footer returns to its idle text and the list still has
        // the same row count.
        My.waitFor(() -> "上拉加载更多".equals(My.text(My.row(list, rows, rows - 1), R.id.loadMore)));

        // The list's direct parent is its SwipeRefreshLayout.
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        refresh.setRefreshing(true);
        // The refresh listener is read from the private mListener field and called directly, as a
        // pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        My.waitFor(() -> !refresh.isRefreshing());
        // The server comes back up so the next list in the caller's loop can load its first page.
        StubServer.setDown(false);
    }

    @Test
    public void myFollowsUnfollowAndAnotherUsersFollowsFollow() {
        MainActivity main = My.openMyTab("1").get();
        main.findViewById(R.id.ll_follow).performClick();
        FollowActivity follows = My.next(main, FollowActivity.class);
        ViewPager pager = (ViewPager) follows.findViewById(R.id.vp_follow);
        // Page 0 lists user 1's follows in two rows, with 张三 first and marked as followed.
        View row = My.row(list(pager, 0), 2, 0);
        assertEquals("张三", My.text(row, R.id.tv_nickname));
        assertEquals("已关注", My.text(row, R.id.bt_follow));
        // Clicking 已关注 unfollows, and the list reloads to one row, with 体育小编 left.
        row.findViewById(R.id.bt_follow).performClick();
        My.waitForToast("已取消关注");
        assertEquals("体育小编", My.text(My.row(list(pager, 0), 1, 0), R.id.tv_nickname));

        // Page 1 holds a single row, also 体育小编. Unfollowing there leaves the page with no rows,
        // which the wait for 0 checks.
        View sub = My.row(list(pager, 1), 1, 0);
        assertEquals("体育小编", My.text(sub, R.id.tv_nickname));
        sub.findViewById(R.id.bt_follow).performClick();
        My.waitForToast("已取消关注");
        My.rows(list(pager, 1), 0);

        // 体育小编's follows: 李四 (whom I don't follow) and me
        FollowActivity other = Robolectric.buildActivity(FollowActivity.class, new Intent().putExtra("id", "2")).setup().get();
        // The id extra "2" opens another user's follows. The buttons there show whether user 1
        // follows each row.
        RecyclerView others = list((ViewPager) other.findViewById(R.id.vp_follow), 0);
        View lisi = My.row(others, 2, 0);
        assertEquals("李四", My.text(lisi, R.id.tv_nickname));
        assertEquals("+关注", My.text(lisi, R.id.bt_follow));
        lisi.findViewById(R.id.bt_follow).performClick();
        My.waitForToast("关注成功");
        // Following 李四 writes a follows row from user 1 to user 4, the id that the started intent
        // also carries.
        assertEquals(1, Tables.count("follows", Tables.eq("userid", "1").and(Tables.eq("cuserid", "4"))));
        // Clicking the row itself, not its button, opens PersonalActivity with the row's Fans
        // object under "follow".
        My.row(others, 2, 0).performClick();
        Intent page = shadowOf(other).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("4", ((Fans) page.getSerializableExtra("follow")).getCuserid());
    }

    @Test
    public void myFansFollowBackAndOpenAFan() {
        MainActivity main = My.openMyTab("1").get();
        main.findViewById(R.id.ll_fans).performClick();
        FansActivity fans = My.next(main, FansActivity.class);
        ViewPager pager = (ViewPager) fans.findViewById(R.id.vp_follow);
        RecyclerView news = list(pager, 0);
        // Page 0 has three fans. Row 0, 李四, is not yet followed back, and row 1 already is.
        View lisi = My.row(news, 3, 0);
        assertEquals("李四", My.text(lisi, R.id.tv_nickname));
        assertEquals("+关注", My.text(lisi, R.id.bt_follow));
        assertEquals("已关注", My.text(My.row(news, 3, 1), R.id.bt_follow));
        lisi.findViewById(R.id.bt_follow).performClick();
        My.waitForToast("关注成功");
        // The same row view shows the new text after the toast, with no lookup of the row again.
        assertEquals("已关注", My.text(lisi, R.id.bt_follow));
        lisi.performClick();
        Intent page = shadowOf(fans).getNextStartedActivity();
        // Fan rows pass their Fans object under "fans", whereas follow rows use "follow".
        assertEquals("4", ((Fans) page.getSerializableExtra("fans")).getCuserid());

        // Page 1's follow-back is recorded in the subscribes table, as the count at the end
        // checks.
        View vfan = My.row(list(pager, 1), 2, 0);
        assertEquals("李四", My.text(vfan, R.id.tv_nickname));
        vfan.findViewById(R.id.bt_follow).performClick();
        My.waitForToast("关注成功");
        // Row 0 is looked up again on every poll, so the check reads whichever view is bound to
        // position 0 after any reload.
        My.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return My.text(My.row(list(pager, 1), 2, 0), R.id.bt_follow).equals("已关注");
            }
        });
        assertEquals(1, Tables.count("subscribes", Tables.eq("userid", "1").and(Tables.eq("cuserid", "4"))));
    }

    @Test
    public void followsAndFansOpenedLoggedOutGoToLogin() {
        // When logged out, both screens start LoginActivity, even when given another user's id.
        My.openMyTab(null);
        for (Class<? extends Activity> cls : Arrays.asList(FollowActivity.class, FansActivity.class)) {
            Activity a = Robolectric.buildActivity(cls, new Intent().putExtra("id", "2")).setup().get();
            assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void followsAndFansStopRefreshingWhenTheRequestFails() throws Exception {
        My.openMyTab("1");
        for (Class<? extends Activity> cls : Arrays.asList(FollowActivity.class, FansActivity.class)) {
            // These screens are built with no id extra, and both of each screen's pages are
            // checked.
            ViewPager pager = (ViewPager) Robolectric.buildActivity(cls).setup().get().findViewById(R.id.vp_follow);
            for (int i = 0; i < 2; i++) {
                final SwipeRefreshLayout layout = (SwipeRefreshLayout) list(pager, i).getParent();
                // The server is turned off before onRefresh so the request fails. The spinner,
                // which was turned on here by hand, must then be turned off by the failure path.
                StubServer.setDown(true);
                layout.setRefreshing(true);
                Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
                f.setAccessible(true);
                ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
                My.waitFor(() -> !layout.isRefreshing());
                StubServer.setDown(false);
            }
        }
    }

    @Test
    public void weipaiFansLoadTheNextPageAtTheFooterAfterAFailure() {
        My.openMyTab("1");
        // 120 subscribes from user 3 to user 1 push page 1 of user 1's fans past one page, giving
        // 100 rows plus the footer.
        for (int i = 0; i < 120; i++) {
            JsonObject s = new JsonObject();
            s.addProperty("userid", "3");
            s.addProperty("cuserid", "1");
            Tables.insert("subscribes", "id", s);
        }
        RecyclerView list = list((ViewPager) Robolectric.buildActivity(FansActivity.class).setup().get().findViewById(R.id.vp_follow), 1);
        My.rows(list, 101);
        StubServer.setDown(true);
        // The first load-more fails, and the footer must return to its idle text so it can start a
        // load again.
        scrollToFooter(list);
        My.waitFor(() -> "上拉加载更多".equals(My.text(My.row(list, 101, 100), R.id.loadMore)));
        StubServer.setDown(false);
        // Retried with the server up, the list reaches 123 rows: two seeded fans, the 120 inserted
        // ones and the footer.
        scrollToFooter(list);
        My.rows(list, 123);
    }

    private static void scrollToFooter(RecyclerView list) {
        // Position 100 is the footer of a 101-row list. The 1920 px window and the 50 px nudge
        // then start its load-more.
        list.scrollToPosition(100);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.smoothScrollBy(0, 50);
    }

    @Test
    public void entranceShowsFollowsAndFansTabs() {
        My.openMyTab("1");
        // defaultPage 1 opens the fans page first.
        EntranceFansAndFollow entrance = Robolectric.buildActivity(EntranceFansAndFollow.class, new Intent().putExtra("defaultPage", 1)).setup().get();
        ViewPager pager = (ViewPager) entrance.findViewById(R.id.vp_content);
        assertEquals(1, pager.getCurrentItem());
        // The fans page shows three rows with 李四 first. The follow header then moves the pager
        // back to page 0.
        assertEquals("李四", My.text(My.row(list(pager, 1), 3, 0), R.id.tv_nickname));
        entrance.findViewById(R.id.tv_follow).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("张三", My.text(My.row(list(pager, 0), 2, 0), R.id.tv_nickname));
    }

    @Test
    public void collectionsOpenAndDeleteArticlesAndOpenPosts() {
        MainActivity main = My.openMyTab("1").get();
        main.findViewById(R.id.ll_collection).performClick();
        CollectionActivity collections = My.next(main, CollectionActivity.class);
        ViewPager pager = (ViewPager) collections.findViewById(R.id.vp_collection);
        RecyclerView articles = list(pager, 0);
        // Row 0 of the three collected articles is a video. It opens NewsVideoDetail with
        // targetType COLLECTION and the row as JSON under "news", with articleid 13.
        View video = My.row(articles, 3, 0);
        assertEquals("视频：一分钟看懂足球越位规则", My.text(video, R.id.tv_title));
        video.performClick();
        Intent open = shadowOf(collections).getNextStartedActivity();
        assertEquals(NewsVideoDetail.class.getName(), open.getComponent().getClassName());
        assertEquals("COLLECTION", open.getStringExtra("targetType"));
        assertEquals("13", GsonUtil.fromJson(open.getStringExtra("news"), Collection.class).getArticleid());

        // Row 2 is the collection of article 24, which the table check below confirms is gone
        // after the delete.
        View row = My.row(articles, 3, 2);
        swipeLeft(articles, row);
        View delete = row.findViewById(R.id.item_delete);
        // The swipe leaves the row scrolled by exactly the delete button's width, with its menu
        // fully open.
        assertEquals(delete.getWidth(), row.getScrollX());
        delete.performClick();
        My.waitForToast("取消收藏成功");
        // After the delete the articles list reloads to two rows.
        My.row(articles, 2, 0);
        assertFalse(Tables.count("collections", Tables.eq("userid", "1").and(Tables.eq("articleid", "24"))) > 0);

        // Page 1 lists collected posts. Row 1 opens VrecVideoActivity with its VrecCollection and
        // a type extra.
        RecyclerView posts = list(pager, 1);
        View post = My.row(posts, 2, 1);
        assertEquals("周末球场随手拍", My.text(post, R.id.tv_id));
        post.performClick();
        Intent play = shadowOf(collections).getNextStartedActivity();
        assertEquals(VrecVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("3", ((VrecCollection) play.getSerializableExtra("collection")).getNewsId());
        assertTrue(play.hasExtra("type"));
    }

    @Test
    public void aRowSwipedFullyOpenClosesOnTheNextTouch() {
        MainActivity main = My.openMyTab("1").get();
        main.findViewById(R.id.ll_collection).performClick();
        CollectionActivity collections = My.next(main, CollectionActivity.class);
        RecyclerView articles = list((ViewPager) collections.findViewById(R.id.vp_collection), 0);
        View row = My.row(articles, 3, 2);
        swipeLeft(articles, row);   // past the menu's width: the row stops fully open
        long t = android.os.SystemClock.uptimeMillis();
        // A new ACTION_DOWN on the open row starts it closing.
        articles.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, row.getTop() + 10, 0));
        // 300 ms of looper time lets the close run, and computeScroll applies the resulting scroll
        // offset.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        articles.computeScroll();   // the next frame
        assertEquals(0, row.getScrollX());
    }

    @Test
    public void collectedPostsLoadEachPageOnce() throws Exception {
        My.openMyTab("3");
        for (int i = 0; i < 24; i++) {                          // with the seeded one: 25 posts, 3 pages of 10
            JsonObject c = new JsonObject();
            c.addProperty("userid", "3");
            // newsid cycles through 1 to 13.
            c.addProperty("newsid", String.valueOf(1 + i % 13));
            Tables.insert("fast_collections", "id", c);
        }
        ViewPager pager = (ViewPager) Robolectric.buildActivity(CollectionActivity.class).setup().get().findViewById(R.id.vp_collection);
        RecyclerView posts = list(pager, 1);
        // The first page of posts is 10 rows, with no footer row in this list.
        My.rows(posts, 10);
        // The replies come from a running server, so real time must pass before idling delivers
        // them.
        Thread.sleep(300);                                      // both first loads (create, resume) answered
        My.idle();
        flingAtTheEnd(posts);
        // If this second fling asked for page 2 again, the list would grow to 30, and rows(posts,
        // 20) would time out waiting for exactly 20.
        flingAtTheEnd(posts);                                   // again before the reply
        My.rows(posts, 20);
        // The third page adds the last 5 posts, giving 25.
        flingAtTheEnd(posts);
        My.rows(posts, 25);
    }

    /** A fling at the end of the list, stopped by the finger: the list comes to rest with its last row in view. */
    private static void flingAtTheEnd(RecyclerView list) {
        // At AT_MOST 100000 the list is as tall as its rows, so the 50 px scroll has nothing to
        // move, and stopScroll ends it at once with the last row in view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.smoothScrollBy(0, 50);
        list.stopScroll();
    }

    /** A finger drawn leftwards across the row, as a user opens its delete menu. */
    private static void swipeLeft(RecyclerView list, View row) {
        // The touch starts halfway down the row at three quarters of the list's width, e.g. x =
        // 810 on a 1080 px list. It then moves 40 px and then 300 px left within 100 ms and lifts
        // where it last moved.
        int y = row.getTop() + row.getHeight() / 2, x = list.getWidth() * 3 / 4;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, x - 40, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, x - 300, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 150, android.view.MotionEvent.ACTION_UP, x - 300, y, 0));
    }

    /** The list of page i of a tab pager. */
    private static RecyclerView list(ViewPager pager, int i) {
        // Idling first runs pending fragment work. A fragment's getView() is null until its view
        // has been created.
        My.idle();
        View page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
        return findList(page);
    }

    /**
     * A depth-first search returns the first RecyclerView at or below v, or null when there is
     * none.
     */
    private static RecyclerView findList(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
