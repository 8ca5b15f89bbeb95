/*
 * Downloads the PDF at the URL passed under key_url into a kcdoc folder on external storage, then
 * shows it with PDFView. The file name is the URL's last path segment, and the view is built only
 * after the download has written that file. Page changes update the title, a landscape rotation
 * hides the status bar, and the back key simply finishes.
 */
package cn.zalterix.kachang.common.activity.ui;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.activity.base.BaseActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.ScrollBar;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.shockwave.pdfium.PdfDocument;
import com.zalterix.log.Log;
import com.zalterix.sdk.http.Interface.FileHttpResponseHandler;
import com.zalterix.sdk.http.utils.OKHttpUtil;

import java.io.File;

public class PDFViewActivity extends BaseActivity
        implements OnPageChangeListener, OnLoadCompleteListener {
    /**
     * Intent extra key read in onCreate; the value must be non-null, since lastIndexOf and
     * substring are called on it directly.
     */
    public static final String key_url = "PDFViewActivity_url";

    String url = "";
    private Uri fileUri;
    private String pdfFileName;
    private ScrollBar scrollBar;
    private int pageNumber;
    private boolean isClick = false;
    private int maxPage = 0;
    private PDFView pdfView;
    private String pdfPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_view_activity);
        url = getIntent().getStringExtra(key_url);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        scrollBar = (ScrollBar) findViewById(R.id.scrollBar);

        final File fileFold = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "kcdoc");
        if (!fileFold.exists()) {
            fileFold.mkdirs();
        }
        // Takes everything after the last "/", e.g. "a/b/c.pdf" gives "c.pdf"; with no "/" the
        // index is -1 and the whole string is used.
        final String name = url.substring(url.lastIndexOf("/") + 1, url.length());
        pdfPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "kcdoc" + File.separator + name;

        // The dialog is closed in onFinish, not in onSuccess, so one place closes it once the
        // request ends.
        loadingDialog.show();
        OKHttpUtil.getInstance().downloadFile(this, url, url, fileFold.getAbsolutePath(), name, new FileHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String fileName) {
                super.onSuccess(statusCode, responseString, fileName);
                File file = new File(fileFold.getAbsolutePath(), name);
                // The file is shown only if it is on disk after the download. An error reply
                // writes no file.
                if (file.exists()) {
                    initView();
                } else {
                    Toast.makeText(PDFViewActivity.this, "类型不支持", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                // Only calls super, so a failed download shows no message of its own.
                super.onFailure(statusCode, responseString, throwable);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });


    }


    private void initView() {
        initFileUri();
        pdfFileName = "";
        setTitle(pdfFileName);

        // For a name longer than nine characters, keeps the first and last four around "...", e.g.
        // "abcdefghij" becomes "abcd...ghij"; the name is set to "" just above, so the title
        // starts empty.
        if (pdfFileName.length() > 9)
            pdfFileName = pdfFileName.substring(0, 4) + "..." + pdfFileName.substring(pdfFileName.length() - 4);

        pdfView.setScrollBar(scrollBar);
        // onPageChange(this) and onLoad(this) route callbacks to onPageChanged and loadComplete
        // below.
        pdfView.fromUri(fileUri)
                .defaultPage(1)
                .onPageChange(this)
                .swipeVertical(true)
                .showMinimap(false)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .load();
    }


    private void initFileUri() {
        fileUri = Uri.fromFile(new File(pdfPath));
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // pageNumber keeps the current page and maxPage the highest page reached so far, which
        // only grows.
        pageNumber = page;
        if (page > maxPage) {
            maxPage = page;
            Log.e("page~~~~~~~~~~~~~~~~~" + maxPage);
        }
        // With the empty name, page 3 of 10 gives the title " (3/10)".
        setTitle(String.format("%s (%s/%s)", pdfFileName, page, pageCount));
    }

    @Override
    public void loadComplete(int nbPages) {
        // Only logs the document's metadata fields; nothing is shown on screen.
        PdfDocument.Meta meta = pdfView.getDocumentMeta();
        Log.w("title = " + meta.getTitle());
        Log.w("author = " + meta.getAuthor());
        Log.w("subject = " + meta.getSubject());
        Log.w("keywords = " + meta.getKeywords());
        Log.w("creator = " + meta.getCreator());
        Log.w("producer = " + meta.getProducer());
        Log.w("creationDate = " + meta.getCreationDate());
        Log.w("modDate = " + meta.getModDate());
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the orientation from the current resources, setting FLAG_FULLSCREEN for landscape
        // and clearing it for portrait; any other orientation leaves the flag as it was.
        super.onConfigurationChanged(newConfig);
        //横向
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            //取消状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    private void goBack() {
        isClick = true;
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true, so the default back handling does not run and
        // goBack finishes the activity instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
