package cn.sysarel.library.mediarecorder;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class MediaRecording {
	private MediaRecorder mMediaRecorder;
	private String fileName;
	private boolean isRecord=false;
	private MediaRecordingHandler handler=null;
	public MediaRecording(String fileName,MediaRecordingHandler handler){
		this.fileName = fileName;
		this.handler = handler;
	}

	/**
	 * 开始录音
	 */
	public void startRecordAndFile() {
		//判断是否有外部存储设备sdcard
		if (AudioFileFunc.isSdcardExit()) {
			// A second start while recording reports an error and leaves the current recording
			// running.
			if(isRecord){
				if(handler!=null)handler.onRecordingError();
			}else{
				// Stop and a failed prepare release and null the recorder, so each new cycle builds a
				// fresh one.
				if (mMediaRecorder == null)
				{
					createMediaRecord(fileName);
				}
				try {
					mMediaRecorder.prepare();
					mMediaRecorder.start();
					isRecord=true;
					if(handler!=null)handler.onRecordStart();
				} catch (IOException e) {
					e.printStackTrace();
					mMediaRecorder.release();
					mMediaRecorder = null;
					if(handler!=null)handler.onRecordingError();
				}
			}
		}else{
			if(handler!=null)handler.onRecordingError();
		}
	}

	private void createMediaRecord(String fileName){
		
		mMediaRecorder = new MediaRecorder();
		//设置获取数据源
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		//设置输出格式
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		//设置音频编码
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		//设置存放录音文件
		File file = new File(fileName);
		// Any file already at this path is deleted, so a new recording replaces it.
		if(file.exists()){
			file.delete();
		}
		mMediaRecorder.setOutputFile(fileName);
	}
	/**
	 * 停止录音
	 */
	public void stopRecordAndFile() {
		// Stop without a live recorder, including a repeated stop, reports an error.
		if(mMediaRecorder!=null){
			System.out.println("stopRecord");
			isRecord=false;
			boolean stopped = true;
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// stop throws when no audio data was captured yet; the recorder is released all the
				// same and the take is reported as an error.
				e.printStackTrace();
				stopped = false;
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
			if(handler!=null){
				if(stopped)handler.onRecordSuccess();else handler.onRecordingError();
			}
		}else{
			if(handler!=null)handler.onRecordingError();
		}
	}
}
