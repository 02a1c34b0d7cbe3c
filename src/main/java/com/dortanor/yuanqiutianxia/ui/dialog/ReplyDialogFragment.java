/*
 * Bottom-anchored input dialog that passes non-empty, trimmed text to an OnReplyListener. Its
 * window stays full-width at the screen bottom, and the keyboard is forced open without resizing
 * the window. Callers therefore shift the window above the keyboard with moveAboveKeyboardDelayed.
 */
package com.dortanor.yuanqiutianxia.ui.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dortanor.yuanqiutianxia.R;

/**
 * 底部评论输入框
 */
public class ReplyDialogFragment extends DialogFragment implements View.OnClickListener {

    private EditText inputText;
    private OnReplyListener replyListener;
    /**
     * Uses the constructing thread's looper, so the fragment must be built on a thread that has
     * one, normally the main thread.
     */
    private Handler handler = new Handler();

    public static ReplyDialogFragment getInstance() {
        return new ReplyDialogFragment();
    }

    public void setReplyListener(OnReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    /**
     * 键盘弹出后，稍后把输入框移到键盘上方
     */
    public void moveAboveKeyboardDelayed(final int offset) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The dialog may be gone when the 100 ms delay ends; in that case the move is
                // skipped.
                if (getDialog() != null) {
                    Window window = getDialog().getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    // With BOTTOM gravity, y is the offset up from the bottom edge, so offset
                    // should be the keyboard height in pixels.
                    params.y = offset;
                    window.setAttributes(params);
                }
            }
        }, 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_reply, container, false);
        inputText = (EditText) view.findViewById(R.id.et_reply);
        view.findViewById(R.id.tv_send).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        // ADJUST_NOTHING keeps the keyboard from resizing or panning the window, which is why the
        // position is set by hand.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onClick(View v) {
        String content = inputText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getContext(), "评论内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // replyListener must be set before send is tapped; this method neither dismisses the
        // dialog nor clears the text.
        replyListener.onReply(content);
    }

    public interface OnReplyListener {
        void onReply(String reply);
    }
}
