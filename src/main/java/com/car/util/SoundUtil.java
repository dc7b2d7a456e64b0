package com.car.util;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音（AMR，存到 AppConstant.APP_TEMP_DIR）和播放
 */
public class SoundUtil {

	private MediaRecorder mRecorder;
	private MediaPlayer mPlayer;

	/** 开始录音到 APP_TEMP_DIR/fileName */
	public void start(String fileName) {
		if (mRecorder != null) {
			return;
		}
		File dir = new File(AppConstant.APP_TEMP_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(AppConstant.APP_TEMP_DIR + File.separator + fileName);
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 停止录音；没在录时什么也不做 */
	public void stop() {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop() right after start() throws when nothing was recorded
			e.printStackTrace();
		}
		mRecorder.release();
		mRecorder = null;
	}

	/** 音量，0 到约 12（最大振幅 32767 / 2700） */
	public double getAmplitude() {
		return mRecorder == null ? 0 : mRecorder.getMaxAmplitude() / 2700.0;
	}

	/** 播放 path 的录音 */
	public void play(String path) {
		release();
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 释放播放器 */
	public void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
