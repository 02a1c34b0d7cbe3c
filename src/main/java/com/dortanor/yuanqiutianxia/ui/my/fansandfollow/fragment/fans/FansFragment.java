/*
 * Shows a paged list of fans for either the signed-in user or another user, chosen by an "id"
 * intent extra, with pull-to-refresh and scroll-triggered loading of further pages.
 * onActivityCreated loads the saved user, resolves whose fans to show and starts the first
 * refresh. page and pageCount are shared between the scroll listener, which decides when to ask
 * for more, and the network callbacks, which advance them. Row taps open a personal page, and row
 * button taps post follow or unfollow requests and restyle that button on success.
 */
package com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.fans;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.reflect.TypeToken;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseFragment;
import com.dortanor.yuanqiutianxia.entity.User;
import com.dortanor.yuanqiutianxia.http.NetworkManager;
import com.dortanor.yuanqiutianxia.http.ResponseCallback;
import com.dortanor.yuanqiutianxia.ui.listener.ItemActionListener;
import com.dortanor.yuanqiutianxia.ui.login.activity.LoginActivity;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.fans.adapter.FansAdapter;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.fans.entity.Fans;
import com.dortanor.yuanqiutianxia.ui.personal.activity.PersonalActivity;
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

public class FansFragment extends BaseFragment implements View.OnClickListener, ItemActionListener {
  User user;
  private SharedPreferencesUtil prefs;
  private SwipeRefreshLayout refreshLayout;
  private RecyclerView recyclerView;
  private FansAdapter fansAdapter;
  private LinearLayoutManager layoutManager;
  private String userId;
  /**
   * Mode tags passed to loadFans and compared with equals; refresh replaces the list, more appends
   * to it.
   */
  private String refreshMode = "refresh";
  private String loadMoreMode = "more";
  /**
   * Updated on every scroll so the state listener can check whether the footer row is visible.
   */
  private int lastVisiblePosition = 0;
  private int scrollDy = 0;
  /**
   * Both start at 1, so the first load-more check passes before any count has arrived.
   */
  private int page = 1; //加载更多时请求第几页
  private int pageCount = 1; //加载更多时计算一共有几页

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_fans, null, false);

    initRecyclerView(view);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * 初始化recycerview
   *
   * @param view
   */
  private void initRecyclerView(View view) {
    recyclerView = (RecyclerView) view.findViewById(R.id.rv_fans);
    layoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);
    fansAdapter = new FansAdapter(getContext());
    recyclerView.setAdapter(fansAdapter);
    fansAdapter.setOnItemActionListener(this);

    refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        loadFans(refreshMode);
      }
    });
    // Load-more fires only when all checks pass: pages remain, the last scroll was not upward, the
    // list is dragging or settling, no load is in flight, and the footer row is the last one
    // visible.
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (page > pageCount) {
          return;
        }

        if (scrollDy < 0) {
          return;
        }

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          return;
        }

        if (fansAdapter.getLoadState() == 1) {
          return;
        }

        // -30000: footer view type
        if (fansAdapter.getItemViewType(lastVisiblePosition) != -30000) {
          return;
        }
        // Marks a load in flight before the request, so further scroll events return early until a
        // callback resets it.
        fansAdapter.setLoadState(1);
        loadFans(loadMoreMode);
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Records the last visible row and the scroll direction for the next state change; dy
        // below zero means an upward scroll.
        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

        scrollDy = dy;
      }
    });
  }


  @Override
  public void onClick(View v) {

  }

  /**
   * 关注或取消关注某人
   *
   * @param view
   * @param data
   */
  private void followUser(final View view, Fans data, final String commandType) {
    // Reads the stored user afresh rather than using the field, and goes to login when none is
    // saved.
    User user = prefs.getUser();
    if (user != null) {
      NetworkManager networkManager = NetworkManager.getInstance(getContext());
      FormBody.Builder builder = networkManager.buildCommonParams();

      // Sends the signed-in user as userid and the row's user as cuserid, with type "2" for a
      // friend follow.
      builder.add("commandtype", commandType);  //addfollow delfollow
      builder.add("userid", user.getId());
      builder.add("cuserid", data.getUserid());
      builder.add("type", "2");   //关注好友type为2


      networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
        @Override
        public void onSuccess(String response) {
          try {
            if (!TextUtils.isEmpty(response)) {
              Logger.log(response);
              JSONObject object = new JSONObject(response);
              long ret = object.getLong("ret");
              String msg = object.getString("msg");
              Logger.log("ret= " + ret);
              if (ret == 1) {
                // The model and the button change only when ret is 1; the server message is
                // toasted whatever ret is.
                data.setIsfocus(commandType.equals("delfollow") ? "0" : "1");
                if (commandType.equals("delfollow")) {  // 如果删除关注成功
                  ((Button) view).setText(getString(R.string.collection_add));  //改变button状态
                  ((Button) view).setTextColor(getResources().getColor(R.color.text_white));
                  ((Button) view).setBackgroundResource(R.mipmap.kuang02);
                } else {  //  如果添加关注成功
                  ((Button) view).setText(getString(R.string.collectioned));
                  ((Button) view).setTextColor(getResources().getColor(R.color.text_grayC1));
                  ((Button) view).setBackgroundResource(R.mipmap.kuang03);
                }
              }
              showToast(msg);
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onFailure(Request request, IOException e) {
          Logger.log("请求失败 : " + e.getMessage());
        }
      });
    } else {
      goToLogin();
    }
  }


  /**
   * 根据用户请求fans 数据
   *
   * @param mode 请求模式
   */
  private void loadFans(final String mode) {
    // A null user sends the screen to login instead. prefs must already be set, which
    // onActivityCreated ensures before its first call.
    if (user != null) {
      NetworkManager networkManager = NetworkManager.getInstance(getContext());
      FormBody.Builder builder = networkManager.buildCommonParams();

      // A refresh restarts paging, so the request below asks for page 1.
      if (mode.equals(refreshMode)) {
        page = 1;
        pageCount = 1;
      }

      // Viewing one's own fans uses the page and pageSize parameters. Viewing someone else's uses
      // currentpage and pagenum, with the signed-in user as userid and the viewed user as cuserid.
      // Both ask for 100 rows, the same divisor used for pageCount.
      if (user.getId().equals(userId)) {
        builder.add("commandtype", "fans");
        builder.add("userid", userId);
        builder.add("type", "3");
        builder.add("page", String.valueOf(page));
        builder.add("pageSize", String.valueOf(100));
      } else {
        builder.add("commandtype", "queryBallFansByUserId");
        builder.add("userid", user.getId());
        builder.add("cuserid", userId);
        builder.add("currentpage", String.valueOf(page));
        builder.add("pagenum", String.valueOf(100));
      }
      networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
        @Override
        public void onSuccess(String response) {
          try {
            if (!TextUtils.isEmpty(response)) {
              Logger.log("====>" + response);
              JSONObject object = new JSONObject(response);
              long ret = object.getLong("ret");
              String msg = object.getString("msg");
              if (!object.isNull("count")) {
                // Example: count 250 gives ceil(2.5) = 3 pages; count 0 gives 0, which stops
                // load-more at once. A missing count keeps the previous value.
                pageCount = (int) Math.ceil(object.getInt("count") / 100.0);
              }
              Logger.log("ret= " + ret + " page:" + page + " pageCount:" + pageCount + "  count:" + object.isNull("count"));
              if (ret == 1) {
                JSONArray jsonArray = object.getJSONArray("fileds");

                if (jsonArray != null) {
                  List<Fans> fansList = GsonUtil.fromJsonList(jsonArray.toString(), new TypeToken<List<Fans>>() {
                  }.getType());

                  if (mode.equals(refreshMode)) {
                    fansAdapter.setData(fansList);
                  } else {
                    fansAdapter.addData(fansList);
                  }
                  // Advanced only after a successful parse, so a failed page is requested again
                  // next time.
                  page = page + 1;
                } else {
                  Logger.log("无数据");
                }
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }

          // Runs even after a JSONException. After the last page, for example page 4 with
          // pageCount 3, the load state stays at 1, which keeps the scroll listener from starting
          // another load.
          if (mode.equals(refreshMode)) {
            refreshLayout.setRefreshing(false);
          } else if (page <= pageCount) {
            fansAdapter.setLoadState(0);
          }
        }

        @Override
        public void onFailure(Request request, IOException e) {
          Logger.log("请求失败 : " + e.getMessage());
          // On network failure the load-more state always returns to 0, so scrolling can retry the
          // same page.
          if (mode.equals(refreshMode)) {
            refreshLayout.setRefreshing(false);
          } else {
            fansAdapter.setLoadState(0);
          }
        }
      });
    } else {
      goToLogin();
    }
  }

  private void goToLogin() {
    // Clears the saved login flag before opening LoginActivity.
    prefs.setBoolean("USER_STATUS", false);
    openActivityAndFinish(LoginActivity.class, false);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * 进入个人用户界面 data :　Fan　
   *
   * @param position
   * @param data
   */
  @Override
  public void onItemAction(int position, Object data) {

    // Needs both a stored user and USER_STATUS true; the flag alone is not enough.
    if (prefs.getUser()!= null && prefs.getBoolean("USER_STATUS")) {
      Intent intent = new Intent();
      intent.putExtra("fans", (Fans) data);
      intent.putExtra("intent", "news");
      // Passes the current follow state as a boolean, true only when isfocus is "1"; the result
      // comes back under request code 1.
      intent.putExtra("issubscribed", "1".equals(((Fans) data).getIsfocus()));
      intent.putExtra("nickName",((Fans) data).getNickName());
      openActivityForResult(PersonalActivity.class, intent, 1);
    } else {
      showToast("您还没有登录");
    }

  }

  /**
   * Button 关注或者取消关注
   *
   * @param view //Button
   * @param data
   */
  @Override
  public void onViewAction(View view, Object data) {
    // The command is chosen from the button's text: the followed label or the literal "取消关注" sends
    // delfollow, and any other text sends addfollow. The view must be a Button for these casts.
    if (((Button) view).getText().equals(getString(R.string.collectioned))) { //  已关注
      followUser(view, (Fans) data, "delfollow");
    } else if (((Button) view).getText().equals("取消关注")) {
      followUser(view, (Fans) data, "delfollow");
    } else {
      followUser(view, (Fans) data, "addfollow");
    }
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The "YQTX" preference store must be loaded here, before loadFans or any item action reads
    // prefs.
    prefs = SharedPreferencesUtil.getInstance(getContext(), "YQTX");
    prefs = SharedPreferencesUtil.getInstance(getContext(), "YQTX");
    user = prefs.getUser();

    // When the intent carries an "id", that user's fans are shown; otherwise the signed-in user's
    // own. Both branches inside assign the same value when the ids match.
    String id = user != null ? user.getId() : null;
    if (getActivity().getIntent().getStringExtra("id") != null) {
      if (TextUtils.equals(id, getActivity().getIntent().getStringExtra("id"))) {
        userId = id;
      } else {
        userId = getActivity().getIntent().getStringExtra("id");
      }

    } else {
      userId = id;
    }
    loadFans(refreshMode);
  }
}
