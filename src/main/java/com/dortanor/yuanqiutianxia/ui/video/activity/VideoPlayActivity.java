/*
 * Plays the video named by the filePath intent extra on a SurfaceView in a loop, with one button
 * to restart and one to toggle pause. The player exists only while the surface does:
 * surfaceCreated builds it and starts playback, and surfaceDestroyed stops, releases and nulls it.
 * For that reason the pause button, surfaceDestroyed and onPause check for null first. onPause
 * stops playback and records the position.
 */
package com.dortanor.yuanqiutianxia.ui.video.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseActivity;
import com.dortanor.yuanqiutianxia.utils.Logger;

import java.io.File;

/**
 * 播放视频文件
 */
public class VideoPlayActivity extends BaseActivity
{

    int position; // 可以导致视频被中断的播放位置，需要保存起来
    private Button playButton;
    private Button pauseButton;
    private SurfaceView surfaceView;

    private MediaPlayer mediaPlayer;

    private String filePath = "";

    private void initVideoSurface()
    { //初始化SurfaceView

        filePath = getIntent().getStringExtra("filePath");
        Logger.log("文件路径1：" + filePath);
        surfaceView = (SurfaceView) findViewById(R.id.play_surfaceV);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback()
        {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder)
            {                //surface被创建的时候回调
                // On API 14 and up, MediaPlayer.create opens the file directly and returns null if
                // it cannot. playVideo then resets and reconfigures the player either way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                {
                    mediaPlayer = MediaPlayer.create(VideoPlayActivity.this,
                            Uri.fromFile(new File(filePath)));
                } else
                {
                    mediaPlayer = new MediaPlayer();
                }
                playVideo();

            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
                                       int width, int height)
            {             //  surface被修改的时候调用

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder)
            {            //surfaceHolder被销毁的时候调用
                if (mediaPlayer == null)
                {   // 文件无法打开时没有播放器
                    return;
                }
                if (mediaPlayer.isPlaying())
                {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        });
    }

    //初始化View控件
    private void initViews()
    {
        playButton = (Button) findViewById(R.id.play_btn);
        pauseButton = (Button) findViewById(R.id.pause_btn);
    }

    ;

    //绑定监听事件
    private void bindListeners()
    {
        playButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Restarts from the beginning, since playVideo resets and re-prepares the player.
                playVideo();
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mediaPlayer == null)
                {
                    return;
                }
                // Pauses when playing and otherwise starts, which resumes from the paused point.
                if (mediaPlayer.isPlaying())
                {
                    mediaPlayer.pause();
                } else
                {
                    mediaPlayer.start();
                }
            }
        });
    }

    ;

    //播放视频
    private void playVideo()
    {
        try
        {
            Log.d("play:", "");
            // reset returns the player to the idle state, so setDataSource is allowed after a
            // create, a stop or an earlier play. The steps must run in this order, ending with a
            // synchronous prepare before start.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(filePath);
            Log.d("play:", filePath);
            mediaPlayer.setDisplay(surfaceView.getHolder());
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            // Any exception in these steps is swallowed, leaving the screen without playback and
            // without a message.
            mediaPlayer.start();
        } catch (Exception e)
        {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        initViews();
        bindListeners();
        initVideoSurface();
    }

    /**
     * 停止播放
     */
    @Override
    protected void onPause()
    {
        // After stop, the player must be reset and prepared again, which playVideo does, before it
        // can play.
        if (mediaPlayer != null && mediaPlayer.isPlaying())
        {
            position = mediaPlayer.getCurrentPosition();
            mediaPlayer.stop();
        }
        super.onPause();
    }
}
