/*
 * Holds one MediaPlayer, made with the object, for the audio and video managers. setupPlayback
 * points both the prepared and error listeners at the given handler and starts asynchronous
 * preparation; startPlaying belongs after onPreparePlayback, and releasePlayer ends the player's
 * use.
 */
package com.mivolia.androidrecording.video;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 播放器管理：持有一个 MediaPlayer(创建时即有)，音频、视频播放共用
 */
public class MediaPlayerManager {

    private MediaPlayer player = new MediaPlayer();

    public MediaPlayer getPlayer() {
        return player;
    }

    /**
     * 异步准备播放文件：准备好后回调 handler.onPreparePlayback()，出错回调 handler.onPlayError()
     */
    public void setupPlayback(String path, final PlaybackHandler handler) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                handler.onPreparePlayback();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                handler.onPlayError();
                // 已处理，不再回调 OnCompletionListener
                return true;
            }
        });
        try {
            // reset returns a used player to the idle state, the only state in which setDataSource
            // is accepted.
            player.reset();
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            handler.onPlayError();
        }
    }

    public void startPlaying() {
        player.start();
    }

    public void releasePlayer() {
        player.release();
    }
}
