/*
 * Holds the profile fields for a header (picture URL, full name, subscriber count, title and
 * intro), all as strings with getters only.
 */
package cn.zalterix.kachang.zhida.model;

import java.io.Serializable;

/**
 * The profile header of 智答 › 我的, read from the currentuser reply.
 */
public class ZhiDaWoUser implements Serializable {
    private static final long serialVersionUID = 1L;
    private String imageUrl;
    private String fullName;
    /**
     * The count is kept as text, so it is shown as received and has to be parsed before any
     * arithmetic.
     */
    private String subscribedCount;
    private String title;
    private String intro;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getFullName() {
        return fullName;
    }

    public String getSubscribedCount() {
        return subscribedCount;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }
}
