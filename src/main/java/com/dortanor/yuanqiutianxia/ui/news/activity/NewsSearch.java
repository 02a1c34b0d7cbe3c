/*
 * Channel management: the "my channels" grid comes from the intent's channelLst JSON, and the
 * "more channels" grid is the cached full channel list minus those channels, plus a blank trailing
 * entry. Taps and edits arrive through ChannelActionListener, which moves channels between the two
 * adapters and records result flags. Long-press dragging reorders my channels only in edit mode,
 * and never the first three. The back arrow, system back and picking a channel all end in
 * finishWithResult, which returns the current order, flags and chosen channel with RESULT_OK.
 */
package com.dortanor.yuanqiutianxia.ui.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseActivity;
import com.dortanor.yuanqiutianxia.ui.news.adapter.SearchAdapter;
import com.dortanor.yuanqiutianxia.ui.news.callback.ChannelActionListener;
import com.dortanor.yuanqiutianxia.ui.news.channel.ChannelCache;
import com.dortanor.yuanqiutianxia.ui.news.entity.Channel;
import com.dortanor.yuanqiutianxia.utils.GsonUtil;
import com.dortanor.yuanqiutianxia.utils.Logger;

import java.util.List;

/**
 * 频道管理：我的频道（点选、编辑删除、拖动排序）和更多频道（点击添加）
 */
public class NewsSearch extends BaseActivity implements View.OnClickListener, ChannelActionListener {

    private SearchAdapter selectedAdapter;
    private SearchAdapter moreAdapter;
    private TextView editText;
    /**
     * Toggled by the edit button. It turns long-press drag on and off and switches the adapter's
     * edit mode.
     */
    private boolean editMode = false;
    /**
     * "" means no change, "newId" means a channel was added from the pool, and "emptyId" means the
     * current channel was deleted. The last action wins: adding then deleting the current channel
     * returns "emptyId".
     */
    private String result = "";
    /**
     * Id of the most recently added channel. It is not cleared when a later delete happens.
     */
    private String newChannelId = "";
    /**
     * Stays null unless a channel in my channels is tapped. finishWithResult then sends an empty
     * string for it.
     */
    private Channel currentChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_search);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("频道管理");
        editText = (TextView) findViewById(R.id.tv_edit);
        editText.setOnClickListener(this);

        List<Channel> channels = GsonUtil.fromJsonList(getIntent().getStringExtra("channelLst"), new TypeToken<List<Channel>>() {
        }.getType());
        selectedAdapter = new SearchAdapter(this, SearchAdapter.TYPE.select, getIntent().getStringExtra("currentChannel"));
        selectedAdapter.setChannels(channels);
        selectedAdapter.setListener(this);
        RecyclerView selectedList = (RecyclerView) findViewById(R.id.rv_my_channel);
        selectedList.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        selectedList.setAdapter(selectedAdapter);
        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder holder) {
                // 前三个频道固定
                return holder.getAdapterPosition() < 3 ? 0 : makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Long press starts a drag only while edit mode is on.
                return editMode;
            }

            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // The adapter swaps the two entries. Returning true tells ItemTouchHelper that the
                // move was applied, so it keeps tracking the drag.
                selectedAdapter.swapChannels(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            }
        }).attachToRecyclerView(selectedList);

        // 更多频道：服务器下发的全部频道中不在“我的频道”里的，末尾同样是不显示的空白项
        List<Channel> pool = ChannelCache.getChannels(this);
        // removeAll matches entries with Channel.equals, so the pool drops only the entries equal
        // to ones already in my channels.
        pool.removeAll(channels);
        Channel blank = new Channel();
        blank.setFieldId("");
        blank.setChannel("1");
        blank.setFieldName("\u3000\u3000");
        pool.add(blank);
        // The pool adapter uses the add type and no current channel, so its taps report through
        // onChannelRemoved.
        moreAdapter = new SearchAdapter(this, SearchAdapter.TYPE.add, "");
        moreAdapter.setChannels(pool);
        moreAdapter.setListener(this);
        RecyclerView moreList = (RecyclerView) findViewById(R.id.rv_more_channel);
        moreList.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        moreList.setAdapter(moreAdapter);
    }

    @Override
    public void onRefresh() {
        Logger.log("频道顺序已调整");
    }

    @Override
    public void onChannelSelected(Channel c) {
        currentChannel = c;
        finishWithResult();
    }

    @Override
    public void onChannelRemoved(Channel c) {
        // A channel tapped in the pool moves into my channels and is recorded as the new channel
        // for the caller.
        selectedAdapter.addChannel(c);
        result = "newId";
        newChannelId = c.getFieldId();
    }

    @Override
    public void onChannelChanged(String action, Channel c) {
        // A channel deleted in edit mode goes back to the pool. Only the "delSel" action, which
        // deletes the current channel, changes the result.
        moreAdapter.addChannel(c);
        if ("delSel".equals(action)) {
            result = "emptyId";
        }
    }

    /**
     * Sends the adapter's current list, including any drag reordering, as JSON under the same
     * "channelLst" key that onCreate reads.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("result", result);
        data.putExtra("newChannelId", newChannelId);
        data.putExtra("currentChannel", currentChannel != null ? GsonUtil.toJson(currentChannel) : "");
        data.putExtra("channelLst", GsonUtil.toJson(selectedAdapter.getChannels()));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finishWithResult();
                break;
            case R.id.tv_edit:
                editMode = !editMode;
                if (editMode) {
                    selectedAdapter.enableEditMode();
                } else {
                    selectedAdapter.disableEditMode();
                }
                // The label shows "完成" while editing and "编辑" otherwise.
                editText.setText(editMode ? "完成" : "编辑");
                break;
            default:
                break;
        }
    }
}
