/*
 * Callbacks MediaRecording fires when a recording starts, fails or finishes.
 */
package cn.sysarel.library.mediarecorder;

public interface MediaRecordingHandler {
	public void onRecordStart();
	public void onRecordingError();
	public void onRecordSuccess();
	public void onRecordSaveError();
}
