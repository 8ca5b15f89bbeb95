/*
 * Streams a download response into a file and resumes after the bytes already on disk when the
 * server replies 206. The constructor sends the start message and installs an
 * mResponseHandlerCallBack, so results also reach the interceptor. A failed call sends only a
 * failure message. A non-2xx reply sends a success message with an empty body, then finish. A 2xx
 * reply goes to save, which writes 1 KB chunks through FileNetAccess, sends throttled progress and
 * then success, and sends finish once the count reaches the expected total.
 */
package com.zalterix.sdk.http.utils;

import android.content.Context;
import android.util.Log;

import com.zalterix.sdk.http.Interface.FileHttpResponseHandler;
import com.zalterix.sdk.http.Interface.HttpCallBackInterceptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载
 */

public class OkHttpFileDowloadCallBack implements Callback{
    private final String LOG_TAG = "OkHttpFileDowloadCallBack";
    /**
     * The destination; its current length is the resume offset when the reply is 206.
     */
    private File file = null;

    private FileHttpResponseHandler fileHttpResponseHandler;
    Map headermap;
    HttpCallBackInterceptor callBackInterceptor;

    public OkHttpFileDowloadCallBack(Context context, HttpCallBackInterceptor callBackInterceptor,String url, Map headermap, String paramsEntity, File file,
                                     FileHttpResponseHandler fileHttpResponseHandler) {

        this.file = file;

        if(paramsEntity == null ){
            paramsEntity = "";
        }

        this.fileHttpResponseHandler = fileHttpResponseHandler;
        this.callBackInterceptor = callBackInterceptor;
        this.headermap = headermap;
        if (this.fileHttpResponseHandler != null) {
            this.fileHttpResponseHandler.sendStartMessage();
            fileHttpResponseHandler.setHandlerCallBack(new mResponseHandlerCallBack(context,callBackInterceptor,url,headermap,paramsEntity));
        }

    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (this.fileHttpResponseHandler != null) {
            // The Call's hash code goes in the status-code argument, and no finish message follows
            // from here.
            this.fileHttpResponseHandler.sendFailureMessage(call.hashCode(), e.toString(), e);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // An error reply (or 416: nothing left after the bytes on disk) is not the file's content.
        if (!response.isSuccessful()) {
            // Closing releases the body and its connection; code() and message() stay readable
            // because they come from the status line.
            response.close();
            if (this.fileHttpResponseHandler != null) {
                this.fileHttpResponseHandler.sendSuccessMessage(response.code(), "", response.message());
                this.fileHttpResponseHandler.sendFinishMessage();
            }
            return;
        }
        // Resumes after the bytes already on disk (File.length() is 0 when the file does not exist
        // yet) only when the server answered the range (206); a whole body starts at 0.
        save(response, response.code() == HttpURLConnection.HTTP_PARTIAL ? file.length() : 0, this.file,this.fileHttpResponseHandler);
    }

    private void save(Response response, long downloadedSize, File destination, FileHttpResponseHandler fileHttpResponseHandler) {

        double mLastReportedPercent =0 ;
        long mLastReportedFileSize =0 ;

        ResponseBody body = response.body();
        InputStream input = body.byteStream();

        FileNetAccess fileNetAccess = null;

        long mDownloadedSize = downloadedSize;
        boolean failed = false;

        // The expected final size is the resume offset plus the bytes this response carries: 4000
        // on disk plus a 6000-byte 206 body gives 10000.
        long mTotalFileSize = mDownloadedSize + body.contentLength();

        Log.e(LOG_TAG, "-mDownloadedSize : mTotalFileSize--: " + mDownloadedSize + " : " + mTotalFileSize );

        try {
            // 从已下载的位置继续写入
            fileNetAccess = new FileNetAccess(destination.getAbsolutePath(),mDownloadedSize);

            byte[] b = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; the same 1 KB buffer is
            // reused for each chunk.
            while((len = input.read(b, 0, 1024)) > 0) {
                // Adds what FileNetAccess.write returns, so progress follows what it reports as
                // written.
                mDownloadedSize +=  fileNetAccess.write(b, 0, len);
                float percent = (float) (mDownloadedSize * 1.0 / mTotalFileSize * 100);

                // Progress is sent only after a gain of more than 0.5 percent or more than 100 KB
                // since the last report. For a 10000000-byte file the percent rule fires first,
                // about every 50 KB; for 100000000 bytes the 100 KB rule fires first.
                if (fileHttpResponseHandler != null && ((percent - mLastReportedPercent) > 0.5 || (mDownloadedSize - mLastReportedFileSize) > 100*1024))        {
                    mLastReportedPercent = percent;
                    mLastReportedFileSize = mDownloadedSize;
                    fileHttpResponseHandler.sendProgressMessage(mDownloadedSize, mTotalFileSize);
                }
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "--IOException-save--: " + e.toString(), e);
            if (fileHttpResponseHandler != null) {
                // failed is set only when a handler exists, the one case in which it is read, and
                // it suppresses the success message below.
                failed = true;
                fileHttpResponseHandler.sendFailureMessage(0, e.toString(), e);
            }
        }finally {
            try {
                if(input!=null) {
                    input.close();
                }
                if(fileNetAccess!=null) {
                    fileNetAccess.stop();
                }
            } catch (IOException e) {
                // Errors while closing are only logged and do not turn a completed write into a
                // failure.
                Log.e(LOG_TAG, "--IOException-save--: " +e.toString(), e);
            }finally {
                if (fileHttpResponseHandler != null && !failed) {
                    // Sent unless the save failed, with an empty body because the content went to
                    // the file.
                    fileHttpResponseHandler.sendSuccessMessage(response.code(), "", response.message());
                }
                // With a 10000-byte total, a stream that stops at 8000 bytes gets no finish
                // message.
                if (fileHttpResponseHandler != null && mDownloadedSize >= mTotalFileSize) {
                    fileHttpResponseHandler.sendFinishMessage();
                }
            }
        }
    }
}
