/*
 * Robolectric tests drive the composer screen through its gallery, album and record tabs and
 * follow each flow to the stub backend. Each test starts from the phone Device.setUp builds and
 * ends with Device.tearDown destroying every activity it started. The helpers open the composer on
 * a tab, feed it a camera surface or wait for its lists to fill, and publish from a share screen.
 * The stored row is then read back from the "fastvideos" table and its fields are asserted. Any
 * activity a screen asks for is started only when a test calls Device.next, so each step of a flow
 * runs in test order.
 */
package com.dortanor.yuanqiutianxia.video;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.TestSupport;
import com.dortanor.yuanqiutianxia.ui.login.activity.LoginActivity;
import com.dortanor.yuanqiutianxia.ui.main.MainActivity;
import com.dortanor.yuanqiutianxia.ui.video.activity.AlbumShareActivity;
import com.dortanor.yuanqiutianxia.ui.video.activity.VCamaraActivity;
import com.dortanor.yuanqiutianxia.ui.video.activity.VideoCoverActivity;
import com.dortanor.yuanqiutianxia.ui.video.activity.VideoPlayActivity;
import com.dortanor.yuanqiutianxia.ui.video.activity.VideoShareActivity;
import com.dortanor.yuanqiutianxia.ui.video.fragment.AlbumFragment;
import com.dortanor.yuanqiutianxia.ui.video.fragment.FileLoadFragment;
import com.dortanor.yuanqiutianxia.ui.video.view.MovieRecorderView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import stubserver.Tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The composer, recording, the gallery, GIF, camera tile, album, preview; published to the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class ComposerTest {

    @Before
    public void setUp() {
        // Device.images and Device.videos are static and feed the gallery provider, so they must
        // be cleared here; otherwise files added by an earlier test would shift the row counts and
        // positions asserted below.
        Device.setUp();
    }

    @After
    public void tearDown() {
        // Device.tearDown skips activities already destroyed, so tests that call it themselves
        // before this runs are not torn down twice.
        Device.tearDown();
    }

    /**
     * The tab strip's first child holds the tab views, so its child at index tab is the tab to
     * open: 0 is the gallery page (FileLoadFragment), 1 the album page (AlbumFragment), 2 the
     * recorder.
     */
    private static VCamaraActivity composer(int tab) {
        VCamaraActivity camara = Device.start(VCamaraActivity.class, new Intent());
        ((ViewGroup) ((ViewGroup) camara.findViewById(R.id.stl_toggle)).getChildAt(0)).getChildAt(tab).performClick();
        // The page switch and the fragment work it triggers are posted to the main looper; idling
        // runs them before callers look up the page's views.
        shadowOf(Looper.getMainLooper()).idle();
        return camara;
    }

    /** The record tab with the camera preview running. */
    private static VCamaraActivity recordTab() {
        VCamaraActivity camara = composer(2);
        SurfaceView preview = (SurfaceView) camara.findViewById(R.id.surfaceview);
        SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Robolectric's fake holder never reports a surface by itself, so every registered
        // callback is told the surface exists; the recorder tests depend on whatever the composer
        // starts in surfaceCreated.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return camara;
    }

    private static View gallery(VCamaraActivity camara, int rows) {
        // The gallery fills its list asynchronously, so this polls for up to five seconds. rows
        // counts the camera tile at position 0 as well as the files: two images give 3 rows, an
        // empty gallery gives 1.
        View page = Device.fragment(camara, FileLoadFragment.class).getView();
        TestSupport.idleUntil(() -> Device.count(page, R.id.rv_img) == rows, 5000);
        return page;
    }

    private static View root(Activity activity) {
        // The decor view covers the whole window, so Device.row and Device.count can find lists on
        // screens that are plain activities rather than fragment pages.
        return activity.getWindow().getDecorView();
    }

    private static JsonObject publish(VideoShareActivity share, String intro) {
        ((EditText) share.findViewById(R.id.et_intro)).setText(intro);
        // Publishing uploads in the background, so the row is found by polling the table for up to
        // ten seconds. The intro text is the lookup key and must differ from any intro already
        // stored, or an older row would match.
        share.findViewById(R.id.tv_btn_name).performClick();
        TestSupport.idleUntil(() -> Tables.first("fastvideos", Tables.eq("videointroduction", intro)) != null, 10000);
        // The row is looked up again because the lambda above only tests for its presence and
        // cannot hand the row back.
        return Tables.first("fastvideos", Tables.eq("videointroduction", intro));
    }

    @Test
    public void theRecordButtonOfTheVrecTabOpensTheComposerWhoseBackAsksFirst() {
        MainActivity main = Device.start(MainActivity.class, new Intent());
        main.findViewById(R.id.tab_weipai).performClick();
        // The record button opens the composer, and Device.next starts it only if it is the
        // activity main asked for last.
        main.findViewById(R.id.iv_rec).performClick();
        VCamaraActivity camara = Device.next(main, VCamaraActivity.class);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) camara.findViewById(R.id.stl_toggle)).getChildAt(0);
        // Concatenating the three tab titles checks both their texts and their order in one
        // assertion.
        assertEquals("相册多图拍摄", "" + ((TextView) tabs.getChildAt(0)).getText()
                + ((TextView) tabs.getChildAt(1)).getText() + ((TextView) tabs.getChildAt(2)).getText());
        ViewPager pager = (ViewPager) camara.findViewById(R.id.vp_toggle);
        // The composer opens on page 1, the album tab, not on the first tab.
        assertEquals(1, pager.getCurrentItem());
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());

        // Calling onKeyDown directly exercises the activity's own back handling without going
        // through dispatch.
        camara.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("作品尚未保存，确认要取消吗?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(camara.isFinishing());
        // In this dialog it is the negative button that confirms leaving; the assertions before
        // and after show the activity finishes only after this click.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camara.isFinishing());
    }

    @Test
    public void recordThenPickACoverFrameAndPublishTheVideo() {
        VCamaraActivity camara = recordTab();
        MovieRecorderView recorder = (MovieRecorderView) camara.findViewById(R.id.moive_rv);
        View start = camara.findViewById(R.id.start_btn);
        // The first click starts recording and marks the button selected; the second click stops
        // it.
        start.performClick();
        assertTrue(recorder.isRecording() && start.isSelected());
        String video = recorder.getVideoPath();
        // the device's decoder knows the recording: 3 s, frame i (at i * 0.3 s) is 40 + i pixels wide
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        for (int i = 0; i < 10; i++) {
            // Frame times are in microseconds: i * 300000 puts frames 0 to 9 at 0.0 s to 2.7 s,
            // and frame i is 40 + i pixels wide by 64 high.
            ShadowMediaMetadataRetriever.addFrame(video, i * 300000L, Bitmap.createBitmap(40 + i, 64, Bitmap.Config.ARGB_8888));
        }
        // The duration and frames are registered before this click, which stops recording and
        // leads to the cover screen that reads them.
        start.performClick();
        assertFalse(recorder.isRecording());

        VideoCoverActivity cover = Device.next(camara, VideoCoverActivity.class);
        // The cover list is filled asynchronously; ten entries match the ten frames registered
        // above.
        TestSupport.idleUntil(() -> Device.count(root(cover), R.id.rv_video_cover) == 10, 5000);
        // Picking position 3 selects the frame 43 pixels wide, which is why the stored coverSize
        // below reads 43x64.
        Device.row(root(cover), R.id.rv_video_cover, 3).performClick();
        cover.findViewById(R.id.tv_btn_name).performClick();
        VideoShareActivity share = Device.next(cover, VideoShareActivity.class);
        // The preview button shows here for a video; the gallery photo test expects it hidden for
        // an image.
        assertEquals(View.VISIBLE, share.findViewById(R.id.btn_preview).getVisibility());

        JsonObject post = publish(share, "第一条视频");
        assertTrue(share.isFinishing());
        // type 0 marks a video post; author 3 is the user Device.setUp logs in; status 0 goes with
        // the private box left unchecked, while the photo test checks it and gets 1.
        assertEquals("0", Tables.str(post, "type"));
        assertEquals("3", Tables.str(post, "author"));
        assertEquals("43x64", Tables.str(post, "coverSize"));
        assertTrue(Tables.str(post, "videourl").endsWith(new File(video).getName()));
        assertEquals("0", Tables.str(post, "status"));
    }

    @Test
    public void torchAndLensReopenTheCamera() {
        VCamaraActivity camara = recordTab();
        View lamp = camara.findViewById(R.id.btn_lamp);
        View lens = camara.findViewById(R.id.btn_lens);
        lamp.performClick();
        assertTrue(lamp.isSelected());
        lamp.performClick();
        assertFalse(lamp.isSelected());
        lens.performClick();
        // Device.setUp registers camera 0 as the back camera and camera 1 as the front one, so
        // each lens tap must reopen the camera with the other id.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        lens.performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void recordingStopsByItselfAfterTenSeconds() {
        VCamaraActivity camara = recordTab();
        MovieRecorderView recorder = (MovieRecorderView) camara.findViewById(R.id.moive_rv);
        // Wall-clock time is taken because the stop is checked against real elapsed time, not a
        // paused looper clock.
        long started = System.currentTimeMillis();
        camara.findViewById(R.id.start_btn).performClick();
        // The poll allows twenty seconds so the ten-second limit has room to fire; the stop shows
        // up as the cover screen being requested.
        TestSupport.idleUntil(() -> shadowOf(camara).peekNextStartedActivity() != null, 20000);
        assertTrue(System.currentTimeMillis() - started >= 10000);
        assertFalse(recorder.isRecording());
        Intent next = shadowOf(camara).getNextStartedActivity();
        assertEquals(VideoCoverActivity.class.getName(), next.getComponent().getClassName());
        // The cover screen receives the recording's path under the filePath extra, the same key
        // the cover and preview tests use to start screens directly.
        assertEquals(recorder.getVideoPath(), next.getStringExtra("filePath"));
        assertTrue(camara.isFinishing());
    }

    @Test
    public void withNoFileForTheVideoNothingRecordsAndTheSensorStopsWithTheScreen() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        // An accelerometer is added before the composer starts, so the listener check below has a
        // sensor to register with.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // A plain file with the folder's name sits where the recordings folder would be created,
        // so the recorder has no place to write its video.
        new File(Environment.getExternalStorageDirectory(), "RecordVideo").createNewFile();   // a file where the folder goes
        VCamaraActivity camara = recordTab();
        assertFalse(sensors.getListeners().isEmpty());
        View start = camara.findViewById(R.id.start_btn);
        start.performClick();
        // Neither the recorder nor the button may show recording; the toast below is the only sign
        // of the failed start.
        assertFalse(((MovieRecorderView) camara.findViewById(R.id.moive_rv)).isRecording() || start.isSelected());
        assertEquals("录制失败", ShadowToast.getTextOfLatestToast());
        Device.tearDown();
        // After Device.tearDown has destroyed the composer, no sensor listener may remain; the
        // @After call then skips the already destroyed activity.
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void aVideoTheDeviceCannotReadClosesTheCoverScreen() throws Exception {
        // A ten-byte file of zeros; the exception registered next makes every read of its metadata
        // fail.
        String video = Device.file("broken.mp4", 10, false);
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(video), new IllegalArgumentException());
        VideoCoverActivity cover = Device.start(VideoCoverActivity.class, new Intent().putExtra("filePath", video));
        // The cover screen gives up on its own; the poll waits up to five seconds for it to
        // finish.
        TestSupport.idleUntil(cover::isFinishing, 5000);
        assertEquals("获取封面失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = Device.BeijingGeocoder.class)
    public void aGalleryPhotoIsSharedAsAnImagePostWithItsPlaceAndPrivate() throws Exception {
        Device.images.add(Device.file("new.png", 0, true));
        // The provider returns files in list order, so the grid shows the camera tile, then
        // new.png, then old.png.
        Device.images.add(Device.file("old.png", 0, true));
        Device.inBeijing();
        VCamaraActivity camara = composer(0);
        View page = gallery(camara, 3);
        // Position 2 is old.png, after the tile at 0 and new.png at 1, so the stored cover must
        // end with old.png.
        Device.row(page, R.id.rv_img, 2).performClick();
        page.findViewById(R.id.tv_btn_name).performClick();
        VideoShareActivity share = Device.next(camara, VideoShareActivity.class);
        assertEquals(View.GONE, share.findViewById(R.id.btn_preview).getVisibility());
        share.findViewById(R.id.tv_location).performClick();
        // Tapping the location resolves the fix from Device.inBeijing; idling lets the
        // BeijingGeocoder answer reach the label.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北京市", ((TextView) share.findViewById(R.id.tv_location)).getText().toString());
        ((CheckBox) share.findViewById(R.id.cb_private)).setChecked(true);

        JsonObject post = publish(share, "私密照片");
        assertEquals("1", Tables.str(post, "type"));
        assertTrue(Tables.str(post, "cover").endsWith("old.png"));
        assertEquals("北京市", Tables.str(post, "city"));
        // 39.9 is the latitude of the GPS fix Device.inBeijing sets.
        assertEquals("39.9", Tables.str(post, "latitude"));
        assertEquals("1", Tables.str(post, "status"));
    }

    @Test
    public void aGalleryVideoMustBeOver0AndAtMost15MbToGoToTheCoverScreen() throws Exception {
        // 16L << 20 is 16,777,216 bytes (16 MiB), above the limit; empty.mp4 has 0 bytes and
        // small.mp4 1,048,576 bytes (1 MiB).
        Device.videos.add(Device.file("big.mp4", 16L << 20, false));
        Device.videos.add(Device.file("empty.mp4", 0, false));
        String small = Device.file("small.mp4", 1 << 20, false);
        Device.videos.add(small);
        VCamaraActivity camara = composer(0);
        // The gallery starts on images, and no image was added, so only the camera tile shows.
        View page = gallery(camara, 1);
        page.findViewById(R.id.spinner_title).performClick();
        Device.row(page, R.id.rv_photo_or_video, 1).performClick();
        assertEquals("视频", ((TextView) page.findViewById(R.id.spinner_title)).getText().toString());
        // Four rows after switching: the camera tile, then big, empty and small in the order they
        // were added.
        assertEquals(4, Device.count(page, R.id.rv_img));

        // This first tap comes before any row is clicked and must produce the size-limit toast.
        page.findViewById(R.id.tv_btn_name).performClick();
        assertEquals("文件大小超出限制", ShadowToast.getTextOfLatestToast());
        // Position 2 is the zero-byte file; tapping the button after it must start nothing.
        Device.row(page, R.id.rv_img, 2).performClick();
        page.findViewById(R.id.tv_btn_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(camara).peekNextStartedActivity());
        Device.row(page, R.id.rv_img, 3).performClick();
        page.findViewById(R.id.tv_btn_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only position 3, the 1 MiB file, passes both checks and reaches the cover screen with
        // its path.
        assertEquals(small, Device.next(camara, VideoCoverActivity.class).getIntent().getStringExtra("filePath"));
    }

    @Test
    public void aGalleryThatArrivesAfterTheComposerClosedIsDropped() throws Exception {
        // One image gives the renewed gallery query a row to deliver.
        Device.images.add(Device.file("late.png", 0, true));
        VCamaraActivity camara = composer(2);   // the gallery page's view is gone
        ((ViewGroup) ((ViewGroup) camara.findViewById(R.id.stl_toggle)).getChildAt(0)).getChildAt(1).performClick();
        Thread.sleep(500);   // back in view, it has queried the gallery again; the result waits for the main thread
        Device.tearDown();   // the user left meanwhile
    }

    @Test
    public void severalPhotosMakeAGifSharedAsAnImagePost() throws Exception {
        Device.images.add(Device.file("a.png", 0, true));
        Device.images.add(Device.file("b.png", 0, true));
        VCamaraActivity camara = composer(0);
        View page = gallery(camara, 3);
        // This switches the page into the mode in which picked photos build a GIF.
        page.findViewById(R.id.tv_photo_video).performClick();
        Device.row(page, R.id.rv_img, 2).performClick();
        // After one row click the strip list reports two entries.
        assertEquals(2, Device.count(page, R.id.rv_img_video));
        page.findViewById(R.id.tv_btn_name).performClick();
        // The GIF is built in the background, so the test polls up to ten seconds for the share
        // screen to be requested.
        TestSupport.idleUntil(() -> shadowOf(camara).peekNextStartedActivity() != null, 10000);
        VideoShareActivity share = Device.next(camara, VideoShareActivity.class);
        String gif = share.getIntent().getStringExtra("coverPath");
        byte[] head = new byte[6];
        new FileInputStream(gif).read(head);
        // Every GIF89a file begins with these six ASCII bytes, so reading them checks that the
        // file is a real GIF, not a renamed image.
        assertEquals("GIF89a", new String(head, "US-ASCII"));

        JsonObject post = publish(share, "动图");
        // A GIF is published as type 1, the same type as a single photo.
        assertEquals("1", Tables.str(post, "type"));
        assertTrue(Tables.str(post, "cover").endsWith(".gif"));
    }

    @Test
    public void theCameraTileAddsAPhotoToTheGridAndInTheVideoListOpensTheRecorder() throws Exception {
        VCamaraActivity camara = composer(0);
        View page = gallery(camara, 1);
        // In an empty gallery the only row is the camera tile, labelled by its tv_time text.
        assertEquals("拍照", ((TextView) Device.row(page, R.id.rv_img, 0).findViewById(R.id.tv_time)).getText().toString());
        Device.row(page, R.id.rv_img, 0).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(camara).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera app: it writes a real PNG to the output path the capture
        // intent names, then reports RESULT_OK.
        Files.copy(new File("stubs/backend/files/cover.png").toPath(), new File(photo.getPath()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(camara).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // Two rows after the result: the tile and the new photo.
        assertEquals(2, Device.count(page, R.id.rv_img));

        page.findViewById(R.id.spinner_title).performClick();
        Device.row(page, R.id.rv_photo_or_video, 1).performClick();
        // In the video list the same tile opens the recorder page instead of the camera app.
        Device.row(page, R.id.rv_img, 0).performClick();
        assertEquals(2, ((ViewPager) camara.findViewById(R.id.vp_toggle)).getCurrentItem());
    }

    /** The camera tile of a page's list takes a photo while the composer is recreated; returns the new composer. */
    private static VCamaraActivity photoAcrossRecreation(VCamaraActivity camara, Class<? extends Fragment> page, int list) {
        // The list starts with the tile plus the one file added to the gallery, hence the wait for
        // 2 rows.
        View before = Device.fragment(camara, page).getView();
        TestSupport.idleUntil(() -> Device.count(before, list) == 2, 5000);
        Device.row(before, list, 0).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(camara).getNextStartedActivityForResult();
        // The capture request is taken before recreating, so its request code can be delivered to
        // the new activity, as after the phone turns.
        VCamaraActivity recreated = Device.recreate(camara);
        View after = Device.fragment(recreated, page).getView();
        TestSupport.idleUntil(() -> Device.count(after, list) == 2, 5000);
        // Device.images is not changed, so the provider still returns one file; the third row must
        // be the photo the new page added from the result.
        shadowOf(recreated).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        assertEquals(3, Device.count(after, list));
        return recreated;
    }

    @Test
    public void aPhotoTakenWhileTheComposerIsRecreatedJoinsTheGridAndTheAlbumAndTheTilesStillWork() throws Exception {
        Device.images.add(Device.file("old.png", 0, true));
        VCamaraActivity camara = photoAcrossRecreation(composer(0), FileLoadFragment.class, R.id.rv_img);
        // The second call runs on the album page of the recreated composer, with the tile and the
        // one gallery file as its first two rows.
        camara = photoAcrossRecreation(camara, AlbumFragment.class, R.id.rv_album);
        View page = Device.fragment(camara, FileLoadFragment.class).getView();
        page.findViewById(R.id.spinner_title).performClick();
        Device.row(page, R.id.rv_photo_or_video, 1).performClick();
        Device.row(page, R.id.rv_img, 0).performClick();
        assertEquals(2, ((ViewPager) camara.findViewById(R.id.vp_toggle)).getCurrentItem());
    }

    @Test
    public void anAlbumTakesAtMostNineImagesKeepsThemOnBackAndIsPublished() throws Exception {
        for (int i = 0; i < 10; i++) {
            Device.images.add(Device.file("i" + i + ".png", 0, true));
        }
        VCamaraActivity camara = composer(1);
        View page = Device.fragment(camara, AlbumFragment.class).getView();
        // Eleven rows: the camera tile and the ten images.
        TestSupport.idleUntil(() -> Device.count(page, R.id.rv_album) == 11, 5000);
        assertEquals("拍照", ((TextView) Device.row(page, R.id.rv_album, 0).findViewById(R.id.tv_time)).getText().toString());
        for (int i = 1; i <= 10; i++) {
            // Selecting goes through each row's status icon; rows 1 to 9 are accepted and the
            // tenth selection is refused with the toast below.
            Device.row(page, R.id.rv_album, i).findViewById(R.id.iv_status).performClick();
        }
        assertEquals("最多只能选9张图", ShadowToast.getTextOfLatestToast());
        assertFalse(Device.row(page, R.id.rv_album, 10).findViewById(R.id.iv_status).isSelected());

        page.findViewById(R.id.tv_btn_name).performClick();
        ShadowActivity.IntentForResult toShare = shadowOf(camara).getNextStartedActivityForResult();
        // The album share screen is started for result, so its result is handed back to the
        // composer by hand with receiveResult.
        AlbumShareActivity share = Device.start(AlbumShareActivity.class, toShare.intent);
        assertEquals(9, Device.count(root(share), R.id.rv_album));
        ((EditText) share.findViewById(R.id.et_intro)).setText("春游");
        share.findViewById(R.id.iv_back).performClick();
        // Going back returns the share screen's result to the composer, which must stay open and
        // keep all nine selections.
        shadowOf(camara).receiveResult(toShare.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        assertFalse(camara.isFinishing());
        assertTrue(Device.row(page, R.id.rv_album, 9).findViewById(R.id.iv_status).isSelected());

        page.findViewById(R.id.tv_btn_name).performClick();
        toShare = shadowOf(camara).getNextStartedActivityForResult();
        share = Device.start(AlbumShareActivity.class, toShare.intent);
        // The second share screen is built from the composer's new intent only, so the intro typed
        // before can only have come back through the first screen's result.
        assertEquals("春游", ((EditText) share.findViewById(R.id.et_intro)).getText().toString());
        JsonObject post = publish(share, "春游");
        shadowOf(camara).receiveResult(toShare.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        assertTrue(camara.isFinishing());
        assertEquals("2", Tables.str(post, "type"));
        // Rows 1 to 9 hold i0 to i8, so nine images are stored: the cover is i0.png and img8, the
        // ninth, is i8.png.
        assertEquals("9", Tables.str(post, "imgcount"));
        assertTrue(Tables.str(post, "cover").endsWith("i0.png"));
        assertTrue(Tables.str(post, "img8").endsWith("i8.png"));
    }

    @Test
    public void thePreviewButtonPlaysTheLocalVideo() throws Exception {
        String video = Device.file("clip.mp4", 1 << 20, false);
        // MediaInfo gives a 5000 ms duration and no preparation delay.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(video))), info);
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener collects each MediaPlayer as it is built, so the test can reach the
        // one the play screen makes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        VideoShareActivity share = Device.start(VideoShareActivity.class, new Intent()
                .putExtra("filePath", video).putExtra("coverPath", Device.file("clip.png", 0, true)));
        share.findViewById(R.id.btn_preview).performClick();
        VideoPlayActivity play = Device.next(share, VideoPlayActivity.class);
        SurfaceView surface = (SurfaceView) play.findViewById(R.id.play_surfaceV);
        // As with the recorder, playback waits for the surface, so each callback is told it
        // exists.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(shadowOf(surface).getFakeSurfaceHolder());
        }
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(video), shadowOf(player).getDataSource());
        // The pause button toggles: the first tap pauses, the second resumes.
        play.findViewById(R.id.pause_btn).performClick();
        assertFalse(player.isPlaying());
        play.findViewById(R.id.pause_btn).performClick();
        assertTrue(player.isPlaying());
    }

    @Test
    public void aVideoThePlayerCannotOpenLetsTheScreenPauseAndClose() throws Exception {
        // No media info is registered for this ten-byte file, unlike in the preview test. This
        // controller is not in Device's started list, so it is destroyed at the end by hand.
        ActivityController<VideoPlayActivity> c = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent().putExtra("filePath", Device.file("bad.mp4", 10, false))).setup();
        // Pausing and resuming before any surface exists covers lifecycle calls that arrive with
        // no player ready.
        c.pause().resume();   // before the surface exists
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) c.get().findViewById(R.id.play_surfaceV)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The test passes if the pause tap, the surface destruction and the teardown all complete
        // without throwing.
        c.get().findViewById(R.id.pause_btn).performClick();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        c.pause().stop().destroy();
    }

    @Test
    public void sharingWhileLoggedOutOpensLoginAndUploadsNothing() throws Exception {
        // Clearing the YQTX preferences logs out the user set up in Device.setUp, which this test
        // relies on.
        RuntimeEnvironment.getApplication().getSharedPreferences("YQTX", 0).edit().clear().commit();
        // The row count is taken first, so any upload made despite the login prompt would raise
        // it.
        int posts = Tables.all("fastvideos").size();
        VideoShareActivity share = Device.start(VideoShareActivity.class, new Intent()
                .putExtra("type", 1).putExtra("filePath", "").putExtra("coverPath", Device.file("p.png", 0, true)));
        share.findViewById(R.id.tv_btn_name).performClick();
        Device.next(share, LoginActivity.class);
        assertFalse(share.isFinishing());
        // A short wait gives a stray background upload time to reach the table before it is
        // counted again.
        Thread.sleep(200);
        assertEquals(posts, Tables.all("fastvideos").size());
    }
}
