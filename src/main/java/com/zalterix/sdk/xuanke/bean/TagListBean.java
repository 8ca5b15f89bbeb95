/*
 * Read-only tag list envelope; tags sit under data.result.content, one level deeper than in
 * SearchTagListBean.
 */
package com.zalterix.sdk.xuanke.bean;

import java.util.List;

/**
 * 热门标签（/workTag/query、/searchTag/query）：data.result.content[{tagName}]。
 */
public class TagListBean {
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
			 * Null when the response lacks content.
			 */
			private List<ThreeData> content;

			public List<ThreeData> getContent() {
				return content;
			}

			public static class ThreeData {
				private String tagName;

				public String getTagName() {
					return tagName;
				}
			}
		}
	}
}
