/*
 * Exercises the news tab of MainActivity under Robolectric against the stub backend. It covers the
 * channel bar, the per-channel lists with refresh and paging, the interest grid, offline handling,
 * the channel manager, search with its history, and the header's my button. setUp starts the
 * backend, empties the local article cache and search history, and saves a channel list so that
 * start sees a returning user. start builds MainActivity and stores it and the news fragment's
 * root view in fields that every other helper reads. Tests add rows to Tables before start when
 * the first request must see them, and change the network or the API URL around single steps.
 */
package com.dortanor.yuanqiutianxia.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.TestSupport;
import com.dortanor.yuanqiutianxia.database.dao.SqliteDao;
import com.dortanor.yuanqiutianxia.ui.main.MainActivity;
import com.dortanor.yuanqiutianxia.ui.news.activity.InterestDetailActivity;
import com.dortanor.yuanqiutianxia.ui.news.activity.NewsDetail;
import com.dortanor.yuanqiutianxia.ui.news.activity.NewsImagesDetail;
import com.dortanor.yuanqiutianxia.ui.news.activity.NewsSearch;
import com.dortanor.yuanqiutianxia.ui.news.activity.NewsVideoDetail;
import com.dortanor.yuanqiutianxia.ui.news.activity.SearchActivity;
import com.dortanor.yuanqiutianxia.ui.news.adapter.SearchAdapter;
import com.dortanor.yuanqiutianxia.utils.NetworkUtil;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Tables;

import static com.dortanor.yuanqiutianxia.news.NewsTestSupport.frame;
import static com.dortanor.yuanqiutianxia.news.NewsTestSupport.idle;
import static com.dortanor.yuanqiutianxia.news.NewsTestSupport.scrollToEnd;
import static com.dortanor.yuanqiutianxia.news.NewsTestSupport.settle;
import static com.dortanor.yuanqiutianxia.news.NewsTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The news tab from MainActivity against the stub backend, with the header's "my" button.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {

    /**
     * Both fields are reassigned by each start, so helpers called after a second start read the
     * new activity.
     */
    private MainActivity main;
    private View root;

    @Before
    public void setUp() {
        TestSupport.startBackend();
        // Clearing the cached articles and the search history keeps earlier tests' rows out of the
        // offline and history checks.
        new SqliteDao().deleteAll("t_article");
        new SqliteDao().deleteAll("t_search_history");
        // a returning user: the bar saved as HM_DATAS (on a first run the fragment also asks for the placeholder
        // channel "" and the two replies may come in either order)
        saveChannels(Tables.all("channels").toString().replace("]", ",{\"fieldId\":\"\",\"fieldName\":\"\u3000\u3000\"}]"));
    }

    private static void saveChannels(String json) {
        // commit() writes synchronously, so the value is in place before the fragment reads it
        // during start.
        RuntimeEnvironment.getApplication().getSharedPreferences("YQTX", Context.MODE_PRIVATE).edit().putString("HM_DATAS", json).commit();
    }

    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        root = main.getSupportFragmentManager().findFragmentByTag("news").getView();
        // Ready once the bar shows more than one name and either the list has rows or HM_DATAS is
        // still empty; for an empty saved value only the bar is required.
        idle(() -> bar().size() > 1 && (news().getAdapter().getItemCount() > 0 || saved().isEmpty()));
        return controller;
    }

    private static String saved() {
        // A missing key yields the empty string, which start treats the same as a saved empty
        // value.
        return RuntimeEnvironment.getApplication().getSharedPreferences("YQTX", Context.MODE_PRIVATE).getString("HM_DATAS", "");
    }

    private RecyclerView news() {
        return (RecyclerView) root.findViewById(R.id.recycler_news);
    }

    private List<String> bar() {
        return texts(root.findViewById(R.id.news_hm), R.id.hm_name);
    }

    private void tapChannel(String name) {
        // The bar's first child holds one view per channel in display order, so a name's index in
        // bar() is also its child index.
        ViewGroup menu = (ViewGroup) ((ViewGroup) root.findViewById(R.id.news_hm)).getChildAt(0);
        menu.getChildAt(bar().indexOf(name)).performClick();
    }

    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly,
        // the same callback a pull gesture ends in, without driving touch events.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    /** Switches the device's network off (returning the network it had) or back on. */
    private static NetworkInfo setNetwork(NetworkInfo network) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = cm.getActiveNetworkInfo();
        // Passing null makes the shadow report no active network; passing back the returned value
        // restores the earlier state.
        shadowOf(cm).setActiveNetworkInfo(network);
        return before;
    }

    /** Public articles matching a condition (the stub's seed may grow). */
    private static List<JsonObject> published(Predicate<JsonObject> where) {
        // Status 0 or 1 counts as published; tests derive expected counts from this at run time,
        // not from fixed numbers.
        return Tables.find("articles", where.and(a -> "0".equals(Tables.str(a, "status")) || "1".equals(Tables.str(a, "status"))));
    }

    /** Adds n copies of a table's first row, changed by json, to the backend (for lists longer than a page). */
    private static void addRows(String table, int n, String json) {
        for (int i = 0; i < n; i++) {
            // deepCopy keeps the edits off the seeded row; each field in json then overwrites the
            // copy's field, and rows are keyed by articleid for articles and by id for other
            // tables.
            JsonObject row = Tables.first(table, r -> true).deepCopy();
            JsonParser.parseString(json).getAsJsonObject().entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
            Tables.insert(table, table.equals("articles") ? "articleid" : "id", row);
        }
    }

    @Test
    public void firstRunLoadsTheChannelBarAndAChannelTapLoadsItsList() {
        // An empty saved value makes this a first run, so the fragment fetches the channels and
        // the bar ends with the placeholder.
        saveChannels("");
        start();
        assertEquals(Arrays.asList("推荐", "热讯", "热点", "视频", "兴趣图", "科技", "体育", "\u3000\u3000"), bar());
        settle(); // let the first channel's replies land before switching

        tapChannel("科技");
        // Waiting for that title at index 0 ensures the tapped channel's list has replaced the
        // previous one before counting its rows.
        idle(() -> texts(news(), R.id.tv_title).indexOf("国产新款手机发布，续航可达两天") == 0);
        assertEquals(7, news().getAdapter().getItemCount());
    }

    @Test
    public void savedChannelsGetHotNewsOnce() {
        // The saved list has no hot-news channel; after a stop and a second start the bar shows it
        // once, right after the first channel, not once per start.
        saveChannels("[{\"fieldId\":\"recommend\",\"fieldName\":\"推荐\"},{\"fieldId\":\"news_tech\",\"fieldName\":\"科技\"},"
                + "{\"fieldId\":\"\",\"fieldName\":\"\u3000\u3000\",\"channel\":\"1\"}]");
        start().pause().stop();
        start();
        assertEquals(Arrays.asList("推荐", "热讯", "科技", "\u3000\u3000"), bar());
    }

    @Test
    public void listShowsRowsByTypeRefreshesLoadsMoreAndOpensDetails() throws Exception {
        start();
        RecyclerView list = news();
        assertEquals(12, list.getAdapter().getItemCount()); // pinned + 10 + footer
        assertEquals("圆球天下用户守则更新说明", texts(list, R.id.tv_title).get(0));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tv_obvious).getVisibility()); // topFlag
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_img).getVisibility()); // covertype 1
        // Row 3 is a three-cover gallery; once it has been opened, the next frame draws its title
        // in text_gray.
        View gallery = list.getChildAt(3);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.iv_img2).getVisibility()); // covertype 2: three covers
        gallery.performClick();
        assertEquals(NewsImagesDetail.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        frame();
        assertEquals(main.getResources().getColor(R.color.text_gray), ((TextView) list.getChildAt(3).findViewById(R.id.tv_title)).getCurrentTextColor());
        list.getChildAt(2).performClick();
        assertEquals(NewsDetail.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A creation time of now and top 0 make this the newest unpinned article, so after the
        // refresh it sits at index 1 under the pinned row.
        addRows("articles", 1, "{\"title\":\"刚刚发布的新闻\",\"createtime\":\"" + System.currentTimeMillis() + "\",\"top\":\"0\"}");
        pull((SwipeRefreshLayout) root.findViewById(R.id.refresh_layout));
        idle(() -> texts(news(), R.id.tv_title).indexOf("刚刚发布的新闻") == 1);

        // Each scroll to the end loads one more page of ten rows: 12 → 22 → 32.
        scrollToEnd(list);
        idle(() -> list.getAdapter().getItemCount() == 22);
        scrollToEnd(list);
        idle(() -> list.getAdapter().getItemCount() == 32);
        // Position 11 brings second-page rows into view so their titles can be read and clicked.
        list.scrollToPosition(11);
        frame();
        List<String> titles = texts(list, R.id.tv_title);
        assertTrue(titles.contains("视频：无人机航拍冬日湖面")); // article_type 2
        list.getChildAt(titles.indexOf("视频：无人机航拍冬日湖面")).performClick();
        assertEquals(NewsVideoDetail.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRowWithoutACreationTimeIsShown() {
        // The added sports article has an empty createtime; the list, the detail and search must
        // all still show it.
        addRows("articles", 1, "{\"fieldid\":\"news_sports\",\"title\":\"无时间的新闻\",\"createtime\":\"\",\"covertype\":\"0\",\"top\":\"0\"}");
        start();
        tapChannel("体育");
        idle(() -> news().getAdapter().getItemCount() == 8);
        scrollToEnd(news());
        List<String> titles = texts(news(), R.id.tv_title);
        assertTrue(titles.contains("无时间的新闻"));
        // the same article in its detail and in the search results
        news().getChildAt(titles.indexOf("无时间的新闻")).performClick();
        // Builds the detail from the intent the row click started, so it receives exactly the
        // extras the list sends.
        NewsDetail detail = Robolectric.buildActivity(NewsDetail.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle(() -> ((TextView) detail.findViewById(R.id.tv_news_title)).getText().toString().equals("无时间的新闻"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("无时间");
        search.findViewById(R.id.tv_search).performClick();
        idle(() -> texts((RecyclerView) search.findViewById(R.id.rv_search), R.id.tv_title).contains("无时间的新闻"));
    }

    @Test
    public void offlineShowsTheCacheOrTheNoNetworkPanelWhichRetries() {
        // The first start fills t_article from the network; the second runs with no active network
        // and must show that cache.
        start().pause().stop();
        NetworkInfo network = setNetwork(null);
        start();
        assertEquals("圆球天下用户守则更新说明", texts(news(), R.id.tv_title).get(0)); // from t_article
        // The sports channel was never loaded, so with no cache and no network the no-network
        // panel appears.
        tapChannel("体育");
        frame();
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_none_internet).getVisibility());

        setNetwork(network);
        // Tapping the panel retries; with the network restored the sports list loads its seven
        // rows and the panel hides.
        root.findViewById(R.id.ll_none_internet).performClick();
        idle(() -> news().getAdapter().getItemCount() == 7);
        assertEquals(View.GONE, root.findViewById(R.id.ll_none_internet).getVisibility());
        assertEquals("主队主场三比一逆转，提前锁定季后赛席位", texts(news(), R.id.tv_title).get(0));
    }

    @Test
    public void hotNewsPagesForwardAndStops() {
        // 105 extra hot rows push the published total past the first page, which holds 100 rows
        // plus a footer, the 101 awaited below.
        addRows("articles", 105, "{\"fieldid\":\"hotspot\",\"readcount\":\"1\",\"status\":\"0\",\"top\":\"0\"}");
        List<JsonObject> hot = published(a -> true);
        // Sorted by readcount, highest first, to predict the first title shown.
        hot.sort((a, b) -> Long.compare(Tables.num(b, "readcount"), Tables.num(a, "readcount")));
        start();
        tapChannel("热讯");
        RecyclerView list = news();
        idle(() -> list.getAdapter().getItemCount() == 101);
        assertEquals(Tables.str(hot.get(0), "title"), texts(list, R.id.tv_title).get(0)); // most read first
        scrollToEnd(list);
        // The second page brings every published row; a further scroll finds nothing more, so the
        // count stays and the spinner stays off.
        idle(() -> list.getAdapter().getItemCount() == hot.size() + 1); // second page + footer
        scrollToEnd(list);
        frame();
        assertEquals(hot.size() + 1, list.getAdapter().getItemCount()); // no third page
        assertFalse(((SwipeRefreshLayout) root.findViewById(R.id.refresh_layout)).isRefreshing());
    }

    @Test
    public void interestWaterfallPagesForwardAndOpensAPost() {
        // square covers (cells short enough to be seen whole on the small test screen)
        addRows("fastvideos", 100, "{\"type\":\"1\",\"status\":\"0\",\"createtime\":\"1\",\"coverSize\":\"720x720\",\"cover\":\""
                + StubServer.address() + "/files/avatar.png\"}");
        start();
        tapChannel("兴趣图");
        RecyclerView grid = (RecyclerView) root.findViewById(R.id.recycler_interest);
        // The 100 added rows fill the first page; the second scroll brings the grid to 107.
        idle(() -> grid.getAdapter().getItemCount() == 100);
        assertEquals(View.VISIBLE, root.findViewById(R.id.refresh_interest_layout).getVisibility());
        scrollToEnd(grid);
        idle(() -> grid.getAdapter().getItemCount() == 107);
        grid.scrollToPosition(0);
        frame();
        grid.getChildAt(0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(InterestDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.hasExtra("interest"));
    }

    @Test
    public void channelManagerRebuildsTheBarAndSelectsAChannel() {
        start();
        root.findViewById(R.id.news_more).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        // Built from the intent the more button started, so the manager receives the extras
        // MainActivity sends.
        NewsSearch manager = Robolectric.buildActivity(NewsSearch.class, request).setup().get();
        RecyclerView mine = (RecyclerView) manager.findViewById(R.id.rv_my_channel);
        RecyclerView more = (RecyclerView) manager.findViewById(R.id.rv_more_channel);
        frame();
        // The manager's own list holds seven channels: the bar without the placeholder.
        assertEquals(7, mine.getAdapter().getItemCount());

        manager.findViewById(R.id.tv_edit).performClick();
        frame();
        // Deleting at index 5 shifts the next channel into index 5, so the same index removes both
        // channels named in the comments.
        mine.getChildAt(5).findViewById(R.id.nsc_del).performClick(); // 科技
        frame();
        mine.getChildAt(5).findViewById(R.id.nsc_del).performClick(); // 体育
        frame();
        // Deleted channels move to the more list in deletion order, and tapping one there appends
        // it back to the end of mine.
        assertEquals(Arrays.asList("科技", "体育"), texts(more, R.id.nsc_text));
        more.getChildAt(0).findViewById(R.id.nsc_text).performClick(); // add 科技 back
        frame();
        ((SearchAdapter) mine.getAdapter()).swapChannels(3, 4); // drag 视频 after 兴趣图
        manager.findViewById(R.id.tv_edit).performClick();
        frame();
        assertEquals(Arrays.asList("推荐", "热讯", "热点", "兴趣图", "视频", "科技"), texts(mine, R.id.nsc_text));
        mine.getChildAt(5).findViewById(R.id.nsc_text).performClick(); // select 科技
        assertTrue(manager.isFinishing());

        // Robolectric does not route results between separately built activities, so the manager's
        // result is delivered to MainActivity by hand.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(manager).getResultIntent());
        idle(() -> texts(news(), R.id.tv_title).indexOf("国产新款手机发布，续航可达两天") == 0);
        // The bar is rebuilt in the manager's order with the placeholder appended, and the
        // selected channel's list is loaded.
        assertEquals(Arrays.asList("推荐", "热讯", "热点", "兴趣图", "视频", "科技", "\u3000\u3000"), bar());
    }

    @Test
    public void deletingTheCurrentChannelSelectsTheFirst() {
        start();
        tapChannel("体育");
        idle(() -> news().getAdapter().getItemCount() == 7);
        root.findViewById(R.id.news_more).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        NewsSearch manager = Robolectric.buildActivity(NewsSearch.class, request).setup().get();
        RecyclerView mine = (RecyclerView) manager.findViewById(R.id.rv_my_channel);
        manager.findViewById(R.id.tv_edit).performClick();
        frame();
        // Index 6 is the last of the seven, the sports channel currently selected.
        mine.getChildAt(6).findViewById(R.id.nsc_del).performClick();
        manager.onBackPressed();
        Intent result = shadowOf(manager).getResultIntent();
        // Removing the selected channel makes the result carry "emptyId", after which MainActivity
        // selects the first channel, whose list starts with the pinned row.
        assertEquals("emptyId", result.getStringExtra("result"));

        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        idle(() -> texts(news(), R.id.tv_title).indexOf("圆球天下用户守则更新说明") == 0);
        assertFalse(bar().contains("体育"));
    }

    @Test
    public void searchRefusesEmptyPagesResultsAndKeepsHistory() {
        start();
        root.findViewById(R.id.iv_search).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // An empty query shows a toast and leaves the result list hidden.
        search.findViewById(R.id.tv_search).performClick();
        frame();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        RecyclerView results = (RecyclerView) search.findViewById(R.id.rv_search);
        assertEquals(View.GONE, results.getVisibility());

        ((EditText) search.findViewById(R.id.et_search)).setText("：");
        search.findViewById(R.id.tv_search).performClick();
        // This character appears in enough titles that results span more than one page of ten.
        idle(() -> results.getAdapter().getItemCount() == 11); // 10 + footer
        assertTrue(texts(results, R.id.tv_title).get(0).contains("："));
        scrollToEnd(results);
        int matches = published(a -> Tables.str(a, "title").contains("：")).size();
        assertTrue(matches > 10);
        // After the next page the list holds every published match plus the footer.
        idle(() -> results.getAdapter().getItemCount() == matches + 1);

        // A second SearchActivity built with the same intent lists the query just run as its first
        // history item, read from t_search_history.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ViewGroup history = (ViewGroup) again.findViewById(R.id.ll_history_items);
        assertEquals("：", ((TextView) history.getChildAt(0)).getText().toString());
        history.getChildAt(0).performClick();
        RecyclerView againResults = (RecyclerView) again.findViewById(R.id.rv_search);
        idle(() -> againResults.getAdapter().getItemCount() == 11);
        // Clearing history removes every history view at once.
        again.findViewById(R.id.tv_clear_history).performClick();
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.ll_history_items)).getChildCount());
    }

    @Test
    public void myButtonSwitchesToTheMyTab() {
        start();
        root.findViewById(R.id.iv_my).performClick();
        frame();
        // The my button shows the my fragment and hides the news fragment, both found by tag.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("my").isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("news").isHidden());
    }

    @Test
    public void failedRequestShowsAToastAndAnEmptyWaterfallStopsTheSpinner() throws Exception {
        // Emptying the table makes the interest count 0, so the grid gets no pages.
        Tables.all("fastvideos").clear();
        start();
        tapChannel("兴趣图");
        settle(); // count 0: no pages
        SwipeRefreshLayout interest = (SwipeRefreshLayout) root.findViewById(R.id.refresh_interest_layout);
        // Setting the spinner by hand before firing the listener checks that a refresh with no
        // data turns it off.
        interest.setRefreshing(true);
        pull(interest);
        assertFalse(interest.isRefreshing());

        String server = NetworkUtil.API_URL;
        // The API is pointed at port 1 on the local host, where the request fails and the toast
        // shows con_service_fail; finally restores the URL because it is a static field shared
        // with later tests.
        NetworkUtil.API_URL = "http://127.0.0.1:1/api";
        try {
            tapChannel("体育");
            idle(() -> main.getString(R.string.con_service_fail).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            NetworkUtil.API_URL = server;
        }
    }

    @Test
    public void deleteButtonOfARowDoesNotThrow() {
        start();
        news().getChildAt(2).findViewById(R.id.item_delete).performClick(); // a text-only row
        frame();
        // After the delete button the row's title is drawn in text_gray, the same color as an
        // opened row.
        assertEquals(main.getResources().getColor(R.color.text_gray), ((TextView) news().getChildAt(2).findViewById(R.id.tv_title)).getCurrentTextColor());
    }
}
