/*
 * Plays video through one MediaPlayerManager onto the given SurfaceHolder. The constructor binds
 * the display and forwards each reported video size to the AdaptiveSurfaceView, which re-measures
 * to the video's aspect ratio; setupPlayback hands the PlaybackHandler straight to the player
 * manager, so the handler hears preparation and errors, and start belongs after onPreparePlayback.
 */
package com.mivolia.androidrecording.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

/**
 * 视频播放：画面输出到给定的 SurfaceHolder，视频尺寸确定后按宽高比调整 AdaptiveSurfaceView。
 * setupPlayback 异步准备，准备好后回调 PlaybackHandler.onPreparePlayback()。
 */
public class VideoPlaybackManager {

    private MediaPlayerManager playerManager = new MediaPlayerManager();
    private PlaybackHandler playbackHandler;

    public VideoPlaybackManager(Activity activity, final AdaptiveSurfaceView surfaceView, SurfaceHolder holder,
                                PlaybackHandler handler) {
        playbackHandler = handler;
        MediaPlayer player = playerManager.getPlayer();
        // The display is attached before any file is prepared, so video frames have a surface to
        // render to.
        player.setDisplay(holder);
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // setVideoSize requests a layout, so the view resizes as soon as the player
                // reports the dimensions.
                surfaceView.setVideoSize(width, height);
            }
        });
    }

    public MediaPlayerManager getPlayerManager() {
        return playerManager;
    }

    public void setupPlayback(String path) {
        playerManager.setupPlayback(path, playbackHandler);
    }

    public void start() {
        playerManager.startPlaying();
    }

    public void seekTo(int msec) {
        // Position in milliseconds.
        playerManager.getPlayer().seekTo(msec);
    }

    public void pause() {
        playerManager.getPlayer().pause();
    }

    public void stop() {
        playerManager.getPlayer().stop();
    }

    public void dispose() {
        playerManager.releasePlayer();
    }

    public boolean isPlaying() {
        return playerManager.getPlayer().isPlaying();
    }

    /**
     * @return 时长(毫秒)
     */
    public int getDuration() {
        return playerManager.getPlayer().getDuration();
    }
}
