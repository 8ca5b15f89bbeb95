/*
 * Upload permit that Gson fills; every nested level is Serializable, because Java serialization of
 * the whole permit needs each referenced object to be serializable.
 */
package com.zalterix.sdk.xuanke.bean;

import java.io.Serializable;

/**
 * 上传空间（/oss/mySpace）：data.result{ossNum, id, accessKeyId, accessKeySecret, securityToken}。
 * 对象键为 works/&lt;ossNum，点换成斜杠&gt;/&lt;id&gt;/&lt;文件名&gt;，后三项是 OSS 的临时凭证。
 */
public class WorkPermitBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private OneData data;

	public OneData getData() {
		return data;
	}

	public static class OneData implements Serializable {
		private static final long serialVersionUID = 1L;

		private TwoData result;

		public TwoData getResult() {
			return result;
		}

		public static class TwoData implements Serializable {
			private static final long serialVersionUID = 1L;

			/**
			 * By the key rule above, ossNum "a.b", id "7" and file "x.jpg" give works/a/b/7/x.jpg.
			 */
			private String ossNum;
			private String id;
			/**
			 * The key id, secret and token are used together as one temporary credential set and
			 * should be read from the same response.
			 */
			private String accessKeyId;
			private String accessKeySecret;
			private String securityToken;

			public String getOssNum() {
				return ossNum;
			}

			public String getId() {
				return id;
			}

			public String getAccessKeyId() {
				return accessKeyId;
			}

			public String getAccessKeySecret() {
				return accessKeySecret;
			}

			public String getSecurityToken() {
				return securityToken;
			}
		}
	}
}
