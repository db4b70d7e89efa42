/*
 * Receives progress and result callbacks for a zip download and passes them on to GameUtilJni.
 * Progress becomes an integer percent, and a value is passed on only when it differs from the last
 * one sent. If the current length runs past the total, or the download fails, the "_tmp" file is
 * deleted and the download at DownloadHelper's tempUrl is stopped. On completion, unless
 * BaseActivity.Jingmo is 1, the zip in the download folder is extracted into the assets folder or
 * into Global.UnZIPURL, the zip is deleted, and 102 is reported. PencentNew and PencentOld keep
 * their values between calls.
 */
package org.cocos2dx.util;

import android.util.Log;

import com.brasalia.mjq.lib.model.Global;
import com.valvatix.game.BaseActivity;

import java.io.File;
import java.io.IOException;

class DownLoadCallback implements FileDownload.IFileDownloadCallback{
	public  static final int RET_FAIL 			= -1;
	public  static final int RET_SUCC 			= 0;
	public int PencentNew 						= 0;
	public int PencentOld 						= 0;
	public int tempPer                          = 0;
	@Override
	public void onConnected(int dID, long fileLeng, boolean isRangeSupport) {
	}
	@Override
	public void onDownloadStart(int dID) {
	}

	@Override
	public void onPaused(int dID) {
	}

	@Override
	public void onPercentage(int dID, float fileTotalLen, float curLeng, float percentCJ) {
		Log.e("onPercentage...","onPercentage.."+fileTotalLen+"..."+curLeng+"..percentCJ.."+percentCJ);
		// The total may be replaced here, so the overrun check further down compares against
		// FileAllLength rather than the total that was passed in.
		if (curLeng > fileTotalLen) {
			fileTotalLen    = FileDownload.FileAllLength;
		}
		if (fileTotalLen > 1 && curLeng > 1 && curLeng <= fileTotalLen) {
			// The cast truncates: 450 of 1000 bytes gives 45. A total or length of 1 or less skips
			// this step entirely.
			PencentNew = (int) (curLeng / fileTotalLen * 100);
			Log.e("onPercentage...2","onPercentage.."+PencentNew+".."+PencentOld);
			// Only a changed percent is sent, so many callbacks within the same percent lead to a
			// single update.
			if (PencentNew != PencentOld){
                Log.e("onPercentage...3","onPercentage.."+PencentNew);
                PencentOld = PencentNew;
                if (PencentNew <= 100 && PencentNew >= 0) {
                    GameUtilJni.updateZIPDownloadPre(PencentNew);
                }
			}
		}
		//已下载长度超出总长度-->删除下载失败临时文件
		if(curLeng > fileTotalLen && DownloadHelper.instance().tempUrl.length() > 0){
			String tmpFileName = DownloadHelper.instance().FileName;
			tmpFileName = tmpFileName + "_tmp";
			FileDownload.instance().DeleteFile(tmpFileName);
			if (BaseActivity.Jingmo != 1){
				GameUtilJni.ZIPDownloadFailed();
			}
			FileDownload.instance().stopDownload(DownloadHelper.instance().tempUrl);
		}
	}

	@Override
	public void onComplete(int dID, String fileCacheUrl, String localpath) {
		Log.e("DownLoadCallback","DownLoadCallback....onComplete");
		// When Jingmo is 1, only SetunZipFileName runs, and the extraction and reporting below are
		// skipped.
		if(BaseActivity.Jingmo == 1){
			((BaseActivity) BaseActivity.mContext).SetunZipFileName();
		}
		if (BaseActivity.Jingmo != 1){
			String zipP                     = GameUtilJni.getSdcardPath() + "/" + GameUtilJni.HotDownloadName + "/download/";
			zipP                            = zipP + BaseActivity.newZipPackageName;
			String zipPK                    = GameUtilJni.getSdcardPath() + "/" + GameUtilJni.HotDownloadName + "/assets";
			if(!"".equals(Global.UnZIPURL))zipPK  = Global.UnZIPURL;
			File file = new File(zipP);
			Log.e("MD5", FileMDFive.getFileMD5(file));
			FileMDFive.getFileMD5(file);
			try {
				unzip.unZipFile_new(file, zipPK);
				if (file.exists() && file.isFile()) {
					if (file.delete()) {
						Log.e("--Method--", "Copy_Delete.deleteSingleFile: 删除单个文件" + zipP + "成功！");
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A failed extraction returns before the percent fields are set, so 102 is not
				// reported in that case.
				GameUtilJni.ZIPDownloadFailed();
				return;
			}
			PencentOld      = 100;
			PencentNew      = 100;
			// Sends 102, which lies above the 0 to 100 range that onPercentage passes on.
			GameUtilJni.updateZIPDownloadPre(100 + 2);
		}
	}

	@Override
	public void onFaild(int dID, float curLeng, int dErrno) {
		Log.e("DownLoadCallback","DownLoadCallback....onFaild");
		//如果下载失败-->删除下载失败临时文件
		if(DownloadHelper.instance().tempUrl.length() > 0) {
			// Does the same cleanup as an overrun in onPercentage, and does nothing when tempUrl
			// is empty.
			String tmpFileName = DownloadHelper.instance().FileName;
			tmpFileName = tmpFileName + "_tmp";
			FileDownload.instance().DeleteFile(tmpFileName);
			if (BaseActivity.Jingmo != 1){
				GameUtilJni.ZIPDownloadFailed();                 //通知下载失败
			}
			FileDownload.instance().stopDownload(DownloadHelper.instance().tempUrl);
		}
	}

}
