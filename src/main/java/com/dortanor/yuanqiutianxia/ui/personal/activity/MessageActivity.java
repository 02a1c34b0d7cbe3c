/*
 * Shows one private-message conversation and lets the logged-in user send or delete messages.
 * onCreate reads the nickname and both ids from the Intent, then loadMessages fetches pages of 15
 * with qryDetailLetter. A refresh resets to page 1 and replaces the adapter's list; the pull
 * gesture fetches the next page and appends it. page and pageCount are shared by both paths: page
 * advances after each parsed page and pageCount comes from every response, so requests stop once
 * page passes it. Sending and deleting each post a command and then reload from page 1.
 */
package com.dortanor.yuanqiutianxia.ui.personal.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseActivity;
import com.dortanor.yuanqiutianxia.entity.User;
import com.dortanor.yuanqiutianxia.http.NetworkManager;
import com.dortanor.yuanqiutianxia.http.ResponseCallback;
import com.dortanor.yuanqiutianxia.ui.personal.adapter.MessageAdapter;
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

public class MessageActivity extends BaseActivity implements View.OnClickListener{
    private ImageView backButton;
    private TextView titleView;
    private ImageView rightIcon;
    private LinearLayout titleBar;
    private RecyclerView recyclerView;
    private Button sendButton;
    private EditText inputEdit;
    private MessageAdapter adapter;
    /**
     * Holds only the most recently parsed page, not the whole conversation.
     */
    private List<MessageList> messages;
    private String replyId;
    private String originatorId;
    /**
     * The next page to request. It starts at 1 and advances only when a response parses to a
     * non-null list.
     */
    private int page = 1;
    /**
     * REFRESH and MORE are compared with equals, so only their contents matter.
     */
    private String REFRESH = "refresh";
    private String MORE = "more";
    private SwipeRefreshLayout refreshLayout;
    private User user;
    private SharedPreferencesUtil prefs;
    /**
     * Taken from each response's pageCount and used as the upper bound for page.
     */
    private int pageCount = 1;
    private String nickName;
    /**
     * Set on long-press and read later, when the delete dialog is confirmed.
     */
    private MessageList selectedMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // nickName must be read before initViews, which puts it in the title.
        nickName = getIntent().getStringExtra("nickName");
        initViews();
        originatorId = getIntent().getStringExtra("originatorid");
        replyId = getIntent().getStringExtra("replyid");
        prefs = SharedPreferencesUtil.getInstance(this, "YQTX");
        user = prefs.getUser();
        // Runs after both ids are read, because the request sends them.
        loadMessages(REFRESH);
    }

    private void loadMessages(final String type){
        // Resetting both counters makes the guard below pass, so a refresh always sends a request.
        if(type.equals(REFRESH)){
            page = 1;
            pageCount = 1;
        }
        // For example, with pageCount 3, pages 1 to 3 load and page becomes 4; after that, MORE
        // calls send nothing.
        if(page<=pageCount){
            NetworkManager manager =NetworkManager.getInstance(MessageActivity.this);
            FormBody.Builder builder = manager.buildCommonParams();
            builder.add("commandtype", "qryDetailLetter");
            builder.add("originatorid", originatorId)
                    .add("replyid",replyId)
                    .add("page",String.valueOf(page))
                    .add("pageSize","15");
            manager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                @Override
                public void onSuccess(String json) {
                    Logger.log(json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        long ret = jsonObject.getLong("ret");
                        String msg = jsonObject.getString("msg");
                        // Read before ret is checked. If the key is missing, getInt throws and the
                        // catch below skips the whole update.
                        pageCount = jsonObject.getInt("pageCount");
                        if(ret==1){
                            JSONArray jsonArray = jsonObject.getJSONArray("fileds");
                            messages = GsonUtil.fromJsonList(jsonArray.toString(), new TypeToken<List<MessageList>>() {
                            }.getType());
                            if(messages!=null){
                                if(type.equals(REFRESH)){
                                    page ++;
                                    adapter.setMessages(messages);
                                    // Under the reversed layout, position 0 sits at the bottom, so
                                    // this scrolls the list to the bottom.
                                    recyclerView.smoothScrollToPosition(0);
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
        backButton.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Reverse layout places item 0 at the bottom, so pages appended with MORE appear at the
        // top, where the pull gesture is.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        adapter = new MessageAdapter(this,recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        titleView.setText(nickName);

        inputEdit = (EditText) findViewById(R.id.et_message);
        // The edit box gets this listener, but onClick has no case for it, so a tap on it changes
        // nothing here.
        inputEdit.setOnClickListener(this);

        sendButton = (Button) findViewById(R.id.bt_message);
        sendButton.setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMessages(MORE);
                // The spinner is hidden at once, before the request returns.
                refreshLayout.setRefreshing(false);
            }
        });

        adapter.setLongClickListener(new MessageAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View itemView) {
                int position = recyclerView.getChildAdapterPosition(itemView);
                selectedMessage = adapter.getMessage(position);
                new AlertDialog.Builder(MessageActivity.this)
                        .setTitle("提示")
                        .setMessage("是否删除这条私信")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String id = selectedMessage.getId();
                                Logger.log(id);
                                NetworkManager manager = NetworkManager.getInstance(MessageActivity.this);
                                FormBody.Builder builder = manager.buildCommonParams();
                                // Deletes by the message's own id. Any successful response reloads
                                // from page 1 without checking ret.
                                builder.add("commandtype", "delPersonalLetter").add("id",id);
                                manager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                                    @Override
                                    public void onSuccess(String json) {
                                        Logger.log(json);
                                        loadMessages(REFRESH);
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
    }

    private void sendMessage(){
        // The message is trimmed, so input made only of whitespace counts as empty and shows the
        // toast instead.
        String message = inputEdit.getText().toString().trim();
        if(TextUtils.isEmpty(message)){
            Toast.makeText(this, "输入内容", Toast.LENGTH_SHORT).show();
        }
        else {
            NetworkManager manager = NetworkManager.getInstance(this);
            FormBody.Builder builder = manager.buildCommonParams();
            builder.add("commandtype", "addPersonalLetter");
            // The sender is the logged-in user's id, not the originatorId taken from the Intent.
            builder.add("originatorid", user.getId())
                    .add("replyid",replyId)
                    .add("content",message);
            manager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                @Override
                public void onSuccess(String json) {
                    Logger.log(json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        long ret = jsonObject.getLong("ret");
                        String msg = jsonObject.getString("msg");
                        if(ret==1){
                            // Only on ret 1 is the list reloaded and the box cleared; otherwise
                            // the typed text stays so it can be sent again.
                            loadMessages(REFRESH);
                            inputEdit.setText("");
                        }else {
                            Logger.log(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    // A network failure shows the service-failure string; the input is left
                    // untouched.
                    showToast(getString(R.string.con_service_fail));

                }
            });
        }
    }

    /**
     * Only the back and send buttons are handled; any other view falls through to default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_message:
                sendMessage();
                break;
            default:break;
        }
    }
}
