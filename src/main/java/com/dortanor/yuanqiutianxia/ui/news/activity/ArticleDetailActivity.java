/*
 * Base activity for an article detail screen. It reads a News item from the "news" intent extra,
 * then loads the article detail, the related articles and the first page of comments. It also
 * handles writing comments, praising, collecting, following the author and opening the author's
 * page. Subclasses supply the header layout, build the list adapter in initList, render the detail
 * and the comments, and own the load-more state that the scroll listener checks. Every request is
 * built with params and sent with post, and every reply goes through the inner Callback.
 */
package com.dortanor.yuanqiutianxia.ui.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseActivity;
import com.dortanor.yuanqiutianxia.entity.User;
import com.dortanor.yuanqiutianxia.http.NetworkManager;
import com.dortanor.yuanqiutianxia.http.ResponseCallback;
import com.dortanor.yuanqiutianxia.ui.dialog.ReplyDialogFragment;
import com.dortanor.yuanqiutianxia.ui.listener.ItemActionListener;
import com.dortanor.yuanqiutianxia.ui.login.activity.LoginActivity;
import com.dortanor.yuanqiutianxia.ui.news.adapter.RelevantAdapter;
import com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder.RelevantViewHolder;
import com.dortanor.yuanqiutianxia.ui.news.callback.OnCommentClickListener;
import com.dortanor.yuanqiutianxia.ui.news.entity.News;
import com.dortanor.yuanqiutianxia.ui.news.entity.NewsComment;
import com.dortanor.yuanqiutianxia.ui.personal.activity.PersonalActivity;
import com.dortanor.yuanqiutianxia.utils.GsonUtil;
import com.dortanor.yuanqiutianxia.utils.Logger;
import com.dortanor.yuanqiutianxia.utils.NetworkUtil;
import com.dortanor.yuanqiutianxia.utils.SharedPreferencesUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯详情（文字、图集、视频）共用部分：详情、相关推荐、评论、点赞、收藏、关注
 */
public abstract class ArticleDetailActivity extends BaseActivity implements View.OnClickListener, ItemActionListener,
        OnCommentClickListener, ReplyDialogFragment.OnReplyListener {

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected View headerView;
    protected RelevantViewHolder relevantHolder;
    /**
     * Filled from the detail reply and set to true after a successful praise; once true, praise()
     * sends nothing more.
     */
    protected boolean praised;
    /**
     * Raised locally by one on a successful praise instead of reloading the detail, so subclasses
     * read the new value in onPraised.
     */
    protected int praiseCount;
    /**
     * Total comment count taken from each comments reply, for subclasses to display.
     */
    protected int commentCount;
    private RelevantAdapter relevantAdapter;
    private SharedPreferencesUtil prefs;
    /**
     * Parsed from the "news" extra in onCreate; articleId, authorId and nickname start from it and
     * are then overwritten by the detail reply.
     */
    private News news;
    private String articleId;
    private String authorId;
    private String nickname;
    /**
     * Filled only by the detail reply, so openPersonal passes null if it runs before that reply
     * has arrived.
     */
    private String photo;
    private boolean collected;
    private boolean followed;
    private TextView followText;
    private ImageView collectIcon;
    private ReplyDialogFragment replyDialog;
    /**
     * One-based next comment page, with 10 comments per page. For example, with pageCount 3, the
     * first load leaves page at 2, and load-more then fetches pages 2 and 3; after that page is 4,
     * which is > 3, so it stops.
     */
    private int page = 1;
    private int pageCount = 1;
    private int lastVisiblePosition;

    /** 头部布局 */
    protected abstract int getHeaderLayout();

    /** 建立列表的adapter（头部 + 相关推荐 + 评论） */
    protected abstract void initList();

    /** 显示详情内容 */
    protected abstract void showDetail(JSONObject fileds) throws JSONException;

    /**
     * append is false for a refresh, so the list replaces existing comments; it is true for a
     * load-more page, so the list is added after them.
     */
    protected abstract void showComments(List<NewsComment> comments, boolean append);

    /**
     * The scroll listener treats state 1 as a load-more request in flight, and Callback resets the
     * state to 0 after every reply.
     */
    protected abstract void setLoadState(int state);

    protected abstract int getLoadState();

    /** 点赞成功后 */
    protected abstract void onPraised();

    /**
     * headerView and relevantHolder are built before initList() so the subclass can put them into
     * its adapter. The three loads start only after the scroll listener is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        prefs = SharedPreferencesUtil.getInstance(this, "YQTX");
        news = GsonUtil.fromJson(getIntent().getStringExtra("news"), News.class);
        articleId = news.getArticleid();
        authorId = news.getAuthor();
        nickname = news.getNickname();

        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.tv_write_comment).setOnClickListener(this);
        collectIcon = (ImageView) findViewById(R.id.iv_collect);
        collectIcon.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.rv_detail);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        headerView = LayoutInflater.from(this).inflate(getHeaderLayout(), recyclerView, false);
        headerView.findViewById(R.id.iv_author_icon).setOnClickListener(this);
        followText = (TextView) headerView.findViewById(R.id.tv_follow);
        followText.setOnClickListener(this);
        // showFollow defaults to 1, so the follow button is hidden only when a caller passes 0
        // explicitly.
        if (getIntent().getIntExtra("showFollow", 1) == 0) {
            followText.setVisibility(View.GONE);
        }
        relevantHolder = new RelevantViewHolder(LayoutInflater.from(this).inflate(R.layout.layout_relevant, recyclerView, false));
        relevantAdapter = new RelevantAdapter(this);
        relevantAdapter.setListener(this);
        relevantHolder.relevantList.setLayoutManager(new LinearLayoutManager(this));
        relevantHolder.relevantList.setAdapter(relevantAdapter);
        initList();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                // -30000：列表底部的加载更多项
                if (newState != RecyclerView.SCROLL_STATE_IDLE && getLoadState() != 1 && page <= pageCount
                        && rv.getAdapter().getItemViewType(lastVisiblePosition) == -30000) {
                    setLoadState(1);
                    loadComments(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
        loadDetail();
        loadRelevant();
        loadComments(true);
    }

    /**
     * Every request starts from the shared common parameters plus the commandtype that names the
     * server action.
     */
    private FormBody.Builder params(String command) {
        FormBody.Builder builder = NetworkManager.getInstance(this).buildCommonParams();
        builder.add("commandtype", command);
        return builder;
    }

    private void post(FormBody.Builder builder, ResponseCallback callback) {
        NetworkManager.getInstance(this).postForm(NetworkUtil.API_URL, builder, callback);
    }

    /** 未登录时转到登录页面 */
    private User checkLogin() {
        User user = prefs.getUser();
        if (user == null || !prefs.getBoolean("USER_STATUS")) {
            prefs.setBoolean("USER_STATUS", false);
            openActivityAndFinish(LoginActivity.class, false);
            return null;
        }
        return user;
    }

    /**
     * Works without a login by sending an empty userId. The reply overwrites the author fields and
     * sets the praise, collect and follow flags with their icon and label before the subclass
     * renders the detail.
     */
    private void loadDetail() {
        User user = prefs.getUser();
        FormBody.Builder builder = params("queryArticleDetail");
        builder.add("articleId", articleId);
        builder.add("userId", user != null ? user.getId() : "");
        builder.add("article_type", String.valueOf(news.getArticle_type()));
        post(builder, new Callback(false) {
            @Override
            void onResult(JSONObject json) throws JSONException {
                JSONObject fileds = json.getJSONObject("fileds");
                authorId = fileds.getString("author");
                nickname = fileds.getString("nickname");
                photo = fileds.getString("photo");
                praised = fileds.getBoolean("isPraise");
                praiseCount = fileds.getInt("praisecount");
                collected = fileds.getBoolean("isCollection");
                followed = fileds.getBoolean("isFollow");
                collectIcon.setImageResource(collected ? R.mipmap.collectliang : R.mipmap.collect);
                followText.setText(followed ? "已关注" : "+关注");
                showDetail(fileds);
            }
        });
    }

    private void loadRelevant() {
        FormBody.Builder builder = params("queryRelevantArticle");
        builder.add("articleId", articleId);
        post(builder, new Callback(false) {
            @Override
            void onResult(JSONObject json) throws JSONException {
                List<News> list = GsonUtil.fromJsonList(json.getJSONArray("fileds").toString(), new TypeToken<List<News>>() {
                }.getType());
                relevantAdapter.setNews(list);
            }
        });
    }

    /**
     * A refresh restarts at page 1. The server's pageCount and count are stored on each reply, and
     * page is raised only after a successful parse, so a failed page is requested again on the
     * next scroll.
     */
    protected void loadComments(final boolean refresh) {
        if (refresh) {
            page = 1;
        }
        FormBody.Builder builder = params("queryArticleComment");
        builder.add("articleId", articleId);
        builder.add("page", String.valueOf(page));
        builder.add("pageSize", "10");
        post(builder, new Callback(false) {
            @Override
            void onResult(JSONObject json) throws JSONException {
                pageCount = json.getInt("pageCount");
                commentCount = json.getInt("count");
                List<NewsComment> list = GsonUtil.fromJsonList(json.getJSONArray("fileds").toString(), new TypeToken<List<NewsComment>>() {
                }.getType());
                showComments(list, !refresh);
                page++;
            }
        });
    }

    /**
     * Any earlier reply dialog is removed in the same transaction that shows the new one, so only
     * one dialog with the "comment" tag is added.
     */
    protected void writeComment() {
        if (checkLogin() == null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (replyDialog != null && replyDialog.isAdded()) {
            ft.remove(replyDialog);
        }
        replyDialog = ReplyDialogFragment.getInstance();
        replyDialog.setReplyListener(this);
        replyDialog.show(ft, "comment");
    }

    /**
     * Callback(true) shows the server msg as a toast whether the post succeeds or not. On success
     * the dialog is dismissed only if it is still showing, and the comments reload from page 1 so
     * the new one appears.
     */
    @Override
    public void onReply(String reply) {
        User user = checkLogin();
        if (user == null) {
            return;
        }
        FormBody.Builder builder = params("addArticleComment");
        builder.add("userid", user.getId());
        builder.add("articleId", articleId);
        builder.add("content", reply);
        post(builder, new Callback(true) {
            @Override
            void onResult(JSONObject json) throws JSONException {
                if (replyDialog != null && replyDialog.getDialog() != null && replyDialog.getDialog().isShowing()) {
                    replyDialog.dismiss();
                }
                loadComments(true);
            }
        });
    }

    /**
     * Praise is one-way: nothing is sent once praised is true, and a success updates the local
     * count and flag before calling onPraised.
     */
    protected void praise() {
        User user = checkLogin();
        if (user == null || praised) {
            return;
        }
        FormBody.Builder builder = params("addArticlePraise");
        builder.add("userid", user.getId());
        builder.add("articleId", articleId);
        post(builder, new Callback(true) {
            @Override
            void onResult(JSONObject json) throws JSONException {
                praised = true;
                praiseCount++;
                onPraised();
            }
        });
    }

    /**
     * The command depends on the current collected flag, which flips only when the reply has ret
     * 1, so a failed request leaves the icon unchanged.
     */
    private void toggleCollect() {
        User user = checkLogin();
        if (user == null) {
            return;
        }
        FormBody.Builder builder = params(collected ? "delcollection" : "addcollection");
        builder.add("userid", user.getId());
        builder.add("newsid", articleId);
        builder.add("newstype", String.valueOf(news.getArticle_type()));
        builder.add("puserid", authorId);
        post(builder, new Callback(true) {
            @Override
            void onResult(JSONObject json) throws JSONException {
                collected = !collected;
                collectIcon.setImageResource(collected ? R.mipmap.collectliang : R.mipmap.collect);
                // When the screen was opened from a collection list, each toggle replaces the
                // activity result, so cancel reports whether the article is uncollected when the
                // screen closes.
                if ("COLLECTION".equals(getIntent().getStringExtra("targetType"))) {
                    Intent data = new Intent();
                    data.putExtra("cancel", !collected);
                    setResult(RESULT_OK, data);
                }
            }
        });
    }

    /**
     * As with collecting, the add or delete command follows the current followed flag, and the
     * flag and label change only on ret 1.
     */
    private void toggleFollow() {
        User user = checkLogin();
        if (user == null) {
            return;
        }
        FormBody.Builder builder = params(followed ? "delfollow" : "addfollow");
        builder.add("userid", user.getId());
        builder.add("cuserid", authorId);
        builder.add("type", "2");
        builder.add("nickname", nickname);
        post(builder, new Callback(true) {
            @Override
            void onResult(JSONObject json) throws JSONException {
                followed = !followed;
                followText.setText(followed ? "已关注" : "+关注");
            }
        });
    }

    /** 作者主页 */
    protected void openPersonal() {
        if (checkLogin() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("userid", authorId);
        intent.putExtra("nickName", nickname);
        intent.putExtra("photo", photo);
        intent.putExtra("intent", "news");
        openActivity(PersonalActivity.class, intent, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_write_comment:
            case R.id.tv_reply:
                writeComment();
                break;
            case R.id.iv_collect:
                toggleCollect();
                break;
            case R.id.tv_follow:
                toggleFollow();
                break;
            case R.id.tv_praise:
                praise();
                break;
            case R.id.iv_author_icon:
                openPersonal();
                break;
            default:
                break;
        }
    }

    /** 评论的“回复”：打开回复详情页 */
    @Override
    public void onCommentClick(View v, NewsComment comment) {
        Intent intent = new Intent();
        intent.putExtra("articleId", articleId);
        intent.putExtra("comment", GsonUtil.toJson(comment));
        openActivity(CommentDetail.class, intent, false);
    }

    @Override
    public void onItemAction(int position, Object data) {
    }

    /** 相关推荐：打开对应类型的详情 */
    @Override
    public void onViewAction(View view, Object data) {
        startActivity(newsIntent(this, (News) data));
    }

    /** 按文章类型打开详情：1 图集，2 视频，其它文字 */
    static Intent newsIntent(Context context, News news) {
        Intent intent = new Intent();
        intent.putExtra("title", news.getTitle());
        intent.putExtra("cover", news.getCover1());
        intent.putExtra("news", GsonUtil.toJson(news));
        if ("1".equals(news.getArticle_type())) {
            intent.setClass(context, NewsImagesDetail.class);
        } else if ("2".equals(news.getArticle_type())) {
            intent.setClass(context, NewsVideoDetail.class);
        } else {
            intent.setClass(context, NewsDetail.class);
        }
        return intent;
    }

    /** 统一处理返回：ret 为 1 时交给 onResult；提示 msg（查询只在失败时提示） */
    abstract class Callback implements ResponseCallback {
        private boolean action;

        Callback(boolean action) {
            this.action = action;
        }

        abstract void onResult(JSONObject json) throws JSONException;

        @Override
        public void onSuccess(String response) {
            Logger.log(response);
            try {
                JSONObject json = new JSONObject(response);
                long ret = json.getLong("ret");
                String msg = json.getString("msg");
                if (ret == 1) {
                    onResult(json);
                }
                if (ret != 1 || action) {
                    showToast(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The load state is reset after every successful reply, including detail and relevant
            // replies, not only comment pages.
            setLoadState(0);
        }

        @Override
        public void onFailure(Request request, IOException e) {
            setLoadState(0);
            showToast(getString(R.string.con_service_fail));
        }
    }
}
