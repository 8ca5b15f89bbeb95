/*
 * Save response read by Gson; the new work comes back under data.result with string fields only.
 */
package com.zalterix.sdk.xuanke.bean;

/**
 * 保存作品（/in/save）的返回：data.result 为新作品。
 */
public class WorkResBean {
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
			private String id;
			private String workUrl;
			private String title;
			private String desc;
			private String smallThumbnailUrl;
			/**
			 * Named readCount here but readCnt in SquareListBean.ThreeData, so copying one into
			 * the other needs this field mapped by hand.
			 */
			private String readCount;
			private String push;
			private String pageNum;
			/**
			 * Same codes as ThreeData.workType: "004", "005", "006", or a web work.
			 */
			private String workType;

			public String getId() {
				return id;
			}

			public String getWorkUrl() {
				return workUrl;
			}

			public String getTitle() {
				return title;
			}

			public String getDesc() {
				return desc;
			}

			public String getSmallThumbnailUrl() {
				return smallThumbnailUrl;
			}

			public String getReadCount() {
				return readCount;
			}

			public String getPush() {
				return push;
			}

			public String getPageNum() {
				return pageNum;
			}

			public String getWorkType() {
				return workType;
			}
		}
	}
}
