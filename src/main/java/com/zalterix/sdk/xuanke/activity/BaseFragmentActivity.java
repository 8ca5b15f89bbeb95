/*
 * Replaces the action bar's content with an inflated custom toolbar each time a content view is
 * set, and paints a colored view behind a translucent status bar. That toolbar has a left icon, a
 * centred title, a right icon and a right text button. Every toolbar method resolves its bar
 * through getValidActionBar, so an activity embedded in a parent drives the parent's bar. The
 * title and part visibilities are saved in onPause and onStop and re-applied in onResume. A static
 * list of live instances lets finish_all close them, and onActivityResult routes dialog results to
 * overridable yes/no/ok hooks.
 */
package com.zalterix.sdk.xuanke.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalterix.log.Log;
import com.zalterix.log.views.LoadingDialog;
import com.zalterix.sdk.xuanke.R;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Each instance is added in onCreate and removed in onDestroy; finish_all walks this list,
     * which all instances share.
     */
    private static List<Activity> mlist = new ArrayList<Activity>();
    private LoadingDialog loadingDialog;

    private RelativeLayout toolBarLayout;
    private RelativeLayout toolBarLeftIcon;
    private TextView toolBarCenterText;
    private ImageView toolBarRightIcon;


    private TextView toolBarRightBtn;

    /**
     * These are cached visibilities of the toolbar parts. The show/hide methods keep them current,
     * onStop re-reads them from the views, and onResume re-applies them after rebuilding the
     * toolbar.
     */
    private boolean isToolBarLeftIconVisible;
    private boolean isToolBarRightIconVisible;
    private boolean isToolBarRightBtnVisible;
    /**
     * Holds the last known title text, written by setTitle(String) and by onPause from whatever
     * the title view shows.
     */
    private String title;

    private Context mbContext;

    private long timeMillis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is created here so getLoadingDialog returns one tied to this activity;
        // onDestroy dismisses it if it is still showing.
        loadingDialog = new LoadingDialog(this);
        mlist.add(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The toolbar is built only once a content view exists, and each setContentView call
        // inflates a fresh toolbar and adds another status bar view.
        initToolBar();
        setStatusBarColor(R.color.barBlue);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initToolBar();
        setStatusBarColor(R.color.barBlue);
    }

    @Override
    protected void onResume() {


        super.onResume();
        MobclickAgent.onResume(this);
        // The toolbar view is inflated again only when the ActionBar no longer shows this
        // activity's own (a parent's bar shared with another child), and initToolBar hides all its
        // parts. The title saved in onPause and the visibilities are re-applied after it.
        ActionBar mActionBar = getValidActionBar();
        if (mActionBar != null && mActionBar.getCustomView() != toolBarLayout) {
            // The flags are copied first because initToolBar calls the hide methods, which reset
            // all three flags to false.
            boolean left = isToolBarLeftIconVisible, rightIcon = isToolBarRightIconVisible, rightBtn = isToolBarRightBtnVisible;
            initToolBar();
            setTitle(title);
            showToolBarLeftIcon(left);
            showToolBarRightIcon(rightIcon);
            showToolBarRigthBtn(rightBtn);
        }

    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        // The title is read before pausing because the next resume may replace the toolbar view.
        title = getActionBarTitle();

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Visibility is read from the views, so changes made directly on a view are also captured;
        // a part whose view was never found counts as hidden.
        isToolBarLeftIconVisible = toolBarLeftIcon == null ? false : toolBarLeftIcon.getVisibility() == View.VISIBLE;
        isToolBarRightIconVisible = toolBarRightIcon == null ? false : toolBarRightIcon.getVisibility() == View.VISIBLE;
        isToolBarRightBtnVisible = toolBarRightBtn == null ? false : toolBarRightBtn.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mlist.remove(this);

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Turns off the bar's home, title and logo displays and installs a newly inflated
     * community_toolbar as a custom view that fills the bar. The fields are re-pointed at the new
     * views, and the right icon gets this activity as its click listener. All three optional parts
     * start hidden, so only the title shows.
     */
    public void initToolBar() {
        ActionBar mActionBar = getValidActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayUseLogoEnabled(false);

            View mCustomView = LayoutInflater.from(this).inflate(
                    R.layout.community_toolbar, null);

            toolBarLayout = (RelativeLayout) mCustomView.findViewById(R.id.actionbar_layout);
            toolBarLeftIcon = (RelativeLayout) mCustomView.findViewById(R.id.actionbar_left_icon);
            toolBarCenterText = (TextView) mCustomView.findViewById(R.id.actionbar_title);
            toolBarRightIcon = (ImageView) mCustomView.findViewById(R.id.actionbar_right_icon);
            toolBarRightBtn = (TextView) mCustomView.findViewById(R.id.actionbar_right_text);


            mActionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER));
            mActionBar.setDisplayShowCustomEnabled(true);

            setToolBarRightIconListener(this);

            hideToolBarLeftIcon();
            hideToolBarRightIcon();
            hideToolBarRigthBtn();
        }
    }

    /**
     * When this activity is embedded in a parent (getParent() non-null), the parent's bar is
     * returned. The result can still be null, and every caller checks for that.
     */
    public ActionBar getValidActionBar() {
        ActionBar mActionBar;
        if (getParent() != null) {
            mActionBar = getParent().getActionBar();
        } else {
            mActionBar = getActionBar();
        }
        return mActionBar;
    }

    /**
     * This takes a drawable or color resource id, because it calls setBackgroundResource.
     * setToolBarRightBtnColor, by contrast, takes a color value.
     */
    public void setToolBarBackground(int color) {
        ActionBar mActionBar = getValidActionBar();
        if (mActionBar != null && toolBarLayout != null) {
            toolBarLayout.setBackgroundResource(color);
        }
    }

    /**
     * Setting an image also makes the right icon visible.
     */
    public void setToolBarRightIcon(int resId) {
        ActionBar mActionBar = getValidActionBar();
        if (mActionBar != null && toolBarRightIcon != null) {
            toolBarRightIcon.setImageResource(resId);
            showToolBarRightIcon(true);
        }
    }

    public void setToolBarRightBtnColor(int color) {
        ActionBar mActionBar = getValidActionBar();
        if (mActionBar != null && toolBarRightBtn != null) {
            toolBarRightBtn.setBackgroundColor(color);
        }
    }

    public void setToolBarRightBtnText(String text) {
        ActionBar mActionBar = getValidActionBar();
        if (mActionBar != null && toolBarRightBtn != null) {
            toolBarRightBtn.setText(text);
        }
    }

    public void setToolBarRightBtnTextColor(int color) {
        ActionBar mActionBar = getValidActionBar();
        if (mActionBar != null && toolBarRightBtn != null) {
            toolBarRightBtn.setTextColor(color);
        }
    }

    /**
     * Like the other show/hide methods, this does nothing, and leaves the cached flag unchanged,
     * when there is no bar or the part's view was not found.
     */
    public void hideToolBarLeftIcon() {
        ActionBar mActionBar = getValidActionBar();
        if (mActionBar != null && toolBarLeftIcon != null) {
            toolBarLeftIcon.setVisibility(View.GONE);
            isToolBarLeftIconVisible = false;
        }
    }

    public void showToolBarLeftIcon() {
        ActionBar mActionBar = getValidActionBar();
        if (mActionBar != null && toolBarLeftIcon != null) {
            toolBarLeftIcon.setVisibility(View.VISIBLE);
            isToolBarLeftIconVisible = true;
        }
    }

    public void showToolBarLeftIcon(boolean isShow) {
        if (isShow) {
            showToolBarLeftIcon();
        } else {
            hideToolBarLeftIcon();
        }
    }

    public void hideToolBarRigthBtn() {
        ActionBar mActionBar = getValidActionBar();
        if (mActionBar != null && toolBarRightBtn != null) {
            toolBarRightBtn.setVisibility(View.GONE);
            isToolBarRightBtnVisible = false;
        }
    }

    public void showToolBarRigthBtn() {
        ActionBar mActionBar = getValidActionBar();
        if (mActionBar != null && toolBarRightBtn != null) {
            toolBarRightBtn.setVisibility(View.VISIBLE);
            isToolBarRightBtnVisible = true;
        }
    }

    public void showToolBarRigthBtn(boolean isShow) {
        if (isShow) {
            showToolBarRigthBtn();
        } else {
            hideToolBarRigthBtn();
        }
    }

    public void hideToolBarRightIcon() {
        ActionBar mActionBar = getValidActionBar();
        if (mActionBar != null && toolBarRightIcon != null) {
            toolBarRightIcon.setVisibility(View.GONE);
            isToolBarRightIconVisible = false;
        }
    }

    public void showToolBarRightIcon() {
        ActionBar mActionBar = getValidActionBar();
        if (mActionBar != null && toolBarRightIcon != null) {
            toolBarRightIcon.setVisibility(View.VISIBLE);
            isToolBarRightIconVisible = true;
        }
    }

    public void showToolBarRightIcon(boolean isShow) {
        if (isShow) {
            showToolBarRightIcon();
        } else {
            hideToolBarRightIcon();
        }
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (toolBarCenterText != null) {
            toolBarCenterText.setText(titleId);
        }
    }

    /**
     * Unlike the int and CharSequence overloads, this skips super.setTitle. It saves the title
     * only when the title view exists.
     */
    public void setTitle(String title) {
        if (toolBarCenterText != null) {
            toolBarCenterText.setText(title);
            this.title = title;
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (toolBarCenterText != null) {
            toolBarCenterText.setText(title);
        }
    }

    /**
     * Before any toolbar exists this returns an empty string, and onPause then stores that into
     * title.
     */
    public String getActionBarTitle() {
        String title = "";
        if (toolBarCenterText != null) {
            title = toolBarCenterText.getText().toString();
        }
        return title;
    }

    public void setToolBarLeftIconListener(View.OnClickListener listener) {
        if (toolBarLeftIcon != null) {
            toolBarLeftIcon.setOnClickListener(listener);
        }
    }

    public void setToolBarRightIconListener(View.OnClickListener listener) {
        if (toolBarRightIcon != null) {
            toolBarRightIcon.setOnClickListener(listener);
        }
    }

    public void setToolBarRightBtnListener(View.OnClickListener listener) {
        if (toolBarRightBtn != null) {
            toolBarRightBtn.setOnClickListener(listener);
        }
    }

    public void hideActionBar() {
        showActionBar(false);
    }

    public void showActionBar() {
        showActionBar(true);
    }

    /**
     * For an embedded activity the resolved bar is the parent's, so the parent's screen shows or
     * loses its bar as well.
     */
    public void showActionBar(boolean isShow) {
        ActionBar mActionBar = getValidActionBar();
        if (mActionBar != null) {
            if (isShow) {
                mActionBar.show();
            } else {
                mActionBar.hide();
            }
        }
    }

    public void setToolBarLeftIconTag(String tag) {
        ActionBar mActionBar = getValidActionBar();
        if (mActionBar != null && toolBarLeftIcon != null) {
            toolBarLeftIcon.setTag(tag);
        }
    }

    public void setToolBarRightIconTag(String tag) {
        ActionBar mActionBar = getValidActionBar();
        if (mActionBar != null && toolBarRightIcon != null) {
            toolBarRightIcon.setTag(tag);
        }
    }

    /**
     * Empty default for subclasses to override. It receives right-icon clicks via initToolBar and
     * clicks from any view registered with this activity as listener.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0xFFFF is handled. Result 1 calls yesBtn, passing the "edittext" extra
        // when it is non-empty; 2 calls noBtn and 4 calls okBtn. Each gets the "type" extra, or 0
        // if it is absent. Example: result 1 with type 3 and edittext "ab" calls yesBtn(3, "ab"),
        // the same with edittext "" calls yesBtn(3), and other result codes do nothing.
        if (requestCode == 0xFFFF) {
            int type = 0;
            if (data != null && data.getExtras() != null)
                type = data.getExtras().getInt("type", 0);
            switch (resultCode) {
                case 1:
                    if (data == null || data.getExtras() == null || data.getExtras().getString("edittext", "").equals("")) {
                        yesBtn(type);
                    } else {
                        yesBtn(type, data.getExtras().getString("edittext", ""));
                    }
                    break;
                case 2:
                    noBtn(type);
                    break;
                case 4:
                    okBtn(type);
                    break;

            }
        }
    }

    /**
     * The default hooks only log the type; subclasses override the ones their dialogs use.
     */
    public void okBtn(int type) {
        Log.i("type" + type);

    }

    public void yesBtn(int type) {
        Log.i("type" + type);
    }

    public void yesBtn(int type, String res) {
        Log.i("type" + type);
    }

    public void noBtn(int type) {
        Log.i("type" + type);
    }

    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }


    /**
     * Finishes each listed activity, then empties the list, so a later onDestroy's remove finds
     * nothing.
     */
    public static void finish_all() {
        for (Activity mactivity : mlist) {
            mactivity.finish();
        }
        mlist.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A back press finishes this activity and consumes the event instead of using the default
        // back handling; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The color parameter is a color resource id, resolved here to its value.
     */
    protected void setStatusBarColor(int color) {
        setColor(this, getResources().getColor(color));
    }

    /**
     * From KitKat on, this makes the status bar translucent and adds a view of status bar height,
     * in the given color, to the decor view. It also makes the first child of the content frame
     * fit system windows, so that child is padded below the bar. It needs a content view with a
     * child, which holds because it runs after setContentView; below KitKat nothing changes.
     */
    private void setColor(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View statusBarView = createStatusView(activity, statusColor);
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            decorView.addView(statusBarView);
            ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

    private View createStatusView(Activity activity, int color) {
        // The height is the android package's status_bar_height dimension, in pixels.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        View statusView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusView.setLayoutParams(params);
        statusView.setBackgroundColor(color);
        return statusView;
    }
}
