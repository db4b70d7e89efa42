/*
 * Gson shape of a login answer: the data object's uid and token.
 */
package com.brasalia.mjq.lib.model.response;

public class ResLogin {
	public Data data;

	public static class Data {
		public String uid;
		public String token;
	}
}
