/*
 * Generic response envelope that Gson fills by field name; it has no setters, so instances only
 * come from parsing.
 */
package com.zalterix.sdk.xuanke.bean;

/**
 * 通用返回：{"status":"200","msg":"…","data":{"result":"…"}}，result 为字符串（"true"、地址、点赞数）。
 */
public class BaseBean {
	private String status;
	private String msg;
	private OneData data;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public OneData getData() {
		return data;
	}

	public static class OneData {
		private String result;

		/**
		 * Left as a string so each caller converts it for its own endpoint; null when data is
		 * absent.
		 */
		public String getResult() {
			return result;
		}
	}
}
