/*
 * Gson-filled, read-only envelope; the nested classes mirror the JSON nesting, so
 * getData().getResult() reaches the account fields.
 */
package com.zalterix.sdk.xuanke.bean;

/**
 * 小课堂账号信息（LoginActivity.getUserType 取得，保存在 AppContext.kuserInfo）：
 * data.result{kToken, kuserType（"1".."4"）, kuserId}。
 */
public class KuserInfoBean {
	private String status;
	private OneData data;

	public String getStatus() {
		return status;
	}

	public OneData getData() {
		return data;
	}

	public static class OneData {
		private TwoData result;

		public TwoData getResult() {
			return result;
		}

		public static class TwoData {
			/**
			 * Field names must match the JSON keys exactly, since Gson maps by name; renaming one
			 * silently leaves it null.
			 */
			private String kToken;
			private String kuserType;
			private String kuserId;

			public String getkToken() {
				return kToken;
			}

			public String getKuserType() {
				return kuserType;
			}

			public String getKuserId() {
				return kuserId;
			}
		}
	}
}
