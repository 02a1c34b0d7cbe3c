/*
 * Robolectric tests of a post opened from the news tab's 兴趣图 waterfall into
 * InterestDetailActivity. open() logs in as a given user or stays logged out, starts MainActivity,
 * taps the 兴趣图 channel, taps a waterfall row and builds the detail activity from the intent that
 * tap started. Tests then comment, delete, follow, like, collect, share and open the author page,
 * and check icons, toasts, popups and the stub backend's tables. Comment list sizes are written as
 * 2 + comments + 1, with the first comment at row 2.
 */
package com.dortanor.yuanqiutianxia.vrec;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.TestSupport;
import com.dortanor.yuanqiutianxia.ui.main.MainActivity;
import com.dortanor.yuanqiutianxia.ui.news.activity.InterestDetailActivity;
import com.dortanor.yuanqiutianxia.ui.personal.activity.PersonalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.Tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A post of the news tab's 兴趣图 waterfall (InterestDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class InterestTest {

    /** Starts the app as user, taps 兴趣图 and opens post row of the waterfall (2 album, 4, 5 user 3's image, ...). */
    private static ActivityController<InterestDetailActivity> open(String user, int row) {
        // The backend is started before login and before MainActivity, so both see it.
        TestSupport.startBackend();
        if (user != null) {
            TestSupport.login(RuntimeEnvironment.getApplication(), user);
        }
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bar = (ViewGroup) ((ViewGroup) main.findViewById(R.id.news_hm)).getChildAt(0);
        // The channel bar must hold more than four children before it is searched, so the loop
        // sees the loaded channels.
        Vrec.waitFor(() -> bar.getChildCount() > 4);
        // Every child whose hm_name reads 兴趣图 gets clicked; the loop does not stop at the first
        // match.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if ("兴趣图".equals(((TextView) bar.getChildAt(i).findViewById(R.id.hm_name)).getText().toString())) {
                bar.getChildAt(i).performClick();
            }
        }
        // The waterfall must hold 7 rows before the chosen row is tapped.
        Vrec.row(Vrec.list(main, R.id.recycler_interest, 7), row).performClick();
        // Vrec.next returns the intent MainActivity started. Robolectric does not launch it, so
        // the activity is built from that intent.
        Intent intent = Vrec.next(main, InterestDetailActivity.class);
        return Robolectric.buildActivity(InterestDetailActivity.class, intent).setup();
    }

    @Test
    public void readerCommentsLikesFollowsCollectsSharesAndOpensTheAuthor() {
        InterestDetailActivity post = open("3", 0).get();
        // The post on row 0 starts with no comments, and row 1 of the list holds the album's
        // images.
        RecyclerView comments = Vrec.list(post, R.id.rv_vrec_video, 2 + 0 + 1);
        assertEquals(3, ((RecyclerView) Vrec.row(comments, 1).findViewById(R.id.rv_image)).getAdapter().getItemCount());

        Vrec.comment(post, "庙会真热闹");
        Vrec.waitForToast("评论成功");
        // The count rises from 2 + 0 + 1 to 2 + 1 + 1, and the new comment takes row 2.
        Vrec.waitFor(() -> comments.getAdapter().getItemCount() == 2 + 1 + 1);
        assertEquals("庙会真热闹", Vrec.text(Vrec.row(comments, 2), R.id.tv_content));
        // Tapping the reader's own comment and confirming deletes it, bringing the count back to 2
        // + 0 + 1.
        Vrec.row(comments, 2).performClick();
        Vrec.confirm();
        Vrec.waitFor(() -> comments.getAdapter().getItemCount() == 2 + 0 + 1);

        // The follow icon starts as guanzhuhong and is waited for before tapping, so the tap acts
        // on the loaded state.
        Vrec.waitFor(() -> Vrec.icon(post, R.id.iv_follow_video) == R.mipmap.guanzhuhong);
        post.findViewById(R.id.iv_follow_video).performClick();
        Vrec.waitFor(() -> Vrec.icon(post, R.id.iv_follow_video) == R.mipmap.jiaguanzhu01);
        post.findViewById(R.id.iv_like_video).performClick();
        Vrec.waitFor(() -> Vrec.icon(post, R.id.iv_like_video) == R.mipmap.dianzan02);
        post.findViewById(R.id.iv_collect).performClick();
        Vrec.waitFor(() -> Vrec.icon(post, R.id.iv_collect) == R.mipmap.collectliang);
        // Exactly one collection row links user 3 to post 2.
        assertEquals(1, Tables.count("fast_collections", Tables.eq("userid", "3").and(Tables.eq("newsid", "2"))));

        post.findViewById(R.id.iv_share).performClick();
        // The share tap starts a chooser, and the send intent is carried in its EXTRA_INTENT.
        Intent send = shadowOf(post).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("fastvideo.do?id=2&type=phone"));
        assertEquals("图集：春节庙会", send.getStringExtra(Intent.EXTRA_SUBJECT));
        post.findViewById(R.id.iv_head_video).performClick();
        assertEquals("1", Vrec.next(post, PersonalActivity.class).getStringExtra("userid"));
    }

    @Test
    public void authorDeletesAReadersCommentAndThePost() {
        // Row 2 is post 5, which user 3 wrote, and it has one comment from another reader.
        InterestDetailActivity post = open("3", 2).get();
        RecyclerView comments = Vrec.list(post, R.id.rv_vrec_video, 2 + 1 + 1);
        // The author is allowed to delete a comment written by someone else.
        Vrec.row(comments, 2).performClick();
        Vrec.confirm();
        Vrec.waitForToast("删除成功");
        Vrec.waitFor(() -> comments.getAdapter().getItemCount() == 2 + 0 + 1);

        post.findViewById(R.id.iv_more_video).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // tv_secret is hidden in the more menu for this post, while tv_delete stays usable.
        assertEquals(View.GONE, more.getContentView().findViewById(R.id.tv_secret).getVisibility());
        more.getContentView().findViewById(R.id.tv_delete).performClick();
        Vrec.confirm();
        Vrec.waitFor(post::isFinishing);
        // After the post activity finishes, post 5 no longer exists in fastvideos.
        assertNull(Tables.first("fastvideos", Tables.eq("id", "5")));
    }

    @Test
    public void loggedOutTapOnACommentAsksToLogInThenTheUserLikes() {
        ActivityController<InterestDetailActivity> c = open(null, 2);
        InterestDetailActivity post = c.get();
        Vrec.row(Vrec.list(post, R.id.rv_vrec_video, 2 + 1 + 1), 2).performClick();
        Vrec.waitForToast("未登录");
        // The more button stays hidden for a logged-out reader.
        assertEquals(View.GONE, post.findViewById(R.id.iv_more_video).getVisibility());

        Vrec.comment(post, "路过");
        // Pausing and resuming after login is what the test relies on for the screen to pick up
        // the new login before the like tap.
        Vrec.logIn(post, "13800000003");
        c.pause().resume();
        post.findViewById(R.id.iv_like_video).performClick();
        Vrec.waitFor(() -> Vrec.icon(post, R.id.iv_like_video) == R.mipmap.dianzan02);
    }
}
