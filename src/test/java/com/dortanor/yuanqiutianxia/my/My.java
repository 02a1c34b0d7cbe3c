package com.dortanor.yuanqiutianxia.my;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.TestSupport;
import com.dortanor.yuanqiutianxia.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the my-tab tests: the tab, started screens, rows, toasts. */
class My {

    /** Starts the app (as userId, or logged out when null) and switches to the my tab. */
    static ActivityController<MainActivity> openMyTab(String userId) {
        // The login must come after startBackend, whose reset reloads users, and before the
        // activity is built so it starts logged in.
        TestSupport.startBackend();
        if (userId != null) {
            TestSupport.login(org.robolectric.RuntimeEnvironment.getApplication(), userId);
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_my).performClick();
        // One idle runs the tab switch. It does not wait for network replies.
        idle();
        return main;
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> done) {
        TestSupport.idleUntil(done, 10000);
    }

    static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast counts, and an earlier toast with the same text already
                // ends the wait.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The activity the caller started (must be cls), started for real. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Takes the intent off the queue, so the next call sees the start after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Built with that same intent so its extras reach the new activity.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Searches from the decor view so an id anywhere in the window is found.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Waits until the list shows count rows, then lays it out and returns row i. */
    static View row(RecyclerView list, int count, int i) {
        rows(list, count);
        // Null, and so a failure, when row i has no view holder after the layout.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Waits until the list shows count rows, then lays it out. */
    static void rows(final RecyclerView list, final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must match exactly, and the adapter may still be unset at first.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
        // A width of 1080 px and a height of up to 100000 px let the list grow to its content, so
        // every row gets a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }
}
