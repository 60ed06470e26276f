package com.mivolia.androidrecording.video;

/**
 * 播放接口回掉
 */
public interface PlaybackHandler {

	/**
	 * 准备播放回调
	 */
    void onPreparePlayback();
    /**
     * 播放错误回调
     */
    void onPlayError();
}
