/*
 * Shows the signed-in user's subscribed short videos in a two-column staggered grid, fetched ten
 * per page with the querySubscribeFastVideo command and the user id from the "YQTX" preferences.
 * Above the grid, a vertical list driven by VrecSubAdapter shows entries that the bound
 * SubVrecService reports through update. Paging uses page, pageCount and the loading flag, which
 * the scroll listener and loadData share. A refresh reloads page 1 after a pull, after a RESULT_OK
 * return from the detail screen, and after a finished share. Each status notification can also
 * show a short top banner through showTip, and a Handler hides that banner after a second.
 */
package com.dortanor.yuanqiutianxia.ui.vrec.fragment.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.reflect.TypeToken;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseFragment;
import com.dortanor.yuanqiutianxia.http.NetworkManager;
import com.dortanor.yuanqiutianxia.http.ResponseCallback;
import com.dortanor.yuanqiutianxia.service.SubVrecService;
import com.dortanor.yuanqiutianxia.ui.video.entity.Params;
import com.dortanor.yuanqiutianxia.ui.vrec.activity.VrecVideoActivity;
import com.dortanor.yuanqiutianxia.ui.vrec.adapter.DiscoveryAdapter;
import com.dortanor.yuanqiutianxia.ui.vrec.adapter.VrecSubAdapter;
import com.dortanor.yuanqiutianxia.ui.vrec.entity.Discovery;
import com.dortanor.yuanqiutianxia.utils.GsonUtil;
import com.dortanor.yuanqiutianxia.utils.ImageUtils;
import com.dortanor.yuanqiutianxia.utils.Logger;
import com.dortanor.yuanqiutianxia.utils.NetworkUtil;

import java.io.IOException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the ShareListener that VrecSubAdapter calls back and as a java.util.Observer of
 * the bound service, whose update argument must be a Params.
 */
public class DiscoveryFragment extends BaseFragment implements VrecSubAdapter.ShareListener,Observer{
    private LinearLayout titleBar;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager = null;
    private DiscoveryAdapter adapter;
    /**
     * Next page to request. It is reset to 1 by a refresh and advances by one only after a page
     * parses into a non-null list, so a failed request leaves it unchanged and the next attempt
     * asks for the same page.
     */
    private int page = 1;
    /**
     * Total pages reported by the last response. Starting at 1 lets the first request through
     * before any reply is known.
     */
    private int pageCount=1;
    private final String loadMoreType = "MORE";
    private final String refreshType = "REFRESH";
    /**
     * Holds only the most recently parsed page; the adapter keeps the accumulated list.
     */
    private List<Discovery> discoveries;

    /**
     * Largest adapter position among the spans' fully visible last items. It is updated on every
     * scroll and read when scrolling stops.
     */
    private int lastVisiblePosition = 0;
    /**
     * Set while a request is in flight and cleared in both callbacks. It blocks only load-more
     * calls, so a refresh can start while a page is still loading.
     */
    private boolean loading;
    private SwipeRefreshLayout refreshLayout;
    SubVrecService service;
    private PopupWindow popupWindow;
    private TextView msgView;

    /**
     * Returns the largest entry, so positions must hold at least one element, which the span count
     * of 2 guarantees here. A span with no fully visible item reports RecyclerView.NO_POSITION
     * (-1), so {-1, 9} gives 9.
     */
    private int findMax(int[] positions) {
        int max = positions[0];
        for (int value:positions
             ) {
            max = value>max ? value: max;
        }
        return max;
    }

    private void initViews(View view) {
        titleBar = (LinearLayout) view.findViewById(R.id.title_bar);
        Bundle bundle = getArguments();
        // With no arguments, or with showTiltleBar false or absent, the title bar stays hidden.
        if (bundle==null){
            titleBar.setVisibility(View.GONE);
        }else {
            if (bundle.getBoolean("showTiltleBar")){
                titleBar.setVisibility(View.VISIBLE);
            }else {
                titleBar.setVisibility(View.GONE);
            }
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.iv_discovery);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.dis_refresh);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE keeps items in the spans they were first laid out in instead of moving
        // them to close gaps.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        adapter = new DiscoveryAdapter(getContext(), recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setItemListener(new DiscoveryAdapter.DiscoveryItemListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                // Passes the tapped entry with its type and image count to VrecVideoActivity.
                // Request code 2 is the value onActivityResult checks before reloading.
                intent.putExtra("discovery", adapter.getItem(position));
                intent.putExtra("type", adapter.getItem(position).getType());
                intent.putExtra("imgcount", adapter.getItem(position).getImgcount());
                openActivityForResult(VrecVideoActivity.class, intent, 2);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // load the next page once the last item is fully visible and scrolling has stopped
                if (lastVisiblePosition + 1 == layoutManager.getItemCount()) {
                    // Example: with 20 items loaded, the check passes when lastVisiblePosition is
                    // 19, and loadData then decides whether another page exists.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        loadData(loadMoreType);
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findLastCompletelyVisibleItemPositions fills one slot per span, so the array is
                // sized by getSpanCount.
                int[] lastPosition = new int[layoutManager.getSpanCount()];
                lastPosition = layoutManager.findLastCompletelyVisibleItemPositions(lastPosition);
                lastVisiblePosition = findMax(lastPosition);

            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtil.isNetworkAvailable(getContext())){
                    page = 1;
                    loadData(refreshType);
                    // The spinner stops as soon as the request is sent, not when its response
                    // arrives. With no network nothing is requested and the spinner is simply
                    // stopped.
                    refreshLayout.setRefreshing(false);
                }else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        // BIND_AUTO_CREATE starts the service if it isn't running. The observer is added only in
        // onServiceConnected, so notifications sent before the connection completes don't reach
        // this fragment.
        Intent intent = new Intent(getContext(), SubVrecService.class);
        getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void setListHeight(int dp) {

    }

    @Override
    public void onSubDone(Params params) {
        loadData(refreshType);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onSubRetry(Params params) {

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("Discovry ===== >>>>> requestCode:" + requestCode + " resultCode:" + resultCode);
        // Only a RESULT_OK return from the detail screen opened with request code 2 reloads the
        // first page.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            loadData(refreshType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discovery, container, false);
        // initViews must run first, because loadData writes into the adapter it creates.
        initViews(view);
        loadData(refreshType);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // service stays null if the connection never completed; in that case only the unbind is
        // done.
        if (service != null) {
            service.removeObserver(this);
        }
        getContext().unbindService(serviceConnection);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The status bar uses bar_main only while the title bar is shown and the fragment is
            // visible, and colorPrimaryDark in every other case.
            if (bundle.getBoolean("showTiltleBar")) {
                titleBar.setVisibility(View.VISIBLE);
                if (!hidden) {
                    StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.bar_main), false);
                } else {
                    StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.colorPrimaryDark), false);
                }
            } else {
                titleBar.setVisibility(View.GONE);
                StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.colorPrimaryDark), false);
            }
        }else {
            titleBar.setVisibility(View.GONE);
            StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.colorPrimaryDark), false);
        }
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because this connection is only bound to SubVrecService in initViews;
            // storing the service also makes it available to onDestroy.
            SubVrecService.ServiceBinder binder = (SubVrecService.ServiceBinder) service;
            DiscoveryFragment.this.service = binder.getService();
            DiscoveryFragment.this.service.addObserver(DiscoveryFragment.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };


    private void loadData(String type) {
        // A refresh resets paging, so it always asks for page 1 even after earlier pages ran past
        // pageCount.
        if (type.equals(refreshType)){
            page = 1;
            pageCount=1;
        }
        // Example: after three pages with pageCount 3, page is 4 and no more requests go out until
        // a refresh. A load-more also waits while loading is set, but a refresh does not.
        if (page<=pageCount && !(loading && type.equals(loadMoreType))){
            loading = true;
            NetworkManager manager = NetworkManager.getInstance(getContext());
            // The shared parameters come from NetworkManager. This request adds the command name,
            // a page size of 10 and the current page number.
            FormBody.Builder builder = manager.buildCommonParams();
            builder.add("commandtype", "queryFindFastVideo");
            builder.add("pageSize", "10");
            builder.add("page", String.valueOf(page));

            manager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                @Override
                public void onSuccess(String json) {
                    loading = false;
                    Logger.log(json);
                    try {
                        if (!TextUtils.isEmpty(json)) {
                            JSONObject jsonObject = new JSONObject(json);
                            Long ret = jsonObject.getLong("ret");
                            String msg = jsonObject.getString("msg");
                            // pageCount is read before ret is checked, so even a non-success reply
                            // updates it. A missing field throws JSONException, which is caught
                            // and printed, and page stays unchanged.
                            pageCount = jsonObject.getInt("pageCount");
                            if (ret != 1) {
                                Logger.log(msg);
                                showToast("无数据");
                            } else {
                                JSONArray fileds = jsonObject.getJSONArray("fileds");
                                discoveries = GsonUtil.fromJsonList(fileds.toString(), new TypeToken<List<Discovery>>() {
                                }.getType());
                                Logger.log("list_size:" + discoveries.size());
                                if (discoveries != null) {
                                    // A refresh replaces the adapter contents with the first page,
                                    // and a load-more appends; either way page moves on by one.
                                    if (type.equals(refreshType)) {
                                        page++;
                                       adapter.setData(discoveries);
                                    } else {
                                        page++;
                                        adapter.appendData(discoveries);
                                    }

                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    // Clearing loading on failure lets the next scroll to the end retry the same
                    // page.
                    loading = false;
                    Logger.logInfo("discovery", e.getMessage());
                }
            });
        }

    }

    @Override
    public void update(Observable o, final Object arg) {
             // The cast requires the service to notify with a Params object.
             final Params params = (Params) arg;
             // The worker thread only checks isHidden and the status fields; every view change is
             // posted back through runOnUiThread.
             new Thread(new Runnable() {
                 @Override
                 public void run() {
                     if (!isHidden()){
                             // Status -2 shows the sharing banner once per Params object. The UI
                             // task sets showShow to 1 and moves the status to -1, so a repeat
                             // notification with the same object skips the banner.
                             if (params.getSubStatus() == -2 && params.getShowSub() != 1) {
                                 getActivity().runOnUiThread(new Runnable() {
                                     @Override
                                     public void run() {
                                         if (params.getSubStatus() == -2) {   // a failure that came first stays shown
                                             params.setSubStatus(-1);
                                         }
                                         params.setShowSub(1);
                                         showTip("正在分享", R.color.status_bg_gray);
                                     }
                                 });
                             } else if (params.getSubStatus() == 0) {
                                 // Status 0 shows the shared banner, and only type 2 then reloads
                                 // the grid through onSubDone.
                                 getActivity().runOnUiThread(new Runnable() {
                                     @Override
                                     public void run() {
                                         showTip("已分享", R.color.status_bg_green);
                                         if (params.getType() == 2) {
                                             onSubDone(params);
                                         }

                                     }
                                 });

                             }

                     }

                 }
             }).start();


         }

    // shows a status banner below the title area and hides it again after a second
    private void showTip(String tip, int color) {
        // The popup and its text view are built on first use and then reused, so later calls only
        // change the text and background.
        if (popupWindow == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.info_show_state, null);
            // The popup is focusable and gets a transparent background drawable, which
            // setOutsideTouchable needs to dismiss it on outside taps.
            popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            popupWindow.setOutsideTouchable(true);
            msgView = (TextView) view.findViewById(R.id.tv_msg);
            msgView.setText(tip);
            msgView.setBackgroundResource(color);
            // Anchored to the grid's window at the top, shifted down by ImageUtils.dpToPx of 40
            // plus the status bar height.
            popupWindow.showAtLocation(this.recyclerView, Gravity.TOP, 0, ImageUtils.dpToPx(getContext(), 40.0F) + ImageUtils.getStatusBarHeight(getContext()));
        } else {

            msgView.setText(tip);
            msgView.setBackgroundResource(color);
            popupWindow.showAtLocation(this.recyclerView, Gravity.TOP, 0, ImageUtils.dpToPx(getContext(), 40.0F) + ImageUtils.getStatusBarHeight(getContext()));
        }

        // Removing the pending dismiss first restarts the one-second timer, so an older timer
        // can't close a banner that was just shown.
        handler.removeCallbacks(dismissTask);
        handler.postDelayed(dismissTask, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, which is where dismissTask
     * runs.
     */
    private Handler handler = new Handler();
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    };
}
