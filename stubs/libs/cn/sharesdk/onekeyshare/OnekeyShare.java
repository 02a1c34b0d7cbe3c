// Stand-in for ShareSDK's OnekeyShare (not served by the registry): show(Context) hands the title, text and url to
// Android's share chooser (ACTION_SEND) and reports onComplete to the callback. The fields a plain-text share has
// no place for (title url, image url, comment, site, site url, SSO) are accepted and left out.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

    private String title;
    private String text;
    private String url;
    private PlatformActionListener callback;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(text) ? url : text + "\n" + url);
        context.startActivity(Intent.createChooser(send, "分享"));
        if (callback != null) {
            callback.onComplete(null, Platform.ACTION_SHARE, new HashMap<String, Object>());
        }
    }
}
