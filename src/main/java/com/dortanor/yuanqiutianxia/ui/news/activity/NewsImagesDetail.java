/*
 * Reuses the video news detail screen and swaps only its header: a different header layout, and in
 * showMedia a pager of images.
 */
package com.dortanor.yuanqiutianxia.ui.news.activity;

import android.support.v4.view.ViewPager;

import com.google.gson.reflect.TypeToken;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.ui.news.adapter.NewsImagesDetailAdapter;
import com.dortanor.yuanqiutianxia.ui.news.entity.NewsImage;
import com.dortanor.yuanqiutianxia.utils.GsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图集资讯详情：与视频详情相同，头部的媒体换成图片翻页
 */
public class NewsImagesDetail extends NewsVideoDetail {

    @Override
    protected int getHeaderLayout() {
        return R.layout.header_news_images;
    }

    @Override
    protected void showMedia(JSONObject fileds) throws JSONException {
        // Maps the images array in fileds to NewsImage items through Gson. A missing images key
        // makes getJSONArray throw JSONException, which showMedia passes on to its caller.
        List<NewsImage> images = GsonUtil.fromJsonList(fileds.getJSONArray("images").toString(), new TypeToken<List<NewsImage>>() {
        }.getType());
        NewsImagesDetailAdapter imagesAdapter = new NewsImagesDetailAdapter(this);
        imagesAdapter.setImages(images);
        ((ViewPager) headerView.findViewById(R.id.vp_news_images)).setAdapter(imagesAdapter);
    }
}
