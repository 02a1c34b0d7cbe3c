/*
 * Shows a two-column staggered grid of videos for the device's current city, loaded one page at a
 * time from the server. Location comes first: onActivityCreated starts it, onLocationReceived
 * stores the city and coordinates and triggers a refresh, and a load attempted with no city
 * restarts location instead. The page, pageCount and loading fields decide whether a request is
 * sent; a refresh replaces the list and a "more" load appends. The fragment also binds to
 * SubVrecService as an Observer, shows a short pop-up tip for share progress, and reloads when a
 * type-2 share finishes.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.reflect.TypeToken;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseFragment;
import com.dortanor.yuanqiutianxia.http.NetworkManager;
import com.dortanor.yuanqiutianxia.http.ResponseCallback;
import com.dortanor.yuanqiutianxia.service.SubVrecService;
import com.dortanor.yuanqiutianxia.ui.video.entity.Params;
import com.dortanor.yuanqiutianxia.ui.vrec.activity.VrecVideoActivity;
import com.dortanor.yuanqiutianxia.ui.vrec.adapter.CityAdapter;
import com.dortanor.yuanqiutianxia.ui.vrec.adapter.VrecSubAdapter;
import com.dortanor.yuanqiutianxia.ui.vrec.entity.City;
import com.dortanor.yuanqiutianxia.utils.ImageUtils;
import com.dortanor.yuanqiutianxia.utils.GsonUtil;
import com.dortanor.yuanqiutianxia.utils.Logger;
import com.dortanor.yuanqiutianxia.utils.NetworkUtil;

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

public class CityFragment extends BaseFragment implements VrecSubAdapter.ShareListener, Observer {

    private RecyclerView recyclerView;
    private CityAdapter cityAdapter;
    private StaggeredGridLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Next page to request, 1-based; it advances only after a successful response whose list
     * parses.
     */
    private int page = 1;
    private List<City> cities = new ArrayList<>();
    private PopupWindow popupWindow;
    private String city;
    private String longitude;
    private String latitude;
    private TextView msgView;

    private final String moreTag = "MORE";
    private final String refreshTag = "REFRESH";
    /**
     * Last page count the server reported; it starts at 1 so the first request is allowed. With
     * pageCount 3, pages 1, 2 and 3 are fetched, then page becomes 4 and no more requests go out.
     */
    private int pageCount = 1;
    /**
     * Highest adapter position fully visible across both columns, updated on every scroll.
     */
    private int lastVisiblePosition = 0;
    /**
     * True while a request is in flight; it only holds back "more" loads, and a refresh is still
     * sent.
     */
    private boolean loading;
    private Handler handler = new Handler();
    /**
     * Hides the tip; showTip posts it 1000 ms after each display.
     */
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    };

    @Override
    public void onSubRetry(Params params) {

    }

    /**
     * Returns the largest element and needs a non-empty array; here it gets one entry per span, so
     * two. For {7, 8} the result is 8.
     */
    private int maxValue(int[] in) {
        int max = in[0];
        for (int value : in) {
            max = value > max ? value : max;
        }
        return max;
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_city);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.city_refresh);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Items are not moved between columns to fill gaps; instead the scroll listener calls
        // invalidateSpanAssignments when the scroll state changes, so the next layout reassigns
        // columns.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        cityAdapter = new CityAdapter(getContext(), recyclerView);
        recyclerView.setAdapter(cityAdapter);
        recyclerView.setLayoutManager(layoutManager);
        cityAdapter.setOnItemClickListener(new CityAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                // The whole item plus its type and image count go to the video screen; request
                // code 3 is the one onActivityResult checks.
                intent.putExtra("city", cityAdapter.getItem(position));
                intent.putExtra("type", cityAdapter.getItem(position).getType());
                intent.putExtra("imgcount", cityAdapter.getItem(position).getImgcount());
                openActivityForResult(VrecVideoActivity.class, intent, 3);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                layoutManager.invalidateSpanAssignments();
                // A "more" load starts when scrolling stops with the last item fully visible. With
                // 10 items and lastVisiblePosition 9, 9 + 1 equals 10 and a load starts. With no
                // items, findLastCompletelyVisibleItemPositions gives -1, so -1 + 1 equals 0 and a
                // load is also tried.
                if (lastVisiblePosition + 1 == layoutManager.getItemCount()) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        loadCities(moreTag);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int[] lastPositions = new int[layoutManager.getSpanCount()];
                int[] lastVisiblePositions = layoutManager.findLastCompletelyVisibleItemPositions(lastPositions);
                lastVisiblePosition = maxValue(lastVisiblePositions);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network nothing loads. In both branches the spinner is cleared at once
                // rather than when the response arrives.
                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    page = 1;
                    loadCities(refreshTag);
                    refreshLayout.setRefreshing(false);
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        // The observer is registered later, in onServiceConnected, once the binding completes.
        Intent intent = new Intent(getContext(), SubVrecService.class);
        getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void showTip(String msg, int resId) {
        // The pop-up and msgView are created on the first call and reused. Later calls only change
        // the text and background. The tip sits 40 dp plus the status bar height below the top of
        // the window.
        if (popupWindow == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.info_show_state, null);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(true);

            msgView = (TextView) view.findViewById(R.id.tv_msg);
            msgView.setText(msg);
            msgView.setBackgroundResource(resId);
            popupWindow.showAtLocation(recyclerView, Gravity.TOP, 0, ImageUtils.dpToPx(getContext(), 40.0F) + ImageUtils.getStatusBarHeight(getContext()));
        } else {
            msgView.setText(msg);
            msgView.setBackgroundResource(resId);
            popupWindow.showAtLocation(recyclerView, Gravity.TOP, 0, ImageUtils.dpToPx(getContext(), 40.0F) + ImageUtils.getStatusBarHeight(getContext()));
        }
        // Dropping any pending dismiss before posting a new one lets each new tip stay the full
        // second, instead of being hidden by an earlier timer.
        handler.removeCallbacks(dismissTask);
        handler.postDelayed(dismissTask, 1000);
    }

    private void loadCities(final String action) {
        // Without a city no request can be built, so location is restarted. This is posted to the
        // UI thread so the toast can be shown whichever thread called this.
        if (city == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startLocation();
                    showToast("获取城市信息");
                }
            });
        } else {
            // A refresh resets both counters so the check below passes and page 1 is requested.
            if (action.equals(refreshTag)) {
                page = 1;
                pageCount = 1;
            }
            // A request goes out only while page is within the known page count. A "more" load is
            // skipped while another request is running.
            if (page <= pageCount && !(loading && action.equals(moreTag))) {
                loading = true;
                NetworkManager manager = NetworkManager.getInstance(getContext());
                FormBody.Builder params = manager.buildCommonParams();
                params.add("commandtype", "queryCityFastVideo");
                params.add("city", city);
                params.add("pageSize", "10");
                params.add("page", String.valueOf(page));
                params.add("longitude", longitude);
                params.add("latitude", latitude);
                manager.postForm(NetworkUtil.API_URL, params, new ResponseCallback() {
                    @Override
                    public void onSuccess(String body) {
                        // The flag is cleared on both success and failure so later "more" loads
                        // are not blocked.
                        loading = false;
                        Logger.logInfo("city", body);
                        if (!TextUtils.isEmpty(body)) {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                Long ret = jsonObject.getLong("ret");
                                String msg = jsonObject.getString("msg");
                                // This is read before ret is checked. If the key is missing,
                                // getInt throws, the catch below handles it, and the whole
                                // response is dropped.
                                pageCount = jsonObject.getInt("pageCount");
                                if (ret != 1) {
                                    Logger.log(msg);
                                    showToast("无数据");
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("fileds");
                                    // The parsed list replaces the cities field; the adapter gets
                                    // it below.
                                    cities = GsonUtil.fromJsonList(jsonArray.toString(), new TypeToken<List<City>>() {
                                    }.getType());
                                    if (cities != null) {
                                        // A refresh replaces the adapter data and a "more" load
                                        // appends to it. Both advance page, so after a refresh of
                                        // page 1 the next "more" asks for page 2.
                                        if (action.equals(refreshTag)) {
                                            page++;
                                            cityAdapter.setData(cities);
                                        } else {
                                            page++;
                                            cityAdapter.addData(cities);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        loading = false;
                        showToast("加载失败");
                    }
                });
            }
        }

    }

    @Override
    public void setListHeight(int dp) {

    }

    @Override
    public void onLocationReceived(BDLocation location) {
        super.onLocationReceived(location);
        city = location.getCity();
        longitude = String.valueOf(location.getLongitude());
        latitude = String.valueOf(location.getLatitude());
        if (city != null) {
            loadCities(refreshTag);
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("获取城市信息失败");
                }
            });
        }
    }

    @Override
    public void onSubDone(Params params) {
        // After a finished share the list is reloaded from page 1.
        loadCities(refreshTag);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The result arrives later through onLocationReceived, which starts the first load.
        startLocation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("City ===== >>>>> requestCode:" + requestCode + " resultCode:" + resultCode);
        // Only a successful return from the screen opened with request code 3 reloads the list.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            loadCities(refreshTag);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_city, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // subService stays null if the connection never completed, so the observer is removed only
        // when it exists. The unbind and stopLocation calls follow in either case.
        if (subService != null) {
            subService.removeObserver(this);
        }
        getContext().unbindService(serviceConnection);
        stopLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Null until onServiceConnected sets it.
     */
    SubVrecService subService;

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's own binder type to reach the service and
            // register this fragment with it.
            subService = ((SubVrecService.ServiceBinder) service).getService();
            subService.addObserver(CityFragment.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    public void update(Observable o, Object arg) {
        // The tip is shown only while this fragment is not hidden. Status -2 with showSub not yet
        // 1 gets the gray tip once, and showSub is set to 1 so later notifications for the same
        // Params do not repeat it. Status 0 gets the green tip, and type 2 also triggers a reload.
        // Any other status is ignored. The work is posted to the UI thread because it touches the
        // pop-up and the list.
        final Params params = (Params) arg;
        if (!isHidden()) {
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

}
