/*
 * Shows a list of related news items in a RecyclerView, with a load-more footer appended once
 * there are more than 9 items. getItemViewType returns 1 for every item and -30000 only for that
 * footer, and onCreateViewHolder maps each type to a layout and holder and attaches this adapter
 * as the click listener on item rows. onBindViewHolder fills whichever holder class it receives,
 * greys the titles of articles in readArticles, and loads cover images from the shared bitmap
 * cache or, on a miss, through ImageUtils. onClick records the clicked article as read, refreshes
 * the list and forwards the click to the ItemActionListener.
 */
package com.dortanor.yuanqiutianxia.ui.news.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.ui.listener.ItemActionListener;
import com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder.NewsImg1ViewHolder;
import com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder.NewsImg3ViewHolder;
import com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder.NewsVideoViewHolder;
import com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder.NewsViewHolder;
import com.dortanor.yuanqiutianxia.ui.news.entity.News;
import com.dortanor.yuanqiutianxia.ui.news.view.FooterViewHolder;
import com.dortanor.yuanqiutianxia.ui.view.CustomShapeView;
import com.dortanor.yuanqiutianxia.utils.DateUtil;
import com.dortanor.yuanqiutianxia.utils.ImageUtils;
import com.dortanor.yuanqiutianxia.utils.Logger;
import com.dortanor.yuanqiutianxia.utils.UrlUtil;
import com.dortanor.yuanqiutianxia.utils.XCCacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelevantAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private final String tag = "NewsAdapter";
    private List<News> news = null;
    /**
     * Holds the ids of articles the user has clicked; the presence of a key alone marks the
     * article as read, and the value is never checked.
     */
    private Map<String, Boolean> readArticles = null;
    private Context context;
    private int loadState = 0;
    private Handler handler = null;
    /**
     * Items whose id equals this show the obvious marker; the empty starting value matches only an
     * empty id.
     */
    private String selectedArticleId = "";
    private ItemActionListener listener;
    /**
     * Shared instance from XCCacheManager.getInstance, checked before any network image load.
     */
    XCCacheManager cacheManager;

    public RelevantAdapter(Context context) {
        this.context = context;
        cacheManager = XCCacheManager.getInstance(context);
        news = new ArrayList<>();
        readArticles = new HashMap<>();
        handler = new Handler();
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not seen until setNews is called again; the argument must not be null.
     */
    public void setNews(List<News> news) {
        this.news.clear();
        this.news.addAll(news);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (news != null) {
            // Worked count: 12 items give 13 rows, the last one a footer, while 9 or fewer items
            // get no footer.
            if (news.size() > 9) {
                count = news.size() + 1;
            } else {
                count = news.size();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        // With 12 items, position 12 is the last of 13 rows and becomes the footer; every other
        // position is type 1.
        if (position + 1 == getItemCount() && getItemCount() > 9) {
            type = -30000;
        } else {
            type = 1;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 相关推荐
        if (holder instanceof NewsViewHolder && news.size() > 0) {
            News n = news.get(position);
            NewsViewHolder tempHolder = (NewsViewHolder) holder;
            // 是否已经读过
            if (readArticles.containsKey(n.getArticleId())) {
                tempHolder.title.setTextColor(context.getResources().getColor(R.color.text_gray));
            } else {
                tempHolder.title.setTextColor(context.getResources().getColor(R.color.text_black4));
            }
            tempHolder.itemView.setTag(n);
            tempHolder.title.setText(n.getTitle());
            tempHolder.author.setText(n.getNickname());
            // createtime is parsed as a number; a null or non-numeric value throws, and the time
            // is left blank.
            try {
                tempHolder.createTime.setText(DateUtil.getTimeAgo("yyyy-MM-dd", Long.parseLong(n.getCreatetime())));
            } catch (Exception e) {
                tempHolder.createTime.setText("");
            }
            // The delete button carries the item so that onClick can identify it, and clicks there
            // are dispatched as an item action.
            tempHolder.delete.setTag(n);
            tempHolder.delete.setOnClickListener(this);
        } else if (holder instanceof NewsImg1ViewHolder && news.size() > 0) {
            News n = news.get(position);
            final NewsImg1ViewHolder tempHolder = (NewsImg1ViewHolder) holder;
            // 是否已经读过
            if (readArticles.containsKey(n.getArticleId())) {
                tempHolder.title.setTextColor(context.getResources().getColor(R.color.text_gray));
            } else {
                tempHolder.title.setTextColor(context.getResources().getColor(R.color.text_black4));
            }
            tempHolder.itemView.setTag(n);

            tempHolder.title.setText(n.getTitle());
            // obvious is shown for the selected article and hidden otherwise, so a recycled holder
            // does not keep an old marker.
            if (n.getArticleid().equals(selectedArticleId)) {
                tempHolder.obvious.setVisibility(View.VISIBLE);
            } else {
                tempHolder.obvious.setVisibility(View.GONE);
            }
            tempHolder.author.setText(n.getNickname());
            try {
                tempHolder.createTime.setText(DateUtil.getTimeAgo("yyyy-MM-dd", Long.parseLong(n.getCreatetime())));
            } catch (Exception e) {
                e.printStackTrace();
                tempHolder.createTime.setText("");
            }
            // Empty covers and placeholder paths containing "default_cover" hide the image and
            // clear its bitmap; the return skips the cache lookup and the final VISIBLE below.
            if (TextUtils.isEmpty(n.getCover1()) || n.getCover1().indexOf("default_cover") != -1 || n.getCover1().indexOf("default_cover1") != -1) {
                tempHolder.image.setVisibility(View.GONE);
                tempHolder.image.setImageBitmap(null);
                return;
            }
            // The tag is set to the cover's key before either the cached or the loaded bitmap is
            // applied.
            tempHolder.image.setTag(UrlUtil.getKey(n.getCover1()));
            // Cache first: on a hit the bitmap is shown directly, without calling ImageUtils.
            Bitmap bitmap = cacheManager.getBitmap(n.getCover1());
            if (bitmap != null) {
                Logger.logInfo(tag, "读取本地缓存图片成功；");
                tempHolder.image.setImageBitmap(bitmap);
            } else {
                Logger.logInfo(tag, "读取本地缓存图片失败；");
                // On a miss the entry is removed from the cache before the image is fetched
                // through ImageUtils.
                cacheManager.removeBitmap(n.getCover1());
                ImageUtils.loadImage(context, tempHolder.image, CustomShapeView.Shape.RECTANGLE, n.getCover1());
            }
            // Reached only for a real cover, so it undoes a GONE left on a recycled holder.
            tempHolder.image.setVisibility(View.VISIBLE);
        } else if (holder instanceof NewsImg3ViewHolder && news.size() > 0) {
            News n = news.get(position);
            NewsImg3ViewHolder tempHolder = (NewsImg3ViewHolder) holder;
            // 是否已经读过
            if (readArticles.containsKey(n.getArticleId())) {
                tempHolder.title.setTextColor(context.getResources().getColor(R.color.text_gray));
            } else {
                tempHolder.title.setTextColor(context.getResources().getColor(R.color.text_black4));
            }
            tempHolder.itemView.setTag(n);
            tempHolder.title.setText(n.getTitle());
            if (n.getArticleid().equals(selectedArticleId)) {
                tempHolder.obvious.setVisibility(View.VISIBLE);
            } else {
                tempHolder.obvious.setVisibility(View.GONE);
            }
            tempHolder.author.setText(n.getNickname());
            try {
                tempHolder.createTime.setText(DateUtil.getTimeAgo("yyyy-MM-dd", Long.parseLong(n.getCreatetime())));
            } catch (Exception e) {
                tempHolder.createTime.setText("");
            }
            // All three tags are set up front; each cover below is then handled on its own, so a
            // missing cover clears only its own image.
            tempHolder.image.setTag(UrlUtil.getKey(n.getCover1()));
            tempHolder.image1.setTag(UrlUtil.getKey(n.getCover2()));
            tempHolder.image2.setTag(UrlUtil.getKey(n.getCover3()));
            if (!TextUtils.isEmpty(n.getCover1())) {
                tempHolder.image.setTag(UrlUtil.getKey(n.getCover1()));
                Bitmap bitmap = cacheManager.getBitmap(n.getCover1());
                if (bitmap != null) {
                    tempHolder.image.setImageBitmap(bitmap);
                } else {
                    cacheManager.removeBitmap(n.getCover1());
                    ImageUtils.loadImage(context, tempHolder.image, CustomShapeView.Shape.RECTANGLE, n.getCover1());
                }
            } else {
                // An empty cover clears the bitmap so that a recycled view does not show the
                // previous item's picture.
                tempHolder.image.setImageBitmap(null);
            }
            if (!TextUtils.isEmpty(n.getCover2())) {
                tempHolder.image1.setTag(UrlUtil.getKey(n.getCover2()));
                Bitmap bitmap = cacheManager.getBitmap(n.getCover2());
                if (bitmap != null) {
                    tempHolder.image1.setImageBitmap(bitmap);
                } else {
                    cacheManager.removeBitmap(n.getCover2());
                    ImageUtils.loadImage(context, tempHolder.image1, CustomShapeView.Shape.RECTANGLE, n.getCover2());
                }
            } else {
                tempHolder.image1.setImageBitmap(null);
            }
            if (!TextUtils.isEmpty(n.getCover3())) {
                tempHolder.image2.setTag(UrlUtil.getKey(n.getCover3()));
                Bitmap bitmap = cacheManager.getBitmap(n.getCover3());
                if (bitmap != null) {
                    tempHolder.image2.setImageBitmap(bitmap);
                } else {
                    cacheManager.removeBitmap(n.getCover3());
                    ImageUtils.loadImage(context, tempHolder.image2, CustomShapeView.Shape.RECTANGLE, n.getCover3());
                }
            } else {
                tempHolder.image2.setImageBitmap(null);
            }

        } else if (holder instanceof NewsVideoViewHolder && news.size() > 0) {
            News n = news.get(position);
            NewsVideoViewHolder tempHolder = (NewsVideoViewHolder) holder;
            // 是否已经读过
            if (readArticles.containsKey(n.getArticleId())) {
                tempHolder.title.setTextColor(context.getResources().getColor(R.color.text_gray));
            } else {
                tempHolder.title.setTextColor(context.getResources().getColor(R.color.text_black4));
            }
            tempHolder.itemView.setTag(n);
            tempHolder.title.setText(n.getTitle());
            if (n.getArticleid().equals(selectedArticleId)) {
                tempHolder.obvious.setVisibility(View.VISIBLE);
            } else {
                tempHolder.obvious.setVisibility(View.GONE);
            }
            tempHolder.author.setText(n.getNickname());
            try {
                tempHolder.createTime.setText(DateUtil.getTimeAgo("yyyy-MM-dd", Long.parseLong(n.getCreatetime())));
            } catch (Exception e) {
                tempHolder.createTime.setText("");
            }

            // The video thumbnail follows the same cache-first rule as the cover images above, and
            // an empty cover clears it.
            if (!TextUtils.isEmpty(n.getCover1())) {
                tempHolder.videoImage.setTag(UrlUtil.getKey(n.getCover1()));
                Bitmap bitmap = cacheManager.getBitmap(n.getCover1());
                if (bitmap != null) {
                    Logger.logInfo(tag, "读取本地缓存图片成功；");
                    tempHolder.videoImage.setImageBitmap(bitmap);
                } else {
                    Logger.logInfo(tag, "读取本地缓存图片失败；");
                    cacheManager.removeBitmap(n.getCover1());
                    ImageUtils.loadImage(context, tempHolder.videoImage, CustomShapeView.Shape.RECTANGLE, n.getCover1());
                }
            } else {
                tempHolder.videoImage.setImageBitmap(null);
            }
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder tempHolder = (FooterViewHolder) holder;
            // 0 shows the pull-up prompt and 1 the loading text; other values keep whatever text
            // the footer already had.
            switch (loadState) {
                case 0:
                    tempHolder.loadMoreText.setText("上拉加载更多");
                    break;
                case 1:
                    tempHolder.loadMoreText.setText("正在加载…");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {

        System.out.println("2、 DEL Button Click~!");
        News n = (News) v.getTag();
        // The first click on an article marks it read and refreshes the list so its title turns
        // grey; later clicks skip the refresh.
        if (!readArticles.containsKey(n.getArticleId())) {
            readArticles.put(n.getArticleId(), true);

            notifyDataSetChanged();
        }
        // Delete-button clicks become onItemAction with action 0; any other click, including one
        // on a whole row, goes to onViewAction with the clicked view. A listener must be set
        // before any click.
        if (v.getId() == R.id.item_delete) {
            listener.onItemAction(0, v.getTag());
        } else {
            listener.onViewAction(v, v.getTag());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        Logger.logInfo(getClass().getSimpleName(), " viewType : " + viewType);
        // Type 1, which getItemViewType gives every non-footer row, inflates the one-image layout;
        // types 2 and 666 and any other value map to the three-image, video and text-only layouts.
        if (viewType == -30000) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_footer, parent, false);
            holder = new FooterViewHolder(view);
        } else if (viewType == 1) { // 一图
            View view = LayoutInflater.from(context).inflate(R.layout.item_news_img1, parent, false);
            holder = new NewsImg1ViewHolder(view);
            // Row clicks come back to onClick, which reads the item from the row's tag set during
            // binding.
            holder.itemView.setOnClickListener(this);
        } else if (viewType == 2) { // 三图
            View view = LayoutInflater.from(context).inflate(R.layout.item_news_img3, parent, false);
            holder = new NewsImg3ViewHolder(view);
            holder.itemView.setOnClickListener(this);
        } else if (viewType == 666) { // 视频
            View view = LayoutInflater.from(context).inflate(R.layout.item_news_video, parent, false);
            holder = new NewsVideoViewHolder(view);
            holder.itemView.setOnClickListener(this);
        } else { // 文字
            View view = LayoutInflater.from(context).inflate(R.layout.item_news_simple, parent, false);
            holder = new NewsViewHolder(view);
            holder.itemView.setOnClickListener(this);
        }
        return holder;
    }
}
