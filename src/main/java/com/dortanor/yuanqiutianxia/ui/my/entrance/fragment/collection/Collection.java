/*
 * Shows the signed-in user's collection entries in a RecyclerView, with pull-to-refresh and
 * page-by-page loading as the user scrolls. Each onResume and each pull calls loadData in refresh
 * mode, which resets paging and replaces the list. A downward scroll that reaches the adapter's
 * -30000 view type calls loadData in "more" mode and appends items. loadData posts a form request
 * for 100 items per page. The response count sets pageCount, and page only advances after a
 * successful parse. The adapter's load status is set to 1 while a load-more is in flight and reset
 * to 0 when it ends, which stops duplicate requests.
 */
package com.dortanor.yuanqiutianxia.ui.my.entrance.fragment.collection;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.dortanor.yuanqiutianxia.ui.login.activity.LoginActivity;
import com.dortanor.yuanqiutianxia.ui.my.entrance.fragment.collection.adapter.CollectionAdapter;
import com.dortanor.yuanqiutianxia.ui.my.entrance.fragment.collection.entity.CollectionMsg;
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

public class Collection extends BaseFragment{

	private SharedPreferencesUtil prefs;
	private RecyclerView recyclerView;
	private CollectionAdapter adapter;
	private LinearLayoutManager layoutManager;
	private SwipeRefreshLayout refreshLayout;//下拉刷新

	private String refreshMode="refresh";//下拉刷新
	private String loadMoreMode="more";//上滑
	/**
	 * onScrolled sets these two values and onScrollStateChanged reads them, since the state
	 * callback does not report position or direction.
	 */
	private int lastVisiblePosition = 0;
	private int scrollDy = 0;
	private int page = 1;
	/**
	 * pageCount starts at 1 so the first scroll check passes before any response has arrived.
	 */
	private int pageCount = 1;
	/**
	 * 初始化控件
	 */
	private void initView(View view){
		// prefs and adapter are created here, so loadData can only run after onCreateView has
		// called initView.
		prefs  = SharedPreferencesUtil.getInstance(getContext(), "YQTX");
		recyclerView = (RecyclerView) view.findViewById(R.id.rv_collection);
		layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		adapter = new CollectionAdapter(getContext());
		recyclerView.setAdapter(adapter);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadData(refreshMode);
			}
		});
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// page passes pageCount once every page has loaded. For example, a count of 250
				// gives a pageCount of 3, and after the third page page is 4, so scrolling stops
				// loading.
				if (page > pageCount) {
					return;
				}
				/**
				 * 上滑或静止时不加载
				 */
				if (scrollDy < 0 || newState == RecyclerView.SCROLL_STATE_IDLE) {
					return;
				}
				/**
				 * 不在加载即可加载数据
				 */
				int status = adapter.getLoadStatus();
				// Load status 1 means a load-more request is already running, so none is started
				// until the callback resets it to 0.
				if (status != 1) {
					// Only loads when the last visible row is the adapter's -30000 view type,
					// meaning the list has been scrolled to that row.
					if (adapter.getItemViewType(lastVisiblePosition) == -30000) {
						adapter.setLoadStatus(1);
						loadData(loadMoreMode);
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
	}

	private void loadData(String mode){
		User user= prefs.getUser();
		if (user != null) {
			NetworkManager networkManager = NetworkManager.getInstance(getContext());
			FormBody.Builder builder  = networkManager.buildCommonParams();
			if (mode.equals(refreshMode)) {
				// A refresh restarts paging from page 1, and the next response's count sets
				// pageCount again.
				page = 1;
				pageCount = 1;
			}
			builder.add("commandtype", "noticecollection");
			builder.add("userid", user.getId());
			builder.add("page", page + "");
			// The page size of 100 must match the divisor used for pageCount below.
			builder.add("pageSize", 100+ "");
			Logger.log("commandtype:collection userid: " + user.getId());
			networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {

				@Override
				public void onSuccess(String data) {
					try {
						if (!TextUtils.isEmpty(data)) {
							Logger.log(data);
							JSONObject jsonObject = new JSONObject(data);
							long ret = jsonObject.getLong("ret");
							// The result is unused, but getString throws JSONException when "msg"
							// is missing, which skips the rest of this parse.
							jsonObject.getString("msg");
							if(!jsonObject.isNull("count")){
								// Rounds up so a partial last page still counts. For example,
								// count 250 divided by 100.0 is 2.5, which gives 3. When count is
								// absent, pageCount keeps its previous value.
								pageCount = (int) Math.ceil(jsonObject.getInt("count")/100.0);
							}
							Logger.log("ret= " + ret +" page:"+page+" pageCount:"+pageCount +"  count:"+jsonObject.isNull("count"));
							/**
							 * 请求成功
							 */
							if (ret == 1) {
								// The key "fileds" must hold a JSON array, because getJSONArray
								// throws when it is missing or of another type.
								JSONArray jsonArray = jsonObject.getJSONArray("fileds");
								if (jsonArray !=null) {
									List<CollectionMsg> msgList = GsonUtil.fromJsonList(jsonArray.toString(), new TypeToken<List<CollectionMsg>>() {}.getType());
									if (mode.equals(refreshMode)) {
										adapter.setData(msgList);
									}else {
										adapter.addData(msgList);
									}
									// page advances only after a successful parse, so a failed or
									// non-1 response asks for the same page next time.
									page+=1;
								}else {
									Logger.log("无数据");
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// This runs after the try/catch, so the refresh spinner or load status is
					// reset even when JSON parsing fails.
					if (mode.equals(refreshMode)) {
						refreshLayout.setRefreshing(false);
					}else {
						adapter.setLoadStatus(0);
					}
				}

				@Override
				public void onFailure(Request request, IOException e) {
					Logger.log("请求失败 : " + e.getMessage());
					// A failed request resets the same indicator as a success, so another load can
					// start.
					if (mode.equals(refreshMode)) {
						refreshLayout.setRefreshing(false);
					}else {
						adapter.setLoadStatus(0);
					}
				}
			});

		} else {
			// With no stored user, the login flag is cleared and control passes to LoginActivity.
			prefs.setBoolean("USER_STATUS", false);
			openActivityAndFinish(LoginActivity.class,false);
		}

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,	@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflating with a null root means the layout's own root layout params are not applied.
		View view = inflater.inflate(R.layout.fragment_collection, null, false);
		initView(view);
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume replaces the list and resets paging, so returning to this tab
		// shows fresh data.
		loadData(refreshMode);
	}
}
