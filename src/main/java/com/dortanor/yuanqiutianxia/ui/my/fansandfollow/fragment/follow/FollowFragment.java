/*
 * Shows a paged, pull-to-refresh list of followed users and lets the viewer follow or unfollow
 * each row. onActivityCreated picks the user whose list is shown and starts the first load.
 * loadFollowList posts a form request, replaces or appends the adapter data, and advances the
 * shared page and pageCount counters; the scroll listener reads those counters to decide when to
 * fetch the next page. A row tap goes through onItemAction to sendFollowRequest, which reloads
 * from page one on success, and onViewAction opens the profile screen. With no stored user, a load
 * or follow request sends the viewer to login.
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
import com.dortanor.yuanqiutianxia.ui.login.activity.LoginActivity;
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

public class FollowFragment extends BaseFragment implements View.OnClickListener, ItemActionListener{

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FollowAdapter adapter;
    private LinearLayoutManager layoutManager;

    private String refreshTag = "refresh";
    private String loadMoreTag = "more";
    /**
     * Both are written by onScrolled and read by onScrollStateChanged. A negative scrollDy means
     * the last movement was upward.
     */
    private int lastVisiblePosition = 0;
    private int scrollDy = 0;

    /**
     * page is the next page to request and grows only after a page has been applied. pageCount is
     * recomputed from the server's count. Both drop back to 1 on refresh.
     */
    private int page = 1;       //请求页码
    private int pageCount = 1;  //总页码

    private SharedPreferencesUtil prefs;
    User currentUser;   //当前登陆的用户
    String currentUserId;  //登陆用户的id
    private String targetUserId;    //要查看的用户的id

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The user is read from the YQTX preferences once here; sendFollowRequest reads it again
        // before each follow change.
        prefs = SharedPreferencesUtil.getInstance(getContext(), "YQTX");
        currentUser = prefs.getUser();
        currentUserId = currentUser != null ? currentUser.getId() : null;

        // An id extra selects whose list is shown, and TextUtils.equals tolerates a null
        // currentUserId. Without the extra, the logged-in user's own list is shown; that id is
        // null when no one is logged in.
        if(getActivity().getIntent().getStringExtra("id") != null){ //传进了一个用户的ID
            if(TextUtils.equals(currentUserId, getActivity().getIntent().getStringExtra("id"))){ //判断传进来的id是否与当前登陆的用户id一致，一致则不做任何修改
                targetUserId = currentUserId;
            } else {
                targetUserId = getActivity().getIntent().getStringExtra("id");
            }
        } else {    //默认要查看登陆用户自己的信息
            targetUserId = currentUserId;
        }

        // onCreateView has already run by this point, so the adapter and refresh layout used by
        // the load and its callback exist.
        loadFollowList(refreshTag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follow, null, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_follow);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FollowAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemActionListener(this);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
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
                // The next page is fetched only when all of these hold: pages remain, the last
                // movement was not upward, and the list is being dragged or flung. The adapter
                // must also not already be loading (state 1), and the last visible item must have
                // the adapter's view type -30000. Setting state 1 before the request stops later
                // scroll events from sending the same page twice.
                if (page <= pageCount && scrollDy >= 0 && newState != RecyclerView.SCROLL_STATE_IDLE) {
                    if (adapter.getLoadState() != 1 && adapter.getItemViewType(lastVisiblePosition) == -30000) {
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
     * A refresh restarts at page 1 and replaces the adapter data; a load-more requests the current
     * page and appends it. With no logged-in user nothing is requested and the viewer is sent to
     * login.
     */
    private void loadFollowList(final String loadType) {
        if(currentUser != null){
            NetworkManager networkManager = NetworkManager.getInstance(getContext());
            FormBody.Builder builder = networkManager.buildCommonParams();
            if(loadType.equals(refreshTag)){ //刷新直接显示第一页
                page = 1;
                pageCount = 1;
            }

            // The own list and another user's list use different commands and parameter names for
            // the same paging. The own list sends the target as userid, with page and pageSize.
            // The other list sends the viewer as userid and the target as cuserid, with
            // currentpage and pagenum. Both ask for 100 rows per page.
            if(targetUserId.equals(currentUser.getId())){      //自己的
                builder.add("commandtype", "follow");
                builder.add("userid", targetUserId);
                builder.add("type", "2");
                builder.add("page", String.valueOf(page));
                builder.add("pageSize", String.valueOf(100));
                Logger.log("2   ");
            } else {
                builder.add("commandtype", "queryBallFocusByUserId");
                builder.add("userid", currentUser.getId());
                builder.add("cuserid", targetUserId);
                builder.add("currentpage", String.valueOf(page));
                builder.add("pagenum", String.valueOf(100));
            }

            networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                @Override
                public void onSuccess(String responseString) {
                    try {
                        if(!TextUtils.isEmpty(responseString)){
                            Logger.log(responseString);
                            JSONObject jsonObject = new JSONObject(responseString);
                            long ret = jsonObject.getLong("ret");
                            jsonObject.getString("msg");

                            // pageCount is the row count divided by the page size of 100, rounded
                            // up. A count of 250 gives 2.5, so 3 pages; a count of 0 gives 0,
                            // which stops load-more. Without a count the previous pageCount stays.
                            if(!jsonObject.isNull("count")){
                                pageCount = (int)Math.ceil((jsonObject.getInt("count") / 100.0));
                            }
                            Logger.log("ret= "+ret+" page:"+page+" pageCount:"+pageCount+"  count:"+jsonObject.isNull("count"));
                            // Only ret 1 counts as success; any other value leaves the data and
                            // page unchanged, so the same page is requested again next time. Rows
                            // come from the key spelled fileds and are converted by Gson through a
                            // TypeToken for the generic list.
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
                                    // page advances only after a page was applied, so the next
                                    // load-more asks for the following one.
                                    page += 1;
                                } else {
                                    Logger.log("无数据");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // This runs even after a JSON error. For load-more, the adapter returns to
                    // state 0 only while pages remain; after the last page it stays at 1, so the
                    // scroll check stops. With a count of 150, pageCount is 2: after page 1, page
                    // is 2 and the state resets; after page 2, page is 3 and the state stays 1.
                    if(loadType.equals(refreshTag)){
                        refreshLayout.setRefreshing(false);
                    } else {
                        if (page <= pageCount) {
                            adapter.setLoadState(0);
                        }
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    Logger.log("请求失败 : " + e.getMessage());
                    if(loadType.equals(refreshTag)){
                        refreshLayout.setRefreshing(false);
                    } else {
                        // Resetting to 0 lets the next scroll retry the same page, since page was
                        // not advanced.
                        adapter.setLoadState(0);
                    }
                }
            });
        } else {
            redirectToLogin();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            default:
                break;
        }
    }

    private void redirectToLogin(){
        // Clears the stored login flag before opening the login screen, so onViewAction then
        // treats the viewer as logged out.
        prefs.setBoolean("USER_STATUS", false);
        openActivityAndFinish(LoginActivity.class, false);
    }

    @Override
    public void onItemAction(int position, Object object) {
        Logger.log("position:" + position);
        // The row's isfocus picks the action. "1" sends flag 1 (delfollow), any other non-null
        // value sends flag 2 (addfollow), and a missing value also sends flag 1.
        if((adapter.getItem(position).getIsfocus()) != null){
            if(adapter.getItem(position).getIsfocus().equals("1")){
                sendFollowRequest(position, (Follow)object,"1");
            } else {
                sendFollowRequest(position, (Follow)object,"2");
            }
        }else {
            sendFollowRequest(position, (Follow)object,"1");
        }

    }

    @Override
    public void onViewAction(View view, Object entity) {
        // Both a stored user and a true USER_STATUS flag are required. Every isfocus other than
        // exactly "0", including null, is passed as issubscribed true.
        if(prefs.getUser() != null && prefs.getBoolean("USER_STATUS")){
            Intent intent = new Intent();
            intent.putExtra("follow", (Follow)entity);
            intent.putExtra("intent","news");
            intent.putExtra("issubscribed", !"0".equals(((Follow) entity).getIsfocus()));
            intent.putExtra("nickName",((Follow) entity).getNickName());
            openActivityForResult(PersonalActivity.class, intent, 1);
        }else {
            showToast("您还没有登录");
        }

    }

    /**
     * Reads the user from preferences afresh, then posts delfollow for flag 1 or addfollow for
     * flag 2. On ret 1 it reloads the list from page 1. The server's msg is shown as a toast
     * whatever ret is, and a network failure is only logged.
     */
    private void sendFollowRequest(int position, final Follow follow, final String flag){
        currentUser = prefs.getUser();
        if(currentUser != null){
            NetworkManager networkManager = NetworkManager.getInstance(getContext());
            FormBody.Builder builder = networkManager.buildCommonParams();
            if(flag.equals("1")){
                builder.add("commandtype", "delfollow");
                builder.add("userid", currentUser.getId());
                // When the row's userid is the user whose list is shown, the followed user is in
                // cuserid, so that field is sent; otherwise the row's userid is sent.
                if(targetUserId.equals(follow.getUserid())){//自己
                    builder.add("cuserid",follow.getCuserid());
                } else{
                    builder.add("cuserid", follow.getUserid());
                }
                builder.add("type", "2");
            }else if(flag.equals("2")){
                builder.add("commandtype", "addfollow");
                builder.add("userid",currentUser.getId() );
                builder.add("cuserid", follow.getUserid());
                builder.add("type","2" );
                builder.add("nickname", follow.getNickname());
            }

            Logger.log("userId:" + currentUser.getId() + " cuserid:" + follow.getCuserid());
            networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                @Override
                public void onSuccess(String responseString) {
                    try {
                        if(!TextUtils.isEmpty(responseString)){
                            Logger.log(responseString);
                            JSONObject jsonObject = new JSONObject(responseString);
                            long ret = jsonObject.getLong("ret");
                            String msg = jsonObject.getString("msg");
                            Logger.log("ret= "+ret);
                            if(ret == 1){
                                loadFollowList(refreshTag);
                            }
                            Logger.log((currentUser.getId() + "   "+ follow.getUserid()));
                            showToast(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    Logger.log("请求失败 : " + e.getMessage());
                }
            });
        } else {
            redirectToLogin();
        }
    }
}
