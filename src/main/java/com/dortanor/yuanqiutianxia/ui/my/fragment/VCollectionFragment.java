/*
 * Shows the signed-in user's video collections in a three-column grid, fetched ten at a time from
 * the collection-list command of the API. Every fetch goes through loadData, which is called by
 * the lifecycle (onCreate and onResume), the pull-to-refresh gesture and the scroll listener, each
 * passing either the refresh or the more type. The fields page, pageCount and loading are shared
 * between those callers and the response callback. page is the next page to request, pageCount
 * caps it with the server's value, and loading keeps the scroll listener from starting a second
 * fetch while one is running.
 */
package com.dortanor.yuanqiutianxia.ui.my.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseFragment;
import com.dortanor.yuanqiutianxia.http.NetworkManager;
import com.dortanor.yuanqiutianxia.http.ResponseCallback;
import com.dortanor.yuanqiutianxia.entity.User;
import com.dortanor.yuanqiutianxia.ui.my.adapter.VCollectionAdapter;
import com.dortanor.yuanqiutianxia.ui.my.entity.VrecCollection;
import com.dortanor.yuanqiutianxia.ui.vrec.activity.VrecVideoActivity;
import com.dortanor.yuanqiutianxia.utils.SharedPreferencesUtil;
import com.dortanor.yuanqiutianxia.utils.GsonUtil;
import com.dortanor.yuanqiutianxia.utils.Logger;
import com.dortanor.yuanqiutianxia.utils.NetworkUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VCollectionFragment extends BaseFragment {
    /**
     * Holds only the most recently parsed page; the adapter keeps the accumulated items.
     */
    private List<VrecCollection> collectionList;
    private SharedPreferencesUtil prefsUtil;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private VCollectionAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Type tags passed to loadData: refresh restarts at page one and replaces the grid, while more
     * appends the next page.
     */
    private final String moreType = "MORE";
    private final String refreshType = "REFRESH";
    /**
     * Updated on every scroll so the idle check can tell whether the last item is on screen.
     */
    private int lastVisiblePosition = 0;
    /**
     * Next one-based page to request; pageCount is the last page the server reported.
     */
    private int page = 1;
    private int pageCount = 1;
    /**
     * Set when a request starts and cleared in both the success and failure callbacks.
     */
    private boolean loading = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before loadData runs, because loadData reads the stored user from it.
        prefsUtil = SharedPreferencesUtil.getInstance(getContext(), "YQTX");
        loadData(refreshType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_vcollection, container, false);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page one each time the fragment resumes, for example when the video screen
        // opened from a grid item returns.
        loadData(refreshType);
    }

    private void initViews(View contentView) {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_vcollection);
        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.refresh_vcollection);
        gridLayoutManager = new GridLayoutManager(getContext(), 3);
        adapter = new VCollectionAdapter(getContext(), recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter.setOnItemClickListener(new VCollectionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                // The item itself and its type are both passed, and the video screen is opened for
                // a result with request code 2.
                intent.putExtra("collection", adapter.getItem(position));
                intent.putExtra("type", adapter.getItem(position).getType());
                openActivityForResult(VrecVideoActivity.class, intent, 2);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fetches more only when scrolling has stopped and the last visible position is
                // the final item; with 20 items loaded, position 19 on screen triggers the next
                // page. The page cap is enforced inside loadData.
                if (!loading && (lastVisiblePosition + 1) == gridLayoutManager.getItemCount() && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadData(moreType);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the gesture does nothing here. With one, the spinner is hidden
                // right after the request is sent rather than when its response arrives.
                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    page = 1;
                    loadData(refreshType);
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Posts one page request unless no user is stored or page already exceeds pageCount; in either
     * of those cases it returns without touching loading.
     */
    private void loadData(final String type) {
        final User user = prefsUtil.getUser();
        if (user != null) {
            // A refresh resets both counters so the page <= pageCount guard always lets the first
            // page through.
            if (type.equals(refreshType)) {
                page = 1;
                pageCount = 1;
            }

            if (page <= pageCount) {
                loading = true;
                NetworkManager networkManager = NetworkManager.getInstance(getContext());
                FormBody.Builder forms = networkManager.buildCommonParams();
                forms.add("commandtype", "fastcollectionlist");
                forms.add("userid", user.getId());
                forms.add("pageSize", "10");
                forms.add("page", String.valueOf(page));

                networkManager.postForm(NetworkUtil.API_URL, forms, new ResponseCallback() {
                    @Override
                    public void onSuccess(String resp) {
                        Logger.log(resp);
                        loading = false;
                        if (!TextUtils.isEmpty(resp)) {
                            try {
                                JSONObject jsonObject = new JSONObject(resp);
                                Long ret = jsonObject.getLong("ret");
                                String msg = jsonObject.getString("msg");
                                // The server's page count is stored even when ret is not 1, so it
                                // still governs later more requests.
                                pageCount = jsonObject.getInt("pageCount");

                                if (ret == 1) {
                                    JSONArray collections = jsonObject.getJSONArray("fileds");
                                    collectionList = GsonUtil.fromJsonList(collections.toString(), new TypeToken<List<VrecCollection>>() {
                                    }.getType());

                                    Logger.log("list_size:" + collectionList.size());
                                    if (collectionList != null) {
                                        if (type.equals(refreshType)) {
                                            // After a refresh the first page is on screen, so the
                                            // next request is page 2. With pageCount 3, two more
                                            // loads raise page to 4, after which loadData stops
                                            // sending requests.
                                            page = 2;
                                            adapter.setItems(collectionList);
                                        } else {
                                            page++;
                                            adapter.addItems(collectionList);
                                        }
                                    }
                                } else {
                                    Logger.log(msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        // Only the flag is reset, so a failed page is retried by the next
                        // qualifying scroll.
                        loading = false;
                    }
                });
            }
        }
    }

}
