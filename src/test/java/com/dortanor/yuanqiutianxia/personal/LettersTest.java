/*
 * Drives the private-letter screens of user 1 under Robolectric against the stub backend, checking
 * both what the lists show and what the backend's letters table holds afterwards. Each test starts
 * the backend and logs in first, so the conversation list, opened the way the my tab opens it, and
 * the chat screen, opened directly with the extras the list would pass, both see the same seeded
 * letters. One test covers the conversation list: tapping a row and deleting a whole conversation.
 * The other covers a single chat: paging older letters on pull, sending and deleting one letter.
 * Each delete dialog is answered through confirm.
 */
package com.dortanor.yuanqiutianxia.personal;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.TestSupport;
import com.dortanor.yuanqiutianxia.ui.personal.activity.MessageActivity;
import com.dortanor.yuanqiutianxia.ui.personal.activity.MessageListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Tables;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Private letters of user 1: conversations, one conversation (older pages on pull), send, delete one, delete all. */
@RunWith(RobolectricTestRunner.class)
public class LettersTest {

    @Before
    public void login() {
        // Started before login and before any screen is built, so every request the screens send,
        // and every Tables read, goes to the freshly started backend.
        TestSupport.startBackend();
        TestSupport.login(RuntimeEnvironment.getApplication(), "1");
    }

    /**
     * The confirming button of these dialogs is the negative one, as its label notes; it acts on
     * the latest dialog, so it must follow the long press that opened it.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // 确定
    }

    @Test
    public void conversationsOpenAndDeleteAWholeOne() {
        // Ui.fromMyTab taps the letters entry on the my tab and returns the Intent that tap
        // started; the list screen is built from it as the app would build it.
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class, Ui.fromMyTab("1", R.id.chit_message)).setup().get();
        // Waits, up to the helper's timeout, until exactly 3 conversations are loaded and laid
        // out.
        RecyclerView rows = Ui.rows((RecyclerView) list.findViewById(R.id.rv_message), 3);
        assertEquals("李四", Ui.text(Ui.row(rows, 0), R.id.tv_name));
        assertEquals("期待你的稿件", Ui.text(Ui.row(rows, 2), R.id.tv_content));
        Ui.row(rows, 2).performClick();
        // The tap must start the chat with user 1 as originator and user 2 as the reply side,
        // carrying user 2's nickname.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("originatorid"));
        assertEquals("2", open.getStringExtra("replyid"));
        assertEquals("体育小编", open.getStringExtra("nickName"));

        Ui.row(rows, 1).performLongClick();                  // 张三
        confirm();
        Ui.toast("删除成功");
        // Deleting the middle conversation shrinks the list from 3 to 2 rows, so the former third
        // row moves up to position 1.
        Ui.rows(rows, 2);
        assertEquals("体育小编", Ui.text(Ui.row(rows, 1), R.id.tv_name));
    }

    @Test
    public void readOlderSendAndDeleteOne() throws Exception {
        Intent intent = new Intent().putExtra("originatorid", "1").putExtra("replyid", "2").putExtra("nickName", "体育小编");
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        // The first page holds 15 letters, the newest at position 0.
        RecyclerView messages = Ui.rows((RecyclerView) chat.findViewById(R.id.rv_message), 15);
        assertEquals("期待你的稿件", Ui.text(Ui.row(messages, 0), R.id.tv_content));
        // The pull calls the refresh listener, which here loads older letters: the count rises
        // from 15 to 17 and the oldest letter ends at the last position, 16.
        Ui.pull((SwipeRefreshLayout) chat.findViewById(R.id.refresh_layout));
        Ui.rows(messages, 17);
        assertEquals("你好，想投稿一篇体育稿件", Ui.text(Ui.row(messages, 16), R.id.tv_content));

        // A send with the field still empty only shows a toast.
        chat.findViewById(R.id.bt_message).performClick();
        Ui.toast("输入内容");
        EditText input = (EditText) chat.findViewById(R.id.et_message);
        input.setText("下周见");
        chat.findViewById(R.id.bt_message).performClick();
        // The sent letter becomes the newest row; the field is then cleared and the backend holds
        // it with user 1 as originator.
        Ui.until(() -> "下周见".equals(Ui.text(Ui.row(messages, 0), R.id.tv_content)));
        assertEquals("", input.getText().toString());
        assertEquals("1", Tables.str(Tables.first("letters", Tables.eq("content", "下周见")), "originatorId"));

        // Deleting the newest letter puts the previous newest back at position 0 and removes the
        // letter's row from the table.
        Ui.row(messages, 0).performLongClick();
        confirm();
        Ui.until(() -> "期待你的稿件".equals(Ui.text(Ui.row(messages, 0), R.id.tv_content)));
        assertEquals(0, Tables.count("letters", Tables.eq("content", "下周见")));
    }
}
