/*
 * Login response mapped by Gson; the nested classes follow the JSON nesting, and the setters let a
 * LoginBean also be assembled in code.
 */
package com.zalterix.sdk.xuanke.bean;

/**
 * 登录返回：data.result{id, token, kToken, nickName, logoURL}，保存在 AppContext.loginBean。
 */
public class LoginBean {
	private OneData data;

	public OneData getData() {
		return data;
	}

	/**
	 * Lets a login be built without parsing JSON, by setting a OneData whose result carries the
	 * fields.
	 */
	public void setData(OneData data) {
		this.data = data;
	}

	public static class OneData {
		private TwoData result;

		public TwoData getResult() {
			return result;
		}

		public void setResult(TwoData result) {
			this.result = result;
		}

		/**
		 * Field names must equal the JSON keys; id has only a getter, so it can only come from
		 * parsing.
		 */
		public static class TwoData {
			private String id;
			private String token;
			private String kToken;
			private String nickName;
			private String logoURL;

			public String getId() {
				return id;
			}

			public String getToken() {
				return token;
			}

			/**
			 * Token setters allow the stored login to be patched in place without rebuilding the
			 * whole bean.
			 */
			public void setToken(String token) {
				this.token = token;
			}

			public String getkToken() {
				return kToken;
			}

			public void setkToken(String kToken) {
				this.kToken = kToken;
			}

			public void setNickName(String nickName) {
				this.nickName = nickName;
			}

			public void setLogoURL(String logoURL) {
				this.logoURL = logoURL;
			}
		}
	}
}
