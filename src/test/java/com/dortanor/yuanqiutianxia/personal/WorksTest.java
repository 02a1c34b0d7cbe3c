/*
 * Tests the works-management screen of self-media user 1 under Robolectric against the stub
 * backend. The setup opens the screen from the my tab, keeps its controller, activity and work
 * list in fields, and waits for the first 10 rows; more opens a row's menu, tap presses an item in
 * a menu, and status waits for a row's status text. The tests cover the menu actions on a
 * published article and on draft 33, paging of works and notices, duplicate load-more at the
 * list's end, and refreshing after a recreated screen gets a release result.
 */
package com.dortanor.yuanqiutianxia.personal;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.TestSupport;
import com.dortanor.yuanqiutianxia.ui.my.workmanage.activity.ReleaseActivity;
import com.dortanor.yuanqiutianxia.ui.my.workmanage.activity.WorkmanageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.Tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Works management of the self-media user 1. */
@RunWith(RobolectricTestRunner.class)
public class WorksTest {

    /**
     * Kept so a test can recreate the screen; after that the activity and works fields must be
     * replaced with the new ones.
     */
    private ActivityController<WorkmanageActivity> controller;
    private WorkmanageActivity activity;
    private RecyclerView works;

    @Before
    public void open() {
        TestSupport.startBackend();
        controller = Robolectric.buildActivity(WorkmanageActivity.class, Ui.fromMyTab("1", R.id.chit_works_manage)).setup();
        activity = controller.get();
        // The header shows the media user's nickname.
        assertEquals("圆球日报", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        works = Ui.rows((RecyclerView) activity.findViewById(R.id.rv_work), 10);
    }

    /**
     * The popup is the app's latest one, so it must be read right after the click that showed it.
     */
    private PopupWindow more(int position) {
        Ui.row(works, position).findViewById(R.id.iv_more).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Waits because a status changes only after the action's reply and the list's reload.
     */
    private void status(final int position, final String status) {
        Ui.until(() -> status.equals(Ui.text(Ui.row(works, position), R.id.tv_status)));
    }

    private void tap(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
    }

    @Test
    public void listPagesAndEachActionChangesTheArticle() {
        // pinned first, then newest: the draft 33, the published article 1
        assertEquals("置顶 已发表", Ui.text(Ui.row(works, 0), R.id.tv_status));
        // Row 1 is the draft 33, the newest after the pinned row.
        assertEquals("草稿", Ui.text(Ui.row(works, 1), R.id.tv_status));
        // Reaching the end loads the second page: 20 rows.
        Ui.scrollToEnd(works);
        Ui.rows(works, 20);

        // This one menu item withdraws a published article, and further down it publishes the
        // draft.
        tap(more(2), R.id.tv_cancle);                       // 撤回文章 (article 1)
        Ui.toast("撤回成功");
        status(2, "已撤回");
        // Pinning article 1 moves it to row 0, which puts the draft 33 at row 2.
        tap(more(2), R.id.tv_top);                          // 设为置顶: article 1 moves to the top
        Ui.toast("置顶成功");
        status(0, "置顶 已撤回");
        // Publishing the draft sends it to review.
        tap(more(2), R.id.tv_cancle);                       // 发表文章 (the draft 33): submitted
        Ui.toast("发表成功");
        status(2, "审核中");
        // Deleting removes article 33 from the table, and row 2 then shows a different status.
        tap(more(2), R.id.tv_delete);
        Ui.toast("删除成功");
        Ui.until(() -> !"审核中".equals(Ui.text(Ui.row(works, 2), R.id.tv_status)));
        assertNull(Tables.first("articles", Tables.eq("articleid", "33")));

        ((TabLayout) activity.findViewById(R.id.tab_manage)).getTabAt(1).select();
        // The notices tab: 10 rows with the newest notice first, then 12 after reaching the end.
        RecyclerView notices = Ui.rows((RecyclerView) activity.findViewById(R.id.rv_notice), 10);
        assertEquals("平台公告第12期", Ui.text(Ui.row(notices, 0), R.id.tv_title));
        Ui.scrollToEnd(notices);
        Ui.rows(notices, 12);
    }

    @Test
    public void twoFlingsAtTheEndLoadTheNextPageOnce() {
        // A second fling before the reply must not load another page: one page per reply gives 20
        // rows, and a later fling gives 24.
        flingAtTheEnd();
        flingAtTheEnd();                                    // again before the reply
        Ui.rows(works, 20);
        flingAtTheEnd();
        Ui.rows(works, 24);
    }

    /** A fling at the end of the list, stopped by the finger: the list comes to rest with its last row in view. */
    private void flingAtTheEnd() {
        // Lays out the last row; the small scroll stopped at once leaves the list at rest at its
        // end.
        Ui.row(works, works.getAdapter().getItemCount() - 1);
        works.smoothScrollBy(0, 50);
        works.stopScroll();
    }

    @Test
    public void aPublishAfterRecreationRefreshesTheShownList() {
        // The screen is recreated and the fields point to the new activity and list, which the
        // result below must refresh.
        activity = controller.recreate().get();
        works = Ui.rows((RecyclerView) activity.findViewById(R.id.rv_work), 10);
        // The title is changed only in the backend, so only a reload can show it.
        Tables.update("articles", Tables.eq("articleid", "33"), a -> a.addProperty("title", "家庭宽带提速指南"));
        activity.findViewById(R.id.iv_release).performClick();
        Intent write = shadowOf(activity).getNextStartedActivityForResult().intent;
        // RESULT_OK with refresh true makes the list reload.
        shadowOf(activity).receiveResult(write, Activity.RESULT_OK, new Intent().putExtra("refresh", true));
        Ui.until(() -> "家庭宽带提速指南".equals(Ui.text(Ui.row(works, 1), R.id.tv_title)));
    }

    @Test
    public void onlyADraftCanBeRevised() {
        PopupWindow popup = more(2);
        // Row 2 is the published article, whose menu hides the revise item.
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.tv_revise).getVisibility());
        popup.dismiss();
        // Row 1 is the draft, whose revise item opens the release screen for article 33.
        tap(more(1), R.id.tv_revise);
        Intent revise = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReleaseActivity.class.getName(), revise.getComponent().getClassName());
        assertEquals("33", revise.getStringExtra("articleId"));
        // The tap starts that one screen and no other.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
