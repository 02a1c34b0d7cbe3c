/*
 * Robolectric tests of VrecVideoActivity, the post screen opened from a 微拍 feed row. open() seeds
 * the backend for a user or null, opens the tab, waits for a feed to hold count rows and opens the
 * chosen row, keeping the tab in a field. Tests open further posts from that field or hand results
 * back to it. header() reads row 1 of the post's rv_vrec_video list, which carries the intro, play
 * count, place, player and images, with comments from row 2 on. Assertions check icons, toasts,
 * popups, started intents and the stub tables video_logs, fastvideos and subscribes.
 */
package com.dortanor.yuanqiutianxia.vrec;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.ui.personal.activity.PersonalActivity;
import com.dortanor.yuanqiutianxia.ui.vrec.activity.VrecVideoActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.Tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A post opened from a feed (VrecVideoActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Vrec.BeijingGeocoder.class)
public class PostTest {

    /**
     * Set by open() or by a test's own openTab call. It stays valid for the rest of the test so
     * more posts can be opened from it.
     */
    private Activity tab;

    /**
     * A null user opens the tab logged out. count is the number of rows to wait for before row is
     * opened.
     */
    private ActivityController<VrecVideoActivity> open(String user, int feed, int count, int row) {
        Vrec.setUp(user, true);
        tab = Vrec.openTab();
        return Vrec.open(tab, Vrec.list(tab, feed, count), row);
    }

    private static View header(Activity post) {
        return Vrec.row((RecyclerView) post.findViewById(R.id.rv_vrec_video), 1);
    }

    @Test
    public void videoPlaysPausesResumesAndLogsTheWatchPosition() {
        ActivityController<VrecVideoActivity> c = open("3", R.id.iv_discovery, 10, 0);
        // One second of run time lets playback start before the player state is read.
        Vrec.run(1000);
        View header = header(c.get());
        assertEquals("新年第一场雪，城市披上银装", Vrec.text(header, R.id.tv_videointroduction));
        // The seeded play count is 130, and the visit raises it to 131 once the activity is
        // destroyed.
        assertEquals("130播放", Vrec.text(header, R.id.tv_playvolume_video));
        assertEquals("北京市东城区天安门广场", Vrec.text(header, R.id.tv_precise));
        View play = header.findViewById(R.id.iv_player_play);
        // The play overlay is hidden while the video plays. It shows after pause and stop and
        // hides again after restart and resume.
        assertEquals(View.GONE, play.getVisibility());
        c.pause().stop();
        assertEquals(View.VISIBLE, play.getVisibility());
        c.restart().resume();
        assertEquals(View.GONE, play.getVisibility());
        // Two more seconds of play make the logged currentTime at least 2 when the activity is
        // destroyed.
        Vrec.run(2000);
        c.pause().stop().destroy();
        // Exactly one videoSchedule log is written for the whole visit, not one per pause.
        Vrec.waitFor(() -> Tables.count("video_logs", Tables.eq("videoSign", "videoSchedule")) == 1);
        JsonObject log = Tables.first("video_logs", Tables.eq("refvideoid", "1"));
        assertEquals("3", Tables.str(log, "userId"));
        assertTrue(Double.parseDouble(Tables.str(log, "currentTime")) >= 2);
        assertEquals("131", Tables.str(Tables.first("fastvideos", Tables.eq("id", "1")), "playvolume"));
    }

    @Test
    public void albumAndImagePostsShowTheirImages() {
        VrecVideoActivity album = open("3", R.id.iv_discovery, 10, 1).get();
        RecyclerView images = (RecyclerView) header(album).findViewById(R.id.rv_image);
        assertEquals(View.VISIBLE, images.getVisibility());
        assertEquals(3, images.getAdapter().getItemCount());
        // Row 3 of the same discovery list is an image post. It has no image list and no play
        // button view at all, so findViewById returns null.
        VrecVideoActivity image = Vrec.open(tab, (RecyclerView) tab.findViewById(R.id.iv_discovery), 3).get();
        assertEquals(View.GONE, header(image).findViewById(R.id.rv_image).getVisibility());
        assertNull(header(image).findViewById(R.id.iv_player_play));
    }

    @Test
    public void commentsPageInAndAreWrittenAndDeletedByTheirWriter() {
        VrecVideoActivity post = open("3", R.id.iv_discovery, 10, 0).get();
        // The first comment page holds 4 comments, and scrolling to the end loads the fifth.
        RecyclerView comments = Vrec.list(post, R.id.rv_vrec_video, 2 + 4 + 1);
        assertEquals("已收藏", Vrec.text(Vrec.row(comments, 2), R.id.tv_content));
        Vrec.scrollToEnd(comments);
        Vrec.waitFor(() -> comments.getAdapter().getItemCount() == 2 + 5 + 1);

        post.findViewById(R.id.tv_write_comment).performClick();
        // A short run lets the dialog fragment attach under the tag comment.
        Vrec.run(100);
        DialogFragment reply = (DialogFragment) post.getSupportFragmentManager().findFragmentByTag("comment");
        reply.getDialog().findViewById(R.id.tv_send).performClick();
        // An empty comment is refused with a toast and the dialog stays open.
        Vrec.waitForToast("评论内容不能为空");
        ((EditText) reply.getDialog().findViewById(R.id.et_reply)).setText("我也去看雪");
        reply.getDialog().findViewById(R.id.tv_send).performClick();
        Vrec.waitForToast("评论成功");
        // Sending reloads the first page. The count drops from 2 + 5 + 1 to 2 + 4 + 1 with the new
        // comment on row 2, and the dialog is removed.
        Vrec.waitFor(() -> comments.getAdapter().getItemCount() == 2 + 4 + 1 && !reply.isAdded());
        assertEquals("我也去看雪", Vrec.text(Vrec.row(comments, 2), R.id.tv_content));

        Vrec.row(comments, 2).performClick();
        Vrec.confirm();
        Vrec.waitForToast("删除成功");
        // After the delete, row 2 again shows the older comment 已收藏.
        Vrec.waitFor(() -> "已收藏".equals(Vrec.text(Vrec.row(comments, 2), R.id.tv_content)));
        Vrec.row(comments, 2).performClick();
        // That comment belongs to another user on a post user 3 did not write, so deleting it is
        // refused.
        Vrec.waitForToast("只能作者删除评论或删除自己的评论");
        // One comment added and one deleted leaves commentcount at 5.
        assertEquals("5", Tables.str(Tables.first("fastvideos", Tables.eq("id", "1")), "commentcount"));
    }

    @Test
    public void likeFollowCollectShareAndAuthorPageFromTheFollowFeed() {
        Vrec.setUp("3", true);
        JsonObject follow = new JsonObject();
        follow.addProperty("userid", "3");
        follow.addProperty("cuserid", "4");
        // This subscription makes user 3 follow user 4 as well, so user 4's post 7 joins the
        // follow feed, which then holds 7 rows.
        Tables.insert("subscribes", "id", follow);
        tab = Vrec.openTab();
        // follow feed: 1, 2, 7 (user 4's, no intro), ...
        VrecVideoActivity post = Vrec.open(tab, Vrec.list(tab, R.id.rv_follow_vrec, 7), 2).get();
        Vrec.waitFor(() -> Vrec.icon(post, R.id.iv_follow_video) == R.mipmap.guanzhuhong);
        assertEquals(R.mipmap.dianzan, Vrec.icon(post, R.id.iv_like_video));
        assertEquals(R.mipmap.collect, Vrec.icon(post, R.id.iv_collect));

        post.findViewById(R.id.iv_like_video).performClick();
        // The first like succeeds; the second shows 您已经赞过了 rather than removing the like.
        Vrec.waitForToast("点赞成功");
        assertEquals(R.mipmap.dianzan02, Vrec.icon(post, R.id.iv_like_video));
        post.findViewById(R.id.iv_like_video).performClick();
        Vrec.waitForToast("您已经赞过了");

        post.findViewById(R.id.iv_follow_video).performClick();
        // Each tap toggles the follow icon between jiaguanzhu01 and guanzhuhong.
        Vrec.waitFor(() -> Vrec.icon(post, R.id.iv_follow_video) == R.mipmap.jiaguanzhu01);
        post.findViewById(R.id.iv_follow_video).performClick();
        Vrec.waitFor(() -> Vrec.icon(post, R.id.iv_follow_video) == R.mipmap.guanzhuhong);

        post.findViewById(R.id.iv_collect).performClick();
        Vrec.waitFor(() -> Vrec.icon(post, R.id.iv_collect) == R.mipmap.collectliang);
        // Collecting raises post 7's collectioncount to 1, and a second tap sets the icon back to
        // collect.
        assertEquals("1", Tables.str(Tables.first("fastvideos", Tables.eq("id", "7")), "collectioncount"));
        post.findViewById(R.id.iv_collect).performClick();
        Vrec.waitFor(() -> Vrec.icon(post, R.id.iv_collect) == R.mipmap.collect);

        post.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(post).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Post 7 has no intro, and its share subject reads 视频.
        assertEquals("视频", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The share is recorded as one video_logs row with videoSign share for post 7.
        Vrec.waitFor(() -> Tables.count("video_logs", Tables.eq("videoSign", "share").and(Tables.eq("refvideoid", "7"))) == 1);

        post.findViewById(R.id.iv_head_video).performClick();
        Intent author = Vrec.next(post, PersonalActivity.class);
        assertEquals("4", author.getStringExtra("userid"));
        // The author page intent carries the extra intent with the value vrec along with the
        // author's id.
        assertEquals("vrec", author.getStringExtra("intent"));
    }

    @Test
    public void authorDeletesAPostFromTheCityFeedAndMakesAPrivateOnePublic() {
        // city feed: 1, 2, 3, 5 (user 3's own), ...
        VrecVideoActivity own = open("3", R.id.rv_city, 7, 3).get();
        // The author page intent is captured before the post is deleted and is reused after it.
        own.findViewById(R.id.iv_head_video).performClick();
        Intent authorPage = Vrec.next(own, PersonalActivity.class);
        own.findViewById(R.id.iv_more_video).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(View.GONE, more.getContentView().findViewById(R.id.tv_secret).getVisibility());
        more.getContentView().findViewById(R.id.tv_delete).performClick();
        Vrec.confirm();
        Vrec.waitFor(own::isFinishing);
        assertNull(Tables.first("fastvideos", Tables.eq("id", "5")));
        // The post activity's result is delivered to the tab by hand, and the city feed then
        // reloads with 6 rows instead of 7.
        shadowOf(tab).receiveResult(own.getIntent(), shadowOf(own).getResultCode(), shadowOf(own).getResultIntent());
        Vrec.list(tab, R.id.rv_city, 6);

        // the author's page lists the private post 6; opened from there it can be made public
        Activity page = Robolectric.buildActivity(PersonalActivity.class, authorPage).setup().get();
        Vrec.row(Vrec.list(page, R.id.rv_vrec, 1), 0).performClick();
        // The post is opened from the author page's own started intent, which leads to private
        // post 6.
        VrecVideoActivity secret = Robolectric.buildActivity(VrecVideoActivity.class, Vrec.next(page, VrecVideoActivity.class)).setup().get();
        assertEquals("北京市东城区琴行", Vrec.text(header(secret), R.id.tv_precise));
        secret.findViewById(R.id.iv_more_video).performClick();
        // Tapping tv_secret on the private post makes it public.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_secret).performClick();
        Vrec.waitForToast("公开成功");
        // A status of 0 is stored for post 6 after 公开成功.
        assertEquals("0", Tables.str(Tables.first("fastvideos", Tables.eq("id", "6")), "status"));
    }

    @Test
    public void loggedOutUserIsToldToLogInThenLikes() {
        ActivityController<VrecVideoActivity> c = open(null, R.id.iv_discovery, 10, 0);
        VrecVideoActivity post = c.get();
        RecyclerView comments = Vrec.list(post, R.id.rv_vrec_video, 2 + 4 + 1);
        // The more button is hidden for a logged-out viewer.
        assertEquals(View.GONE, post.findViewById(R.id.iv_more_video).getVisibility());
        for (int id : new int[]{R.id.iv_like_video, R.id.iv_follow_video, R.id.iv_collect}) {
            post.findViewById(id).performClick();
            Vrec.waitForToast("未登录");
            // The recorded toasts are cleared, so each pass of the loop waits for a fresh 未登录
            // toast instead of matching the earlier one.
            ShadowToast.reset();
        }
        Vrec.row(comments, 2).performClick();
        Vrec.waitForToast("未登录");
        post.findViewById(R.id.iv_head_video).performClick();
        // Tapping the author's head while logged out shows a different message from the other
        // buttons.
        Vrec.waitForToast("您还没有登录");

        Vrec.comment(post, "路过");
        Vrec.logIn(post, "13800000003");
        // Pausing and resuming after login is what lets the next like succeed with 点赞成功.
        c.pause().resume();
        post.findViewById(R.id.iv_like_video).performClick();
        Vrec.waitForToast("点赞成功");
    }
}
