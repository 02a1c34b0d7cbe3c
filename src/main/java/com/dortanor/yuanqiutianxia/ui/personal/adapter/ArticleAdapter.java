/*
 * Shows a list of VideoArticle items in a RecyclerView with two row layouts, one holding a single
 * cover image and one holding three. getItemViewType turns each article's cover type string into a
 * number through DateUtil.parseCoverType, onCreateViewHolder picks the layout from that number,
 * and onBindViewHolder fills whichever holder class it receives. Each bound row carries its
 * article as the view tag and uses the adapter itself as click listener, so onClick can hand the
 * tapped view and its article to the ItemActionListener. setArticles has to supply a list before
 * addArticles is used, because addArticles appends to that list.
 */
package com.dortanor.yuanqiutianxia.ui.personal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.ui.listener.ItemActionListener;
import com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder.NewsImg1ViewHolder;
import com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder.NewsImg3ViewHolder;
import com.dortanor.yuanqiutianxia.ui.personal.entity.VideoArticle;
import com.dortanor.yuanqiutianxia.utils.DateUtil;

import java.util.List;

public class ArticleAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Stays null until setArticles is called; getItemCount reports 0 in that state.
     */
    private List<VideoArticle> articles = null;
    private LayoutInflater inflater = null;
    private ItemActionListener listener;

    public ArticleAdapter(Context context, RecyclerView recyclerView) {
        super();
        this.context = context;
        this.recyclerView = recyclerView;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void setArticles(List<VideoArticle> articles) {
        // The caller's list object itself is kept, so later addArticles calls append to that same
        // list.
        this.articles = articles;
        this.notifyDataSetChanged();
    }

    public void addArticles(List<VideoArticle> data) {
        // A null batch is ignored; otherwise every row is redrawn, not only the appended range.
        if (data != null) {
            this.articles.addAll(data);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return articles == null ? 0 : articles.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The returned number decides the row layout: 2 selects the three-image row in
        // onCreateViewHolder and every other value the single-image row.
        VideoArticle article = articles.get(position);
        String covertype = article.getCovertype();
        return DateUtil.parseCoverType(covertype);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding is chosen by holder class, which onCreateViewHolder derived from the view type;
        // the size check skips binding entirely when the list is empty.
        if (holder instanceof NewsImg1ViewHolder && articles.size() > 0) {
            VideoArticle article = articles.get(position);
            NewsImg1ViewHolder img1 = (NewsImg1ViewHolder) holder;
            img1.itemView.setTag(article);
            img1.title.setText(article.getTitle());
            img1.createTime.setText(article.getCreatetime());
            // An empty cover URL, or one containing "default_cover", hides the image and clears
            // any bitmap left from the row's previous article. Otherwise Glide loads the cover and
            // the view is made visible again, because a recycled row may have been hidden by an
            // earlier bind.
            if (TextUtils.isEmpty(article.getCover1()) || article.getCover1().indexOf("default_cover") > -1 || article.getCover1().indexOf("default_cover1") > -1) {
                img1.image.setVisibility(View.GONE);
                img1.image.setImageBitmap(null);
            } else {
                Glide.with(context).load(article.getCover1())
                        .asBitmap().fitCenter()
                        .placeholder(R.color.status_bg_loading).dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img1.image);
                img1.image.setVisibility(View.VISIBLE);
            }
            // The click listener is attached on every bind; onClick reads the article back from
            // the tag set above.
            img1.itemView.setOnClickListener(this);
        } else if (holder instanceof NewsImg3ViewHolder && articles.size() > 0) {
            VideoArticle article = articles.get(position);
            NewsImg3ViewHolder img3 = (NewsImg3ViewHolder) holder;
            img3.itemView.setTag(article);
            img3.title.setText(article.getTitle());
            img3.createTime.setText(article.getCreatetime());
            // The three covers go into three separate image views; only the second and third fall
            // back to the error drawable when loading fails, the first shows just the placeholder
            // colour.
            Glide.with(context).load(article.getCover1())
                    .asBitmap().fitCenter()
                    .placeholder(R.color.status_bg_loading).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate().into(img3.image);
            Glide.with(context).load(article.getCover2())
                    .asBitmap().fitCenter()
                    .error(android.R.drawable.stat_notify_error)
                    .placeholder(R.color.status_bg_loading).dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img3.image1);
            Glide.with(context).load(article.getCover3())
                    .asBitmap().fitCenter()
                    .error(android.R.drawable.stat_notify_error)
                    .placeholder(R.color.status_bg_loading).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate().into(img3.image2);
            img3.itemView.setOnClickListener(this);

        }
    }

    @Override
    public void onClick(View view) {
        // Passes both the clicked row view and the VideoArticle that onBindViewHolder stored as
        // its tag.
        listener.onViewAction(view,view.getTag());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View itemView = null;
        // Any view type other than 2 gets the single-image layout, so a cover type that parses to
        // an unexpected number still produces a row.
        if (viewType != 2) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_news_img1, parent, false);
            holder = new NewsImg1ViewHolder(itemView);
        } else if (viewType == 2) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_news_img3, parent, false);
            holder = new NewsImg3ViewHolder(itemView);
        }
        return holder;
    }
}
