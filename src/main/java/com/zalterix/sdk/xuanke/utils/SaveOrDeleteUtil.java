/*
 * Shows a modal dialog with save, delete and cancel buttons and forwards the choice to a
 * CallBackListener. getInstance builds a new dialog on each call and keeps it in a static field
 * that showConfirm and onClick act on. showConfirm stores the title, content and listener and then
 * shows the dialog. onCreate runs on the first show, sizes the layout and copies the texts into
 * the views, so texts set after that first show aren't copied again.
 */
package com.zalterix.sdk.xuanke.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalterix.sdk.xuanke.R;

public class SaveOrDeleteUtil extends Dialog implements
        android.view.View.OnClickListener {
    private static SaveOrDeleteUtil dialog = null;

    private LinearLayout layout;
    private Button saveBtn, deleteBtn,  cancelBtn;

    private TextView titleTV, contentTV;
    private String title, content, btnName[];

    private Context context;
    private CallBackListener callBackListener;

    public SaveOrDeleteUtil(Context context) {
        super(context, R.style.mystyle);
        this.context = context;
    }

    private synchronized static void syncInit(Context context) {
        dialog = new SaveOrDeleteUtil(context);
    }

    /**
     * Each call replaces the stored dialog, so clicks always dismiss the most recently created
     * one.
     */
    public static SaveOrDeleteUtil getInstance(Context context) {
        syncInit(context);
        return dialog;
    }

    public void setParam(String title, String content, String[] btnName) {
        this.title = title;
        this.content = content;
        this.btnName = btnName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_delete_dialog);

        int width = context.getResources().getDisplayMetrics().widthPixels;

        layout = (LinearLayout) findViewById(R.id.layout);
        // The cast requires the root's parent to be a FrameLayout; the width becomes three
        // quarters of the screen, for example 810 px on a 1080 px display.
        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) layout
                .getLayoutParams();
        linearParams.width = width * 3 / 4;
        linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layout.setLayoutParams(linearParams);

        saveBtn = (Button) findViewById(R.id.save_btn);
        deleteBtn = (Button) findViewById(R.id.delete_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);

        titleTV = (TextView) findViewById(R.id.title_tv);
        contentTV = (TextView) findViewById(R.id.content_tv);

        int textColor = -14774017;

        saveBtn.setTextColor(textColor);
        deleteBtn.setTextColor(textColor);
        cancelBtn.setTextColor(textColor);

        titleTV.setText(title);
        contentTV.setText(content);


        saveBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.save_btn) {
            // callBackListener is set only by showConfirm, so the buttons rely on the dialog
            // having been shown through it.
            callBackListener.onSave();
            dialog.dismiss();

        } else if (i == R.id.delete_btn) {
            callBackListener.onDelete();
            dialog.dismiss();
        } else if (i ==R.id.cancel_btn) {
            callBackListener.onCancel();//取消
            dialog.dismiss();
        }
    }

    public void showConfirm(String title, String content, CallBackListener callBackListener) {
        setParam(title, content, this.btnName);
        this.callBackListener = callBackListener;
        // Touches outside the dialog don't dismiss it; the buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }


}
