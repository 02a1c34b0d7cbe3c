/*
 * Shows one shared toast, reusing it for each new message, and cancels it after the caller's delay
 * in milliseconds, so the delay ends the toast early but cannot keep it past Toast.LENGTH_LONG.
 */
package com.dortanor.yuanqiutianxia.ui.view;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtils {

    public static Toast toast;
    /**
     * A Handler built with no Looper uses the looper of the thread that first loads this class, so
     * that should be the main thread.
     */
    private static Handler handler = new Handler();
    private static Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            toast.cancel();
        }
    };

    public static void show(Context context, String message, int duration) {
        // Removing the pending dismissal keeps an earlier call's timer from cutting the new
        // message short.
        handler.removeCallbacks(dismissRunnable);
        if (toast == null) {
            // Using the application context keeps the shared static toast from holding on to an
            // activity.
            toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
        } else {
            toast.setText(message);
        }
        handler.postDelayed(dismissRunnable, duration);
        toast.show();
    }

}
