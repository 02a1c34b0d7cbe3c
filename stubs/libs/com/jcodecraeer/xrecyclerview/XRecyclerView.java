// Stand-in for the XRecyclerView library (com.jcodecraeer:xrecyclerview, not served by the registry): a RecyclerView
// whose adapter is wrapped as [refresh header][added header views][data rows][load-more footer], so that with one
// added header the first data row sits at adapter position 2, as the callers assume. There is no pull gesture:
// refresh() starts a refresh; load-more starts when the scroll comes to rest with the last row in view.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    private static final int TYPE_HEADER_BASE = 10002;

    private final List<View> headerViews = new ArrayList<>();
    private View refreshHeader;
    private TextView footerView;
    private WrapAdapter wrapAdapter;
    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMore;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The refresh header here is an empty zero-height View, so there is nothing to pull and no
        // refreshing state is shown. The library instead draws an arrow header that starts
        // onRefresh when pulled down.
        refreshHeader = new View(context);
        refreshHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        footerView = new TextView(context);
        footerView.setText("正在加载...");
        footerView.setGravity(Gravity.CENTER);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    /** What a pull on the refresh header does: asks the listener to refresh, if pull-to-refresh is on. */
    public void refresh() {
        if (pullRefreshEnabled && loadingListener != null) {
            loadingListener.onRefresh();
        }
    }

    public void loadMoreComplete() {
        loadingMore = false;
        showFooter(0);
    }

    private void showFooter(int height) {
        footerView.getLayoutParams().height = height;
        footerView.requestLayout();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || loadingMore) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        // the last data row (the one before the footer) is in view
        if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 2) {
            loadingMore = true;
            showFooter(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingListener.onLoadMore();
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start + offset(), count);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + offset(), count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + offset(), count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyDataSetChanged();
                }
            });
        }

        private int offset() {
            return 1 + headerViews.size();
        }

        @Override
        public int getItemCount() {
            return offset() + adapter.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < offset()) {
                return TYPE_HEADER_BASE + position - 1;
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return adapter.getItemViewType(position - offset());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new ViewHolder(refreshHeader) { };
            }
            if (viewType == TYPE_FOOTER) {
                return new ViewHolder(footerView) { };
            }
            if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headerViews.size()) {
                return new ViewHolder(headerViews.get(viewType - TYPE_HEADER_BASE)) { };
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position >= offset() && position < getItemCount() - 1) {
                adapter.onBindViewHolder(holder, position - offset());
            }
        }
    }
}
