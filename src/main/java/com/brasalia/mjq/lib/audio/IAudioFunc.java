/*
 * Declares record controls that return an int, and playback of an item by its unique id with
 * callback text.
 */
package com.brasalia.mjq.lib.audio;

public interface IAudioFunc {
	int startRecord();

	int stopRecord();

	int cancelRecord();

	void play(String uniqueid, String callbackInfo);

	void stopPlaying();

	void startPlayThread();
}
