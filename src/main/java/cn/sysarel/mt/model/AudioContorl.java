/*
 * Wraps an audio playback manager behind the shared play, pause and stop interface, and turns its
 * callbacks into PlayerListener events. play() only sets up the file. The handler's preparation
 * callback then starts playback and reports playPrepare, or it shows a centered toast and reports
 * playFailure if starting throws. When the media player reaches the end, playCompletion is
 * reported. The object owns one manager for its whole life, and dispose() releases it.
 */
package cn.sysarel.mt.model;

import android.content.Context;
import android.media.MediaPlayer;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.ui.ViewInject;
import cn.sysarel.mt.R;
import cn.sysarel.mt.listener.PlayerListener;

import com.mivolia.androidrecording.audio.AudioPlaybackManager;
import com.mivolia.androidrecording.video.PlaybackHandler;

public class AudioContorl implements MediaPlayInterafce {

	private Context mContext;
	private PlayerListener mListener;
	private AudioPlaybackManager playbackManager;

	public AudioContorl(Context context, PlayerListener listener) {
		mContext = context;
		mListener = listener;
		if (playbackManager != null) {
			playbackManager.dispose();
		}
		// The handler field is already set here because field initializers run before the
		// constructor body.
		playbackManager = new AudioPlaybackManager(mContext, playbackHandler);

		// Completion is hooked straight onto the underlying MediaPlayer, so it does not go through
		// the handler.
		playbackManager.getPlayerManager().getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mListener.playCompletion();
			}
		});
	}

	private PlaybackHandler playbackHandler = new PlaybackHandler() {

		@Override
		public void onPreparePlayback() {
			KJLoger.debug("PlaybackHandler.onPreparePlayback()");
			if (playbackManager != null) {
				try {
					// Playback starts only once preparation is reported. If start throws, the
					// error is logged and reported as a play error instead of playPrepare.
					playbackManager.start();
					mListener.playPrepare();
				} catch (Exception e) {
					e.printStackTrace();
					KJLoger.debug("Play Audio catch error." + e.getMessage());
					onPlayError();
				}

			}
		}

		@Override
		public void onPlayError() {
			ViewInject.toastCenter(mContext, mContext.getString(R.string.toasst_audio_error));
			mListener.playFailure();
		}

	};

	@Override
	public void play(String filePath) {
		playbackManager.setupPlayback(filePath);
	}

	@Override
	public void pause() {
		try {
			// Pausing when nothing is playing does nothing, and any exception from the manager is
			// only printed, so a failed pause never reaches the caller.
			if (playbackManager != null && playbackManager.isPlaying()) {
				playbackManager.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getDuration() {
		return playbackManager.getDuration();
	}

	@Override
	public void dispose() {
		if (playbackManager != null) {
			playbackManager.dispose();
		}
	}

	@Override
	public void stop() {
		if (playbackManager != null) {
			playbackManager.stop();
		}
	}
}
