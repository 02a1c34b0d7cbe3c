/*
 * Lets a user write an article in a rich text editor, pick a category, insert uploaded images, and
 * then publish it or save it as a draft. When the launch intent carries a "revise" extra, onCreate
 * loads the existing article and saving sends an update instead of an add. Content is held in a
 * field fed by the editor's change listener; the title is read when a save button is clicked.
 * Uploaded image URLs collect in coverUrls, and the first one becomes the cover. After a
 * successful save the activity returns RESULT_OK with refresh=true and finishes; back and cancel
 * return refresh=false.
 */
package com.dortanor.yuanqiutianxia.ui.my.workmanage.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseActivity;
import com.dortanor.yuanqiutianxia.entity.User;
import com.dortanor.yuanqiutianxia.http.NetworkManager;
import com.dortanor.yuanqiutianxia.http.ResponseCallback;
import com.dortanor.yuanqiutianxia.utils.ImageUtils;
import com.dortanor.yuanqiutianxia.utils.Logger;
import com.dortanor.yuanqiutianxia.utils.NetworkUtil;
import com.dortanor.yuanqiutianxia.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布页面
 */

public class ReleaseActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIcon;
    private TextView titleText;
    private ImageView rightIcon;
    private LinearLayout titleBar;
    private RichEditor editor;
    private ImageView bulletsIcon;
    private ImageView numbersIcon;
    private ImageView imageIcon;
    private User user;
    private Bitmap bitmap;
    private Button publishButton;
    private Button cancelButton;
    private EditText titleEdit;
    /**
     * URL from the most recent successful upload, also inserted into the editor.
     */
    private String uploadedUrl;
    /**
     * Updated on every editor change and by loadArticle, so an article that is loaded and then
     * saved unchanged still sends its text.
     */
    private String content;
    /**
     * Read from titleEdit only when publish or draft is clicked, just before validation.
     */
    private String title;
    private Spinner fieldSpinner;
    /**
     * Server category key chosen by updateFieldId from the spinner position.
     */
    private String fieldId;
    private ArrayAdapter<String> categoryAdapter;
    private int categoryIndex;
    /**
     * Status values sent to the server: "1" for publish and "2" for draft.
     */
    private String publishStatus = "1";
    private Button draftButton;
    private String draftStatus = "2";
    /**
     * The first element is sent as the cover; uploads are inserted at position coverCount.
     */
    private List<String> coverUrls = new ArrayList<>();
    /**
     * Counts the uploads in this session. It does not count a cover loaded by loadArticle.
     */
    private int coverCount = 0;
    private List<String> categories = new ArrayList<>();
    /**
     * Cover sent when coverUrls is empty.
     */
    private String defaultCover = "http://www.release-site.example/images/default_cover1.jpg";

    /**
     * 保存文章
     */
    private void saveArticle(String articleStatus, int articleType) {
        // Sends either an add (articleType 1) or an update (articleType 2, carrying the articleId
        // extra) with the user, category, title, HTML content, cover and status. It is called only
        // after isInputMissing passes.
        NetworkManager networkManager = NetworkManager.getInstance(this);
        FormBody.Builder params = networkManager.buildCommonParams();
        if (articleType == 1) {
            params.add("commandtype", "phoneArtAdd");
        } else if (articleType == 2) {
            params.add("commandtype", "phoneArtUpdate");
            params.add("artid", getIntent().getStringExtra("articleId"));
            params.add("isModify", "yes");
        }
        params.add("userid", user.getId());
        params.add("fieldid", fieldId);
        params.add("title", title);
        // Concatenating with "" would turn a null into the text "null", but isInputMissing has
        // already rejected empty content.
        params.add("content", content + "");
        Logger.log(content);
        // With no uploads and no loaded cover, the default cover is sent; otherwise the first URL
        // in coverUrls is sent.
        if (coverUrls.size() == 0) {
            params.add("cover", defaultCover);
        } else {
            params.add("cover", coverUrls.get(0));
        }
        params.add("status", articleStatus);

        networkManager.postForm(NetworkUtil.API_URL, params, new ResponseCallback() {

            @Override
            public void onSuccess(String result) {
                Logger.log(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Long ret = jsonObject.getLong("ret");
                    String msg = jsonObject.getString("msg");
                    // ret 1 means success. The two known messages are shown as toasts, and any
                    // other success message closes the page silently.
                    if (ret == 1) {
                        if (msg.equals("发表成功")) {
                            showToast("发表成功");
                        } else if (msg.equals("修改成功")) {
                            showToast("修改成功");
                        }
                        // refresh=true makes WorkmanageActivity forward the result to its work
                        // list.
                        Intent intent = new Intent();
                        intent.putExtra("refresh", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // On failure the server's message is shown and the page stays open, so the
                        // user can retry.
                        showToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                showToast(getString(R.string.con_service_fail));
            }
        });
    }

    /**
     * 加载文章编辑页面
     */
    private void loadArticle() {
        // Fetches the article to edit using the article_type, articleId and userId extras. On
        // success it fills the editor and title and records the existing cover; on failure it does
        // nothing.
        NetworkManager networkManager = NetworkManager.getInstance(this);
        FormBody.Builder params = networkManager.buildCommonParams();
        params.add("commandtype", "queryArticleDetail");
        params.add("article_type", getIntent().getStringExtra("article_type"));
        params.add("articleId", getIntent().getStringExtra("articleId"));
        params.add("userId", getIntent().getStringExtra("userId"));
        params.add("isModify", "yes");

        networkManager.postForm(NetworkUtil.API_URL, params, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.log(result);
                try {
                    JSONObject object = new JSONObject(result);
                    long ret = object.getLong("ret");
                    object.getString("msg");
                    if (ret == 1) {
                        // The article fields are read from the "fileds" key exactly as it is
                        // spelled in the response.
                        JSONObject article = object.getJSONObject("fileds");
                        content = article.getString("content");
                        editor.setHtml(content);
                        titleEdit.setText(article.getString("title"));
                        // Example: if the loaded cover is at [0] and the user then uploads one
                        // image, coverCount is 0, so that upload is inserted at [0] and becomes
                        // the sent cover.
                        if (!TextUtils.isEmpty(article.optString("cover1"))) {
                            coverUrls.add(article.getString("cover1"));
                        }
                        Logger.log(article.getString("content") + "    " + article.getString("title"));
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

    private void initViews() {
        backIcon = (ImageView) findViewById(R.id.iv_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        rightIcon = (ImageView) findViewById(R.id.iv_right);
        titleBar = (LinearLayout) findViewById(R.id.ll_title_bar);
        editor = (RichEditor) findViewById(R.id.mEditor);
        publishButton = (Button) findViewById(R.id.bt_publish);
        cancelButton = (Button) findViewById(R.id.bt_cancel);
        draftButton = (Button) findViewById(R.id.bt_draft);

        // Sizes, padding and an asset stylesheet are applied before any content is set.
        editor.setEditorHeight(200);
        editor.setEditorFontSize(22);
        editor.setPadding(10, 10, 10, 10);
        editor.loadCSS("file:///android_asset/img.css");
        // This listener is the only way typed content reaches the content field.
        editor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {

            @Override
            public void onTextChange(String text) {
                content = text;
            }
        });

        bulletsIcon = (ImageView) findViewById(R.id.action_insert_bullets);
        bulletsIcon.setOnClickListener(this);
        numbersIcon = (ImageView) findViewById(R.id.action_insert_numbers);
        numbersIcon.setOnClickListener(this);
        imageIcon = (ImageView) findViewById(R.id.action_insert_image);
        imageIcon.setOnClickListener(this);

        backIcon.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        draftButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        titleEdit = (EditText) findViewById(R.id.et_title);
        fieldSpinner = (Spinner) findViewById(R.id.sn_fieldid);
        // The list order must match the case numbers in updateFieldId, because only the spinner
        // position is mapped.
        categories.add("热点");
        categories.add("视频");
        categories.add("社会");
        categories.add("娱乐");
        categories.add("电影");
        categories.add("科技");
        categories.add("数码");
        categories.add("汽车");
        categories.add("体育");
        categories.add("财经");
        categories.add("军事");
        categories.add("国际");
        categories.add("时尚");
        categories.add("美食");
        categories.add("历史");
        categoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fieldSpinner.setAdapter(categoryAdapter);
        // Each selection stores the position and recomputes fieldId immediately.
        fieldSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                categoryIndex = position;
                updateFieldId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Maps a spinner position to the server's category key; for example, position 5 (科技) gives
     * "news_tech". A position outside 0 to 14 leaves fieldId unchanged.
     */
    private void updateFieldId() {
        switch (categoryIndex) {
            case 0:
                fieldId = "hotspot";
                break;
            case 1:
                fieldId = "video";
                break;
            case 2:
                fieldId = "news_society";
                break;
            case 3:
                fieldId = "news_entertainment";
                break;
            case 4:
                fieldId = "movie";
                break;
            case 5:
                fieldId = "news_tech";
                break;
            case 6:
                fieldId = "digital";
                break;
            case 7:
                fieldId = "news_car";
                break;
            case 8:
                fieldId = "news_sports";
                break;
            case 9:
                fieldId = "news_finance";
                break;
            case 10:
                fieldId = "news_military";
                break;
            case 11:
                fieldId = "news_world";
                break;
            case 12:
                fieldId = "news_fashion";
                break;
            case 13:
                fieldId = "news_food";
                break;
            case 14:
                fieldId = "news_history";
                break;
        }
    }

    /**
     * The title is checked before the content, so only the first missing field is reported, and a
     * true result blocks the save.
     */
    private boolean isInputMissing() {
        if (TextUtils.isEmpty(title)) {
            showToast("请输入标题");
            return true;
        }
        if (TextUtils.isEmpty(content)) {
            showToast("请输入内容");
            return true;
        }
        return false;
    }

    //选取图片
    public void pickImage() {

        // Request code 1 is the one onActivityResult handles as an image pick.
        Intent intentImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intentImage, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Image flow: decode the picked image, write it to image.jpg, upload that file, and on a
        // "success" state insert the URL into the editor and record it as a cover candidate.
        switch (requestCode) {
            case 1:
                showToast("正在上传图片...");
                if (data != null) {
                    Uri imageUri = data.getData();
                    try {
                        // If decoding throws, bitmap keeps any earlier value.
                        bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null) {
                        String imgFileName = "image.jpg";
                        // The upload reads the file back from the expected path below, and only
                        // when the save reports success and the file exists.
                        boolean saved = ImageUtils.saveBitmapToFile(this, bitmap, imgFileName);
                        if (saved) {
                            NetworkManager manager = NetworkManager.getInstance(this);

                            File file = new File(NetworkUtil.getStorageDir(this) + File.separator + "/IMG" + File.separator + "image.jpg");
                            if (file.exists()) {
                                manager.uploadFile(NetworkUtil.API_URL, "upload_file", file, user.getId(), new ResponseCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                        Logger.log(result);
                                        try {
                                            JSONObject object = new JSONObject(result);
                                            long ret = object.getLong("ret");
                                            object.getString("msg");
                                            // Both ret 1 and a data.state of "success" are needed;
                                            // either failure shows an error toast, and nothing is
                                            // inserted.
                                            if (ret == 1) {
                                                JSONObject uploadData = object.getJSONObject("data");
                                                String state = uploadData.getString("state");
                                                uploadedUrl = uploadData.getString("url");
                                                if ("success".equals(state)) {
                                                    editor.insertImage(uploadedUrl, "image");
                                                    // Example: the first upload goes to [0] and the
                                                    // second to [1], so the first image uploaded in this
                                                    // session is the one sent as the cover.
                                                    coverUrls.add(coverCount, uploadedUrl);
                                                    coverCount++;
                                                } else {
                                                    showToast("上传失败");
                                                }
                                            } else {
                                                showToast("上传失败");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Request request, IOException e) {
                                        showToast("图片上传失败");
                                    }
                                });
                            }

                        }
                    }
                }
        }
    }

    @Override
    public void onClick(View v) {
        // Publish and draft share one flow and differ only in the status they send; back and
        // cancel both return without saving.
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.bt_cancel:
                Intent intent = new Intent();
                // refresh=false tells the caller not to reload, even though the result code is
                // RESULT_OK.
                intent.putExtra("refresh", false);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.action_insert_bullets:
                // The editor gets focus before list formatting or image insertion, so the change
                // applies at the cursor.
                editor.focusEditor();
                editor.setBullets();
                break;
            case R.id.action_insert_numbers:
                editor.focusEditor();
                editor.setNumbers();
                break;
            case R.id.action_insert_image:
                editor.focusEditor();
                pickImage();
                break;
            case R.id.bt_publish:
                title = titleEdit.getText().toString();
                if (!isInputMissing()) {
                    // A "revise" extra switches saving from add (type 1) to update (type 2). This
                    // reads extras from the launch intent, which WorkmanageActivity fills with
                    // "work".
                    if (getIntent().getExtras().containsKey("revise")) {
                        saveArticle(publishStatus, 2);
                    } else {
                        saveArticle(publishStatus, 1);
                    }
                }
                break;
            // The same checks as publish, but saved with draft status "2".
            case R.id.bt_draft:
                title = titleEdit.getText().toString();
                if (!isInputMissing()) {
                    if (getIntent().getExtras().containsKey("revise")) {
                        saveArticle(draftStatus, 2);
                    } else {
                        saveArticle(draftStatus, 1);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release);
        // The stored user provides the user id for saving and uploading.
        SharedPreferencesUtil preferencesUtil = SharedPreferencesUtil.getInstance(this, "YQTX");
        user = preferencesUtil.getUser();
        initViews();
        // Edit mode loads the article after initViews, because loadArticle writes into the editor
        // and title views.
        if (getIntent().getExtras().containsKey("revise")) {
            loadArticle();
        }
    }
}
