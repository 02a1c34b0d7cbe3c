/*
 * Shows uploads that are running or have failed, one row per Params object, and asks the host to
 * resize the list. updateItem takes each status change: status 0 drops the entry and any other
 * status adds it once. A row shows a failure text with a retry button for status 1 and the
 * percentage otherwise; tapping retry sets status -2, redraws and passes the entry back through
 * ShareListener.
 */
package com.dortanor.yuanqiutianxia.ui.vrec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.ui.video.entity.Params;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在上传（分享）的视频列表
 */
public class VrecSubAdapter extends RecyclerView.Adapter<VrecSubAdapter.SubViewHolder> {

    private Context context;
    private List<Params> items = new ArrayList<>();
    /**
     * Must be set before the first updateItem, which calls it unconditionally.
     */
    private ShareListener shareListener;

    public VrecSubAdapter(Context context) {
        this.context = context;
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * 上传进度/状态变化：成功的移出列表，其余加入或保留
     */
    public void updateItem(Params params) {
        if (params.getSubStatus() == 0) {
            // remove and contains match by Params.equals, so passing the same object again updates
            // its row instead of adding a second one.
            items.remove(params);
        } else if (!items.contains(params)) {
            items.add(params);
        }
        // More than two entries caps the list at 120 dp, e.g. three uploads give 120 and two give
        // 0, the automatic height.
        shareListener.setListHeight(items.size() > 2 ? 120 : 0);
    }

    @Override
    public SubViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubViewHolder(LayoutInflater.from(context).inflate(R.layout.item_vrec_sub, parent, false));
    }

    @Override
    public void onBindViewHolder(SubViewHolder holder, int position) {
        final Params params = items.get(position);
        Glide.with(context).load(params.getCoverPath()).centerCrop().into(holder.coverView);
        if (params.getSubStatus() == 1) {
            holder.stateText.setText("分享失败");
            holder.retryText.setVisibility(View.VISIBLE);
        } else {
            holder.stateText.setText("正在分享..." + params.getProgress() + "%");
            holder.retryText.setVisibility(View.GONE);
        }
        // Set on every bind because rows are recycled; the listener captures this row's Params.
        holder.retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -2 is neither 1 nor 0, so after the redraw the row shows the progress text and
                // hides retry until a new status arrives.
                params.setSubStatus(-2);
                notifyDataSetChanged();
                shareListener.onSubRetry(params);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class SubViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private TextView stateText, retryText;

        SubViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_sub_cover);
            stateText = (TextView) itemView.findViewById(R.id.tv_sub_state);
            retryText = (TextView) itemView.findViewById(R.id.tv_sub_retry);
        }
    }

    public interface ShareListener {
        /**
         * 列表高度（dp），0 为自适应
         */
        void setListHeight(int dp);

        void onSubDone(Params params);

        /**
         * 失败后点“重试”
         */
        void onSubRetry(Params params);
    }
}
