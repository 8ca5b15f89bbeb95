/*
 * Has two callbacks: one receives the document's ids, title, type, page count, token and host, and
 * the other returns the page to open first.
 */
package com.zalterix.sdk.course.docPlayer;

/**
 * DocPlayView 取得文档 token 后通知宿主保存文档信息，并向宿主取续读的起始页
 */
public interface DocTokenInfoListener {
    void onTokenInfoGenerated(String fileId, String docId, String title, String type, int pageSize, String token, String host);

    int getDocStartPage();
}
