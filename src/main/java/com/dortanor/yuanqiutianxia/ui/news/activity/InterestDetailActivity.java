/*
 * Shows one posted item, received as the serialized "interest" intent extra, with its comments and
 * actions for following the author, liking, collecting, sharing, commenting and, for the author,
 * publishing or deleting it. onCreate reads the extra into string fields, builds the header and
 * comment list, then sends four requests: follow state, collect state, like state and the first
 * comment page. Every server call goes through NetworkManager.postForm to NetworkUtil.API_URL with
 * a "commandtype" field, then reads "ret" and "msg" from the JSON reply; ret 1 means success. The
 * isFollowed and isCollected flags are written only by the check methods and read by the toggle
 * methods. page and pageCount drive comment paging, and user is re-read in onResume and
 * postComment.
 */
package com.dortanor.yuanqiutianxia.ui.news.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseActivity;
import com.dortanor.yuanqiutianxia.entity.User;
import com.dortanor.yuanqiutianxia.http.NetworkManager;
import com.dortanor.yuanqiutianxia.http.ResponseCallback;
import com.dortanor.yuanqiutianxia.ui.dialog.ReplyDialogFragment;
import com.dortanor.yuanqiutianxia.ui.listener.KeyboardListener;
import com.dortanor.yuanqiutianxia.ui.login.activity.LoginActivity;
import com.dortanor.yuanqiutianxia.ui.news.entity.Interest;
import com.dortanor.yuanqiutianxia.ui.personal.activity.PersonalActivity;
import com.dortanor.yuanqiutianxia.ui.video.decoration.SpaceItemDecoration;
import com.dortanor.yuanqiutianxia.ui.vrec.CircleTransformation;
import com.dortanor.yuanqiutianxia.ui.vrec.FullyLinearLayoutManager;
import com.dortanor.yuanqiutianxia.ui.vrec.adapter.ImageAdapter;
import com.dortanor.yuanqiutianxia.ui.vrec.adapter.VrecCommentAdapter;
import com.dortanor.yuanqiutianxia.ui.vrec.entity.VrecComment;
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

/**
 * Every button, header view and popup item sends its clicks to onClick here, and the reply dialog
 * returns its text through onReply.
 */
public class InterestDetailActivity extends BaseActivity implements View.OnClickListener, ReplyDialogFragment.OnReplyListener {
    private ImageView backImage, followImage, likeImage, shareVideoImage, headImage;
    private TextView writeCommentText;
    private ImageView commentImage, collectImage, shareImage, moreImage;
    private TextView introductionText, collectionCountText, commentCountText;
    private ImageView photoImage;
    private TextView isCommentText;
    private XRecyclerView commentRecyclerView;
    private String shareUrl, authorPhoto;
    private SharedPreferencesUtil preferences;
    private Interest interest;
    private User user;
    /**
     * Both flags start false and change only when a server reply arrives, so a tap before the
     * check request answers sends an "add" request.
     */
    private boolean isFollowed, isCollected;
    private String newsId, authorId, cover, title, nickname;
    /**
     * The next 1-based comment page to request; it is advanced only after a page is parsed.
     */
    private int page = 1;
    /**
     * Holds the most recently parsed page of comments; the adapter keeps the full list.
     */
    private List<VrecComment> comments;
    private VrecCommentAdapter commentAdapter;
    private FullyLinearLayoutManager layoutManager;
    private LinearLayout bottomCommentBar;
    /**
     * The action string passed to loadComments: MORE appends the next page, and REFRESH resets
     * paging and replaces the list.
     */
    private final String ACTION_MORE = "MORE";
    private final String ACTION_REFRESH = "REFRESH";
    /**
     * The total page count from the last comment reply; loadComments sends nothing once page
     * passes it.
     */
    private int pageCount = 1;
    private PopupWindow morePopup;
    private TextView secretText, deleteText, dismissText, preciseText;
    private RecyclerView imageRecyclerView;
    private GridLayoutManager gridLayoutManager;
    private ImageAdapter imageAdapter;
    /**
     * setupMedia fills this list; in multi-image mode the cover is always the first entry.
     */
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Built with String.valueOf, so a null status becomes "null" and not null; showMorePopup shows
     * the publish item only when this is "1".
     */
    private String status;
    /**
     * The reply dialog currently shown; showReplyDialog replaces it each time, and the keyboard
     * listener and postComment dismiss it.
     */
    private ReplyDialogFragment replyDialog;

    /**
     * Type 2 with a positive image count shows a 3-column grid. The first URL is the cover and the
     * rest come from img1 onward, so imgcount 3 gives [cover, img1, img2]. The switch covers only
     * indexes 1 to 8, so counts above 9 add nothing further. Any other type loads the cover into
     * the single photo view. type and imgcount must be numeric strings, since Integer.parseInt
     * throws otherwise.
     */
    private void setupMedia(View headerView) {
        if (Integer.parseInt(interest.getType()) == 2) {
            if (Integer.parseInt(interest.getImgcount()) > 0) {
                for (int i = 0; i < Integer.parseInt(interest.getImgcount()); i++) {
                    if (i == 0) {
                        imageUrls.add(cover);
                    } else {
                        switch (i) {
                            case 1:
                                imageUrls.add(interest.getImg1());
                                break;
                            case 2:
                                imageUrls.add(interest.getImg2());
                                break;
                            case 3:
                                imageUrls.add(interest.getImg3());
                                break;
                            case 4:
                                imageUrls.add(interest.getImg4());
                                break;
                            case 5:
                                imageUrls.add(interest.getImg5());
                                break;
                            case 6:
                                imageUrls.add(interest.getImg6());
                                break;
                            case 7:
                                imageUrls.add(interest.getImg7());
                                break;
                            case 8:
                                imageUrls.add(interest.getImg8());
                                break;
                        }
                    }
                }
                // The grid is only set up and made visible here, so type 2 with zero images leaves
                // it as the layout defines it.
                imageRecyclerView = (RecyclerView) headerView.findViewById(R.id.rv_image);
                imageRecyclerView.setHasFixedSize(true);
                gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
                imageAdapter = new ImageAdapter(this, imageRecyclerView);
                imageAdapter.setData(imageUrls);
                imageRecyclerView.setLayoutManager(gridLayoutManager);
                imageRecyclerView.setAdapter(imageAdapter);
                imageRecyclerView.setVisibility(View.VISIBLE);
                // initViews calls setupMedia once, so this spacing decoration is added only once.
                imageRecyclerView.addItemDecoration(new SpaceItemDecoration(10));
            }

        } else {
            // For non-grid items the cover is shown fitted, with def_img both while loading and on
            // error.
            photoImage = (ImageView) headerView.findViewById(R.id.iv_photo);
            Glide.with(this).load(cover).fitCenter().diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.mipmap.def_img).placeholder(R.mipmap.def_img).dontAnimate().into(photoImage);
        }
    }

    /**
     * The popup is built lazily on the first tap and then reused. Its three items send clicks to
     * onClick, and whether the publish item is shown is decided only at that first build.
     */
    private void showMorePopup(View v) {
        if (morePopup == null) {
            View layout = LayoutInflater.from(this).inflate(R.layout.popupwindow_more_video, null);
            morePopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background drawable goes with outside touch so that a tap outside the popup closes
            // it.
            morePopup.setBackgroundDrawable(new ColorDrawable(0xffffffff));
            morePopup.setOutsideTouchable(true);
            secretText = (TextView) layout.findViewById(R.id.tv_secret);
            deleteText = (TextView) layout.findViewById(R.id.tv_delete);
            dismissText = (TextView) layout.findViewById(R.id.tv_dismiss);
            secretText.setOnClickListener(this);
            deleteText.setOnClickListener(this);
            dismissText.setOnClickListener(this);
            // Anything other than status "1" hides the publish item, so the popup then offers only
            // delete and dismiss.
            if (!status.equals("1")) {
                secretText.setVisibility(View.GONE);
            }
            morePopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        } else {
            morePopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }

    }

    /**
     * Requests one page of 4 comments. REFRESH resets page and pageCount to 1 so the guard below
     * passes. MORE is skipped once page exceeds pageCount: if the reply says pageCount 3, then
     * after page 3 loads page becomes 4 and later load-more calls send nothing.
     */
    private void loadComments(final String action) {
        if (action.equals(ACTION_REFRESH)) {
            page = 1;
            pageCount = 1;
        }
        if (page <= pageCount) {
            NetworkManager networkManager = NetworkManager.getInstance(this);
            FormBody.Builder builder = networkManager.buildCommonParams();
            builder.add("commandtype", "queryfastcomment");
            builder.add("newsid", newsId);
            builder.add("pageSize", "4");
            builder.add("page", String.valueOf(page));
            networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    Logger.log(response);
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            long ret = jsonObject.getLong("ret");
                            String msg = jsonObject.getString("msg");
                            // pageCount is read before ret is checked, so it updates even on a
                            // failed reply. A reply without "pageCount" throws JSONException,
                            // which skips the whole reply.
                            pageCount = jsonObject.getInt("pageCount");
                            if (ret == 1L) {
                                JSONArray fileds = jsonObject.getJSONArray("fileds");
                                comments = GsonUtil.fromJsonList(fileds.toString(), new TypeToken<List<VrecComment>>() {
                                }.getType());
                                if (comments != null) {
                                    // Both branches advance page, so after a refresh the next
                                    // load-more asks for page 2. REFRESH replaces the adapter's
                                    // data and MORE appends to it.
                                    if (action.equals(ACTION_REFRESH)) {
                                        page++;
                                        commentAdapter.setData(comments);
                                    } else {
                                        page++;
                                        commentAdapter.addData(comments);

                                    }

                                }

                            } else {
                                Logger.log(msg);
                                // A non-success reply leaves page and the list unchanged and only
                                // shows a no-data toast.
                                showToast("无数据");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    // A network failure also leaves page unchanged, so the next load-more retries
                    // the same page.
                    showToast(getString(R.string.con_service_fail));

                }
            });
        }

    }


    /**
     * Re-reads the stored user first, so a sign-in made elsewhere is seen. With no user it goes to
     * login instead of posting. On success it closes the reply dialog only if it is still showing,
     * then reloads comments from page 1 so the new comment appears.
     */
    private void postComment(String message) {
        user = preferences.getUser();
        if (user != null) {
            NetworkManager networkManager = NetworkManager.getInstance(this);
            FormBody.Builder builder = networkManager.buildCommonParams();
            builder.add("commandtype", "addfastcomment");
            builder.add("userid", user.getId());
            builder.add("newsid", newsId);
            builder.add("content", message);
            networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            long ret = jsonObject.getLong("ret");
                            String msg = jsonObject.getString("msg");
                            if (ret == 1L) {
                                if (replyDialog != null) {
                                    if (replyDialog.getDialog() != null && replyDialog.getDialog().isShowing()) {
                                        replyDialog.dismiss();
                                    }
                                }
                                loadComments(ACTION_REFRESH);


                            }
                            // The server message is shown whether or not the post succeeded.
                            showToast(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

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

    //判断是否点赞
    private void checkPraised() {
        // Like state is queried with the item id as "videoid" and the author as "videoauthor". It
        // is skipped with no user, and the icon keeps its layout default.
        if (user != null) {
            NetworkManager networkManager = NetworkManager.getInstance(this);
            FormBody.Builder builder = networkManager.buildCommonParams();
            builder.add("commandtype", "queryfastpraised");
            builder.add("videoid", newsId);
            builder.add("videoauthor", authorId);
            builder.add("userid", user.getId());
            networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    Logger.log(response + "判断点赞");
                    // There is no empty-reply check here, so an empty body fails to parse and is
                    // swallowed by the catch.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        long ret = jsonObject.getLong("ret");
                        String msg = jsonObject.getString("msg");
                        // isPraised is read before ret, so a reply missing it throws and leaves
                        // the icon as it was.
                        boolean isPraised = jsonObject.getBoolean("isPraised");
                        if (ret == 1L) {
                            if (isPraised) {
                                likeImage.setImageResource(R.mipmap.dianzan02);
                            } else {
                                likeImage.setImageResource(R.mipmap.dianzan);
                            }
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

    //判断是否关注
    private void checkFollowed() {
        // Asks whether the current user follows the author and sets both the icon and isFollowed
        // from the reply. onCreate calls it, and so does toggleFollow after each change, to resync
        // from the server.
        if (user != null) {
            NetworkManager networkManager = NetworkManager.getInstance(this);
            FormBody.Builder builder = networkManager.buildCommonParams();
            builder.add("commandtype", "getFastSubscribe");
            builder.add("userId", user.getId());
            builder.add("cuserId", authorId);
            networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    Logger.log(response + "guanzhu");
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            long ret = jsonObject.getLong("ret");
                            String msg = jsonObject.getString("msg");
                            boolean isSubscribe = jsonObject.getBoolean("isSubscribe");
                            if (ret == 1L) {
                                if (isSubscribe) {
                                    Logger.log("以关注啊");
                                    followImage.setImageResource(R.mipmap.guanzhuhong);
                                    isFollowed = true;
                                } else {
                                    isFollowed = false;
                                    Logger.log("没关注啊");
                                    followImage.setImageResource(R.mipmap.jiaguanzhu01);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {

                }
            });
        }


    }

    //判断是否收藏
    private void checkCollected() {
        // Asks whether the current user has collected this item and sets isCollected and the icon.
        // onCreate calls it, and so does toggleCollect after each change.
        if (user != null) {
            NetworkManager networkManager = NetworkManager.getInstance(this);
            FormBody.Builder builder = networkManager.buildCommonParams();
            builder.add("commandtype", "getFastCollection");
            builder.add("userId", user.getId());
            builder.add("newsId", newsId);
            networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    Logger.log(response + "收藏");
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            long ret = jsonObject.getLong("ret");
                            String msg = jsonObject.getString("msg");
                            boolean isCollection = jsonObject.getBoolean("isCollection");
                            if (ret == 1L) {
                                if (isCollection) {
                                    //收藏了
                                    isCollected = true;
                                    collectImage.setImageResource(R.mipmap.collectliang);
                                } else {
                                    //没收藏
                                    isCollected = false;
                                    collectImage.setImageResource(R.mipmap.collect);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {

                }
            });
        }

    }

    /**
     * The header layout is inflated with the content view as parent but not attached, so its
     * layout params resolve, and it is then added as the comment list's header. setupMedia runs
     * first because it reads interest and cover into header views.
     */
    private void initViews() {
        final View headerView = LayoutInflater.from(this).inflate(R.layout.header_interest_detail, (ViewGroup) findViewById(android.R.id.content), false);
        setupMedia(headerView);
        // The author avatar, toolbar and bottom bar belong to the activity layout, not the header.
        headImage = (ImageView) findViewById(R.id.iv_head_video);
        introductionText = (TextView) headerView.findViewById(R.id.tv_videointroduction);
        collectionCountText = (TextView) headerView.findViewById(R.id.tv_collectioncount);
        commentCountText = (TextView) headerView.findViewById(R.id.tv_commentcount);
        preciseText = (TextView) headerView.findViewById(R.id.tv_precise);
        backImage = (ImageView) findViewById(R.id.iv_back_video);
        followImage = (ImageView) findViewById(R.id.iv_follow_video);//关注
        likeImage = (ImageView) findViewById(R.id.iv_like_video);//点赞
        shareVideoImage = (ImageView) findViewById(R.id.iv_share_video);//分享

        moreImage = (ImageView) findViewById(R.id.iv_more_video);//更多
        isCommentText = (TextView) findViewById(R.id.tv_iscomment);
        commentRecyclerView = (XRecyclerView) findViewById(R.id.rv_vrec_video);
        bottomCommentBar = (LinearLayout) findViewById(R.id.bar_bottom_comment);
        writeCommentText = (TextView) findViewById(R.id.tv_write_comment);//评论
        commentImage = (ImageView) findViewById(R.id.iv_comment);
        collectImage = (ImageView) findViewById(R.id.iv_collect);//收藏
        shareImage = (ImageView) findViewById(R.id.iv_share);
        photoImage = (ImageView) findViewById(R.id.iv_photo);
        // The bottom-bar comment icon is hidden; the write-comment text is the only way to start a
        // comment.
        commentImage.setVisibility(View.GONE);

        //设置简介
        if (!TextUtils.isEmpty(interest.getVideointroduction())) {
            introductionText.setText(interest.getVideointroduction());
        }
        collectionCountText.setText(interest.getCollectioncount() + "收藏");
        commentCountText.setText(interest.getCommentcount() + "评论");
        // String.valueOf turns a null position into "null", so either a null field or the literal
        // text "null" hides the position label.
        if (String.valueOf(interest.getPreciseposition()).equals("null")) {
            preciseText.setVisibility(View.GONE);
        } else {
            preciseText.setText(String.valueOf(interest.getPreciseposition()));
        }


        // The author photo is loaded with a circular transform; String.valueOf turns a null photo
        // into the string "null".
        Glide.with(this).load(String.valueOf(interest.getPhoto())).transform(new CircleTransformation(this)).into(headImage);
        writeCommentText.setOnClickListener(this);
        commentImage.setOnClickListener(this);
        collectImage.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        followImage.setOnClickListener(this);
        likeImage.setOnClickListener(this);
        shareVideoImage.setOnClickListener(this);
        headImage.setOnClickListener(this);
        moreImage.setOnClickListener(this);


        //设置评论
        commentAdapter = new VrecCommentAdapter(this, commentRecyclerView);
        layoutManager = new FullyLinearLayoutManager(this);
        commentRecyclerView.setAdapter(commentAdapter);
        commentRecyclerView.setLayoutManager(layoutManager);
        commentRecyclerView.setPullRefreshEnabled(false);
        commentRecyclerView.addHeaderView(headerView);
        // The more button is made visible only when the user read at onCreate is the item's
        // author.
        if (user != null) {
            if (user.getId().equals(authorId)) {
                moreImage.setVisibility(View.VISIBLE);
            }
        }
        // A tap on a comment offers deletion. A missing login flag stops it with a toast;
        // otherwise only the comment's writer or the item's author gets the confirm dialog.
        commentAdapter.setOnItemClickListener(new VrecCommentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                if (!preferences.getBoolean("USER_STATUS")) {
                    showToast("未登录");
                    return;
                }
                // The offset of 2 converts the list position to an index into the adapter's data,
                // so a row at list position 5 reads comment 3.
                int position = commentRecyclerView.getChildAdapterPosition(view) - 2;
                Logger.log(String.valueOf(position));
                VrecComment data = commentAdapter.getData().get(position);
                final String id = data.getId();
                String userId = data.getUserId();
                Logger.log(user.getId() + "     " + authorId + "    " + userId + "判断作者！！！");
                // user.getId() is compared with both the comment writer and the item author, and
                // either match allows deletion.
                if (user.getId().equals(userId) || user.getId().equals(authorId)) {
                    final NetworkManager networkManager = NetworkManager.getInstance(InterestDetailActivity.this);
                    // The delete form is built before the dialog opens, and the confirm button
                    // sends that same builder.
                    final FormBody.Builder builder = networkManager.buildCommonParams();
                    builder.add("commandtype", "delfastcomment");
                    builder.add("id", id);
                    builder.add("newsid", newsId);
                    new AlertDialog.Builder(InterestDetailActivity.this).setTitle("提示").setMessage("是否删除评论")
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                                        @Override
                                        public void onSuccess(String response) {
                                            if (!TextUtils.isEmpty(response)) {
                                                Logger.log(response);
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    long ret = jsonObject.getLong("ret");
                                                    String msg = jsonObject.getString("msg");
                                                    if (ret == 1L) {
                                                        showToast(msg);
                                                        // After a successful delete the list reloads from
                                                        // page 1, so positions and paging stay consistent.
                                                        loadComments(ACTION_REFRESH);
                                                    } else {
                                                        showToast(msg);
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Request request, IOException e) {

                                        }
                                    });
                                }
                            }).setPositiveButton("取消", null).show();

                } else {
                    showToast("只能作者删除评论或删除自己的评论");
                }
            }
        });
        // Pull refresh is disabled above, so onRefresh does nothing; only load-more is active.
        commentRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadComments(ACTION_MORE);
                // The footer is marked complete right away, before the reply arrives; past the
                // last page loadComments sends nothing.
                commentRecyclerView.loadMoreComplete();
            }
        });

    }

    //点赞
    private void praiseVideo() {
        // Always sends an "add like" request; there is no unlike path. onClick calls it only when
        // the login flag is set, and it relies on user being non-null.
        NetworkManager networkManager = NetworkManager.getInstance(InterestDetailActivity.this);
        FormBody.Builder builder = networkManager.buildCommonParams();
        builder.add("commandtype", "addfastpraised");
        builder.add("videoid", newsId);
        builder.add("videoauthor", authorId);
        builder.add("userid", user.getId());
        networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.log(response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        long ret = jsonObject.getLong("ret");
                        String msg = jsonObject.getString("msg");
                        if (ret == 1L) {
                            showToast(msg);
                            // On success only the icon changes to liked; no local like count is
                            // kept.
                            likeImage.setImageResource(R.mipmap.dianzan02);
                        } else {
                            showToast(msg);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Request request, IOException e) {
            }


        });
    }


    /**
     * Asks the server to make this item public. Success is reported only when ret is 1 and the
     * message matches exactly, and no view or status field changes.
     */
    private void publishVideo() {
        NetworkManager networkManager = NetworkManager.getInstance(InterestDetailActivity.this);
        FormBody.Builder builder = networkManager.buildCommonParams();
        builder.add("commandtype", "publicFastVideo");
        builder.add("id", newsId);
        networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.log(response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        long ret = jsonObject.getLong("ret");
                        String msg = jsonObject.getString("msg");
                        if (ret == 1L && msg.equals("公开成功")) {
                            showToast("公开成功");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {

            }
        });
    }

    //删除
    private void deleteVideo() {
        // Deletes the item by id, sending the user id, the cover and an empty video URL.
        NetworkManager networkManager = NetworkManager.getInstance(InterestDetailActivity.this);
        FormBody.Builder builder = networkManager.buildCommonParams();
        builder.add("commandtype", "delFastVideo");
        builder.add("id", newsId);
        builder.add("userId", user.getId());
        builder.add("cover", cover);
        builder.add("videourl", "");
        networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {

            @Override
            public void onSuccess(String response) {
                Logger.log(response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        long ret = jsonObject.getLong("ret");
                        String msg = jsonObject.getString("msg");
                        // Success needs both ret 1 and an exact message match; any other reply
                        // leaves the screen open.
                        if (ret == 1L && msg.equals("删除成功")) {
                            showToast("删除成功");
                            Intent intent = new Intent();
                            // The result carries RESULT_OK and a boolean extra "xx" before
                            // finishing, so the starting screen can tell a delete happened.
                            intent.putExtra("xx", true);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {

            }
        });
    }

    //关注
    private void toggleFollow() {
        // Chooses unfollow or follow from isFollowed. On a success whose message matches exactly,
        // it calls checkFollowed instead of flipping the flag locally, so the icon and flag follow
        // the server. With no user nothing is sent.
        if (isFollowed) {
            if (user != null) {
                NetworkManager networkManager = NetworkManager.getInstance(InterestDetailActivity.this);
                FormBody.Builder builder = networkManager.buildCommonParams();
                builder.add("commandtype", "delfastsubscribe");
                builder.add("userid", user.getId());
                builder.add("cuserid", authorId);
                networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Logger.log(response);
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                long ret = jsonObject.getLong("ret");
                                String msg = jsonObject.getString("msg");
                                if (ret == 1L && msg.equals("已取消关注")) {
                                    showToast(msg);
                                    checkFollowed();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {

                    }
                });
            }

        } else {
            if (user != null) {
                NetworkManager networkManager = NetworkManager.getInstance(InterestDetailActivity.this);
                FormBody.Builder builder = networkManager.buildCommonParams();
                // A follow request also sends type 1 and the current user's nickname.
                builder.add("commandtype", "addfastsubscribe");
                builder.add("userid", user.getId());
                builder.add("cuserid", authorId);
                builder.add("type", String.valueOf(1));
                builder.add("nickname", user.getNickname());
                networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Logger.log(response);
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                long ret = jsonObject.getLong("ret");
                                String msg = jsonObject.getString("msg");
                                if (ret == 1L && msg.equals("关注成功")) {
                                    showToast("关注成功");
                                    checkFollowed();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {

                    }
                });

            }
        }
    }

    //收藏
    private void toggleCollect() {
        // Chooses remove or add from isCollected. After any ret 1 reply it re-queries with
        // checkCollected, so the flag and icon come from the server; this path does not check the
        // message text.
        if (isCollected) {
            if (user != null) {
                NetworkManager networkManager = NetworkManager.getInstance(InterestDetailActivity.this);
                FormBody.Builder builder = networkManager.buildCommonParams();
                builder.add("commandtype", "delfastcollection");
                builder.add("userid", user.getId());
                builder.add("newsid", newsId);
                networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                long ret = jsonObject.getLong("ret");
                                String msg = jsonObject.getString("msg");
                                if (ret == 1L) {
                                    showToast(msg);
                                    checkCollected();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {

                    }
                });
            }

        } else {
            if (user != null) {
                NetworkManager networkManager = NetworkManager.getInstance(InterestDetailActivity.this);
                FormBody.Builder builder = networkManager.buildCommonParams();
                builder.add("commandtype", "addfastcollection");
                builder.add("newsid", newsId);
                builder.add("newauthor", authorId);
                builder.add("userid", user.getId());
                networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                long ret = jsonObject.getLong("ret");
                                String msg = jsonObject.getString("msg");
                                if (ret == 1L) {
                                    showToast(msg);
                                    checkCollected();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {

                    }
                });
            }

        }
    }

    /**
     * Removes any earlier instance in the same transaction before showing the new one, so only one
     * "comment" dialog is added at a time. The listener is set so submitted text reaches onReply.
     */
    private void showReplyDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (replyDialog != null) {
            if (replyDialog.isAdded()) {
                ft.remove(replyDialog);
            }
        }
        replyDialog = ReplyDialogFragment.getInstance();
        replyDialog.setReplyListener(this);
        replyDialog.show(ft, "comment");
    }


    /**
     * Clears the stored login flag before handing off to LoginActivity, so the other flag checks
     * treat the user as signed out.
     */
    private void goToLogin() {
        preferences.setBoolean("USER_STATUS", false);
        openActivityAndFinish(LoginActivity.class, false);
    }

    /**
     * Both share icons end here. The title is the intro text or a default word, and the link is
     * the share URL built in onCreate, with the cover as image.
     */
    private void shareVideo() {
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(title);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(shareUrl);
        // text是分享文本
        oks.setText("");
        // imageUrl是图片的网络路径
        oks.setImageUrl(cover);
        // url是分享的链接
        oks.setUrl(shareUrl);
        // comment是我对这条分享的评论
        oks.setComment("");
        // site是分享此内容的网站名称
        oks.setSite(title);
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(shareUrl);
        // 启动分享GUI
        oks.show(this);
    }

    @Override
    public void onReply(String reply) {
        postComment(reply);
    }

    @Override
    public void onClick(View v) {
        // Collect, follow and like are gated on the stored login flag. Writing a comment is not
        // gated here, because postComment checks for a stored user. Opening the author's profile
        // needs both a stored user and the flag.
        switch (v.getId()) {
            case R.id.tv_write_comment:
                showReplyDialog();
                break;
            case R.id.iv_collect:
                if (preferences.getBoolean("USER_STATUS")) {
                    toggleCollect();
                } else {
                    showToast("未登录");
                }
                break;
            case R.id.iv_back_video:
                finish();
                break;
            case R.id.iv_follow_video:
                if (preferences.getBoolean("USER_STATUS")) {
                    toggleFollow();
                } else {
                    showToast("未登录");
                }
                break;
            case R.id.iv_like_video:
                if (preferences.getBoolean("USER_STATUS")) {
                    praiseVideo();
                } else {
                    showToast("未登录");
                }
                break;
            case R.id.iv_share:
            case R.id.iv_share_video:
                shareVideo();

                break;
            case R.id.iv_head_video:
                if (preferences.getUser() != null && preferences.getBoolean("USER_STATUS")) {
                    Intent intent = new Intent();
                    // The profile screen gets the author's id, nickname and photo, with "vrec" as
                    // the source tag.
                    intent.putExtra("userid", authorId);
                    intent.putExtra("nickName", nickname);
                    intent.putExtra("photo", authorPhoto);
                    intent.putExtra("intent", "vrec");
                    openActivity(PersonalActivity.class, intent, false);
                } else {
                    showToast("您还没有登录");
                }

                break;
            case R.id.iv_more_video:
                showMorePopup(v);
                break;
            // Publishing is sent, then the popup closes without waiting for the reply.
            case R.id.tv_secret:
                publishVideo();
                morePopup.dismiss();
                break;
            case R.id.tv_delete:
                // The popup closes before the confirm dialog opens; the delete runs only on
                // confirm.
                morePopup.dismiss();
                showDialog("删除", "是否确认要删除？", new DialogListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        deleteVideo();

                    }
                });
                break;
            case R.id.tv_dismiss:
                morePopup.dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardListener(getWindow().getDecorView()) {
            @Override
            public void onHeightChanged(int visibleHeight, int rootHeight) {
                // A height gap over 200 pixels is treated as an open keyboard and the dialog is
                // moved above it; for root 1920 and visible 1100 the gap is 820. A smaller gap
                // dismisses the dialog, so hiding the keyboard closes it.
                if (replyDialog != null) {
                    try {
                        if (rootHeight - visibleHeight > 200) {
                            replyDialog.moveAboveKeyboardDelayed(rootHeight - visibleHeight);
                        } else {
                            replyDialog.dismiss();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        preferences = SharedPreferencesUtil.getInstance(this, "YQTX");
        user = preferences.getUser();
        // The item must be in the intent; the next lines read it without a null check.
        interest = (Interest) getIntent().getSerializableExtra("interest");

        authorPhoto = interest.getPhoto();
        newsId = String.valueOf(interest.getId());
        // The share link embeds newsId plus type=phone; shareVideo uses it for both the title link
        // and the page link.
        shareUrl = "http://www.videoshare.example/fastvideo.do?id=" + newsId + "&type=phone";
        authorId = String.valueOf(interest.getAuthor());
        cover = String.valueOf(interest.getCover());
        status = String.valueOf(interest.getStatus());
        nickname = String.valueOf(interest.getNickname());
        // An empty intro gives a fixed default title for sharing.
        title = TextUtils.isEmpty(interest.getVideointroduction()) ? "视频" : interest.getVideointroduction();
        // initViews must follow the field setup because it reads interest, cover and authorId. The
        // three check calls send nothing when no user is stored.
        initViews();
        checkFollowed();
        checkCollected();
        checkPraised();
        loadComments(ACTION_REFRESH);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored user is re-read so later requests use whoever is signed in now. The follow,
        // collect and like checks are not rerun, so their icons keep their earlier state.
        user = preferences.getUser();
    }


    Handler handler = new Handler();
}
