/*
 * Shows the personal tab: a header with avatar, nickname, follow, fans and collection counts and a
 * notice badge, above a column of menu items. The login flag "USER_STATUS" in the "YQTX"
 * preferences decides what appears. onResume fills the header from the stored user JSON, with a
 * MediaUser overriding photo and nickname when one exists, and then sends server requests for
 * counts and user type. onHiddenChanged repeats those requests and refreshes the cache-size label
 * whenever the tab becomes visible again. A single onClick routes every tap by view id, and most
 * destinations are gated by the login check.
 */
package com.dortanor.yuanqiutianxia.ui.my.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseActivity;
import com.dortanor.yuanqiutianxia.base.BaseFragment;
import com.dortanor.yuanqiutianxia.http.NetworkManager;
import com.dortanor.yuanqiutianxia.http.ResponseCallback;
import com.dortanor.yuanqiutianxia.database.dao.SqliteDao;
import com.dortanor.yuanqiutianxia.entity.MediaUser;
import com.dortanor.yuanqiutianxia.entity.User;
import com.dortanor.yuanqiutianxia.service.UAPPService;
import com.dortanor.yuanqiutianxia.ui.login.activity.LoginActivity;
import com.dortanor.yuanqiutianxia.ui.main.MainActivity;
import com.dortanor.yuanqiutianxia.ui.main.listener.TabSwitchListener;
import com.dortanor.yuanqiutianxia.ui.my.activity.CollectionActivity;
import com.dortanor.yuanqiutianxia.ui.my.activity.FeedBackActivity;
import com.dortanor.yuanqiutianxia.ui.my.activity.SettingActivity;
import com.dortanor.yuanqiutianxia.ui.my.entrance.activity.Entrance;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.activity.FansActivity;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.activity.FollowActivity;
import com.dortanor.yuanqiutianxia.ui.my.view.CustomHorizontalImageText;
import com.dortanor.yuanqiutianxia.ui.my.workmanage.activity.WorkmanageActivity;
import com.dortanor.yuanqiutianxia.ui.personal.activity.MessageListActivity;
import com.dortanor.yuanqiutianxia.ui.personal.activity.PersonalActivity;
import com.dortanor.yuanqiutianxia.ui.view.CustomShapeView;
import com.dortanor.yuanqiutianxia.ui.view.ToastUtils;
import com.dortanor.yuanqiutianxia.utils.SharedPreferencesUtil;
import com.dortanor.yuanqiutianxia.utils.ImageUtils;
import com.dortanor.yuanqiutianxia.utils.MediaUtils;
import com.dortanor.yuanqiutianxia.utils.GsonUtil;
import com.dortanor.yuanqiutianxia.utils.Logger;
import com.dortanor.yuanqiutianxia.utils.UrlUtil;
import com.dortanor.yuanqiutianxia.utils.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends BaseFragment implements View.OnClickListener {
    //上方布局
    private ImageView notificationIcon;
    /**
     * Badge holding the unread notice count from the ffscount reply; it is hidden with INVISIBLE,
     * so its layout space is kept.
     */
    private TextView redDotView;
    /**
     * Shown or hidden only by the "flag" field that loadUserType receives, or hidden when no
     * stored user exists.
     */
    private LinearLayout workManageLayout;
    private LinearLayout iconNameLayout;
    private ImageView photoView;
    private TextView nicknameView;
    private TextView followCountView;
    private TextView fansCountView;
    private TextView collectionCountView;

    //中间布局
    private CustomHorizontalImageText newActiveItem;
    private CustomHorizontalImageText newsShareItem;
    private CustomHorizontalImageText worksManageItem;
    private CustomHorizontalImageText messageItem;
    private CustomHorizontalImageText clearCacheItem;
    private CustomHorizontalImageText feedbackItem;
    private CustomHorizontalImageText checkUpdateItem;
    private CustomHorizontalImageText settingItem;

    /**
     * Assigned in onCreateView; the null checks elsewhere guard calls that could run before that
     * assignment.
     */
    private SharedPreferencesUtil prefs;

    /**
     * Cached in onCreateView and re-read on header clicks; the other methods fetch prefs.getUser()
     * again instead of using this field.
     */
    private User user;

    private LinearLayout followLayout;
    private LinearLayout fansLayout;
    private LinearLayout collectionLayout;

    /**
     * Single background thread used only for cache clearing, so two confirmed clears run one after
     * the other rather than at the same time.
     */
    private ExecutorService executor;

    /**
     * When set, the news-share item switches tabs through this listener instead of through a
     * fragment transaction.
     */
    private TabSwitchListener mainListener;

    /**
     * Shared object handed out by getInstance.
     */
    private static MyFragment instance;

    /**
     * Looks up every view from the inflated layout; it must run before bindClickListeners and
     * before any method that touches these fields.
     */
    private void initViews(View view) {
        //上方初始化
        notificationIcon = (ImageView) view.findViewById(R.id.iv_notification);
        notificationIcon.setOnClickListener(this);

        redDotView = (TextView) view.findViewById(R.id.tv_red_dot);
        iconNameLayout = (LinearLayout) view.findViewById(R.id.ll_icon_name);
        workManageLayout = (LinearLayout) view.findViewById(R.id.ll_work_manage);
        photoView = (ImageView) view.findViewById(R.id.iv_photo_icon);
        nicknameView = (TextView) view.findViewById(R.id.tv_nikename);
        followCountView = (TextView) view.findViewById(R.id.tv_followcount);
        followCountView.setOnClickListener(this);

        fansCountView = (TextView) view.findViewById(R.id.tv_fanscount);
        fansCountView.setOnClickListener(this);

        collectionCountView = (TextView) view.findViewById(R.id.tv_collectioncount);
        collectionCountView.setOnClickListener(this);

        //中间初始化
        worksManageItem = (CustomHorizontalImageText) view.findViewById(R.id.chit_works_manage);

        // When logged in, the counts start hidden and stay hidden until a successful ffscount
        // reply fills them and makes them visible, so stale or empty numbers never show.
        if (prefs != null && prefs.getBoolean("USER_STATUS")) {
            fansCountView.setVisibility(View.GONE);
            followCountView.setVisibility(View.GONE);
            collectionCountView.setVisibility(View.GONE);
        }

        newActiveItem = (CustomHorizontalImageText) view.findViewById(R.id.chit_new_active);
        newsShareItem = (CustomHorizontalImageText) view.findViewById(R.id.chit_news_share);
        clearCacheItem = (CustomHorizontalImageText) view.findViewById(R.id.chit_clear_cache);
        checkUpdateItem = (CustomHorizontalImageText) view.findViewById(R.id.chit_check_update);
        feedbackItem = (CustomHorizontalImageText) view.findViewById(R.id.chit_feedback);
        settingItem = (CustomHorizontalImageText) view.findViewById(R.id.chit_setting);


        followLayout = (LinearLayout) view.findViewById(R.id.ll_follow);
        followLayout.setOnClickListener(this);

        fansLayout = (LinearLayout) view.findViewById(R.id.ll_fans);
        fansLayout.setOnClickListener(this);

        collectionLayout = (LinearLayout) view.findViewById(R.id.ll_collection);
        collectionLayout.setOnClickListener(this);

        // Gets its listener here, while the remaining menu items are wired in bindClickListeners.
        messageItem = (CustomHorizontalImageText) view.findViewById(R.id.chit_message);
        messageItem.setOnClickListener(this);

    }


    /**
     * 显示更新对话框
     */
    private void showUpdateDialog(final String fileName, String newVersion, String desc, final String url) {
        // Builds the dialog from the dialog_update layout; fileName and url are final so the
        // update button's listener can capture them.
        final Dialog dialog = new Dialog(getContext(), R.style.dialog);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_update);

        TextView currentVersion = (TextView) window.findViewById(R.id.tv_current_version);
        TextView versionName = (TextView) window.findViewById(R.id.tv_new_version);
        TextView tvDesc = (TextView) window.findViewById(R.id.tv_dialog_desc);
        Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
        Button btnUpdate = (Button) window.findViewById(R.id.btn_update);

        // The current version comes from the installed app, and the new version and description
        // come from the server reply.
        currentVersion.setText("当前版本：" + NetworkUtil.getAppVersionName(getContext()));
        versionName.setText(newVersion);
        tvDesc.setText(desc);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //下载安装包
                Intent intent = new Intent(getContext(), UAPPService.class);
                intent.putExtra("fileName", fileName);
                intent.putExtra("url", url);
                getContext().startService(intent);
            }
        });

        dialog.show();
    }

    /**
     * Double-checked creation: the first call builds the fragment inside the class lock, and later
     * calls return that same object.
     */
    public static MyFragment getInstance() {
        if (instance == null) {
            synchronized (MyFragment.class) {
                if (instance == null) {
                    instance = new MyFragment();
                }
            }
        }
        return instance;
    }


    /**
     * 刷新用户的信息
     */
    private void refreshUserInfo() {

        // Logged-in path: the photo and name come from the stored USER_INFO JSON, except that a
        // stored MediaUser, when present, supplies both instead.
        if (prefs != null && prefs.getBoolean("USER_STATUS")) {
            User user = GsonUtil.fromJson(prefs.getString("USER_INFO"), User.class);
            MediaUser mediaUser = prefs.getMediaUser();

            if (user != null) {
                Logger.log(mediaUser == null ? user.getPhoto() : mediaUser.getPhoto());
                if (!TextUtils.isEmpty(mediaUser == null ? user.getPhoto() : mediaUser.getPhoto())) {
                    // Looks for a cached copy under the "/IMG" storage dir, named by the photo
                    // path's tail from its last slash. For a photo of "a/b/p.jpg" the substring is
                    // "/p.jpg", so the file is dir + separator + "/p.jpg". A photo path with no
                    // slash makes lastIndexOf return -1, and substring then throws.
                    Bitmap bitmap = BitmapFactory.decodeFile(NetworkUtil.getStorageDir(getContext(), "/IMG") + File.separator + (mediaUser == null ? user.getPhoto() : mediaUser.getPhoto()).substring(((mediaUser == null ? user.getPhoto() : mediaUser.getPhoto())).lastIndexOf("/"), (mediaUser == null ? user.getPhoto() : mediaUser.getPhoto()).length()));
                    if (bitmap != null) {
                        CustomShapeView shapeView = new CustomShapeView(bitmap, CustomShapeView.Shape.CIRCULAR);
                        photoView.setImageDrawable(shapeView);
                    } else {
                        // Cache miss: the view is tagged with the url key, the image is loaded
                        // circular and asynchronously, and the callback saves the bitmap under
                        // that key so the next refresh finds it on disk.
                        photoView.setTag(UrlUtil.getKey(mediaUser == null ? user.getPhoto() : mediaUser.getPhoto()));
                        ImageUtils.loadImageWithCallback(getContext(), photoView, CustomShapeView.Shape.CIRCULAR, mediaUser == null ? user.getPhoto() : mediaUser.getPhoto(), new ImageUtils.BitmapCallback() {
                            @Override
                            public void onBitmapReady(Bitmap bitmap, String key) {
                                ImageUtils.saveBitmapToFile(getContext(), bitmap, key);
                            }
                        });
                    }
                }

                // Which branch runs depends on the plain user's fields, while the displayed text
                // comes from the MediaUser when one exists; with neither a nickname nor a link
                // phone, the name view keeps its previous text.
                if (!TextUtils.isEmpty(user.getNickname())) {
                    nicknameView.setText(mediaUser == null ? user.getNickname() : mediaUser.getNickname());
                } else if (!TextUtils.isEmpty(user.getLinkphone())) {
                    nicknameView.setText(mediaUser == null ? user.getLinkphone() : mediaUser.getPhone());
                }

                // Both requests run only when the stored JSON parses to a user; their replies
                // update the views asynchronously.
                loadFollowCounts();
                loadUserType();

            }
        } else {
            // Logged-out state: default text and avatar, with counts and badge hidden.
            nicknameView.setText(getResources().getString(R.string.rorl));
            photoView.setImageResource(R.mipmap.headsculpture);
            fansCountView.setVisibility(View.GONE);
            followCountView.setVisibility(View.GONE);
            collectionCountView.setVisibility(View.GONE);
            redDotView.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * 加载用户类型，判断用户是不是自媒体用户
     */
    private void loadUserType() {
        // Checks whether the user is a media account. With no stored user the work-manage area is
        // hidden and no request is sent.
        User user = prefs.getUser();
        if (user != null) {
            NetworkManager networkManager = NetworkManager.getInstance(getContext());
            FormBody.Builder builder = networkManager.buildCommonParams();
            builder.add("commandtype", "qryUserType");
            builder.add("userid", user.getId());
            networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    Logger.log(result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        long ret = jsonObject.getLong("ret");
                        // Only ret 1 is acted on. A flag of "0" hides the area, "1" shows it, and
                        // any other value leaves it unchanged. A malformed reply is caught and
                        // only printed.
                        if (ret == 1) {

                            JSONObject fileds = jsonObject.getJSONObject("fileds");
                            String flag = fileds.getString("flag");
                            Logger.log(flag + "  用户类型");
                            if (flag.equals("0")) {
                                workManageLayout.setVisibility(View.GONE);
                            } else if (flag.equals("1")) {
                                workManageLayout.setVisibility(View.VISIBLE);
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
        } else {
            workManageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Registers this fragment as the listener for the header and menu items; the views must
     * already be found by initViews.
     */
    private void bindClickListeners() {
        iconNameLayout.setOnClickListener(this);
        photoView.setOnClickListener(this);
        nicknameView.setOnClickListener(this);

        newActiveItem.setOnClickListener(this);
        newsShareItem.setOnClickListener(this);
        clearCacheItem.setOnClickListener(this);
        checkUpdateItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        settingItem.setOnClickListener(this);
        worksManageItem.setOnClickListener(this);
    }

    /**
     * 切换到新闻页面
     */
    private void switchToNews() {
        // The listener path is preferred. The fallback hides this fragment and shows the one
        // tagged "news" in the same fragment manager.
        if (mainListener != null) {
            mainListener.onTabSwitch(MainActivity.TAB_NEWS);
        } else {
            Fragment newsFragment = getFragmentManager().findFragmentByTag("news");
            getFragmentManager().beginTransaction().hide(this).show(newsFragment).commit();
        }
    }

    /**
     * Returns the stored login flag and shows a toast when it is false, so callers can simply skip
     * their action.
     */
    private boolean checkLoggedIn() {
        boolean isLoggedIn = prefs.getBoolean("USER_STATUS");
        if (!isLoggedIn) {
            showToast("您还没有登录");
        }
        return isLoggedIn;
    }

    /**
     * 检查版本更新
     */
    private void checkUpdate() {
        NetworkManager networkManager = NetworkManager.getInstance(getContext());
        FormBody.Builder builder = networkManager.buildCommonParams();
        builder.add("commandtype", "checkversion");
        // The numeric version code is sent as a string form field.
        builder.add("versioncode", NetworkUtil.getAppVersionCode(getContext()) + "");
        networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                Logger.log(json);
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        long ret = jsonObject.getLong("ret");
                        String msg = jsonObject.getString("msg");
                        // Only ret 1 opens the update dialog; the server's msg is shown as a toast
                        // in both cases.
                        if (ret == 1) {
                            JSONObject fileds = jsonObject.getJSONObject("fileds");
                            String fileName = fileds.getString("appname");
                            String newVersion = fileds.getString("appversion");
                            String desc = fileds.getString("appdescribe");
                            String url = fileds.getString("url");
                            showUpdateDialog(fileName, newVersion, desc, url);

                        }
                        showToast(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // Any network failure is reported to the user as already being on the latest
                // version.
                ToastUtils.show(getContext(), "已经是最新版本", 1000);
            }
        });
    }

    /**
     * 加载关注，收藏，粉丝数量
     */
    private void loadFollowCounts() {
        // Loads the follow, fans and collection counts plus the notice count. With no stored user,
        // the login flag is cleared and LoginActivity is opened through openActivityAndFinish.
        User user = prefs.getUser();
        if (user != null) {
            NetworkManager nm = NetworkManager.getInstance(getContext());
            FormBody.Builder builder = nm.buildCommonParams();
            builder.add("commandtype", "ffscount");
            builder.add("userid", user.getId());
            nm.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    Logger.log(result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            long ret = jsonObject.getLong("ret");
                            String msg = jsonObject.getString("msg");
                            if (ret == 1) {
                                // Counts are shown exactly as the server sends them, as strings,
                                // and become visible only at this point.
                                followCountView.setText(jsonObject.getString("follow"));
                                fansCountView.setText(jsonObject.getString("fans"));
                                collectionCountView.setText(jsonObject.getString("collection"));
                                followCountView.setVisibility(View.VISIBLE);
                                fansCountView.setVisibility(View.VISIBLE);
                                collectionCountView.setVisibility(View.VISIBLE);

                                // Example: notice 3 gives a visible badge reading "3", while 0 or
                                // a negative value hides it. A missing "notice" key throws after
                                // the counts are already set, and the exception is caught below.
                                int count = jsonObject.getInt("notice");
                                if (count > 0) {
                                    redDotView.setText(String.valueOf(count));
                                    redDotView.setVisibility(View.VISIBLE);
                                } else {
                                    redDotView.setVisibility(View.INVISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    // Failure is only logged, so the counts keep whatever visibility and text they
                    // had.
                    Logger.log(e.getMessage());
                }
            });


        } else {
            prefs.setBoolean("USER_STATUS", false);
            openActivityAndFinish(LoginActivity.class, false);
        }
    }

    /**
     * Lets the hosting screen handle tab switches; see switchToNews.
     */
    public void setMainListener(TabSwitchListener mainListener) {
        this.mainListener = mainListener;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.log("onActivityCreated");
        // Created here, so the cache-clear action depends on this callback having run.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onClick(View v) {
        // Most cases call checkLoggedIn first; check-update, clear-cache and feedback work without
        // a login.
        switch (v.getId()) {

            case R.id.iv_photo_icon:    //头部
            case R.id.ll_icon_name:
            case R.id.tv_nikename:
                // Not logged in opens the login screen with a title extra. Logged in with a stored
                // user opens the personal page with nickname, id and photo, using MediaUser values
                // when present. Logged in without a stored user does nothing.
                user = prefs.getUser();
                if (!prefs.getBoolean("USER_STATUS")) {
                    Intent intent = new Intent();
                    intent.putExtra("title", getResources().getString(R.string.login));
                    openActivity(LoginActivity.class, intent, false);
                }else if (user != null&&prefs.getBoolean("USER_STATUS")) {//判断是否等于空
                    // Re-reads the user into a local that shadows the field for this branch.
                    User user = prefs.getUser();
                    MediaUser mediaUser = prefs.getMediaUser();
                    Intent intent = new Intent();
                    intent.putExtra("nickName", mediaUser == null ? user.getNickname() : mediaUser.getNickname());
                    intent.putExtra("userid", user.getId());
                    intent.putExtra("photo", mediaUser == null ? user.getPhoto() : mediaUser.getPhoto());
                    openActivity(PersonalActivity.class, intent, false);
                }
                break;
            case R.id.iv_notification:
                if (checkLoggedIn()) {
                    // The badge is hidden as soon as the notification entrance is opened; the next
                    // ffscount reply sets it again.
                    redDotView.setVisibility(View.INVISIBLE);
                    openActivityAndFinish(Entrance.class, false);
                }
                break;
            case R.id.tv_followcount:
            case R.id.ll_follow:
                if (checkLoggedIn()) {
                    Intent intent = new Intent();
                    // Follow and fans open with defaultPage 0 and 1 respectively.
                    intent.putExtra("defaultPage", 0);
                    openActivity(FollowActivity.class, intent, false);
                }
                break;
            case R.id.tv_fanscount:
            case R.id.ll_fans:
                if (checkLoggedIn()) {
                    Intent intent = new Intent();
                    intent.putExtra("defaultPage", 1);
                    openActivity(FansActivity.class, intent, false);
                }
                break;
            case R.id.tv_collectioncount:
            case R.id.ll_collection:
                if (checkLoggedIn()) {
                    openActivityAndFinish(CollectionActivity.class, false);
                }
                break;
            case R.id.chit_news_share:
                if (checkLoggedIn()) {
                    switchToNews();
                }
                break;
            //已登录时进入作品管理界面
            case R.id.chit_works_manage:
                // Unlike the other gated items, a logged-out tap here is ignored without a toast.
                User user = prefs.getUser();
                MediaUser mediaUser = prefs.getMediaUser();
                if (user != null&&prefs.getBoolean("USER_STATUS")){
                    Intent intent = new Intent();
                    intent.putExtra("nickName", mediaUser == null ? user.getNickname() : mediaUser.getNickname());
                    openActivity(WorkmanageActivity.class, intent, false);
                }
                break;
            case R.id.chit_message:
                if (!checkLoggedIn()) break;
                User userMessage = prefs.getUser();
                Intent messageIntent = new Intent();
                // Relies on prefs.getUser() returning a user whenever the login flag is true.
                messageIntent.putExtra("id", userMessage.getId());
                openActivity(MessageListActivity.class, messageIntent, false);
                break;
            case R.id.chit_check_update:
                checkUpdate();
                break;
            case R.id.chit_clear_cache:
                showDialog("提示", "确定要删除所有缓存吗？", new BaseActivity.DialogListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        // Clearing runs on the executor: it deletes all rows of t_article and
                        // t_article_detail, then clears the media cache. The label reset is posted
                        // to the UI thread because views must be changed there.
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                showToast("清除中…");
                                SqliteDao sqliteDao = new SqliteDao();
                                sqliteDao.deleteAll("t_article");
                                sqliteDao.deleteAll("t_article_detail");
                                MediaUtils.clearCache(getContext());
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        clearCacheItem.setTv_text("0KB");
                                    }
                                });
                                showToast("清除完成");
                            }
                        });

                    }
                });
                break;
            case R.id.chit_feedback:
                // Feedback opens regardless of login state.
                openActivityAndFinish(FeedBackActivity.class, false);
                break;
            case R.id.chit_setting:
                if (checkLoggedIn()) {
                    openActivityAndFinish(SettingActivity.class, false);
                }
                break;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // prefs must be assigned before initViews, which reads it to decide the initial count
        // visibility.
        prefs = SharedPreferencesUtil.getInstance(getContext(), "YQTX");
        user = prefs.getUser();
        // Inflated with a null root, so the layout is not attached here; the fragment manager
        // attaches the returned view.
        View contentView = inflater.inflate(R.layout.fragment_my, null, false);
        initViews(contentView);
        // Sends the user-type request early; its reply may arrive after the view is returned.
        loadUserType();
        bindClickListeners();
        return contentView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Shown: the status bar takes this tab's colour, the cache size is recomputed, and
            // counts and type are reloaded when logged in. Hidden: the default dark colour is
            // restored for the other tabs.
            StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.bar_my), false);
            clearCacheItem.setTv_text(MediaUtils.getCacheSize(getContext()));
            if (prefs != null && prefs.getBoolean("USER_STATUS")) {
                loadFollowCounts();
                loadUserType();
            }
        } else {
            StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.colorPrimaryDark), false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("onResume");
        // When logged in, refreshUserInfo already calls loadUserType, so this line sends a second
        // user-type request; when logged out it hides the work-manage area if no user is stored.
        refreshUserInfo();
        loadUserType();
    }
}
