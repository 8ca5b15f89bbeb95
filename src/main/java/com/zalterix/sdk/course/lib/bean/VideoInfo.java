/*
 * Mutable holder for one video with no checks in its setters. Each of the four fields stays null
 * until set, and the choice between the plain URL and token playback is left to the code that
 * reads it.
 */
package com.zalterix.sdk.course.lib.bean;

/**
 * 播放视频信息：地址、标题，加密视频另有视频ID与知识ID（用于获取播放token）
 */
public class VideoInfo {
    /** 播放地址，地址中的 360p/480p/720p/1080p 决定码率位置 */
    private String videoUrl;
    /** 加密视频ID，非空时走 token 播放 */
    private String videoId;
    private String videoTitle;
    private String kngId;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getKngId() {
        return kngId;
    }

    public void setKngId(String kngId) {
        this.kngId = kngId;
    }
}
