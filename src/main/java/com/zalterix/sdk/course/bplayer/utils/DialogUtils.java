/*
 * Shows and dismisses app dialogs through static methods and keeps at most one live reference per
 * dialog kind in static fields. Each show method first dismisses the dialog still held in its
 * field, then builds a new one and stores it there, so one call replaces the previous dialog. The
 * loading dialog inflates a layout with a rotating icon and a message. The flow prompt uses an
 * AlertDialog with a custom two-button layout, and each button closes the dialog before it calls
 * the listener the caller supplied. Dismiss calls are guarded by null and isShowing checks, and
 * some catch exceptions and log them instead of letting them propagate.
 */
package com.zalterix.sdk.course.bplayer.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalterix.sdk.course.bplayer.R;
import com.zalterix.sdk.course.lib.utils.CourseLogUtil;

/**
 * Dialog提示框封装
 */
public class DialogUtils {

    private static final String TAG = DialogUtils.class.getSimpleName();

    private DialogUtils() {
    }

    /**
     * Each field holds only the latest dialog of its kind; a new show call overwrites it after
     * dismissing the old one.
     */
    private static volatile Dialog loadingDialog;
    private static volatile AlertDialog upgradeDialog;
    private static volatile AlertDialog flowPromptDialog;

    /**
     * 进度条提示，显示指定文字
     */    
    public static void showProgressDialog(Context context, String contentStr) {
        // Runs first because the field is about to be overwritten; without it a dialog already on
        // screen would lose its only reference and could no longer be closed.
        dismissProgressDialog();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent; the layout parameters are supplied afterwards by
        // setContentView, which makes the view fill the dialog.
        View v = inflater.inflate(R.layout.ly_loading_dialog, null);
        ImageView iv_rotation_icon = (ImageView) v.findViewById(R.id.iv_rotation_icon);
        TextView progressDialogTxt = (TextView) v.findViewById(R.id.tv_progress_dialog_content);
        progressDialogTxt.setText(contentStr);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.ly_anim);
        // The rotation starts on the icon before the dialog is shown, so it is already running
        // when the view appears.
        iv_rotation_icon.startAnimation(hyperspaceJumpAnimation);
        loadingDialog = new Dialog(context, R.style.loading_dialog_style);
        // 按返回键可以取消弹窗
        loadingDialog.setCancelable(true);
        loadingDialog.setContentView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Shows whatever loadingDialog now holds, which is the dialog just built.
        show();
    }

    /**
     * 进度条提示
     */
    public static void showProgressDialog(Context context) {
        // Uses the default loading text and then takes the same path as the overload that receives
        // text.
        String content = context.getString(R.string.loading_dialog_content_ly);
        showProgressDialog(context, content);
    }

    /**
     * Calls show only when the dialog is not already showing; an IllegalArgumentException thrown
     * by show is logged and swallowed.
     */
    private static void show() {
        try {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (IllegalArgumentException e) {
            CourseLogUtil.e(TAG, "show-e: ", e);
        }
    }

    /**
     * Safe to call when no dialog was ever created; it does nothing while the field is null or the
     * dialog is hidden.
     */
    public static void dismissProgressDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            CourseLogUtil.e(TAG, "dismissProgressDialog-e: ", e);
        }
    }


    /**
     * 流量提示框
     *
     * @param instance      context
     * @param leftListener  左按钮监听
     * @param rightListener 右按钮监听
     */
    public static void showFlowPromptDialog(Activity instance, final View.OnClickListener leftListener,
                                            final View.OnClickListener rightListener) {
        // Closes the previous flow prompt before its reference is replaced below.
        dismissFlowPromptDialog();
        flowPromptDialog = new AlertDialog.Builder(instance).create();

        // An AlertDialog installs its own layout while it is first shown, so the custom content
        // must be set on the window after show(), or that layout would replace it.
        flowPromptDialog.show();
        Window window = flowPromptDialog.getWindow();
        window.setContentView(R.layout.ly_flow_prompt_dialog);
        // 为左按钮添加事件
        Button btnLeft = (Button) window.findViewById(R.id.btn_left);
        // The dialog is dismissed first and the caller's listener, if any, runs after that.
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击之后关闭对话框
                flowPromptDialog.dismiss();
                // 激活点击事件
                leftListener.onClick(v);
            }
        });
        // 为右按钮添加事件
        Button btnRight = (Button) window.findViewById(R.id.btn_right);
        // The right listener may be null; the dialog still closes and no callback runs.
        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 关闭提示对话框
                flowPromptDialog.dismiss();
                // 激活点击事件
                if (rightListener != null) rightListener.onClick(v);
            }
        });
    }

    /**
     * Dismisses only when the field holds a dialog that is currently showing.
     */
    public static void dismissUpgradeDialog() {
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
        }
    }

    /**
     * Catches any Exception from dismiss, not only IllegalArgumentException, and logs it.
     */
    public static void dismissFlowPromptDialog() {
        if (flowPromptDialog != null && flowPromptDialog.isShowing()) {
            try {
                flowPromptDialog.dismiss();
            } catch (Exception e) {
                CourseLogUtil.e(TAG, "dismissFlowPromptDialog-e: ", e);
            }
        }
    }
}
