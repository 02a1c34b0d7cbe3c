/*
 * Shows one user's short videos (queryFastVideoByUser) in a three-column grid on a profile page,
 * twelve per request. onCreate takes the user id from the host activity's intent, from a Follow, a
 * Fans or a plain userid extra, before onCreateView builds the grid and calls loadVrecs(true).
 * Further pages load when scrolling stops with the last item visible. loadVrecs itself gates each
 * request on page/pageCount and the loading flag. After each successful page the empty label
 * follows the adapter's item count. Tapping an item opens VrecVideoActivity with the item, its
 * type and its image count.
 */
package com.dortanor.yuanqiutianxia.ui.personal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseFragment;
import com.dortanor.yuanqiutianxia.http.NetworkManager;
import com.dortanor.yuanqiutianxia.http.ResponseCallback;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.fans.entity.Fans;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.follow.entity.Follow;
import com.dortanor.yuanqiutianxia.ui.personal.adapter.VrecAdapter;
import com.dortanor.yuanqiutianxia.ui.personal.entity.Vrec;
import com.dortanor.yuanqiutianxia.ui.vrec.activity.VrecVideoActivity;
import com.dortanor.yuanqiutianxia.utils.GsonUtil;
import com.dortanor.yuanqiutianxia.utils.Logger;
import com.dortanor.yuanqiutianxia.utils.NetworkUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

// 个人主页的微拍列表
public class VrecPerFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private VrecAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Updated in onScrolled and compared against the item count when scrolling stops.
     */
    private int lastVisiblePosition;
    /**
     * Next page to request. It is advanced only after a response with ret 1, so failures retry the
     * same page.
     */
    private int page = 1;
    /**
     * Server-reported total. A refresh sets it back to 1 so that the first page always passes the
     * gate.
     */
    private int pageCount = 1;
    private boolean loading;    // 一页请求未返回前不再请求
    /**
     * Set once in onCreate, which runs before onCreateView starts the first load.
     */
    private String userId;

    /**
     * A refresh also resets the loading flag, so it sends a request even while an earlier one is
     * still pending.
     */
    private void loadVrecs(final boolean refresh) {
        if (refresh) {
            page = 1;
            pageCount = 1;
            loading = false;
        }
        // For example, with pageCount 2, two successful loads leave page at 3 and no further
        // request is made.
        if (page <= pageCount && !loading) {
            loading = true;
            NetworkManager networkManager = NetworkManager.getInstance(getContext());
            FormBody.Builder builder = networkManager.buildCommonParams();
            builder.add("commandtype", "queryFastVideoByUser");
            builder.add("userid", userId);
            builder.add("page", page + "");
            builder.add("pageSize", "12");
            networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    // Cleared before parsing, so a non-1 ret or a parse error does not block the
                    // next load.
                    loading = false;
                    Logger.log(response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // A non-1 ret only logs the server's msg. page, the list and the empty
                        // label stay as they were.
                        if (json.getLong("ret") != 1) {
                            Logger.log(json.getString("msg"));
                            return;
                        }
                        pageCount = json.getInt("pageCount");
                        List<Vrec> vrecs = GsonUtil.fromJsonList(json.getJSONArray("fileds").toString(), new TypeToken<List<Vrec>>() {
                        }.getType());
                        if (refresh) {
                            adapter.setVrecs(vrecs);
                        } else {
                            adapter.addVrecs(vrecs);
                        }
                        page++;
                        // The empty label shows only when the adapter has no items after this page
                        // has been applied.
                        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    // A failure only releases the flag. No message is shown and the same page is
                    // requested on the next trigger.
                    loading = false;

                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent host = getActivity().getIntent();
        // A "follow" extra takes priority over "fans", and the plain "userid" string is used only
        // when neither is present.
        if (host.hasExtra("follow")) {
            userId = ((Follow) host.getSerializableExtra("follow")).getCuserid();
        } else if (host.hasExtra("fans")) {
            userId = ((Fans) host.getSerializableExtra("fans")).getCuserid();
        } else {
            userId = host.getStringExtra("userid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vrec_per, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_vrec);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        // Three columns, which fits the page size of 12 as four full rows.
        layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VrecAdapter(getContext(), recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new VrecAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Vrec vrec = adapter.getVrec(position);
                Intent intent = new Intent();
                intent.putExtra("vrec", vrec);
                intent.putExtra("type", vrec.getType());
                intent.putExtra("imgcount", vrec.getImgcount());
                openActivity(VrecVideoActivity.class, intent, false);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A load is triggered only once scrolling has stopped with the last item visible.
                // For example, with 12 items, a last visible index of 11 gives 11 + 1 == 12, so
                // the next page is requested.
                if (lastVisiblePosition + 1 == layoutManager.getItemCount() && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadVrecs(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
        loadVrecs(true);
        return view;
    }
}
