/*
 * Shows a paged, pull-to-refresh list of users followed through the fast subscribe commands, and
 * lets the viewer add or cancel a follow per row. onActivityCreated picks whose list is shown and
 * starts the first load. loadFollowList replaces or appends rows and advances the shared page and
 * pageCount, which the scroll listener checks before fetching more. A row tap stores the row's
 * cuserid in selectedUserId, then calls addFastSubscribe or cancelFastSubscribe; both read that
 * field and reload from page 1 on success. Unlike FollowFragment, a missing login sends nothing
 * and does not redirect.
 */
package com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.follow;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseFragment;
import com.dortanor.yuanqiutianxia.entity.User;
import com.dortanor.yuanqiutianxia.http.NetworkManager;
import com.dortanor.yuanqiutianxia.http.ResponseCallback;
import com.dortanor.yuanqiutianxia.ui.listener.ItemActionListener;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.follow.adapter.FollowAdapter;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.follow.entity.Follow;
import com.dortanor.yuanqiutianxia.ui.personal.activity.PersonalActivity;
import com.dortanor.yuanqiutianxia.utils.GsonUtil;
import com.dortanor.yuanqiutianxia.utils.Logger;
import com.dortanor.yuanqiutianxia.utils.NetworkUtil;
import com.dortanor.yuanqiutianxia.utils.SharedPreferencesUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VFollowFragment extends BaseFragment implements View.OnClickListener, ItemActionListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FollowAdapter adapter;

    private SharedPreferencesUtil prefs;

    User currentUser;   //当前登陆的用户
    private String targetUserId;    //要查看的用户的id

    private String refreshTag = "refresh";
    private String loadMoreTag = "more";

    /**
     * page is the next page to request and grows only after a page is applied. pageCount comes
     * from the server's count, and both reset to 1 on refresh. scrollDy and lastVisiblePosition
     * are written by onScrolled for the scroll-state check.
     */
    private int page = 1;
    private int pageCount = 1;
    private int scrollDy = 0;
    private int lastVisiblePosition = 0;

    /**
     * Set by onItemAction just before addFastSubscribe or cancelFastSubscribe, which read it
     * instead of taking a parameter, so it must be assigned first.
     */
    String selectedUserId; //选中的用户id--->用来关注的id

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prefs = SharedPreferencesUtil.getInstance(getContext(), "YQTX");
        currentUser = prefs.getUser();
        String currentUserId = currentUser != null ? currentUser.getId() : null;

        // An id extra chooses whose list is shown. Without it, the logged-in user's own list is
        // shown; that id is null when no one is logged in.
        if(getActivity().getIntent().getStringExtra("id") != null){
            if(currentUserId == getActivity().getIntent().getStringExtra("id")){
                targetUserId = currentUserId;
            } else {
                targetUserId = getActivity().getIntent().getStringExtra("id");
            }
        } else {
            targetUserId = currentUserId;
        }
        // onCreateView has run by now, so the adapter and refresh layout used by the load exist.
        loadFollowList(refreshTag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container for its layout parameters but not attached; the fragment
        // manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_vfollow, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_follow);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FollowAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemActionListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFollowList(refreshTag);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // More is fetched only when all of these hold: pages remain, the last move was not
                // upward, and the list is moving. The adapter must also not already be loading
                // (state 1), and the last visible item must have the adapter's view type -30000.
                // Setting state 1 first blocks a second request for the same page.
                if(page <= pageCount && scrollDy >= 0 && newState != RecyclerView.SCROLL_STATE_IDLE){
                    if(adapter.getLoadState() != 1 && adapter.getItemViewType(lastVisiblePosition) == -30000){
                        adapter.setLoadState(1);
                        loadFollowList(loadMoreTag);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                scrollDy = dy;
            }
        });
    }

    /**
     * Does nothing without a logged-in user. A refresh restarts at page 1 and replaces the rows; a
     * load-more appends the current page.
     */
    private void loadFollowList(final String loadType) {
        if (currentUser != null) {
            NetworkManager networkManager = NetworkManager.getInstance(getContext());
            FormBody.Builder builder = networkManager.buildCommonParams();
            if (loadType.equals(refreshTag)) {
                page = 1;
                pageCount = 1;
            }
            // The own list uses fastsubscribelist with userid, page and pageSize. Another user's
            // list uses queryFocusByUserId, with the viewer as userid and the target as cuserid,
            // plus currentpage and pagenum. Both use pages of 100 rows.
            if (currentUser.getId().equals(targetUserId)) {
                builder.add("commandtype", "fastsubscribelist");
                builder.add("userid", targetUserId);
                builder.add("type", "1");
                builder.add("page", String.valueOf(page));
                builder.add("pageSize", String.valueOf(100));
            } else {
                builder.add("commandtype", "queryFocusByUserId");
                builder.add("userid", currentUser.getId());
                builder.add("cuserid", targetUserId);
                builder.add("currentpage", String.valueOf(page));
                builder.add("pagenum", String.valueOf(100));
                Logger.log(targetUserId  +"   "+ currentUser.getId() + " 微拍关注");
            }

            networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                @Override
                public void onSuccess(String responseString) {
                    Logger.log(responseString);
                    if(!TextUtils.isEmpty(responseString)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            long ret = jsonObject.getLong("ret");
                            jsonObject.getString("msg");
                            // Rounds up: a count of 230 gives 2.3, so pageCount is 3; a count of 0
                            // gives 0 and stops load-more. Without a count the old value stays.
                            if(!jsonObject.isNull("count")){
                                pageCount = (int)Math.ceil((jsonObject.getInt("count") / 100.0));
                            }
                            // Only ret 1 applies the rows from the fileds key. Otherwise page
                            // stays the same, so the same page is requested again.
                            if(ret == 1){
                                JSONArray jsonArray = jsonObject.getJSONArray("fileds");
                                if(jsonArray != null){
                                    java.lang.reflect.Type listType = new TypeToken<List<Follow>>(){}.getType();
                                    List<Follow> followList = GsonUtil.fromJsonList(jsonArray.toString(), listType);
                                    if(loadType.equals(refreshTag)){
                                        adapter.setData(followList);
                                    } else {
                                        adapter.addData(followList);
                                    }
                                    page += 1;
                                } else {
                                    Logger.log("无数据");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // For load-more, the state returns to 0 only while pages remain. With
                        // pageCount 1, loading page 1 makes page 2 and the state stays 1, so no
                        // further requests are made.
                        if(loadType.equals(refreshTag)){
                            refreshLayout.setRefreshing(false);
                        } else {
                            if(page <= pageCount){
                                adapter.setLoadState(0);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    if(loadType.equals(refreshTag)){
                        refreshLayout.setRefreshing(false);
                    } else {
                        // Back to 0 so a later scroll retries the same page, which was not
                        // advanced.
                        adapter.setLoadState(0);
                    }
                }
            });
        }
    }

    /**
     * Posts addfastsubscribe with the viewer as userid, selectedUserId as cuserid and type 1. Only
     * ret 1 together with the exact message 关注成功 shows a toast and reloads from page 1. Any other
     * reply, and any network failure, leaves the screen unchanged.
     */
    private void addFastSubscribe() {
        NetworkManager networkManager = NetworkManager.getInstance(getContext());
        FormBody.Builder builder = networkManager.buildCommonParams();
        builder.add("commandtype", "addfastsubscribe");
        builder.add("userid", currentUser.getId());
        builder.add("cuserid", selectedUserId);
        builder.add("type", String.valueOf(1));

        networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
            @Override
            public void onSuccess(String responseString) {
                Logger.log(responseString);
                if(!TextUtils.isEmpty(responseString)){
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(responseString);
                        long ret = jsonObject.getLong("ret");
                        String msg = jsonObject.getString("msg");
                        if(ret == 1 && msg.equals("关注成功")){
                            showToast("关注成功");
                            loadFollowList(refreshTag);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {

            }
        });
    }

    /**
     * Posts delfastsubscribe with no type field. Success needs ret 1 and the exact message 已取消关注,
     * which is toasted before the list reloads from page 1. Other replies and network failures
     * change nothing.
     */
    private void cancelFastSubscribe(){
        NetworkManager networkManager = NetworkManager.getInstance(getContext());
        FormBody.Builder builder = networkManager.buildCommonParams();
        builder.add("commandtype","delfastsubscribe");
        builder.add("userid", currentUser.getId());
        builder.add("cuserid", selectedUserId);

        networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
            @Override
            public void onSuccess(String responseString) {
                Logger.log(responseString);
                if(!TextUtils.isEmpty(responseString)){
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(responseString);
                        long ret = jsonObject.getLong("ret");
                        String msg = jsonObject.getString("msg");
                        if(ret == 1 && msg.equals("已取消关注")){
                            showToast(msg);
                            loadFollowList(refreshTag);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {

            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemAction(int position, Object object) {
        Logger.log("position:" + position);
        // The row's cuserid is stored first because both requests send selectedUserId as cuserid.
        selectedUserId = ((Follow) object).getCuserid();
        // isfocus "1" cancels, any other non-null value adds, and a missing value is treated as
        // followed and cancels.
        if(((Follow) object).getIsfocus() != null){
            if(((Follow) object).getIsfocus().equals("1")){
                cancelFastSubscribe();
            }else{
                addFastSubscribe();
            }
        }else{
            cancelFastSubscribe();
        }

    }

    @Override
    public void onViewAction(View view, Object entity) {
        // Needs both a stored user and a true USER_STATUS flag. The intent marks the source as
        // vrec and, unlike FollowFragment, carries no issubscribed extra.
        if (prefs.getUser() != null && prefs.getBoolean("USER_STATUS")) {
            Intent intent = new Intent();
            intent.putExtra("follow", (Follow) entity);
            intent.putExtra("intent", "vrec");
            intent.putExtra("nickName", ((Follow) entity).getNickName());
            openActivityForResult(PersonalActivity.class, intent, 1);
        } else {
            showToast("您还没有登录");
        }
    }
}
