package com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.follow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.ui.listener.ItemActionListener;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.fans.adapter.FansAdapter;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.follow.entity.Follow;
import com.dortanor.yuanqiutianxia.ui.news.view.FooterViewHolder;

import java.util.List;

// 关注列表：关注按钮 -> onItemAction(position, follow)，行点击 -> onViewAction(view, follow)
public class FollowAdapter extends RecyclerView.Adapter {

    private List<Follow> data;
    // 0: idle, 1: loading
    private int loadState = 0;
    private Context context;
    private ItemActionListener listener;

    public FollowAdapter(Context context) {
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

    public void setData(List<Follow> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void addData(List<Follow> data) {
        if (this.data != null) {
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    public Follow getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() > 9 ? data.size() + 1 : data.size() : 0;
    }

    // -30000: footer, -20000: follow item
    @Override
    public int getItemViewType(int position) {
        return position + 1 == getItemCount() && getItemCount() > 9 ? -30000 : -20000;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -30000) {
            return new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.item_footer, parent, false));
        }
        return new FansAdapter.UserViewHolder(LayoutInflater.from(context).inflate(R.layout.item_fans, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FansAdapter.UserViewHolder) {
            final Follow follow = data.get(position);
            FansAdapter.UserViewHolder userHolder = (FansAdapter.UserViewHolder) holder;
            // isfocus 为空视为已关注（与 FollowFragment 的判断一致）
            userHolder.bind(context, follow, follow.getIsfocus() == null || "1".equals(follow.getIsfocus()));
            userHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemAction(position, follow);
                }
            });
            userHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onViewAction(v, follow);
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).loadMoreText.setText(loadState == 1 ? "正在加载…" : "上拉加载更多");
        }
    }
}
