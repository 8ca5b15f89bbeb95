/*
 * Holds one page of person results: the PersonBean list in datas and the PageBean paging info that
 * came with it. Both are null until set.
 */
package cn.zalterix.kachang.common.model;

import java.io.Serializable;
import java.util.ArrayList;

public class NiuRenListBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private ArrayList<PersonBean> datas;
	private PageBean paging;
	public ArrayList<PersonBean> getDatas() {
		return datas;
	}
	public void setDatas(ArrayList<PersonBean> datas) {
		this.datas = datas;
	}
	public PageBean getPaging() {
		return paging;
	}
	public void setPaging(PageBean paging) {
		this.paging = paging;
	}

}
