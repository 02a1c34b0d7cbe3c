/*
 * Shows one user's videos in a RecyclerView, requesting ten at a time through queryArticleByUser
 * with qrytype 1 and parsing each page into VideoArticle objects. onCreate picks the user id from
 * the hosting activity's Intent, and onCreateView builds the list and loads page 1. The scroll
 * listener loads later pages while page stays within maxPage and no request is pending. A tap on
 * an item opens NewsVideoDetail directly, with no article_type check.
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
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.fans.entity.Fans;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.follow.entity.Follow;
import com.dortanor.yuanqiutianxia.ui.news.activity.NewsVideoDetail;
import com.dortanor.yuanqiutianxia.ui.personal.adapter.VideoAdapter;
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

public class VideoFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private VideoAdapter adapter;

    private final String moreFlag = "MORE";
    private final String refreshFlag = "REFRESH";
    private int page = 1;
    private int lastVisiblePosition;
    private LinearLayoutManager layoutManager;

    /**
     * Set only by a refresh response; the item-click listener reads the title and the serialized
     * item from it by position.
     */
    private List<VideoArticle> videos;
    private int maxPage;
    private boolean loading;    // 一页请求未返回前不再请求

    private boolean hasFollowExtra;
    private boolean hasFansExtra;
    private Follow follow;
    private Fans fans;
    private String userId;

    /**
     * Creates the adapter, click listener and scroll listener; onCreateView calls it before
     * loadVideos so the response callback finds them.
     */
    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_video);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        layoutManager = new LinearLayoutManager(getContext());
        adapter = new VideoAdapter(getContext(), recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setListener(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                // The item at the clicked position is sent as a title extra and as JSON under
                // news, the same extras the other lists send.
                intent.putExtra("title", videos.get(position).getTitle());
                intent.putExtra("news", GsonUtil.toJson(videos.get(position)));
                openActivity(NewsVideoDetail.class, intent, false);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Requests the next page when the list goes idle with its final item visible, for
                // example lastVisiblePosition 9 of 10 items.
                if (lastVisiblePosition + 1 == layoutManager.getItemCount()) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        loadVideos(moreFlag);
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

    private void loadVideos(final String flag) {
        // A refresh returns to page 1, sets maxPage to 1 so the first request passes, and clears
        // loading even if a request is still outstanding.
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
            builder.add("commandtype", "queryArticleByUser");
            builder.add("userid", userId);
            // qrytype 1 is the only parameter that differs from ArticleFragment's request, which
            // sends 0.
            builder.add("qrytype", "1");
            builder.add("currentpage", page + "");
            builder.add("pagenum", "10");
            networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    // Cleared before parsing, so a JSONException still frees the guard for the
                    // next request.
                    loading = false;
                    Logger.log(response);
                    try {
                        JSONObject json = new JSONObject(response);
                        Long ret = json.getLong("ret");
                        String msg = json.getString("msg");
                        // maxPage comes from every response, including ones whose ret is not 1.
                        maxPage = json.getInt("pagecount");
                        if (ret != 1) {
                            Logger.log(msg);
                        } else {
                            JSONArray field = json.getJSONArray("fileds");
                            // This local list shadows the field; the field changes only through
                            // the assignment in the refresh branch below.
                            List<VideoArticle> videos = GsonUtil.fromJsonList(
                                    field.toString(),
                                    new TypeToken<List<VideoArticle>>() {
                                    }.getType());
                            // The empty view is shown only when a refresh yields no videos; any
                            // other parsed page hides it.
                            if (videos.size() == 0 && flag.equals(refreshFlag)) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                            if (videos != null) {
                                switch (flag) {
                                    case refreshFlag:
                                        page++;
                                        // One expression stores page 1 in the field and passes the
                                        // same list to the adapter; page then becomes 2.
                                        adapter.setVideos(VideoFragment.this.videos = videos);
                                        break;
                                    case moreFlag:
                                        page++;
                                        // Later pages are appended through the adapter.
                                        adapter.addVideos(videos);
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
                    // page is not advanced, so the next idle scroll at the bottom retries the same
                    // page.
                    loading = false;

                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // containsKey is called on getExtras() directly, so the launching Intent must carry
        // extras. follow is checked before fans, with the userid string as the fallback.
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
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        initView(view);
        loadVideos(refreshFlag);
        return view;
    }

}
