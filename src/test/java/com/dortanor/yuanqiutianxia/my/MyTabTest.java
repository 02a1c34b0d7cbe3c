package com.dortanor.yuanqiutianxia.my;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.database.dao.SqliteDao;
import com.dortanor.yuanqiutianxia.db.dao.Article;
import com.dortanor.yuanqiutianxia.service.UAPPService;
import com.dortanor.yuanqiutianxia.ui.login.activity.LoginActivity;
import com.dortanor.yuanqiutianxia.ui.main.MainActivity;
import com.dortanor.yuanqiutianxia.ui.my.activity.FeedBackActivity;
import com.dortanor.yuanqiutianxia.ui.my.activity.SettingActivity;
import com.dortanor.yuanqiutianxia.utils.NetworkUtil;
import com.dortanor.yuanqiutianxia.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import stubserver.StubServer;
import stubserver.Tables;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The my tab itself: log in / out, header, update, cache, feedback, share news. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

    /**
     * The file the update download must reproduce byte for byte; its v1 signer is also what the
     * install check is given.
     */
    private static final File APK = new File("stubs/backend/files/yqtx.apk");

    /**
     * Empty fields are refused at once, a wrong password keeps the login screen open, and the
     * right one finishes it. The header changes only after the tab resumes.
     */
    @Test
    public void logInWithAccountThenLogOut() {
        ActivityController<MainActivity> controller = My.openMyTab(null);
        MainActivity main = controller.get();
        assertEquals("登录/注册", My.text(main, R.id.tv_nikename));
        main.findViewById(R.id.tv_nikename).performClick();
        final LoginActivity login = My.next(main, LoginActivity.class);
        assertEquals("登录", My.text(login, R.id.tv_title));

        login.findViewById(R.id.bt_login).performClick();
        // The empty-field check happens before any request, so the toast is already there without
        // waiting.
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_password)).setText("654321");
        login.findViewById(R.id.bt_login).performClick();
        // A wrong password is only known from the backend's reply, so the toast has to be waited
        // for.
        My.waitForToast("账号或密码错误");
        assertFalse(login.isFinishing());
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        My.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(main, "YQTX");
        assertEquals("1", prefs.getUser().getId());
        assertEquals("每天带你看圆球天下大小事", prefs.getMediaUser().getIntroduction());
        // The header is read again on resume; before that it still shows the logged-out name.
        controller.pause().resume();
        assertEquals("圆球日报", My.text(main, R.id.tv_nikename));

        main.findViewById(R.id.chit_setting).performClick();
        SettingActivity setting = My.next(main, SettingActivity.class);
        setting.findViewById(R.id.bt_logout).performClick();
        // Logging out finishes the settings screen and clears both stored users at once.
        assertTrue(setting.isFinishing());
        assertNull(prefs.getUser());
        assertNull(prefs.getMediaUser());
        controller.pause().resume();
        assertEquals("登录/注册", My.text(main, R.id.tv_nikename));
    }

    @Test
    public void loggedOutRowsAskToLogInFirst() {
        // A null user opens the tab logged out.
        MainActivity main = My.openMyTab(null).get();
        for (int id : new int[]{R.id.chit_message, R.id.ll_collection, R.id.iv_notification}) {
            main.findViewById(id).performClick();
            assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
            // Consuming the next started activity and getting null proves the tap started nothing.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void headerShowsCountsRedDotAndWorksRowOfSelfMedia() {
        ActivityController<MainActivity> controller = My.openMyTab("1");
        final MainActivity main = controller.get();
        // Counts and the unread dot arrive with the backend's replies, so the dot becoming visible
        // marks that the header has loaded.
        My.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.tv_red_dot).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("圆球日报", My.text(main, R.id.tv_nikename));
        assertEquals("2", My.text(main, R.id.tv_followcount));
        assertEquals("3", My.text(main, R.id.tv_fanscount));
        assertEquals("5", My.text(main, R.id.tv_collectioncount));
        assertEquals("2", My.text(main, R.id.tv_red_dot));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_work_manage).getVisibility());

        // the dot goes once the notices are read elsewhere, and when logged out
        Tables.update("notices", Tables.eq("userid", "1"), n -> n.addProperty("isread", "1"));
        // Leaving the tab and coming back reloads the notices.
        main.findViewById(R.id.tab_news).performClick();
        main.findViewById(R.id.tab_my).performClick();
        My.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.tv_red_dot).getVisibility() != View.VISIBLE;
            }
        });
        // Marking the notices unread again and resuming brings the dot back, so resume reloads
        // them as well.
        Tables.update("notices", Tables.eq("userid", "1"), n -> n.addProperty("isread", "0"));
        controller.pause().resume();
        My.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.tv_red_dot).getVisibility() == View.VISIBLE;
            }
        });
        main.findViewById(R.id.chit_setting).performClick();
        My.next(main, SettingActivity.class).findViewById(R.id.bt_logout).performClick();
        controller.pause().resume();
        // Logged out, the dot is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_red_dot).getVisibility());

        // User 3 gets no works row; the wait also needs that user's own follow count, because the
        // row alone may still show the earlier user's state.
        final MainActivity other = My.openMyTab("3").get();
        My.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return other.findViewById(R.id.ll_work_manage).getVisibility() == View.GONE && My.text(other, R.id.tv_followcount).equals("1");
            }
        });
        assertEquals("张三", My.text(other, R.id.tv_nikename));
    }

    @Test
    public void checkUpdateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = My.openMyTab(null).get();
        main.findViewById(R.id.chit_check_update).performClick();
        My.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1.1", My.text(dialog.getWindow().getDecorView(), R.id.tv_new_version));
        dialog.findViewById(R.id.btn_update).performClick();
        // The update button only starts the service. Its intent is kept so the service can be
        // built from it below.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UAPPService.class.getName(), start.getComponent().getClassName());

        // the installed app and the update carry the same release key (Robolectric can't parse an APK: give it what the file holds)
        Signature key = new Signature(signer(APK));
        // The installed package and the downloaded archive must carry the same key. Without this,
        // no installer starts, as in updateSignedWithAnotherKeyIsNotInstalled.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{key};
        // The archive info is registered for the exact path the service writes to: the "/zdkj/apk"
        // storage dir plus the "fileName" extra.
        final File target = new File(NetworkUtil.getStorageDir(app, "/zdkj/apk"), "yqtx.apk");
        PackageInfo archive = new PackageInfo();
        archive.signatures = new Signature[]{key};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(target.getAbsolutePath(), archive);

        Robolectric.buildService(UAPPService.class, start).create().startCommand(0, 1);
        My.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek does not consume, so the installer intent can still be taken below.
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(target.getAbsolutePath(), install.getData().getPath());
        assertArrayEquals(Files.readAllBytes(APK.toPath()), Files.readAllBytes(target.toPath()));
    }

    @Test
    public void updateSignedWithAnotherKeyIsNotInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        My.openMyTab(null);
        Intent start = new Intent(app, UAPPService.class).putExtra("fileName", "yqtx.apk")
                .putExtra("url", Tables.str(Tables.all("app_versions").get(0), "url"));
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildService(UAPPService.class, start).create().startCommand(0, 1);
        // The progress notification is posted as the command starts. Its removal marks the end of
        // the download.
        assertEquals(1, shadowOf(notifications).size());
        My.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(notifications).size() == 0;
            }
        });
        // The whole file is downloaded even though nothing is installed.
        assertEquals(APK.length(), new File(NetworkUtil.getStorageDir(app, "/zdkj/apk"), "yqtx.apk").length());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void updateDownloadThatFailsStopsAndCanBeStartedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        My.openMyTab(null);
        Intent start = new Intent(app, UAPPService.class).putExtra("fileName", "yqtx.apk")
                .putExtra("url", Tables.str(Tables.all("app_versions").get(0), "url"));
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ServiceController<UAPPService> service = Robolectric.buildService(UAPPService.class, start).create();
        // The backend goes down before the first command, so that attempt fails and the service
        // stops itself.
        StubServer.setDown(true);
        service.startCommand(0, 1);
        My.waitFor(() -> shadowOf(notifications).size() == 0);
        assertEquals(UAPPService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        StubServer.setDown(false);
        for (int id = 2; id <= 3; id++) {   // started again, twice: each time the whole file, counted from 0
            service.startCommand(0, id);
            My.waitFor(() -> shadowOf(notifications).size() == 0);
        }
        // Only the two runs after the backend came back reach the full length, so exactly two such
        // log lines are expected.
        assertEquals(2, ShadowLog.getLogsForTag("UAPPService").stream().filter(l -> l.msg.equals("current------>" + APK.length())).count());
    }

    @Test
    public void updateServiceRestartedWithoutItsIntentStops() {
        // The service is built without an intent, and a null start intent must make it stop itself
        // rather than throw.
        UAPPService service = Robolectric.buildService(UAPPService.class).create().get();
        service.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void noNewerVersionShowsTheMessage() {
        MainActivity main = My.openMyTab(null).get();
        // With the stub's newest version code lowered, nothing newer is offered.
        Tables.update("app_versions", Tables.eq("versioncode", "2"), v -> v.addProperty("versioncode", "1"));
        main.findViewById(R.id.chit_check_update).performClick();
        My.waitForToast("已经是最新版本");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void clearCacheEmptiesArticlesAndCacheDir() throws Exception {
        final MainActivity main = My.openMyTab(null).get();
        SqliteDao dao = new SqliteDao();
        // A cached article and a 4096-byte file make sure the size label starts above 0KB.
        dao.execSql("insert into t_article (channelId, data) values ('cached', '[]')");
        File cached = new File(main.getCacheDir(), "img.cache");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        // Switching tabs away and back recomputes the cache size label.
        main.findViewById(R.id.tab_news).performClick();
        My.idle();
        main.findViewById(R.id.tab_my).performClick();
        My.idle();
        assertFalse(My.text(main.findViewById(R.id.chit_clear_cache), R.id.tv_text).equals("0KB"));

        main.findViewById(R.id.chit_clear_cache).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        My.waitForToast("清除完成");
        My.idle();
        assertEquals("0KB", My.text(main.findViewById(R.id.chit_clear_cache), R.id.tv_text));
        assertEquals(0, dao.queryList("t_article", Article.class, "channelId", "cached", null, null).size());
        assertFalse(cached.exists());
    }

    @Test
    public void feedbackIsSentWithTheUser() {
        MainActivity main = My.openMyTab("3").get();
        main.findViewById(R.id.chit_feedback).performClick();
        final FeedBackActivity feedback = My.next(main, FeedBackActivity.class);
        // An empty submit is refused and the screen stays open.
        feedback.findViewById(R.id.bt_submit).performClick();
        My.waitForToast("反馈内容不能为空");
        assertFalse(feedback.isFinishing());
        ((EditText) feedback.findViewById(R.id.et_content)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.bt_submit).performClick();
        My.waitForToast("感谢您的反馈");
        assertTrue(feedback.isFinishing());
        // The stored feedback carries the logged-in user's id, so it is counted by user and
        // content together.
        assertEquals(1, Tables.count("feedbacks", Tables.eq("userid", "3").and(Tables.eq("content", "希望增加夜间模式"))));
    }

    @Test
    public void shareNewsSwitchesToTheNewsTab() {
        MainActivity main = My.openMyTab("3").get();
        main.findViewById(R.id.chit_news_share).performClick();
        My.idle();
        // Share news only switches fragments; nothing new is started.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("news").isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("my").isHidden());
    }

    /** The signer's certificate of a v1-signed APK. */
    private static byte[] signer(File apk) throws Exception {
        // JarFile verifies signatures by default. getCertificates stays null until the entry has
        // been read to its end, hence the read loop. An unsigned entry would throw here.
        try (JarFile jar = new JarFile(apk)) {
            JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
            try (InputStream in = jar.getInputStream(entry)) {
                while (in.read(new byte[4096]) > 0) {
                    // the certificates are known once the entry is read
                }
            }
            return entry.getCertificates()[0].getEncoded();
        }
    }
}
