package com.dortanor.yuanqiutianxia.vrec;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.TestSupport;
import com.dortanor.yuanqiutianxia.ui.login.activity.LoginActivity;
import com.dortanor.yuanqiutianxia.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the 微拍 tests: the phone (backend, user, place, upload service, media), the tab, lists, dialogs. */
class Vrec {

    /** The device's geocoder: every place lies in 北京市. */
    @Implements(Geocoder.class)
    public static class BeijingGeocoder {
        /**
         * The coordinates and max are ignored: every lookup gives exactly one address, locality
         * 北京市.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("北京市");
            return Collections.singletonList(address);
        }
    }

    /** Backend, user (null = logged out), a fix in Beijing when located, the upload service, playable seed videos. */
    static void setUp(String userId, boolean located) {
        TestSupport.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        if (userId != null) {
            TestSupport.login(app, userId);
        }
        if (located) {
            // Without located, no permission is granted and no last-known fix is set.
            locate();
        }
        // Only this URL gets media info: 60000 ms long, ready after 100 ms. Robolectric's shadow
        // player fails on a data source with no registered info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stubserver.StubServer.address() + "/files/sample.mp4"),
                new ShadowMediaPlayer.MediaInfo(60000, 100));
    }

    static void locate() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // BeijingGeocoder ignores these coordinates, so any fix resolves to 北京市.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.909);
        fix.setLongitude(116.397);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Starts the app and switches to the 微拍 tab. */
    static Activity openTab() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_weipai).performClick();
        // One 100 ms step of the main looper for work posted by the tab switch.
        run(100);
        return main;
    }

    static void waitFor(Callable<Boolean> done) {
        TestSupport.idleUntil(done, 10000);
    }

    static void waitForToast(final String text) {
        // Only the latest toast counts, and it stays latest until another toast or
        // ShadowToast.reset(). A repeated text therefore matches at once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lets the clock run (animations, players, delayed posts) for ms. */
    static void run(long ms) {
        // The clock moves in 100 ms steps, so ms is rounded up: run(150) idles 200 ms, and 0 or
        // less idles nothing.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Waits until the list's adapter holds count rows. */
    static RecyclerView list(Activity activity, int id, final int count) {
        final RecyclerView list = (RecyclerView) activity.findViewById(id);
        // The count must be exact: a list that loads past it never meets the wait.
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    /** Row pos of the list, laid out tall enough to hold it. */
    static View row(RecyclerView list, int pos) {
        list.scrollToPosition(pos);
        // Robolectric gives no layout pass, so without this measure and layout no holder is bound
        // and findViewHolderForAdapterPosition gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Scrolls to the last row as a finger does, so the list's load-more listener sees the scroll come to rest there. */
    static void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Three seconds let the smooth scroll finish and come to rest.
        run(3000);
    }

    /** A pull on the refresh layout. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // The listener is read from a private field of SwipeRefreshLayout. A renamed field throws
        // NoSuchFieldException, and a layout with no listener throws NullPointerException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Taps row pos of a feed and starts the post it opens (for a result). */
    static ActivityController<com.dortanor.yuanqiutianxia.ui.vrec.activity.VrecVideoActivity> open(Activity host, RecyclerView feed, int pos) {
        row(feed, pos).performClick();
        // The feed must start the post for a result; a plain startActivity leaves nothing here and
        // .intent throws.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(com.dortanor.yuanqiutianxia.ui.vrec.activity.VrecVideoActivity.class, intent).setup();
    }

    /** The activity `from` started last (of class cls). */
    static Intent next(Activity from, Class<?> cls) {
        // getNextStartedActivity removes the intent from the queue, so the next call gives the one
        // after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the post's comment box, types text and sends it. */
    static void comment(FragmentActivity post, String text) {
        // The post must have started no activity since the caller last took one, since a
        // logged-out send is read through next().
        post.findViewById(R.id.tv_write_comment).performClick();
        // The comment dialog fragment is committed on the main looper, and this step lets
        // findFragmentByTag find it.
        run(100);
        DialogFragment reply = (DialogFragment) post.getSupportFragmentManager().findFragmentByTag("comment");
        ((EditText) reply.getDialog().findViewById(R.id.et_reply)).setText(text);
        reply.getDialog().findViewById(R.id.tv_send).performClick();
    }

    /** The login screen that `from` opened: the user logs in there with phone and the seeded password. */
    static void logIn(Activity from, String phone) {
        // Takes the login intent from the queue of `from`, so that must be the last activity it
        // started.
        Activity login = Robolectric.buildActivity(LoginActivity.class, next(from, LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        waitFor(login::isFinishing);
    }

    /** Taps the "确定" of the confirm dialog on screen. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }
}
