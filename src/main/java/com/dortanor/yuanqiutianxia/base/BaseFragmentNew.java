/*
 * Abstract base for support-library fragments. onCreateView inflates the layout id the subclass
 * gives, stores the root in contentView, then calls initData, so subclasses can look up their
 * views through contentView inside initData. The other helpers act through the host activity. They
 * post a toast or an activity switch to the UI thread, show a two-button confirm dialog that
 * reports the choice through DialogCallback, and start an activity whose result returns to this
 * fragment.
 */
package com.dortanor.yuanqiutianxia.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortanor.yuanqiutianxia.ui.view.ToastUtils;

public abstract class BaseFragmentNew extends Fragment {

    /**
     * Only the two dialog buttons call these methods: onConfirm for the positive button and
     * onCancel for the negative one.
     */
    public interface DialogCallback {
        void onConfirm();

        void onCancel();
    }

    protected View contentView;

    public abstract int getLayoutId();

    public abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        contentView = inflater.inflate(getLayoutId(), container, false);
        // initData runs before the view is returned, so it sees contentView already set but runs
        // before onViewCreated or any later lifecycle callback.
        initData();
        return contentView;
    }

    /**
     * 可在任意线程调用
     */
    protected void showToast(final String msg) {
        final Activity activity = getActivity();
        // runOnUiThread runs the block at once when called on the UI thread, and otherwise queues
        // it there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(activity.getApplicationContext(), msg, 2000);
            }
        });
    }

    /**
     * "确定"回调onConfirm()，"取消"回调onCancel()
     */
    protected void showConfirmDialog(String title, String message, final DialogCallback callback) {
        new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .show();
    }

    /**
     * 可在任意线程调用
     *
     * @param finish 是否关闭宿主Activity
     */
    protected void navigateTo(final Class<?> cls, final Intent intent, final boolean finish) {
        final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The caller's intent is changed in place: its component is set to cls, which
                // replaces any target it already had.
                intent.setClass(activity, cls);
                activity.startActivity(intent);
                if (finish) {
                    // finish is called after startActivity, so the host closes while the new
                    // activity opens.
                    activity.finish();
                }
            }
        });
    }

    /**
     * 结果返回给本Fragment的onActivityResult
     */
    protected void navigateTo(Class<?> cls, Intent intent, int requestCode) {
        // Unlike the other overload, this one runs on the calling thread and never finishes the
        // host.
        intent.setClass(getActivity(), cls);
        startActivityForResult(intent, requestCode);
    }
}
