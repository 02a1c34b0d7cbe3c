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
import android.support.v7.widget.LinearLayoutManager;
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

import com.google.gson.reflect.TypeToken;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseFragment;
import com.dortanor.yuanqiutianxia.entity.User;
import com.dortanor.yuanqiutianxia.http.NetworkManager;
import com.dortanor.yuanqiutianxia.http.ResponseCallback;
import com.dortanor.yuanqiutianxia.service.SubVrecService;
import com.dortanor.yuanqiutianxia.ui.decoration.RecycleViewDivider;
import com.dortanor.yuanqiutianxia.ui.video.entity.Params;
import com.dortanor.yuanqiutianxia.ui.vrec.activity.VrecVideoActivity;
import com.dortanor.yuanqiutianxia.ui.vrec.adapter.FollowsAdapter;
import com.dortanor.yuanqiutianxia.ui.vrec.adapter.VrecSubAdapter;
import com.dortanor.yuanqiutianxia.ui.vrec.entity.Follows;
import com.dortanor.yuanqiutianxia.utils.GsonUtil;
import com.dortanor.yuanqiutianxia.utils.ImageUtils;
import com.dortanor.yuanqiutianxia.utils.Logger;
import com.dortanor.yuanqiutianxia.utils.NetworkUtil;
import com.dortanor.yuanqiutianxia.utils.SharedPreferencesUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the share listener of the top list's adapter and as a java.util.Observer of
 * the bound service; update expects a Params argument.
 */
public class FollowFragment extends BaseFragment implements VrecSubAdapter.ShareListener,Observer {
    /**
     * Vertical list of entries that the service reports. Its height is set through setListHeight
     * and its rows are updated from update.
     */
    private RecyclerView subRecycler;
    private VrecSubAdapter subAdapter;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView followRecycler;
    private FollowsAdapter adapter;
    private StaggeredGridLayoutManager gridLayoutManager;
    private SharedPreferencesUtil prefs;
    private User user;
    /**
     * Next page to request. It is reset to 1 by a refresh and advanced only after a page parses
     * into a non-null list.
     */
    private int page = 1;
    /**
     * Replaced by each parsed page rather than accumulated; the adapter holds the full grid.
     */
    private List<Follows> follows = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    /**
     * Starts at 1 rather than 0 and is replaced by the first scroll callback.
     */
    private int lastVisiblePosition = 1;
    /**
     * Set while a request is in flight and cleared in both callbacks. It blocks only load-more
     * calls, never a refresh.
     */
    private boolean loading;
    private final String loadMoreType = "MORE";
    private final String refreshType = "REFRESH";
    /**
     * Page total from the last reply. Starting at 1 lets the first request through before any
     * reply is known.
     */
    private int pageCount=1;
    /**
     * Made visible only when parsing a successful reply yields a null list.
     */
    private TextView emptyView;
    private PopupWindow popupWindow;
    private TextView msgView;


    /**
     * Returns the largest entry and needs at least one element, which a span count of 2
     * guarantees. A span with no fully visible item reports -1, so {-1, 9} gives 9.
     */
    private int findMax(int[] positions) {
        int max = positions[0];
        for (int value : positions
                ) {
            max = value > max ? value : max;
        }
        return max;
    }

    private void initViews(View view) {
        subRecycler = (RecyclerView) view.findViewById(R.id.rv_vrec_sub);
        linearLayoutManager = new LinearLayoutManager(getContext());
        subAdapter = new VrecSubAdapter(getContext());
        subRecycler.setAdapter(subAdapter);
        subRecycler.setLayoutManager(linearLayoutManager);

        // Routes the adapter's share callbacks (setListHeight, onSubDone, onSubRetry) back into
        // this fragment.
        subAdapter.setShareListener(this);
        subRecycler.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.VERTICAL));
        followRecycler = (RecyclerView) view.findViewById(R.id.rv_follow_vrec);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fol_refresh);
        emptyView = (TextView) view.findViewById(R.id.tv_isFollow);
        gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE keeps items in the spans they were first laid out in.
        gridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        adapter = new FollowsAdapter(getContext(), followRecycler);
        followRecycler.setAdapter(adapter);
        followRecycler.setLayoutManager(gridLayoutManager);
        adapter.setItemListener(new FollowsAdapter.FollowsItemListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                // Sends the tapped entry with its type and image count to VrecVideoActivity.
                // Request code 1 is the value onActivityResult checks.
                intent.putExtra("follows", adapter.getItem(position));
                intent.putExtra("type", adapter.getItem(position).getType());
                intent.putExtra("imgcount", adapter.getItem(position).getImgcount());
                openActivityForResult(VrecVideoActivity.class, intent, 1);
            }
        });

        followRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Forces the staggered grid to recompute span assignments on every scroll state
                // change.
                gridLayoutManager.invalidateSpanAssignments();
                // load the next page once the last item is fully visible and scrolling has stopped
                if (lastVisiblePosition + 1 == gridLayoutManager.getItemCount()) {
                    // Example: with 20 items loaded, the check passes at lastVisiblePosition 19
                    // once scrolling settles, and loadData then decides whether another page
                    // exists.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                        loadData(loadMoreType);
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findLastCompletelyVisibleItemPositions fills one slot per span, so the array is
                // sized by the span count.
                int[] lastPosition = new int[gridLayoutManager.getSpanCount()];
                lastPosition = gridLayoutManager.findLastCompletelyVisibleItemPositions(lastPosition);
                lastVisiblePosition = findMax(lastPosition);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    loadData(refreshType);
                    // The spinner stops as soon as the request is sent, not when it finishes.
                    // Without a network nothing is requested and the spinner just stops.
                    refreshLayout.setRefreshing(false);
                } else {
                    refreshLayout.setRefreshing(false);
                }

            }
        });
        Intent intent = new Intent(getContext(), SubVrecService.class);
        // The observer is added only in onServiceConnected, so notifications sent before the
        // binding completes don't reach this fragment.
        getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void setListHeight(int dp) {
        LinearLayout.LayoutParams layoutParams;

        // A value of 0 lets the list wrap its content; any other value is treated as dp and
        // converted to pixels, so 120 gives ImageUtils.dpToPx(getContext(), 120).
        if (dp == 0) {
            // The cast assumes the list sits inside a LinearLayout in fragment_vrec_follow; other
            // parent layout params would throw ClassCastException.
            layoutParams = (LinearLayout.LayoutParams) subRecycler.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams = (LinearLayout.LayoutParams) subRecycler.getLayoutParams();
            layoutParams.height = ImageUtils.dpToPx(getContext(), dp);
        }
        subRecycler.setLayoutParams(layoutParams);
    }

    @Override
    public void onSubDone(Params params) {
        // Reloads the grid from page 1 so the newly shared entry appears.
        loadData(refreshType);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onSubRetry(Params params) {
        // A retry is passed to the service's resumeUpload only once the service is bound; before
        // that it is dropped.
        if (service!=null){
            service.resumeUpload(params);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("Follow ===== >>>>> requestCode:" + requestCode + " resultCode:" + resultCode);
        // Only a RESULT_OK return from the detail screen opened with request code 1 reloads page
        // 1.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            loadData(refreshType);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // prefs must be set before initViews and loadData, because loadData reads the user from
        // it.
        prefs = SharedPreferencesUtil.getInstance(getContext(), "YQTX");
        View view = inflater.inflate(R.layout.fragment_vrec_follow, container, false);
        initViews(view);
        // A null user at this point means no request is sent, and the grid stays empty.
        loadData(refreshType);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // service is null if the connection never completed, and then only the unbind runs.
        if (service != null) {
            service.removeObserver(this);
        }
        getContext().unbindService(serviceConnection);
    }


    private void loadData(String type) {
        // A refresh resets paging so it always requests page 1, even after pages ran past
        // pageCount.
        if (type.equals(refreshType)) {
            page = 1;
            pageCount=1;
        }
        // Example: with pageCount 2 and page 3, no request is made until a refresh. A load-more is
        // also skipped while loading is set.
        if (page <= pageCount && !(loading && type.equals(loadMoreType))) {
            user = prefs.getUser();
            // Without a stored user, the method returns without setting loading and without any
            // request.
            if (user != null) {
                loading = true;
                NetworkManager manager = NetworkManager.getInstance(getContext());
                FormBody.Builder builder = manager.buildCommonParams();
                builder.add("commandtype", "querySubscribeFastVideo");
                // Unlike the discovery query, this one adds the user id alongside the page size of
                // 10 and the page number.
                builder.add("userId", user.getId());
                builder.add("pageSize", String.valueOf(10));
                builder.add("page", String.valueOf(page));
                Logger.log("page:" + page);
                manager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                    @Override
                    public void onSuccess(String json) {
                        loading = false;
                        Logger.logInfo("follows", json);
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                long ret = jsonObject.getLong("ret");
                                String msg = jsonObject.getString("msg");
                                // pageCount is read before ret is checked, so even a non-success
                                // reply updates it. A missing field throws JSONException, which is
                                // caught and printed, and page stays unchanged.
                                pageCount = jsonObject.getInt("pageCount");
                                if (ret != 1) {
                                    Logger.log(msg);
                                } else {
                                    JSONArray fileds = jsonObject.getJSONArray("fileds");
                                    follows = GsonUtil.fromJsonList(fileds.toString(), new TypeToken<List<Follows>>() {
                                    }.getType());
                                    if (follows != null) {
                                        // A refresh replaces the adapter contents and a load-more
                                        // appends; either way page advances by one.
                                        if (type.equals(refreshType)) {
                                            page++;
                                            adapter.setData(follows);
                                        } else {
                                            page++;
                                            adapter.appendData(follows);
                                        }

                                    } else {
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        // Clearing loading lets the next scroll to the end retry the same page.
                        loading = false;
                        Logger.logInfo("discovery", e.getMessage());
                    }
                });
            }

        }

    }

    SubVrecService service;
    /**
     * The binder cast holds because this connection is only bound to SubVrecService.
     * onServiceConnected stores the service for onSubRetry and onDestroy and subscribes this
     * fragment.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            SubVrecService.ServiceBinder binder = (SubVrecService.ServiceBinder) service;
            FollowFragment.this.service = binder.getService();
            FollowFragment.this.service.addObserver(FollowFragment.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    public void update(Observable o, Object arg) {
        // The worker thread only inspects the Params; all view changes are posted back through
        // runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                final Params params = (Params) arg;
                // Type 0 notifications update the top list's row even while the fragment is
                // hidden. The banners below appear only when it is visible.
                if (params.getType() == 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            subAdapter.updateItem(params);
                            subAdapter.notifyDataSetChanged();
                        }
                    });


                }
                Logger.log("ID:" + params.getNotifyId() + " progress:" + params.getProgress() + " substatus:" + params
                        .getSubStatus());

                if (!isHidden()) {
                    // Status -2 shows the sharing banner once per Params object. The UI task sets
                    // showSub to 1 and moves the status to -1, so a repeat notification with the
                    // same object skips it.
                    if (params.getSubStatus() == -2 && params.getShowSub() != 1) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                params.setShowSub(1);
                                if (params.getSubStatus() == -2) {   // a failure that came first stays shown
                                    params.setSubStatus(-1);
                                }
                                showTip("正在分享", R.color.status_bg_gray);
                            }
                        });

                    } else if (params.getSubStatus() == 0) {
                        // Status 0 shows the shared banner and, unlike the discovery grid, always
                        // reloads through onSubDone whatever the type.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showTip("已分享", R.color.status_bg_green);
                                onSubDone(params);
                            }
                        });

                    }

                }


            }
        }.start();
    }
    // shows a status banner below the title area and hides it again after a second
    private void showTip(String tip, int color) {
        // The popup and its text view are built on first use and then reused, so later calls only
        // update the text and background.
        if (popupWindow == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.info_show_state, null);
            popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            // A transparent background drawable is what lets setOutsideTouchable dismiss this
            // focusable popup on outside taps.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            popupWindow.setOutsideTouchable(true);
            msgView = (TextView) view.findViewById(R.id.tv_msg);
            msgView.setText(tip);
            msgView.setBackgroundResource(color);
            // Anchored to the grid's window at the top, shifted down by ImageUtils.dpToPx of 40
            // plus the status bar height.
            popupWindow.showAtLocation(this.followRecycler, Gravity.TOP, 0, ImageUtils.dpToPx(getContext(), 40.0F) + ImageUtils.getStatusBarHeight(getContext()));
        } else {

            msgView.setText(tip);
            msgView.setBackgroundResource(color);
            popupWindow.showAtLocation(this.followRecycler, Gravity.TOP, 0, ImageUtils.dpToPx(getContext(), 40.0F) + ImageUtils.getStatusBarHeight(getContext()));
        }

        // Cancelling the pending dismiss first restarts the one-second timer, so an older timer
        // can't close a banner that was just shown.
        handler.removeCallbacks(dismissTask);
        handler.postDelayed(dismissTask, 1000);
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
