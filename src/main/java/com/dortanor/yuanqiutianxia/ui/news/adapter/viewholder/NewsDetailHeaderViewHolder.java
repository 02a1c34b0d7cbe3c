/*
 * Drives the article header of a news detail list: title and author views, plus a WebView that
 * renders the body through a bundled HTML page. Calling setWebviewContent stores the body and
 * loads that page. Page script, through the bridge object registered as htmlInfo, can read the
 * body back with initHtml, ask the host for praise status and count, and report taps. When the
 * page finishes, network images are released and the host's Callback is told the page has loaded.
 * Links to bundled assets stay in the WebView, and other URLs go to an external app.
 */
package com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.utils.Logger;

public class NewsDetailHeaderViewHolder extends RecyclerView.ViewHolder {


    public LinearLayout header;
    public TextView title;
    public ImageView authorIcon;
    public TextView authorName;
    public TextView newsTime;

    /**
     * Body stored by setWebviewContent and returned to page script by initHtml; it is null until
     * the first store.
     */
    private String htmlContent;
    public WebView webView;
    /**
     * Host set through setCallback. onPageFinished skips it when null, but the bridge methods call
     * it directly, so it needs to be set before the page can call back.
     */
    private Callback callback;
    private float headerHeight = 0;

    @SuppressLint("JavascriptInterface")
    public NewsDetailHeaderViewHolder(View itemView) {
        super(itemView);
        header = (LinearLayout) itemView.findViewById(R.id.ll_news_header);
        title = (TextView) itemView.findViewById(R.id.tv_news_title);
        authorIcon = (ImageView) itemView.findViewById(R.id.iv_author_icon);
        authorName = (TextView) itemView.findViewById(R.id.tv_author_name);
        newsTime = (TextView) itemView.findViewById(R.id.tv_news_time);
        webView = (WebView) itemView.findViewById(R.id.wv_news_content);
        initWebView();
    }


    @JavascriptInterface
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);                 //设置是否使用JavaScript。默认false。
        settings.setDefaultTextEncodingName("utf-8");          //设置WebView内容的编码
        settings.setLoadsImagesAutomatically(true);            //自动加载图片
        settings.setUseWideViewPort(true);                      //如果为true,WebView会支持HTML的 "viewport "标签,或者在WideViewPort模式使用视窗在全宽度.
        settings.setLoadWithOverviewMode(true);                 //页面全屏显示 如果为true,WebView会用覆盖模式加载页面(即线缩小内容以适应屏幕宽度.)
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);  //提高渲染优先级
        settings.setPluginState(WebSettings.PluginState.ON);      //启用插件
        settings.setBlockNetworkImage(true);                 //先不加载网络图片，页面加载完成后再放开
        settings.setSupportZoom(true);                       //支持缩放
        settings.setBuiltInZoomControls(true);               //启用内置缩放控制
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);             //隐藏缩放控件
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);   //兼容模式下允许https页面加载http图片等资源
        }

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);   //设置页面自适应屏幕
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setSaveEnabled(false);                            //不保存WebView状态
        webView.setBackgroundColor(Color.TRANSPARENT);  // 设置透明背景色
        webView.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {    // 17 以下页面脚本可经反射调用桥接对象的任意方法
            // Public methods marked @JavascriptInterface become callable from page script as
            // htmlInfo.name, and they run on a background bridge thread rather than the main
            // thread. Below API 17 nothing is registered, so those calls have no target.
            webView.addJavascriptInterface(this, "htmlInfo");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressLint("LongLogTag")
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.setVisibility(View.VISIBLE);
                settings.setBlockNetworkImage(false);
                // Stops the parent RecyclerView from intercepting drags and pinches, so they reach
                // the page instead of scrolling the list.
                view.requestDisallowInterceptTouchEvent(true);
                view.requestFocusFromTouch();
                // The null check lets the page finish loading before any host has registered.
                if (callback != null){
                    callback.onPageLoaded();
                }
                // Content height is in CSS pixels, and multiplying by the scale gives screen
                // pixels; for example, 1200 at scale 1.5 logs 1800.0.
                Logger.logInfo("NewsDetailHeaderViewHolder","onPageFinished height :" + view.getContentHeight() * view.getScale());
            }
            @SuppressLint("LongLogTag")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Bundled asset pages navigate inside the WebView, any other non-null URL goes to
                // an external app, and a null URL is only logged. Returning true in every case
                // means the WebView never follows the link on its own.
                if (url != null && url.startsWith("file:///android_asset/")) {
                    view.loadUrl(url);
                } else if (url != null) {
                    openExternally(view, url);
                }
                Logger.logInfo("NewsDetailHeaderViewHolder","shouldOverrideUrlLoading");
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            @SuppressLint("LongLogTag")
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                Logger.logInfo("NewsDetailHeaderViewHolder","onShowCustomView");
            }
        });
    }

    /**
     * ACTION_VIEW hands the URL to an installed app that handles its scheme. NEW_TASK is required
     * when the context is not an Activity. If no app matches, the exception is caught and logged,
     * and the tap does nothing.
     */
    private static void openExternally(WebView view, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.logInfo("NewsDetailHeaderViewHolder", "no activity for url");
        }
    }

    @JavascriptInterface
    public void setHeight(String result){
        if (!TextUtils.isEmpty(result)){
        }
        Logger.logInfo("NewsDetailHeaderViewHolder","网页返回 height：" + result);
    }


    /**
     * Replaces any earlier host; later page loads and bridge calls go to the new one.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public String initHtml() {
        return htmlContent;
    }

    @JavascriptInterface
    public void setWebviewContent(String content) {
       htmlContent = content;
        Logger.logInfo("NewsDetailHeaderViewHolder", content);
        // htmlContent is set before this load, so it is already in place for any initHtml call the
        // loaded page makes.
        webView.loadUrl("file:///android_asset/article.html");
    }
    @JavascriptInterface
    public void callback1(String getData) {

    }
    @JavascriptInterface
    public int callback() {
        Logger.logInfo("NewsDetailHeaderViewHolder", "网页回调：callback");
        return callback.getPraiseStatus();
    }

    @JavascriptInterface
    public int praise() {
        Logger.logInfo("NewsDetailHeaderViewHolder", "网页回调：praise");
       return callback.getPraiseCount();
    }

    @JavascriptInterface
    public void nopraise(){
        callback.onNoPraise();
        Logger.logInfo("NewsDetailHeaderViewHolder","网页回调：nopraise");
    }

    @JavascriptInterface
    public void toPersonal(){
        callback.openPersonal();
        Logger.logInfo("NewsDetailHeaderViewHolder","网页回调：toPersonal");
    }

    /**
     * Implemented by the host. The two getters supply values to page script, onPageLoaded fires
     * from onPageFinished, and onNoPraise and openPersonal relay page events.
     */
    public interface Callback {
        int getPraiseStatus();
        int getPraiseCount();
        void onNoPraise();
        void onPageLoaded();
        void openPersonal();
    }
}
