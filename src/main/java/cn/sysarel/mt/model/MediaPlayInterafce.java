/*
 * Common playback contract shared by the audio and video controllers.
 */
package cn.sysarel.mt.model;

public interface MediaPlayInterafce {

	void play(String filePath);

	void pause();

	void dispose();

	void stop();

	int getDuration();
}
