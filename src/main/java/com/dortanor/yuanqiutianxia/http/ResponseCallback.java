/*
 * Result of a postBody request; both methods are delivered on the main thread.
 */
package com.dortanor.yuanqiutianxia.http;

import java.io.IOException;

import okhttp3.Request;

/**
 * 网络请求回调，在主线程执行
 */
public interface ResponseCallback {
    void onSuccess(String body);

    void onFailure(Request request, IOException e);
}
