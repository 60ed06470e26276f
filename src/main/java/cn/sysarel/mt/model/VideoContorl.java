/*
 * Drives video playback on a given surface through a video playback manager and forwards its
 * events to a PlayerListener, acting as the manager's own PlaybackHandler. play() either loads a
 * file, after which onPreparePlayback starts it and reports playPrepare, or resumes after pause().
 * Errors show a centered toast and then report playFailure. When playback ends, the pause flag is
 * cleared and playCompletion is reported.
 */
package cn.sysarel.mt.model;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import cn.sysarel.library.ui.ViewInject;
import cn.sysarel.mt.R;
import cn.sysarel.mt.listener.PlayerListener;
import cn.sysarel.mt.util.TimerRunable;

import com.mivolia.androidrecording.video.AdaptiveSurfaceView;
import com.mivolia.androidrecording.video.PlaybackHandler;
import com.mivolia.androidrecording.video.VideoPlaybackManager;

public class VideoContorl implements MediaPlayInterafce, PlaybackHandler {

	private VideoPlaybackManager playbackManager;
	private PlayerListener mListener;
	private Activity mContext;
	/**
	 * Set only by pause(). It makes the next play() resume rather than reload the file; that
	 * resume and stop() clear it.
	 */
	private boolean isPause = false;

	public VideoContorl(Activity aty, SurfaceHolder surfaceHolder, AdaptiveSurfaceView surface, PlayerListener listener) {
		mContext = aty;
		mListener = listener;
		playbackManager = new VideoPlaybackManager(aty, surface, surfaceHolder, this);
		MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				isPause = false;
				mListener.playCompletion();
			}
		};
		playbackManager.getPlayerManager().getPlayer().setOnCompletionListener(completionListener);
	}

	@Override
	public void play(String filePath) {
		if(isPause){
			isPause = false;
			playbackManager.start();
			// Playback starts before seeking to the TimerRunable count times 1000, so a count of
			// 12 seeks to 12000; the file path is ignored on this branch.
			playbackManager.seekTo(TimerRunable.timeNumber * 1000);
		}else{
			playbackManager.setupPlayback(filePath);
		}
	}

	@Override
	public void pause() {
		// Calling pause while nothing is playing leaves isPause false, so the next play reloads
		// the file.
		if (playbackManager.isPlaying()) {
			playbackManager.pause();
			isPause = true;
		}
	}

	@Override
	public void dispose() {

		if (playbackManager != null) {
			playbackManager.dispose();
		}
	}

	@Override
	public void stop() {
		isPause = false;
		if (playbackManager != null) {
			playbackManager.stop();
		}
		
	}
	
	@Override
	public int getDuration() {
		return playbackManager.getDuration();
	}
	
	@Override
	public void onPreparePlayback() {
		playbackManager.start();
		mListener.playPrepare();
	}

	@Override
	public void onPlayError() {
		ViewInject.toastCenter(mContext, mContext.getString(R.string.toasst_video_error));
		mListener.playFailure();
		
	}
}
