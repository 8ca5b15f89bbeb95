/*
 * Shows a modal dialog with an optional top image, a message and a single confirm button, sized to
 * three quarters of the screen width. showConfirm stores the image resource id, text, button label
 * and callback, then shows the dialog held by getInstance, and onCreate applies them. The one
 * button calls onSuccess and closes the dialog, so onFailure is never called here.
 */
package com.zalterix.sdk.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalterix.sdk.ui.R;
import com.zalterix.sdk.ui.pickerview.listener.CallBackListener;

/**
 * 带图片的提醒对话框
 */
public class ConfirmDialogPicUtil extends Dialog implements View.OnClickListener {

    //上下文
    private Context context;

    //单例
    private static ConfirmDialogPicUtil dialog = null;

    //确认按钮
    private Button confirmBtn;
    private LinearLayout layout;
    private TextView contentTV;
    private ImageView titleIV;
    private CallBackListener callBackListener;

    /**
     * When false, the image view is hidden and title is ignored; when true, title must be a
     * drawable resource id.
     */
    private boolean ispic = true;
    private int title;
    private String content, btnName;


    public ConfirmDialogPicUtil(Context context) {
        super(context, R.style.mystyle);
        this.context = context;
    }

    private static synchronized void syncInit(Context context) {
        dialog = new ConfirmDialogPicUtil(context);
    }

    /**
     * Every call builds a new dialog for the given context and replaces the static one, so onCreate
     * runs again with the new image and texts (as AlertDialogUtil does).
     */
    public static ConfirmDialogPicUtil getInstance(Context context) {
        syncInit(context);
        return dialog;
    }

    /**
     * Values are read only in onCreate, on the first show, so they must be set before that show.
     */
    public void setParam(int title, String content, String btnName, boolean ispic) {
        this.title = title;
        this.content = content;
        this.btnName = btnName;
        this.ispic = ispic;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_pic_dialog);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        layout = (LinearLayout) findViewById(R.id.layout);
        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) layout.getLayoutParams(); //取布局当前的布局参数
        // For a 720px-wide screen this gives 720 * 3 / 4 = 540px; the height follows the content.
        linearParams.width = screenWidth * 3 / 4;// 宽设为屏幕宽度的3/4
        linearParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;// 高自适应内容
        layout.setLayoutParams(linearParams);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        titleIV = (ImageView) findViewById(R.id.title_iv);
        contentTV = (TextView) findViewById(R.id.content_tv);
        confirmBtn.setTextColor(0xff1e90ff);
        if(ispic)
            titleIV.setImageResource(title);
        else
            titleIV.setVisibility(View.GONE);
        contentTV.setText(content);
        confirmBtn.setText(btnName);
        confirmBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the confirm button has this listener; dismissal goes through the static field,
        // which holds the dialog getInstance returned last.
        if (id == R.id.confirm_btn) {
            callBackListener.onSuccess();
            dialog.dismiss();
        }
    }

    /**
     * Fields are stored on this instance but the static one is shown, so call it on the object
     * getInstance just returned.
     */
    public void showConfirm(int title, String content, String btnName, boolean ispic, CallBackListener callBackListener) {
        setParam(title, content, btnName,ispic);
        this.callBackListener = callBackListener;

        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
