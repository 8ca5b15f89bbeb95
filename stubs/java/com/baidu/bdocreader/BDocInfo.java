// Stand-in for the Baidu Cloud document reader's com.baidu.bdocreader.BDocInfo (vendor jar, not
// served by any Maven registry): what BDocView.loadDoc shows. An empty localFilePath means the
// document is read online from host with token.
package com.baidu.bdocreader;

public class BDocInfo {

    final String host;
    final String docId;
    final String fileType;
    final String token;
    final String localFilePath;
    final int totalPage;
    final String docTitle;
    final int startPage;

    public BDocInfo(String host, String docId, String fileType, String token, String localFilePath,
                    int totalPage, String docTitle, int startPage) {
        this.host = host;
        this.docId = docId;
        this.fileType = fileType;
        this.token = token;
        this.localFilePath = localFilePath;
        this.totalPage = totalPage;
        this.docTitle = docTitle;
        this.startPage = startPage;
    }
}
