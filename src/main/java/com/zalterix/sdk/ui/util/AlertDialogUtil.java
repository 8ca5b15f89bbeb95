/*
 * Shows a modal two-button alert sized to three quarters of the screen width. Callers get an
 * instance from getInstance and call showAlert, which stores the title, message, confirm label and
 * callback before showing. onCreate then copies those fields into the views. Confirm reports
 * onSuccess and cancel reports onFailure, and each closes the dialog.
 */
package com.zalterix.sdk.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalterix.sdk.ui.R;
import com.zalterix.sdk.ui.pickerview.listener.CallBackListener;

/**
 * 提醒框
 */
public class AlertDialogUtil extends Dialog implements View.OnClickListener {

    //上下文
    private Context context;

    //单例
    private static AlertDialogUtil dialog = null;

    //确认按钮
    private Button confirmBtn;
    //取消按钮
    private Button cancelBtn;
    private LinearLayout layout;
    private TextView titleTV, contentTV;
    private CallBackListener callBackListener;

    private String title, content, btnName;


    public AlertDialogUtil(Context context) {
        super(context, R.style.mystyle);
        this.context = context;
    }

    private static synchronized void syncInit(Context context) {
        dialog = new AlertDialogUtil(context);
    }

    /**
     * Every call builds a new dialog for the given context and replaces the static one, so onCreate
     * runs again with the new texts (as ConfirmDialogUtil does).
     */
    public static AlertDialogUtil getInstance(Context context) {
        syncInit(context);
        return dialog;
    }

    /**
     * Only stores the texts; they reach the views in onCreate, which runs on the dialog's first
     * show, so calling this after that first show changes nothing on screen.
     */
    public void setParam(String title, String content, String btnName) {
        this.title = title;
        this.content = content;
        this.btnName = btnName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        layout = (LinearLayout) findViewById(R.id.layout);
        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) layout.getLayoutParams(); //取布局当前的布局参数
        // Integer arithmetic multiplies first: a 1080px-wide screen gives 1080 * 3 / 4 = 810px.
        linearParams.width = screenWidth * 3 / 4;// 宽设为屏幕宽度的3/4
        linearParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;// 高自适应内容
        layout.setLayoutParams(linearParams);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        titleTV = (TextView) findViewById(R.id.title_tv);
        contentTV = (TextView) findViewById(R.id.content_tv);
        confirmBtn.setTextColor(0xff1e90ff);
        cancelBtn.setTextColor(0xff1e90ff);
        titleTV.setText(title);
        contentTV.setText(content);
        confirmBtn.setText(btnName);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Both branches dismiss through the static field, which holds the dialog most recently
        // returned by getInstance.
        int id = v.getId();
        if (id == R.id.confirm_btn) {
            callBackListener.onSuccess();
            dialog.dismiss();
        } else if (id == R.id.cancel_btn) {
            callBackListener.onFailure();
            dialog.dismiss();
        }
    }

    /**
     * Sets texts and listener on this instance but shows the static one, so call it on the object
     * getInstance just returned; touches outside the dialog do not close it.
     */
    public void showAlert(String title, String content, String btnName, CallBackListener callBackListener) {
        setParam(title, content, btnName);
        this.callBackListener = callBackListener;

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
