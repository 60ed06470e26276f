/*
 * Plays the audio file named by the FileNameArg extra and closes when playback ends or fails. The
 * activity is its own PlaybackHandler: setupPlayback prepares asynchronously, onPreparePlayback
 * then starts the player, errors and completion call finish, and onDestroy releases the player.
 */
package com.mivolia.androidrecording;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;

import cn.sysarel.library.R;

import com.mivolia.androidrecording.audio.AudioPlaybackManager;
import com.mivolia.androidrecording.video.PlaybackHandler;

/**
 * 录音播放界面：播放 FileNameArg 给出的文件，放完或出错即关闭
 */
public class AudioPlaybackActivity extends Activity implements PlaybackHandler {

    /** Intent 参数：要播放的文件路径 */
    public static final String FileNameArg = "arg_filename";

    private AudioPlaybackManager playbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_play);
        playbackManager = new AudioPlaybackManager(this, this);
        // MediaPlayer keeps one completion listener, so this replaces the one the manager set in
        // its constructor; on completion only finish runs.
        playbackManager.getPlayerManager().getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        playbackManager.setupPlayback(getIntent().getStringExtra(FileNameArg));
    }

    @Override
    public void onPreparePlayback() {
        playbackManager.start();
    }

    @Override
    public void onPlayError() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playbackManager.dispose();
    }
}
