/*
 * Groups one page of ZhiDaMineBean items in datas with the matching PageBean in paging. The
 * accessors only store and return the references, so callers share the same list object.
 */
package cn.zalterix.kachang.zhida.model;

import cn.zalterix.kachang.common.model.PageBean;

import java.io.Serializable;
import java.util.ArrayList;

public class ZhiDaMineListBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<ZhiDaMineBean> datas;

    private PageBean paging;

    public ArrayList<ZhiDaMineBean> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<ZhiDaMineBean> datas) {
        this.datas = datas;
    }

    public PageBean getPaging() {
        return paging;
    }

    public void setPaging(PageBean paging) {
        this.paging = paging;
    }

}
