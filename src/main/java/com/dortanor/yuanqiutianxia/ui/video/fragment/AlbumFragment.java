/*
 * Shows the device's images in a three-column grid with a camera tile first, lets the user pick up
 * to nine, and sends the picks as JSON to AlbumShareActivity. The fragment is its own
 * MediaPickListener: the adapter forwards image taps to onSelectMedia and camera-tile taps to
 * onCameraClick. The adapter and the "next" handler both read and write the shared selectedMedia
 * list. Results come back through onActivityResult. A result for 20102 from the share screen
 * either finishes the host or replaces the selection, and any other OK result is treated as a
 * camera capture and prepended to the grid.
 */
package com.dortanor.yuanqiutianxia.ui.video.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseFragmentNew;
import com.dortanor.yuanqiutianxia.ui.video.activity.AlbumShareActivity;
import com.dortanor.yuanqiutianxia.ui.video.entity.Media;
import com.dortanor.yuanqiutianxia.ui.video.listener.MediaPickListener;
import com.dortanor.yuanqiutianxia.utils.GsonUtil;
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

public class AlbumFragment extends BaseFragmentNew implements MediaPickListener {

    private final String logTag = "AlbumFragment";
    private ExecutorService executor;
    private RecyclerView albumList;
    private AlbumAdapter adapter;
    private ImageView backButton;
    private TextView nextButton;
    private TextView titleView;
    /**
     * Picks in tap order; the adapter reads it to draw each tile's selected state and removes
     * items on a second tap, and the "next" button serializes it.
     */
    private List<Media> selectedMedia = new ArrayList<>();

    /**
     * Newest known image path: the first query result, or the file just captured.
     */
    private String latestPath = "";
    /**
     * Target file handed to the camera app; set in onCameraClick, read in onActivityResult, null
     * until the first capture starts.
     */
    private File cameraFile = null;

    private GridLayoutManager layoutManager;

    /**
     * This flag and params are carried through AlbumShareActivity: sent with the "next" intent and
     * refreshed from its result.
     */
    private boolean clickLocation = false;
    private String params = "";

    public AlbumFragment() {
    }

    /**
     * The argument is not used; every call returns a fresh instance with no arguments.
     */
    public static AlbumFragment newInstance(String param) {
        return new AlbumFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {// 拍照期间页面被重建：恢复照片文件
            // Needed because onActivityResult reads cameraFile to locate the captured photo.
            cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("cameraFile", cameraFile);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_album;
    }

    @Override
    public void onSelectIndex(int index) {

    }

    @Override
    public void onSelectMedia(Media media) {
        // The cap is checked before adding, so with nine already picked the tenth tap only shows
        // the toast and the list stays at nine.
        if (selectedMedia.size() < 9) {
            selectedMedia.add(media);
        } else {
            showToast("最多只能选9张图");
        }
    }

    @Override
    public void initData() {
        // One pool per view; onDestroyView shuts it down.
        executor = Executors.newCachedThreadPool();

        backButton = contentView.findViewById(R.id.iv_back);
        backButton.setImageResource(R.mipmap.close);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity finishes only on confirm; cancel leaves the screen as it was.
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
        titleView = contentView.findViewById(R.id.tv_title);
        titleView.setText("多图");
        nextButton = contentView.findViewById(R.id.tv_btn_name);
        nextButton.setText("下一步");
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation needs at least one pick; an empty selection only shows a toast.
                if (selectedMedia.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("clickLocation", clickLocation);
                    intent.putExtra("params", TextUtils.isEmpty(params) ? "" : params);
                    // The TypeToken keeps the List<Media> element type so the share screen can
                    // parse the JSON back into a list of Media objects.
                    intent.putExtra("album", GsonUtil.toJsonList(selectedMedia, new TypeToken<List<Media>>() {
                    }.getType()));
                    // 20102 is the request code that onActivityResult matches for this screen's
                    // result.
                    navigateTo(AlbumShareActivity.class, intent, 20102);
                } else {
                    showToast("请选择图片");
                }
            }
        });
        albumList = contentView.findViewById(R.id.rv_album);

        adapter = new AlbumAdapter(getActivity());
        adapter.setListener(this);
        albumList.setAdapter(adapter);
        // Three columns; the view holders size thumbnails to a third of the screen width and the
        // spacing decoration uses the same count of 3.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        albumList.setLayoutManager(layoutManager);
        // 添加间距
        albumList.addItemDecoration(new GridSpacingDecoration(10));

        // The image query runs on the pool thread, away from the UI thread.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                MediaUtils.getInstance().queryImages(getContext(), false, new MediaUtils.MediaLoadCallback() {
                    @Override
                    public void onFoldersLoaded(HashMap<String, List<Media>> folderMap) {

                    }

                    @Override
                    public void onMediaLoaded(final List<Media> data) {
                        // A null or empty result clears latestPath and leaves the grid with only
                        // the camera tile.
                        if (data != null && data.size() > 0) {
                            latestPath = data.get(0).getPath();
                        } else {
                            latestPath = "";
                        }
                        // Adapter changes are posted to the UI thread because RecyclerView must be
                        // updated on the main thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setMedia(data);
                            }
                        });
                    }
                });
            }
        });

    }

    @Override
    public void onCameraClick() {
        // Capture is only offered while external storage is mounted; otherwise a toast is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File cameraFileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zdkj/pictures/");
            // The name is the current time formatted as yyyyMMdd_HHmmss plus ".jpg".
            cameraFile = new File(cameraFileDir, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");

            if (!cameraFile.exists()) {
                // Creates the folder and an empty file so the camera app has an existing target;
                // an IOException is only printed and the capture still launches.
                cameraFile.getParentFile().mkdirs();
                try {
                    cameraFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera writes into cameraFile, which is why the result handler
            // reads that file rather than the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            // 213 is the request code that the result switch handles as a photo.
            startActivityForResult(intent, 213);
        } else {
            Toast.makeText(getContext(), "sdcard不可用",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("AlbumFragment", resultCode + "");

        // Results that are not RESULT_OK, such as a cancelled capture, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 20102) {
                // A "finish" flag from the share screen closes this activity too.
                if (data.getBooleanExtra("finish", false)) {
                    getActivity().finish();
                } else {
                    String album = data.getStringExtra("album");
                    clickLocation = data.getBooleanExtra("clickLocation", false);
                    params = data.getStringExtra("params");
                    // The selection is replaced only when a non-empty JSON string comes back; if
                    // it parses to an empty list, the selection ends up empty.
                    if (!TextUtils.isEmpty(album)) {
                        List<Media> albumMedia = GsonUtil.fromJsonList(album, new TypeToken<List<Media>>() {
                        }.getType());
                        selectedMedia.clear();
                        if (albumMedia != null && albumMedia.size() > 0) {
                            selectedMedia.addAll(albumMedia);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                // Every OK result other than 20102 takes this path: the media scanner is asked to
                // index the new file so other gallery apps can see it.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(Uri.fromFile(cameraFile));
                getContext().sendBroadcast(scanIntent);

                latestPath = cameraFile.getAbsolutePath();
                final Media media = new Media();
                media.setPath(latestPath);
                // Only 213 is launched from this fragment; 214 also reads the video's duration and
                // formats it into the item's time label.
                switch (requestCode) {
                    case 213:// 图片
                        adapter.prependMedia(media);
                        break;
                    case 214:// 视频
                        media.setTime(TimeFormatter.formatDuration(MediaUtils.getVideoDuration(latestPath)));
                        adapter.prependMedia(media);
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // shutdownNow interrupts a query that may still be running after the view is gone.
        executor.shutdownNow();
    }

    /**
     * Adapter positions are shifted by one: position 0 is the camera tile, and position n shows
     * mediaList item n-1.
     */
    class AlbumAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<Media> mediaList;
        private MediaPickListener listener;

        public AlbumAdapter(Context context) {
            this.context = context;
            mediaList = new ArrayList<>();
        }

        public void setListener(MediaPickListener listener) {
            this.listener = listener;
        }

        /**
         * Index 0 of the list is adapter position 1, so a new capture appears right after the
         * camera tile.
         */
        public void prependMedia(Media media) {
            if (mediaList != null) {
                mediaList.add(0, media);
            }
            notifyDataSetChanged();
        }

        /**
         * Replaces the whole list; null leaves only the camera tile.
         */
        public void setMedia(List<Media> media) {
            mediaList.clear();
            if (media != null) {
                mediaList.addAll(media);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // One extra row for the camera tile, so 5 images give 6 items.
            return mediaList != null ? mediaList.size() + 1 : 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the camera tile and type 1 is an image; onCreateViewHolder switches on
            // these values.
            return position == 0 ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder head = (HeaderViewHolder) holder;
                Glide.with(context)
                        .load(R.mipmap.xj)
                        .dontAnimate()
                        .into(head.thumbnail);

            } else if (holder instanceof MediaViewHolder) {
                MediaViewHolder viewHolder = (MediaViewHolder) holder;
                // Maps the adapter position to a list index, so position 1 shows item 0.
                final Media item = mediaList.get(position - 1);
                // The bound item is stored as the view's tag, so the click handler reads whichever
                // item the recycled holder shows at click time.
                viewHolder.statusView.setTag(item);
                viewHolder.statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Media item = (Media) v.getTag();
                        // A tap on a picked item removes it; any other tap goes through the
                        // listener, which enforces the nine-item cap. Matching uses Media.equals.
                        if (selectedMedia.indexOf(item) != -1) {
                            selectedMedia.remove(item);
                        } else {
                            listener.onSelectMedia(item);
                        }
                        // The whole list is refreshed so every tile redraws its selected state.
                        notifyDataSetChanged();
                    }
                });

                if (selectedMedia.indexOf(item) != -1) {
                    viewHolder.statusView.setSelected(true);
                } else {
                    viewHolder.statusView.setSelected(false);
                }

                // Paths ending in "gif" in any letter case get a "GIF" label; other tiles clear
                // the label because holders are reused.
                if (item.getPath().toLowerCase().endsWith("gif")) {
                    viewHolder.timeView.setText("GIF");
                } else {
                    viewHolder.timeView.setText("");
                }

                // asBitmap makes Glide decode a still bitmap, so GIFs show their first frame
                // instead of playing.
                Glide.with(context)
                        .load(Uri.fromFile(new File(item.getPath())))
                        .asBitmap()
                        .placeholder(R.color.status_bg_loading)
                        .dontAnimate()
                        .into(viewHolder.thumbnail);

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // The camera tile's click listener is set once here; onBindViewHolder only sets its
            // icon.
            if (viewType == 0) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_imgs, parent, false);
                HeaderViewHolder head = new HeaderViewHolder(view);
                holder = head;
                head.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCameraClick();
                    }
                });
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.item_album, parent, false);
                holder = new MediaViewHolder(view);
            }
            return holder;

        }
    }

    /**
     * Sizes the camera tile as a square a third of the screen wide, for example 360×360 px on a
     * 1080 px screen.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_img);
            ((TextView) itemView.findViewById(R.id.tv_time)).setText("拍照");
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbnail.getLayoutParams();
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            params.width = dm.widthPixels / 3;
            params.height = params.width;
            thumbnail.setLayoutParams(params);
        }
    }

    /**
     * 图片item
     */
    class MediaViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView timeView;
        public ImageView statusView;

        public MediaViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_img);
            statusView = itemView.findViewById(R.id.iv_status);
            timeView = itemView.findViewById(R.id.tv_time);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbnail.getLayoutParams();
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            params.width = dm.widthPixels / 3;
            params.height = params.width;
            thumbnail.setLayoutParams(params);
        }
    }

    /**
     * Puts 10 px on the left and bottom of every cell, and on the right of the last column as
     * well.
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
            // Positions include the camera tile, so positions 2, 5, 8 and so on form the third
            // column and get right spacing.
            if ((parent.getChildLayoutPosition(view) + 1) % 3 == 0) {
                outRect.right = spacing;
            }
        }
    }

}
