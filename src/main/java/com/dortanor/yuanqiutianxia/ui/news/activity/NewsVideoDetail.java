/*
 * Video-article version of ArticleDetailActivity. Its header holder has native praise and reply
 * views whose clicks go to the activity's click handler. showDetail fills the text fields, a
 * plain-text intro and the praise labels, then starts the video last. Comment paging and load
 * state go through NewsVideoDetailAdapter, and each showComments call also refreshes the
 * comment-count label from the base class's commentCount.
 */
package com.dortanor.yuanqiutianxia.ui.news.activity;

import android.text.Html;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.ui.news.adapter.NewsVideoDetailAdapter;
import com.dortanor.yuanqiutianxia.ui.news.entity.NewsComment;
import com.dortanor.yuanqiutianxia.ui.news.view.VideoNewsDetailHolder;
import com.dortanor.yuanqiutianxia.ui.view.CustomShapeView;
import com.dortanor.yuanqiutianxia.utils.DateUtil;
import com.dortanor.yuanqiutianxia.utils.ImageUtils;
import com.dortanor.yuanqiutianxia.utils.UrlUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频资讯详情：视频、简介、点赞、相关推荐、评论
 */
public class NewsVideoDetail extends ArticleDetailActivity {

    protected VideoNewsDetailHolder headerHolder;
    private NewsVideoDetailAdapter adapter;

    @Override
    protected int getHeaderLayout() {
        return R.layout.header_news_video;
    }

    @Override
    protected void initList() {
        headerHolder = new VideoNewsDetailHolder(headerView);
        // `this` is the base activity's click listener, so the praise and reply taps are handled
        // there.
        headerHolder.praise.setOnClickListener(this);
        headerHolder.reply.setOnClickListener(this);
        adapter = new NewsVideoDetailAdapter(this);
        adapter.addHeaderView(headerHolder);
        adapter.addRelevantHolder(relevantHolder);
        adapter.setOnCommentClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /** 头部的媒体部分：视频 */
    protected void showMedia(JSONObject fileds) throws JSONException {
        // This is called last in showDetail. A missing "videourl" throws JSONException to the
        // caller after the rest of the header is already filled. Playback starts at once, with a
        // standard MediaController attached.
        VideoView videoView = (VideoView) headerView.findViewById(R.id.vv_news_video);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(fileds.getString("videourl"));
        videoView.start();
    }

    @Override
    protected void showDetail(JSONObject fileds) throws JSONException {
        headerHolder.title.setText(fileds.getString("title"));
        headerHolder.authorName.setText(fileds.getString("nickname"));
        try {
            // A missing or non-numeric createtime is caught here and leaves the time blank, so the
            // praise labels and the video still load.
            headerHolder.newsTime.setText(DateUtil.getTimeAgo("yyyy-MM-dd", Long.parseLong(fileds.getString("createtime"))));
        } catch (Exception e) {
            headerHolder.newsTime.setText("");
        }
        headerHolder.authorIcon.setTag(UrlUtil.getKey(fileds.getString("photo")));
        ImageUtils.loadImage(this, headerHolder.authorIcon, CustomShapeView.Shape.CIRCULAR, fileds.getString("photo"));
        // Html.fromHtml drops the markup from the HTML content, so the intro is shown as trimmed
        // plain text.
        headerHolder.commentContent.setText(Html.fromHtml(fileds.getString("content")).toString().trim());
        // This sets the praise labels from the base class's praised and praiseCount as they stand
        // when the detail arrives.
        onPraised();
        showMedia(fileds);
    }

    @Override
    protected void showComments(List<NewsComment> comments, boolean append) {
        if (append) {
            adapter.addComments(comments);
        } else {
            adapter.setComments(comments);
        }
        // The label uses the base class's commentCount at the time of the call, not the number of
        // items in the adapter.
        headerHolder.commentCount.setText(commentCount + "条评论");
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
        // Both labels are rebuilt from the base state whenever a praise changes.
        headerHolder.praise.setText(praised ? "已赞" : "赞");
        headerHolder.like.setText(String.valueOf(praiseCount));
    }
}
