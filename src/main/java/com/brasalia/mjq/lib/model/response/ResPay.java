/*
 * Gson shape of the server's order answer, which PayTask reads and WXPayment turns into a pay
 * request.
 */
package com.brasalia.mjq.lib.model.response;

import com.google.gson.annotations.SerializedName;

public class ResPay {
	public Data data;

	public static class Data {
		public String orderid;
		public int signtype;
		public String appid;
		public String partnerid;
		public String prepayid;
		public String noncestr;
		public String timestamp;
		/**
		 * Maps the JSON key package, which is a Java keyword and cannot name a field.
		 */
		@SerializedName("package")
		public String packageValue;
		public String sign;
	}
}
