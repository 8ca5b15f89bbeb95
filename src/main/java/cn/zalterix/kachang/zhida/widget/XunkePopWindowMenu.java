/*
 * Builds a full-width popup at the bottom of the screen with four option rows, a cancel button and
 * a help entry. The constructor creates the window, sizes its content area and wires every click
 * to this object. showPopWindow stores the caller's listener and shows or hides the window.
 * onClick closes the window and passes the tapped row's number to that listener, or opens a help
 * page in a web view.
 */
package cn.zalterix.kachang.zhida.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.activity.ui.CommonWebViewActivity;
import cn.zalterix.kachang.common.model.UserInfo;

public class XunkePopWindowMenu implements View.OnClickListener {
    private View mViewPop = null;
    private PopupWindow minvitePopupWindow;
    private LinearLayout layout;
    private LinearLayout layout1, layout2, layout3, layout4, im_main_publish_help_tips;
    private LinearLayout cancel_iv;
    private Activity activity;

    public XunkePopWindowMenu(Activity activitys) {
        this.activity = activitys;
        mViewPop = LayoutInflater.from(this.activity).inflate(R.layout.view_common_xueke_popwindow, null);
        if (minvitePopupWindow == null) {
            int height = activity.getResources().getDisplayMetrics().heightPixels;
            minvitePopupWindow = new PopupWindow(mViewPop, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The background drawable together with outside-touchable lets a tap outside the popup
            // dismiss it, and focusable lets the Back key close it.
            minvitePopupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.color.c_map_transparent_50));
            minvitePopupWindow.setOutsideTouchable(true);
            minvitePopupWindow.setFocusable(true);
            minvitePopupWindow.setTouchable(true);
            minvitePopupWindow.update();
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            layout = mViewPop.findViewById(R.id.layout);
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            linearParams.width = width;
            // The division runs first and is integer division: a 1920-pixel screen gives 1920 / 5
            // = 384 and then 384 * 1 = 384; a 1921-pixel screen also gives 384.
            linearParams.height = height / 5 * 1;
            layout.setLayoutParams(linearParams);
            initView();
        }
    }

    /**
     * Every clickable view, including cancel and help, routes to the single onClick below, which
     * tells them apart by view id.
     */
    private void initView() {
        layout1 = mViewPop.findViewById(R.id.layout_1);
        layout2 = mViewPop.findViewById(R.id.layout_2);
        layout3 = mViewPop.findViewById(R.id.layout_3);
        layout4 = mViewPop.findViewById(R.id.layout_4);
        cancel_iv = mViewPop.findViewById(R.id.cancel_iv);
        im_main_publish_help_tips = mViewPop.findViewById(R.id.im_main_publish_help_tips);
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
        layout4.setOnClickListener(this);
        cancel_iv.setOnClickListener(this);
        im_main_publish_help_tips.setOnClickListener(this);
    }

    private CallBackListener callBackListener;

    /**
     * Works as a toggle: a call while the popup is showing only hides it, but the listener is
     * still replaced. The latest listener therefore receives later row taps. The anchor view only
     * supplies the window token.
     */
    public void showPopWindow(View view, CallBackListener callBackListeners) {
        callBackListener = callBackListeners;
        if (minvitePopupWindow.isShowing()) {
            minvitePopupWindow.dismiss();
        } else {
            minvitePopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }


    /**
     * Receives the number of the tapped option row, from 1 to 4; cancel and help taps never call
     * it.
     */
    public interface CallBackListener {
        public void touchPoi(int position);
    }

    @Override
    public void onClick(View v) {
        // Each option row dismisses the popup first and then notifies the listener, so the
        // callback runs after the window has closed.
        switch (v.getId()) {
            case R.id.cancel_iv:
                if (minvitePopupWindow.isShowing()) {
                    minvitePopupWindow.dismiss();
                }
                break;
            case R.id.layout_1:
                if (minvitePopupWindow.isShowing()) {
                    minvitePopupWindow.dismiss();
                }
                callBackListener.touchPoi(1);
                break;

            case R.id.layout_2:
                if (minvitePopupWindow.isShowing()) {
                    minvitePopupWindow.dismiss();
                }
                callBackListener.touchPoi(2);
                break;

            case R.id.layout_4:
                if (minvitePopupWindow.isShowing()) {
                    minvitePopupWindow.dismiss();
                }
                callBackListener.touchPoi(4);
                break;

            case R.id.layout_3:
                if (minvitePopupWindow.isShowing()) {
                    minvitePopupWindow.dismiss();
                }
                callBackListener.touchPoi(3);
                break;
            // Unlike the other entries, help leaves the popup open and starts a web view screen
            // whose address carries the current user's token as a query parameter.
            case R.id.im_main_publish_help_tips:
                String url = "https://help.example/pWC8pcq?token=" + UserInfo.getUserInfo().getToken();
                Intent intent = new Intent(this.activity, CommonWebViewActivity.class);
                intent.putExtra(CommonWebViewActivity.key_url, url);
                activity.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
