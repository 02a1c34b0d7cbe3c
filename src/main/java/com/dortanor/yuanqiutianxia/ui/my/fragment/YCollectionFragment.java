/*
 * Lists the signed-in user's news collections in a vertical list whose rows open a delete menu on
 * swipe, and routes taps to a detail screen chosen by article type. loadCollections fetches pages
 * of up to 100 entries with a refresh or more tag: refresh replaces the adapter's contents and
 * more appends. page and pageCount are shared with the scroll listener and decide whether another
 * page exists. The scroll listener and the adapter's load state together prevent overlapping more
 * requests, since state 1 is set before a request and put back to 0 when it finishes. Deletions go
 * through deleteCollection, a detail screen returning a cancel flag triggers a full reload, and
 * without a stored user both network methods clear the login flag and switch to the login screen.
 */
package com.dortanor.yuanqiutianxia.ui.my.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.dortanor.yuanqiutianxia.ui.listener.ItemActionListener;
import com.dortanor.yuanqiutianxia.ui.decoration.RecycleViewDivider;
import com.dortanor.yuanqiutianxia.ui.login.activity.LoginActivity;
import com.dortanor.yuanqiutianxia.ui.my.adapter.CollectionAdapter;
import com.dortanor.yuanqiutianxia.ui.my.entity.Collection;
import com.dortanor.yuanqiutianxia.ui.news.activity.NewsDetail;
import com.dortanor.yuanqiutianxia.ui.news.activity.NewsImagesDetail;
import com.dortanor.yuanqiutianxia.ui.news.activity.NewsVideoDetail;
import com.dortanor.yuanqiutianxia.ui.view.ItemRemoveRecyclerView;
import com.dortanor.yuanqiutianxia.ui.view.ToastUtils;
import com.dortanor.yuanqiutianxia.utils.SharedPreferencesUtil;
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

public class YCollectionFragment extends BaseFragment implements View.OnClickListener, ItemActionListener {
    private SwipeRefreshLayout refreshLayout;
    private ItemRemoveRecyclerView newsList;

    /**
     * Tags passed to loadCollections; only refreshTag is compared, so any other value takes the
     * append path.
     */
    private String refreshTag = "refresh";
    private String moreTag = "more";
    private LinearLayoutManager layoutManager;
    private CollectionAdapter adapter;
    private SharedPreferencesUtil prefsUtil;
    private int lastVisiblePosition = 0;
    /**
     * Vertical delta of the latest scroll. A value of zero or more lets a load-more start, while a
     * negative value (scrolling up) blocks it.
     */
    private int scrollDy = 0;
    /**
     * Request code used for every detail screen and checked in onActivityResult.
     */
    private final int detailRequestCode = 11;
    private String keyword = "";
    /**
     * Next one-based page to request; pageCount is derived from the server's total count.
     */
    private int page = 1;
    private int pageCount = 1;

    @Override
    public void onClick(View v) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ycollection, container, false);
        // Set before the first loadCollections call at the end of this method, which reads the
        // user from it.
        prefsUtil = SharedPreferencesUtil.getInstance(getContext(), "YQTX");

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCollections("", refreshTag);
            }
        });
        newsList = (ItemRemoveRecyclerView) view.findViewById(R.id.collection_news);
        adapter = new CollectionAdapter(getContext());
        adapter.setOnItemClickListener(this);
        layoutManager = new LinearLayoutManager(
                getContext(), LinearLayoutManager.VERTICAL, false);
        newsList.setAdapter(adapter);
        newsList.setLayoutManager(layoutManager);
        newsList.addItemDecoration(new RecycleViewDivider(
                getContext(), LinearLayoutManager.VERTICAL));
        // Registers the delete button inside each row's swipe menu with the list, and
        // setEnableMenu turns the swipe menu on.
        newsList.setItem_delete(R.id.item_delete);
        newsList.setEnableMenu(true);

        newsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // load the next page once the footer view (type -30000) is reached and no load is running (state 1)
                if (page <= pageCount) {
                    if (scrollDy >= 0 && newState != RecyclerView.SCROLL_STATE_IDLE && adapter.getLoadState() != 1) {
                        int viewType = adapter.getItemViewType(lastVisiblePosition);
                        if (viewType == -30000) {
                            // Marking the state before the request keeps further scroll events
                            // from starting a duplicate page load.
                            adapter.setLoadState(1);
                            loadCollections(keyword, moreTag);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                scrollDy = dy;
            }
        });

        loadCollections("", refreshTag);
        return view;
    }

    /**
     * Asks the server to delete one collection identified by article id, article type and author.
     * The row is removed from the adapter only when ret is 1, but the server's message is shown as
     * a toast in either case.
     */
    private void deleteCollection(final int position, final Collection collection) {
        final User user = prefsUtil.getUser();
        if (user != null) {
            NetworkManager networkManager = NetworkManager.getInstance(getContext());
            FormBody.Builder forms = networkManager.buildCommonParams();
            forms.add("commandtype", "delcollection");
            forms.add("userid", user.getId());
            forms.add("newsid", collection.getArticleid());
            forms.add("newstype", collection.getArticle_type());
            forms.add("puserid", collection.getAuthor());
            Logger.log("commandtype:delcollection user: " + user.getId());
            networkManager.postForm(NetworkUtil.API_URL, forms, new ResponseCallback() {
                @Override
                public void onSuccess(String resp) {

                    try {
                        if (!TextUtils.isEmpty(resp)) {
                            Logger.log(resp);
                            JSONObject jsonObject = new JSONObject(resp);
                            long ret = jsonObject.getLong("ret");
                            String msg = jsonObject.getString("msg");
                            if (ret == 1) {
                                adapter.removeItem(collection);
                                adapter.notifyDataSetChanged();
                            }
                            ToastUtils.show(getContext(), msg, 1000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    Logger.log("请求失败requestNewsDatas : " + e.getMessage());
                }
            });
        } else {
            prefsUtil.setBoolean("USER_STATUS", false);
            openActivityAndFinish(LoginActivity.class, false);
        }
    }

    /**
     * The keyword argument is not sent; the request carries only the user id, the page and a page
     * size of 100.
     */
    private void loadCollections(String keyword, final String tag) {
        User user = prefsUtil.getUser();
        if (user != null) {
            // A refresh restarts at page one and resets pageCount, so the scroll listener's guard
            // stays consistent until the response sets the real value.
            if (tag.equals(refreshTag)) {
                page = 1;
                pageCount = 1;
            }
            NetworkManager networkManager = NetworkManager.getInstance(getContext());
            FormBody.Builder forms = networkManager.buildCommonParams();
            forms.add("commandtype", "collectionlist");
            forms.add("userid", user.getId());
            forms.add("page", String.valueOf(page));
            forms.add("pageSize", String.valueOf(100));
            Logger.log("commandtype:collection user: " + user.getId());
            networkManager.postForm(NetworkUtil.API_URL, forms, new ResponseCallback() {
                @Override
                public void onSuccess(String resp) {
                    try {
                        if (!TextUtils.isEmpty(resp)) {
                            Logger.log(resp);

                            JSONObject jsonObject = new JSONObject(resp);

                            long ret = jsonObject.getLong("ret");
                            String msg = jsonObject.getString("msg");
                            if (!jsonObject.isNull("count")) {
                                // Converts the total item count into pages of 100; for example,
                                // 250 items gives ceil(2.5) = 3 pages. When count is absent or
                                // null, the previous pageCount is kept.
                                pageCount = (int) Math.ceil((double) jsonObject.getInt("count") / 100);
                            }
                            Logger.log("ret= " + ret + " page:" + page + " pageCount:" + pageCount + "  count:" + jsonObject.isNull("count"));
                            JSONArray jsonArray = jsonObject.getJSONArray("fileds");
                            // A non-empty page is stored and page advances by one, so after
                            // fetching page 3 of 3 page becomes 4 and the listener's page <=
                            // pageCount check stops further loads.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                List<Collection> collections = GsonUtil.fromJsonList(jsonArray.toString(), new TypeToken<List<Collection>>() {
                                }.getType());
                                if (tag.equals(refreshTag)) {
                                    adapter.setCollections(collections);
                                } else {
                                    adapter.addCollections(collections);
                                }
                                page++;
                            } else {
                                // An empty array clears the whole list and shows a no-data toast,
                                // whichever tag the request carried.
                                adapter.clearItems();
                                ToastUtils.show(getContext(), "无数据", 1000);
                                Logger.log("无数据");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after the parse attempt, after a JSON error too, so a response releases
                    // the spinner for a refresh or resets the load state for a more request.
                    if (tag.equals(refreshTag)) {
                        refreshLayout.setRefreshing(false);
                    } else {
                        adapter.setLoadState(0);
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    // A failure releases both the spinner and the load state, since the callback
                    // does not check which kind of request failed.
                    refreshLayout.setRefreshing(false);
                    adapter.setLoadState(0);
                    Logger.log("请求失败requestNewsDatas : " + e.getMessage());
                }
            });
        } else {
            // With no stored user, the login flag is cleared and the login screen replaces this
            // one.
            prefsUtil.setBoolean("USER_STATUS", false);
            openActivityAndFinish(LoginActivity.class, false);
        }
    }

    @Override
    public void onItemAction(int position, Object item) {
        // Any open swipe menu is closed first, then the row's collection is deleted on the server.
        if (newsList.isMenuOpen()) {
            newsList.closeMenu();
        }
        deleteCollection(position, (Collection) item);
    }

    @Override
    public void onViewAction(View item, Object object) {
        if (newsList.isMenuOpen()) {
            newsList.closeMenu();
        }
        Collection collection = (Collection) object;
        Intent intent = new Intent();

        intent.putExtra("title", collection.getTitle());
        intent.putExtra("news", GsonUtil.toJson(collection));
        intent.putExtra("targetType", "COLLECTION");
        // Article type 1 opens the image detail, 2 the video detail and anything else the text
        // detail. All three receive the title, the collection as JSON and the COLLECTION target
        // type.
        if (collection.getArticle_type().equals("1")) {
            openActivityForResult(NewsImagesDetail.class, intent, detailRequestCode);
        } else if (collection.getArticle_type().equals("2")) {
            openActivityForResult(NewsVideoDetail.class, intent, detailRequestCode);
        } else {
            openActivityForResult(NewsDetail.class, intent, detailRequestCode);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == detailRequestCode) {
            // Only a true cancel extra from a detail screen that returned OK causes the list to be
            // cleared and page one to be fetched again.
            Boolean cancel = data.getBooleanExtra("cancel", false);
            if (cancel) {
                adapter.clearItemsSafely();
                loadCollections("", refreshTag);
            }
        }
    }
}
