/*
 * Shows one news comment, passed in as JSON in the launching intent, above a paged list of its
 * replies fetched from the API, and lets a logged-in user post a new reply to it. onCreate fills
 * the header from the comment, wires a scroll listener that asks loadReplies for the next page,
 * and loads page 1. Replying runs showReplyDialog, then the ReplyDialogFragment, then onReply,
 * which sends replyPrefix plus the typed text and reloads from page 1. page, pageCount and the
 * adapter's load state (1 while a request is pending, 0 otherwise) are shared by the scroll
 * listener and the request callbacks, and together they stop duplicate page requests.
 */
package com.dortanor.yuanqiutianxia.ui.news.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseActivity;
import com.dortanor.yuanqiutianxia.entity.User;
import com.dortanor.yuanqiutianxia.http.NetworkManager;
import com.dortanor.yuanqiutianxia.http.ResponseCallback;
import com.dortanor.yuanqiutianxia.ui.dialog.ReplyDialogFragment;
import com.dortanor.yuanqiutianxia.ui.login.activity.LoginActivity;
import com.dortanor.yuanqiutianxia.ui.news.adapter.CommentDetailAdapter;
import com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder.NewsCommetViewHolder;
import com.dortanor.yuanqiutianxia.ui.news.callback.OnCommentClickListener;
import com.dortanor.yuanqiutianxia.ui.news.entity.NewsComment;
import com.dortanor.yuanqiutianxia.ui.view.CustomShapeView;
import com.dortanor.yuanqiutianxia.utils.GsonUtil;
import com.dortanor.yuanqiutianxia.utils.ImageUtils;
import com.dortanor.yuanqiutianxia.utils.Logger;
import com.dortanor.yuanqiutianxia.utils.NetworkUtil;
import com.dortanor.yuanqiutianxia.utils.SharedPreferencesUtil;
import com.dortanor.yuanqiutianxia.utils.UrlUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯评论的回复详情页
 */
public class CommentDetail extends BaseActivity implements View.OnClickListener, OnCommentClickListener,
        ReplyDialogFragment.OnReplyListener {

    private CommentDetailAdapter adapter;
    private LinearLayoutManager layoutManager;
    private SharedPreferencesUtil prefs;
    private NewsComment comment;
    private String articleId;
    private ReplyDialogFragment replyDialog;
    /**
     * Put in front of the typed text in onReply. showReplyDialog sets it: empty for a reply to the
     * main comment, or "回复<name>：" when the user replies to an entry in the list.
     */
    private String replyPrefix = "";
    private TextView replyCount;
    /**
     * Next page to request. It is reset to 1 on refresh and advanced only after a successful
     * response, so a failed page is asked for again on the next scroll.
     */
    private int page = 1;
    /**
     * Total pages reported by the server. With pageCount 3, three successful loads leave page at
     * 4, and the scroll listener then stops requesting.
     */
    private int pageCount = 1;
    /**
     * Written in onScrolled and read in onScrollStateChanged, so the footer check uses the
     * position from the most recent scroll.
     */
    private int lastVisiblePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);
        prefs = SharedPreferencesUtil.getInstance(this, "YQTX");
        articleId = getIntent().getStringExtra("articleId");
        // The "comment" extra is required: the header, loadReplies and onReply all dereference
        // this object.
        comment = GsonUtil.fromJson(getIntent().getStringExtra("comment"), NewsComment.class);

        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("评论详情");
        findViewById(R.id.tv_write_comment).setOnClickListener(this);
        // 被回复的评论
        NewsCommetViewHolder holder = new NewsCommetViewHolder(findViewById(R.id.ll_comment));
        holder.authorIcon.setTag(UrlUtil.getKey(comment.getPhoto()));
        ImageUtils.loadImage(this, holder.authorIcon, CustomShapeView.Shape.CIRCULAR, comment.getPhoto());
        holder.authorName.setText(comment.getUsername());
        holder.newsTime.setText(comment.getRtime());
        holder.commentContent.setText(comment.getContent());
        holder.likeText.setVisibility(View.GONE);
        // onClick only reacts to R.id.tv_write_comment and R.id.tv_reply, so this view opens the
        // reply dialog only if it has one of those ids.
        holder.reply.setOnClickListener(this);
        replyCount = holder.commentCount;
        // This starts as the count carried by the passed-in comment. Each successful loadReplies
        // overwrites it with the server's "count".
        replyCount.setText(comment.getCommentnum() + " 条回复");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_reply);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommentDetailAdapter(this);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                // A load starts only when the list is moving, no request is pending, pages remain,
                // and the last visible row has view type -30000 (the type SearchActivity marks as
                // its bottom load-more row). Setting state 1 before the call blocks a second
                // request until a callback resets it.
                if (newState != RecyclerView.SCROLL_STATE_IDLE && adapter.getLoadState() != 1 && page <= pageCount
                        && adapter.getItemViewType(lastVisiblePosition) == -30000) {
                    adapter.setLoadState(1);
                    loadReplies(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
        // Initial load with refresh, which replaces the adapter contents with page 1.
        loadReplies(true);
    }

    /**
     * Requests one page of 10 replies for this comment. With refresh it resets page to 1 and
     * replaces the list; otherwise it appends the page at the current page number.
     */
    private void loadReplies(final boolean refresh) {
        if (refresh) {
            page = 1;
        }
        NetworkManager manager = NetworkManager.getInstance(this);
        FormBody.Builder builder = manager.buildCommonParams();
        builder.add("commandtype", "queryCommentReply");
        builder.add("commentId", comment.getId());
        builder.add("page", String.valueOf(page));
        builder.add("pageSize", "10");
        manager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.log(response);
                try {
                    JSONObject json = new JSONObject(response);
                    // ret 1 means success. Any other value only shows the server's msg and leaves
                    // page unchanged.
                    if (json.getLong("ret") == 1) {
                        pageCount = json.getInt("pageCount");
                        replyCount.setText(json.getInt("count") + " 条回复");
                        // The replies come in the "fileds" array, which Gson parses into
                        // NewsComment objects.
                        List<NewsComment> list = GsonUtil.fromJsonList(json.getJSONArray("fileds").toString(), new TypeToken<List<NewsComment>>() {
                        }.getType());
                        if (refresh) {
                            adapter.setComments(list);
                        } else {
                            adapter.appendComments(list);
                        }
                        page++;
                    } else {
                        showToast(json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs after success, a non-1 ret and a JSONException alike, so the scroll
                // listener can try again in every one of those cases.
                adapter.setLoadState(0);
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure also releases the load state, so the next scroll can retry the
                // same page.
                adapter.setLoadState(0);
                showToast(getString(R.string.con_service_fail));
            }
        });
    }

    /**
     * Returns the stored user only when both a user is present and USER_STATUS is true. Otherwise
     * it clears USER_STATUS, hands off to LoginActivity through openActivityAndFinish and returns
     * null, so callers must stop.
     */
    private User checkLogin() {
        User user = prefs.getUser();
        if (user == null || !prefs.getBoolean("USER_STATUS")) {
            prefs.setBoolean("USER_STATUS", false);
            openActivityAndFinish(LoginActivity.class, false);
            return null;
        }
        return user;
    }

    private void showReplyDialog(String prefix) {
        if (checkLogin() == null) {
            return;
        }
        replyPrefix = prefix;
        // If an earlier dialog is still attached, it is removed in the same transaction that shows
        // the new one. This keeps a single "reply" dialog in the fragment manager.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (replyDialog != null && replyDialog.isAdded()) {
            ft.remove(replyDialog);
        }
        replyDialog = ReplyDialogFragment.getInstance();
        replyDialog.setReplyListener(this);
        replyDialog.show(ft, "reply");
    }

    @Override
    public void onReply(String reply) {
        // Login is checked again here because the stored session can change while the dialog is
        // open.
        User user = checkLogin();
        if (user == null) {
            return;
        }
        NetworkManager manager = NetworkManager.getInstance(this);
        FormBody.Builder builder = manager.buildCommonParams();
        // The reply is posted as an article comment that carries both the article id and the
        // parent commentId.
        builder.add("commandtype", "addArticleComment");
        builder.add("userid", user.getId());
        builder.add("articleId", articleId);
        builder.add("commentId", comment.getId());
        // For example, tapping an entry by user A and typing "好" sends "回复A：好".
        builder.add("content", replyPrefix + reply);
        manager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getLong("ret") == 1) {
                        // The dialog is dismissed only if it is still showing, so a user who
                        // already closed it is not affected.
                        if (replyDialog.getDialog() != null && replyDialog.getDialog().isShowing()) {
                            replyDialog.dismiss();
                        }
                        // Reloading from page 1 brings in the new reply and the server's updated
                        // reply count.
                        loadReplies(true);
                    }
                    // The server's msg is shown whether or not ret was 1.
                    showToast(json.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                showToast(getString(R.string.con_service_fail));
            }
        });
    }

    /** 回复列表中某条回复的“回复” */
    @Override
    public void onCommentClick(View v, NewsComment reply) {
        showReplyDialog("回复" + reply.getUsername() + "：");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_write_comment:
            case R.id.tv_reply:
                // Both the header's reply view and the write-comment button reply to the main
                // comment, so the prefix is empty.
                showReplyDialog("");
                break;
            default:
                break;
        }
    }
}
