/*
 * Builds directory paths and file names for recorded and received audio, all placed under
 * IOUtil.getRootFilePath(). The three relative paths start with a default prefix, and init
 * rewrites them with the app's package name. init therefore has to run before names are generated
 * or deleteAudio is called. Recording and receiving names come from a single helper and differ
 * only in their directory.
 */
package com.brasalia.mjq.lib.audio;

import android.content.Context;

import com.brasalia.mjq.lib.util.IOUtil;

import java.io.File;
import java.util.Random;

public class FileManager {
	public static String path = "com.gauss.recorder/";
	private static String audioRecoderPath = "com.gauss.recorder/audio/recoder/";
	private static String audioPlayPath = "com.gauss.recorder/audio/receive/";

	public static void init(Context ctx) {
		// The trailing slashes matter because file names are appended to these paths by plain
		// string concatenation.
		path = ctx.getPackageName() + "/";
		audioRecoderPath = ctx.getPackageName() + "/audio/recoder/";
		audioPlayPath = ctx.getPackageName() + "/audio/receive/";
	}

	public static void deleteAudio() {
		File audioRecoder = new File(IOUtil.getRootFilePath() + audioRecoderPath);
		IOUtil.delFileDir(audioRecoder);
		File audioPlay = new File(IOUtil.getRootFilePath() + audioPlayPath);
		IOUtil.delFileDir(audioPlay);
	}

	public static String getSaveFilePath() {
		String filePath = "";
		if (IOUtil.checkSDCard()) {
			filePath = IOUtil.getRootFilePath() + path;
		} else {
			filePath = IOUtil.getRootFilePath() + path;
		}
		return filePath;
	}

	public static String getAudioRecoderPath() {
		String filePath = "";
		if (IOUtil.checkSDCard()) {
			filePath = IOUtil.getRootFilePath() + audioRecoderPath;
		} else {
			filePath = IOUtil.getRootFilePath() + audioRecoderPath;
		}
		return filePath;
	}

	public static String getAudioPlayPath() {
		String filePath = "";
		if (IOUtil.checkSDCard()) {
			filePath = IOUtil.getRootFilePath() + audioPlayPath;
		} else {
			filePath = IOUtil.getRootFilePath() + audioPlayPath;
		}
		return filePath;
	}

	/**
	 * 生成录制文件的全名，完整的路径名
	 */
	public static String genRecordFileFullName(int audioEncodeType) {
		return genFileFullName(audioEncodeType, getAudioRecoderPath());
	}
	
	/**
	 * 生成播放文件的全名，完整的路径名
	 */
	public static String genPlayFileFullName(int audioEncodeType){
		return genFileFullName(audioEncodeType, getAudioPlayPath());
	}

	private static String genFileFullName(int audioEncodeType,String path){
		String suffix = "";
		switch (audioEncodeType) {
		case AudioFunc.AUDIO_ENCODE_TYPE_AMR:
			suffix = ".amr";
			break;
		case AudioFunc.AUDIO_ENCODE_TYPE_SPEEX:
			suffix = ".spx";
			break;
		}
		// For example, AMR at time 1700000000000 with random 42 gives "1700000000000_42.amr". An
		// unknown type gives no suffix, and two names made in the same millisecond collide once in
		// 1000.
		String name = System.currentTimeMillis() + "_" + new Random().nextInt(1000) + suffix;
		return path + name;
	}
}
