/*
 * Read-only envelope where data.result is the tag list itself, unlike TagListBean, whose tags sit
 * under content.
 */
package com.zalterix.sdk.xuanke.bean;

import java.util.List;

/**
 * 热搜标签（/searchTag/query）：data.result 是列表 [{tagName}]。
 */
public class SearchTagListBean {
	private OneData data;

	public OneData getData() {
		return data;
	}

	public static class OneData {
		private List<TwoData> result;

		public List<TwoData> getResult() {
			return result;
		}

		public static class TwoData {
			private String tagName;

			public String getTagName() {
				return tagName;
			}
		}
	}
}
