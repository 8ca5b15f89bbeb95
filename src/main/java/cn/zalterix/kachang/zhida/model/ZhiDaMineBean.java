package cn.zalterix.kachang.zhida.model;

import java.io.Serializable;

/**
 * One of my questions, answers or listens (element of ZhiDaMineListBean.datas, and the whole
 * reply of /v1/zhida/questions/{pid}).
 */
public class ZhiDaMineBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String pid;
    /** 0 withdrawn, 1 pending, 2 answered, 3 refused, 9 deleted. */
    private int status;
    /** 1 public, anything else private. */
    private int type;
    /** "" for a personal answerer; null or an id for an enterprise one. */
    private String majiaId;
    private String majiaName;
    private String majiaLogoUrl;
    private String requesterName;
    private String requesterImageUrl;
    private String fee;
    private String content;
    /** yyyy-MM-dd HH:mm:ss.S */
    private String createTime;
    /** yyyy-MM-dd HH:mm:ss.S */
    private String questionTime;
    private String answerName;
    private String answerImageUrl;
    private String title;
    private String listenedCount;

    public String getPid() {
        return pid;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getMajiaId() {
        return majiaId;
    }

    public String getMajiaName() {
        return majiaName;
    }

    public String getMajiaLogoUrl() {
        return majiaLogoUrl;
    }

    public String getRequesterName() {
        return requesterName;
    }

    public String getRequesterImageUrl() {
        return requesterImageUrl;
    }

    public String getFee() {
        return fee;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getQuestionTime() {
        return questionTime;
    }

    public String getAnswerName() {
        return answerName;
    }

    public String getAnswerImageUrl() {
        return answerImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getListenedCount() {
        return listenedCount;
    }
}
