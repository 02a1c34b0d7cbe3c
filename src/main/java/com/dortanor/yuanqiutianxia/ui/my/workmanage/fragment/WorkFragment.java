/*
 * Shows the signed-in user's own articles in a paged list with pull-to-refresh and a bottom popup
 * of actions for one chosen article. onCreate loads the stored user and requests page 1. The
 * list's scroll and refresh listeners then call requestArticles to append or replace pages.
 * Picking an item's action goes through onItemAction, which copies that item's id, pin flag and
 * status into fields that showMorePopup and the action methods read, so those must be set before
 * any popup button is handled. Every action posts a command and then reloads from page 1. Tapping
 * an item's view opens a detail screen chosen by article type.
 */
package com.dortanor.yuanqiutianxia.ui.my.workmanage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseFragment;
import com.dortanor.yuanqiutianxia.entity.User;
import com.dortanor.yuanqiutianxia.http.NetworkManager;
import com.dortanor.yuanqiutianxia.http.ResponseCallback;
import com.dortanor.yuanqiutianxia.ui.listener.ItemActionListener;
import com.dortanor.yuanqiutianxia.ui.my.workmanage.activity.ReleaseActivity;
import com.dortanor.yuanqiutianxia.ui.my.workmanage.adapter.WorkAdapter;
import com.dortanor.yuanqiutianxia.ui.news.activity.NewsDetail;
import com.dortanor.yuanqiutianxia.ui.news.activity.NewsImagesDetail;
import com.dortanor.yuanqiutianxia.ui.news.activity.NewsVideoDetail;
import com.dortanor.yuanqiutianxia.ui.news.entity.News;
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

public class WorkFragment extends BaseFragment implements View.OnClickListener, ItemActionListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private int lastVisiblePosition;
    private WorkAdapter adapter;

    /**
     * Built once on the first showMorePopup call and reused. The TextViews below belong to it and
     * are null until then.
     */
    private PopupWindow morePopup;
    private TextView reviseText;
    private TextView deleteText;
    private TextView topText;
    private TextView cancelText;
    private TextView dismissText;
    /**
     * The selected article's id, pin flag and status, copied in onItemAction and read by the popup
     * and the withdraw, pin and delete requests.
     */
    private String articleId;
    private String topFlag;
    private String statusFlag;

    private SharedPreferencesUtil preferences;
    /**
     * Read in onCreate. Its id goes into the list, pin and revise requests, so a missing stored
     * user makes those calls fail.
     */
    private User user;

    private SwipeRefreshLayout refreshLayout;
    private final String moreAction = "MORE";
    private final String refreshAction = "REFRESH";
    /**
     * Same paging state as the list request uses: the next page to fetch, the last page the server
     * reported, and a guard the scroll listener checks.
     */
    private int nextPage = 1;
    private int pageCount = 1;
    private boolean loading = false;
    private String articleTitle;

    public WorkFragment() {
        // Required empty public constructor
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_work);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_work);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new WorkAdapter(getContext(), recyclerView);
        // This fragment receives the adapter's item and view callbacks, onItemAction and
        // onViewAction.
        adapter.setItemActionListener(this);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fetches the next page only when scrolling has stopped with the last item visible
                // and no load is running.
                if (!loading && lastVisiblePosition + 1 == layoutManager.getItemCount() && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    requestArticles(moreAction);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestArticles(refreshAction);
                // The spinner is hidden right after the request is sent, not when its reply
                // arrives.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Requests one page of this user's articles, 10 per page. A refresh resets to page 1. Once
     * nextPage passes pageCount, no request is sent.
     */
    private void requestArticles(final String action) {
        if (action.equals(refreshAction)) {
            nextPage = 1;
            pageCount = 1;
        }

        if (nextPage <= pageCount) {
            loading = true;
            NetworkManager manager = NetworkManager.getInstance(getContext());
            final FormBody.Builder builder = manager.buildCommonParams();
            builder.add("commandtype", "qryArticleByUserid");
            // Uses the user loaded in onCreate; the list is limited to that user's articles.
            builder.add("userid", user.getId());
            builder.add("pageSize", "10");
            builder.add("page", String.valueOf(nextPage));

            manager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    Logger.log(result);
                    loading = false;

                    try {
                        JSONObject object = new JSONObject(result);
                        // A boxed Long; ret == 1 unboxes it, so the comparison is by value.
                        Long ret = object.getLong("ret");
                        // Only checks that msg exists; if it is missing, getString throws and the
                        // reply is ignored.
                        object.getString("msg");

                        if (!object.isNull("count")) {
                            // A count of 25 gives ceil(25 / 10.0), which is 3 pages. This runs
                            // whatever ret is.
                            pageCount = (int) Math.ceil(object.getInt("count") / 10.0);
                        }

                        if (ret == 1) {
                            JSONArray array = object.getJSONArray("fileds");
                            if (array != null) {
                                List<News> articles = GsonUtil.fromJsonList(array.toString(), new TypeToken<List<News>>() {}.getType());

                                // A refresh replaces the list and a load-more appends to it. Both
                                // advance nextPage for the next scroll.
                                if (action.equals(refreshAction)) {
                                    nextPage++;
                                    adapter.setData(articles);
                                } else {
                                    nextPage++;
                                    adapter.addData(articles);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Request request, IOException exception) {
                    // Clearing loading lets the next scroll or refresh try again.
                    loading = false;
                    showToast(getString(R.string.con_service_fail));
                }
            });
        }
    }

    /**
     * Flips the selected article between the two states the popup offers. Status "0", labelled
     * withdraw, sends status "3". Status "2", labelled publish, sends status "1".
     */
    private void withdrawArticle() {
        NetworkManager manager = NetworkManager.getInstance(getContext());
        FormBody.Builder builder = manager.buildCommonParams();
        if (statusFlag.equals("0")) {
            builder.add("commandtype", "modityStatus");
            builder.add("artid", articleId);
            builder.add("status", "3");
        } else if (statusFlag.equals("2")) {
            builder.add("commandtype", "modityStatus");
            builder.add("artid", articleId);
            builder.add("status", "1");
        }

        // The server message is shown only when ret is 1. The popup is closed and the list
        // reloaded from page 1 on every successful reply, even when the JSON fails to parse.
        manager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.log(result);

                try {
                    JSONObject object = new JSONObject(result);
                    long ret = object.getLong("ret");
                    String errorMsg = object.getString("msg");

                    if (ret == 1) {
                        showToast(errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                morePopup.dismiss();
                requestArticles(refreshAction);
            }

            // On a network failure nothing happens and the popup stays open.
            @Override
            public void onFailure(Request request, IOException exception) {

            }
        });
    }

    /**
     * Sends the opposite of the current pin flag with the user's id: "1" sends top "0" and "0"
     * sends top "1".
     */
    private void toggleTop() {
        NetworkManager manager = NetworkManager.getInstance(getContext());
        FormBody.Builder builder = manager.buildCommonParams();
        if (topFlag.equals("1")) { //取消置顶
            builder.add("commandtype", "artTop");
            builder.add("artid", articleId);
            builder.add("top", "0");
            builder.add("userid", user.getId());
        } else if(topFlag.equals("0")) { // 设置置顶
            builder.add("commandtype", "artTop");
            builder.add("artid", articleId);
            builder.add("top", "1");
            builder.add("userid", user.getId());
        }

        manager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.log(result);

                // Closed before parsing, so it closes on every successful reply.
                morePopup.dismiss();
                try {
                    JSONObject object = new JSONObject(result);
                    long ret = object.getLong("ret");
                    String errorMsg = object.getString("msg");

                    if (ret == 1) {
                        showToast(errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                requestArticles(refreshAction);

                // Swaps the label to the opposite of the flag the request was sent with. topFlag
                // itself is not changed here; the next onItemAction replaces it.
                if (topFlag.equals("1")) {
                    topText.setText("设为置顶");
                } else if (topFlag.equals("0")) {
                    topText.setText("取消置顶");
                }
            }

            @Override
            public void onFailure(Request request, IOException exception) {

            }
        });
    }

    /**
     * Asks the server to delete the selected article by id, then reloads the list from page 1 on
     * any successful reply.
     */
    private void deleteArticle() {
        NetworkManager manager = NetworkManager.getInstance(getContext());
        FormBody.Builder builder = manager.buildCommonParams();
        builder.add("commandtype", "phoneArtDelete");
        builder.add("artid", articleId);

        manager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.log(result);

                morePopup.dismiss();
                try {
                    JSONObject object = new JSONObject(result);
                    long ret = object.getLong("ret");
                    String errorMsg = object.getString("msg");

                    if (ret == 1) {
                        showToast(errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                requestArticles(refreshAction);
            }

            @Override
            public void onFailure(Request request, IOException exception) {

            }
        });
    }

    /**
     * The first call inflates the popup, wires its buttons and shows it. Later calls reuse the
     * same views and only reset the labels and visibility from the current flags before showing it
     * again.
     */
    private void showMorePopup() {
        if (morePopup == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_more_work, null);
            // The last argument makes the popup focusable. The white background set next is what
            // lets a touch outside it dismiss it.
            morePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            morePopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            morePopup.setOutsideTouchable(true);
            reviseText = (TextView) view.findViewById(R.id.tv_revise);
            cancelText = (TextView) view.findViewById(R.id.tv_cancle);
            deleteText = (TextView) view.findViewById(R.id.tv_delete);
            topText = (TextView) view.findViewById(R.id.tv_top);
            dismissText = (TextView) view.findViewById(R.id.tv_dismiss);

            // Pin flag "1" shows "取消置顶" (unpin), and "0" shows "设为置顶" (pin). Any other value keeps
            // the label from the last time the popup was shown.
            if (topFlag.equals("1")) {
                topText.setText("取消置顶");
            } else if (topFlag.equals("0")) {
                topText.setText("设为置顶");
            }

            // Status "0" shows "撤回文章" (withdraw article), and "2" shows "发表文章" (publish article).
            // Every other status hides the button, since withdrawArticle only handles these two.
            if (statusFlag.equals("0")) {
                cancelText.setVisibility(View.VISIBLE);
                cancelText.setText("撤回文章");
            } else if (statusFlag.equals("2")) {
                cancelText.setVisibility(View.VISIBLE);
                cancelText.setText("发表文章");
            } else {
                cancelText.setVisibility(View.GONE);
            }

            // Revise is offered only for status "2".
            if (statusFlag.equals("2")) {
                reviseText.setVisibility(View.VISIBLE);
            } else {
                reviseText.setVisibility(View.GONE);
            }

            // Listeners are attached only here, since the same views are reused on later calls.
            reviseText.setOnClickListener(this);
            cancelText.setOnClickListener(this);
            deleteText.setOnClickListener(this);
            topText.setOnClickListener(this);
            dismissText.setOnClickListener(this);
            // Anchored to the bottom of the fragment's root view.
            morePopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        } else {
            if (topFlag.equals("1")) {
                topText.setText("取消置顶");
            } else if (topFlag.equals("0")) {
                topText.setText("设为置顶");
            }

            if (statusFlag.equals("0")) {
                cancelText.setVisibility(View.VISIBLE);
                cancelText.setText("撤回文章");
            } else if (statusFlag.equals("2")) {
                cancelText.setVisibility(View.VISIBLE);
                cancelText.setText("发表文章");
            } else {
                cancelText.setVisibility(View.GONE);
            }

            if (statusFlag.equals("2")) {
                reviseText.setVisibility(View.VISIBLE);
            } else {
                reviseText.setVisibility(View.GONE);
            }

            morePopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onItemAction(int position, Object data) {
        // The selection is read from the adapter by position, so these fields describe the tapped
        // item until the next call.
        articleId = adapter.getItem(position).getArticleId();
        topFlag = adapter.getItem(position).getTop();
        statusFlag = adapter.getItem(position).getStatus();
        articleTitle = adapter.getItem(position).getTitle();
        showMorePopup();
    }

    @Override
    public void onViewAction(View view, Object data) {
        // The adapter passes a News object; any other type throws ClassCastException here.
        News news = (News) data;
        Intent intent = new Intent();
        intent.putExtra("title", news.getTitle());
        intent.putExtra("cover", news.getCover1());
        intent.putExtra("news", GsonUtil.toJson(news));
        // Article type "1" opens the image detail, "2" the video detail, and any other value,
        // including null, the plain news detail.
        if ("1".equals(news.getArticle_type())) {
            openActivity(NewsImagesDetail.class, intent, false);
        } else if ("2".equals(news.getArticle_type())) {
            openActivity(NewsVideoDetail.class, intent, false);
        } else {
            openActivity(NewsDetail.class, intent, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for request code 123 with RESULT_OK and a true "refresh" extra; any other
        // result leaves the list as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 123) {
            if (data.getBooleanExtra("refresh", false)) {
                requestArticles(refreshAction);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Withdraw, delete and pin leave the popup open; their success callbacks close it.
        switch (v.getId()) {
            case R.id.tv_revise:
                Intent revise = new Intent();
                // Opens the release screen for editing the selected article. It passes "0" for
                // both revise and article_type, plus the article and user ids.
                revise.putExtra("revise", "0");
                revise.putExtra("article_type", "0");
                revise.putExtra("articleId", articleId);
                revise.putExtra("userId", user.getId());
                openActivity(ReleaseActivity.class, revise, false);
                morePopup.dismiss();
                break;
            case R.id.tv_cancle:
                withdrawArticle();
                break;
            case R.id.tv_delete:
                deleteArticle();
                break;
            case R.id.tv_top:
                toggleTop();
                break;
            case R.id.tv_dismiss:
                morePopup.dismiss();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the stored user from the "YQTX" preferences before the first request, which needs
        // the user's id.
        preferences = SharedPreferencesUtil.getInstance(getContext(), "YQTX");
        user = preferences.getUser();
        // Page 1 is requested before onCreateView builds the adapter the reply fills.
        requestArticles(refreshAction);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work, container, false);
        initViews(view);
        return view;
    }

}
