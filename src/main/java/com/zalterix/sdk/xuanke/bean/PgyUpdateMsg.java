/*
 * Gson-filled update check result; callers test getCode() and then read the note and download link
 * from getData().
 */
package com.zalterix.sdk.xuanke.bean;

/**
 * 蒲公英检查更新的返回：{"code":0,"message":"","data":{versionName, versionCode, releaseNote, downloadURL}}，
 * code 为 0 表示成功。
 */
public class PgyUpdateMsg {
	/**
	 * A primitive int, so Gson leaves it at 0 when the key is absent from the JSON.
	 */
	private int code;
	private String message;
	private OneData data;

	public int getCode() {
		return code;
	}

	public OneData getData() {
		return data;
	}

	public static class OneData {
		private String versionName;
		private String versionCode;
		private String releaseNote;
		private String downloadURL;

		public String getReleaseNote() {
			return releaseNote;
		}

		public String getDownloadURL() {
			return downloadURL;
		}
	}
}
