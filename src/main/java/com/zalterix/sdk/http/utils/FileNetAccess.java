/*
 * Writes byte ranges into a file opened read-write and positioned at startPos, so successive write
 * calls continue from that offset. stop closes the file and must be called once writing ends.
 */
package com.zalterix.sdk.http.utils;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 断点续传的文件写入：从 startPos 开始写
 */
public class FileNetAccess {
    private RandomAccessFile oSavedFile;

    public FileNetAccess(String sName, long startPos) throws IOException {
        oSavedFile = new RandomAccessFile(sName, "rw");
        oSavedFile.seek(startPos);
    }

    public synchronized int write(byte[] b, int start, int len) throws IOException {
        oSavedFile.write(b, start, len);
        return len;
    }

    public void stop() throws IOException {
        oSavedFile.close();
    }
}
