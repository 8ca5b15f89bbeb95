/*
 * Mutable holder for one selected image, with a getter and setter per field; fields start at 0 and
 * null until set. Implementing Serializable lets a PhotoInfo or a list of them go through Java
 * serialization, such as an Intent extra.
 */
package com.zalterix.sdk.photoviewer.model;

import java.io.Serializable;

/**
 * 选中的一张图片：本地路径、相册中的 id、宽高（未知为 0）。
 */
public class PhotoInfo implements Serializable {

    private int photoId;
    private String photoPath;
    private int width;
    private int height;

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
