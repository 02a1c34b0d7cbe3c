/*
 * Article search. The history panel lists up to ten of the newest saved keywords from the search
 * history table. search() saves the keyword and calls loadResults(true), which fetches page 1 of
 * searchArticle. The first successful response hides the history and shows the result list.
 * Scrolling to the load-more row fetches later pages, guarded by the loading flag and by
 * page/pageCount. Tapping a result opens the article through ArticleDetailActivity.newsIntent.
 */
package com.dortanor.yuanqiutianxia.ui.news.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseActivity;
import com.dortanor.yuanqiutianxia.database.dao.SqliteDao;
import com.dortanor.yuanqiutianxia.db.dao.SearchHistory;
import com.dortanor.yuanqiutianxia.db.table.TableSearchHistory;
import com.dortanor.yuanqiutianxia.http.NetworkManager;
import com.dortanor.yuanqiutianxia.http.ResponseCallback;
import com.dortanor.yuanqiutianxia.ui.listener.ItemActionListener;
import com.dortanor.yuanqiutianxia.ui.news.adapter.SearchNewAdapter;
import com.dortanor.yuanqiutianxia.ui.news.entity.News;
import com.dortanor.yuanqiutianxia.ui.news.entity.Search;
import com.dortanor.yuanqiutianxia.utils.GsonUtil;
import com.dortanor.yuanqiutianxia.utils.Logger;
import com.dortanor.yuanqiutianxia.utils.NetworkUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯搜索：关键字搜索文章，搜索历史保存在 t_search_history
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, ItemActionListener {

    private EditText keywordEdit;
    private LinearLayout historyLayout;
    private LinearLayout historyItems;
    private RecyclerView resultList;
    private LinearLayoutManager layoutManager;
    private SearchNewAdapter adapter;
    private SqliteDao dbManager;
    /**
     * The trimmed keyword of the last search. Later pages reuse it, so editing the box without
     * searching again does not change the pages being loaded.
     */
    private String keyword;
    /**
     * Next page to request. It is reset to 1 by a new search and advanced only after a successful
     * response.
     */
    private int page = 1;
    private int pageCount = 1;
    /**
     * True from the moment a request is sent until either callback runs. The scroll listener
     * checks it so that only one page request is pending at a time.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        dbManager = new SqliteDao();
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        findViewById(R.id.tv_clear_history).setOnClickListener(this);
        historyLayout = (LinearLayout) findViewById(R.id.ll_history);
        historyItems = (LinearLayout) findViewById(R.id.ll_history_items);
        keywordEdit = (EditText) findViewById(R.id.et_search);
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action runs the same path as the search button. Other
                // actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        resultList = (RecyclerView) findViewById(R.id.rv_search);
        layoutManager = new LinearLayoutManager(this);
        resultList.setLayoutManager(layoutManager);
        adapter = new SearchNewAdapter(this);
        adapter.setListener(this);
        resultList.setAdapter(adapter);
        resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                // -30000：列表底部的加载更多项
                if (newState != RecyclerView.SCROLL_STATE_IDLE && !loading && page <= pageCount
                        && adapter.getItemViewType(layoutManager.findLastVisibleItemPosition()) == -30000) {
                    loadResults(false);
                }
            }
        });
        showHistory();
    }

    private void showHistory() {
        historyItems.removeAllViews();
        // Sorted by id descending with a "0,10" limit (offset 0, ten rows), this returns the ten
        // newest entries.
        List<SearchHistory> list = dbManager.queryList(TableSearchHistory.TABLE_NAME, SearchHistory.class, null, null, " id desc", "0,10");
        // Each row captures its own history entry. Tapping it fills the box and runs search(),
        // which stores the keyword again.
        for (final SearchHistory history : list) {
            TextView item = (TextView) LayoutInflater.from(this).inflate(R.layout.item_search_history, historyItems, false);
            item.setText(history.getData());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keywordEdit.setText(history.getData());
                    search();
                }
            });
            historyItems.addView(item);
        }
    }

    private void search() {
        keyword = keywordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            showToast("请输入搜索内容");
            return;
        }
        SearchHistory history = new SearchHistory();
        history.setData(keyword);
        // The keyword is saved before the request is sent, so it appears in the history even when
        // the search fails.
        dbManager.replaceObject(TableSearchHistory.TABLE_NAME, history);
        loadResults(true);
    }

    private void loadResults(final boolean refresh) {
        if (refresh) {
            page = 1;
        }
        // Set before the request and cleared in both callbacks, including when the response cannot
        // be parsed.
        loading = true;
        NetworkManager manager = NetworkManager.getInstance(this);
        FormBody.Builder builder = manager.buildCommonParams();
        builder.add("commandtype", "searchArticle");
        builder.add("keyword", keyword);
        builder.add("page", String.valueOf(page));
        builder.add("pageSize", "10");
        manager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.log(response);
                // Cleared before parsing, so a malformed response cannot leave paging blocked.
                loading = false;
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getLong("ret") == 1) {
                        pageCount = json.getInt("pageCount");
                        List<Search> list = GsonUtil.fromJsonList(json.getJSONArray("fileds").toString(), new TypeToken<List<Search>>() {
                        }.getType());
                        if (refresh) {
                            // A refresh replaces the results, and any other load appends the page.
                            // For example, with pageCount 2, the second page is appended and page
                            // becomes 3, which ends the scroll loading.
                            adapter.setItems(list);
                        } else {
                            adapter.appendItems(list);
                        }
                        page++;
                        // The history panel hides on the first successful response of a search. It
                        // stays hidden until the activity is recreated.
                        historyLayout.setVisibility(View.GONE);
                        resultList.setVisibility(View.VISIBLE);
                        // The empty-result message appears only for page 1. An empty later page
                        // simply adds nothing.
                        if (refresh && list.isEmpty()) {
                            showToast("没有找到相关资讯");
                        }
                    } else {
                        showToast(json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                loading = false;
                showToast(getString(R.string.con_service_fail));
            }
        });
    }

    @Override
    public void onItemAction(int position, Object data) {
    }

    @Override
    public void onViewAction(View view, Object data) {
        // The item data from the adapter is passed to newsIntent as a News.
        startActivity(ArticleDetailActivity.newsIntent(this, (News) data));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_search:
                search();
                break;
            case R.id.tv_clear_history:
                // Clears the whole table, then rebuilds the panel, which is now empty.
                dbManager.deleteAll(TableSearchHistory.TABLE_NAME);
                showHistory();
                break;
            default:
                break;
        }
    }
}
