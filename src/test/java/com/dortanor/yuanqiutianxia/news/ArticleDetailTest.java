/*
 * Drives the article detail screens under Robolectric against the stub backend that setUp starts,
 * and checks both what each screen shows and what user actions write back to the stub's tables.
 * Each test builds an activity from the extras the news list would pass: a title and the article
 * row as JSON. It then uses open to wait until the detail list and the author name are filled
 * before asserting. login must run before any action that needs a user, and reply drives the reply
 * dialog from opening to sending. Expected counts come from the seeded tables, so changing the
 * seed changes the numbers below.
 */
package com.dortanor.yuanqiutianxia.news;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.TestSupport;
import com.dortanor.yuanqiutianxia.ui.dialog.ReplyDialogFragment;
import com.dortanor.yuanqiutianxia.ui.login.activity.LoginActivity;
import com.dortanor.yuanqiutianxia.ui.news.activity.CommentDetail;
import com.dortanor.yuanqiutianxia.ui.news.activity.NewsDetail;
import com.dortanor.yuanqiutianxia.ui.news.activity.NewsImagesDetail;
import com.dortanor.yuanqiutianxia.ui.news.activity.NewsVideoDetail;
import com.dortanor.yuanqiutianxia.ui.news.adapter.NewsDetailAdapter;
import com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder.NewsDetailHeaderViewHolder;
import com.dortanor.yuanqiutianxia.ui.personal.activity.PersonalActivity;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Tables;

import static com.dortanor.yuanqiutianxia.news.NewsTestSupport.frame;
import static com.dortanor.yuanqiutianxia.news.NewsTestSupport.idle;
import static com.dortanor.yuanqiutianxia.news.NewsTestSupport.scrollToEnd;
import static com.dortanor.yuanqiutianxia.news.NewsTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The article detail screens (text, gallery, video) with related articles, comments, replies, praise, collect, follow.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {

    @Before
    public void setUp() {
        // Runs before each test so every activity's requests are answered from the stub's tables.
        TestSupport.startBackend();
    }

    /** The extras NewsFragment passes for an article row. */
    private static Intent extras(String articleId) {
        Intent intent = new Intent();
        intent.putExtra("title", "详情");
        // The news extra is the whole article row serialized to JSON and looked up by its
        // articleid, as the detail activities read it.
        intent.putExtra("news", Tables.first("articles", Tables.eq("articleid", articleId)).toString());
        return intent;
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent, final int items) {
        // setup() runs the activity through create, start and resume, so its first requests are
        // already sent when this returns.
        final T activity = Robolectric.buildActivity(cls, intent).setup().get();
        final RecyclerView list = list(activity);
        final TextView author = (TextView) activity.findViewById(R.id.tv_author_name); // set by the detail's reply
        // Waits on two things: the list must reach at least items rows and the author name must be
        // non-empty, so the test only goes on once the detail reply has landed too. With items 0,
        // as for a fresh CommentDetail, only the author name is awaited.
        idle(() -> list.getAdapter().getItemCount() >= items && author.getText().length() > 0);
        return activity;
    }

    private static RecyclerView list(Activity a) {
        // CommentDetail keeps its replies in rv_reply and the article screens use rv_detail, so
        // one helper serves all four activity types.
        return (RecyclerView) a.findViewById(a instanceof CommentDetail ? R.id.rv_reply : R.id.rv_detail);
    }

    private static void login(String userId) {
        TestSupport.login(RuntimeEnvironment.getApplication(), userId);
    }

    /** Opens the reply dialog with that view, types and sends. */
    private static void reply(AppCompatActivity a, View opener, String text) {
        opener.performClick();
        // The dialog is added as "reply" by CommentDetail and as "comment" by the article screens;
        // waiting for the tag keeps the fragment list from being read before the dialog is there.
        idle(() -> a.getSupportFragmentManager().findFragmentByTag(a instanceof CommentDetail ? "reply" : "comment") != null);
        // Takes the first fragment in the manager, so this relies on the reply dialog being the
        // only fragment the activity holds.
        View dialog = ((ReplyDialogFragment) a.getSupportFragmentManager().getFragments().get(0)).getView();
        ((EditText) dialog.findViewById(R.id.et_reply)).setText(text);
        dialog.findViewById(R.id.tv_send).performClick();
    }

    @Test
    public void textArticleShowsContentRelatedAndPagedComments() {
        NewsDetail a = open(NewsDetail.class, extras("1"), 13); // header + related + 10 comments + footer
        assertEquals("城市地铁新线今日开通，早高峰通勤时间缩短一半", ((TextView) a.findViewById(R.id.tv_news_title)).getText().toString());
        WebView web = (WebView) a.findViewById(R.id.wv_news_content);
        // The body is rendered by loading a bundled HTML asset, and the header view holder is
        // exposed to that page as the JavaScript interface htmlInfo, so its methods can be called
        // directly in place of the page's script.
        assertEquals("file:///android_asset/article.html", shadowOf(web).getLastLoadedUrl());
        NewsDetailHeaderViewHolder page = (NewsDetailHeaderViewHolder) shadowOf(web).getJavascriptInterface("htmlInfo");
        assertTrue(page.initHtml().startsWith("<p>城市地铁新线今日开通"));
        assertEquals(2, page.praise());

        RecyclerView list = list(a);
        // The related-articles list sits in the second row and exists only once that row is bound,
        // hence the scroll before looking up rv_relevant.
        list.scrollToPosition(1);
        idle(() -> a.findViewById(R.id.rv_relevant) != null);
        RecyclerView related = (RecyclerView) a.findViewById(R.id.rv_relevant);
        idle(() -> related.getAdapter().getItemCount() == 5);
        assertEquals("气象台发布寒潮预警，明后两天气温骤降十度", texts(related, R.id.tv_title).get(0));
        related.getChildAt(1).performClick(); // article 3 is a gallery
        assertEquals(NewsImagesDetail.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Scrolling to the end asks for the next comment page; article 1 has twelve comments, so
        // the second page adds two rows and the total goes from 13 to 15.
        scrollToEnd(list);
        idle(() -> list.getAdapter().getItemCount() == 15); // header + related + 12 comments + footer
        // Position 13 is the last comment row; frame lets layout bind it before its text is read.
        list.scrollToPosition(13);
        frame();
        assertTrue(texts(list, R.id.tv_comment_content).contains("说得好，支持！"));
    }

    @Test
    public void galleryAndVideoShowTheirMedia() {
        NewsImagesDetail g = open(NewsImagesDetail.class, extras("3"), 4);
        ViewPager pager = (ViewPager) g.findViewById(R.id.vp_news_images);
        // The pager gets its adapter apart from the list that open waited on, so it is awaited
        // separately.
        idle(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        // Each page caption starts with its position over the page count, here 1/3 for the first
        // of three pages.
        assertEquals("1/3  图集：春节前夕的年货市场人头攒动（1/3）", texts(pager, R.id.tv_news_image_content).get(0));
        assertEquals("2条评论", ((TextView) g.findViewById(R.id.tv_comment_count)).getText().toString());

        NewsVideoDetail v = open(NewsVideoDetail.class, extras("11"), 4);
        VideoView video = (VideoView) v.findViewById(R.id.vv_news_video);
        // The video path is set after the detail loads, so it is polled before its suffix is
        // checked.
        idle(() -> shadowOf(video).getVideoPath() != null);
        assertTrue(shadowOf(video).getVideoPath().endsWith("/files/sample.mp4"));
        assertEquals("视频：无人机航拍冬日湖面", texts(list(v), R.id.tv_title).get(0));
    }

    @Test
    public void commentAndReplyAreWrittenAndShown() {
        NewsDetail a = open(NewsDetail.class, extras("2"), 2);
        // Article 2 starts with no comments; while logged out, the write button starts
        // LoginActivity instead of opening the dialog.
        a.findViewById(R.id.tv_write_comment).performClick(); // logged out
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        login("4");
        reply(a, a.findViewById(R.id.tv_write_comment), "第一条评论");
        RecyclerView list = list(a);
        // The new comment takes the list from the two header rows to three.
        idle(() -> list.getAdapter().getItemCount() == 3);
        scrollToEnd(list);
        assertEquals("第一条评论", texts(list, R.id.tv_comment_content).get(0));

        // findViewById on the list returns the first tv_reply it finds, which is the new comment's
        // because it is the only comment.
        list.findViewById(R.id.tv_reply).performClick();
        Intent replies = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentDetail.class.getName(), replies.getComponent().getClassName());
        CommentDetail d = open(CommentDetail.class, replies, 0);
        reply(d, d.findViewById(R.id.tv_write_comment), "我来回复");
        RecyclerView replyList = list(d);
        idle(() -> replyList.getAdapter().getItemCount() == 1);
        // The reply button inside the first reply row opens the dialog addressed to that reply's
        // author, so the stored text gets the author-name prefix checked in the last assertion.
        reply(d, replyList.findViewById(R.id.tv_reply), "再说一句"); // reply to a reply
        idle(() -> replyList.getAdapter().getItemCount() == 2);
        assertEquals("2 条回复", ((TextView) d.findViewById(R.id.tv_comment_count)).getText().toString());
        scrollToEnd(replyList);
        List<String> shown = texts(replyList, R.id.tv_comment_content);
        assertEquals("回复李四：再说一句", shown.get(shown.size() - 1));
    }

    @Test
    public void praiseFromThePageAndFromTheVideoHeader() {
        // Logging in before open makes the header load this user's praise state.
        login("4");
        NewsDetail a = open(NewsDetail.class, extras("1"), 13);
        WebView web = (WebView) a.findViewById(R.id.wv_news_content);
        NewsDetailHeaderViewHolder page = (NewsDetailHeaderViewHolder) shadowOf(web).getJavascriptInterface("htmlInfo");
        // callback() goes from 0 to 1 once the praise is stored, and the count rises from the
        // seeded 2 to 3.
        assertEquals(0, page.callback());
        page.nopraise(); // the page's praise button
        idle(() -> page.callback() == 1);
        assertEquals(3, page.praise());
        // After a praise the holder calls back into the page by loading a javascript: URL, which
        // is why the last loaded URL changes.
        assertEquals("javascript:showPraise()", shadowOf(web).getLastLoadedUrl());

        NewsVideoDetail v = open(NewsVideoDetail.class, extras("11"), 4);
        TextView praise = (TextView) v.findViewById(R.id.tv_praise);
        // The label only reads 赞 once this user's praise state has arrived, so clicking earlier
        // would test nothing.
        idle(() -> "赞".contentEquals(praise.getText()));
        praise.performClick();
        idle(() -> "已赞".contentEquals(praise.getText()));
        assertEquals("2", ((TextView) v.findViewById(R.id.tv_like)).getText().toString());
    }

    @Test
    public void uncollectFromTheCollectionsListReportsCancel() {
        login("3");
        Intent intent = extras("1");
        // With targetType COLLECTION the screen sets an activity result with a cancel flag each
        // time collect is toggled.
        intent.putExtra("targetType", "COLLECTION");
        NewsDetail a = open(NewsDetail.class, intent, 13);
        a.findViewById(R.id.iv_collect).performClick();
        // User 3 has article 1 collected in the seed, so the first toggle deletes the collections
        // row and reports cancel true.
        idle(() -> shadowOf(a).getResultCode() == Activity.RESULT_OK);
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("cancel", false));
        assertEquals(0, Tables.count("collections", Tables.eq("userid", "3").and(Tables.eq("articleid", "1"))));

        a.findViewById(R.id.iv_collect).performClick();
        // The second toggle collects again; the default of true makes a missing extra keep the
        // wait going until the flag reads false.
        idle(() -> !shadowOf(a).getResultIntent().getBooleanExtra("cancel", true));
        assertEquals(1, Tables.count("collections", Tables.eq("userid", "3").and(Tables.eq("articleid", "1"))));
    }

    @Test
    public void followTheAuthorAndOpenTheAuthorPage() {
        login("4");
        // Article 24 is by user 2, which the follows row and the personal intent below both check.
        NewsDetail a = open(NewsDetail.class, extras("24"), 2);
        TextView follow = (TextView) a.findViewById(R.id.tv_follow);
        // Waits for the follow state to load, since a click before it would act on an unknown
        // state.
        idle(() -> "+关注".contentEquals(follow.getText()));
        follow.performClick();
        idle(() -> "已关注".contentEquals(follow.getText()));
        // A follows row pairs the follower in userid with the followed author in cuserid.
        assertEquals(1, Tables.count("follows", Tables.eq("userid", "4").and(Tables.eq("cuserid", "2"))));
        follow.performClick();
        idle(() -> "+关注".contentEquals(follow.getText()));

        a.findViewById(R.id.iv_author_icon).performClick();
        Intent personal = shadowOf(a).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), personal.getComponent().getClassName());
        assertEquals("2", personal.getStringExtra("userid"));
        assertEquals("news", personal.getStringExtra("intent"));

        Intent discuss = extras("24");
        // With showFollow set to 0 the follow button is hidden entirely.
        discuss.putExtra("showFollow", 0);
        NewsDetail b = open(NewsDetail.class, discuss, 2);
        assertEquals(View.GONE, b.findViewById(R.id.tv_follow).getVisibility());
    }

    @Test
    public void theFooterFollowsOnlyMoreThanNineComments() {
        NewsDetail a = open(NewsDetail.class, extras("1"), 13);
        NewsDetailAdapter adapter = (NewsDetailAdapter) list(a).getAdapter();
        // Toggling the header off returns false and drops the two header rows, leaving ten
        // comments and the footer, whose view type at index 10 is -30000.
        assertFalse(adapter.toggleHeaderVisible());
        assertEquals(11, adapter.getItemCount()); // 10 comments + footer
        assertEquals(-30000, adapter.getItemViewType(10));
        scrollToEnd(list(a));

        // eight comments under the two header rows: the last row is the oldest comment, not a footer
        for (String article : new String[]{"2", "11"}) {
            // Tops each article up to eight comments by copying comment 19 and inserting it under
            // the id key; article 2 starts with none, so its i == 0 copy is inserted first and is
            // the oldest.
            for (int i = Tables.count("article_comments", Tables.eq("articleid", article)); i < 8; i++) {
                JsonObject comment = Tables.copy(Tables.first("article_comments", Tables.eq("id", "19")), "id");
                comment.addProperty("articleid", article);
                comment.addProperty("content", article.equals("2") && i == 0 ? "最早的评论" : "又一条评论");
                Tables.insert("article_comments", "id", comment);
            }
        }
        // Each screen then holds 2 header rows + 8 comments = 10 rows; with fewer comments than a
        // page no footer follows, so the last text shown is the oldest comment, the inserted one
        // for article 2 and a seeded one for video 11.
        for (Activity detail : new Activity[]{open(NewsDetail.class, extras("2"), 10), open(NewsVideoDetail.class, extras("11"), 10)}) {
            scrollToEnd(list(detail));
            List<String> shown = texts(list(detail), R.id.tv_comment_content);
            assertEquals(detail instanceof NewsDetail ? "最早的评论" : "航拍太震撼了", shown.get(shown.size() - 1));
        }
    }
}
