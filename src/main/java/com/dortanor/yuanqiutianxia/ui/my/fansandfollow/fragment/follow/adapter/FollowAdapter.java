/*
 * Follow-list variant of FansAdapter that changes only how a row is bound: the rule for the
 * followed state, and which click goes to which listener method.
 */
package com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.follow.adapter;

import android.content.Context;
import android.view.View;

import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.fans.adapter.FansAdapter;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.follow.entity.Follow;

// 关注列表：关注按钮 -> onItemAction(position, follow)，行点击 -> onViewAction(view, follow)
public class FollowAdapter extends FansAdapter<Follow> {

    public FollowAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindUser(UserViewHolder userHolder, final Follow follow, final int position) {
        // isfocus 为空视为已关注（与 FollowFragment 的判断一致）
        userHolder.bind(context, follow, follow.getIsfocus() == null || "1".equals(follow.getIsfocus()));
        // In this adapter onItemAction means a follow-button press and onViewAction a row tap, the
        // reverse of FansAdapter.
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
    }
}
