/*
 * Lets the user pick photos or videos from the device, preview one, take a new photo, or gather up
 * to 40 photos into a strip that is turned into a GIF, and then moves on to the share screen or
 * the cover screen. initData must run first: it binds every view, builds the adapters and starts
 * two background queries that fill photoList and videoList. Those lists, currentType, currentPath
 * and selectedPaths are shared by the adapters, the click handlers and the camera result.
 * photoLayout being visible means single-preview mode; the selected strip being shown means
 * multi-select mode. The adapters report back through MediaPickListener and the host activity
 * through ModeListener.
 */
package com.dortanor.yuanqiutianxia.ui.video.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseFragmentNew;
import com.dortanor.yuanqiutianxia.ui.decoration.RecycleViewDivider;
import com.dortanor.yuanqiutianxia.ui.video.activity.VCamaraActivity;
import com.dortanor.yuanqiutianxia.ui.video.activity.VideoCoverActivity;
import com.dortanor.yuanqiutianxia.ui.video.activity.VideoShareActivity;
import com.dortanor.yuanqiutianxia.ui.video.entity.Media;
import com.dortanor.yuanqiutianxia.ui.video.listener.MediaPickListener;
import com.dortanor.yuanqiutianxia.utils.GifUtil;
import com.dortanor.yuanqiutianxia.utils.Logger;
import com.dortanor.yuanqiutianxia.utils.MediaUtils;
import com.dortanor.yuanqiutianxia.utils.TimeFormatter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileLoadFragment extends BaseFragmentNew implements MediaPickListener {
    /**
     * Tag used only for logging the camera result code.
     */
    private final String logTag = "FileLoadActivity";

    private ImageView closeButton;
    private TextView nextButton;

    private TextView spinnerTitle;
    private ImageView spinnerArrow;

    private ImageView previewImage;
    private RecyclerView mediaRecycler;
    private RecyclerView typeRecycler;
    private RelativeLayout photoLayout;
    private RecyclerView selectedRecycler;
    private TextView photoVideoTab;

    private GridLayoutManager gridLayoutManager;

    private MediaAdapter mediaAdapter;
    private SelectedImageAdapter selectedAdapter;
    private CoverTypeAdapter coverTypeAdapter;

    /**
     * Media kinds: 0 shows the photo list and 1 the video list; TYPE_VIDEO is also the value
     * passed to ModeListener.switchMode.
     */
    private final int TYPE_PHOTO = 0;
    private final int TYPE_VIDEO = 1;

    /**
     * Paths picked in multi-select mode, in tap order, and the input to GIF creation; duplicates
     * are allowed because nothing checks before adding.
     */
    private List<String> selectedPaths = new ArrayList<>();

    private final String photoLabel = "照片";
    private final String videoLabel = "视频";

    /**
     * Volatile because the loader callbacks read it off the main thread to decide whether their
     * list is the one on screen.
     */
    private volatile int currentType = TYPE_PHOTO;

    /**
     * Replaced wholesale by the loader callbacks, not appended to, so a reader sees either the old
     * list or the new one.
     */
    private List<Media> photoList = new ArrayList<>();
    private List<Media> videoList = new ArrayList<>();

    /**
     * Path shown in the preview and sent on by the next button; an empty string means nothing is
     * chosen, which TextUtils.isEmpty checks catch.
     */
    private String currentPath = "";

    private ModeListener modeListener;

    private ExecutorService executor;

    /**
     * Target file handed to the camera app; onActivityResult reads it back, so it must survive
     * activity recreation through the saved-state bundle.
     */
    private File captureFile = null;

    /**
     * The tag argument is not used; each call returns a fresh fragment with no arguments.
     */
    public static FileLoadFragment newInstance(String tag) {
        return new FileLoadFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this restore, captureFile would be null when the photo result arrives and the
        // result handler could not find the picture.
        if (savedInstanceState != null) {// 拍照期间页面被重建：恢复照片文件
            captureFile = (File) savedInstanceState.getSerializable("captureFile");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the capture target so that onCreate can restore it if the page is rebuilt while
        // the camera app is open.
        outState.putSerializable("captureFile", captureFile);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fileload;
    }

    /**
     * Called by the camera cell at the head of the media grid; in photo mode it opens the system
     * camera, and in video mode it hands off to the host through modeListener, which
     * setModeListener must have set.
     */
    @Override
    public void onCameraClick() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            if (currentType == TYPE_PHOTO) {
                // Files go under a fixed folder in external storage, named by second-resolution
                // timestamp, for example 20240101_120000.jpg; two captures in the same second
                // reuse the same name.
                File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zdkj/pictures/");

                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String date = sDateFormat.format(new Date());
                captureFile = new File(dir, date + ".jpg");

                // The parent folders and an empty file are created up front so the camera app has
                // a place to write; an IOException is only printed, and the intent is still sent.
                if (!captureFile.exists()) {
                    captureFile.getParentFile().mkdirs();
                    try {
                        captureFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
                // Request code 213 marks a photo capture; onActivityResult uses it to add the new
                // picture to the grid.
                startActivityForResult(intent, 213);
            } else {
                modeListener.switchMode(TYPE_VIDEO);
            }

        } else {
            Toast.makeText(getContext(), "sdcard不可用", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Called when a row of the type picker is tapped, with index 0 for photos and 1 for videos; it
     * closes the picker, restores the single-preview layout and swaps the grid to the chosen list.
     */
    @Override
    public void onSelectIndex(int index) {
        photoLayout.setVisibility(View.VISIBLE);

        selectedRecycler.setVisibility(View.GONE);

        mediaRecycler.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);

        typeRecycler.setVisibility(View.GONE);

        // 270 degrees marks the picker as closed; the spinner click handlers compare against this
        // exact value to decide which way to toggle.
        spinnerArrow.setRotation(360-90);


        if (index == 0) {
            // The tab that enters multi-select mode is shown only for photos, so GIF building
            // never sees video paths from it.
            photoVideoTab.setVisibility(View.VISIBLE);

            // Preview defaults to the first item of the list, matching the MediaAdapter highlight,
            // which starts at position 1.
            if (photoList != null && photoList.size() > 0)
                currentPath = photoList.get(0).getPath();
            else
                currentPath = "";
            mediaAdapter.setMedia(photoList);
            spinnerTitle.setText("照片");
            currentType = TYPE_PHOTO;
        } else {
            photoVideoTab.setVisibility(View.GONE);

            if(videoList!=null && videoList.size()>0)
                currentPath = videoList.get(0).getPath();
            else
                currentPath = "";

            mediaAdapter.setMedia(videoList);
            spinnerTitle.setText("视频");
            currentType = TYPE_VIDEO;
        }

        // The error drawable differs by type so that a failed load shows a photo or video
        // placeholder to match the current list.
        if (currentType == TYPE_PHOTO) {
            Glide.with(getContext()).load(Uri.fromFile(new File(currentPath))).error(R.mipmap.none_img).crossFade().into(previewImage);
        } else {
            Glide.with(getContext()).load(Uri.fromFile(new File(currentPath))).error(R.mipmap.none_video).crossFade().into(previewImage);
        }

    }

    /**
     * Grid taps arrive here with the tapped Media; in single-preview mode the tap only changes the
     * preview, and in multi-select mode it appends to the strip.
     */
    @Override
    public void onSelectMedia(Media media) {
        currentPath = media.getPath();

        if(photoLayout.getVisibility() == View.VISIBLE) {
            // Memory cache is skipped and priority raised so the big preview reloads straight from
            // the file on each tap.
            Glide.with(getContext()).load(Uri.fromFile(new File(currentPath))
            ).placeholder(R.color.status_bg_loading).skipMemoryCache(true).crossFade().dontAnimate().priority(Priority.HIGH).into(previewImage);
        }else {
            // The strip holds at most 40 paths; at 40, a further tap only shows a toast and the
            // list stays unchanged.
            if(selectedPaths.size() < 40) {
                selectedPaths.add(currentPath);
                // The strip scrolls to the newest entry so the added image stays in view.
                selectedRecycler.scrollToPosition(selectedPaths.size() - 1);
                selectedAdapter.notifyDataSetChanged();
            }else {
                showToast("最多只能选40张图片哦");
            }
        }
    }

    @Override
    public void initData() {
        // The pool lives for the view's lifetime and is shut down in onDestroyView; the two media
        // queries below run on it side by side.
        executor = Executors.newCachedThreadPool();

        closeButton = (ImageView) contentView.findViewById(R.id.iv_back);
        closeButton.setImageResource(R.mipmap.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing asks for confirmation first; only confirming finishes the host activity,
                // and cancelling leaves everything as it was.
                showConfirmDialog("操作确认", "作品尚未保存，确认要取消吗?", new BaseFragmentNew.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        getActivity().finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });


        spinnerTitle = (TextView) contentView.findViewById(R.id.spinner_title);
        spinnerArrow = (ImageView) contentView.findViewById(R.id.spinner_point);

        // The title and the arrow share one toggle: at 270 degrees it opens the type picker and
        // hides the grid, preview and toolbar buttons; at any other rotation it closes the picker
        // and restores single-preview mode.
        spinnerTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("spinner_point.getRotation():" + spinnerArrow.getRotation());

                if (spinnerArrow.getRotation() == 360-90) {
                    spinnerArrow.setRotation(90);

                    photoLayout.setVisibility(View.GONE);

                    selectedRecycler.setVisibility(View.GONE);
                    mediaRecycler.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE keeps the toolbar buttons' space, so the title
                    // does not move while the picker is open.
                    nextButton.setVisibility(View.INVISIBLE);
                    closeButton.setVisibility(View.INVISIBLE);
                    typeRecycler.setVisibility(View.VISIBLE);
                } else {
                    spinnerArrow.setRotation(360-90);

                    photoLayout.setVisibility(View.VISIBLE);

                    selectedRecycler.setVisibility(View.GONE);
                    mediaRecycler.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                    typeRecycler.setVisibility(View.GONE);
                }
            }
        });

        spinnerArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("spinner_point.getRotation():" + spinnerArrow.getRotation());

                if (spinnerArrow.getRotation() == 360-90) {
                    spinnerArrow.setRotation(90);

                    photoLayout.setVisibility(View.GONE);

                    selectedRecycler.setVisibility(View.GONE);
                    mediaRecycler.setVisibility(View.GONE);
                    nextButton.setVisibility(View.INVISIBLE);
                    closeButton.setVisibility(View.INVISIBLE);
                    typeRecycler.setVisibility(View.VISIBLE);
                } else {
                    spinnerArrow.setRotation(360-90);

                    photoLayout.setVisibility(View.VISIBLE);

                    selectedRecycler.setVisibility(View.GONE);
                    mediaRecycler.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                    typeRecycler.setVisibility(View.GONE);
                }
            }
        });


        nextButton = (TextView) contentView.findViewById(R.id.tv_btn_name);
        nextButton.setText("下一步");
        nextButton.setVisibility(View.VISIBLE);
        // In single-preview mode the chosen item goes on at once; otherwise the strip is turned
        // into a GIF on a new worker thread.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (photoLayout.getVisibility() == View.VISIBLE) {
                    if (!TextUtils.isEmpty(currentPath)) {

                        // A single photo goes straight to the share screen with type 1, an empty
                        // filePath and the photo as coverPath, the same extras the GIF path sends.
                        if (currentType == TYPE_PHOTO) {
                            Intent intent = new Intent();
                            intent.putExtra("type", 1);
                            intent.putExtra("filePath", "");
                            intent.putExtra("coverPath", currentPath);
                            navigateTo(VideoShareActivity.class, intent, true);
                        } else {

                            // Videos must report a nonzero size of at most 15 after dividing bytes
                            // by 1024 twice, that is 15 MB; a size of 0 is rejected too.
                            if (MediaUtils.getFileSizeByPath(currentPath) != 0 && MediaUtils.getFileSizeByPath(currentPath) / 1024 / 1024 <= 15) {
                                Intent intent = new Intent();
                                intent.putExtra("filePath", currentPath);
                                navigateTo(VideoCoverActivity.class, intent, true);
                            } else {
                                showToast("文件大小超出限制");
                            }
                        }

                    } else {
                        // With nothing chosen, the toast names photos or videos to match the list
                        // on screen.
                        if(currentType == TYPE_PHOTO )
                            showToast("请选择图片");
                        else
                            showToast("请选择视频");
                    }
                } else {
                    new Thread(processTask).start();
                }
            }
        });

        photoLayout = (RelativeLayout) contentView.findViewById(R.id.rl_photo);
        photoVideoTab = (TextView) contentView.findViewById(R.id.tv_photo_video);


        // Horizontal strip of paths picked in multi-select mode, fed straight from selectedPaths.
        selectedRecycler = (RecyclerView) contentView.findViewById(R.id.rv_img_video);
        selectedAdapter = new SelectedImageAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        selectedRecycler.setAdapter(selectedAdapter);
        selectedRecycler.setLayoutManager(linearLayoutManager);

        // Vertical two-row picker for photos and videos; this fragment is its listener, so taps
        // come back through onSelectIndex.
        typeRecycler = (RecyclerView) contentView.findViewById(R.id.rv_photo_or_video);
        LinearLayoutManager verticalManager = new LinearLayoutManager(getContext());
        coverTypeAdapter = new CoverTypeAdapter(getContext());
        coverTypeAdapter.setListener(this);

        typeRecycler.setLayoutManager(verticalManager);
        typeRecycler.setAdapter(coverTypeAdapter);
        typeRecycler.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL));

        // Entering multi-select mode seeds the strip with the photo now previewed, so the first
        // GIF frame is the current preview.
        photoVideoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(currentPath)) {
                    photoLayout.setVisibility(View.GONE);

                    selectedRecycler.setVisibility(View.VISIBLE);
                    selectedPaths.add(currentPath);
                    selectedAdapter.notifyDataSetChanged();
                } else {
                    showToast("请选择图片");
                }
            }
        });

        previewImage = (ImageView) contentView.findViewById(R.id.iv_preview);
        mediaRecycler = (RecyclerView) contentView.findViewById(R.id.rv_img);
        // The grid adapter reports camera taps and media taps back to this fragment through
        // MediaPickListener.
        mediaAdapter = new MediaAdapter(getActivity());
        mediaAdapter.setListener(this);
        mediaRecycler.setAdapter(mediaAdapter);


        // Four columns, matching the quarter-screen-width cells built by the view holders.
        gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        mediaRecycler.setLayoutManager(gridLayoutManager);
        mediaRecycler.addItemDecoration(new GridSpacingDecoration(10));

        executor.submit(new Runnable() {
            @Override
            public void run() {
                MediaUtils.getInstance().queryImages(getContext(), false, new MediaUtils.MediaLoadCallback() {
                    @Override
                    public void onMediaLoaded(final List<Media> mediaList) {
                        // The list is stored even when videos are on screen, so switching to
                        // photos later through onSelectIndex finds it ready.
                        photoList = mediaList;

                        // Only the list for the type on screen updates currentPath and the views,
                        // so a late photo result cannot overwrite a video preview.
                        if (currentType == TYPE_PHOTO) {
                            if (mediaList != null && mediaList.size() > 0) {
                                currentPath = mediaList.get(0).getPath();
                            } else {
                                currentPath = "";
                            }

                            // View updates are posted to the main thread, and getActivity is
                            // called while the fragment is still expected to be attached.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The page may close while the query runs; without this check
                                    // Glide and the adapter would be used after detaching.
                                    if (!isAdded()) {// 页面已关闭
                                        return;
                                    }
                                    Glide.with(getContext()).load(Uri.fromFile(new File(currentPath))).placeholder(R.color.status_bg_loading).skipMemoryCache(true)
                                            .crossFade().error(R.mipmap.none_img).into(previewImage);


                                    mediaAdapter.setMedia(mediaList);
                                }
                            });
                        }

                    }

                    @Override
                    public void onFoldersLoaded(HashMap<String, List<Media>> folders) {
                    }
                });
            }
        });


        executor.submit(new Runnable() {
            @Override
            public void run() {
                MediaUtils.getInstance().queryVideos(getContext(), false, new MediaUtils.MediaLoadCallback() {
                    @Override
                    public void onMediaLoaded(final List<Media> mediaList) {
                        // Same flow as the photo query, but for videos and their placeholder
                        // image.
                        videoList = mediaList;
                        if (currentType == TYPE_VIDEO) {

                            if (mediaList != null && mediaList.size() > 0) {
                                currentPath = mediaList.get(0).getPath();
                            } else {
                                currentPath = "";
                            }

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAdded()) {// 页面已关闭
                                        return;
                                    }
                                    Glide.with(getContext()).load(Uri.fromFile(new File(currentPath))).skipMemoryCache(true).error(R.mipmap.none_video).crossFade().into(previewImage);
                                    mediaAdapter.setMedia(mediaList);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFoldersLoaded(HashMap<String, List<Media>> folders) {
                    }
                });
            }
        });

    }

    /**
     * Built once on first use and reused; only read or changed on the main thread, through the
     * posts below.
     */
    Dialog progressDialog = null;

    /**
     * Posts to the main thread because processTask calls it from a worker thread; the dialog
     * cannot be cancelled by touching outside it.
     */
    private void showProgress(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog == null) {
                    progressDialog = new Dialog(getContext(), R.style.dialog);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Returning true for BACK eats the key, so the dialog stays up until
                            // hideProgress closes it.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                return true;
                            }
                            return false;
                        }
                    });

                    progressDialog.getWindow().setContentView(R.layout.dialog_progress);
                }

                progressDialog.show();
            }
        });
    }

    /**
     * Posted to the main thread as well; dismiss runs only when the dialog exists and is showing,
     * so a call before any showProgress does nothing.
     */
    private void hideProgress(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Runs on its own thread: it shows the progress dialog, asks GifUtil to build a file from
     * selectedPaths with the value 1500, and on success goes to the share screen with the new file
     * as coverPath.
     */
    Runnable processTask = new Runnable() {
        @Override
        public void run() {
            showProgress();
            GifUtil.createGif(selectedPaths, 1500, new GifUtil.GifCallback() {
                @Override
                public void onFailure() {
                    // The dialog is hidden on both outcomes, since the back key is blocked while
                    // it is showing.
                    hideProgress();
                    showToast("图片视频制作失败");
                }

                @Override
                public void onSuccess(File processedFile) {
                    hideProgress();
                    currentPath = processedFile.getAbsolutePath();

                    // The media-scanner broadcast asks the system to index the new file so it
                    // shows in galleries and in later media queries.
                    Intent savePathIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    savePathIntent.setData(Uri.fromFile(new File(currentPath)));
                    getContext().sendBroadcast(savePathIntent);

                    Intent intent = new Intent();
                    intent.putExtra("type", 1);
                    intent.putExtra("filePath", "");
                    intent.putExtra("coverPath", currentPath);
                    navigateTo(VideoShareActivity.class, intent, true);
                }
            });
        }
    };

    /**
     * Takes the activity that handles switching to video capture; onCameraClick in video mode uses
     * it.
     */
    public void setModeListener(VCamaraActivity modeListener) {
        this.modeListener = modeListener;
    }


    //竖向视频、照片切换
    class CoverTypeAdapter extends RecyclerView.Adapter {

        private Context context;
        private MediaPickListener listener;

        public CoverTypeAdapter(Context context) {
            this.context = context;
        }

        public void setListener(MediaPickListener listener) {
            this.listener = listener;
        }

        class CoverTypeHolder extends RecyclerView.ViewHolder {

            private ImageView coverImage;
            private TextView labelText;
            private TextView countText;

            public CoverTypeHolder(View itemView) {
                super(itemView);
                coverImage = (ImageView) itemView.findViewById(R.id.iv_cover);
                labelText = (TextView) itemView.findViewById(R.id.tv_label);
                countText = (TextView) itemView.findViewById(R.id.tv_count);
            }
        }

        @Override
        public int getItemCount() {
            return 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            CoverTypeHolder coverTypeHolder = (CoverTypeHolder) holder;

            coverTypeHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured position is 0 or 1 and maps straight to the photo or video
                    // branch in onSelectIndex.
                    listener.onSelectIndex(position);
                }
            });

            if (position == 0) {
                coverTypeHolder.labelText.setText(photoLabel);
                if (photoList != null && photoList.size() > 0) {
                    // The thumbnail is the first item of the list and the count is the list size;
                    // an empty or missing list shows a default image and 0.
                    Glide.with(context).load(Uri.fromFile(new File(photoList.get(0).getPath()))).error(R.mipmap.def_video).into(coverTypeHolder.coverImage);
                    coverTypeHolder.countText.setText(String.valueOf(photoList.size()));
                } else {
                    Glide.with(context).load(R.mipmap.def_img).error(R.mipmap.def_img).into(coverTypeHolder.coverImage);
                    coverTypeHolder.countText.setText(String.valueOf(0));
                }

            } else {
                coverTypeHolder.labelText.setText(videoLabel);
                if (videoList != null && videoList.size() > 0) {
                    Glide.with(context).load(Uri.fromFile(new File(videoList.get(0).getPath()))).error(R.mipmap.def_video).into(coverTypeHolder.coverImage);

                    coverTypeHolder.countText.setText(String.valueOf(videoList.size()));
                } else {
                    Glide.with(context).load(R.mipmap.def_video).error(R.mipmap.def_video).into(coverTypeHolder.coverImage);
                    coverTypeHolder.countText.setText(String.valueOf(0));
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_pov, parent, false);
            return new CoverTypeHolder(view);
        }
    }


    //选中图片列表
    class SelectedImageAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return selectedPaths.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            SelectedImageHolder selectedImageHolder = (SelectedImageHolder) holder;
            Glide.with(getActivity()).load(Uri.fromFile(new File(selectedPaths.get(position)))).into(selectedImageHolder.imageView);
            // Numbers start at 1, so the first strip image reads 1.
            selectedImageHolder.numberText.setText(String.valueOf(position + 1));

            selectedImageHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time; notifyDataSetChanged afterwards
                    // rebinds every row, so the remaining listeners get their new positions.
                    selectedPaths.remove(position);

                    // Removing the last image leaves multi-select mode and brings back the single
                    // preview.
                    if (selectedPaths.size() == 0) {
                        photoLayout.setVisibility(View.VISIBLE);
                        selectedRecycler.setVisibility(View.GONE);
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_imgs_video, parent, false);
            return new SelectedImageHolder(view);
        }
    }

    class SelectedImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView deleteButton;
        public TextView numberText;

        public SelectedImageHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_img);
            deleteButton = (ImageView) itemView.findViewById(R.id.iv_del);
            numberText = (TextView) itemView.findViewById(R.id.tv_number);
        }
    }

    //媒体列表
    class MediaAdapter extends RecyclerView.Adapter {

        private Context context;
        /**
         * Adapter position of the highlighted cell; it starts at 1, the first media item, and
         * setMedia and addMedia do not reset it.
         */
        private int selectedPosition = 1;
        private MediaPickListener listener;
        /**
         * Owned copy filled through setMedia, so later changes to photoList or videoList do not
         * reach the grid until setMedia runs again.
         */
        private List<Media> mediaList;

        public void setListener(MediaPickListener listener) {
            this.listener = listener;
        }

        public MediaAdapter(Context context) {
            this.context = context;
            this.mediaList = new ArrayList<>();
        }

        /**
         * Puts a new item first, right after the camera cell; for example, a new photo becomes
         * position 1 and every older item moves down by one.
         */
        public void addMedia(Media media) {
            if (mediaList != null) {
                mediaList.add(0, media);
            }
            notifyDataSetChanged();
        }

        /**
         * Clears and refills the owned list; a null list leaves only the camera cell.
         */
        public void setMedia(List<Media> list) {
            mediaList.clear();
            if (list != null) {
                mediaList.addAll(list);
            }

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // One extra slot for the camera cell; an empty list still yields a count of 1.
            return mediaList != null ? mediaList.size() + 1 : 1;
        }

        // view type 0 is the camera entry at the head of the list, 1 is a media item
        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof CameraHolder) {
                CameraHolder cameraHolder = (CameraHolder) holder;
                Glide.with(context).load(R.mipmap.xj).into(cameraHolder.imageView);
            } else if (holder instanceof MediaItemHolder) {
                MediaItemHolder mediaItemHolder = (MediaItemHolder) holder;

                // Highlight follows the stored adapter position, not the Media, so it stays on the
                // same cell index when the list changes.
                if (selectedPosition == position) {
                    mediaItemHolder.selectView.setSelected(true);
                } else {
                    mediaItemHolder.selectView.setSelected(false);
                }
                // Video cells show the duration text from Media; photo cells show "GIF" only for
                // paths ending in gif in any letter case, and otherwise nothing.
                if(currentType== TYPE_VIDEO) {
                    mediaItemHolder.timeText.setText(mediaList.get(position -1).getTime());
                }else {
                    if(mediaList.get(position -1).getPath().toLowerCase().endsWith("gif")){
                        mediaItemHolder.timeText.setText("GIF");
                    }else{
                        mediaItemHolder.timeText.setText("");
                    }
                }
                Glide.with(  context).load(Uri.fromFile(new File(mediaList.get(position -1).getPath()))
                ).asBitmap().placeholder(R.color.status_bg_loading).dontAnimate().into(mediaItemHolder.imageView);
            }

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                // Both cell types use the same layout; the camera holder relabels it and sizes it
                // the same as media cells.
                View cameraView = LayoutInflater.from(context).inflate(R.layout.item_imgs, parent, false);
                CameraHolder cameraHolder = new CameraHolder(cameraView);
                cameraHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCameraClick();
                    }
                });
                return cameraHolder;
            } else {
                View mediaView = LayoutInflater.from(context).inflate(R.layout.item_imgs, parent, false);
                final MediaItemHolder mediaItemHolder = new MediaItemHolder(mediaView);
                mediaItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than bind time, so it stays
                        // right after inserts; for example, a tap at position 3 selects mediaList
                        // index 2.
                        int position = mediaRecycler.getChildAdapterPosition(v);
                        selectedPosition = position;
                        listener.onSelectMedia(mediaList.get(position - 1));
                        notifyDataSetChanged();
                    }
                });
                return mediaItemHolder;
            }
        }
    }

    /**
     * Camera cell: fixed camera icon and label, with the image sized to a quarter of the screen
     * width.
     */
    class CameraHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public CameraHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_img);
            ((TextView) itemView.findViewById(R.id.tv_time)).setText("拍照");
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Quarter of the full screen width, for example 1080 / 4 = 270 pixels, giving square
            // cells for the 4-column grid.
            int width = metrics.widthPixels / 4;
            layoutParams.width = width;
            layoutParams.height = width;
            imageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Media cell: square thumbnail, a selection overlay and a time or GIF label.
     */
    class MediaItemHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View selectView;
        public TextView timeText;

        public MediaItemHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_img);
            selectView = itemView.findViewById(R.id.iv_sel);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels / 4;
            layoutParams.width = width;
            layoutParams.height = width;
            imageView.setLayoutParams(layoutParams);
            // The overlay gets the same layout params object as the thumbnail, so the two cover
            // the same square.
            selectView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Gives every cell left and bottom spacing in pixels, and right spacing only in the last
     * column of a 4-column grid.
     */
    class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.bottom = spacing;

            // One is added to the layout position so that multiples of 4 mark the fourth column;
            // for example, layout positions 3, 7 and 11 get right spacing.
            int position = parent.getChildLayoutPosition(view) + 1;
            if (position % 4 == 0) {
                outRect.right = spacing;
            }
        }
    }


    /**
     * Implemented by the host to leave photo picking for video capture; the only call shown passes
     * TYPE_VIDEO.
     */
    public interface ModeListener {
        void switchMode(int type);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result is logged, but only RESULT_OK goes on; a cancelled capture leaves the list
        // and preview as they were.
        Log.e(logTag, "" + resultCode);

        if(resultCode == Activity.RESULT_OK){
            // Indexes the captured file so the system gallery and later queries include it.
            Intent savePathIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            savePathIntent.setData(Uri.fromFile(captureFile));
            getContext().sendBroadcast(savePathIntent);

            // The capture becomes the current choice, so the next button sends it on in
            // single-preview mode.
            currentPath = captureFile.getAbsolutePath();
            Media media = new Media();
            media.setPath(currentPath);
            Glide.with(getContext()).load(Uri.fromFile(captureFile)).into(previewImage);
            // Request 213 adds the photo as is; request 214 also formats the video's duration into
            // the Media's time text before adding it to the head of the grid.
            switch (requestCode){
                case 213:
                    mediaAdapter.addMedia(media);
                    break;
                case 214:
                    media.setTime(TimeFormatter.formatDuration(MediaUtils.getVideoDuration(currentPath)));
                    mediaAdapter.addMedia(media);
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Interrupts any running media query; results posted later are dropped by the isAdded
        // checks.
        executor.shutdownNow();
    }
}
