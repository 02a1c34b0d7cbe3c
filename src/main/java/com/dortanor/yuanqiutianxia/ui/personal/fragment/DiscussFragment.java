/*
 * Lists the discussion articles written by one user, ten per request through the
 * qryDiscussArticleByUser command, with the same page, maxPage and loading scheme as the other
 * personal-page lists. initView wires the adapter, an item-click handler and a scroll listener;
 * onCreateView then requests page 1, and the scroll listener asks for further pages. Tapping an
 * item offers deletion behind a confirmation dialog when the user stored in the YQTX preferences
 * is its author, and a successful delete reloads the list from page 1. Taps on an item's inner
 * view open a detail activity chosen by article_type.
 */
package com.dortanor.yuanqiutianxia.ui.personal.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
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
import com.dortanor.yuanqiutianxia.ui.news.entity.News;
import com.dortanor.yuanqiutianxia.ui.tlq.adapter.DiscussAdapter;
import com.dortanor.yuanqiutianxia.utils.GsonUtil;
import com.dortanor.yuanqiutianxia.utils.Logger;
import com.dortanor.yuanqiutianxia.utils.NetworkUtil;
import com.dortanor.yuanqiutianxia.utils.SharedPreferencesUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussFragment extends BaseFragment implements View.OnClickListener, ItemActionListener {

    private RecyclerView recyclerView;
    private DiscussAdapter adapter;
    private TextView emptyView;

    private final String moreFlag = "MORE";
    private final String refreshFlag = "REFRESH";
    private int page = 1;
    private int lastVisiblePosition;
    private LinearLayoutManager layoutManager;

    /**
     * Replaced by each page parsed in loadNews; it starts as an empty list rather than null.
     */
    private List<News> news = new ArrayList<>();
    /**
     * Page count from the latest response's pagecount; paging stops once page is greater than it.
     */
    private int maxPage;
    private boolean loading;    // 一页请求未返回前不再请求

    private boolean hasFollowExtra;
    private boolean hasFansExtra;
    private Follow follow;
    private Fans fans;
    private String userId;

    /**
     * Must run before loadNews, because the response callback writes to the emptyView and adapter
     * created here.
     */
    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_discuss);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        layoutManager = new LinearLayoutManager(getContext());
        adapter = new DiscussAdapter(getContext(), recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setListener(this);
        adapter.setItemClickListener(new DiscussAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // The adapter position is recovered from the clicked child view and used to fetch
                // that News item.
                int itemPosition = recyclerView.getChildAdapterPosition(view);
                final News news = adapter.getItem(itemPosition);
                // only the author may delete their own article
                if (SharedPreferencesUtil.getInstance(getContext(), "YQTX").getUser().getId().equals(news.getAuthor())) {
                    // The delete request is built before the dialog opens but is posted only from
                    // the dialog's button callback.
                    final NetworkManager networkManager = NetworkManager.getInstance(getContext());
                    final FormBody.Builder builder = networkManager.buildCommonParams();
                    builder.add("commandtype", "delDiscussArticle");
                    builder.add("articleId", news.getArticleId());
                    // The negative button sends the delete request; the positive button has a null
                    // listener and only dismisses the dialog.
                    new AlertDialog.Builder(getContext())
                            .setTitle("提示")
                            .setMessage("是否删除文章")
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                                        @Override
                                        public void onSuccess(String response) {
                                            Logger.log(response);
                                            try {
                                                JSONObject json = new JSONObject(response);
                                                long ret = json.getLong("ret");
                                                String msg = json.getString("msg");
                                                // With ret 1 the server's message is shown and the
                                                // list reloads from page 1, so the deleted article
                                                // disappears; otherwise only the message is shown.
                                                if (ret == 1) {
                                                    showToast(msg);
                                                    loadNews(refreshFlag);
                                                } else {
                                                    showToast(msg);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // A network failure leaves the list unchanged and shows
                                        // nothing.
                                        @Override
                                        public void onFailure(Request request, IOException e) {

                                        }
                                    });
                                }
                            })
                            .setPositiveButton("取消", null)
                            .show();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Asks for the next page when scrolling stops with the final item visible; for 20
                // items that means lastVisiblePosition 19.
                if (lastVisiblePosition + 1 == layoutManager.getItemCount()) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        loadNews(moreFlag);
                    }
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
     * A refresh resets to page 1, sets maxPage to 1 and clears loading, while moreFlag keeps the
     * current page. The request runs only if page is within maxPage and no other page request is
     * pending.
     */
    private void loadNews(final String flag) {
        switch (flag) {
            case refreshFlag:
                page = 1;
                maxPage = 1;
                loading = false;
                break;
        }
        if (page <= maxPage && !loading) {
            loading = true;
            NetworkManager networkManager = NetworkManager.getInstance(getContext());
            FormBody.Builder builder = networkManager.buildCommonParams();
            // This command takes pageSize, author and page, unlike the userid, currentpage and
            // pagenum parameters used by the article and video lists.
            builder.add("commandtype", "qryDiscussArticleByUser");
            builder.add("pageSize", "10");
            builder.add("author", userId);
            builder.add("page", page + "");
            networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    // Cleared before parsing, so a JSONException cannot leave the guard set.
                    loading = false;
                    Logger.log(response);
                    try {
                        JSONObject json = new JSONObject(response);
                        long ret = json.getLong("ret");
                        String msg = json.getString("msg");
                        // maxPage is updated from every response, even one whose ret is not 1.
                        maxPage = json.getInt("pagecount");
                        if (ret != 1) {
                            Logger.log(msg);
                        } else {
                            JSONArray field = json.getJSONArray("fileds");
                            news = GsonUtil.fromJsonList(
                                    field.toString(),
                                    new TypeToken<List<News>>() {
                                    }.getType());
                            // A null list shows the empty view whatever the flag. On refresh the
                            // empty view follows whether page 1 has items; a more load leaves it
                            // as it was.
                            if (news != null) {
                                switch (flag) {
                                    case refreshFlag:
                                        // page advances only here, after a successful parse, so
                                        // rejected or failed requests retry the same page.
                                        page++;
                                        emptyView.setVisibility(news.isEmpty() ? View.VISIBLE : View.GONE);
                                        adapter.setNews(news);
                                        break;
                                    case moreFlag:
                                        page++;
                                        adapter.addNews(news);
                                        break;
                                }
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    // Only the guard is reset; page stays where it was, so the next idle scroll at
                    // the bottom retries it.
                    loading = false;

                }
            });
        }
    }

    @Override
    public void onItemAction(int position, Object item) {

    }

    /**
     * Besides the title and the JSON-serialized item, this also passes cover1 as cover. Items
     * whose type is neither "1" nor "2" also get showFollow 0 before NewsDetail opens.
     */
    @Override
    public void onViewAction(View view, Object item) {
        News news = (News) item;
        Intent intent = new Intent();
        intent.putExtra("title", news.getTitle());
        intent.putExtra("cover", news.getCover1());
        intent.putExtra("news", GsonUtil.toJson(news));
        if ("1".equals(news.getArticle_type())) {
            openActivity(NewsImagesDetail.class, intent, false);
        } else if ("2".equals(news.getArticle_type())) {
            openActivity(NewsVideoDetail.class, intent, false);
        } else {
            intent.putExtra("showFollow", 0);
            openActivity(NewsDetail.class, intent, false);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() is used directly, so the hosting activity's Intent must have extras. follow
        // wins over fans, and the userid string is the fallback.
        hasFollowExtra = getActivity().getIntent().getExtras().containsKey("follow");
        hasFansExtra = getActivity().getIntent().getExtras().containsKey("fans");
        Logger.log(hasFollowExtra + "    " + hasFansExtra);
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
        View view = inflater.inflate(R.layout.fragment_discuss, container, false);
        // initView runs first, so the adapter and empty view exist when the page 1 response
        // arrives.
        initView(view);
        loadNews(refreshFlag);
        return view;
    }

}
