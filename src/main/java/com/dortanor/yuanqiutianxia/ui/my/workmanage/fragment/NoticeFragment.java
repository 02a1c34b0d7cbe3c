/*
 * Shows a paged notice list that reloads from page one on pull-to-refresh and on creation, and
 * appends the next page when the user scrolls to the end. Every load goes through requestNotices,
 * which posts a qryAffiche form for one page of 10. In its callback it takes the total page count
 * from the server's count field, then either replaces or extends the adapter's data. The nextPage,
 * pageCount and loading fields are shared between the scroll listener and the network callback and
 * carry the paging state from one request to the next.
 */
package com.dortanor.yuanqiutianxia.ui.my.workmanage.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseFragment;
import com.dortanor.yuanqiutianxia.http.NetworkManager;
import com.dortanor.yuanqiutianxia.http.ResponseCallback;
import com.dortanor.yuanqiutianxia.ui.my.workmanage.adapter.NoticeAdapter;
import com.dortanor.yuanqiutianxia.ui.my.workmanage.entity.Notice;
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

public class NoticeFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Set in onScrolled and read in onScrollStateChanged, so the end-of-list check uses the last
     * position seen while the list was moving.
     */
    private int lastVisiblePosition;
    protected NoticeAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    private final String loadMoreAction = "MORE";
    private final String refreshAction = "REFRESH";
    /**
     * nextPage is the page to ask for next, and pageCount is the last page the server reported.
     * Loading is true while a request is in flight, and only the scroll listener checks it.
     */
    private int nextPage = 1;
    private int pageCount = 1;
    private boolean loading = false;

    public NoticeFragment() {
        // Required empty public constructor
    }

    private void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_notice);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_notice);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NoticeAdapter(getContext(), recyclerView);
        recyclerView.setAdapter(adapter);

        // The tapped position is only shown as a toast.
        adapter.setOnItemClickListener(new NoticeAdapter.AdapterClickListener() {
            @Override
            public void onItemClick(int position) {
                showToast(position + "");
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestNotices(refreshAction);
                // Hides the spinner as soon as requestNotices returns, not from the response
                // callback.
                refreshLayout.setRefreshing(false);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only once scrolling stops with the last item visible. For example,
                // with 10 items the last visible position must be 9. The loading check stops a
                // second request for the same page.
                if (!loading && lastVisiblePosition + 1 == layoutManager.getItemCount() && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    requestNotices(loadMoreAction);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * Posts one page request, or does nothing once every page is fetched. A refresh first resets
     * paging so page 1 is requested again.
     */
    private void requestNotices(final String action) {
        if (action.equals(refreshAction)) {
            nextPage = 1;
            pageCount = 1;
        }

        // With a count of 25, pageCount is 3. After three loads nextPage is 4, so further
        // load-more calls send nothing.
        if (nextPage <= pageCount) {
            loading = true;
            NetworkManager manager = NetworkManager.getInstance(getContext());
            final FormBody.Builder builder = manager.buildCommonParams();
            builder.add("commandtype", "qryAffiche");
            // The page size of 10 must match the 10.0 divisor used below, or the page count goes
            // wrong.
            builder.add("pageSize", "10");
            builder.add("page", String.valueOf(nextPage));

            manager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    Logger.log(result);
                    // Cleared before parsing, so a malformed reply still lets the next scroll try
                    // again.
                    loading = false;

                    try {
                        JSONObject object = new JSONObject(result);
                        long ret = object.getLong("ret");
                        // The message text is unused, but getString throws if the key is missing,
                        // which drops the whole reply into the catch.
                        object.getString("msg");

                        if (!object.isNull("count")) {
                            // Rounds up to whole pages. For example, a count of 25 gives
                            // ceil(2.5), which is 3. This runs even when ret is not 1.
                            pageCount = (int) Math.ceil(object.getInt("count") / 10.0);
                        }

                        if (ret == 1) {
                            // The list comes back under the key "fileds"; a reply without it
                            // throws and is dropped.
                            JSONArray array = object.getJSONArray("fileds");
                            if (array != null) {
                                List<Notice> notices = GsonUtil.fromJsonList(array.toString(), new TypeToken<List<Notice>>() {}.getType());

                                // A refresh replaces the adapter's list, and a load-more appends
                                // to it. Both advance nextPage, so the next load-more asks for the
                                // following page.
                                if (action.equals(refreshAction)) {
                                    nextPage++;
                                    adapter.setData(notices);
                                } else {
                                    nextPage++;
                                    adapter.addData(notices);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Request request, IOException exception) {
                    // A failed request clears loading so the user can retry by scrolling or
                    // refreshing.
                    loading = false;
                    showToast(getString(R.string.con_service_fail));
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for page 1 in onCreate, before onCreateView has built the adapter the reply will
        // fill.
        requestNotices(refreshAction);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice, container, false);
        initViews(view);
        return view;
    }

}
