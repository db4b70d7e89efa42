/*
 * Base for the audio back ends: it queues play requests and reports recording and playback results
 * to JavaScript through JsBridge. play only enqueues a request and reports whether it was
 * accepted. A PlayThread blocks on the queue, takes one request, posts startPlaying to the main
 * thread and then ends. A new PlayThread is started when playback completes or fails, so requests
 * are served one after another. The constructor starts the first thread, and startPlayThread adds
 * another waiting thread.
 */
package com.brasalia.mjq.lib.audio;

import android.os.Handler;
import android.os.Looper;

import com.brasalia.mjq.lib.JsBridge;
import com.brasalia.mjq.lib.Result;
import com.brasalia.mjq.lib.model.GameInfo;
import com.brasalia.mjq.lib.util.LogUtil;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public abstract class AudioFunc implements IAudioFunc {
	public static final int AUDIO_ENCODE_TYPE_AMR = 1;
	public static final int AUDIO_ENCODE_TYPE_SPEEX = 2;
	public static class AudioInfo {
		public String filePath;
		public float duration;
		public String uniqueid;
		public String callbackInfo;// 回调信息
	}

	/**
	 * The no-argument constructor gives a capacity of Integer.MAX_VALUE, so offer in play fails
	 * only when that many requests are waiting.
	 */
	private LinkedBlockingQueue<AudioInfo> preparedPlayAudios = new LinkedBlockingQueue<AudioInfo>();
	public  String uniID = "";
	/**
	 * Bound to the main looper, so startPlaying and its listener callbacks run on the UI thread.
	 */
	protected final Handler mHandler = new Handler(Looper.getMainLooper());
	
	public AudioFunc(){
		new PlayThread().start();   // 启动播放线程
	}
	
	@Override
	public void startPlayThread() {
		new PlayThread().start();
	}

	@Override
	public int cancelRecord() {
		// Cancel reuses the subclass stop, but its listener deletes the file and sends the cancel
		// callback; if the recording was empty, the listener is not called and no cancel callback
		// is sent.
		return this.stopRecord(new RecorderListener() {
			@Override
			public void onRecordComplete(Result result, File file) {
				try {
					if (file.exists()) {
						file.delete();
					}
					Result res = new Result(0);
					JsBridge.jsCancelRecordCallback(res);
				} catch (Exception e) {
					LogUtil.e(e);
					Result res = new Result(51);
					res.setExternal(e.getMessage());
					JsBridge.jsCancelRecordCallback(res);
				}
			}
		});
	}

	@Override
	public int stopRecord() {
		// Sends the recorded file's absolute path with code 0; this runs only when the subclass
		// stop produced a non-empty file.
		return this.stopRecord(new RecorderListener() {
			@Override
			public void onRecordComplete(Result result, File file) {
				try {
					JSONObject data = new JSONObject();
					data.put("path", file.getAbsolutePath());
					data.put("code", 0);
					JsBridge.jsEndRecordCallback(data);
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		});
	}

	@Override
	public void play(String uniqueid, String callbackInfo) {
		GameInfo gameInfo = GameInfo.instance();
		AudioInfo audioInfo = new AudioInfo();
		audioInfo.uniqueid = uniqueid;
		audioInfo.callbackInfo = callbackInfo;
		if (preparedPlayAudios.offer(audioInfo)) {
			LogUtil.e( "preparedPlayAudios.offer");
			Result res = new Result(0);
			JsBridge.jsDownLoadedSoundCallback(res, uniqueid, callbackInfo);
		} else {
			LogUtil.e( "not  preparedPlayAudios.offer");
			Result res = new Result(51);
			JsBridge.jsDownLoadedSoundCallback(res, uniqueid, callbackInfo);
		}
	}

	/**
	 * return : 非0 为出错
	 */
	protected abstract int stopRecord(RecorderListener recorderListener);

	/**
	 * Called on the main thread; throwing counts as a failed play. If onPlayComplete is never
	 * called, no new PlayThread starts and the queue stops draining.
	 */
	protected abstract void startPlaying(AudioInfo audioInfo, PlayListerner playListerner) throws Exception;

	protected abstract String genPlayFileFullName();

	private class PlayThread extends Thread {

		@Override
		public void run() {
			try {
				// Blocks until a request arrives; an interrupt lands in the outer catch, which
				// starts a replacement thread.
				final AudioInfo audioInfo = preparedPlayAudios.take();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {

							AudioFunc.this.startPlaying(audioInfo, new PlayListerner() {
								@Override
								public void onPlayComplete(Result result, AudioInfo audioInfo) {
									// Starting the next thread here keeps one thread waiting on
									// the queue after each finished play.
									new PlayThread().start();
									JsBridge.jsPlaySoundFinishCallback(result, audioInfo);
								}

								@Override
								public void onPrepared(Result result, AudioInfo audioInfo) {
									// Always reports code 0 to JavaScript, whatever result the
									// back end passed.
									JsBridge.jsPreparedPlaySoundCallback(new Result(0), audioInfo);
								}
							});
						} catch (Exception e) {
							LogUtil.e(e);
							LogUtil.w("发生异常，继续准备下次播放");
							// A failed play is reported as finished with code 51, and a
							// replacement thread keeps the queue alive.
							JsBridge.jsPlaySoundFinishCallback(new Result(51), audioInfo);
							new PlayThread().start();
						}

					}
				});
			} catch (Exception e) {
				LogUtil.e(e);
				LogUtil.w("发生异常，继续准备下次播放");
				new PlayThread().start();
			}
		}
	}

	public interface PlayListerner {
		void onPrepared(Result result, AudioInfo audioInfo);

		void onPlayComplete(Result result, AudioInfo audioInfo);
	}

	public interface RecorderListener {
		void onRecordComplete(Result result, File file);
	}
}
