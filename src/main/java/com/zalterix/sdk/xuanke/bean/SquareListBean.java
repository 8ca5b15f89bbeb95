/*
 * Work list response mapped by Gson; ThreeData is the one work record shared by server lists and
 * local drafts, which is why it has setters. Every field is a string as sent, including counts and
 * flags.
 */
package com.zalterix.sdk.xuanke.bean;

import java.util.List;

/**
 * 作品列表：data.result 同时带 content 和 datas（搜索读 datas，其余读 content）。
 * ThreeData 是一个作品，本地草稿（SharedpreferenceLocal）也用它保存，islocal 为 "0"。
 */
public class SquareListBean {
	/**
	 * Status code as a string, read without conversion.
	 */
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
			 * Search results fill datas and other lists fill content, so a reader of the wrong
			 * field gets null.
			 */
			private List<ThreeData> content;
			private List<ThreeData> datas;

			public List<ThreeData> getContent() {
				return content;
			}

			public List<ThreeData> getDatas() {
				return datas;
			}

			/**
			 * One work; SharedpreferenceLocal stores drafts as this same type serialized to JSON,
			 * so adding a field also changes the draft format.
			 */
			public static class ThreeData {
				/**
				 * For drafts this is "local" followed by the save time in milliseconds, assigned
				 * by SharedpreferenceLocal.save when empty.
				 */
				private String id;
				private String title;
				private String desc;
				private String workUrl;
				/** "004" 图文，"005" 语音图片，"006" 语音播报，其它为网页作品 */
				private String workType;
				/** "0" 表示本地草稿 */
				private String islocal;
				private String isDefault;
				private String isPrivate;
				/**
				 * Page count as a string; parse before doing arithmetic.
				 */
				private String pageNum;
				/** "1" 公开，"3" 私密 */
				private String push;
				/**
				 * Counts stay strings, so parse them before comparing or adding.
				 */
				private String readCnt;
				private String praiseCnt;
				/**
				 * Two thumbnail sizes are kept side by side; either may be null on drafts.
				 */
				private String thumbnailUrl;
				private String smallThumbnailUrl;
				private String version;

				public String getId() {
					return id;
				}

				/**
				 * SharedpreferenceLocal uses this id to find, replace and delete drafts.
				 */
				public void setId(String id) {
					this.id = id;
				}

				public String getTitle() {
					return title;
				}

				public void setTitle(String title) {
					this.title = title;
				}

				public String getDesc() {
					return desc;
				}

				public void setDesc(String desc) {
					this.desc = desc;
				}

				public String getWorkUrl() {
					return workUrl;
				}

				public void setWorkUrl(String workUrl) {
					this.workUrl = workUrl;
				}

				public String getWorkType() {
					return workType;
				}

				public void setWorkType(String workType) {
					this.workType = workType;
				}

				public String getIslocal() {
					return islocal;
				}

				/**
				 * SharedpreferenceLocal.save always sets "0" here before storing.
				 */
				public void setIslocal(String islocal) {
					this.islocal = islocal;
				}

				public String getIsDefault() {
					return isDefault;
				}

				public void setIsDefault(String isDefault) {
					this.isDefault = isDefault;
				}

				public String getIsPrivate() {
					return isPrivate;
				}

				public void setIsPrivate(String isPrivate) {
					this.isPrivate = isPrivate;
				}

				public String getPageNum() {
					return pageNum;
				}

				public void setPageNum(String pageNum) {
					this.pageNum = pageNum;
				}

				public String getPush() {
					return push;
				}

				public void setPush(String push) {
					this.push = push;
				}

				public String getReadCnt() {
					return readCnt;
				}

				public void setReadCnt(String readCnt) {
					this.readCnt = readCnt;
				}

				public String getPraiseCnt() {
					return praiseCnt;
				}

				/**
				 * Lets a shown like count be replaced with a new value without reloading the list.
				 */
				public void setPraiseCnt(String praiseCnt) {
					this.praiseCnt = praiseCnt;
				}

				public String getThumbnailUrl() {
					return thumbnailUrl;
				}

				public void setThumbnailUrl(String thumbnailUrl) {
					this.thumbnailUrl = thumbnailUrl;
				}

				public String getSmallThumbnailUrl() {
					return smallThumbnailUrl;
				}

				public void setSmallThumbnailUrl(String smallThumbnailUrl) {
					this.smallThumbnailUrl = smallThumbnailUrl;
				}

				public String getVersion() {
					return version;
				}

				public void setVersion(String version) {
					this.version = version;
				}
			}
		}
	}
}
