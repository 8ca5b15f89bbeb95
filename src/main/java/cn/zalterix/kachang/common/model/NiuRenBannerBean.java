/*
 * Holds one page of banner results: the BannerBean list in datas and the PageBean paging info that
 * came with it. Both are null until set.
 */
package cn.zalterix.kachang.common.model;

import java.io.Serializable;
import java.util.ArrayList;

public class NiuRenBannerBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private ArrayList<BannerBean> datas;
	private PageBean paging;
	public ArrayList<BannerBean> getDatas() {
		return datas;
	}
	public void setDatas(ArrayList<BannerBean> datas) {
		this.datas = datas;
	}
	public PageBean getPaging() {
		return paging;
	}
	public void setPaging(PageBean paging) {
		this.paging = paging;
	}

}
