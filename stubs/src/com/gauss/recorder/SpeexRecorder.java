// Stand-in for the Speex recorder: Speex needs a native codec that is not here (the program records AMR), so it never records.
package com.gauss.recorder;

import com.brasalia.mjq.lib.audio.AudioFunc;

public class SpeexRecorder {
	public SpeexRecorder(String fileName) {
	}

	public boolean isRecording() {
		return false;
	}

	public void setFileName(String fileName) {
	}

	// 51: the take can't be recorded.
	public int startRecord() {
		return 51;
	}

	// 203: nothing is being recorded.
	public int stopRecord(AudioFunc.RecorderListener listener) {
		return 203;
	}
}
