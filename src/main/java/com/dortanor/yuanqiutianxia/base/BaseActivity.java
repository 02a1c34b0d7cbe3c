/*
 * Shared base for the app's activities. It gives subclasses toasts that can be shown from any
 * thread, a two-button dialog and shortcuts for starting other activities. The dialog reports
 * through DialogListener. Each openActivity variant points an Intent at a target class before
 * starting it, and some can finish this activity afterwards.
 */
package com.dortanor.yuanqiutianxia.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.dortanor.yuanqiutianxia.ui.view.ToastUtils;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Each button tap calls one of these; dismissing the dialog another way, such as with back,
     * calls neither.
     */
    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * 可在任意线程调用
     */
    protected void showToast(final String msg) {
        // Posting through runOnUiThread lets worker threads, such as raw OkHttp callbacks, show
        // toasts; on the main thread it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(getApplicationContext(), msg, 2000);
            }
        });
    }

    /**
     * "确定"为negative按钮，回调onConfirm()；"取消"回调onCancel()
     */
    protected void showDialog(String title, String message, final DialogListener listener) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm();
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    /**
     * @param finish 是否关闭当前页面
     */
    protected void openActivity(Class<?> cls, Intent intent, boolean finish) {
        // setClass overwrites any component already on the intent, so callers can pre-fill extras
        // and let this method pick the target.
        intent.setClass(this, cls);
        startActivity(intent);
        if (finish) {
            finish();
        }
    }

    protected void openActivityAndFinish(Class<?> cls, boolean finish) {
        openActivity(cls, new Intent(), finish);
    }

    protected void openActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(this, cls), requestCode);
    }

    protected void openActivityForResultWithIntent(Class<?> cls, Intent intent, int requestCode) {
        intent.setClass(this, cls);
        startActivityForResult(intent, requestCode);
    }
}
