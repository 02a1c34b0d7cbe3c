/*
 * Lists the logged-in user's private-message conversations. loadMessageList fetches pages of 30
 * with qryLoginLetter for the originator id passed in the Intent's "id" extra. A refresh (from
 * onResume, the pull gesture or a delete) requests page 1 again and stores that page in messages.
 * Stopping the scroll on the last row fetches the next page and appends it. Tapping a row opens
 * MessageActivity with the two ids ordered from the user's side; a long-press offers to delete the
 * whole conversation.
 */
package com.dortanor.yuanqiutianxia.ui.personal.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseActivity;
import com.dortanor.yuanqiutianxia.entity.User;
import com.dortanor.yuanqiutianxia.http.NetworkManager;
import com.dortanor.yuanqiutianxia.http.ResponseCallback;
import com.dortanor.yuanqiutianxia.ui.personal.adapter.MessageListAdapter;
import com.dortanor.yuanqiutianxia.ui.personal.entity.MessageList;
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

public class MessageListActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Set on long-press and read when the delete dialog is confirmed.
     */
    MessageList selectedMessage;

    private ImageView backButton;
    private TextView titleView;
    private ImageView rightIcon;
    private LinearLayout titleBar;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private MessageListAdapter adapter;
    private String originatorId;
    /**
     * The list from the last refresh; the row-click handler reads rows from it.
     */
    private List<MessageList> messages;
    private LinearLayoutManager layoutManager;
    /**
     * Updated on every scroll and compared with the item count once scrolling stops.
     */
    private int lastVisiblePosition;
    private int page = 1;
    private int pageCount = 1;
    private String REFRESH = "refresh";
    private String MORE = "more";
    private SharedPreferencesUtil prefs;
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        initViews();
        originatorId = getIntent().getStringExtra("id");
        // onResume runs after onCreate, so the first showing also triggers a second refresh there.
        loadMessageList(REFRESH);
        prefs = SharedPreferencesUtil.getInstance(this,"YQTX");
        // user is loaded here and read only inside click handlers, which run after onCreate has
        // finished.
        user = prefs.getUser();
    }

    private void loadMessageList(final String type){
        if(type.equals(REFRESH)){
            // A refresh resets only page; pageCount keeps the value from the last response.
            page = 1;
        }
        if(page<=pageCount){
            NetworkManager manager = NetworkManager.getInstance(MessageListActivity.this);
            FormBody.Builder builder = manager.buildCommonParams();
            builder.add("commandtype", "qryLoginLetter");
            builder.add("originatorid", originatorId)
                    .add("page",String.valueOf(page))
                    .add("pageSize","30");
            manager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                @Override
                public void onSuccess(String json) {
                    Logger.log(json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        long ret = jsonObject.getLong("ret");
                        String msg = jsonObject.getString("msg");
                        // Read before ret is checked. A missing key throws and skips the update
                        // entirely.
                        pageCount = jsonObject.getInt("pageCount");
                        if(ret==1){
                            JSONArray jsonArray = jsonObject.getJSONArray("fileds");
                            List<MessageList> messages = GsonUtil.fromJsonList(jsonArray.toString(), new TypeToken<List<MessageList>>() {
                            }.getType());
                            if(messages!=null){
                                if(type.equals(REFRESH)){
                                    page ++;
                                    // The assignment both stores the page in the field used by the
                                    // click handler and hands the same list to the adapter.
                                    adapter.setMessages(MessageListActivity.this.messages = messages);
                                }else {
                                    page ++;
                                    adapter.addMessages(messages);
                                }
                            }
                        }else {
                            Logger.log(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {

                }
            });
        }
    }

    private void initViews(){
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightIcon = (ImageView) findViewById(R.id.iv_right);
        titleBar = (LinearLayout) findViewById(R.id.ll_title_bar);
        recyclerView = (RecyclerView) findViewById(R.id.rv_message);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_message);
        layoutManager = new LinearLayoutManager(this);
        adapter = new MessageListAdapter(this,recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        adapter.setClickListener(new MessageListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                // If the user is the reply side of this row, the ids are swapped. For example,
                // with originator A and reply U (the user), MessageActivity gets replyid A,
                // originatorid U and A's onickname.
                if(messages.get(position).getReplyId().equals(user.getId())){
                    intent.putExtra("replyid",messages.get(position).getOriginatorId());
                    intent.putExtra("originatorid",messages.get(position).getReplyId());
                    intent.putExtra("nickName",messages.get(position).getOnickname());
                }else {
                    // Otherwise the row's ids are passed unchanged, with the reply side's
                    // nickname.
                    intent.putExtra("replyid", messages.get(position).getReplyId());
                    intent.putExtra("originatorid", messages.get(position).getOriginatorId());
                    intent.putExtra("nickName",messages.get(position).getReplynickname());
                }

                openActivity(MessageActivity.class,intent,false);
            }
        });

        adapter.setLongClickListener(new MessageListAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick(View itemView) {
                int position = recyclerView.getChildAdapterPosition(itemView);
                selectedMessage = adapter.getMessage(position);
                new AlertDialog.Builder(MessageListActivity.this)
                        .setTitle("提示")
                        .setMessage("是否删除对话列表")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Logger.log(selectedMessage.getId());
                                NetworkManager manager = NetworkManager.getInstance(MessageListActivity.this);
                                FormBody.Builder builder = manager.buildCommonParams();
                                // Deletes every letter between the row's originator and reply
                                // pair, not a single message.
                                builder.add("commandtype","delAllPersonalLetter")
                                        .add("originatorid",selectedMessage.getOriginatorId())
                                        .add("replyid",selectedMessage.getReplyId());
                                manager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                                    @Override
                                    public void onSuccess(String json) {
                                        Logger.log(json);
                                        // The reload starts before the response is parsed. The
                                        // toast shows 删除成功 on ret 1, otherwise the server's msg.
                                        loadMessageList(REFRESH);
                                        try {
                                            JSONObject jsonObject = new JSONObject(json);
                                            showToast(jsonObject.getLong("ret") == 1 ? "删除成功" : jsonObject.getString("msg"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Request request, IOException e) {

                                    }
                                });
                            }
                        })
                        .setPositiveButton("取消",null)
                        .show();
            }
        });


        backButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same as MessageActivity: the spinner is hidden immediately, without waiting for
                // the reload.
                loadMessageList(REFRESH);
                refreshLayout.setRefreshing(false);
            }
        });

        titleView.setText("私信");

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // More is fetched only after scrolling stops with the last row visible. For
                // example, with 30 rows and last visible position 29, 29 + 1 == 30, so MORE is
                // sent; the page guard stops requests after the final page.
                if(lastVisiblePosition+1==layoutManager.getItemCount()&&newState==RecyclerView.SCROLL_STATE_IDLE){
                    loadMessageList(MORE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findLastVisibleItemPosition returns -1 when no rows are shown, which can never
                // equal itemCount - 1 for a non-empty list.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 each time the screen returns, so changes made in MessageActivity show up
        // in the list.
        loadMessageList(REFRESH);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            default:break;
        }
    }
}
