/*
 * Process-wide singleton that chooses one audio back end by encode type and forwards every
 * IAudioFunc call to it. create must run before getInstance, which otherwise throws. Only the
 * first create takes effect; later calls with another type or context are ignored.
 */
package com.brasalia.mjq.lib.audio;

import android.content.Context;

public class AudioManager implements IAudioFunc {
	private static AudioManager instance = null;
	private IAudioFunc audioFunc = null;
	private Context context;

	/**
	 * An encode type other than AMR or Speex leaves audioFunc null, and each forwarded call then
	 * throws a NullPointerException.
	 */
	private AudioManager(int audioEncodeType) {
		switch (audioEncodeType) {
		case AudioFunc.AUDIO_ENCODE_TYPE_AMR:
			audioFunc = new AmrImpl();
			break;
		case AudioFunc.AUDIO_ENCODE_TYPE_SPEEX:
			audioFunc = new SpeexImpl();
			break;
		}
	}

	public static void create(Context context, int audioEncodeType) {
		if (instance == null) {
			instance = new AudioManager(audioEncodeType);
			instance.context = context;
			// init runs first so that deleteAudio clears the package-based recording and receiving
			// directories left from earlier runs.
			FileManager.init(context);
			FileManager.deleteAudio();
		}
	}

	public static AudioManager getInstance() {
		if (instance == null) {
			throw new RuntimeException("instance is null! must call AudioManager.creat() first!");
		}
		return instance;
	}

	@Override
	public int startRecord() {
		return audioFunc.startRecord();
	}

	@Override
	public int stopRecord() {
		return audioFunc.stopRecord();
	}

	@Override
	public void play(String uniqueid, String callbackInfo) {
		audioFunc.play(uniqueid, callbackInfo);
	}

	@Override
	public int cancelRecord() {
		return audioFunc.cancelRecord();
	}

	@Override
	public void stopPlaying() {
		audioFunc.stopPlaying();
	}

	@Override
	public void startPlayThread() {
		audioFunc.startPlayThread();
	}
}
