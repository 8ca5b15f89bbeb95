/*
 * Plain holder for one uploaded image. Only domain, path and tmp have getters, so id and cloud can
 * be set but cannot be read back through this class.
 */
package com.zalterix.comment.view;

/**
 * 一张已上传的评论图片：domain + path 为图片地址，tmp 为上传前的本地路径或网络地址
 */
public class UploadImgBean {
    private String domain;
    private String id;
    private String path;
    private String tmp;
    private String cloud;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTmp() {
        return tmp;
    }

    public void setTmp(String tmp) {
        this.tmp = tmp;
    }

    public void setCloud(String cloud) {
        this.cloud = cloud;
    }
}
