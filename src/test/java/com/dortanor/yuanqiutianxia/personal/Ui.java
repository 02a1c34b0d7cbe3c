package com.dortanor.yuanqiutianxia.personal;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.TestSupport;
import com.dortanor.yuanqiutianxia.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Small helpers of the personal-area tests: wait, read rows, scroll to the end, pull to refresh. */
class Ui {

    static void until(Callable<Boolean> done) {
        // Every wait in these tests gives up after 5 s.
        TestSupport.idleUntil(done, 5000);
    }

    /** Logs the user in, starts the app, switches to the my tab and taps the view `id` there; returns the screen it opens. */
    static Intent fromMyTab(String userId, int id) {
        // Logging in before MainActivity is built lets the my tab start as the logged-in user.
        TestSupport.login(RuntimeEnvironment.getApplication(), userId);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_my).performClick();
        final View view = main.findViewById(id);
        // The entry may only become visible once the tab has loaded, so the test waits for it
        // before tapping.
        until(view::isShown);
        view.performClick();
        // Null if the tap started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    static void toast(final String text) {
        // Only the latest toast counts. A later toast with other text makes this wait run out.
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the list shows n rows (laid out), then returns it. */
    static RecyclerView rows(final RecyclerView rv, final int n) {
        until(() -> rv.getAdapter().getItemCount() == n);
        // The adapter count can be reached before layout. Idling lets the pending layout run.
        shadowOf(Looper.getMainLooper()).idle();
        return rv;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row of the given adapter position, scrolled into view. */
    static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        // Robolectric performs no real layout. A 480x800 measure and layout creates the row views,
        // and findViewByPosition returns null for a row that was not laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    /** Flings the list to its last row, as a user reaching the end (the screens load more when it comes to rest). */
    static void scrollToEnd(RecyclerView rv) {
        // The smooth scroll animates over frames. Three seconds of looper time let it finish and
        // come to rest.
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** A pull-to-refresh gesture: the layout's listener is told, as when the user releases the pull. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // The listener lives in the private field mListener with no getter. This reflection breaks
        // if that field is renamed.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }
}
