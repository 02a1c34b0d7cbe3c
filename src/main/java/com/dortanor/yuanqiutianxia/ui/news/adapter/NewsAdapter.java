/*
 * Adapts a list of news articles for a RecyclerView and picks one of four row layouts per article.
 * Video articles get the video layout, and other articles get a layout chosen by the code that
 * DateUtil.parseCoverType derives from their cover type: no image, one image, or three images. A
 * loading footer is added when more than nine articles are present. Cover images are first looked
 * up in XCCacheManager and fetched through ImageUtils on a miss. Clicking a row or its delete
 * button marks the article as read, which greys its title on rebind, and then reports to the
 * ItemActionListener. setNews, appendNews and clear replace, extend and empty the adapter's own
 * list.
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

/**
 * 资讯列表
 */
public class NewsAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private List<News> news = null;
    private ItemActionListener listener;

    private Handler handler = null;

    /**
     * This is checked for a cached bitmap before any cover is loaded through ImageUtils.
     */
    XCCacheManager cacheManager;

    private int loadState = 0; // 底部“加载更多”的当前状态，0-未加载状态，1-正在加载状态

    /** 已读的资讯集合 */
    private Map<String, Boolean> readArticles = null;

    /** 当前选中的资讯Id */
    private String selectedArticleId = "";

    private final String tag = "NewsAdapter";

    public NewsAdapter(Context context) {
        this.context = context;
        // 获取缓存实例
        cacheManager = XCCacheManager.getInstance(context);
        // The list is created here and is never reassigned, so the adapter always works on its own
        // list.
        this.news = new ArrayList<News>();
        this.readArticles = new HashMap<String, Boolean>();
        this.handler = new Handler();
    }


    public int getLoadState() {
        return this.loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
        this.notifyDataSetChanged();
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * 设置当前选中的资讯Id
     */
    public void setSelectedArticleId(String selectedArticleId) {
        // There is no refresh here. The marker changes only when rows are next bound.
        this.selectedArticleId = selectedArticleId;
    }

    public void setNews(List<News> news) {
        // The elements are copied into the adapter's own list, so later changes to the caller's
        // list do not affect what is shown.
        this.news.clear();
        // 提交给adapter中保存的news
        this.news.addAll(news);
        this.notifyDataSetChanged();
    }

    public void clear() {
        this.news.clear();
        this.notifyDataSetChanged();
    }

    public void appendNews(List news) {
        if (this.news != null) {
            // The list is created in the constructor, so every page is appended to whatever
            // setNews left in place.
            this.news.addAll(news);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // For example, 12 articles give 13 items: positions 0 to 11 are articles and position 12
        // is the footer. With 9 or fewer articles there is no footer.
        return news != null ? (news.size() > 9 ? news.size() + 1 : news.size()) : 0;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // The footer check comes first because the footer position has no article behind it;
        // indexing the list there would be out of range.
        if (position + 1 == getItemCount() && getItemCount() > 9) {
            type = -30000;
        } else if (news != null && news.size() > 0){
            News news = this.news.get(position);
            // An article_type of "2" overrides the cover type, and onCreateViewHolder maps 666 to
            // the video layout.
            if("2".equals(news.getArticle_type())){
                type = 666;
            }else{
                // onCreateViewHolder treats 1 as one image, 2 as three images, and any other value
                // as the plain layout. This includes the footer value -30000, which is checked
                // before this mapping.
                type = DateUtil.parseCoverType(news.getCovertype());
            }
        }else{
            type = super.getItemViewType(position);
        }
        return type;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // 普通资讯类型
        if (holder instanceof NewsViewHolder && news.size() > 0) {
            News data = this.news.get(position);
            NewsViewHolder holderm = (NewsViewHolder) holder;

            // 用户已经阅读过，则标题改为灰色
            if (readArticles.containsKey(data.getArticleId())) {
                holderm.title.setTextColor(context.getResources().getColor(R.color.text_gray));
            } else {
                holderm.title.setTextColor(context.getResources().getColor(R.color.text_black4));
            }

            // 设置该View对应的news对象
            holder.itemView.setTag(data);
            //最新动态
            holderm.title.setText(data.getTitle());
            //最新动态作者
            holderm.author.setText(data.getNickname());
            //最新动态创建时间
            try {
                // createtime must be a numeric string. Any failure, including a null value, leaves
                // the time blank instead of keeping a recycled row's old text.
                holderm.createTime.setText(DateUtil.getTimeAgo("yyyy-MM-dd", Long.parseLong(data.getCreatetime())));
            }catch (Exception e){
                holderm.createTime.setText("");
            }
            holderm.delete.setTag(data);
            // Only the plain layout wires a delete button. It carries the same article so onClick
            // can identify it.
            holderm.delete.setOnClickListener(this);
        }else if (holder instanceof NewsImg1ViewHolder && news.size() > 0) {
            News data = this.news.get(position);
            NewsImg1ViewHolder holderm = (NewsImg1ViewHolder) holder;

            // 用户已经阅读过，则标题改为灰色
            if (readArticles.containsKey(data.getArticleId())) {
                holderm.title.setTextColor(context.getResources().getColor(R.color.text_gray));
            } else {
                holderm.title.setTextColor(context.getResources().getColor(R.color.text_black4));
            }

            // 设置该View对应的news对象
            holder.itemView.setTag(data);
            //最新动态
            holderm.title.setText(data.getTitle());
            // This marks the article whose id matches selectedArticleId, and the marker is hidden
            // on every other row.
            if (data.getArticleid().equals(selectedArticleId)) {
                holderm.obvious.setVisibility(View.VISIBLE);
            } else {
                holderm.obvious.setVisibility(View.GONE);
            }
            //最新动态作者
            holderm.author.setText(data.getNickname());
            //最新动态创建时间
            try {
                holderm.createTime.setText(DateUtil.getTimeAgo("yyyy-MM-dd", Long.parseLong(data.getCreatetime())));
            }catch (Exception e){
                e.printStackTrace();
                holderm.createTime.setText("");
            }
            //最新动态封面
            if (TextUtils.isEmpty(data.getCover1()) || data.getCover1().indexOf("default_cover") != -1 || data.getCover1().indexOf("default_cover1") != -1) {
                holderm.image.setVisibility(View.GONE);
                // The bitmap is cleared so a recycled row does not keep showing the previous
                // article's cover.
                holderm.image.setImageBitmap(null);
            }else {
                holderm.image.setTag(UrlUtil.getKey(data.getCover1()));
                // A cache hit is shown at once. On a miss, the cache entry is dropped and the
                // image is loaded through ImageUtils.
                Bitmap bitmap = cacheManager.getBitmap(data.getCover1());
                if (bitmap != null) {
                    Logger.logInfo(tag, "读取本地缓存图片成功；");
                    holderm.image.setImageBitmap(bitmap);
                } else {
                    Logger.logInfo(tag, "读取本地缓存图片失败；");
                    cacheManager.removeBitmap(data.getCover1());
                    ImageUtils.loadImage(context, holderm.image, CustomShapeView.Shape.RECTANGLE, data.getCover1());
                }
                holderm.image.setVisibility(View.VISIBLE);
            }
        }else if (holder instanceof NewsImg3ViewHolder && news.size() > 0) {
            News data = this.news.get(position);
            NewsImg3ViewHolder holderm = (NewsImg3ViewHolder) holder;

            // 用户已经阅读过，则标题改为灰色
            if (readArticles.containsKey(data.getArticleId())) {
                holderm.title.setTextColor(context.getResources().getColor(R.color.text_gray));
            } else {
                holderm.title.setTextColor(context.getResources().getColor(R.color.text_black4));
            }

            // 设置该View对应的news对象
            holder.itemView.setTag(data);
            //最新动态
            holderm.title.setText(data.getTitle());
            if (data.getArticleid().equals(selectedArticleId)) {
                holderm.obvious.setVisibility(View.VISIBLE);
            } else {
                holderm.obvious.setVisibility(View.GONE);
            }
            //最新动态作者
            holderm.author.setText(data.getNickname());
            //最新动态创建时间
            try {
                holderm.createTime.setText(DateUtil.getTimeAgo("yyyy-MM-dd", Long.parseLong(data.getCreatetime())));
            }catch (Exception e){
                holderm.createTime.setText("");
            }
            // All three views are tagged before loading, even for empty covers, so a recycled view
            // never keeps an old key.
            holderm.image.setTag(UrlUtil.getKey(data.getCover1()));
            holderm.image1.setTag(UrlUtil.getKey(data.getCover2()));
            holderm.image2.setTag(UrlUtil.getKey(data.getCover3()));
            //最新动态封面
            if (!TextUtils.isEmpty(data.getCover1())) {
                holderm.image.setTag(UrlUtil.getKey(data.getCover1()));
                Bitmap bitmap = cacheManager.getBitmap(data.getCover1());
                if(bitmap != null){
                    holderm.image.setImageBitmap(bitmap);
                } else {
                    cacheManager.removeBitmap(data.getCover1());
                    ImageUtils.loadImage(context, holderm.image, CustomShapeView.Shape.RECTANGLE, data.getCover1());
                }
            }else{
                // An empty cover slot is blanked rather than hidden, so the three-image layout
                // keeps its shape.
                holderm.image.setImageBitmap(null);
            }
            if (!TextUtils.isEmpty(data.getCover2())) {
                holderm.image1.setTag(UrlUtil.getKey(data.getCover2()));
                Bitmap bitmap = cacheManager.getBitmap(data.getCover2());
                if(bitmap != null){
                    holderm.image1.setImageBitmap(bitmap);
                } else {
                    cacheManager.removeBitmap(data.getCover2());
                    ImageUtils.loadImage(context, holderm.image1, CustomShapeView.Shape.RECTANGLE, data.getCover2());
                }
            }else{
                holderm.image1.setImageBitmap(null);
            }
            if (!TextUtils.isEmpty(data.getCover3())) {
                holderm.image2.setTag(UrlUtil.getKey(data.getCover3()));
                Bitmap bitmap = cacheManager.getBitmap(data.getCover3());
                if(bitmap != null){
                    holderm.image2.setImageBitmap(bitmap);
                } else {
                    cacheManager.removeBitmap(data.getCover3());
                    ImageUtils.loadImage(context, holderm.image2, CustomShapeView.Shape.RECTANGLE, data.getCover3());
                }
            }else{
                holderm.image2.setImageBitmap(null);
            }
        }else if (holder instanceof NewsVideoViewHolder && news.size() > 0) {
            News data = this.news.get(position);
            NewsVideoViewHolder holderm = (NewsVideoViewHolder) holder;

            // 用户已经阅读过，则标题改为灰色
            if (readArticles.containsKey(data.getArticleId())) {
                holderm.title.setTextColor(context.getResources().getColor(R.color.text_gray));
            } else {
                holderm.title.setTextColor(context.getResources().getColor(R.color.text_black4));
            }

            // 设置该View对应的news对象
            holder.itemView.setTag(data);
            //最新动态
            holderm.title.setText(data.getTitle());
            if (data.getArticleid().equals(selectedArticleId)) {
                holderm.obvious.setVisibility(View.VISIBLE);
            } else {
                holderm.obvious.setVisibility(View.GONE);
            }
            //最新动态作者
            holderm.author.setText(data.getNickname());
            //最新动态创建时间
            try {
                holderm.createTime.setText(DateUtil.getTimeAgo("yyyy-MM-dd", Long.parseLong(data.getCreatetime())));
            }catch (Exception e){
                holderm.createTime.setText("");
            }
            //最新动态封面
            if (!TextUtils.isEmpty(data.getCover1())) {
                holderm.videoImage.setTag(UrlUtil.getKey(data.getCover1()));
                Bitmap bitmap = cacheManager.getBitmap(data.getCover1());
                if(bitmap != null){
                    Logger.logInfo(tag, "读取本地缓存图片成功；");
                    holderm.videoImage.setImageBitmap(bitmap);
                } else {
                    Logger.logInfo(tag, "读取本地缓存图片失败；");
                    cacheManager.removeBitmap(data.getCover1());
                    ImageUtils.loadImage(context, holderm.videoImage, CustomShapeView.Shape.RECTANGLE, data.getCover1());
                }
            }else{
                holderm.videoImage.setImageBitmap(null);
            }
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder)holder;

            switch (loadState) {
                case 0:
                    // Only loadState 0 and 1 set text; other values leave the footer as last
                    // bound.
                    footerHolder.loadMoreText.setText("上拉加载更多");// 是否有更多数据可以加载；
                    break;

                case 1:
                    footerHolder.loadMoreText.setText("正在加载…"); //正在加载中显示的文字；
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        System.out.println("2、 DEL Button Click~!");
        // The tag is the article set in onBindViewHolder, on either the row itself or its delete
        // button.
        News data = (News)view.getTag();
        // 对该资讯文章进行标记
        if (!readArticles.containsKey(data.getArticleId())) {
            readArticles.put(data.getArticleId(), true);
            this.notifyDataSetChanged();
        }
        // 删除资讯按钮
        if (view.getId() == R.id.item_delete) {
            listener.onItemAction(0, view.getTag());
            // 预览资讯文章
        } else {
            listener.onViewAction(view, view.getTag());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.logInfo(getClass().getSimpleName(), " viewType : " + viewType);
        RecyclerView.ViewHolder holder;
        // “上拉加载更多”footer view
        if (viewType == -30000) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_footer, parent, false);
            holder = new FooterViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_news_img1, parent, false);
            holder = new NewsImg1ViewHolder(view);
            // Every article layout sends row taps to this adapter's onClick.
            holder.itemView.setOnClickListener(this);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_news_img3, parent, false);
            holder = new NewsImg3ViewHolder(view);
            holder.itemView.setOnClickListener(this);
        } else if (viewType == 666) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_news_video, parent, false);
            holder = new NewsVideoViewHolder(view);
            holder.itemView.setOnClickListener(this);
        } else {
            // This is the fallback for any cover-type code other than 1, 2 or 666.
            View view = LayoutInflater.from(context).inflate(R.layout.item_news_simple, parent, false);
            holder = new NewsViewHolder(view);
            holder.itemView.setOnClickListener(this);
        }
        return holder;
    }
}
