/*
 * Shows one short-video post (a still image, a video or an image gallery) with its paged comment
 * list. The viewer can comment, like, follow the author, collect and share the post, and the
 * author can also publish or delete it. onCreate finds which of five entity kinds arrived in the
 * intent, then loadComments copies that entity's id, author, cover, video URL and status into
 * shared fields. initViews and setupMedia then build the header, and the query methods fetch like,
 * follow and collect state. Every server call is a form POST to one API URL, told apart by its
 * commandtype field, and the JSON reply carries ret and msg. Playback position is captured in
 * seconds on stop or after a share, and is sent as a video log.
 */
package com.dortanor.yuanqiutianxia.ui.vrec.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.player.VideoPlayer;
import com.dortanor.yuanqiutianxia.base.BaseActivity;
import com.dortanor.yuanqiutianxia.entity.User;
import com.dortanor.yuanqiutianxia.http.NetworkManager;
import com.dortanor.yuanqiutianxia.http.ResponseCallback;
import com.dortanor.yuanqiutianxia.ui.dialog.ReplyDialogFragment;
import com.dortanor.yuanqiutianxia.ui.listener.KeyboardListener;
import com.dortanor.yuanqiutianxia.ui.login.activity.LoginActivity;
import com.dortanor.yuanqiutianxia.ui.my.entity.VrecCollection;
import com.dortanor.yuanqiutianxia.ui.personal.activity.PersonalActivity;
import com.dortanor.yuanqiutianxia.ui.personal.entity.Vrec;
import com.dortanor.yuanqiutianxia.ui.video.decoration.SpaceItemDecoration;
import com.dortanor.yuanqiutianxia.ui.view.CustomShapeView;
import com.dortanor.yuanqiutianxia.ui.vrec.BottomScrollView;
import com.dortanor.yuanqiutianxia.ui.vrec.CircleTransformation;
import com.dortanor.yuanqiutianxia.ui.vrec.FullyLinearLayoutManager;
import com.dortanor.yuanqiutianxia.ui.vrec.adapter.ImageAdapter;
import com.dortanor.yuanqiutianxia.ui.vrec.adapter.VrecCommentAdapter;
import com.dortanor.yuanqiutianxia.ui.vrec.entity.City;
import com.dortanor.yuanqiutianxia.ui.vrec.entity.Discovery;
import com.dortanor.yuanqiutianxia.ui.vrec.entity.Follows;
import com.dortanor.yuanqiutianxia.ui.vrec.entity.VrecComment;
import com.dortanor.yuanqiutianxia.utils.DateUtil;
import com.dortanor.yuanqiutianxia.utils.GsonUtil;
import com.dortanor.yuanqiutianxia.utils.ImageUtils;
import com.dortanor.yuanqiutianxia.utils.Logger;
import com.dortanor.yuanqiutianxia.utils.NetworkUtil;
import com.dortanor.yuanqiutianxia.utils.SharedPreferencesUtil;
import com.dortanor.yuanqiutianxia.utils.UrlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微视频播放界面
 */
public class VrecVideoActivity extends BaseActivity implements View.OnClickListener, VideoPlayer.VideoPlayerListener,
        ReplyDialogFragment.OnReplyListener {
    //·········· Views ··········
    //播放器部分
    private ImageView headView, followView, likeView, shareView, backView,moreView;
    private ImageView photoView;
    private VideoPlayer videoPlayer;
    private TextView playVolumeText, createTimeText, introText, collectionCountText, commentCountText, preciseText,noCommentText;
    //标题部分
    private LinearLayout titleBar;
    //评论区部分
    private XRecyclerView commentList;
    private BottomScrollView scrollView = null;
    /**
     * Next comment page to request, starting at 1. loadComments resets it on refresh and
     * increments it after each successful page, so it stays one ahead of the last page loaded.
     */
    private int page = 1;
    private LinearLayout commentBar;
    private TextView writeCommentText;
    private ImageView commentView, collectView, shareButton;
    //更多popupWindow
    private TextView secretText,deleteText,dismissText;
    /**
     * Created on the first showMorePopup call and reused after that.
     */
    private PopupWindow morePopup;
    //·········· Data & Adapter ··········
    private Vrec vrec;
    /**
     * Only the entity whose flag is set is non-null; the others stay null for the activity's life.
     */
    private City city;
    private Discovery discovery;
    private Follows follows;
    private VrecCollection collection;
    private User user;
    /**
     * Holds the stored user and the USER_STATUS login flag that member-only actions check.
     */
    private SharedPreferencesUtil prefs;
    //视频链接、封面
    private String videoUrl, cover, photoUrl,nickname;
    /**
     * Built in loadComments from newsId; sharing uses it as the title link, the target link and
     * the site link.
     */
    private String shareUrl;
    /**
     * Share title and site name. initViews sets it from the entity's introduction, or a fixed
     * generic label when the entity has none.
     */
    private String introduction;
    //状态
    private String status;
    /**
     * Records which intent extra key was present. Every branch chain checks them in the order
     * city, discovery, follows, vrec, collection, so the first matching key wins.
     */
    private boolean isCollection, isCity, isVrec, isDiscovery, isFollows;
    //作者、新闻ID
    private String author, newsId;
    //关注、收藏
    private boolean isSubscribed;//是否已关注
    /**
     * Mirrors the server state read by queryCollection and decides whether toggleCollect removes
     * or adds. isSubscribed plays the same role for toggleSubscribe.
     */
    private boolean isCollected;//是否已收藏
    //请求标识
    private final String moreFlag_ = "MORE";
    /**
     * Passed to loadComments. The refresh flag restarts paging at page 1 and replaces the
     * adapter's data; the more flag appends the next page.
     */
    private final String refreshFlag_ = "REFRESH";
    //Adapter
    private List<VrecComment> comments;
    /**
     * Last page of comments parsed by loadComments, before it is handed to the adapter.
     */
    private VrecCommentAdapter commentAdapter;
    //评论分页
    private int pageCount = 1;
    /**
     * Current reply dialog, replaced on each showReplyDialog call. The keyboard listener and
     * sendComment read it to move or dismiss it.
     */
    private ReplyDialogFragment replyDialog;
    //图集
    private List<String> images = new ArrayList<>();
    private ImageAdapter imageAdapter;
    private RecyclerView imageRecycler;
    private GridLayoutManager gridLayoutManager;
    /**
     * Number of gallery images from the imgcount extra. For type 2 the first image is the cover
     * and the rest come from the keys img1, img2 and so on in extraJson.
     */
    private int imageCount;
    //类型
    private String type;
    //额外参数
    private JSONObject extraJson;
    //视频播放时间
    private double currentTime;


    private FullyLinearLayoutManager linearLayoutManager;

    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() must return a bundle here. Each flag records which entity kind the caller
        // sent, and type later picks how setupMedia renders the media.
        isCity = getIntent().getExtras().containsKey("city");
        isDiscovery = getIntent().getExtras().containsKey("discovery");
        isFollows = getIntent().getExtras().containsKey("follows");
        isVrec = getIntent().getExtras().containsKey("vrec");
        isCollection = getIntent().getExtras().containsKey("collection");
        type = getIntent().getStringExtra("type");
        // imgcount defaults to 0, which leaves a type 2 gallery empty.
        imageCount = getIntent().getIntExtra("imgcount", 0);
        // The chosen entity is serialized with Gson and reparsed as a JSONObject, so that numbered
        // image keys can be read by name later. A JSONException only prints and leaves extraJson
        // null. photoUrl is the image drawn in the round head view and passed to PersonalActivity.
        if (isCity) {
            city = (City) getIntent().getSerializableExtra("city");
            try {
                extraJson = new JSONObject(GsonUtil.toJson(city));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            photoUrl = city.getPhoto();
        } else if (isDiscovery) {
            discovery = (Discovery) getIntent().getSerializableExtra("discovery");
            try {
                extraJson = new JSONObject(GsonUtil.toJson(discovery));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            photoUrl = discovery.getPhoto();
        } else if (isFollows) {
            follows = (Follows) getIntent().getSerializableExtra("follows");
            try {
                extraJson = new JSONObject(GsonUtil.toJson(follows));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            photoUrl = follows.getPhoto();
        } else if (isVrec) {
            vrec = (Vrec) getIntent().getSerializableExtra("vrec");
            try {
                extraJson = new JSONObject(GsonUtil.toJson(vrec));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            photoUrl = vrec.getPhoto();
        } else if (isCollection) {
            collection = (VrecCollection) getIntent().getSerializableExtra("collection");
            try {
                extraJson = new JSONObject(GsonUtil.toJson(collection));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            photoUrl = collection.getImgurl();
        }
        // The layout must be set before the keyboard listener is attached to the decor view and
        // before initViews looks up its views.
        setContentView(R.layout.activity_vrec_video);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                new KeyboardListener(getWindow().getDecorView()) {
                    @Override
                    public void onHeightChanged(int visibleHeight, int rootHeight) {
                        final ReplyDialogFragment dialog = replyDialog;
                        // Any IllegalStateException raised while moving or dismissing the dialog
                        // is caught and printed, so the layout callback does not end the activity.
                        try {
                            if (dialog != null) {
                                // offset is how much of the root view is hidden. For example, root
                                // 1920 and visible 1100 give 820, which moves the dialog above the
                                // keyboard. An offset of 200 or less is taken as a closed keyboard
                                // and dismisses the dialog.
                                int offset = rootHeight - visibleHeight;
                                if (offset > 200) {
                                    replyDialog.moveAboveKeyboardDelayed(offset);
                                } else {
                                    //隐藏评论框
                                    replyDialog.dismiss();
                                }
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                });
        prefs = SharedPreferencesUtil.getInstance(this, "YQTX");
        user = prefs.getUser();
        // Order matters: loadComments fills newsId, author, cover, videoUrl and status, which
        // initViews, setupMedia and the three query calls read, so it must run first. The queries
        // send nothing unless a user was stored at this point.
        loadComments(refreshFlag_);
        initViews();
        querySubscribe();
        queryCollection();
        queryPraised();
    }
    //图片、视频或图集
    private void setupMedia(View header) {
        System.out.println("=====>000");
        // type must be non-null. Value 1 shows a still image, 0 a video and 2 a gallery; any other
        // value leaves the header without media.
        if (type.equals("1")) {//图片
            photoView = ((ImageView) header.findViewById(R.id.iv_photo));
            // cover was set by loadComments. The source image is cached on disk and shown without
            // an animation.
            Glide.with(this)
                    .load(cover)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.color.status_bg_loading)
                    .dontAnimate()
                    .into(photoView);
        } else if (type.equals("0")){//视频
            // The player attaches to the header view that initViews later adds to the comment
            // list. This activity receives its play events.
            videoPlayer = new VideoPlayer(this, header);
            videoPlayer.setScaleType("fitParent");
            videoPlayer.setPlayerHeight(520,true);
            videoPlayer.setPlayerListener(this);
            // Before loading, the cover loader tags the ImageView with UrlUtil's key for the cover
            // URL. A null cover leaves the view untouched.
            videoPlayer.setCoverLoader(new VideoPlayer.PlayerCoverLoader() {
                @Override
                public void loadCover(ImageView imageView) {
                    if (cover != null) {
                        imageView.setTag(UrlUtil.getKey(cover));
                        ImageUtils.loadImage(VrecVideoActivity.this, imageView, CustomShapeView.Shape.RECTANGLE, cover);
                    }
                }
            });
            // orientation is in degrees from the device sensor. Exactly 0 hides the title and
            // bottom bars; any other reading, including the unknown value, shows them again.
            videoPlayer.setOrientationListener(new OrientationEventListener(this) {
                @Override
                public void onOrientationChanged(int orientation) {
                    if (orientation == 0) {
                        hideOtherViews();
                    } else {
                        showOtherViews();
                    }
                }
            });
            // String.valueOf turns a null video URL into the text null instead of throwing.
            if (isCity) {
                videoPlayer.play(String.valueOf(city.getVideourl()));
                Logger.log(String.valueOf(city.getVideourl()));
            } else if (isDiscovery) {
                videoPlayer.play(String.valueOf(discovery.getVideourl()));
                Logger.log(String.valueOf(discovery.getVideourl()));
            } else if (isFollows) {
                videoPlayer.play(String.valueOf(follows.getVideourl()));
                Logger.log(String.valueOf(follows.getVideourl()));
            } else if (isVrec) {
                videoPlayer.play(String.valueOf(vrec.getVideourl()));
                Logger.log(String.valueOf(vrec.getVideourl()));
            } else if (isCollection) {
                videoPlayer.play(String.valueOf(collection.getVideourl()));
            }
        }else if (type.equals("2")){
            // Example: imageCount 3 gives images = cover, img1, img2. A missing key only prints
            // the exception and skips that image, so the list can end up shorter than imageCount.
            if (imageCount > 0) {
                for (int i = 0; i < imageCount; i++) {
                    if (i == 0) {
                        images.add(cover);
                    } else {
                        try {
                            images.add(extraJson.getString("img" + i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                imageRecycler = (RecyclerView) header.findViewById(R.id.rv_image);
                imageRecycler.setHasFixedSize(true);
                // Three-column vertical grid, not reversed, with spacing added between items.
                gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
                imageAdapter = new ImageAdapter(this, imageRecycler);
                imageAdapter.setData(images);
                imageRecycler.setLayoutManager(gridLayoutManager);
                imageRecycler.setAdapter(imageAdapter);
                imageRecycler.setVisibility(View.VISIBLE);
                imageRecycler.addItemDecoration(new SpaceItemDecoration(10));
            }
        }
    }

    /**
     * 显示更多popupWindow
     * @param root
     */
    private void showMorePopup(View root) {
        // The popup is inflated and wired only once. Being focusable and having a background
        // drawable plus outside touch lets a tap outside it close it.
        if (morePopup == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_more_video, null);
            morePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            morePopup.setBackgroundDrawable(new ColorDrawable(0xffffffff));
            morePopup.setOutsideTouchable(true);
            secretText = (TextView) view.findViewById(R.id.tv_secret);
            deleteText = (TextView) view.findViewById(R.id.tv_delete);
            dismissText = (TextView) view.findViewById(R.id.tv_dismiss);
            secretText.setOnClickListener(this);
            deleteText.setOnClickListener(this);
            dismissText.setOnClickListener(this);
            //状态不为1时，隐藏公开按钮
            if (!status.equals("1")) {
                secretText.setVisibility(View.GONE);
            }
            morePopup.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        } else {
            morePopup.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        }
    }
    /**
     * 加载评论
     *
     */
    private void loadComments(final String flag) {
        // Every call copies the entity's fields into shared state again before requesting.
        // Collections have no status field and are treated as status 1.
        if (isCity) {
            newsId = String.valueOf(city.getId());
            shareUrl = "http://www.shortvideo.example/fastvideo.do?id=" + newsId + "&type=phone";
            author = String.valueOf(city.getAuthor());
            nickname = String.valueOf(city.getNickname());
            cover = String.valueOf(city.getCover());
            videoUrl = String.valueOf(city.getVideourl());
            status = String.valueOf(city.getStatus());
            Logger.log(newsId);
        } else if (isDiscovery) {
            newsId = String.valueOf(discovery.getId());
            shareUrl = "http://www.shortvideo.example/fastvideo.do?id=" + newsId + "&type=phone";
            author = String.valueOf(discovery.getAuthor());
            cover = String.valueOf(discovery.getCover());
            videoUrl = String.valueOf(discovery.getVideourl());
            status = String.valueOf(discovery.getStatus());
            nickname = String.valueOf(discovery.getNickname());
        } else if (isFollows) {
            newsId = String.valueOf(follows.getId());
            shareUrl = "http://www.shortvideo.example/fastvideo.do?id=" + newsId + "&type=phone";
            author = String.valueOf(follows.getAuthor());
            cover = String.valueOf(follows.getCover());
            videoUrl = String.valueOf(follows.getVideourl());
            status = String.valueOf(follows.getStatus());
            nickname = String.valueOf(follows.getNickname());
        } else if (isVrec) {
            newsId = String.valueOf(vrec.getId());
            shareUrl = "http://www.shortvideo.example/fastvideo.do?id=" + newsId + "&type=phone";
            author = String.valueOf(vrec.getAuthor());
            cover = String.valueOf(vrec.getCover());
            videoUrl = String.valueOf(vrec.getVideourl());
            status = String.valueOf(vrec.getStatus());
            nickname = String.valueOf(vrec.getNickName());
        } else if (isCollection) {
            newsId = String.valueOf(collection.getNewsId());
            shareUrl = "http://www.shortvideo.example/fastvideo.do?id=" + newsId + "&type=phone";
            author = String.valueOf(collection.getNewAuthor());
            cover = String.valueOf(collection.getCover());
            videoUrl = String.valueOf(collection.getVideourl());
            nickname = String.valueOf(collection.getNickName());
            status = "1";
        }
        // Refresh restarts at page 1 and resets pageCount to 1, so the guard below always lets the
        // first page through.
        if (flag.equals(refreshFlag_)) {
            page = 1;
            pageCount = 1;
        }
        // Example with a server pageCount of 3: refresh loads page 1 and leaves page at 2, and two
        // load-more calls fetch pages 2 and 3. A further call sends nothing, because page 4
        // exceeds 3.
        if (page <= pageCount) {
            NetworkManager networkManager = NetworkManager.getInstance(this);
            FormBody.Builder builder = networkManager.buildCommonParams();
            builder.add("commandtype","queryfastcomment");
            builder.add("newsid", newsId);
            // Four comments per page.
            builder.add("pageSize","4");
            builder.add("page", String.valueOf(page));
            networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                @Override
                public void onSuccess(String responseInfo) {
                    Logger.log(responseInfo);
                    if (!TextUtils.isEmpty(responseInfo)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo);
                            long rsp = jsonObject.getLong("ret");
                            String errorMsg = jsonObject.getString("msg");
                            // pageCount is read before ret is checked, so even a failed reply
                            // updates the paging limit. A missing key throws, and the rest of the
                            // handler is skipped.
                            pageCount = jsonObject.getInt("pageCount");
                            if (rsp == 1) {
                                // The comment array is read from the key fileds, spelled as in the
                                // server reply.
                                JSONArray jsonArray = jsonObject.getJSONArray("fileds");
                                comments = GsonUtil.fromJsonList(jsonArray.toString(), new TypeToken<List<VrecComment>>() {}.getType());
                                // An empty page shows the no-comments text and the bottom comment
                                // bar.
                                if (comments.size() == 0){
                                    noCommentText.setVisibility(View.VISIBLE);
                                    commentBar.setVisibility(View.VISIBLE);
                                } else {
                                    noCommentText.setVisibility(View.GONE);
                                }
                                if (comments != null) {
                                    // page advances only after a successful parse. A refresh
                                    // replaces the adapter data, while load-more appends to it.
                                    if (flag.equals(refreshFlag_)) {
                                        page++;
                                        commentAdapter.setData(comments);
                                    } else {
                                        page++;
                                        commentAdapter.addData(comments);
                                    }
                                }
                            } else {
                                Logger.log(errorMsg);
                                showToast("无数据");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Network failures are ignored. page is unchanged, so the next load-more asks for
                // the same page again.
                @Override
                public void onFailure(Request request, IOException e) {

                }
            });
        }
    }

    /**
     * 发表评论
     *
     * @param content
     */
    private void sendComment(String content) {
        // The user is re-read so that a login made since onCreate is used. With no stored user,
        // goLogin clears the login flag and switches to the login screen.
        user = prefs.getUser();
        if (user != null) {
            NetworkManager networkManager = NetworkManager.getInstance(this);
            FormBody.Builder builder = networkManager.buildCommonParams();
            builder.add("commandtype","addfastcomment");
            builder.add("userid", user.getId());
            builder.add("newsid", newsId);
            builder.add("content", content);
            networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                @Override
                public void onSuccess(String responseInfo) {
                    if (!TextUtils.isEmpty(responseInfo)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo);
                            long rsp = jsonObject.getLong("ret");
                            String errorMsg = jsonObject.getString("msg");
                            // On success the open reply dialog is closed and comments reload from
                            // page 1, so the new comment appears. The server message is shown
                            // whether or not ret is 1.
                            if (rsp == 1) {
                                if (replyDialog != null && replyDialog.getDialog() != null && replyDialog.getDialog().isShowing()) {
                                    //关闭回复框
                                    replyDialog.dismiss();
                                }
                                loadComments(refreshFlag_);
                            }
                            showToast(errorMsg);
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
            goLogin();
        }
    }

    /**
     * 记录视频日志
     * @param videoSign
     */
    private void reportVideoLog(final String videoSign) {
        // Fire-and-forget log. userId is added only for a logged-in user, and the reply is parsed
        // but not acted on.
        User user = prefs.getUser();
        NetworkManager networkManager = NetworkManager.getInstance(this);
        FormBody.Builder builder = networkManager.buildCommonParams();
        builder.add("commandtype","videoLog");
        if (user != null) {
            builder.add("userId", user.getId());
        }
        builder.add("refvideoid", newsId);
        // currentTime is in seconds and holds whatever onStop or a completed share captured last;
        // for example, 12500 ms of playback becomes 12.5.
        builder.add("currentTime", String.valueOf(currentTime));
        builder.add("author", author);
        builder.add("videoSign", videoSign);
        Logger.log("====> videoLog :" + videoSign);
        networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
            @Override
            public void onSuccess(String responseInfo) {
                Logger.log("====> videoLog :" + responseInfo);
                if (!TextUtils.isEmpty(responseInfo)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo);
                        jsonObject.getLong("ret");
                        jsonObject.getString("msg");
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
    }

    /**
     * 查询是否点赞
     */
    private void queryPraised() {
        // Runs only when a user was stored at onCreate. When ret is 1, isPraised selects the liked
        // or unliked icon; a parse error leaves the icon as laid out.
        if (user != null) {
            NetworkManager networkManager = NetworkManager.getInstance(this);
            FormBody.Builder builder = networkManager.buildCommonParams();
            builder.add("commandtype","queryfastpraised");
            builder.add("videoid", newsId);
            builder.add("videoauthor", author);
            builder.add("userid", user.getId());
            networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                @Override
                public void onSuccess(String responseInfo) {
                    Logger.log(responseInfo + "判断点赞");
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo);
                        long ret = jsonObject.getLong("ret");
                        String msg = jsonObject.getString("msg");
                        // getBoolean throws when isPraised is missing, so such a reply changes
                        // nothing even if ret is 1.
                        boolean isPraised = jsonObject.getBoolean("isPraised");
                        if (ret == 1) {
                            if (isPraised){
                                likeView.setImageResource(R.mipmap.dianzan02);
                            } else {
                                likeView.setImageResource(R.mipmap.dianzan);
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

    /**
     * 查询是否订阅
     */
    private void querySubscribe() {
        // Asks whether the stored user follows the author; cuserId is the author id set by
        // loadComments.
        if (user != null) {
            final NetworkManager networkManager = NetworkManager.getInstance(this);
            FormBody.Builder builder = networkManager.buildCommonParams();
            builder.add("commandtype","getFastSubscribe");
            builder.add("userId", user.getId());
            builder.add("cuserId", author);
            networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                @Override
                public void onSuccess(String responseInfo) {
                    Logger.log(responseInfo + "guanzhu");
                    if (!TextUtils.isEmpty(responseInfo)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo);
                            long ret = jsonObject.getLong("ret");
                            String msg = jsonObject.getString("msg");
                            boolean isSubscribe  = jsonObject.getBoolean("isSubscribe");
                            // Only a ret of 1 updates isSubscribed and the follow icon; otherwise
                            // both keep their previous values.
                            if (ret == 1) {
                                if (isSubscribe){
                                    Logger.log("以关注啊");
                                    followView.setImageResource(R.mipmap.guanzhuhong);
                                    isSubscribed = true;
                                } else {
                                    isSubscribed = false;
                                    Logger.log("没关注啊");
                                    followView.setImageResource(R.mipmap.jiaguanzhu01);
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
     * 查询是否收藏
     */
    private void queryCollection() {
        // Same pattern for collect state, keyed by newsId. Inside the callback a local
        // isCollection shadows the field of the same name, and only isCollected is written.
        if (user != null) {
            final NetworkManager networkManager = NetworkManager.getInstance(this);
            FormBody.Builder builder = networkManager.buildCommonParams();
            builder.add("commandtype","getFastCollection");
            builder.add("userId", user.getId());
            builder.add("newsId", newsId);
            networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                @Override
                public void onSuccess(String responseInfo) {
                    Logger.log(responseInfo + "收藏");
                    if (!TextUtils.isEmpty(responseInfo)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo);
                            long ret = jsonObject.getLong("ret");
                            String msg = jsonObject.getString("msg");
                            boolean isCollection = jsonObject.getBoolean("isCollection");
                            if (ret == 1) {
                                if (isCollection){
                                    isCollected = true;
                                    collectView.setImageResource(R.mipmap.collectliang);
                                } else {
                                    isCollected = false;
                                    collectView.setImageResource(R.mipmap.collect);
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
     * Restores the title and bottom bars; the orientation listener calls it for any reading other
     * than 0.
     */
    private void showOtherViews() {
        titleBar.setVisibility(View.VISIBLE);
        commentBar.setVisibility(View.VISIBLE);
        Logger.log("showOtherView");
    }

    /**
     * Hides the title bar, the bottom comment bar and the no-comments text when the orientation
     * reading is exactly 0.
     */
    private void hideOtherViews() {
        titleBar.setVisibility(View.GONE);
        commentBar.setVisibility(View.GONE);
        noCommentText.setVisibility(View.GONE);
        Logger.log("hideOtherView");
    }

    private void initViews() {
        // The header is inflated against the content view only for layout parameters and is not
        // attached. setupMedia fills its media part first, and the header joins the comment list
        // near the end of this method.
        final View header = LayoutInflater.from(this).inflate(R.layout.vrec_comment_header, ((ViewGroup) findViewById(android.R.id.content)), false);
        setupMedia(header);
        // The head view, bars and action icons come from the activity layout, while the counters,
        // time, introduction and location texts come from the header.
        headView = (ImageView) findViewById(R.id.iv_head_video);
        playVolumeText = (TextView) header.findViewById(R.id.tv_playvolume_video);
        createTimeText = (TextView) header.findViewById(R.id.tv_creattime_video);
        introText = (TextView) header.findViewById(R.id.tv_videointroduction);
        collectionCountText = (TextView) header.findViewById(R.id.tv_collectioncount);
        commentCountText = (TextView) header.findViewById(R.id.tv_commentcount);
        preciseText = (TextView) header.findViewById(R.id.tv_precise);
        titleBar = (LinearLayout) findViewById(R.id.ll_title_video);
        backView = (ImageView) findViewById(R.id.iv_back_video);
        followView = (ImageView) findViewById(R.id.iv_follow_video);
        likeView = (ImageView) findViewById(R.id.iv_like_video);
        shareView = (ImageView) findViewById(R.id.iv_share_video);
        moreView  = (ImageView) findViewById(R.id.iv_more_video);
        noCommentText = (TextView) findViewById(R.id.tv_iscomment);
        commentList = (XRecyclerView) findViewById(R.id.rv_vrec_video);
        commentBar = (LinearLayout) findViewById(R.id.bar_bottom_comment);
        writeCommentText = (TextView) findViewById(R.id.tv_write_comment);
        commentView = (ImageView) findViewById(R.id.iv_comment);
        collectView = (ImageView) findViewById(R.id.iv_collect);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        photoView = (ImageView)findViewById(R.id.iv_photo);
        // The separate comment icon is hidden; writing a comment goes through the write-comment
        // text instead.
        commentView.setVisibility(View.GONE);
        if (isCity) {
            // The count is concatenated with the suffix before String.valueOf runs, so the result
            // is just that joined string.
            playVolumeText.setText(String.valueOf(city.getPlayvolume() + "播放"));
            // daysSince returns text that must parse as an integer. A value of 0 shows the today
            // label, 5 shows five days ago, and a negative value leaves the layout's default text.
            int creattime = Integer.parseInt(DateUtil.daysSince(city.getCreatetime() + ""));
            if (creattime == 0) {
                createTimeText.setText("今天");
            } else if (creattime > 0) {
                createTimeText.setText(creattime + "天前");
            }
            // String.valueOf maps a null introduction to the text null, so this test catches a
            // missing introduction. The view then goes blank and the share title falls back to a
            // generic label.
            if (String.valueOf(city.getVideointroduction()).equals("null")) {
                introText.setText("");
                introduction = "视频";
            } else {
                if (city != null){
                    introText.setText(String.valueOf(city.getVideointroduction()));
                }
                introduction = String.valueOf(city.getVideointroduction());
            }
            collectionCountText.setText(String.valueOf(city.getCollectioncount() + "收藏"));
            commentCountText.setText(String.valueOf(city.getCommentcount() + "评论"));
            // A missing precise position hides the location text entirely.
            if (String.valueOf(city.getPreciseposition()).equals("null")) {
                preciseText.setVisibility(View.GONE);
            } else {
                preciseText.setText(String.valueOf(city.getPreciseposition()));
            }
            // CircleTransformation draws the avatar in a circle.
            Glide.with(this).load(String.valueOf(city.getPhoto())).transform(new CircleTransformation(this)).into(headView);
        } else if (isDiscovery) {
            playVolumeText.setText(String.valueOf(discovery.getPlayvolume() + "播放"));
            int creattime = Integer.parseInt(DateUtil.daysSince(discovery.getCreatetime() + ""));
            if (creattime == 0) {
                createTimeText.setText("今天");
            } else if (creattime > 0) {
                createTimeText.setText(creattime + "天前");
            }
            if (String.valueOf(discovery.getVideointroduction()).equals("null")) {
                introText.setText("");
                introduction = "视频";
            } else {
                introText.setText(String.valueOf(discovery.getVideointroduction()));
                introduction = String.valueOf(discovery.getVideointroduction());
            }
            collectionCountText.setText(String.valueOf(discovery.getCollectioncount() + "收藏"));
            commentCountText.setText(String.valueOf(discovery.getCommentcount() + "评论"));
            if (String.valueOf(discovery.getPreciseposition()).equals("null")) {
                preciseText.setVisibility(View.GONE);
            } else {
                preciseText.setText(String.valueOf(discovery.getPreciseposition()));
            }
            Glide.with(this).load(String.valueOf(discovery.getPhoto())).transform(new CircleTransformation(this)).into(headView);
        } else if (isFollows) {
            playVolumeText.setText(String.valueOf(follows.getPlayvolume() + "播放"));
            int creattime = Integer.parseInt(DateUtil.daysSince(follows.getCreatetime() + ""));
            if (creattime == 0) {
                createTimeText.setText("今天");
            } else if (creattime > 0) {
                createTimeText.setText(creattime + "天前");
            }
            if (String.valueOf(follows.getVideointroduction()).equals("null")) {
                introText.setText("");
                introduction = "视频";
            } else {
                introText.setText(String.valueOf(follows.getVideointroduction()));
                introduction = String.valueOf(follows.getVideointroduction());
            }
            collectionCountText.setText(String.valueOf(follows.getCollectioncount() + "收藏"));
            commentCountText.setText(String.valueOf(follows.getCommentcount() + "评论"));
            if (String.valueOf(follows.getPreciseposition()).equals("null")) {
                preciseText.setVisibility(View.GONE);
            } else {
                preciseText.setText(String.valueOf(follows.getPreciseposition()));
            }
            Glide.with(this).load(String.valueOf(follows.getPhoto())).transform(new CircleTransformation(this)).into(headView);
        } else if (isVrec) {
            playVolumeText.setText(String.valueOf(vrec.getPlayvolume() + "播放"));
            int creattime = Integer.parseInt(DateUtil.daysSince(vrec.getCreatetime() + ""));
            if (creattime == 0) {
                createTimeText.setText("今天");
            } else if (creattime > 0) {
                createTimeText.setText(creattime + "天前");
            }
            if (String.valueOf(vrec.getVideointroduction()).equals("null")) {
                introText.setText("");
                introduction = "视频";
            } else {
                introText.setText(String.valueOf(vrec.getVideointroduction()));
                introduction = String.valueOf(vrec.getVideointroduction());
            }
            collectionCountText.setText(String.valueOf(vrec.getCollectioncount() + "收藏"));
            commentCountText.setText(String.valueOf(vrec.getCommentcount() + "评论"));
            if (String.valueOf(vrec.getPreciseposition()).equals("null")) {
                preciseText.setVisibility(View.GONE);
            } else {
                preciseText.setText(String.valueOf(vrec.getPreciseposition()));
            }
            Glide.with(this).load(String.valueOf(vrec.getPhoto())).transform(new CircleTransformation(this)).into(headView);
        } else if (isCollection) {
            // Collections take the creation time from getCtime, never show a location, and take
            // the avatar from getImgurl.
            playVolumeText.setText(String.valueOf(collection.getPlayvolume() + "播放"));
            int creattime = Integer.parseInt(DateUtil.daysSince(collection.getCtime() + ""));
            if (creattime == 0) {
                createTimeText.setText("今天");
            } else if (creattime > 0) {
                createTimeText.setText(creattime + "天前");
            }
            if (String.valueOf(collection.getVideointroduction()).equals("null")) {
                introText.setText("");
                introduction = "视频";
            } else {
                introText.setText(String.valueOf(collection.getVideointroduction()));
                introduction = String.valueOf(collection.getVideointroduction());
            }
            collectionCountText.setText(String.valueOf(collection.getCollectioncount() + "收藏"));
            commentCountText.setText(String.valueOf(collection.getCommentcount() + "评论"));
            preciseText.setVisibility(View.GONE);
            Glide.with(this).load(String.valueOf(collection.getImgurl())).transform(new CircleTransformation(this)).into(headView);
        }
        writeCommentText.setOnClickListener(this);
        commentView.setOnClickListener(this);
        collectView.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        followView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        headView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        // loadComments sent its first request from onCreate before this adapter existed; its
        // callback uses commentAdapter and noCommentText when the reply arrives.
        commentAdapter = new VrecCommentAdapter(this, commentList);
        linearLayoutManager = new FullyLinearLayoutManager(this);
        commentList.setAdapter(commentAdapter);
        commentList.setLayoutManager(linearLayoutManager);
        // Pull-to-refresh is off, so only load-more paging fetches further comments.
        commentList.setPullRefreshEnabled(false);
        commentList.addHeaderView(header);
        // The more menu, which holds publish and delete, is shown only when the stored user is the
        // video's author.
        if (user != null) {
            if (user.getId().equals(author)) {
                moreView.setVisibility(View.VISIBLE);
            }
        }
        commentAdapter.setOnItemClickListener(new VrecCommentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // Deleting a comment requires the USER_STATUS flag.
                if (!prefs.getBoolean("USER_STATUS")) {
                    showToast("未登录");
                    return;
                }
                // The offset of 2 turns the list's child position into an index into the adapter
                // data; for example, position 2 maps to index 0, the first comment.
                int position = commentList.getChildAdapterPosition(view) - 2;
                Logger.log(String.valueOf(position));
                VrecComment comment = commentAdapter.getData().get(position);
                final String commentId = comment.getId();
                final String userId = comment.getUserId();
                Logger.log(user.getId() + "     " + author + "    " + userId + "判断作者！！！");
                // Either the commenter or the video author may delete; anyone else gets a toast.
                if (user.getId().equals(userId) || user.getId().equals(author)) {
                    final NetworkManager networkManager = NetworkManager.getInstance(VrecVideoActivity.this);
                    // The request body is built before the dialog opens. The confirm label sits on
                    // the negative button and sends it, while the positive button, labelled
                    // cancel, only closes the dialog.
                    final FormBody.Builder builder = networkManager.buildCommonParams();
                    builder.add("commandtype","delfastcomment");
                    builder.add("id", commentId);
                    builder.add("newsid", String.valueOf(newsId));
                    new AlertDialog.Builder(VrecVideoActivity.this)
                            .setTitle("提示")
                            .setMessage("是否删除评论")
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                                        @Override
                                        public void onSuccess(String responseInfo) {
                                            if (!TextUtils.isEmpty(responseInfo)) {
                                                Logger.log(responseInfo);
                                                try {
                                                    JSONObject json = new JSONObject(responseInfo);
                                                    long ret = json.getLong("ret");
                                                    String msg = json.getString("msg");
                                                    // After a successful delete the list reloads from
                                                    // page 1.
                                                    if (ret == 1) {
                                                        showToast(msg);
                                                        loadComments(refreshFlag_);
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
                            })
                            .setPositiveButton("取消", null)
                            .show();
                } else {
                    showToast("只能作者删除评论或删除自己的评论");
                }
            }
        });

        commentList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // loadMoreComplete is called right after the request starts, not when its reply
                // arrives. The bottom comment bar is made visible each time.
                loadComments(moreFlag_);
                commentList.loadMoreComplete();
                commentBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 添加点赞
     */
    private void addPraise() {
        // Sends a like only; nothing in this activity removes one. When ret is 1 the icon switches
        // to the liked image, and the server message is shown either way.
        final NetworkManager networkManager = NetworkManager.getInstance(this);
        FormBody.Builder builder = networkManager.buildCommonParams();
        builder.add("commandtype","addfastpraised");
        builder.add("videoid", newsId);
        builder.add("videoauthor", author);
        builder.add("userid", user.getId());
        networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
            @Override
            public void onSuccess(String responseInfo) {
                Logger.log(responseInfo);
                if (!TextUtils.isEmpty(responseInfo)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo);
                        long rsp = jsonObject.getLong("ret");
                        String errorMsg = jsonObject.getString("msg");
                        if (rsp == 1) {
                            showToast(errorMsg);
                            likeView.setImageResource(R.mipmap.dianzan02);
                        } else {
                            showToast(errorMsg);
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
     * 公开视频
     */
    private void publishVideo() {
        // Asks the server to make the video public. The success toast appears only when ret is 1
        // and the message equals the expected success text exactly.
        final NetworkManager networkManager = NetworkManager.getInstance(this);
        FormBody.Builder builder = networkManager.buildCommonParams();
        builder.add("commandtype","publicFastVideo");
        builder.add("id", newsId);
        networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
            @Override
            public void onSuccess(String responseInfo) {
                Logger.log(responseInfo);
                if (!TextUtils.isEmpty(responseInfo)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo);
                        long rsp = jsonObject.getLong("ret");
                        String errorMsg = jsonObject.getString("msg");
                        if (rsp == 1 && errorMsg.equals("公开成功")) {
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

    /**
     * 删除视频
     */

    private void deleteVideo() {
        // Deletion sends the cover and video URLs along with the post id and the user id.
        final NetworkManager networkManager = NetworkManager.getInstance(this);
        FormBody.Builder builder = networkManager.buildCommonParams();
        builder.add("commandtype","delFastVideo");
        builder.add("id", newsId);
        builder.add("userId",user.getId());
        builder.add("cover", cover);
        builder.add("videourl", videoUrl);
        networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
            @Override
            public void onSuccess(String responseInfo) {
                Logger.log(responseInfo);
                if (!TextUtils.isEmpty(responseInfo)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo);
                        long rsp = jsonObject.getLong("ret");
                        String errorMsg = jsonObject.getString("msg");
                        // On success the caller receives RESULT_OK with a boolean extra, and this
                        // screen closes.
                        if (rsp == 1 && errorMsg.equals("删除成功")) {
                            showToast("删除成功");
                            Intent intent = new Intent();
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
    /**
     * 用户、UP主关注/取消关注
     */
    private void toggleSubscribe() {
        // isSubscribed picks unfollow or follow, and neither path sends anything without a user.
        // After success, querySubscribe re-reads the state from the server instead of flipping it
        // locally, so the icon and flag match the server.
        if (isSubscribed) {
            if (user != null) {
                final NetworkManager networkManager = NetworkManager.getInstance(this);
                FormBody.Builder builder = networkManager.buildCommonParams();
                builder.add("commandtype","delfastsubscribe");
                builder.add("userid", user.getId());
                builder.add("cuserid", author);
                networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                    @Override
                    public void onSuccess(String responseInfo) {
                        Logger.log(responseInfo);
                        if (!TextUtils.isEmpty(responseInfo)) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseInfo);
                                long rsp = jsonObject.getLong("ret");
                                String errorMsg = jsonObject.getString("msg");
                                // Success is recognised only by ret 1 together with the exact
                                // unfollow message text.
                                if (rsp == 1 && errorMsg.equals("已取消关注")) {
                                    showToast(errorMsg);
                                    querySubscribe();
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
                final NetworkManager networkManager = NetworkManager.getInstance(this);
                FormBody.Builder builder = networkManager.buildCommonParams();
                builder.add("commandtype","addfastsubscribe");
                builder.add("userid", user.getId());
                builder.add("cuserid", author);
                // Follow requests carry type 1 and the follower's nickname.
                builder.add("type", String.valueOf(1));
                builder.add("nickname", user.getNickname());
                networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                    @Override
                    public void onSuccess(String responseInfo) {
                        Logger.log(responseInfo);
                        if (!TextUtils.isEmpty(responseInfo)) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseInfo);
                                long rsp = jsonObject.getLong("ret");
                                String errorMsg = jsonObject.getString("msg");
                                if (rsp == 1 && errorMsg.equals("关注成功")) {
                                    showToast("关注成功");
                                    querySubscribe();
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
     * 收藏/取消收藏
     */
    private void toggleCollect() {
        // isCollected picks remove or add. After ret 1 the server message is shown and
        // queryCollection refreshes the flag and the icon.
        if (isCollected) {
            if (user != null) {
                final NetworkManager networkManager = NetworkManager.getInstance(this);
                FormBody.Builder builder = networkManager.buildCommonParams();
                builder.add("commandtype","delfastcollection");
                builder.add("userid", user.getId());
                builder.add("newsid", newsId);
                networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                    @Override
                    public void onSuccess(String responseInfo) {
                        if (!TextUtils.isEmpty(responseInfo)) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseInfo);
                                long rsp = jsonObject.getLong("ret");
                                String errorMsg = jsonObject.getString("msg");
                                if (rsp == 1) {
                                    showToast(errorMsg);
                                    queryCollection();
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
                final NetworkManager networkManager = NetworkManager.getInstance(this);
                FormBody.Builder builder = networkManager.buildCommonParams();
                builder.add("commandtype","addfastcollection");
                builder.add("newsid", newsId);
                builder.add("newauthor", author);
                builder.add("userid", user.getId());
                networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                    @Override
                    public void onSuccess(String responseInfo) {
                        if (!TextUtils.isEmpty(responseInfo)) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseInfo);
                                long rsp = jsonObject.getLong("ret");
                                String errorMsg = jsonObject.getString("msg");
                                if (rsp == 1) {
                                    showToast(errorMsg);
                                    queryCollection();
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
     * Any previous dialog that is still added is removed in the same transaction that shows the
     * new one. The new instance is stored for the keyboard listener and sendComment.
     */
    private void showReplyDialog() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (replyDialog != null && replyDialog.isAdded()) {
            transaction.remove(replyDialog);
        }
        replyDialog = ReplyDialogFragment.getInstance();
        replyDialog.setReplyListener(this);
        replyDialog.show(transaction, "comment");
    }

    //  回复框回调
    @Override
    public void onReply(String content) {
        // Called by the reply dialog with the typed text, which goes to the server unchanged.
        sendComment(content);
    }

    /**
     * Clears the login flag, then opens the login screen and finishes this one.
     */
    private void goLogin() {
        prefs.setBoolean("USER_STATUS", false);
        openActivityAndFinish(LoginActivity.class, false);
    }

    @Override
    public void onPlayerReady() {

    }

    /**
     * 播放回调
     */
    @Override
    public void onPlay() {
        Logger.log("onPlay");
        commentList.scrollTo(0, 10000000);
    }

    @Override
    public void onPlayerStop() {

    }

    @Override
    public void onPlayerComplete() {

    }


    /**
     * Builds a one-key share: the introduction is the title and site, the app name is the text,
     * and the cover is the image. A completed share captures the player position in seconds, when
     * a player exists, and logs a share event.
     */
    private void share() {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(introduction);
        oks.setTitleUrl(shareUrl);
        oks.setText(getString(R.string.app_name));
        oks.setImageUrl(cover);
        oks.setUrl(shareUrl);
        oks.setComment("");
        oks.setSite(introduction);
        oks.setSiteUrl(shareUrl);
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                if (videoPlayer != null) {
                    // Photo and gallery posts have no player, so the last captured currentTime is
                    // sent.
                    currentTime = videoPlayer.getCurrentPosition() / 1000d;
                }
                reportVideoLog("share");

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {
            }
        });
        oks.show(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Writing a comment opens the reply dialog; login is checked only later, when
            // sendComment runs.
            case R.id.tv_write_comment:
                showReplyDialog();
                break;
            case R.id.iv_collect:
                // Collect, follow and like each require the USER_STATUS flag; without it only a
                // toast is shown.
                if (prefs.getBoolean("USER_STATUS")) {
                    toggleCollect();
                } else {
                    showToast("未登录");
                }
                break;
            case R.id.iv_back_video:
                finish();
                break;
            case R.id.iv_follow_video:
                if (prefs.getBoolean("USER_STATUS")) {
                    toggleSubscribe();
                } else {
                    showToast("未登录");
                }
                break;
            case R.id.iv_like_video:
                if (prefs.getBoolean("USER_STATUS")) {
                    addPraise();
                } else {
                    showToast("未登录");
                }
                break;
            case R.id.iv_more_video:
                 // The more icon is visible only when initViews found that the stored user is the
                 // author.
                 showMorePopup(view);
                break;
            case R.id.iv_share:
            case R.id.iv_share_video:
                share();
                break;
            case R.id.iv_head_video:
                // Opening the author's page needs both a stored user and the login flag. The
                // intent carries the author id, nickname and avatar URL.
                if (prefs.getUser() != null && prefs.getBoolean("USER_STATUS")) {
                    Intent intent = new Intent();
                    intent.putExtra("userid", author);
                    intent.putExtra("nickName", nickname);
                    intent.putExtra("photo", photoUrl);
                    intent.putExtra("intent", "vrec");
                    openActivity(PersonalActivity.class, intent, false);
                } else {
                    showToast("您还没有登录");
                }
                break;
            case R.id.tv_secret:
                // Publish and delete both close the popup, and delete asks for confirmation before
                // deleteVideo runs.
                publishVideo();
                morePopup.dismiss();
                break;
            case R.id.tv_delete:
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
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released first, then any captured position above zero is reported as
        // progress. onStop runs before this in the normal lifecycle and stores that position.
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        if (currentTime > 0) {
            reportVideoLog("videoSchedule");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape, the back key leaves full screen and is consumed instead of closing the
        // screen. videoPlayer is created only for type 0.
        if (keyCode == KeyEvent.KEYCODE_BACK && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            videoPlayer.exitFullScreen();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user is re-read on every resume, so a login or logout made on another screen is
        // seen.
        user = prefs.getUser();
        if (videoPlayer != null) {
            videoPlayer.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoPlayer != null) {
            // The position is saved in seconds before pausing, for example 65000 ms becomes 65.0,
            // for the progress log sent in onDestroy.
            currentTime = videoPlayer.getCurrentPosition() / 1000d;
            videoPlayer.pause();
        }
    }
}
