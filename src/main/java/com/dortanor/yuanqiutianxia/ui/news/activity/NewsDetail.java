/*
 * Text-article version of ArticleDetailActivity: it supplies the header layout, builds a
 * NewsDetailAdapter holding the header and relevant-items holders, and fills the header from the
 * article JSON, with the body passed to the holder's web view. Comment paging and load state are
 * delegated to the adapter. It also serves as the header holder's Callback, reporting praise state
 * and count and handling praise and author-page requests. The requests that act on the activity
 * are posted to the main thread.
 */
package com.dortanor.yuanqiutianxia.ui.news.activity;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.ui.news.adapter.NewsDetailAdapter;
import com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder.NewsDetailHeaderViewHolder;
import com.dortanor.yuanqiutianxia.ui.news.entity.NewsComment;
import com.dortanor.yuanqiutianxia.ui.view.CustomShapeView;
import com.dortanor.yuanqiutianxia.utils.DateUtil;
import com.dortanor.yuanqiutianxia.utils.ImageUtils;
import com.dortanor.yuanqiutianxia.utils.Logger;
import com.dortanor.yuanqiutianxia.utils.UrlUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文字资讯详情：网页正文（assets/article.html）、相关推荐、评论
 */
public class NewsDetail extends ArticleDetailActivity implements NewsDetailHeaderViewHolder.Callback {

    private NewsDetailAdapter adapter;
    private NewsDetailHeaderViewHolder headerHolder;

    @Override
    protected int getHeaderLayout() {
        return R.layout.header_news_detail;
    }

    @Override
    protected void initList() {
        // headerView and relevantHolder come from the base class and must exist before initList
        // runs. The header holder is wired first so that the adapter receives a ready holder.
        headerHolder = new NewsDetailHeaderViewHolder(headerView);
        headerHolder.setCallback(this);
        adapter = new NewsDetailAdapter(this);
        adapter.addHeaderView(headerHolder);
        adapter.addRelevantView(relevantHolder);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void showDetail(JSONObject fileds) throws JSONException {
        headerHolder.title.setText(fileds.getString("title"));
        headerHolder.authorName.setText(fileds.getString("nickname"));
        try {
            // createtime is parsed as a long timestamp. Any failure, including a missing key
            // (JSONException is caught here as an Exception), leaves the time blank instead of
            // aborting showDetail.
            headerHolder.newsTime.setText(DateUtil.getTimeAgo("yyyy-MM-dd", Long.parseLong(fileds.getString("createtime"))));
        } catch (Exception e) {
            headerHolder.newsTime.setText("");
        }
        headerHolder.authorIcon.setTag(UrlUtil.getKey(fileds.getString("photo")));
        ImageUtils.loadImage(this, headerHolder.authorIcon, CustomShapeView.Shape.CIRCULAR, fileds.getString("photo"));
        // The article body string goes to the holder's web view as it is.
        headerHolder.setWebviewContent(fileds.getString("content"));
    }

    @Override
    protected void showComments(List<NewsComment> comments, boolean append) {
        if (append) {
            adapter.appendComments(comments);
        } else {
            adapter.setComments(comments);
        }
    }

    @Override
    protected void setLoadState(int state) {
        adapter.setLoadState(state);
    }

    @Override
    protected int getLoadState() {
        return adapter.getLoadState();
    }

    @Override
    protected void onPraised() {
        // 让网页重新读取点赞状态和数量
        headerHolder.webView.loadUrl("javascript:showPraise()");
    }

    @Override
    public int getPraiseStatus() {
        // The praised flag from the base class, reported as an int: 1 when praised, 0 when not.
        return praised ? 1 : 0;
    }

    @Override
    public int getPraiseCount() {
        return praiseCount;
    }

    @Override
    public void onNoPraise() {
        // 网页的脚本线程回调，转到主线程
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This calls the base class praise() on the UI thread. Per the existing comment,
                // the callback arrives on the page's script thread.
                praise();
            }
        });
    }

    @Override
    public void onPageLoaded() {
        Logger.log("资讯正文加载完成");
    }

    @Override
    public void openPersonal() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The qualified super call reaches the base implementation. A plain openPersonal()
                // call here would call this override again.
                NewsDetail.super.openPersonal();
            }
        });
    }
}
