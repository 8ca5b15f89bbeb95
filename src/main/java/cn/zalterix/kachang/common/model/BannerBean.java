package cn.zalterix.kachang.common.model;

import java.io.Serializable;

/**
 * One star banner of the 牛人 page (element of NiuRenBannerBean.datas): the banner image and the
 * expert it opens.
 */
public class BannerBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String starBanner;
    private String userId;

    public String getStarBanner() {
        return starBanner;
    }

    public String getUserId() {
        return userId;
    }
}
