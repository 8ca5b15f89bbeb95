/*
 * Getter-only holder whose fields Gson fills by matching field names to JSON keys, so each name
 * must match its key. A missing pageSize stays 0.
 */
package com.zalterix.sdk.course.lib.bean;

/**
 * 文档 token 接口（/convertitem/{fileId}/getDocToken）的返回，由 Gson 解析整段返回体
 */
public class DocTokenInfo {
    private String docId;
    /** 文档类型，如 pdf */
    private String type;
    /** 总页数 */
    private int pageSize;
    private String token;
    private String host;

    public String getDocId() {
        return docId;
    }

    public String getType() {
        return type;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getToken() {
        return token;
    }

    public String getHost() {
        return host;
    }
}
