/*
 * Robolectric tests of the 微拍 feeds while the upload service sends a video or album post to the
 * stub backend. Each test starts a share activity with files made by Device.file and taps its
 * publish button. It then polls with TestSupport.idleUntil until the follow or discovery list, the
 * latest popup banner or the stub server's fastvideos table shows the outcome. NetworkUtil.API_URL
 * is a static field that two tests point at an unusable address and put back afterwards, so the
 * tests after them reach the stub server again.
 */
package com.dortanor.yuanqiutianxia.video;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.TestSupport;
import com.dortanor.yuanqiutianxia.ui.main.MainActivity;
import com.dortanor.yuanqiutianxia.ui.video.activity.AlbumShareActivity;
import com.dortanor.yuanqiutianxia.ui.video.activity.VideoShareActivity;
import com.dortanor.yuanqiutianxia.ui.video.entity.Params;
import com.dortanor.yuanqiutianxia.ui.vrec.fragment.fragment.DiscoveryFragment;
import com.dortanor.yuanqiutianxia.ui.vrec.fragment.fragment.FollowFragment;
import com.dortanor.yuanqiutianxia.utils.NetworkUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.view.View;

import java.util.Observer;

import stubserver.StubServer;
import stubserver.Tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 微拍 feeds while an upload runs: banners, the follow feed's pending row, retry, reload when done. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Started fresh in setUp for every test, and the feed fragments' views are looked up from it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Device.setUp runs before the activity starts, so the activity is created against
        // whatever that call prepares.
        Device.setUp();
        main = Device.start(MainActivity.class, new Intent());
        // Opening the 微拍 tab creates the feed fragments. Idling the main looper then runs their
        // queued transactions and posted work, so Device.fragment finds views with content.
        main.findViewById(R.id.tab_weipai).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Pairs with Device.setUp in setUp.
        Device.tearDown();
    }

    /**
     * Only the most recently shown popup is read, so an assertion sees the newest banner and not
     * any earlier one. Its text sits in the tv_msg view.
     */
    private static String banner() {
        PopupWindow banner = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return ((TextView) banner.getContentView().findViewById(R.id.tv_msg)).getText().toString();
    }

    /**
     * Row 0 of the follow feed's rv_vrec_sub list is the pending upload's row, and tv_sub_state
     * holds its progress or failure text.
     */
    private static String state(View follow) {
        return ((TextView) Device.row(follow, R.id.rv_vrec_sub, 0).findViewById(R.id.tv_sub_state)).getText().toString();
    }

    @Test
    public void aFailedVideoUploadShowsInThePendingRowAndIsRetriedWithProgressAndBanners() throws Exception {
        View follow = Device.fragment(main, FollowFragment.class).getView();
        // Saved so the finally block can put the address back even when an assertion in the try
        // block fails.
        String api = NetworkUtil.API_URL;
        try {
            NetworkUtil.API_URL = "http://127.0.0.1:1/api";   // no server there: the upload fails
            VideoShareActivity share = Device.start(VideoShareActivity.class, new Intent()
                    .putExtra("filePath", Device.file("v.mp4", 300000, false)).putExtra("coverPath", Device.file("c.png", 0, true)));
            ((EditText) share.findViewById(R.id.et_intro)).setText("重试的视频");
            share.findViewById(R.id.tv_btn_name).performClick();
            Thread.sleep(1000);   // the upload fails before the main thread shows that it started
            // Passes only once exactly one pending row exists and it reads 分享失败, within 5000 ms.
            TestSupport.idleUntil(() -> Device.count(follow, R.id.rv_vrec_sub) == 1 && state(follow).equals("分享失败"), 5000);
            // The failure leaves the start banner as the latest popup, so reaching the failed
            // state shows no banner of its own.
            assertEquals("正在分享", banner());
            assertEquals(View.VISIBLE, Device.row(follow, R.id.rv_vrec_sub, 0).findViewById(R.id.tv_sub_retry).getVisibility());
        } finally {
            NetworkUtil.API_URL = api;
        }
        synchronized (StubServer.class) {   // the backend holds its reply: the upload is sent, not yet answered
            // API_URL has already been restored here, so this retry goes to the stub server
            // instead of the dead port.
            Device.row(follow, R.id.rv_vrec_sub, 0).findViewById(R.id.tv_sub_retry).performClick();
            // The row reaches 正在分享...100% only while the lock is held, which shows that progress
            // is reported up to the last byte before any reply arrives.
            TestSupport.idleUntil(() -> state(follow).equals("正在分享...100%"), 5000);
        }
        // Leaving the synchronized block releases the reply, and the finished upload then removes
        // its pending row, bringing the count from 1 to 0.
        TestSupport.idleUntil(() -> Device.count(follow, R.id.rv_vrec_sub) == 0, 5000);
        assertEquals("已分享", banner());
        // The stored post's videourl ends with the local file name v.mp4, which ties the new table
        // row to the retried file.
        assertTrue(Tables.str(Tables.first("fastvideos", Tables.eq("videointroduction", "重试的视频")), "videourl").endsWith("v.mp4"));
    }

    @Test
    public void aVideoUploadAnsweredWithNoJsonShowsAsFailedInThePendingRow() throws Exception {
        View follow = Device.fragment(main, FollowFragment.class).getView();
        String api = NetworkUtil.API_URL;
        // The request still gets an answer, but not one that parses as JSON.
        NetworkUtil.API_URL = StubServer.address() + "/files/cover.png";   // the server answers with no JSON
        VideoShareActivity share = Device.start(VideoShareActivity.class, new Intent()
                .putExtra("filePath", Device.file("v.mp4", 1000, false)).putExtra("coverPath", Device.file("c.png", 0, true)));
        share.findViewById(R.id.tv_btn_name).performClick();
        // The address is restored only after the wait, so it is still the changed one whenever the
        // upload reads it.
        try {
            TestSupport.idleUntil(() -> Device.count(follow, R.id.rv_vrec_sub) == 1 && state(follow).equals("分享失败"), 5000);
        } finally {
            NetworkUtil.API_URL = api;
        }
    }

    @Test
    public void aPostPublishedBeforeTheUploadServiceConnectedIsStillUploaded() throws Exception {
        // The controller only calls create() and the looper has not run yet, so the publish tap
        // comes before any queued service connection can be delivered.
        ActivityController<VideoShareActivity> c = Robolectric.buildActivity(VideoShareActivity.class, new Intent()
                .putExtra("filePath", Device.file("e.mp4", 1000, false)).putExtra("coverPath", Device.file("e.png", 0, true))).create();
        ((EditText) c.get().findViewById(R.id.et_intro)).setText("抢先发布");
        c.get().findViewById(R.id.tv_btn_name).performClick();   // the service connects on the main thread, later
        // The check polls the backend table rather than the UI, because this activity has no feed
        // on screen.
        TestSupport.idleUntil(() -> Tables.first("fastvideos", Tables.eq("videointroduction", "抢先发布")) != null, 10000);
        // Publishing finishes the share activity even though the upload completes later.
        assertTrue(c.get().isFinishing());
        c.destroy();
    }

    @Test
    public void aFinishedAlbumUploadReloadsTheDiscoveryFeedWithTheNewPostOnTop() throws Exception {
        View discovery = Device.fragment(main, DiscoveryFragment.class).getView();
        // Waiting for the first page means the later check on row 0 sees a reload, not the initial
        // load.
        TestSupport.idleUntil(() -> Device.count(discovery, R.id.iv_discovery) > 0, 5000);
        // The album extra is a JSON array of objects with a path key, here holding two images on
        // disk.
        String album = "[{\"path\":\"" + Device.file("a.png", 0, true) + "\"},{\"path\":\"" + Device.file("b.png", 0, true) + "\"}]";
        AlbumShareActivity share = Device.start(AlbumShareActivity.class, new Intent()
                .putExtra("album", album).putExtra("params", "").putExtra("clickLocation", false));
        ((EditText) share.findViewById(R.id.et_intro)).setText("新图集");
        share.findViewById(R.id.tv_btn_name).performClick();
        // Row 0 of the discovery list shows 新图集 only after the feed has reloaded with the new post
        // on top.
        TestSupport.idleUntil(() -> ((TextView) Device.row(discovery, R.id.iv_discovery, 0).findViewById(R.id.tv_intro))
                .getText().toString().equals("新图集"), 10000);
        assertEquals("已分享", banner());
    }

    @Test
    public void anAlbumWhoseImageDoesNotUploadFailsAndIsNotPosted() throws Exception {
        // -2 marks that no status has arrived yet. The wait below ends at the first status of 0 or
        // more.
        final int[] status = {-2};
        // Every notification overwrites the single array slot with the Params sub-status, so only
        // the last one is kept.
        Observer observer = (o, params) -> status[0] = ((Params) params).getSubStatus();
        TestSupport.subVrecService.addObserver(observer);
        String a = Device.file("a.png", 0, true);
        // The second image path has its file name swapped for one that was never created.
        String album = "[{\"path\":\"" + a + "\"},{\"path\":\"" + a.replace("a.png", "gone.png") + "\"}]";   // gone from the phone
        AlbumShareActivity share = Device.start(AlbumShareActivity.class, new Intent()
                .putExtra("album", album).putExtra("params", "").putExtra("clickLocation", false));
        ((EditText) share.findViewById(R.id.et_intro)).setText("缺图的图集");
        share.findViewById(R.id.tv_btn_name).performClick();
        TestSupport.idleUntil(() -> status[0] >= 0, 10000);
        // The observer is removed so this array stops receiving updates from the shared service
        // after the test.
        TestSupport.subVrecService.removeObserver(observer);
        // 1 is the sub-status this test expects for the album that cannot upload.
        assertEquals(1, status[0]);
        assertNull(Tables.first("fastvideos", Tables.eq("videointroduction", "缺图的图集")));
    }
}
