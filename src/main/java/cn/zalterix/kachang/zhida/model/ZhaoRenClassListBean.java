/*
 * Carries one page of ZhaoRenClassBean entries together with their PageBean paging data. Both
 * fields are plain and have no defaults or checks, so either stays null until its setter is
 * called.
 */
package cn.zalterix.kachang.zhida.model;

import cn.zalterix.kachang.common.model.PageBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 找人的个人简历列表
 */

public class ZhaoRenClassListBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<ZhaoRenClassBean> datas;

    private PageBean paging;

    public ArrayList<ZhaoRenClassBean> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<ZhaoRenClassBean> datas) {
        this.datas = datas;
    }

    public PageBean getPaging() {
        return paging;
    }

    public void setPaging(PageBean paging) {
        this.paging = paging;
    }
}
