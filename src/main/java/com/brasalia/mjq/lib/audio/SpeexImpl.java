/*
 * Speex back end that hands recording to SpeexRecorder and playback to SpeexPlayer, loading the
 * native speex library when it is constructed. A single recorder is created on the first
 * startRecord and then reused; each later start gives it a new file name, or returns 202 if it is
 * still recording. stopRecord returns 203 when no recording was ever started. stopPlaying does
 * nothing here.
 */
package com.brasalia.mjq.lib.audio;

import com.gauss.recorder.SpeexPlayer;
import com.gauss.recorder.SpeexRecorder;

public class SpeexImpl extends AudioFunc {

	SpeexRecorder recorderInstance = null;
	public SpeexImpl() {
		System.loadLibrary("speex");
	}

	@Override
	public int startRecord() {
		if(recorderInstance == null){
			recorderInstance = new SpeexRecorder(FileManager.genRecordFileFullName(AUDIO_ENCODE_TYPE_SPEEX));
		}else if(recorderInstance.isRecording()){
			return 202;
		}else{
			recorderInstance.setFileName(FileManager.genRecordFileFullName(AUDIO_ENCODE_TYPE_SPEEX));
		}
		return recorderInstance.startRecord();
	}
	
	@Override
	public int stopRecord(RecorderListener recorderListener) {
		return recorderInstance == null ? 203 : recorderInstance.stopRecord(recorderListener);
	}

	@Override
	protected void startPlaying(AudioInfo audioInfo, PlayListerner playListerner) throws Exception {
		// Each request gets a new player along with the listener, so the next PlayThread starts
		// only once this player calls onPlayComplete.
		SpeexPlayer player = new SpeexPlayer(audioInfo, playListerner);
		player.startPlay();
	}

	@Override
	protected String genPlayFileFullName() {
		return FileManager.genPlayFileFullName(AUDIO_ENCODE_TYPE_SPEEX);
	}

	@Override
	public void stopPlaying() {
	}
}
