/*
 * Mutable holder for one bitrate option: its name, play URL, video title, video id, kngId and a
 * current flag. CodeRateAdapter shows codeRate as the label and uses current and a null url to
 * choose the row colour.
 */
package com.zalterix.sdk.course.bplayer.bean;

/**
 * 码率列表中的一项：码率名称与该码率的播放信息，current 为当前选中
 */
public class BaiduBean {
    private String codeRate;
    /** 为空表示该码率没有可播放地址 */
    private String url;
    private String videoTitle;
    private String videoId;
    private String kngId;
    /**
     * Starts as false. Nothing in this class keeps only one entry current, so the code building
     * the list decides which entries carry the flag.
     */
    private boolean current;

    public String getCodeRate() {
        return codeRate;
    }

    public void setCodeRate(String codeRate) {
        this.codeRate = codeRate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getKngId() {
        return kngId;
    }

    public void setKngId(String kngId) {
        this.kngId = kngId;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }
}
