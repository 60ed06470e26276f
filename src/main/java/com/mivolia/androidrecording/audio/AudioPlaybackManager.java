/*
 * Plays audio through one MediaPlayerManager and reports to two parties: the PlaybackHandler given
 * at construction, told when preparation ends or fails, and an optional AudioPlaybackListener,
 * told of start, error and completion. Calls go setupPlayback, wait for onPreparePlayback, then
 * start; pause, stop and the getters act on the same player, and dispose releases it.
 */
package com.mivolia.androidrecording.audio;

import android.content.Context;
import android.media.MediaPlayer;

import com.mivolia.androidrecording.video.MediaPlayerManager;
import com.mivolia.androidrecording.video.PlaybackHandler;

/**
 * 音频播放：setupPlayback 异步准备，准备好后回调 PlaybackHandler.onPreparePlayback()，由调用者 start()
 */
public class AudioPlaybackManager {

    private MediaPlayerManager playerManager = new MediaPlayerManager();
    /**
     * Required: it is called without a null check, so a null handler fails at the first prepare or
     * error callback.
     */
    private PlaybackHandler playbackHandler;
    private AudioPlaybackListener playbackListener;

    public AudioPlaybackManager(Context context, PlaybackHandler handler) {
        playbackHandler = handler;
        playerManager.getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The listener field is read when playback completes, so a listener set after
                // construction still gets the callback.
                if (playbackListener != null) {
                    playbackListener.onPlayComplete();
                }
            }
        });
    }

    public MediaPlayerManager getPlayerManager() {
        return playerManager;
    }

    public void setPlaybackListener(AudioPlaybackListener listener) {
        playbackListener = listener;
    }

    public void setupPlayback(String path) {
        playerManager.setupPlayback(path, new PlaybackHandler() {
            @Override
            public void onPreparePlayback() {
                playbackHandler.onPreparePlayback();
            }

            @Override
            public void onPlayError() {
                // Errors go to the handler first, then to the listener if one is set.
                playbackHandler.onPlayError();
                if (playbackListener != null) {
                    playbackListener.onPlayError();
                }
            }
        });
    }

    public void start() {
        // Only valid after onPreparePlayback; the listener hears onPlayStart right after the
        // player is told to start.
        playerManager.startPlaying();
        if (playbackListener != null) {
            playbackListener.onPlayStart();
        }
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

    /**
     * @return 当前播放位置(毫秒)
     */
    public int getCurrentPosition() {
        return playerManager.getPlayer().getCurrentPosition();
    }

    /**
     * 播放状态回调
     */
    public interface AudioPlaybackListener {
        void onPlayStart();

        void onPlayError();

        void onPlayComplete();
    }
}
