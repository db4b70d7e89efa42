/*
 * Records microphone audio to AMR narrow-band files with the platform MediaRecorder and plays
 * files back with MediaPlayer. startRecord builds a recorder when none exists, points it at a new
 * file name and starts it. stopRecord stops and releases that recorder, so each recording gets a
 * fresh one, and passes the file to the listener only when it is non-empty. Playback runs on the
 * main thread through the base class's play thread, and completion releases the player through
 * stopPlaying before reporting back.
 */
package com.brasalia.mjq.lib.audio;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.brasalia.mjq.lib.Result;
import com.brasalia.mjq.lib.util.LogUtil;

import java.io.File;

public class AmrImpl extends AudioFunc {
	private MediaRecorder mMediaRecorder;
	/**
	 * Set only after start succeeds; it blocks a second start (202) and a stop with nothing
	 * recording (203).
	 */
	private boolean isRecord = false;
	private MediaPlayer mPlayer = null;
	private long lastStartRecordTime;// 最后一次开始录音的时间
	private String cacheFileFullName = null;

	@Override
	public int startRecord() {
		int errorCode = 0;
		if (isRecord) {
			LogUtil.w("Can't start record because Aready recording now");
			errorCode = 202;
		} else {
			if (mMediaRecorder == null) {
				createMediaRecord();
			}
			cacheFileFullName = FileManager.genRecordFileFullName(AUDIO_ENCODE_TYPE_AMR);
			File file = new File(cacheFileFullName);
			if (file.exists()) {
				file.delete();
			}
			// The recording directory may be missing, since FileManager.deleteAudio removes it
			// when AudioManager is created.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			mMediaRecorder.setOutputFile(cacheFileFullName);
			try {
				mMediaRecorder.prepare();
				mMediaRecorder.start();
				isRecord = true;
				lastStartRecordTime = System.currentTimeMillis();
			} catch (Exception e) {
				LogUtil.e(e);
				// A failed prepare or start leaves the recorder unusable, so it is released and
				// nulled for the next startRecord to rebuild; isRecord stays false.
				mMediaRecorder.release();
				mMediaRecorder = null;
				errorCode = 51;
			}
		}
		return errorCode;
	}

	@Override
	public int stopRecord(RecorderListener recorderListener) {
		int errorCode = 0;
		if (mMediaRecorder != null && isRecord) {
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// Stopped before any audio was captured: the file is not valid.
				LogUtil.e(e);
				new File(cacheFileFullName).delete();
			}
			// Released even when stop failed, because the recorder is never reused after a stop.
			mMediaRecorder.release();
			mMediaRecorder = null;
			isRecord = false;
			File cache = new File(cacheFileFullName);
			// 只要长度大于0就认为是录制成功
			if (cache.length() <= 0) {
				// After a failed stop the file was deleted, so its length reads 0 and the listener
				// is not called.
				errorCode = 51;
			} else {
				recorderListener.onRecordComplete(new Result(0), new File(cacheFileFullName));
			}
		} else {
			LogUtil.e("MediaRecorder is null or state isno't Recording!");
			errorCode = 203;
		}

		return errorCode;
	}

	private void createMediaRecord() {
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mMediaRecorder.setAudioChannels(1);
	}

	@Override
	public void stopPlaying() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	protected void startPlaying(final AudioInfo audioInfo, final PlayListerner playListerner) throws Exception {

		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(audioInfo.uniqueid);
			mPlayer.prepare();
		} catch (Exception e) {
			mPlayer.release();
			mPlayer = null;
			throw e;
		}
		// getDuration is in milliseconds, so 2500 becomes 2.5 seconds.
		audioInfo.duration = (float) (mPlayer.getDuration() / 1000.0);
		playListerner.onPrepared(new Result(0), audioInfo);
		mPlayer.start();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The player is released before the callback, which starts the next play thread.
				stopPlaying();
				playListerner.onPlayComplete(new Result(0), audioInfo);
			}
		});

	}

	@Override
	protected String genPlayFileFullName() {
		return FileManager.genPlayFileFullName(AUDIO_ENCODE_TYPE_AMR);
	}
}
