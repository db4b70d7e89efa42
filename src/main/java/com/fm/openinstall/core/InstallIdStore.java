package com.fm.openinstall.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Install ids by app key: save keeps the first, update replaces it.
 */
class InstallIdStore {
	private static final Map<String, String> ids = new HashMap<String, String>();

	static synchronized void saveInstallId(String appKey, String installId) {
		if (ids.get(appKey) == null) {
			ids.put(appKey, installId);
		}
	}

	static synchronized void updateInstallId(String appKey, String installId) {
		ids.put(appKey, installId);
	}

	static synchronized String getInstallId(String appKey) {
		return ids.get(appKey);
	}
}
