/*
 * Holds one page of questions from a list response: the items in datas and the paging details in
 * paging. Each field is set and read only through its own getter and setter, without any checks.
 */
package cn.zalterix.kachang.zhida.model;

import cn.zalterix.kachang.common.model.PageBean;

import java.io.Serializable;
import java.util.ArrayList;

// 我的问题已提问的返回List
public class QuestionListBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<QuestionBean> datas;

    private PageBean paging;

    public ArrayList<QuestionBean> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<QuestionBean> datas) {
        this.datas = datas;
    }

    public PageBean getPaging() {
        return paging;
    }

    public void setPaging(PageBean paging) {
        this.paging = paging;
    }

}
