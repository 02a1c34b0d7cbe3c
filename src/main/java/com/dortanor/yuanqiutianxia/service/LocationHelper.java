/*
 * Wraps one LocationClient, created in the constructor with a lazily built default option, and
 * exposes listener registration, option replacement and start/stop. Callers register a
 * BDLocationListener, then call start; results reach that listener until stop is called. setOption
 * stops a running client before swapping options, so start must be called again afterwards for the
 * new option to take effect.
 */
package com.dortanor.yuanqiutianxia.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {
    private LocationClient client = null;

    /**
     * Guards client creation and start/stop only; registerListener, unregisterListener and
     * setOption run without it.
     */
    private Object lock = new Object();

    private LocationClientOption option;

    private LocationClientOption defaultOption;

    public LocationHelper (Context context) {
        synchronized (lock) {
            // The default option is applied here, but the option field stays null, so getOption
            // returns null until setOption succeeds.
            if (client == null) {
                client = new LocationClient(context);
                client.setLocOption(getDefaultOption());
            }
        }
    }

    /**
     * 回调监听定位请求
     */
    public boolean registerListener(BDLocationListener listener) {
        boolean isSuccess = false;
        // A null listener is ignored and reported as false.
        if (listener != null) {
            client.registerLocationListener(listener);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 设置定位参数
     */
    public boolean setOption(LocationClientOption option) {
        boolean isSuccess = false;
        if (option != null) {
            // The client is stopped but not restarted, so the new option applies only after a
            // later start().
            if (client.isStarted()) {
                client.stop();
            }
            this.option = option;
            client.setLocOption(option);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 定位参数设置
     */
    public LocationClientOption getDefaultOption() {
        // Built once and cached; every call returns the same instance, so changes a caller makes
        // to the returned object change the option the client was given.
        if (defaultOption == null) {
            defaultOption = new LocationClientOption();
            defaultOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            defaultOption.setCoorType("bd09ll");
            defaultOption.setIsNeedAddress(true);
            defaultOption.setIsNeedLocationDescribe(true);
            defaultOption.setNeedDeviceDirect(false);
            defaultOption.setLocationNotify(false);
            defaultOption.setIgnoreKillProcess(true);
            defaultOption.setIsNeedLocationDescribe(true);
            defaultOption.setIsNeedLocationPoiList(true);
            defaultOption.SetIgnoreCacheException(false);
            defaultOption.setIsNeedAltitude(false);
        }
        return defaultOption;
    }

    /**
     * 取消监听定位结果回调
     */
    public void unregisterListener(BDLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    /**
     * 开启定位
     */
    public void start() {
        synchronized (lock) {
            // The isStarted checks make repeated start or stop calls do nothing.
            if (client != null && !client.isStarted()) {
                client.start();
            }
        }
    }

    /**
     * 停止定位
     */
    public void stop() {
        synchronized (lock) {
            if (client != null && client.isStarted()) {
                client.stop();
            }
        }
    }

    /**
     * 获取当前定位参数
     */
    public LocationClientOption getOption() {
        return option;
    }
}
