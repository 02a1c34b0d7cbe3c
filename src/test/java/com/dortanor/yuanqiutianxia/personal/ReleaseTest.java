/*
 * Tests writing, publishing and revising articles in the release screen of user 1 against the stub
 * backend, with the rich editor's WebView driven through its Robolectric shadow. start builds the
 * screen and reports the editor page as loaded, type delivers HTML through the editor's callback
 * URL as the page's script would, and the image flow feeds a generated PNG through a gallery pick.
 * Results are read back from the backend's articles table, and the works list is checked after the
 * release screen's result is handed back to it.
 */
package com.dortanor.yuanqiutianxia.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.TestSupport;
import com.dortanor.yuanqiutianxia.ui.my.workmanage.activity.ReleaseActivity;
import com.dortanor.yuanqiutianxia.ui.my.workmanage.activity.WorkmanageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import jp.wasabeef.richeditor.RichEditor;
import stubserver.StubServer;
import stubserver.Tables;

import com.google.gson.JsonObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Write an article (rich text, category, image upload), publish or save as draft; revise a draft. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseTest {

    @Before
    public void login() {
        TestSupport.startBackend();
        // Every test acts as user 1, the author of the works list and of draft 33.
        TestSupport.login(RuntimeEnvironment.getApplication(), "1");
    }

    /** What the user types into the rich editor reaches the screen as the editor's text-change callback. */
    private static void type(RichEditor editor, String html) throws Exception {
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + URLEncoder.encode(html, "UTF-8"));
    }

    /** Opens the screen; its editor page has loaded (the WebView reports it). */
    private static ReleaseActivity start(Intent intent) {
        ReleaseActivity release = Robolectric.buildActivity(ReleaseActivity.class, intent).setup().get();
        RichEditor editor = (RichEditor) release.findViewById(R.id.mEditor);
        // No page really loads under Robolectric, so the finished load of the editor's asset page
        // is reported by hand before the test uses the editor.
        shadowOf(editor).getWebViewClient().onPageFinished(editor, "file:///android_asset/editor.html");
        // Runs whatever that report and setup posted to the main looper before the screen is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return release;
    }

    @Test
    public void writeWithAnImageAndPublish() throws Exception {
        // The works list is opened from the my tab and its first 10 rows awaited, so its refresh
        // can be checked at the end.
        WorkmanageActivity works = Robolectric.buildActivity(WorkmanageActivity.class, Ui.fromMyTab("1", R.id.chit_works_manage)).setup().get();
        RecyclerView list = Ui.rows((RecyclerView) works.findViewById(R.id.rv_work), 10);
        works.findViewById(R.id.iv_release).performClick();
        // The request is kept so the release screen's result can later be delivered to the works
        // screen under the same Intent.
        ShadowActivity.IntentForResult write = shadowOf(works).getNextStartedActivityForResult();
        ReleaseActivity release = start(write.intent);

        ((EditText) release.findViewById(R.id.et_title)).setText("新文章：春天的公园");
        ((Spinner) release.findViewById(R.id.sn_fieldid)).setSelection(5);      // 科技
        // Lets the spinner's selection be handled before typing.
        shadowOf(Looper.getMainLooper()).idle();
        // This HTML is exactly what must be stored as the content after publishing.
        type((RichEditor) release.findViewById(R.id.mEditor), "<p>公园里的花开了</p>");
        release.findViewById(R.id.action_insert_bullets).performClick();

        // insert an image: picked from the gallery, uploaded, inserted and kept as the cover
        release.findViewById(R.id.action_insert_image).performClick();
        // Inserting an image asks for a gallery pick with a result.
        Intent pick = shadowOf(release).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 bitmap compressed to PNG is registered as the picked URI's stream, so the
        // screen has real image bytes to read and upload.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(release.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        // Delivering the pick result starts the upload.
        shadowOf(release).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        final RichEditor editor = (RichEditor) release.findViewById(R.id.mEditor);
        // The upload is done once the editor is told to insert the image; String.valueOf keeps the
        // check working while no script has been evaluated yet.
        Ui.until(() -> String.valueOf(shadowOf(editor).getLastEvaluatedJavascript()).startsWith("javascript:RE.insertImage('"));
        // Splitting on the single quote gives, at index 1, the text between the first two quotes:
        // the uploaded image's URL.
        String url = shadowOf(editor).getLastEvaluatedJavascript().split("'")[1];

        release.findViewById(R.id.bt_publish).performClick();
        Ui.toast("发表成功");
        Ui.until(release::isFinishing);
        JsonObject article = Tables.first("articles", Tables.eq("title", "新文章：春天的公园"));
        // Spinner position 5 is stored as news_tech, status is 1 after publishing, and the
        // uploaded image becomes cover1 under the stub server's files path.
        assertEquals("news_tech", Tables.str(article, "fieldid"));
        assertEquals("1", Tables.str(article, "status"));
        assertEquals("<p>公园里的花开了</p>", Tables.str(article, "content"));
        assertEquals(url, Tables.str(article, "cover1"));
        assertTrue(url.startsWith(StubServer.address() + "/files/"));

        // the works list reloads with the new article first after the pinned one
        shadowOf(works).receiveResult(write.intent, shadowOf(release).getResultCode(), shadowOf(release).getResultIntent());
        // The new article appears at row 1, after the pinned row 0, with the in-review status.
        Ui.until(() -> "新文章：春天的公园".equals(Ui.text(Ui.row(list, 1), R.id.tv_title)));
        assertEquals("审核中", Ui.text(Ui.row(list, 1), R.id.tv_status));
    }

    @Test
    public void missingTitleOrContentIsRefused() throws Exception {
        // Opened with only the work extra, so title and content start empty.
        ReleaseActivity release = start(new Intent().putExtra("work", "work"));
        // Publishing with neither title nor content fails on the title first.
        release.findViewById(R.id.bt_publish).performClick();
        Ui.toast("请输入标题");
        ((EditText) release.findViewById(R.id.et_title)).setText("只有标题");
        // With a title but no content, saving a draft is refused too, and nothing reaches the
        // table.
        release.findViewById(R.id.bt_draft).performClick();
        Ui.toast("请输入内容");
        assertEquals(0, Tables.count("articles", Tables.eq("title", "只有标题")));
    }

    @Test
    public void reviseADraft() throws Exception {
        // Opens draft 33 of user 1 for revision.
        ReleaseActivity release = start(new Intent().putExtra("revise", "0").putExtra("article_type", "0")
                .putExtra("articleId", "33").putExtra("userId", "1"));
        final EditText title = (EditText) release.findViewById(R.id.et_title);
        // The draft's title is loaded from the backend after the screen opens, so the test waits
        // for it.
        Ui.until(() -> "家庭宽带提速指南（草稿）".equals(title.getText().toString()));
        title.setText("家庭宽带提速指南");
        // Saving as a draft keeps status 2 and the loaded content, with only the title changed.
        release.findViewById(R.id.bt_draft).performClick();
        Ui.toast("修改成功");
        JsonObject article = Tables.first("articles", Tables.eq("articleid", "33"));
        assertEquals("家庭宽带提速指南", Tables.str(article, "title"));
        assertEquals("2", Tables.str(article, "status"));
        assertTrue(Tables.str(article, "content").contains("家庭宽带提速"));
    }

    @Test
    public void aRevisedDraftKeepsItsCover() throws Exception {
        final String cover = StubServer.address() + "/files/cover.png";
        // Gives draft 33 a cover before the screen loads it.
        Tables.update("articles", Tables.eq("articleid", "33"), a -> a.addProperty("cover1", cover));
        ReleaseActivity release = start(new Intent().putExtra("revise", "0").putExtra("article_type", "0")
                .putExtra("articleId", "33").putExtra("userId", "1"));
        final EditText title = (EditText) release.findViewById(R.id.et_title);
        // Waits for the draft to load; saving without touching any image must leave cover1 as it
        // was.
        Ui.until(() -> title.getText().length() > 0);
        release.findViewById(R.id.bt_draft).performClick();
        Ui.toast("修改成功");
        assertEquals(cover, Tables.str(Tables.first("articles", Tables.eq("articleid", "33")), "cover1"));
    }
}
