// Stand-in for the Speex player: Speex needs a native codec that is not here, so startPlay fails (the caller reports 51).
package com.gauss.recorder;

import com.brasalia.mjq.lib.audio.AudioFunc;

public class SpeexPlayer {
	public SpeexPlayer(AudioFunc.AudioInfo audioInfo, AudioFunc.PlayListerner listener) {
	}

	public void startPlay() {
		throw new UnsupportedOperationException("no Speex codec");
	}
}
