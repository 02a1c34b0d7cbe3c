/*
 * Shared base for fragments that gives them BaseActivity's toast, dialog and navigation helpers
 * through the host activity, and adds one-shot location lookups. startLocation lazily builds a
 * single LocationHelper whose listener forwards each fix to onLocationReceived. By default that
 * method stops updates, so each start yields one fix unless a subclass overrides it without
 * calling super.
 */
package com.dortanor.yuanqiutianxia.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dortanor.yuanqiutianxia.service.LocationHelper;
import com.dortanor.yuanqiutianxia.ui.view.ToastUtils;

public abstract class BaseFragment extends Fragment {

    private LocationHelper locationHelper;

    /**
     * 可在任意线程调用
     */
    protected void showToast(final String msg) {
        // getActivity() supplies both the UI thread and the context, so this must be called while
        // the fragment is attached.
        final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(activity.getApplicationContext(), msg, 2000);
            }
        });
    }

    /**
     * 同BaseActivity.showDialog："确定"回调onConfirm()
     */
    protected void showDialog(String title, String message, final BaseActivity.DialogListener listener) {
        new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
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
     * @param finish 是否关闭宿主Activity
     */
    protected void openActivity(Class<?> cls, Intent intent, boolean finish) {
        // Navigation runs through the host activity's context; finish closes the host activity,
        // not just this fragment.
        intent.setClass(getActivity(), cls);
        startActivity(intent);
        if (finish) {
            getActivity().finish();
        }
    }

    protected void openActivityAndFinish(Class<?> cls, boolean finish) {
        openActivity(cls, new Intent(), finish);
    }

    /**
     * 结果返回给本Fragment的onActivityResult
     */
    protected void openActivityForResult(Class<?> cls, Intent intent, int requestCode) {
        intent.setClass(getActivity(), cls);
        startActivityForResult(intent, requestCode);
    }

    protected void startLocation() {
        // The helper and its listener are created once and reused, and later calls only restart
        // it, so the listener is registered a single time.
        if (locationHelper == null) {
            locationHelper = new LocationHelper(getActivity());
            locationHelper.registerListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    onLocationReceived(location);
                }
            });
        }
        locationHelper.start();
    }

    protected void stopLocation() {
        // Does nothing if startLocation has never run.
        if (locationHelper != null) {
            locationHelper.stop();
        }
    }

    /**
     * 收到一次定位即停止，再次startLocation()重新定位
     */
    public void onLocationReceived(BDLocation location) {
        // Subclasses that override this to read the fix should call super or stopLocation, or
        // updates are not stopped here.
        stopLocation();
    }
}
