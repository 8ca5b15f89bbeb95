/*
 * Read-only envelope for the music material list, filled by Gson; the list sits three levels down,
 * under data.result.content.
 */
package com.zalterix.sdk.xuanke.bean;

import java.util.List;

/**
 * 背景音乐素材（/xkmaterial/queryPage）：data.result.content[{name, url, size, typeName}]。
 */
public class MusicListBean {
	private OneData data;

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
			 * Null when the response lacks content, so callers must check before iterating.
			 */
			private List<ThreeData> content;

			public List<ThreeData> getContent() {
				return content;
			}

			public static class ThreeData {
				private String name;
				private String url;
				/**
				 * Size arrives and stays as a string, in whatever unit the server sends.
				 */
				private String size;
				private String typeName;

				public String getName() {
					return name;
				}

				public String getUrl() {
					return url;
				}

				public String getSize() {
					return size;
				}

				public String getTypeName() {
					return typeName;
				}
			}
		}
	}
}
