/*
 * Generic adapter for user lists whose rows are Fans or a subclass of it; the follow list reuses
 * it by overriding bindUser. Each row shows an avatar, a nickname and a follow button styled by
 * followed state. Past 9 items a footer row shows loading text chosen by loadState. Clicks go to
 * the ItemActionListener, which must be set before any row is tapped.
 */
package com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.fans.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.ui.listener.ItemActionListener;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.fans.entity.Fans;
import com.dortanor.yuanqiutianxia.ui.news.view.FooterViewHolder;

import java.util.List;

// 粉丝列表：行点击 -> onItemAction(position, fans)，关注按钮 -> onViewAction(button, fans)
public class FansAdapter<T extends Fans> extends RecyclerView.Adapter {

    /**
     * Null until setData is called, and addData is ignored before then. Afterwards addData appends
     * into the list the caller passed to setData.
     */
    private List<T> data;
    // 0: idle, 1: loading
    private int loadState = 0;
    protected Context context;
    protected ItemActionListener listener;

    public FansAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        if (this.data != null) {
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * position must be a data index, not the footer row.
     */
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        // For example, 12 items give 13 rows with the footer last, while 9 items give 9 rows and
        // no footer.
        return data != null ? data.size() > 9 ? data.size() + 1 : data.size() : 0;
    }

    // -30000: footer, -20000: fans item
    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the footer, so data.get in onBindViewHolder only ever
        // receives indices of real items.
        return position + 1 == getItemCount() && getItemCount() > 9 ? -30000 : -20000;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -30000) {
            return new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.item_footer, parent, false));
        }
        return new UserViewHolder(LayoutInflater.from(context).inflate(R.layout.item_fans, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof UserViewHolder) {
            bindUser((UserViewHolder) holder, data.get(position), position);
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).loadMoreText.setText(loadState == 1 ? "正在加载…" : "上拉加载更多");
        }
    }

    protected void bindUser(UserViewHolder userHolder, final T fans, final int position) {
        // A row counts as followed only when isfocus is exactly "1"; null or any other value shows
        // the unfollowed style.
        userHolder.bind(context, fans, "1".equals(fans.getIsfocus()));
        userHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listeners are set again on every bind, so they carry the position and object
                // of the row currently bound.
                listener.onItemAction(position, fans);
            }
        });
        userHolder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewAction(v, fans);
            }
        });
    }

    // 一行用户：头像、昵称、关注按钮（粉丝与关注列表共用）
    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public ImageView photoView;
        public TextView nicknameText;
        public Button followButton;

        public UserViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.iv_photo);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            followButton = (Button) itemView.findViewById(R.id.bt_follow);
        }

        public void bind(Context context, Fans fans, boolean followed) {
            // Uses getNickname, and falls back to getNickName when that is null.
            nicknameText.setText(fans.getNickname() != null ? fans.getNickname() : fans.getNickName());
            // Loads the photo as a bitmap, with a color placeholder shown while it loads.
            Glide.with(context).load(fans.getPhoto()).asBitmap().placeholder(R.color.status_bg_loading).into(photoView);
            // Followed rows get the collectioned text, grey text and the kuang03 background; other
            // rows get collection_add, white text and kuang02.
            followButton.setText(context.getString(followed ? R.string.collectioned : R.string.collection_add));
            followButton.setTextColor(context.getResources().getColor(followed ? R.color.text_grayC1 : R.color.text_white));
            followButton.setBackgroundResource(followed ? R.mipmap.kuang03 : R.mipmap.kuang02);
        }
    }
}
