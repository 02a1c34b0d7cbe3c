/*
 * Tests a user's personal page under Robolectric against the stub backend, changing the backend's
 * tables with Tables before a screen opens and reading them back after an action. page logs a
 * viewer in and builds the page for a given user with the extras the opening screens pass, tab
 * selects one of the four tabs and waits for its row count, and tap clicks a row and returns the
 * Intent it started. Each test starts a fresh backend, so edits to the seeded data stay within
 * that test. The fans and follows screens are checked too, since their rows open this page.
 */
package com.dortanor.yuanqiutianxia.personal;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.TestSupport;
import com.dortanor.yuanqiutianxia.ui.my.activity.EditInfoActivity;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.activity.FansActivity;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.activity.FollowActivity;
import com.dortanor.yuanqiutianxia.ui.news.activity.NewsDetail;
import com.dortanor.yuanqiutianxia.ui.news.activity.NewsVideoDetail;
import com.dortanor.yuanqiutianxia.ui.personal.activity.PersonalActivity;
import com.dortanor.yuanqiutianxia.ui.personal.entity.Vrec;
import com.dortanor.yuanqiutianxia.ui.vrec.activity.VrecVideoActivity;
import com.dortanor.yuanqiutianxia.utils.SharedPreferencesUtil;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A user's page: header and counts, follow, the four tabs, deleting one's own discussion post, edit the nickname. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

    @Before
    public void backend() {
        // Each test gets its own backend; page and the direct logins below rely on it already
        // running.
        TestSupport.startBackend();
    }

    /** The page as MyFragment, InterestDetailActivity and VrecVideoActivity open it. */
    private static ActivityController<PersonalActivity> page(String me, String userId, String nickName) {
        // Login comes before the activity is built, so the page is set up with me as the viewer;
        // me equal to userId gives one's own page, any other id a visit.
        TestSupport.login(RuntimeEnvironment.getApplication(), me);
        // Every page built here gets an empty photo and the intent extra "vrec".
        Intent intent = new Intent().putExtra("userid", userId).putExtra("nickName", nickName).putExtra("photo", "").putExtra("intent", "vrec");
        // setup runs the activity up to resumed; the controller is returned so a test can pause
        // and resume the same page later.
        return Robolectric.buildActivity(PersonalActivity.class, intent).setup();
    }

    private static String text(PersonalActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Selecting the tab shows its list, then waits until it holds exactly rows items; 0 is a valid
     * count and waits for an empty list.
     */
    private static RecyclerView tab(PersonalActivity a, int index, int listId, int rows) {
        ((TabLayout) a.findViewById(R.id.tablayout_personal)).getTabAt(index).select();
        return Ui.rows((RecyclerView) a.findViewById(listId), rows);
    }

    private static Intent tap(PersonalActivity a, RecyclerView list, int position) {
        // Ui.row scrolls to the position and lays the list out first, so the row view exists
        // before it is clicked.
        Ui.row(list, position).performClick();
        // getNextStartedActivity takes the Intent off the queue, so each tap reads only the screen
        // it started.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void ownPageShowsCountsAndEachTabOpensItsItem() {
        // One's own page, opened as the my tab's photo icon opens it.
        final PersonalActivity a = Robolectric.buildActivity(PersonalActivity.class, Ui.fromMyTab("1", R.id.iv_photo_icon)).setup().get();
        assertEquals("圆球日报", text(a, R.id.tvPer_nickname));
        // The counts arrive after setup, so the test waits for the fan total 5 together with the
        // edit label, which the page shows only on one's own page.
        Ui.until(() -> "5".equals(text(a, R.id.tv_fannum)) && "编辑".equals(text(a, R.id.tv_edit)));
        // The fan total 5 appears next to its two parts, 3 and 2; the follow total 3 next to 2 and
        // 1.
        assertEquals("(3+2)", text(a, R.id.tv_fan2num));
        assertEquals("3", text(a, R.id.tv_folnum));
        assertEquals("(2+1)", text(a, R.id.tv_fol2num));

        // The first page of articles has 10 rows, some of them without a cover image.
        RecyclerView articles = tab(a, 0, R.id.rv_article, 10);   // text-only rows among them
        Intent open = tap(a, articles, 0);
        assertEquals(NewsDetail.class.getName(), open.getComponent().getClassName());
        assertEquals("城市地铁新线今日开通，早高峰通勤时间缩短一半", open.getStringExtra("title"));
        // The video tab lists 4 rows; the last, at position 3, is tapped.
        open = tap(a, tab(a, 1, R.id.rv_video, 4), 3);
        assertEquals(NewsVideoDetail.class.getName(), open.getComponent().getClassName());
        assertEquals("视频：海边日出延时摄影", open.getStringExtra("title"));
        // A short-video row passes its whole Vrec as a serializable extra, plus its type and an
        // image count of 3.
        open = tap(a, tab(a, 2, R.id.rv_vrec, 3), 1);
        assertEquals(VrecVideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", ((Vrec) open.getSerializableExtra("vrec")).getId());
        assertEquals("2", open.getStringExtra("type"));
        assertEquals(3, open.getIntExtra("imgcount", 0));
        // User 1 has no discussion posts, so this waits for an empty list.
        tab(a, 3, R.id.rv_discuss, 0);
    }

    @Test
    public void recycledRowsShowTheirOwnCoverPrivateMarkAndIntro() {
        // Changed before the page loads: video 1 loses its intro and video 2 gets status 1, which
        // the row comments below call private.
        Tables.update("fastvideos", Tables.eq("id", "1"), v -> v.remove("videointroduction"));
        Tables.update("fastvideos", Tables.eq("id", "2"), v -> v.addProperty("status", "1"));
        PersonalActivity a = page("1", "1", "圆球日报").get();
        // One holder is bound to article 1, which has no cover, and then to article 0, which has
        // one; the cover must show again rather than stay hidden from the first bind.
        View row = rebound(tab(a, 0, R.id.rv_article, 10), 1, 0);   // no cover, then a cover
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_img).getVisibility());
        RecyclerView vrecs = tab(a, 2, R.id.rv_vrec, 3);
        // Bound to the private row 1 and then the public row 0, the private mark must end up
        // hidden.
        assertEquals(View.GONE, rebound(vrecs, 1, 0).findViewById(R.id.iv_secret).getVisibility());   // private, then public
        // Bound to row 0, which has no intro, and then to row 1, the intro view must end up
        // visible.
        assertEquals(View.VISIBLE, rebound(vrecs, 0, 1).findViewById(R.id.tv_id).getVisibility());    // no intro, then one
    }

    /** One row bound to these positions in turn, as the list reuses it while scrolling. */
    private static View rebound(RecyclerView list, int... positions) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is created for the first position's view type, so the positions passed should
        // all share that type.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(positions[0]));
        // Binding the same holder in turn is what recycling does while scrolling, without any
        // scrolling needed here.
        for (int p : positions) {
            adapter.bindViewHolder(holder, p);
        }
        return holder.itemView;
    }

    @Test
    public void followAndUnfollowFromThePage() {
        final PersonalActivity a = page("1", "4", "李四").get();
        // User 1 visiting user 4, whom user 1 does not follow at the start.
        Ui.until(() -> "+关注".equals(text(a, R.id.tv_edit)));
        // On another user's page this button toggles following; the toast comes before the label
        // changes.
        a.findViewById(R.id.iv_edit).performClick();
        Ui.toast("关注成功");
        Ui.until(() -> "已关注".equals(text(a, R.id.tv_edit)));
        a.findViewById(R.id.iv_edit).performClick();
        Ui.toast("已取消关注");
        Ui.until(() -> "+关注".equals(text(a, R.id.tv_edit)));
    }

    @Test
    public void subscribingOnAPageOpenedWithTheFlagShowsTheNewState() {
        TestSupport.login(RuntimeEnvironment.getApplication(), "1");
        // Opened with issubscribed false and no photo extra; the tap must still turn the label to
        // the followed state.
        Intent intent = new Intent().putExtra("userid", "4").putExtra("nickName", "李四").putExtra("intent", "vrec").putExtra("issubscribed", false);
        final PersonalActivity a = Robolectric.buildActivity(PersonalActivity.class, intent).setup().get();
        a.findViewById(R.id.iv_edit).performClick();
        Ui.toast("关注成功");
        Ui.until(() -> "已关注".equals(text(a, R.id.tv_edit)));
    }

    @Test
    public void aFanRowOpensThatFansPageAndFollowsThem() {
        TestSupport.login(RuntimeEnvironment.getApplication(), "1");
        // With no extras, the fans screen lists the fans of the logged-in user 1.
        FansActivity fans = Robolectric.buildActivity(FansActivity.class, new Intent()).setup().get();
        RecyclerView list = Ui.rows((RecyclerView) fans.findViewById(R.id.rv_fans), 3);
        // Row 1 is a fan whom user 1 already follows, so the page built from the Intent must open
        // in the followed state.
        Ui.row(list, 1).performClick();                                // 张三, followed back (news) but not on 微拍
        assertEquals("已关注", text(Robolectric.buildActivity(PersonalActivity.class, shadowOf(fans).getNextStartedActivity()).setup().get(), R.id.tv_edit));

        // Row 0's own button follows back without opening the page; the follows table must then
        // hold exactly one row of user 1 following user 4.
        Ui.row(list, 0).findViewById(R.id.bt_follow).performClick();   // 李四, the newest fan, followed back from the row
        Ui.toast("关注成功");
        assertEquals(1, Tables.count("follows", Tables.eq("userid", "1").and(Tables.eq("cuserid", "4"))));
        Ui.row(list, 0).performClick();
        // The page opened from that row shows user 4 as followed, with a follow total of 2;
        // unfollowing there removes the table row again.
        final PersonalActivity a = Robolectric.buildActivity(PersonalActivity.class, shadowOf(fans).getNextStartedActivity()).setup().get();
        assertEquals("李四", text(a, R.id.tvPer_nickname));
        Ui.until(() -> "2".equals(text(a, R.id.tv_folnum)));
        assertEquals("已关注", text(a, R.id.tv_edit));
        a.findViewById(R.id.iv_edit).performClick();
        Ui.toast("已取消关注");
        assertEquals(0, Tables.count("follows", Tables.eq("userid", "1").and(Tables.eq("cuserid", "4"))));
    }

    @Test
    public void anotherUsersFollowRowOpensThePageAsNotFollowed() {
        TestSupport.login(RuntimeEnvironment.getApplication(), "1");
        // The id extra 2 makes the screen list the follows of user 2, not of the viewer.
        FollowActivity follows = Robolectric.buildActivity(FollowActivity.class, new Intent().putExtra("id", "2")).setup().get();
        // Row 0 is a user whom user 1 does not follow, so the page must open with the follow label
        // although the list belongs to someone else.
        Ui.row(Ui.rows((RecyclerView) follows.findViewById(R.id.rv_follow), 2), 0).performClick();   // 李四, whom I don't follow
        assertEquals("+关注", text(Robolectric.buildActivity(PersonalActivity.class, shadowOf(follows).getNextStartedActivity()).setup().get(), R.id.tv_edit));
    }

    @Test
    public void onlyTheAuthorMayDeleteADiscussionPost() {
        // User 1 visiting user 3's page: a long press on a post must open no dialog at all.
        PersonalActivity visitor = page("1", "3", "张三").get();
        RecyclerView posts = tab(visitor, 3, R.id.rv_discuss, 2);
        Ui.row(posts, 0).performLongClick();
        assertNull(ShadowDialog.getLatestDialog());

        // User 3 on their own page, built in the same test after the visit.
        PersonalActivity own = page("3", "3", "张三").get();
        posts = tab(own, 3, R.id.rv_discuss, 2);
        // A post's tap passes its title and showFollow 0; the default of 1 makes a missing extra
        // fail.
        Intent open = tap(own, posts, 1);
        assertEquals("讨论：周末带孩子去哪儿玩", open.getStringExtra("title"));
        assertEquals(0, open.getIntExtra("showFollow", 1));
        // On one's own page the long press opens the delete dialog; its negative button confirms.
        Ui.row(posts, 0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // 确定
        Ui.toast("删除成功");
        // The list drops from 2 posts to 1 and the remaining post moves to position 0.
        Ui.rows(posts, 1);
        assertEquals("讨论：周末带孩子去哪儿玩", Ui.text(Ui.row(posts, 0), R.id.tv_title));
    }

    @Test
    public void editTheNicknameAndSeeItOnReturn() throws Exception {
        // The controller is kept so the page can be paused and resumed after the edit.
        ActivityController<PersonalActivity> controller = page("1", "1", "圆球日报");
        PersonalActivity a = controller.get();
        // On one's own page this button opens the edit screen for a result instead of following.
        a.findViewById(R.id.iv_edit).performClick();
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(EditInfoActivity.class.getName(), edit.getComponent().getClassName());
        EditInfoActivity info = Robolectric.buildActivity(EditInfoActivity.class, edit).setup().get();
        EditText nickname = (EditText) info.findViewById(R.id.et_nickname);
        assertEquals("圆球日报", nickname.getText().toString());
        // A nickname of a single space is refused and the screen stays open, so blank counts as
        // empty.
        nickname.setText(" ");
        info.findViewById(R.id.bt_save).performClick();
        Ui.toast("请输入昵称");
        assertFalse(info.isFinishing());
        nickname.setText("圆球天下日报");
        info.findViewById(R.id.bt_save).performClick();
        Ui.toast("修改成功");
        // After the second save the screen finishes; the new nickname must then be in both stored
        // user records and in the users table.
        Ui.until(info::isFinishing);
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(a, "YQTX");
        assertEquals("圆球天下日报", prefs.getUser().getNickname());
        assertEquals("圆球天下日报", prefs.getMediaUser().getNickname());
        assertEquals("圆球天下日报", Tables.str(Tables.first("users", Tables.eq("id", "1")), "nickname"));

        // No result is delivered back; the page must pick up the new nickname when it resumes.
        controller.pause().resume();
        assertEquals("圆球天下日报", text(a, R.id.tvPer_nickname));
    }

    @Test
    public void videosAndDiscussionsPageInAndALaterVideoOpensItself() {
        // Adds 11 copies each of user 2's video (article 13) and discussion post (article 36),
        // titled 视频1 to 视频11, with createtime lowered by i, so 视频11 is the oldest copy.
        for (int i = 1; i <= 11; i++) {
            for (String id : new String[]{"13", "36"}) {   // 体育小编's video and discussion post
                JsonObject copy = Tables.copy(Tables.first("articles", Tables.eq("articleid", id)));
                copy.addProperty("title", "视频" + i);
                copy.addProperty("createtime", String.valueOf(1700000000000L - i));
                Tables.insert("articles", "articleid", copy);
            }
        }
        PersonalActivity a = page("1", "2", "体育小编").get();
        // The first page holds 10 videos.
        RecyclerView videos = tab(a, 1, R.id.rv_video, 10);
        // Reaching the end loads the next page, 13 videos in all; 视频11, the oldest, sits last at
        // position 12 and opens with its own title.
        Ui.scrollToEnd(videos);
        Ui.rows(videos, 13);
        assertEquals("视频11", tap(a, videos, 12).getStringExtra("title"));
        // The discussion tab likewise shows 10 posts, then 12 after reaching the end.
        RecyclerView posts = tab(a, 3, R.id.rv_discuss, 10);
        Ui.scrollToEnd(posts);
        Ui.rows(posts, 12);
    }

    @Test
    public void aListAtRestAtItsEndTwiceAddsTheNextPageOnce() {
        // Adds 11 discussion posts authored by user 1, copied from post 36, and 11 copies of fast
        // video 1.
        for (int i = 0; i < 11; i++) {
            JsonObject post = Tables.copy(Tables.first("articles", Tables.eq("articleid", "36")));
            post.addProperty("author", "1");
            Tables.insert("articles", "articleid", post);
            Tables.insert("fastvideos", "id", Tables.copy(Tables.first("fastvideos", Tables.eq("id", "1"))));
        }
        PersonalActivity a = page("1", "1", "圆球日报").get();
        // The totals expected after exactly one more page: articles 10 to 17, short videos 12 to
        // 14, posts 10 to 11.
        restTwiceAtEnd(tab(a, 0, R.id.rv_article, 10), 17);
        restTwiceAtEnd(tab(a, 2, R.id.rv_vrec, 12), 14);
        restTwiceAtEnd(tab(a, 3, R.id.rv_discuss, 10), 11);
    }

    /** The list comes to rest at its end twice before the next page is in; then it holds `rows` rows. */
    private static void restTwiceAtEnd(RecyclerView list, int rows) {
        // Brings the last row into view and lays the list out, so each stop below leaves the list
        // at rest at its end.
        Ui.row(list, list.getAdapter().getItemCount() - 1);
        // Two rests before the reply arrives; the screen must request the next page only once.
        for (int i = 0; i < 2; i++) {
            list.smoothScrollBy(0, 1);
            list.stopScroll();
        }
        Ui.rows(list, rows);
        // Once the expected count is reached, it idles another 300 ms so a duplicate page would
        // have time to arrive; the count must not change.
        final long end = System.currentTimeMillis() + 300;
        Ui.until(() -> System.currentTimeMillis() > end);
        assertEquals(rows, list.getAdapter().getItemCount());
    }
}
