package cn.zalterix.kachang.zhida.model;

import java.io.Serializable;

/**
 * A catalog of the 智答 tabs (element of ZhaoRenClassListBean.datas); the screens also build
 * their own fixed ones ("所有", "全部", 我答/我问/我听).
 */
public class ZhaoRenClassBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String catalogId;
    private String catalogName;

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }
}
