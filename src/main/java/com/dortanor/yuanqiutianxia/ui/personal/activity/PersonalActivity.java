/*
 * Shows one user's profile page, with avatar, nickname, fan and follow counts, four tabbed
 * fragments and a follow-or-edit button. onCreate picks whose profile to show from the launching
 * intent: a Follow extra, a Fans extra, or a plain "userid" string. It stores that id in
 * currentUserId, which every request and click handler reuses. initViews binds views and fills
 * nickname and avatar from that same intent source, then refreshFollowState and loadFollowCounts
 * post form requests to NetworkUtil.API_URL and write into those views from their callbacks.
 * onResume reloads the avatar from a local file cache, but only when viewing your own profile.
 */
package com.dortanor.yuanqiutianxia.ui.personal.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseActivity;
import com.dortanor.yuanqiutianxia.entity.MediaUser;
import com.dortanor.yuanqiutianxia.entity.User;
import com.dortanor.yuanqiutianxia.http.NetworkManager;
import com.dortanor.yuanqiutianxia.http.ResponseCallback;
import com.dortanor.yuanqiutianxia.ui.my.activity.EditInfoActivity;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.activity.FansActivity;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.activity.FollowActivity;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.fans.entity.Fans;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.follow.entity.Follow;
import com.dortanor.yuanqiutianxia.ui.personal.fragment.ArticleFragment;
import com.dortanor.yuanqiutianxia.ui.personal.fragment.DiscussFragment;
import com.dortanor.yuanqiutianxia.ui.personal.fragment.VideoFragment;
import com.dortanor.yuanqiutianxia.ui.personal.fragment.VrecPerFragment;
import com.dortanor.yuanqiutianxia.ui.view.CustomShapeView;
import com.dortanor.yuanqiutianxia.ui.vrec.CircleTransformation;
import com.dortanor.yuanqiutianxia.ui.vrec.adapter.VrecpagerAdapter;
import com.dortanor.yuanqiutianxia.utils.GsonUtil;
import com.dortanor.yuanqiutianxia.utils.ImageUtils;
import com.dortanor.yuanqiutianxia.utils.Logger;
import com.dortanor.yuanqiutianxia.utils.NetworkUtil;
import com.dortanor.yuanqiutianxia.utils.SharedPreferencesUtil;
import com.dortanor.yuanqiutianxia.utils.UrlUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends BaseActivity implements View.OnClickListener {


    private ImageView headImage;              //头像
    private TextView fansTotalText;        //粉丝数
    private TextView vpFollowNumText;      //关注数
    private TextView nicknameText;            //昵称
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private TextView vpFansText;
    private TextView followNumText;
    private TextView editText;
    private TextView followText;
    private TextView fansText;

    private ImageView editButton;
    private ImageView messageButton;

    /**
     * Raw count strings from the "ffscount" response; each pair is shown as an "(a+b)" breakdown
     * and also summed into a total.
     */
    private String fansCount, vpFansCount, followCount, vpFollowCount;
    /**
     * True when the intent carries a "follow" extra; with fromFans it picks the nickname and
     * avatar source and turns off the cached-avatar path in updateAvatar.
     */
    private boolean fromFollow;
    private boolean fromFans;
    /**
     * Id of the profile on screen; comparing it with user.getId() is how every handler tells your
     * own profile from someone else's.
     */
    private String currentUserId;
    /**
     * Set only from the "issubscribed" intent extra; server answers update the button directly and
     * do not touch this field.
     */
    private boolean subscribed;
    /**
     * Logged-in user from the "YQTX" preferences; its id is sent as "userid" in the follow and
     * subscribe requests.
     */
    User user;
   Follow follow;
   Fans fans;

    private SharedPreferencesUtil preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = SharedPreferencesUtil.getInstance(this, "YQTX").getUser();
        preferences = SharedPreferencesUtil.getInstance(this, "YQTX");
        // getExtras() is dereferenced directly, so the launching intent must carry extras;
        // "follow" is tested before "fans", so when both are present the Follow object wins.
        fromFollow = getIntent().getExtras().containsKey("follow");
        fromFans = getIntent().getExtras().containsKey("fans");

        if (fromFollow) {
            Logger.log("1");
            follow = (Follow) getIntent().getSerializableExtra("follow");
            currentUserId = follow.getCuserid();
        }else if(fromFans){
            fans = (Fans) getIntent().getSerializableExtra("fans");
            currentUserId = fans.getCuserid();
            Logger.log(currentUserId+"   "+user.getId()+"    编辑");
        }
        else {
            Logger.log("2");
            // Fallback when neither object was passed: the caller supplies the id as a plain
            // "userid" string.
            currentUserId = getIntent().getStringExtra("userid");
        }
        // The layout must be set before initViews, because initViews looks up every view and the
        // two request methods below write into those views.
        setContentView(R.layout.activity_personal);
        initViews();
        // When no "issubscribed" extra exists, each of these two calls posts its own
        // getFastSubscribe request, and whichever response arrives last sets the button.
        refreshFollowState();
        loadFollowCounts();
        refreshFollowState();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the cached-avatar check happens on the first
        // display as well as on every return, for example from EditInfoActivity.
        updateAvatar(); //每次返回页面刷新头像
    }

    //根据缓存头像加载
    private void updateAvatar() {
        //从本地缓存中取得是否登录状态，是否是自己看自己，是否是上来的粉丝
        //1.是自己看自己，2不是从关注或粉丝进入，3已登录
        if (currentUserId.equals(user.getId()) && !fromFollow&&!fromFans&&preferences != null &&  preferences.getBoolean("USER_STATUS")) {

            // This local user shadows the field: it is parsed from the "USER_INFO" JSON, and a
            // stored MediaUser, when present, overrides both its nickname and photo below.
            User user = GsonUtil.fromJson(preferences.getString("USER_INFO"), User.class);
            MediaUser mediaUser = preferences.getMediaUser();

            if (user!=null){
                nicknameText.setText(mediaUser==null?user.getNickname():mediaUser.getNickname());
                Logger.log(mediaUser==null?user.getPhoto():mediaUser.getPhoto());
                if (!TextUtils.isEmpty(mediaUser==null?user.getPhoto():mediaUser.getPhoto())){

                // Cache file path: the storage directory for "/IMG", a separator, then the photo
                // URL's tail from its last "/", which keeps that slash; for "a/b.jpg" the tail is
                // "/b.jpg".
                Bitmap bitmap =BitmapFactory.decodeFile(NetworkUtil.getStorageDir(PersonalActivity.this,"/IMG")+File.separator+(mediaUser==null?user.getPhoto():mediaUser.getPhoto()).substring((mediaUser==null?user.getPhoto():mediaUser.getPhoto()).lastIndexOf("/"),(mediaUser==null?user.getPhoto():mediaUser.getPhoto()).length()));
                    // A decodable cached file is wrapped in a circular CustomShapeView and shown
                    // without any network load.
                    if(bitmap != null) {
                        CustomShapeView customShapeView = new CustomShapeView(bitmap, CustomShapeView.Shape.CIRCULAR);
                        headImage.setImageDrawable(customShapeView);
                    }else{
                        // On a cache miss, the view's tag is set to the UrlUtil.getKey value for
                        // the photo URL before the asynchronous load starts.
                        headImage.setTag(UrlUtil.getKey((mediaUser==null?user.getPhoto():mediaUser.getPhoto())));
                        ImageUtils.loadImageWithCallback(this, headImage, CustomShapeView.Shape.CIRCULAR, mediaUser==null?user.getPhoto():mediaUser.getPhoto(), new ImageUtils.BitmapCallback() {
                            @Override
                            public void onBitmapReady(Bitmap bitmap, String url) {
                                // The downloaded bitmap is saved through the application context,
                                // which outlives this activity.
                                ImageUtils.saveBitmapToFile(PersonalActivity.this.getApplicationContext(),bitmap,url);
                            }
                        });
                    }
            }
      }

        }
    }

    //网络请求用户的粉丝和关注人数
    private void loadFollowCounts() {
        NetworkManager networkManager = NetworkManager.getInstance(this);
        FormBody.Builder params = networkManager.buildCommonParams();
        // Asks for the counts of the profile being viewed, not the logged-in user, so the numbers
        // match whichever profile is shown.
        params.add("commandtype", "ffscount");
        params.add("userid", currentUserId);
        Logger.log("====>"+currentUserId);
        networkManager.postForm(NetworkUtil.API_URL, params, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                Logger.log(json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    Long ret = jsonObject.getLong("ret");
                    String msg = jsonObject.getString("msg");
                    // Only ret 1 updates the views; any other ret just logs msg, and the count
                    // views keep their layout text.
                    if (ret == 1L) {
                        fansCount = jsonObject.getString("fans");
                        vpFansCount = jsonObject.getString("vpfans");
                        followCount = jsonObject.getString("follow");
                        vpFollowCount = jsonObject.getString("vpfollow");
                        Logger.log(fansCount+" "+vpFansCount+" "+followCount+" "+vpFollowCount);
                        vpFollowNumText.setText("(" + followCount + "+" + vpFollowCount + ")");
                        vpFansText.setText("(" + fansCount + "+" + vpFansCount + ")");
                        // The two ints are added before the string is appended, so fans "3" and
                        // vpfans "4" show "7", not "34"; the next line's parentheses give the same
                        // left-to-right result.
                        fansTotalText.setText(Integer.valueOf(fansCount) + Integer.parseInt(vpFansCount) + "");
                        followNumText.setText((Integer.parseInt(followCount) + Integer.parseInt(vpFollowCount)) + "");
                    } else {
                        Logger.log(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure is only logged and leaves the counts unchanged.
                Logger.log("失败");
            }
        });
    }


    private ArticleFragment articleFragment;
    private VideoFragment videoFragment;
    private DiscussFragment discussFragment;
    private VrecPerFragment vrecFragment;
    /**
     * The insertion order in initViews is the tab order, and it is paired by position with the
     * R.array.perTab titles.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_personal));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        viewPager = (ViewPager) findViewById(R.id.vp_personal);
        tabLayout = (TabLayout) findViewById(R.id.tablayout_personal);
        toolbar = (Toolbar) findViewById(R.id.toolbar_personal);
        nicknameText = (TextView) findViewById(R.id.tvPer_nickname);   //昵称
        headImage = (ImageView) findViewById(R.id.iv_perhead);
        fansText = (TextView) findViewById(R.id.tv_fans);         //粉丝
        fansTotalText = (TextView) findViewById(R.id.tv_fannum);
        vpFansText = (TextView) findViewById(R.id.tv_fan2num);
        followText = (TextView) findViewById(R.id.tv_follow);
        followNumText = (TextView) findViewById(R.id.tv_folnum);
        vpFollowNumText = (TextView) findViewById(R.id.tv_fol2num);
        editText = (TextView) findViewById(R.id.tv_edit);
        toolbar.setNavigationIcon(R.mipmap.back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalActivity.this.finish();
            }
        });
        editText.setOnClickListener(this);
        followText.setOnClickListener(this);
        followNumText.setOnClickListener(this);
        vpFollowNumText.setOnClickListener(this);
        fansText.setOnClickListener(this);
        fansTotalText.setOnClickListener(this);
        vpFansText.setOnClickListener(this);


        articleFragment = new ArticleFragment();
        videoFragment = new VideoFragment();
        vrecFragment = new VrecPerFragment();
        discussFragment = new DiscussFragment();

        fragments.add(articleFragment);
        fragments.add(videoFragment);
        fragments.add(vrecFragment);
        fragments.add(discussFragment);
        String[] titles = getResources().getStringArray(R.array.perTab);
        VrecpagerAdapter adapter = new VrecpagerAdapter(getSupportFragmentManager(), fragments, titles);
        // A limit of 3 with four pages keeps every fragment alive once created, so switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        // Builds one tab per adapter page and keeps tab selection and paging in step.
        tabLayout.setupWithViewPager(viewPager);

        // For each intent source the avatar goes through Glide as a bitmap cropped by
        // CircleTransformation, with a loading-colour placeholder, an error icon and no fade
        // animation.
        if (fromFollow) {
            // Reads the same Follow extra again, because onCreate stored it only in the field.
            follow = (Follow) getIntent().getSerializableExtra("follow");
            // getNickName takes priority over getNickname; when both are empty the nickname is
            // cleared to "".
            if (TextUtils.isEmpty(follow.getNickName())) {
                if(!TextUtils.isEmpty(follow.getNickname())) {
                    nicknameText.setText(follow.getNickname());
                }else{
                    nicknameText.setText("");
                }
            } else {
                nicknameText.setText(follow.getNickName());
            }
            //取得头像并设置
            Glide.with(this)
                    .load(follow.getPhoto())
                    .asBitmap()
                    .transform(new CircleTransformation(this))
                    .error(android.R.drawable.stat_notify_error)
                    .placeholder(R.color.status_bg_loading)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .into(headImage);
        }else if(fromFans){
            fans=(Fans) getIntent().getSerializableExtra("fans");
            if (TextUtils.isEmpty(fans.getNickName())) {
                if(!TextUtils.isEmpty(fans.getNickname())) {
                    nicknameText.setText(fans.getNickname());
                }else{
                    nicknameText.setText("");
                }
            } else {
                nicknameText.setText(fans.getNickName());
            }
            //取得头像并设置
            Glide.with(this)
                    .load(fans.getPhoto())
                    .asBitmap()
                    .transform(new CircleTransformation(this))
                    .error(android.R.drawable.stat_notify_error)
                    .placeholder(R.color.status_bg_loading)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .into(headImage);
        }else {
            // Plain-id launches take the nickname from the "nickName" extra; the avatar is loaded
            // only when a "photo" extra is non-empty, otherwise the layout default stays.
            nicknameText.setText(getIntent().getStringExtra("nickName"));
            if (!TextUtils.isEmpty(getIntent().getStringExtra("photo"))){
                Glide.with(this)
                        .load(getIntent().getStringExtra("photo"))
                        .asBitmap()
                        .transform(new CircleTransformation(this))
                        .error(android.R.drawable.stat_notify_error)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.color.status_bg_loading)
                        .dontAnimate()
                        .into(headImage);
            }

        }
        // These two buttons are bound after the source branches and are not in the click list
        // above, but share the same onClick.
        editButton = (ImageView) findViewById(R.id.iv_edit);
        editButton.setOnClickListener(this);
        messageButton = (ImageView) findViewById(R.id.iv_message);
        messageButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // tv_fans has no body and falls through, so all three fan views open FansActivity for
            // the viewed profile's id.
            case R.id.tv_fans:

            case R.id.tv_fannum:
            case R.id.tv_fan2num: {
                Intent intent=new Intent();
                intent.putExtra("id",currentUserId);
                openActivity(FansActivity.class,intent,false);
            }
            break;
            // The empty block falls through as well, so tv_follow opens FollowActivity just like
            // the two count views.
            case R.id.tv_follow: {
            }
            case R.id.tv_folnum:
            case R.id.tv_fol2num: {
                Intent intent=new Intent();
                intent.putExtra("id",currentUserId);
                openActivity(FollowActivity.class,intent,false);
            }
            break;

            // The same button edits your own profile (request code 1) and otherwise follows or
            // unfollows the viewed user.
            case R.id.iv_edit: {
                //判断是否是自己的界面
                if (currentUserId.equals(user.getId())) {
                    openActivityForResult(EditInfoActivity.class, 1);

                } else {
                     handleFollowClick();
                }
            }
            break;
            // Your own profile opens the message list keyed by your id; another profile opens a
            // conversation with you as "originatorid", them as "replyid" and the launching
            // intent's "nickName".
            case R.id.iv_message: {
                Intent intent=new Intent();
                intent.putExtra("id",user.getId());
                if(currentUserId.equals(user.getId())){
                    openActivity(MessageListActivity.class,intent,false);
                }else{
                    Intent intent2=new Intent();
                    intent2.putExtra("originatorid",user.getId());
                    intent2.putExtra("replyid",currentUserId);
                    intent2.putExtra("nickName",getIntent().getStringExtra("nickName"));
                    openActivity(MessageActivity.class,intent2,false);
                }
            }
            break;
        }
    }

    private void handleFollowClick() {
        // The "intent" extra picks the request pair: "news" uses addfollow and delfollow, "vrec"
        // uses the fast-subscribe pair, and any other value does nothing.
        String wherelistener = getIntent().getStringExtra("intent");
        if (wherelistener.equals("news")) {
            // The button label stands in for the follow state: "已关注" means already followed, so a
            // click undoes it, and any other label means follow.
            if (editText.getText().equals("已关注")) {
                unfollowUser();
            } else {
                followUser();
            }

        } else if (wherelistener.equals("vrec")) {
            if (editText.getText().equals("已关注")) {
                cancelFastSubscribe();
            } else {
                addFastSubscribe();
            }
        }
    }


    /**
     * Posts delfastsubscribe for the viewed user; success requires both ret 1 and the exact msg
     * "已取消关注", and any other answer or a failure stays silent.
     */
    private void cancelFastSubscribe() {
        NetworkManager manager = NetworkManager.getInstance(this);
        FormBody.Builder params = manager.buildCommonParams();
        params.add("commandtype", "delfastsubscribe");
        params.add("userid", user.getId());
        params.add("cuserid", currentUserId);
        manager.postForm(NetworkUtil.API_URL, params, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                Logger.log(json);
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        long ret = jsonObject.getLong("ret");
                        String msg = jsonObject.getString("msg");
                        if (ret == 1L && msg.equals("已取消关注")) {
                            showToast(msg);
                            // Removing the extra forces refreshFollowState to ask the server;
                            // otherwise it would redraw from the stale "issubscribed" value.
                            getIntent().removeExtra("issubscribed");
                            refreshFollowState();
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
     * The "news" unfollow with type "2": on ret 1 it sets the label and icon directly instead of
     * re-querying, and msg is toasted whatever ret is.
     */
    private void unfollowUser() {
        NetworkManager manager = NetworkManager.getInstance(this);
        FormBody.Builder params = manager.buildCommonParams();
        params.add("commandtype", "delfollow");
        params.add("userid", user.getId());
        params.add("cuserid", currentUserId);
        params.add("type", "2");

        manager.postForm(NetworkUtil.API_URL, params, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {

                try {
                    if (!TextUtils.isEmpty(json)) {
                        Logger.log(json);
                        JSONObject jsonObject = new JSONObject(json);
                        long ret = jsonObject.getLong("ret");
                        String msg = jsonObject.getString("msg");
                        Logger.log("ret= " + ret);
                        if (ret == 1) {
                            editText.setText("+关注");
                            editButton.setImageResource(R.mipmap.jiaguanzhu);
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
    }

    /**
     * Mirror of unfollowUser with "addfollow": ret 1 switches to the followed label and icon, and
     * msg is toasted in every parsed case.
     */
    private void followUser() {
        NetworkManager manager = NetworkManager.getInstance(this);
        FormBody.Builder params = manager.buildCommonParams();
        params.add("commandtype", "addfollow");
        params.add("userid", user.getId());
        params.add("cuserid", currentUserId);
        params.add("type", "2");

        manager.postForm(NetworkUtil.API_URL, params, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {

                try {
                    if (!TextUtils.isEmpty(json)) {
                        Logger.log(json);
                        JSONObject jsonObject = new JSONObject(json);
                        long ret = jsonObject.getLong("ret");
                        String msg = jsonObject.getString("msg");
                        Logger.log("ret= " + ret);
                        if (ret == 1) {
                            editText.setText("已关注");
                            editButton.setImageResource(R.mipmap.yiguanzhu);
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
    }

    private void refreshFollowState() {

        // A caller-supplied "issubscribed" extra is trusted without a request; this branch never
        // shows the "编辑" label, even on your own profile.
        if (getIntent().getExtras().containsKey("issubscribed")) {

            subscribed = getIntent().getBooleanExtra("issubscribed", false);
            if (subscribed) {
                editText.setText("已关注");
                editButton.setImageResource(R.mipmap.yiguanzhu);
            } else {
                editText.setText("+关注");
                editButton.setImageResource(R.mipmap.jiaguanzhu);
            }
        } else

        {
            // With no user loaded, no request is sent and the button keeps its layout text.
            if (user != null) {
                NetworkManager manager = NetworkManager.getInstance(this);
                FormBody.Builder params = manager.buildCommonParams();
                params.add("commandtype", "getFastSubscribe");
                // This command uses the camel-case keys "userId" and "cuserId", unlike the
                // lowercase keys of the other requests; keep them exactly as written.
                params.add("userId", user.getId());
                params.add("cuserId", currentUserId);
                manager.postForm(NetworkUtil.API_URL, params, new ResponseCallback() {
                    @Override
                    public void onSuccess(String json) {

                        Logger.log(json+"guanzhu");
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                long ret = jsonObject.getLong("ret");
                                String msg = jsonObject.getString("msg");
                                // isSubscribe is read before ret is checked, so a response without
                                // that key throws, is caught, and leaves the button unchanged.
                                boolean isSubscribed = jsonObject.getBoolean("isSubscribe");
                                if (ret == 1L) {
                                    if (isSubscribed) {
                                        Logger.log("以关注啊");
                                        editText.setText("已关注");
                                        editButton.setImageResource(R.mipmap.yiguanzhu);
                                    } else {
                                        Logger.log("没关注啊");
                                        // A "not subscribed" answer for your own id shows the edit
                                        // label and icon instead of the follow ones.
                                        if(currentUserId.equals(user.getId())) {
                                            editText.setText("编辑");
                                            editButton.setImageResource(R.mipmap.bianji);
                                        }else{
                                            editText.setText("+关注");
                                            editButton.setImageResource(R.mipmap.jiaguanzhu);
                                        }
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
    }

    /**
     * The "vrec" follow posts addfastsubscribe with type "1"; only ret 1 with msg "关注成功" counts,
     * and then the extra is dropped and the state re-queried, as in cancelFastSubscribe.
     */
    private void addFastSubscribe() {
        NetworkManager manager = NetworkManager.getInstance(this);
        FormBody.Builder builder = manager.buildCommonParams();
        builder.add("commandtype", "addfastsubscribe");
        builder.add("userid", user.getId());
        builder.add("cuserid", currentUserId);
        builder.add("type", String.valueOf(1));
        manager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                Logger.log(json);
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        long ret = jsonObject.getLong("ret");
                        String msg = jsonObject.getString("msg");
                        if (ret == 1L && msg.equals("关注成功")) {
                            showToast("关注成功");
                            getIntent().removeExtra("issubscribed");
                            refreshFollowState();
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
