/*
 * A bottom-anchored popup offering four numbered choices and a cancel row. The constructor
 * inflates activity_popwindow, wraps it in a full-width PopupWindow and sizes its inner layout.
 * showPopWindow stores the caller's listener and opens or closes the popup. Choosing an option
 * dismisses the popup and passes a number from 1 to 4 to touchPoi; cancel only dismisses.
 */
package com.zalterix.sdk.xuanke.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zalterix.sdk.xuanke.R;

public class PopWindowMenu implements View.OnClickListener {
    private Activity activity;
    private View mViewPop;
    private PopupWindow mPopupWindow;
    /**
     * Replaced on each showPopWindow call, so clicks go to whichever listener was passed last.
     */
    private CallBackListener callBackListener;
    private LinearLayout layout1;
    private LinearLayout layout2;
    private LinearLayout layout3;
    private LinearLayout layout4;
    private LinearLayout cancel_iv;
    private LinearLayout layout;

    public PopWindowMenu(Activity activity) {
        this.activity = activity;
        this.mViewPop = LayoutInflater.from(activity).inflate(R.layout.activity_popwindow, null);
        if (this.mPopupWindow == null) {
            // Screen height in pixels, used below to size the inner layout.
            int height = activity.getResources().getDisplayMetrics().heightPixels;
            // Full width, and height fitted to the content.
            this.mPopupWindow = new PopupWindow(this.mViewPop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Because a background is set, an outside-touchable and focusable popup can be closed
            // by a tap outside it or by the back key.
            this.mPopupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.color.c_map_transparent_50));
            this.mPopupWindow.setOutsideTouchable(true);
            this.mPopupWindow.setFocusable(true);
            this.mPopupWindow.setTouchable(true);
            this.mPopupWindow.update();
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            this.layout = (LinearLayout) this.mViewPop.findViewById(R.id.layout);
            // This cast needs the layout's parent in activity_popwindow to be a RelativeLayout;
            // otherwise it throws ClassCastException.
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) this.layout.getLayoutParams();
            linearParams.width = width;
            // One sixth of the screen height, so a 1920 px screen gives 320 px.
            linearParams.height = height / 6;
            this.layout.setLayoutParams(linearParams);
            this.initView();
        }
    }

    private void initView() {
        this.layout1 = (LinearLayout) this.mViewPop.findViewById(R.id.layout_1);
        this.layout2 = (LinearLayout) this.mViewPop.findViewById(R.id.layout_2);
        this.layout3 = (LinearLayout) this.mViewPop.findViewById(R.id.layout_3);
        this.layout4 = (LinearLayout) this.mViewPop.findViewById(R.id.layout_4);
        this.cancel_iv = (LinearLayout) this.mViewPop.findViewById(R.id.cancel_iv);
        this.layout1.setOnClickListener(this);
        this.layout2.setOnClickListener(this);
        this.layout3.setOnClickListener(this);
        this.layout4.setOnClickListener(this);
        // Every row, cancel included, goes to this object's onClick, which tells them apart by
        // view id.
        this.cancel_iv.setOnClickListener(this);
    }

    /**
     * Toggles the popup: a second call while it is showing closes it.
     */
    public void showPopWindow(View view, CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
        if (this.mPopupWindow.isShowing())
            this.mPopupWindow.dismiss();
        else
            this.mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The ids map to fixed numbers, from layout_1 as 1 to layout_4 as 4. The popup is
        // dismissed first, so it is already closed when touchPoi runs.
        if (i == R.id.layout_1) {
            if (this.mPopupWindow.isShowing()) this.mPopupWindow.dismiss();
            this.callBackListener.touchPoi(1);
        } else if (i == R.id.layout_2) {
            if (this.mPopupWindow.isShowing()) this.mPopupWindow.dismiss();
            this.callBackListener.touchPoi(2);
        } else if (i == R.id.layout_3) {
            if (this.mPopupWindow.isShowing()) this.mPopupWindow.dismiss();
            this.callBackListener.touchPoi(3);
        } else if (i == R.id.layout_4) {
            if (this.mPopupWindow.isShowing()) this.mPopupWindow.dismiss();
            this.callBackListener.touchPoi(4);
        } else if (i == R.id.cancel_iv) {
            // Cancel does not call the listener.
            if (this.mPopupWindow.isShowing()) {
                this.mPopupWindow.dismiss();
            }
        }
    }

    public interface CallBackListener {
        void touchPoi(int type);
    }
}
