/*
 * Shows a news feed under a horizontal channel menu, with a linear news list for regular channels
 * and a two-column staggered grid for the "interesting" channel. requestNews is the central path:
 * it either replays one cached JSON response from the SQLite table t_article, or posts a form to
 * the API and routes the reply to the grid, the hot-news parser or loadNewsFromJson. The fields
 * channelId, page, pageCount, pageOffset and historyMillis carry paging state from one call to the
 * next, and a refresh resets page and pageOffset. initViews, run from onCreateView, must finish
 * before onActivityCreated, because that method creates the DAO and preferences and then drives
 * the views. The channel list is saved to preferences in onPause and read back when the fragment
 * is next set up.
 */
package com.dortanor.yuanqiutianxia.ui.news.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.reflect.TypeToken;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseFragment;
import com.dortanor.yuanqiutianxia.http.NetworkManager;
import com.dortanor.yuanqiutianxia.http.ResponseCallback;
import com.dortanor.yuanqiutianxia.db.dao.Article;
import com.dortanor.yuanqiutianxia.database.dao.SqliteDao;
import com.dortanor.yuanqiutianxia.ui.listener.ItemActionListener;
import com.dortanor.yuanqiutianxia.ui.main.MainActivity;
import com.dortanor.yuanqiutianxia.ui.main.listener.TabSwitchListener;
import com.dortanor.yuanqiutianxia.ui.news.activity.InterestDetailActivity;
import com.dortanor.yuanqiutianxia.ui.news.activity.NewsDetail;
import com.dortanor.yuanqiutianxia.ui.news.activity.NewsImagesDetail;
import com.dortanor.yuanqiutianxia.ui.news.activity.NewsSearch;
import com.dortanor.yuanqiutianxia.ui.news.activity.NewsVideoDetail;
import com.dortanor.yuanqiutianxia.ui.news.activity.SearchActivity;
import com.dortanor.yuanqiutianxia.ui.news.adapter.ChannelAdapter;
import com.dortanor.yuanqiutianxia.ui.news.adapter.NewsAdapter;
import com.dortanor.yuanqiutianxia.ui.news.adapter.StaggeredAdapter;
import com.dortanor.yuanqiutianxia.ui.news.callback.OnChannelClickListener;
import com.dortanor.yuanqiutianxia.ui.news.entity.Channel;
import com.dortanor.yuanqiutianxia.ui.news.entity.Interest;
import com.dortanor.yuanqiutianxia.ui.news.entity.News;
import com.dortanor.yuanqiutianxia.ui.news.view.HorizontalMenuView;
import com.dortanor.yuanqiutianxia.utils.Constants;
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

/**
 * 资讯列表
 */
public class NewsFragment extends BaseFragment implements View.OnClickListener, ItemActionListener, OnChannelClickListener {

    /**
     * Shared instance handed out by getInstance; held in a static field, so one fragment object is
     * reused.
     */
    private static NewsFragment instance;
    /**
     * Bound to the looper of the thread that constructs the fragment; onActivityResult uses it to
     * run the channel selection later instead of at once.
     */
    private Handler handler = new Handler();
    /**
     * Values for requestDirection, always compared with equals; refreshType makes requestNews
     * reset paging and replace the lists, moreType appends.
     */
    private final String refreshType = "refresh";
    private final String moreType = "more";
    /**
     * Channel id that switches the screen to the staggered interest grid and to page-based
     * requests.
     */
    private final String interestingMenu = "interesting";
    //加载类型，公共函数根据类型，判断是否需要刷新界面
    /**
     * 搜索按钮
     */
    private ImageView searchButton;
    /**
     * 无网络提示
     */
    private LinearLayout noNetworkLayout;
    /**
     * 刷新按钮
     */
    private ImageView refreshButton;
    /**
     * 热点兴趣图
     */
    private SwipeRefreshLayout interestRefreshLayout;
    /**
     * Adapter of the interest grid; filled by the interestingMap branch of requestNews and cleared
     * on every channel switch.
     */
    private StaggeredAdapter interestAdapter;
    //界面引用
    private View rootView;
    /**
     * Channel menu; its clicks arrive in onChannelClick, and its selection is set by channel id.
     */
    private HorizontalMenuView channelMenu;
    private ImageView moreButton;
    /**
     * 兴趣列表
     */
    private RecyclerView interestRecycler;
    /**
     * 列表布局管理器
     */
    private StaggeredGridLayoutManager interestLayoutManager;
    /**
     * Pull-to-refresh container for the linear news list; only one of it and interestRefreshLayout
     * is made visible at a time.
     */
    private SwipeRefreshLayout newsRefreshLayout;
    /**
     * 资讯列表
     */
    private RecyclerView newsRecycler;
    /**
     * News list adapter; its load state is 1 while a load-more request is running and 0 otherwise.
     */
    private NewsAdapter newsAdapter;
    /**
     * 切换底部Tab回调接口
     */
    private TabSwitchListener mainTabSwitcher;
    private ChannelAdapter channelAdapter;
    /**
     * Last visible position in the news list, updated in onScrolled and read in
     * onScrollStateChanged to detect the load-more row.
     */
    private int lastVisiblePosition = 0;
    /**
     * Vertical delta of the latest scroll; a value of zero or more means the list is not moving
     * upward.
     */
    private int scrollDy = 0;
    private LinearLayoutManager newsLayoutManager;
    /**
     * Current channel; requestNews overwrites it on every call, so it always names the channel
     * last requested.
     */
    private String channelId = "recommend";
    /**
     * Cursor taken from the millionSeconds key of the last article response and saved to
     * preferences; load-more sends it as queryHisArticle's millionSeconds.
     */
    private String historyMillis = "";
    /**
     * Created in onActivityCreated; requestNews reads through it, so no request may run before
     * then.
     */
    private SqliteDao dbManager = null;
    /**
     * Index of the next cached row to replay for the channel, counting from the newest (0); it
     * goes up after each cached page shown and is reset to 0 on refresh.
     */
    private int pageOffset = 0;
    private SharedPreferencesUtil prefs;
    /**
     * Next page number for the interesting and hotNews channels; it starts at 1 and goes up only
     * after a page is parsed.
     */
    private int page = 1;
    /**
     * Total page count from the last paged reply; requestNews stops sending once page is greater
     * than it.
     */
    private int pageCount = 1;
    /**
     * Highest fully visible position in the interest grid over all spans, updated on each scroll.
     */
    private int interestLastVisible = 0;

    /**
     * Public no-argument constructor, which the platform needs to recreate a fragment.
     */
    public NewsFragment() {
    }

    /**
     * 获得StaggeredGridLayoutManager列表的最大位置
     */
    private int findMaxValue(int[] array) {
        int max = array[0];

        for (int value : array) {
            max = value > max ? value : max;
        }
        return max;
    }

    /**
     * Called only once, from onCreateView on first inflation, so each listener is registered a
     * single time.
     */
    private void initViews(View root) {
        interestRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh_interest_layout);
        // Pulling to refresh reloads the current channel from its first page; offline, no request
        // is sent, so the spinner is stopped here or it would keep turning.
        interestRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    requestNews(channelId, "", refreshType);
                } else {
                    showToast("无网络");
                    interestRefreshLayout.setRefreshing(false);
                }
            }
        });
        // Same refresh rule as the interest grid, for the linear list.
        newsRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh_layout);
        newsRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    requestNews(channelId, "", refreshType);
                } else {
                    showToast("无网络");
                    newsRefreshLayout.setRefreshing(false);
                }
            }
        });
        searchButton = (ImageView) root.findViewById(R.id.iv_search);
        searchButton.setOnClickListener(this);
        noNetworkLayout = (LinearLayout) root.findViewById(R.id.ll_none_internet);
        refreshButton = (ImageView) root.findViewById(R.id.iv_refresh);
        // Tapping the no-network notice retries channels and news through onClick.
        noNetworkLayout.setOnClickListener(this);
        root.findViewById(R.id.iv_my).setOnClickListener(this);
        channelMenu = (HorizontalMenuView) root.findViewById(R.id.news_hm);
        channelAdapter = new ChannelAdapter(getActivity());
        //将adapter添加到HorizontalMenuView中
        channelMenu.setAdapter(channelAdapter);
        channelMenu.setOnChannelClickListener(this);

        moreButton = (ImageView) root.findViewById(R.id.news_more);
        moreButton.setOnClickListener(this);
        interestRecycler = (RecyclerView) root.findViewById(R.id.recycler_interest);
        interestAdapter = new StaggeredAdapter(getActivity());
        // Two vertical columns, so findLastCompletelyVisibleItemPositions reports two positions.
        interestLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        interestRecycler.setLayoutManager(interestLayoutManager);
        // Only taps on views are handled; obj is cast to Interest and sent as the "interest" extra
        // to the detail screen, so any other type would throw ClassCastException.
        interestAdapter.setListener(new ItemActionListener() {
            @Override
            public void onItemAction(int action, Object obj) {

            }

            @Override
            public void onViewAction(View view, Object obj) {
                Intent intent = new Intent();
                intent.putExtra("interest", (Interest) obj);
                openActivity(InterestDetailActivity.class, intent, false);
            }
        });
        interestRecycler.setAdapter(interestAdapter);
        interestRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                // Loads more only once scrolling has stopped at the last item: with 20 items,
                // interestLastVisible 19 gives 19 + 1 == 20. The history cursor is empty because
                // the grid pages by the page counter.
                if (interestLastVisible + 1 == interestLayoutManager.getItemCount() && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //到底部了
                    requestNews(channelId, "", moreType);
                }
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // One slot per span, which the layout manager fills with each column's last fully
                // visible position.
                int[] into = new int[interestLayoutManager.getSpanCount()];
                interestLayoutManager.findLastCompletelyVisibleItemPositions(into);
                interestLastVisible = findMaxValue(into);
            }
        });
        newsRecycler = (RecyclerView) root.findViewById(R.id.recycler_news);
        newsAdapter = new NewsAdapter(getActivity());
        // Taps on news rows arrive in this fragment's onViewAction.
        newsAdapter.setListener(this);
        newsLayoutManager = new LinearLayoutManager(getActivity());
        newsRecycler.setAdapter(newsAdapter);
        newsRecycler.setLayoutManager(newsLayoutManager);
        newsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                // -30000：列表底部的加载更多项
                if (scrollDy >= 0 && newState != RecyclerView.SCROLL_STATE_IDLE && newsAdapter.getLoadState() != 1 &&
                        newsAdapter.getItemViewType(lastVisiblePosition) == -30000) {
                    newsAdapter.setLoadState(1);
                    requestNews(channelId, historyMillis, moreType);
                }
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                //计算最后一个可见的item的位置
                lastVisiblePosition = newsLayoutManager.findLastVisibleItemPosition();
                scrollDy = dy;
            }
        });
    }

    /**
     * @param jsonString 接口返回的JSON串
     * @param type       刷新或更多
     * @param dataSource 0：从数据库缓存读取，1：从网络读取
     */
    private void loadNewsFromJson(String jsonString, String type, int dataSource) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            long ret = jsonObject.getLong("ret");
            String msg = jsonObject.getString("msg");
            //通过接口返回最新数据的millionSeconds值
            historyMillis = jsonObject.getString("millionSeconds");
            // Saved so that onActivityCreated restores the cursor the next time the fragment is
            // set up.
            prefs.saveString(Constants.NEWS_HISTORY_MILLIONSECONDS, historyMillis);
            //解析JSON串
            JSONArray jsonArray = jsonObject.getJSONArray("indexs");
            List<News> list = null;
            // A missing or empty indexs array empties the news list instead of keeping old rows.
            if (jsonArray != null && jsonArray.length() > 0) {
                list = (List<News>) GsonUtil.fromJsonList(jsonArray.toString(), new TypeToken<List<News>>() {
                }.getType());
                // Only network replies are stored, as the full raw JSON with the channel id and
                // the current time, so cached replays (source 0) are not written again.
                if (dataSource == 1) {
                    Article article = new Article();
                    article.setChannelId(channelId);
                    article.setData(jsonString);
                    article.setCreateTime(String.valueOf(System.currentTimeMillis()));
                    //保存到数据库
                    dbManager.replaceObject("t_article", article);
                }
                // A refresh replaces the list and, when topFlag is present, marks that article id
                // in the adapter.
                if (type.equals(refreshType)) {
                    if (!jsonObject.isNull("topFlag")) {
                        String topArticleId = jsonObject.getString("topFlag");
                        newsAdapter.setSelectedArticleId(topArticleId);
                    }
                    newsAdapter.setNews(list);
                } else {   //上拉获取更多,添加到列表末尾
                    newsAdapter.appendNews(list);
                }
            } else {
                newsAdapter.clear();
                Logger.log("无数据");
            }
        } catch (JSONException exc) {
            exc.printStackTrace();
        }
        // Reset on both success and parse failure so the scroll listener can start another
        // load-more.
        newsAdapter.setLoadState(0);
    }

    /**
     * 或取资讯列表
     *
     * @param channelId        频道ID
     * @param historyMillsion  历史毫秒数
     * @param requestDirection 请求类型：刷新或是更多
     */
    private void requestNews(final String channelId, String historyMillsion, final String requestDirection) {
        if (requestDirection.equals(refreshType)) {
            page = 1;
            pageOffset = 0;
        }
        // Stores the requested channel before the cache lookup, so later scroll-triggered loads
        // use it.
        this.channelId = channelId;
        // Fetches a single row for this channel, newest first, skipping pageOffset rows; the
        // string follows SQLite's "offset,count" LIMIT form, so pageOffset 2 gives "2,1", the
        // third newest cached reply.
        List<Article> list = dbManager.queryList("t_article", Article.class, "channelId", this.channelId, " id desc", pageOffset + "," + 1);
        // The cache wins when a row exists and the device is either offline, or the list holds
        // five or fewer items on a channel other than interesting. For example, a channel with
        // four items and a cached row is filled from the cache even when online.
        if (list != null && list.size() > 0 && (!NetworkUtil.isNetworkAvailable(getContext()) || (newsAdapter.getItemCount() <= 5 && !channelId.equals(interestingMenu))) ) {
            Article article = list.get(0);
            loadNewsFromJson(article.getData(), requestDirection, 0);
            // Moves to the next older cached reply for the following call.
            pageOffset++;
        } else if (NetworkUtil.isNetworkAvailable(getContext())) {
            //初始化网络请求
            NetworkManager manager = NetworkManager.getInstance(getContext());
            //构建请求参数
            FormBody.Builder builder = manager.buildCommonParams();
            builder.add("menutype", channelId);
            // The interesting and hotNews channels page 100 items at a time by page number; once
            // page passes pageCount nothing is sent and only the spinner is stopped.
            if (channelId.equals(interestingMenu)) {
                if (page > pageCount) {
                    interestRefreshLayout.setRefreshing(false);
                    return;
                }
                builder.add("commandtype", "interestingMap");
                builder.add("page", String.valueOf(page));
                builder.add("pageSize", String.valueOf(100));
            } else if (channelId.equals("hotNews")) {
                if (page > pageCount) {
                    newsRefreshLayout.setRefreshing(false);
                    return;
                }
                builder.add("commandtype", "hotNews");
                builder.add("page", String.valueOf(page));
                builder.add("pageSize", String.valueOf(100));
            } else if (!TextUtils.isEmpty(historyMillsion) && requestDirection.equals(moreType)) {
                builder.add("commandtype", "queryHisArticle");
                builder.add("millionSeconds", historyMillsion);
            } else {
                builder.add("commandtype", "queryArticle");
            }
            Logger.log("commandtype:queryArticle menutype:" + channelId + "  millionSeconds:" + historyMillsion);
            //发送POST请求
            manager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {

                @Override
                public void onSuccess(String jsonString) {
                    Logger.log(jsonString);
                    newsRefreshLayout.setRefreshing(false);
                    interestRefreshLayout.setRefreshing(false);
                    noNetworkLayout.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(jsonString)) {
                        if (channelId.equals(interestingMenu)) {  //兴趣图
                            newsRefreshLayout.setVisibility(View.GONE);
                            interestRefreshLayout.setVisibility(View.VISIBLE);
                            try {
                                JSONObject jsonObject = new JSONObject(jsonString);
                                long ret = jsonObject.getLong("ret");
                                String msg = jsonObject.getString("msg");
                                // Only ret == 1 updates the grid. pageCount comes from count:
                                // count 250 gives ceil(2.5) = 3 pages, and page goes up after each
                                // parsed page.
                                if (ret == 1) {
                                    pageCount = (int) Math.ceil(jsonObject.getInt("count") / (double) 100);
                                    List<Interest> fields = GsonUtil.fromJsonList(jsonObject.getJSONArray("fileds").toString(), new TypeToken<List<Interest>>() {
                                    }.getType());
                                    if (requestDirection.equals(refreshType)) {
                                        interestAdapter.setItems(fields);
                                    } else {
                                        interestAdapter.appendItems(fields);
                                    }
                                    page++;
                                }
                            } catch (JSONException exc) {
                                exc.printStackTrace();
                            }
                        } else if (channelId.equals("hotNews")) {
                            interestRefreshLayout.setVisibility(View.GONE);
                            newsRefreshLayout.setVisibility(View.VISIBLE);
                            try {

                                JSONObject jsonObject = new JSONObject(jsonString);
                                long resultFlag = jsonObject.getLong("ret");
                                String msg = jsonObject.getString("msg");
                                // Page count here is the pageCount value divided by 100 and
                                // rounded up, e.g. 150 gives 2; it caps later hotNews requests.
                                pageCount = (int) Math.ceil(jsonObject.getInt("pageCount") / (double) 100);
                                //解析JSON串
                                JSONArray jsonArray = jsonObject.getJSONArray("fileds");
                                List<News> list = null;
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    list = (List<News>) GsonUtil.fromJsonList(jsonArray.toString(), new TypeToken<List<News>>() {
                                    }.getType());
                                    if (requestDirection.equals(refreshType)) {
                                        if (!jsonObject.isNull("topFlag")) {
                                            String topArticleId = jsonObject.getString("topFlag");
                                            newsAdapter.setSelectedArticleId(topArticleId);
                                        }
                                        newsAdapter.setNews(list);
                                    } else {
                                        newsAdapter.appendNews(list);
                                    }
                                    // The page counter goes up only when the reply held items, so
                                    // an empty reply leaves it unchanged.
                                    page++;
                                } else {
                                    newsAdapter.clear();
                                    Logger.log("无数据");
                                }
                            } catch (JSONException exc) {
                                exc.printStackTrace();
                            }
                            // Reset after the hot-news parse, including after a JSONException, so
                            // scrolling can trigger the next page.
                            newsAdapter.setLoadState(0);
                        } else {
                            interestRefreshLayout.setVisibility(View.GONE);
                            newsRefreshLayout.setVisibility(View.VISIBLE);
                            // Regular channels share the parser with source 1, so the reply is
                            // also cached in t_article.
                            loadNewsFromJson(jsonString, requestDirection, 1);
                        }

                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    newsRefreshLayout.setRefreshing(false);
                    interestRefreshLayout.setRefreshing(false);
                    newsAdapter.setLoadState(0);
                    showToast(getString(R.string.con_service_fail));
                    Logger.log("请求失败requestNewsDatas : " + e.getMessage());
                }
            });
            return;    // 转圈在回复到达时停止
        } else if (pageOffset == 0) {
            noNetworkLayout.setVisibility(View.VISIBLE);
            newsRefreshLayout.setVisibility(View.GONE);
            interestRefreshLayout.setVisibility(View.GONE);
            newsAdapter.clear();
            interestAdapter.clearItems();
        }
        // Reached after a cached replay or the offline branch, where no reply will arrive to stop
        // the spinners.
        newsRefreshLayout.setRefreshing(false);
        interestRefreshLayout.setRefreshing(false);
    }

    /**
     * Creates the shared instance on first call, checking twice around a lock on the class so two
     * threads do not each create one.
     */
    public static NewsFragment getInstance() {
        if (instance == null) {
            synchronized (NewsFragment.class) {
                if (instance == null) {
                    instance = new NewsFragment();
                }
            }
        }

        return instance;
    }

    /**
     * 从网络上加载频道列表
     */
    private void requestChannels() {

        NetworkManager manager = NetworkManager.getInstance(getContext());
        FormBody.Builder builder = manager.buildCommonParams();
        builder.add("commandtype", "queryIndexField");
        builder.add("uuid", NetworkUtil.getUuid(getContext()));
        Logger.log("commandtype:queryIndexField uuid: " + NetworkUtil.getUuid(getContext()));
        //提交表单请求，并注册响应回调
        manager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {

            @Override
            public void onSuccess(String jsonString) {
                try {
                    Logger.log(" queryIndexField:" + jsonString);
                    if (!TextUtils.isEmpty(jsonString)) {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        long ret = jsonObject.getLong("ret");
                        String msg = jsonObject.getString("msg");
                        Logger.log("ret==1l = " + (ret == 1l));
                        if (ret == 1l) {
                            JSONArray jsonArray = jsonObject.getJSONArray("fileds");
                            if (jsonArray != null) {

                                prefs.saveString("CHANNEL_CACHE", jsonArray.toString());
                                if (TextUtils.isEmpty(prefs.getString("HM_DATAS"))) {
                                    List<Channel> list = (List<Channel>) GsonUtil.fromJsonList(jsonArray.toString(), new TypeToken<List<Channel>>() {
                                    }.getType());
                                    if (list != null && list.size() > 0) {
                                        // Shows the spinner before the first channel loads; the
                                        // reply or the offline path stops it.
                                        newsRefreshLayout.setRefreshing(true);
                                        requestNews(list.get(0).getFieldId(), "", refreshType);
                                    }
                                    // Adds a final entry with an empty field id after the server
                                    // channels, before the list is handed to the adapter.
                                    Channel channel = new Channel();
                                    channel.setFieldId("");
                                    channel.setChannel("1");
                                    channel.setFieldName("　　");
                                    list.add(channel);
                                    channelAdapter.setChannels(list);
                                    channelMenu.setAdapter(channelAdapter);
                                    // Selects the first server channel, the same one requested
                                    // just above.
                                    channelMenu.setSelectedChannelById(list.get(0).getFieldId());
                                }
                            }
                        }

                    }
                } catch (JSONException exc) {
                    exc.printStackTrace();
                }

            }

            // A failure is only logged; the menu keeps whatever it already shows.
            @Override
            public void onFailure(Request request, IOException e) {
                Logger.log("请求失败 : " + e.getMessage());
            }
        });
    }

    @Override
    public void onItemAction(int action, Object obj) {
    }

    @Override
    public void onViewAction(View view, Object obj) {
        News news = (News) obj;
        Intent intent = new Intent();
        intent.putExtra("title", news.getTitle());
        intent.putExtra("cover", news.getCover1());
        intent.putExtra("news", GsonUtil.toJson(news));
        if ("1".equals(news.getArticle_type())) {
            openActivity(NewsImagesDetail.class, intent, false);
        } else if ("2".equals(news.getArticle_type())) {
            openActivity(NewsVideoDetail.class, intent, false);
        } else {
            openActivity(NewsDetail.class, intent, false);
        }
    }

    /**
     * When no switcher is set, onClick falls back to swapping fragments through the fragment
     * manager.
     */
    public void setMainTabSwitcher(TabSwitchListener tabSwitcher) {
        this.mainTabSwitcher = tabSwitcher;
    }

    @Override
    public void onChannelClick(Channel channel) {
        page = 1;
        pageOffset = 0;
        historyMillis = "";
        if (channel.getFieldId().equals(interestingMenu)) {
            interestRefreshLayout.setVisibility(View.VISIBLE);
            newsRefreshLayout.setVisibility(View.GONE);
            interestAdapter.clearItems();
            newsAdapter.clear();

        } else {
            newsRefreshLayout.setVisibility(View.VISIBLE);
            interestRefreshLayout.setVisibility(View.GONE);
            interestAdapter.clearItems();
            newsAdapter.clear();
        }
        requestNews(channel.getFieldId(), historyMillis, refreshType);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.log("onActivityCreated ：" + this.getClass().getSimpleName());
        dbManager = new SqliteDao();
        // One row per cached reply: the channel id, the raw JSON and its creation time as a
        // string.
        dbManager.execSql("create table if not exists t_article(id integer not null primary key autoincrement,channelId varchar(50),data varchar(5000),createTime varchar(20))");
        prefs = SharedPreferencesUtil.getInstance(getActivity(), "YQTX");
        historyMillis = prefs.getString(Constants.NEWS_HISTORY_MILLIONSECONDS);
        String channelsJson = prefs.getString("HM_DATAS");
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            requestChannels();
        }
        if (!TextUtils.isEmpty(channelsJson)) {
            List<Channel> tempChannels = GsonUtil.fromJsonList(channelsJson, new TypeToken<List<Channel>>() {
            }.getType());
            if (tempChannels != null && tempChannels.size() > 0) {

                // Inserts a hotNews channel at index 1 unless contains finds an equal entry;
                // contains relies on Channel's equals. Index 1 is valid because the list has at
                // least one item.
                Channel c = new Channel();
                c.setFieldId("hotNews");
                c.setChannel("1");
                c.setFieldName("热讯");
                if (!tempChannels.contains(c)) {
                    tempChannels.add(1, c);
                }
                // Loads the first saved channel, then fills the menu and selects that same
                // channel.
                requestNews(tempChannels.get(0).getFieldId(), "", refreshType);
                channelAdapter.setChannels(tempChannels);
                channelMenu.setAdapter(channelAdapter);
                channelMenu.populateMenu();
                channelMenu.setSelectedChannelById(tempChannels.get(0).getFieldId());
            }
        } else {
            // With no saved channels, it falls back to the adapter's first channel; with an empty
            // adapter, it shows the no-network notice.
            if (channelAdapter.getCount() > 0) {
                Channel channel = channelAdapter.getChannel(0);
                channelId = channel.getFieldId();
                channelMenu.setSelectedChannelById(channelId);
                requestNews(channelId, "", refreshType);
            } else {
                noNetworkLayout.setVisibility(View.VISIBLE);
            }
        }
        Log.e("onActivityCreated", "onActivityCreated");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        //频道修改页面点击返回时执行
        if (requestCode == 10 && data != null) {
            String result = data.getStringExtra("result");
            String newChannelId = data.getStringExtra("newChannelId");
            String currentChannelStr = data.getStringExtra("currentChannel");
            String channelLst = data.getStringExtra("channelLst");
            List<Channel> channels = GsonUtil.fromJsonList(channelLst, new TypeToken<List<Channel>>() {
            }.getType());
            channelAdapter.setChannels(channels);
            channelMenu.populateMenu();
            if (!TextUtils.isEmpty(currentChannelStr)) {
                Channel channel = GsonUtil.fromJson(currentChannelStr, Channel.class);
                if (channel != null) {
                    this.channelId = channel.getFieldId();
                }

            } else if (result.equals("emptyId")) {
                if (channels != null && channels.size() > 0) {
                    Channel channel = channels.get(0);
                    if (channel != null) {
                        channelId = channel.getFieldId();
                    }
                }
            } else if (result.equals("newId")) {
                channelId = newChannelId;
            }
            if (!TextUtils.isEmpty(channelId)) {
                historyMillis = "";
                // Posted rather than run at once; the runnable reads channelId when it runs.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        channelMenu.setSelectedChannelById(channelId);
                    }
                });
                // Online, the chosen channel is refreshed and the list shown; offline, the list is
                // hidden behind the notice.
                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    requestNews(channelId, historyMillis, refreshType);
                    newsRecycler.setVisibility(View.VISIBLE);
                    noNetworkLayout.setVisibility(View.GONE);
                } else {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                    newsRecycler.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_search: {
                Intent intent = new Intent();
                intent.setClass(getContext(), SearchActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.iv_my: {
                //切换到“我的”页面
                if (mainTabSwitcher != null) {
                    mainTabSwitcher.onTabSwitch(MainActivity.TAB_MY);
                } else {
                    // Fallback with no switcher: hides this fragment and shows the one tagged "my"
                    // in a single transaction.
                    Fragment my = this.getFragmentManager().findFragmentByTag("my");
                    this.getFragmentManager().beginTransaction().hide(this).show(my).commit();
                }
                break;
            }
            case R.id.news_more: {
                Intent intent = new Intent();
                intent.putExtra("currentChannel", channelId);
                List<Channel> channels = channelAdapter.getChannels();
                String channelLst = GsonUtil.toJson(channels);
                intent.putExtra("channelLst", channelLst);
                openActivityForResult(NewsSearch.class, intent, 10);
                break;
            }
            case R.id.ll_none_internet: {
                requestChannels();
                requestNews(channelId, "", refreshType);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("重新创建onCreateView ：" + this.getClass().getSimpleName());
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }

        } else {
            // Inflated without a parent; the container attaches the returned view.
            rootView = inflater.inflate(R.layout.fragment_news, null);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.bar_main), false);

        } else {
            StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.colorPrimaryDark), false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log("onPause");
        prefs.saveString("HM_DATAS", GsonUtil.toJsonList(channelAdapter.getChannels(), new TypeToken<List<Channel>>() {
        }.getType()));
    }
}
