/*
 * Lists the signed-in user's comment notices. The list refreshes on resume and on swipe-down, and
 * the next page loads when a scroll reaches the footer. loadData posts a noticecomment command for
 * the current page; a refresh restarts at page 1 and replaces the list, while load-more appends.
 * The scroll listener and the main-thread network callbacks share page, pageCount,
 * lastVisiblePosition and scrollDy. With no stored user, loadData marks the user signed out and
 * opens LoginActivity instead.
 */
package com.dortanor.yuanqiutianxia.ui.my.entrance.fragment.comment;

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
import com.dortanor.yuanqiutianxia.http.NetworkManager;
import com.dortanor.yuanqiutianxia.http.ResponseCallback;
import com.dortanor.yuanqiutianxia.entity.User;
import com.dortanor.yuanqiutianxia.ui.login.activity.LoginActivity;
import com.dortanor.yuanqiutianxia.ui.my.entrance.fragment.comment.adapter.CommentAdapter;
import com.dortanor.yuanqiutianxia.ui.my.entrance.fragment.comment.entity.CommentMsg;
import com.dortanor.yuanqiutianxia.utils.GsonUtil;
import com.dortanor.yuanqiutianxia.utils.Logger;
import com.dortanor.yuanqiutianxia.utils.NetworkUtil;
import com.dortanor.yuanqiutianxia.utils.SharedPreferencesUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 评论通知
public class Comment extends BaseFragment{

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CommentAdapter adapter;
    private SharedPreferencesUtil prefs;

    /**
     * These two strings tell loadData whether to reset paging and replace the list, or to append
     * to it.
     */
    private String refreshType = "refresh";
    private String loadMoreType = "more";
    private int lastVisiblePosition = 0;
    private int scrollDy = 0;
    /**
     * page is the next page to request and advances only after a successful ret 1 reply; pageCount
     * comes from the server's count split into pages of 100.
     */
    private int page = 1;
    private int pageCount = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification,null,false);
        initViews(view);
        return view;
    }

    private void initViews(View v) {
        prefs = SharedPreferencesUtil.getInstance(getContext(),"YQTX");
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_notification);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommentAdapter(getContext());
        recyclerView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(refreshType);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Stops once every page is loaded: with count 150, pageCount is 2, and after two
                // successful loads page is 3.
                if (page > pageCount){
                    return;
                }
                // A negative dy from the last onScrolled means the list was moving up, away from
                // the footer.
                if (scrollDy < 0) {
                    return;
                }
                // Loading starts only while the list is dragging or settling, not when the scroll
                // has come to rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                // footer state 1: already loading
                if (adapter.getFooterState() == 1) {
                    return;
                }
                // -30000 is the footer view type
                if (adapter.getItemViewType(lastVisiblePosition) == -30000){
                    // The footer is marked as loading before the request, so further scroll events
                    // hit the state-1 check and do not request the same page twice.
                    adapter.setFooterState(1);
                    loadData(loadMoreType);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded here because onScrollStateChanged gets no position or direction of its
                // own.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                scrollDy = dy;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 on every resume, so returning to this screen replaces the list.
        loadData(refreshType);
    }

    private void loadData(final String type){
        User u = prefs.getUser();
        if (u != null) {
            NetworkManager manager = NetworkManager.getInstance(getContext());
            FormBody.Builder map = manager.buildCommonParams();
            if (type.equals(refreshType)){
                page = 1;
                // A refresh restarts paging; pageCount goes back to 1 until the reply's count
                // updates it.
                pageCount = 1;
            }
            map.add("commandtype","noticecomment");
            map.add("userid",u.getId());
            map.add("page",String.valueOf(page));
            // The page size of 100 must match the 100.0 divisor used for pageCount below.
            map.add("pageSize",String.valueOf(100));
            manager.postForm(NetworkUtil.API_URL, map, new ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        if (!TextUtils.isEmpty(result)){
                            Logger.log(result);
                            JSONObject jsonObject = new JSONObject(result);
                            long ret = jsonObject.getLong("ret");
                            // The value is not kept, but a reply without msg throws here and skips
                            // the list update.
                            jsonObject.getString("msg");
                            if (!jsonObject.isNull("count")){
                                // Rounds up: count 250 gives pageCount 3, while count 0 gives 0,
                                // which stops load-more because page 1 already exceeds it.
                                pageCount = (int)Math.ceil(jsonObject.getInt("count") / 100.0);
                            }
                            Logger.log("ret= " +  ret + " page:" + page + " pageCount:" + pageCount + "  count:" + jsonObject.isNull("count"));
                            if (ret == 1){
                                JSONArray jsonArray = jsonObject.getJSONArray("fileds");
                                if (jsonArray != null){
                                    Type listType = new TypeToken<List<CommentMsg>>(){}.getType();
                                    List list = GsonUtil.fromJsonList(jsonArray.toString(), listType);
                                    // A refresh replaces the adapter's list; load-more appends to
                                    // it.
                                    if (type.equals(refreshType)){
                                        adapter.setData(list);
                                    }else{
                                        adapter.addData(list);
                                    }
                                    // page advances only here, so a failed or rejected request
                                    // leaves it unchanged and the next attempt asks for the same
                                    // page.
                                    page++;
                                }else{
                                    Logger.log("无数据");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs whether parsing succeeded or threw JSONException, so the spinner or
                    // footer is released either way.
                    if (type.equals(refreshType)){
                        refreshLayout.setRefreshing(false);
                    }else {
                        adapter.setFooterState(0);
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    Logger.log("请求失败 : " + e.getMessage());
                    if (type.equals(refreshType)){
                        refreshLayout.setRefreshing(false);
                    }else {
                        adapter.setFooterState(0);
                    }
                }
            });
        }else {
            // Without a stored user the status flag is cleared and LoginActivity is opened; false
            // keeps this fragment's host activity open underneath.
            prefs.setBoolean("USER_STATUS",false);
            openActivityAndFinish(LoginActivity.class,false);
        }
    }
}
