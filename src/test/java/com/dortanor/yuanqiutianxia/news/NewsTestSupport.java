package com.dortanor.yuanqiutianxia.news;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.TestSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the news tests: waiting, scrolling a list to its end as a user does, reading texts. */
class NewsTestSupport {

    /** Waits until done, then lets the screen lay out. */
    static void idle(Callable<Boolean> done) {
        // The wait is given 5000 as its limit; the frame after it is what lets rows bound from the
        // reply be laid out before a test reads them.
        TestSupport.idleUntil(done, 5000);
        frame();
    }

    /** Idles half a second, for replies that change nothing a test can wait for. */
    static void settle() {
        // The end is fixed once, outside the lambda, so the wait is 500 ms from the call and is
        // not renewed on each poll.
        final long end = System.currentTimeMillis() + 500;
        idle(() -> System.currentTimeMillis() > end);
    }

    /** Scrolls to the last row and flings a little, so the list's load-more listener sees a scroll at the end. */
    static void scrollToEnd(RecyclerView list) {
        // Assumes at least one row; an empty adapter gives position -1 here.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        frame();
        // scrollToPosition can leave the last row only partly in view; an oversized scroll clamps
        // the list hard at its end.
        list.scrollBy(0, 100000);
        frame();
        // The tiny smooth scroll sets the state to settling, and stopScroll returns it to idle, so
        // the listener sees a state change while at the end.
        list.smoothScrollBy(0, 1);
        list.stopScroll();
        frame();
    }

    /** Lets the next frames draw (layout passes wait for the frame clock). */
    static void frame() {
        // The main looper is paused, so only advancing its clock runs the posted layout and frame
        // callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The texts of the views with that id under root, in screen order. */
    static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        collect(root, id, texts);
        return texts;
    }

    /**
     * Depth-first in child order, so matches come out top to bottom; a view with the id that is
     * not a TextView is skipped, and its children are still searched.
     */
    private static void collect(View v, int id, List<String> out) {
        if (v.getId() == id && v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }
}
