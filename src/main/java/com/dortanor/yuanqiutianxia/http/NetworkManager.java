/*
 * Wraps one shared OkHttp client for the app's form, multipart and plain requests. Most callers
 * build a form with buildCommonParams, add their own fields and pass it to postForm, which goes
 * through postBody. That path runs the call on OkHttp's threads, reads the body there, and posts
 * success or failure to the main thread through a main-looper Handler. postSync blocks and returns
 * the body or null, getAsync leaves threading to its caller, and createProgressRequestBody streams
 * a file while reporting the bytes left.
 */
package com.dortanor.yuanqiutianxia.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dortanor.yuanqiutianxia.utils.Logger;
import com.dortanor.yuanqiutianxia.utils.NetworkUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class NetworkManager {

    public interface ProgressListener {
        void onProgress(long totalBytes, long remainingBytes, boolean done);
    }

    /**
     * Lazily created process-wide instance; getInstance is synchronized, so concurrent first calls
     * create only one.
     */
    private static NetworkManager instance;

    /**
     * A single client lets all requests share its connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so Runnables posted from OkHttp threads run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    /**
     * 预置公共参数 origin、extend_flag、extend
     */
    public FormBody.Builder buildCommonParams() {
        return new FormBody.Builder()
                .add("origin", NetworkUtil.getOrigin())
                .add("extend_flag", NetworkUtil.getExtendFlag())
                .add("extend", NetworkUtil.getExtend());
    }

    public void postForm(String url, FormBody.Builder form, ResponseCallback callback) {
        postBody(url, form.build(), callback);
    }

    /**
     * 异步POST，回调在主线程；非2xx响应按失败处理
     */
    public void postBody(String url, RequestBody body, final ResponseCallback callback) {
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status becomes an IOException so it takes the same failure path as
                    // network errors; for example, a 500 reply arrives as "HTTP 500".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body must be read here, before finally closes the response; only the
                    // resulting string crosses to the main thread.
                    final String result = response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (IOException e) {
                    deliverFailure(callback, call, e);
                } finally {
                    // Closing in finally releases the connection whether the body was read or an
                    // exception was thrown.
                    response.close();
                }
            }
        });
    }

    private void deliverFailure(final ResponseCallback callback, final Call call, final IOException e) {
        Logger.log("request failed: " + call.request().url() + " " + e);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(call.request(), e);
            }
        });
    }

    /**
     * 同步POST（工作线程调用），失败返回null
     */
    public String postSync(String url, RequestBody body) {
        Response response = null;
        try {
            // execute() blocks the calling thread, and Android refuses network I/O on the main
            // thread, so this needs a worker thread.
            response = client.newCall(new Request.Builder().url(url).post(body).build()).execute();
            // A non-2xx status yields null, the same as an I/O error, so the return value does not
            // tell the two apart.
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            Logger.log("request failed: " + url + " " + e);
            return null;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * 异步GET，回调在OkHttp线程
     */
    public void getAsync(String url, Callback callback) {
        // Unlike postBody, the callback runs on an OkHttp thread and receives the raw Response,
        // which it must read fully or close.
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    /**
     * 上传文件：commandtype、userid 与文件(file)
     */
    public void uploadFile(String url, String commandType, File file, String userId, ResponseCallback callback) {
        // The file part is sent as application/octet-stream under its own file name; the body goes
        // through postBody, so results arrive on the main thread.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("commandtype", commandType)
                .addFormDataPart("userid", userId)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        postBody(url, body, callback);
    }

    /**
     * 带进度的文件请求体，listener在写出线程回调(总字节数, 剩余字节数, 是否完成)
     */
    public static RequestBody createProgressRequestBody(final MediaType contentType, final File file, final ProgressListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = Okio.source(file);
                try {
                    Buffer buffer = new Buffer();
                    long total = contentLength();
                    long remaining = total;
                    long read;
                    // Each read moves up to 2048 bytes. For example, a 5000-byte file reports
                    // remaining 2952, then 904, then 0 with done true. An empty file never enters
                    // the loop, so the listener is not called.
                    while ((read = source.read(buffer, 2048)) != -1) {
                        sink.write(buffer, read);
                        remaining -= read;
                        listener.onProgress(total, remaining, remaining == 0);
                    }
                } finally {
                    source.close();
                }
            }
        };
    }
}
