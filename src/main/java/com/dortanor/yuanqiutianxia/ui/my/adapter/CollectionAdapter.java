/*
 * Feeds a RecyclerView with a user's saved articles. Each item gets one of four article layouts,
 * chosen from its article type and cover type, and a load-more footer is added at the end once the
 * list holds more than nine items. getItemViewType picks a type code, onCreateViewHolder inflates
 * the layout for that code, and onBindViewHolder fills in text, cover images and delete handlers
 * based on the holder class it receives. Covers are looked up in the shared XCCacheManager first
 * and fetched through ImageUtils only on a miss. Row taps and delete taps both report back through
 * the ItemActionListener, which must be set before any click arrives.
 */
package com.dortanor.yuanqiutianxia.ui.my.adapter;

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
import com.dortanor.yuanqiutianxia.ui.my.entity.Collection;
import com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder.NewsImg1ViewHolder;
import com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder.NewsImg3ViewHolder;
import com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder.NewsVideoViewHolder;
import com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder.NewsViewHolder;
import com.dortanor.yuanqiutianxia.ui.news.view.FooterViewHolder;
import com.dortanor.yuanqiutianxia.ui.view.CustomShapeView;
import com.dortanor.yuanqiutianxia.utils.DateUtil;
import com.dortanor.yuanqiutianxia.utils.ImageUtils;
import com.dortanor.yuanqiutianxia.utils.Logger;
import com.dortanor.yuanqiutianxia.utils.UrlUtil;
import com.dortanor.yuanqiutianxia.utils.XCCacheManager;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private final String TAG = "CollectionAdapter";
    /**
     * Receives delete and row actions; the click handlers call it without a null check, so it has
     * to be set before rows can be tapped.
     */
    private ItemActionListener listener;
    /**
     * Backing list. setCollections stores the caller's own list object, so later clear and add
     * calls change that same list. A null list makes the adapter report no items.
     */
    private List<Collection> collections = null;
    private Handler handler = null;
    private Context context;
    /**
     * Per-context bitmap cache, checked before any cover is requested from the network.
     */
    XCCacheManager cacheManager;
    /**
     * Footer state: 0 shows the load-more prompt and 1 shows the loading prompt. Any other value
     * leaves the footer text as it was last bound.
     */
    private int loadState = 0;

    public CollectionAdapter(Context context) {
        this.context = context;
        cacheManager = XCCacheManager.getInstance(context);
        collections = new ArrayList<Collection>();
        handler = new Handler();
    }

    public int getLoadState() {
        return loadState;
    }
    /**
     * Triggers a full rebind so the footer picks up the text for the new state.
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
        this.notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Removes by equality but does not notify the RecyclerView, so the caller has to trigger a
     * refresh for the row to disappear.
     */
    public void removeItem(Collection collection) {
        collections.remove(collection);
    }

    public void setCollections(List<Collection> collections) {
        this.collections = collections;
        notifyDataSetChanged();
    }
    public void clearItems() {
        collections.clear();
        notifyDataSetChanged();
    }

    /**
     * Takes a raw List whose elements are read back as Collection in getItemViewType and
     * onBindViewHolder. Does nothing when the backing list is null.
     */
    public void addCollections(List list) {
        if (collections != null) {
            collections.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the list without notifying, for callers that refresh the view themselves, and
     * tolerates a null list.
     */
    public void clearItemsSafely() {
        if (collections != null) {
            collections.clear();
        }
    }

    @Override
    public int getItemCount() {
        if (null != collections) {
            // Adds one slot for the footer only when there are more than nine items. For example,
            // 10 items give a count of 11, while 9 items give 9 and no footer.
            if (collections.size() > 9) {
                return collections.size() + 1;
            }
            return collections.size();
        } else {
            return 0;
        }
    }

    /**
     * Type codes: -30000 is the footer and 666 is video (article type "2"). Any other item gets
     * whatever DateUtil.parseCoverType returns for its cover type. onCreateViewHolder maps 1 to
     * the one-image layout, 2 to the three-image layout and anything else to the plain layout.
     */
    @Override
    public int getItemViewType(int position) {
        // With 10 items the count is 11, so position 10 is the footer. The count > 9 test stops
        // the last real item from being treated as a footer when no extra slot exists.
        if (position + 1 == getItemCount() && getItemCount() > 9) {
            return -30000; // 底部视图
        }
        if (null != collections && collections.size() > 0) {
            Collection collection = collections.get(position);
            if ("2".equals(collection.getArticle_type())) {
                return 666;
            } else {
                return DateUtil.parseCoverType(collection.getCovertype());
            }
        } else {
            // Reached only for an empty list, which getItemCount already reports as zero rows.
            return super.getItemViewType(position);
        }
    }

    /**
     * Dispatches on the holder class built in onCreateViewHolder. Each article branch tags the row
     * and its delete button with the Collection so the click handlers can hand it back; the footer
     * branch only sets its text.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The size check keeps an empty list from being indexed.
        if (holder instanceof NewsViewHolder && collections.size() > 0) {
            Collection collection = collections.get(position);
            NewsViewHolder newsViewHolder = (NewsViewHolder) holder;
            // This row tag is what onClick passes to onViewAction.
            newsViewHolder.itemView.setTag(collection);
            newsViewHolder.delete.setTag(collection);
            newsViewHolder.title.setText(collection.getTitle());
            newsViewHolder.author.setText(collection.getNickname());
            newsViewHolder.createTime.setText(collection.getCreatetime());
            // The position captured here is the one at bind time; onItemAction receives it
            // together with the Collection tag.
            newsViewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemAction(position, view.getTag());
                }
            });
        } else if (holder instanceof NewsImg1ViewHolder && collections.size() > 0) {
            Collection collection = collections.get(position);
            NewsImg1ViewHolder newsImg1ViewHolder = (NewsImg1ViewHolder) holder;
            newsImg1ViewHolder.itemView.setTag(collection);
            newsImg1ViewHolder.delete.setTag(collection);
            newsImg1ViewHolder.title.setText(collection.getTitle());
            newsImg1ViewHolder.author.setText(collection.getNickname());
            newsImg1ViewHolder.createTime.setText(collection.getCreatetime());
            // The cover is shown only when its URL is non-empty and contains no "default_cover"
            // (which also covers "default_cover1"); any such URL hides the image.
            if (!TextUtils.isEmpty(collection.getCover1()) && collection.getCover1().indexOf("default_cover") ==-1 && collection.getCover1().indexOf("default_cover1") ==-1) {
                // Tags the view with the key UrlUtil derives from the URL before loading, so a
                // recycled view carries the key of the row it now shows.
                newsImg1ViewHolder.image.setTag(UrlUtil.getKey(collection.getCover1()));
                // 从本地缓存中取bitmap
                Bitmap bitmap = cacheManager.getBitmap(collection.getCover1());
                if (null != bitmap) {
                    Logger.logInfo(TAG, "读取本地缓存图片成功；");
                    newsImg1ViewHolder.image.setImageBitmap(bitmap);
                } else {
                    Logger.logInfo(TAG, "读取本地缓存图片失败；");
                    // 如果取不出来，从服务器取图片
                    cacheManager.removeBitmap(collection.getCover1());
                    ImageUtils.loadImage(context, newsImg1ViewHolder.image, CustomShapeView.Shape.RECTANGLE,collection.getCover1());
                }
                newsImg1ViewHolder.image.setVisibility(View.VISIBLE);
            }else {
                // A recycled view may still hold an earlier row's image, so the image is both
                // hidden and cleared.
                newsImg1ViewHolder.image.setVisibility(View.GONE);
                newsImg1ViewHolder.image.setImageBitmap(null);
            }
            newsImg1ViewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemAction(position, view.getTag());
                }
            });
        } else if (holder instanceof NewsImg3ViewHolder && collections.size() > 0) {
            Collection collection = collections.get(position);
            NewsImg3ViewHolder newsImg3ViewHolder = (NewsImg3ViewHolder) holder;
            newsImg3ViewHolder.itemView.setTag(collection);
            newsImg3ViewHolder.delete.setTag(collection);
            newsImg3ViewHolder.title.setText(collection.getTitle());
            newsImg3ViewHolder.author.setText(collection.getNickname());
            newsImg3ViewHolder.createTime.setText(collection.getCreatetime());
            // All three image views are tagged up front. Each slot is then filled on its own: from
            // the cache on a hit, fetched after removing the entry on a miss, or cleared when its
            // URL is empty.
            newsImg3ViewHolder.image.setTag(UrlUtil.getKey(collection.getCover1()));
            newsImg3ViewHolder.image1.setTag(UrlUtil.getKey(collection.getCover2()));
            newsImg3ViewHolder.image2.setTag(UrlUtil.getKey(collection.getCover3()));
            if (!TextUtils.isEmpty(collection.getCover1())) {
                newsImg3ViewHolder.image.setTag(UrlUtil.getKey(collection.getCover1()));
                // 从本地缓存中取bitmap
                Bitmap bitmap = cacheManager.getBitmap(collection.getCover1());
                if (null != bitmap) {
                    newsImg3ViewHolder.image.setImageBitmap(bitmap);
                } else {
                    cacheManager.removeBitmap(collection.getCover1());
                    ImageUtils.loadImage(context, newsImg3ViewHolder.image, CustomShapeView.Shape.RECTANGLE,collection.getCover1());
                }
            } else {
                newsImg3ViewHolder.image.setImageBitmap(null);
            }
            if (!TextUtils.isEmpty(collection.getCover2())) {
                newsImg3ViewHolder.image1.setTag(UrlUtil.getKey(collection.getCover2()));
                // 从本地缓存中取bitmap
                Bitmap bitmap = cacheManager.getBitmap(collection.getCover2());
                if (null != bitmap) {
                    newsImg3ViewHolder.image1.setImageBitmap(bitmap);
                } else {
                    cacheManager.removeBitmap(collection.getCover2());
                    ImageUtils.loadImage(context, newsImg3ViewHolder.image1, CustomShapeView.Shape.RECTANGLE,collection.getCover2());
                }
            } else {
                newsImg3ViewHolder.image1.setImageBitmap(null);
            }
            if (!TextUtils.isEmpty(collection.getCover3())) {
                newsImg3ViewHolder.image2.setTag(UrlUtil.getKey(collection.getCover3()));
                // 从本地缓存中取bitmap
                Bitmap bitmap = cacheManager.getBitmap(collection.getCover3());
                if (null != bitmap) {
                    newsImg3ViewHolder.image2.setImageBitmap(bitmap);
                } else {
                    cacheManager.removeBitmap(collection.getCover3());
                    ImageUtils.loadImage(context, newsImg3ViewHolder.image2, CustomShapeView.Shape.RECTANGLE,collection.getCover3());
                }
            } else {
                newsImg3ViewHolder.image2.setImageBitmap(null);
            }
            newsImg3ViewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemAction(position, view.getTag());
                }
            });
        } else if (holder instanceof NewsVideoViewHolder && collections.size() > 0) {
            Collection collection = collections.get(position);
            NewsVideoViewHolder newsVideoViewHolder = (NewsVideoViewHolder) holder;
            newsVideoViewHolder.itemView.setTag(collection);
            newsVideoViewHolder.title.setText(collection.getTitle());
            newsVideoViewHolder.author.setText(collection.getNickname());
            newsVideoViewHolder.createTime.setText(collection.getCreatetime());
            newsVideoViewHolder.delete.setTag(collection);
            // The video layout uses only cover1 as its preview, with the same cache-then-fetch
            // order as the image layouts.
            if (!TextUtils.isEmpty(collection.getCover1())) {
                newsVideoViewHolder.videoImage.setTag(UrlUtil.getKey(collection.getCover1()));
                // 从本地缓存中取bitmap
                Bitmap bitmap = cacheManager.getBitmap(collection.getCover1());
                if (null != bitmap) {
                    Logger.logInfo(TAG, "读取本地缓存图片成功；");
                    newsVideoViewHolder.videoImage.setImageBitmap(bitmap);
                } else {
                    Logger.logInfo(TAG, "读取本地缓存图片失败；");
                    // 如果取不出来，从服务器取图片
                    cacheManager.removeBitmap(collection.getCover1());
                    ImageUtils.loadImage(context, newsVideoViewHolder.videoImage, CustomShapeView.Shape.RECTANGLE, collection.getCover1());
                }
            } else {
                newsVideoViewHolder.videoImage.setImageBitmap(null);
            }
            newsVideoViewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemAction(position, view.getTag());
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // Only states 0 and 1 set text; any other value keeps whatever text the recycled
            // footer already had.
            switch (loadState) {
                case 0:
                    footerViewHolder.loadMoreText.setText("上拉加载更多");
                    break;
                case 1:
                    footerViewHolder.loadMoreText.setText("正在加载…");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Any view whose id is item_delete is reported as an item action with position 0. Every other
     * view, such as a whole row, goes to onViewAction with its tag, which onBindViewHolder set to
     * the row's Collection.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_delete:
                listener.onItemAction(0, v.getTag());
                break;
            default:
                listener.onViewAction(v, v.getTag());
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.logInfo(getClass().getSimpleName(), " viewType : " + viewType);
        RecyclerView.ViewHolder viewHolder = null;
        // These codes must match the ones getItemViewType returns. Every type except the footer
        // makes the whole row clickable through onClick.
        if (viewType == -30000) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_footer, parent, false);
            viewHolder = new FooterViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_news_img1, parent, false);
            viewHolder = new NewsImg1ViewHolder(view);
            view.setOnClickListener(this);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_news_img3, parent, false);
            viewHolder = new NewsImg3ViewHolder(view);
            view.setOnClickListener(this);
        } else if (viewType == 666) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_news_video, parent, false);
            viewHolder = new NewsVideoViewHolder(view);
            view.setOnClickListener(this);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_news_simple, parent, false);
            viewHolder = new NewsViewHolder(view);
            view.setOnClickListener(this);
        }
        return viewHolder;
    }
}
