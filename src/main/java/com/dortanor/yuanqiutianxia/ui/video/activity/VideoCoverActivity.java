/*
 * Lets the user pick a cover frame from the video named by the filePath intent extra, then passes
 * both paths on to VideoShareActivity. onCreate starts a background thread that samples ten evenly
 * spaced frames with MediaMetadataRetriever. Each frame is posted to CoverAdapter on the UI
 * thread, and the first is shown as the current cover. The chosen Bitmap is kept as the coverImage
 * tag: the first frame sets it, and item clicks replace it through onViewAction. The next button
 * writes that tag to a temp file before moving on.
 */
package com.dortanor.yuanqiutianxia.ui.video.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseActivity;
import com.dortanor.yuanqiutianxia.ui.listener.ItemActionListener;
import com.dortanor.yuanqiutianxia.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择封面页面
 */
public class VideoCoverActivity extends BaseActivity implements View
        .OnClickListener, ItemActionListener
{
    private ImageView backButton;
    private TextView titleView;
    private TextView nextButton;

    private ImageView coverImage;
    private RecyclerView coverList;
    private LinearLayoutManager layoutManager;
    private CoverAdapter adapter;

    private String filePath = "";


    @Override
    public void onItemAction(int action, Object data)
    {

    }

    /**
     * Called by CoverAdapter's item click with the item view's tag, which onBindViewHolder sets to
     * that position's Bitmap. Storing it as the tag makes it the bitmap the next button saves.
     */
    @Override
    public void onViewAction(View view, Object data) {
        Bitmap bitmap = (Bitmap) data;
        coverImage.setImageBitmap(bitmap);
        coverImage.setTag(bitmap);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back:
                showDialog("操作确认", "作品尚未保存，确认要取消吗?", new DialogListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        finish();
                    }
                });
                break;
            case R.id.tv_btn_name:
                // The tag holds whichever frame was chosen last and may still be unset if no frame
                // has loaded yet. An empty returned path keeps the user on this page with a
                // failure toast.
                String coverPath =  ImageUtils.saveBitmapToTempFile(this,(Bitmap)coverImage.getTag());
                if(!TextUtils.isEmpty(coverPath)){
                    Intent intent = new Intent();
                    intent.putExtra("filePath", filePath);
                    intent.putExtra("coverPath", coverPath);
                    openActivity(VideoShareActivity.class, intent, true);
                }else{
                    showToast("保存封面图片失败");
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cover);

        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        nextButton = (TextView) findViewById(R.id.tv_btn_name);

        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText(getResources().getString(R.string.next));
        titleView.setText(getResources().getString(R.string.cover));
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        coverImage = (ImageView) findViewById(R.id.iv_video_cover);
        coverList = (RecyclerView) findViewById(R.id.rv_video_cover);
        layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        coverList.setLayoutManager(layoutManager);

        adapter = new CoverAdapter(this);
        adapter.setListener(this);
        coverList.setAdapter(adapter);

        // Set before the loader thread starts, and the thread only reads it.
        filePath = getIntent().getStringExtra("filePath");

        new Thread(){
            @Override
            public void run() {
                super.run();
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    // A file the retriever cannot open throws RuntimeException here, and the page
                    // closes instead of showing an empty list.
                    mmr.setDataSource(filePath);
                } catch (RuntimeException e) {// 无法读取的视频（如刚开始就停止的录制）
                    showToast("获取封面失败");
                    finish();
                    return;
                }

                String duration = mmr.extractMetadata(MediaMetadataRetriever
                        .METADATA_KEY_DURATION);
                // Microseconds between samples. If the duration metadata is missing, this stays at
                // one second, so frames are taken from 0 to 9 s.
                long timeUnit = 1000*1000;
                // Example: a duration of 5000 ms gives 5000 * 1000L / 10 = 500000 µs, so the ten
                // samples fall at 0, 0.5, ... 4.5 s and never at the very end. The long literal
                // keeps the product from overflowing int.
                if (!TextUtils.isEmpty(duration)) {
                    //ms
                    timeUnit = Integer.valueOf(duration) * 1000L / 10;
                }

                for (int i = 0; i < 10; i++) {
                    long timeUs = i * timeUnit;
                    try {
                        // OPTION_CLOSEST asks for the frame nearest the time, not only a key
                        // frame. A null result is skipped, so the list can hold fewer than ten
                        // items.
                        final Bitmap bitmap = mmr.getFrameAtTime(timeUs,
                                MediaMetadataRetriever.OPTION_CLOSEST);
                        if (bitmap != null) {

                            //获取封面
                            if (i == 0) {
                                // Only the frame at time 0 becomes the initial cover. When it
                                // loads, it matches the adapter's default selectedIndex of 0.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (coverImage != null) {
                                            coverImage.setImageBitmap
                                                    (bitmap);
                                            coverImage.setTag(bitmap);
                                        }
                                    }
                                });
                            }

                            try {
                                // The adapter list and views are changed only on the UI thread,
                                // and the short sleep spaces out the posted updates.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adapter != null) {
                                            adapter.addBitmap(bitmap);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();

                            }
                        }
                    }
                    catch (Exception ex) {
                        // An exception on any frame shows a toast and calls finish, but the loop
                        // still continues through the remaining samples.
                        ex.printStackTrace();
                        showToast("获取封面失败");
                        finish();
                    }
                }
                // Runs after all ten samples. The catch matches the IOException that release
                // declares.
                try { mmr.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same confirm-before-finish handling as the back button in onClick. Returning true keeps
        // the key from closing the page directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog("操作确认", "作品尚未保存，确认要取消吗?", new DialogListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    finish();
                }
            });
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    class CoverAdapter extends RecyclerView.Adapter
    {
        private List<Bitmap> bitmaps = null;
        private Context context;
        private ItemActionListener listener;

        /**
         * Index of the highlighted item. It starts at 0, the first loaded frame, which is also the
         * initial cover.
         */
        private int selectedIndex = 0;

        public int getSelectedIndex()
        {
            return selectedIndex;
        }

        public void setSelectedIndex(int selectedIndex)
        {
            this.selectedIndex = selectedIndex;
        }

        public CoverAdapter(Context context)
        {
            this.context = context;
            bitmaps = new ArrayList<>();
        }

        public void addBitmap(Bitmap bitmap)
        {
            // Only appends to the list. Callers must follow with notifyDataSetChanged, as the
            // loader thread does, for the new item to appear.
            bitmaps.add(bitmap);
        }

        public void setListener(ItemActionListener listener){
            this.listener = listener;
        }

        @Override
        public int getItemCount()
        {
            return bitmaps != null ? bitmaps.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
                                     final int position)
        {

            CoverViewHolder holder = (CoverViewHolder) viewHolder;
            // The tag carries the Bitmap to the click listener, which hands it to onViewAction.
            holder.itemView.setTag(bitmaps.get(position));

            holder.coverView.setImageBitmap(bitmaps.get(position));
            // For the selected item, a saturation-1 matrix leaves colors unchanged, while 2 dp of
            // padding and the visible status view mark it. The else branch clears all three
            // because holders are recycled.
            if (position == getSelectedIndex())
            {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(1);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter
                        (matrix);
                holder.coverView.setColorFilter(filter);

                int padding = ImageUtils.dpToPx(context,
                        2f);
                holder.coverView.setPadding(padding, padding,
                        padding, padding);
                holder.statusView.setVisibility(View.VISIBLE);

            } else
            {

                holder.coverView.setPadding(0, 0, 0, 0);
                holder.statusView.setVisibility(View.GONE);
                holder.coverView.setColorFilter(null);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                    // position was fixed at bind time. The full notifyDataSetChanged rebinds every
                    // item, which clears the old highlight and draws the new one.
                    setSelectedIndex(position);
                    notifyDataSetChanged();

                    if (listener != null){
                        listener.onViewAction(view, view.getTag());
                    }

                }
            });


        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int
                viewType)
        {
            View layout = LayoutInflater.from(context).inflate(R.layout
                    .item_cover,
                    parent, false);
            return new CoverViewHolder(layout);
        }
    }

    class CoverViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView coverView;
        private ImageView statusView;

        public CoverViewHolder(View itemView)
        {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
            statusView = (ImageView) itemView.findViewById(R.id
                    .iv_status);
        }


    }
}
