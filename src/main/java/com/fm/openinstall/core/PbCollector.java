/*
 * Process-wide clipboard reader. getInstance always keeps the latest context. collect turns the
 * first clip item into PbData, and reset replaces a present clip with empty text.
 */
package com.fm.openinstall.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.fm.openinstall.model.PbData;

/**
 * Reads the clipboard, where the inviting web page left its text, and clears it once read.
 */
public class PbCollector {
	private static PbCollector instance;
	private Context context;

	public static synchronized PbCollector getInstance(Context ctx) {
		if (instance == null) {
			instance = new PbCollector();
		}
		instance.context = ctx;
		return instance;
	}

	private ClipboardManager clipboard() {
		return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	public PbData collect() {
		ClipData clip = clipboard().getPrimaryClip();
		// An empty clipboard gives PbData with both fields null, which hasType reports as absent.
		if (clip == null || clip.getItemCount() == 0) {
			return new PbData(null, null);
		}
		ClipData.Item item = clip.getItemAt(0);
		// getHtmlText is null for a plain-text item.
		return new PbData(item.getText() == null ? null : item.getText().toString(), item.getHtmlText());
	}

	public void reset() {
		if (clipboard().hasPrimaryClip()) {
			clipboard().setPrimaryClip(ClipData.newPlainText("", ""));
		}
	}
}
