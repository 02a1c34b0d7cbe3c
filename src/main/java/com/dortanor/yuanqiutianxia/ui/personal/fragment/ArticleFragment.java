/*
 * Shows one user's articles in a RecyclerView, fetched ten at a time with the queryArticleByUser
 * command and qrytype 0. onCreate resolves the user id from the hosting activity's Intent,
 * onCreateView builds the list and requests page 1, and a scroll listener requests the next page
 * when scrolling stops on the last item. Both paths go through loadArticles, which shares page,
 * pageCount and loading with the asynchronous response callback. Tapping an item's view opens a
 * detail activity chosen by article_type.
 */
package com.dortanor.yuanqiutianxia.ui.personal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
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
import com.dortanor.yuanqiutianxia.ui.listener.ItemActionListener;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.fans.entity.Fans;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.follow.entity.Follow;
import com.dortanor.yuanqiutianxia.ui.news.activity.NewsDetail;
import com.dortanor.yuanqiutianxia.ui.news.activity.NewsImagesDetail;
import com.dortanor.yuanqiutianxia.ui.news.activity.NewsVideoDetail;
import com.dortanor.yuanqiutianxia.ui.personal.adapter.ArticleAdapter;
import com.dortanor.yuanqiutianxia.ui.personal.entity.VideoArticle;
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

public class ArticleFragment extends BaseFragment implements ItemActionListener {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private ArticleAdapter adapter;

    /**
     * Flags for loadArticles: refreshFlag restarts paging and replaces the adapter's list, while
     * moreFlag appends the next page.
     */
    private final String moreFlag = "MORE";
    private final String refreshFlag = "REFRESH";
    /**
     * The next page number to request, starting at 1. It advances only after a response with ret 1
     * is parsed, so a failed or rejected request is retried with the same number.
     */
    private int page = 1;
    private int lastVisiblePosition;

    private LinearLayoutManager layoutManager;
    private List<VideoArticle> articles;
    /**
     * Total pages from the server's pagecount field; loading stops once page is greater than this.
     * Example: pagecount 3 allows pages 1, 2 and 3, after which page is 4 and scroll-end requests
     * are skipped.
     */
    private int pageCount;
    private boolean loading;    // 一页请求未返回前不再请求

    private boolean hasFollowExtra;
    private boolean hasFansExtra;
    private Follow follow;
    private Fans fans;
    private String userId;

    private void loadArticles(final String flag) {
        switch (flag) {
            // A refresh also clears loading, so a request still in flight does not block it.
            case refreshFlag:
                page = 1;
                // Setting pageCount to 1 lets the first request pass the guard before the server
                // has reported the real count.
                pageCount = 1;
                loading = false;
                break;
        }
        if (page <= pageCount && !loading) {
            loading = true;
            NetworkManager networkManager = NetworkManager.getInstance(getContext());
            FormBody.Builder builder = networkManager.buildCommonParams();
            builder.add("commandtype", "queryArticleByUser");
            builder.add("userid", userId);
            builder.add("qrytype", "0");
            // currentpage is the 1-based page number; pagenum fixes the page size at 10.
            builder.add("currentpage", page + "");
            builder.add("pagenum", "10");
            networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {

                @Override
                public void onSuccess(String response) {
                    // Cleared before parsing, so a malformed body that throws JSONException still
                    // allows later requests.
                    loading = false;
                    Logger.log("--------------> " + 123 + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        Long ret = json.getLong("ret");
                        String msg = json.getString("msg");
                        // pageCount is taken from every response, even when ret is not 1. A
                        // missing ret, msg or pagecount key throws JSONException and skips the
                        // rest of the handler.
                        pageCount = json.getInt("pagecount");
                        if (ret != 1) {
                            Logger.log(msg);
                        } else {
                            // The list is read from the key fileds, spelled exactly as it appears
                            // in the response.
                            JSONArray field = json.getJSONArray("fileds");
                            articles = GsonUtil.fromJsonList(
                                    field.toString(),
                                    new TypeToken<List<VideoArticle>>() {
                                    }.getType());
                            // The empty view appears only when a refresh returns no items; any
                            // other parsed page hides it.
                            if (articles.size() == 0 && flag.equals(refreshFlag)) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                            if (articles != null) {
                                switch (flag) {
                                    case refreshFlag:
                                        // A refresh replaces the adapter contents with page 1 and
                                        // moves page to 2; the more branch appends instead.
                                        page++;
                                        adapter.setArticles(articles);
                                        break;
                                    case moreFlag:
                                        page++;
                                        adapter.addArticles(articles);
                                        break;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    // Only the guard is cleared and page is left unchanged, so the next idle
                    // scroll at the bottom asks for the same page again.
                    loading = false;
                    Logger.log("--------------> " + 123);
                }
            });
        }
    }

    @Override
    public void onItemAction(int position, Object item) {

    }

    /**
     * The tapped item is sent as a title extra plus the whole object serialized to JSON under
     * news. article_type "1" opens NewsImagesDetail, "2" opens NewsVideoDetail, and anything else
     * opens NewsDetail.
     */
    @Override
    public void onViewAction(View view, Object item) {
        VideoArticle news = (VideoArticle) item;
        Intent intent = new Intent();
        intent.putExtra("title", news.getTitle());
        intent.putExtra("news", GsonUtil.toJson(news));
        if ("1".equals(news.getArticle_type())) {
            openActivity(NewsImagesDetail.class, intent, false);
        } else if ("2".equals(news.getArticle_type())) {
            openActivity(NewsVideoDetail.class, intent, false);
        } else {
            openActivity(NewsDetail.class, intent, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching Intent must carry an extras Bundle, because containsKey is called directly
        // on getExtras().
        hasFollowExtra = getActivity().getIntent().getExtras().containsKey("follow");
        hasFansExtra = getActivity().getIntent().getExtras().containsKey("fans");
        Logger.log(hasFollowExtra + "    " + hasFansExtra);
        // A follow extra takes precedence over fans, and the plain userid string is used only when
        // neither key is present.
        if (hasFollowExtra) {
            follow = (Follow) getActivity().getIntent().getSerializableExtra("follow");
            userId = follow.getCuserid();
        } else if (hasFansExtra) {
            fans = (Fans) getActivity().getIntent().getSerializableExtra("fans");
            userId = fans.getCuserid();
        } else {
            userId = getActivity().getIntent().getStringExtra("userid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_article);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        adapter = new ArticleAdapter(getContext(), recyclerView);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more when the list settles with its final item visible. Example: with 10
                // items, lastVisiblePosition 9 gives 9 + 1 == 10, so the next page is requested
                // once scrolling is idle.
                if (lastVisiblePosition + 1 == layoutManager.getItemCount()) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        loadArticles(moreFlag);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
        adapter.setListener(this);
        // The adapter listener is attached before the first load, and each newly created view
        // restarts from page 1.
        loadArticles(refreshFlag);
        return view;
    }

}
