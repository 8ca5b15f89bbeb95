package cn.zalterix.kachang.common.model;

import java.io.Serializable;

/**
 * An expert (牛人) row of the expert lists (element of NiuRenListBean.datas).
 */
public class PersonBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String userId;
    private String fullName;
    private String title;
    private String intro;
    private String userImageUrl;
    private String questionAnswered;
    private String subscribedCount;
    /** 1 when the current user listens to this expert, 0 otherwise. */
    private int subscribed;

    public String getUserId() {
        return userId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public String getQuestionAnswered() {
        return questionAnswered;
    }

    public String getSubscribedCount() {
        return subscribedCount;
    }

    public int getSubscribed() {
        return subscribed;
    }
}
