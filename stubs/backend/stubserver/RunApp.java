/*
 * Clicks each bottom-bar tab in turn, idles the main looper for three wall-clock seconds, lays the
 * content view out at 480 by 1600 pixels, then prints every visible, non-empty text depth-first,
 * one space deeper per level.
 */
package stubserver;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.TestSupport;
import com.dortanor.yuanqiutianxia.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app with Robolectric as its host, against the stand-in backend: starts the backend and MainActivity,
 * then prints what each tab of the bottom bar shows (news, 微拍, my). Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() {
        TestSupport.startBackend();
        System.out.println("backend: " + StubServer.address());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        final ViewGroup root = (ViewGroup) main.findViewById(android.R.id.content);
        for (int tab : new int[]{R.id.tab_news, R.id.tab_weipai, R.id.tab_my}) {
            main.findViewById(tab).performClick();
            long until = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < until) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 1600);
            System.out.println("==== " + ((TextView) ((ViewGroup) main.findViewById(tab)).findViewById(R.id.tv_cvit_name)).getText());
            print(root, "");
        }
        controller.pause().stop().destroy();
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE || v.getHeight() == 0) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + " ");
            }
        }
    }
}
