/*
 * Wake-up task that sends the launch URI and, through the manager, the clipboard data.
 */
package com.fm.openinstall.core;

import android.net.Uri;

import com.fm.openinstall.model.PbData;

class WakeUpTask extends BaseTask {
	WakeUpTask(OpenInstallManager owner, Listener listener, long timeout, Uri uri, PbData pbData) {
		super(owner, listener, timeout, "wakeup");
		params.put("uri", uri.toString());
		owner.putPbData(params, pbData);
	}
}
