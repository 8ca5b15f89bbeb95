package cn.zalterix.kachang.zhida.model;

import java.io.Serializable;

/**
 * A public question with its voice answer (element of QuestionListBean.datas).
 */
public class QuestionBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String pid;
    private String content;
    /** Length of the voice answer in seconds. */
    private String audioLength;
    private String answerName;
    private String answerTitle;
    private String answerImageUrl;
    /** End of the free-listening period, epoch milliseconds as a numeric string. */
    private String freeEndTime;

    public String getPid() {
        return pid;
    }

    public String getContent() {
        return content;
    }

    public String getAudioLength() {
        return audioLength;
    }

    public String getAnswerName() {
        return answerName;
    }

    public String getAnswerTitle() {
        return answerTitle;
    }

    public String getAnswerImageUrl() {
        return answerImageUrl;
    }

    public String getFreeEndTime() {
        return freeEndTime;
    }
}
