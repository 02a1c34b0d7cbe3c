/*
 * Inflates a player view into the given root and drives a MediaPlayer that renders onto that
 * view's SurfaceView. play creates and prepares the player asynchronously, while the surface may
 * appear before or after that. The holder is therefore kept in a field and attached by whichever
 * of play and surfaceCreated runs second. prepared and paused together decide whether playback
 * starts once preparation ends and what a tap does. Playback events are reported through
 * VideoPlayerListener, and a full-screen toggle changes the requested orientation, resizes the
 * view and refits the surface. The cover loader must be set before play, the player listener
 * before preparation ends, and the orientation listener before any full-screen switch.
 */
package com.dortanor.yuanqiutianxia.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.utils.ImageUtils;
import com.dortanor.yuanqiutianxia.utils.Logger;

import java.io.IOException;

/**
 * 视频播放器：MediaPlayer 画在头部视图里的 SurfaceView 上
 */
public class VideoPlayer implements SurfaceHolder.Callback, View.OnClickListener {

    private Activity activity;
    private View playerView;
    private SurfaceView surfaceView;
    private ImageView coverView, playView, fullView;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    /**
     * prepared is true from onPrepared until release. paused records the user's last pause or
     * resume, and it can be set while still loading, so a pause during loading blocks the
     * auto-start.
     */
    private boolean prepared, paused;
    /**
     * Only "fitParent" resizes the surface. Any other value, including null, leaves the
     * SurfaceView's layout size as it is.
     */
    private String scaleType;
    /**
     * The portrait height in pixels, restored when leaving full screen. It stays 0 until
     * setPlayerHeight runs.
     */
    private int playerHeight;
    private int videoWidth, videoHeight;
    private VideoPlayerListener playerListener;
    private PlayerCoverLoader coverLoader;
    private OrientationEventListener orientationListener;

    public VideoPlayer(Activity activity, View rootView) {
        this.activity = activity;
        // Inflating against rootView with attachToRoot false gives layout params of rootView's
        // type. The view is then added as rootView's first child.
        playerView = LayoutInflater.from(activity).inflate(R.layout.view_video_player, (ViewGroup) rootView, false);
        ((ViewGroup) rootView).addView(playerView, 0);
        surfaceView = (SurfaceView) playerView.findViewById(R.id.sv_player);
        coverView = (ImageView) playerView.findViewById(R.id.iv_player_cover);
        playView = (ImageView) playerView.findViewById(R.id.iv_player_play);
        fullView = (ImageView) playerView.findViewById(R.id.iv_player_full);
        // These surface callbacks keep surfaceHolder in step with the real surface.
        surfaceView.getHolder().addCallback(this);
        // A tap anywhere on the player toggles playback, and onClick gives the full-screen button
        // its own branch.
        playerView.setOnClickListener(this);
        fullView.setOnClickListener(this);
    }

    public void setScaleType(String scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * @param height 播放器高度
     * @param dp     height 是否为 dp
     */
    public void setPlayerHeight(int height, boolean dp) {
        // A dp height is converted with ImageUtils.dpToPx. The pixel result is kept so
        // exitFullScreen can restore it.
        playerHeight = dp ? ImageUtils.dpToPx(activity, height) : height;
        playerView.getLayoutParams().height = playerHeight;
        playerView.requestLayout();
    }

    public void setPlayerListener(VideoPlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public void setCoverLoader(PlayerCoverLoader coverLoader) {
        this.coverLoader = coverLoader;
    }

    /**
     * 全屏切换时回调请求的方向：0 横屏（全屏），1 竖屏
     */
    public void setOrientationListener(OrientationEventListener orientationListener) {
        this.orientationListener = orientationListener;
    }

    public void play(String url) {
        // The cover is filled at the start of every play and stays visible until start hides it.
        coverLoader.loadCover(coverView);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // If the user paused during loading, paused is already true and playback waits for
                // resume.
                prepared = true;
                playerListener.onPlayerReady();
                if (!paused) {
                    start();
                }
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                // The video's size is known only from this callback, so the surface is refitted as
                // soon as the size arrives.
                fitSurface();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Showing the play icon again allows a restart: on the next tap resume finds the
                // player prepared and not playing, and calls start.
                playView.setVisibility(View.VISIBLE);
                playerListener.onPlayerComplete();
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            // If the surface already exists it is attached now; otherwise surfaceCreated attaches
            // it later.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            // prepareAsync returns at once, and playback begins from onPrepared.
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            // Only these two exceptions are caught. When one is thrown the player never becomes
            // prepared, so taps only flip paused.
            Logger.log("播放失败 : " + e.getMessage());
        }
    }

    /**
     * Both the auto-start and resume go through here, so the cover and play icon are hidden and
     * onPlay is reported every time playback starts.
     */
    private void start() {
        mediaPlayer.start();
        coverView.setVisibility(View.GONE);
        playView.setVisibility(View.GONE);
        playerListener.onPlay();
    }

    public int getCurrentPosition() {
        // Returns 0 both before preparation and after release.
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void pause() {
        // paused is set even when nothing is playing yet, so a later onPrepared will not
        // auto-start.
        paused = true;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playView.setVisibility(View.VISIBLE);
            playerListener.onPlayerStop();
        }
    }

    public void resume() {
        paused = false;
        // Before preparation this only clears paused, which lets onPrepared start playback.
        if (prepared && !mediaPlayer.isPlaying()) {
            start();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            // After release, pause and resume leave the player alone and getCurrentPosition
            // returns 0. surfaceHolder is kept for a later play.
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
    }

    public void exitFullScreen() {
        setFullScreen(false);
    }

    private void setFullScreen(boolean full) {
        int orientation = full ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        activity.setRequestedOrientation(orientation);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Full screen uses the shorter display side as the height, so a 1080x1920 display gives
        // 1080. min gives the same value whether or not the rotation has taken effect yet.
        playerView.getLayoutParams().height = full ? Math.min(metrics.widthPixels, metrics.heightPixels) : playerHeight;
        playerView.requestLayout();
        // The refit uses the new box height; the box width comes from the orientation just
        // requested.
        fitSurface();
        // The listener is called directly with the ActivityInfo constant, not with a sensor angle.
        orientationListener.onOrientationChanged(orientation);
    }

    // fitParent：按视频比例放进播放区
    private void fitSurface() {
        // Nothing happens until onVideoSizeChanged has reported a nonzero size, which also rules
        // out dividing by zero.
        if ("fitParent".equals(scaleType) && videoWidth > 0 && videoHeight > 0) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // The box width is the long display side when landscape is requested and the short
            // side otherwise, so it does not depend on the rotation having been applied.
            int boxWidth = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
            int boxHeight = playerView.getLayoutParams().height;
            // The smaller ratio makes the whole video fit. For a 1080x540 box and a 1920x1080
            // video, min(0.5625, 0.5) = 0.5, so the surface becomes 960x540.
            float scale = Math.min(boxWidth / (float) videoWidth, boxHeight / (float) videoHeight);
            // This cast requires the SurfaceView's parent in the layout to be a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = (int) (videoWidth * scale);
            params.height = (int) (videoHeight * scale);
            surfaceView.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == fullView) {
            // Any requested orientation other than landscape counts as not full screen, so the tap
            // enters full screen.
            setFullScreen(activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (prepared && mediaPlayer.isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is kept so that a player created later by play can attach to it.
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            // The player is detached from the destroyed surface, and surfaceCreated attaches it
            // again when a new surface appears.
            mediaPlayer.setDisplay(null);
        }
    }

    /**
     * onPlayerReady fires after preparation, onPlay on every start, onPlayerStop on a pause that
     * stops playback, and onPlayerComplete when playback reaches the end.
     */
    public interface VideoPlayerListener {
        void onPlayerReady();

        void onPlay();

        void onPlayerStop();

        void onPlayerComplete();
    }

    /**
     * Called at the start of every play to fill the cover image that shows until playback begins.
     */
    public interface PlayerCoverLoader {
        void loadCover(ImageView imageView);
    }
}
