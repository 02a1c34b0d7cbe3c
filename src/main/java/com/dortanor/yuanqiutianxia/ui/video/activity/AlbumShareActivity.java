/*
 * Publishes a set of chosen images as one album, reusing the share page around it. showMedia
 * replaces the cover with a three-column grid of the images, restores any earlier form input, and
 * binds SubAlbumService instead of the video upload service. publish hands the whole list to that
 * service. onBackPressed returns the album, params and clickLocation extras that showMedia reads,
 * so reopening the page with that result brings back what was entered.
 */
package com.dortanor.yuanqiutianxia.ui.video.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.service.SubAlbumService;
import com.dortanor.yuanqiutianxia.ui.video.decoration.SpaceItemDecoration;
import com.dortanor.yuanqiutianxia.ui.video.entity.Media;
import com.dortanor.yuanqiutianxia.ui.video.entity.Params;
import com.dortanor.yuanqiutianxia.utils.GsonUtil;

import java.io.File;
import java.util.List;

/**
 * 图集发布页：选中的图片（最多9张）交给SubAlbumService；返回时把选择和已填的表单带回多图页
 */
public class AlbumShareActivity extends VideoShareActivity {

    /**
     * Parsed from the album extra in showMedia before the adapter is attached; getItemCount,
     * publish and the scale lookup all read it.
     */
    private List<Media> album;
    private SubAlbumService albumService;

    @Override
    protected void showMedia() {
        findViewById(R.id.iv_cover).setVisibility(View.GONE);
        findViewById(R.id.btn_preview).setVisibility(View.GONE);
        album = GsonUtil.fromJsonList(getIntent().getStringExtra("album"), new TypeToken<List<Media>>() {
        }.getType());
        // Each cell is a third of the screen width minus the 10 px the decoration adds around it
        // (5 px per side), e.g. a 1080 px screen gives 350 px images in 360 px slots.
        final int size = getResources().getDisplayMetrics().widthPixels / 3 - 10;
        RecyclerView albumList = (RecyclerView) findViewById(R.id.rv_album);
        albumList.setVisibility(View.VISIBLE);
        albumList.setLayoutManager(new GridLayoutManager(this, 3));
        albumList.addItemDecoration(new SpaceItemDecoration(10));
        albumList.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(AlbumShareActivity.this);
                imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                Glide.with(AlbumShareActivity.this).load(new File(album.get(position).getPath())).into((ImageView) holder.itemView);
            }

            @Override
            public int getItemCount() {
                return album.size();
            }
        });

        // Present only when the page is reopened with a result from onBackPressed; the location
        // itself is not restored, only the toggle, which starts a new lookup.
        String params = getIntent().getStringExtra("params");
        if (!TextUtils.isEmpty(params)) {
            Params form = GsonUtil.fromJson(params, Params.class);
            introText.setText(form.getVideointroduction());
            privateBox.setChecked("1".equals(form.getStatusStr()));
        }
        if (getIntent().getBooleanExtra("clickLocation", false)) {
            setClickLocation(true);
        }
        bindService(new Intent(this, SubAlbumService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Replays a publish that the user tapped before this binding completed.
        albumService = ((SubAlbumService.LocalBinder) binder).getService();
        if (pending != null) {
            publish(pending);
        }
    }

    @Override
    protected void publish(Params params) {
        // Type 2 marks an album; the first image serves as cover and gives the scale, and the file
        // path stays empty because the images go to uploadMedia as the list.
        params.setType(2);
        params.setCoverPath(album.get(0).getPath());
        params.setFilePath("");
        params.setScale(scale(album.get(0).getPath()));
        if (albumService == null) {
            pending = params;
            return;
        }
        albumService.uploadMedia(album, params);
        // The finish extra tells the calling page that the upload was handed off, which the result
        // from onBackPressed lacks.
        Intent intent = new Intent();
        intent.putExtra("finish", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("album", getIntent().getStringExtra("album"));
        intent.putExtra("clickLocation", clickLocation);
        // The user id is left empty because showMedia reads back only the introduction and privacy
        // status from this JSON.
        intent.putExtra("params", GsonUtil.toJson(formParams("")));
        setResult(RESULT_OK, intent);
        finish();
    }
}
