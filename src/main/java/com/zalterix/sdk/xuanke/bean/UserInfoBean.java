/*
 * Profile response mapped by Gson; unlike most envelopes here it has setters, so the profile can
 * be built or changed in code. Nested classes follow the JSON nesting.
 */
package com.zalterix.sdk.xuanke.bean;

/**
 * 用户资料：data.result{nickName, logoURL, phoneNumber, selfSign, sex, workCount}，
 * 保存在 AppContext.userInfoBean。
 */
public class UserInfoBean {
	/**
	 * Status as a string; read-only.
	 */
	private String status;
	private OneData data;

	public String getStatus() {
		return status;
	}

	public OneData getData() {
		return data;
	}

	/**
	 * Allows replacing the whole result, for example after building a profile by hand.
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

		public static class TwoData {
			private String nickName;
			private String logoURL;
			private String phoneNumber;
			private String selfSign;
			/**
			 * sex has a getter only, so it can only come from parsing.
			 */
			private String sex;
			/**
			 * The number of works as a string; parse before counting up or down, then store it
			 * back through setWorkCount.
			 */
			private String workCount;

			public String getNickName() {
				return nickName;
			}

			public void setNickName(String nickName) {
				this.nickName = nickName;
			}

			public String getLogoURL() {
				return logoURL;
			}

			public void setLogoURL(String logoURL) {
				this.logoURL = logoURL;
			}

			public String getPhoneNumber() {
				return phoneNumber;
			}

			public void setPhoneNumber(String phoneNumber) {
				this.phoneNumber = phoneNumber;
			}

			public String getSelfSign() {
				return selfSign;
			}

			public void setSelfSign(String selfSign) {
				this.selfSign = selfSign;
			}

			public String getSex() {
				return sex;
			}

			public String getWorkCount() {
				return workCount;
			}

			public void setWorkCount(String workCount) {
				this.workCount = workCount;
			}
		}
	}
}
