/*
 * Gson shape of a share answer: the data object's msg and appid.
 */
package com.brasalia.mjq.lib.model.response;

public class ResShare {
	public Data data;

	public static class Data {
		public String msg;
		public String appid;
	}
}
