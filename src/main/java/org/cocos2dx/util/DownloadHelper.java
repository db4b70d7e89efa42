package org.cocos2dx.util;

import java.io.File;

public class DownloadHelper {
	private static DownloadHelper sInstance;
	public String FileName = "";
	public String tempUrl = "";

	public static synchronized DownloadHelper instance() {
		if (sInstance == null) sInstance = new DownloadHelper();
		return sInstance;
	}

	// resume: go on from a partial <name>_tmp left by an earlier try
	public void httpDownload(String url, String dir, String name, boolean resume) {
		tempUrl = url;
		FileName = new File(dir, name).getPath();
		FileDownload.instance().download(url, FileName, resume, new DownLoadCallback());
	}
}
