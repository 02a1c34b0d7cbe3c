package com.dortanor.yuanqiutianxia;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dortanor.yuanqiutianxia.service.SubAlbumService;
import com.dortanor.yuanqiutianxia.service.SubVrecService;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.Tables;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared helpers of the tests: the stub backend, waiting for replies on the paused main looper, a logged-in user.
 */
public class TestSupport {

    /** The upload services that bindService hands out, as a device would (Robolectric binds nothing by itself). */
    public static SubVrecService subVrecService;
    /**
     * Created anew by each startBackend, so no test sees another's service state.
     */
    public static SubAlbumService subAlbumService;

    /** Starts the stub backend (once), reloads its seed data and makes the app's bound services bindable. */
    public static void startBackend() {
        // ensureStarted starts the server only once. reset reloads the seed data so rows inserted
        // by one test are gone in the next.
        StubServer.ensureStarted();
        StubServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        subVrecService = Robolectric.setupService(SubVrecService.class);
        subAlbumService = Robolectric.setupService(SubAlbumService.class);
        // Any bindService with this intent gets the binder of the service created above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SubVrecService.class),
                new ComponentName(app, SubVrecService.class), subVrecService.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SubAlbumService.class),
                new ComponentName(app, SubAlbumService.class), subAlbumService.onBind(null));
    }

    /** Idles the main looper until done says so, or fails after timeoutMs. */
    public static void idleUntil(Callable<Boolean> done, long timeoutMs) {
        // The deadline is wall-clock time, because replies come from other threads and reach the
        // app only when idle() runs the posted tasks.
        long deadline = System.currentTimeMillis() + timeoutMs;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (done.call()) {
                    return;
                }
                // Checked after done, so a reply that came just before the deadline still counts.
                // fail throws an AssertionError, an Error, so it passes the catch below unchanged.
                if (System.currentTimeMillis() > deadline) {
                    fail("timed out after " + timeoutMs + " ms");
                }
                // Gives the server and the reply threads time to post.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Checked exceptions from done and the interrupt from sleep become test failures.
            throw new AssertionError(e);
        }
    }

    /** Logs in a seeded user the way LoginActivity does: USER_STATUS, USER_INFO and, for self-media, MEDIA_USER. */
    public static void login(Context context, String userId) {
        // userId must be a seeded user. Only these four fields go into USER_INFO.
        JsonObject row = Tables.first("users", Tables.eq("id", userId));
        JsonObject user = new JsonObject();
        for (String key : new String[]{"id", "nickname", "photo", "linkphone"}) {
            user.add(key, row.get(key));
        }
        // commit, not apply, so an activity built right after already reads the login. A null
        // MEDIA_USER removes the key. mediaUser is stored as its JSON text.
        context.getSharedPreferences("YQTX", Context.MODE_PRIVATE).edit()
                .putBoolean("USER_STATUS", true)
                .putString("USER_INFO", user.toString())
                .putString("MEDIA_USER", row.has("mediaUser") ? row.get("mediaUser").toString() : null)
                .commit();
    }
}
