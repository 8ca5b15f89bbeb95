/*
 * Base activity that locks screens to portrait and, whenever a content view is set, looks up the
 * shared toolbar views by id and wires their click listeners. Subclasses call setContentView, then
 * use the protected setters to show or hide the back area, back text, right text and right icon
 * and to set the title. Clicks on those views arrive in onClick, where only the back area is
 * handled, by finishing the activity; subclasses can override onClick for the rest. Most setters
 * use the view fields directly, so they must be called after setContentView.
 */
package cn.zalterix.kachang.common.activity.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalterix.kachang.R;

/**
 *  带toolBar的基类
 */
public class BaseToolBarActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG=BaseToolBarActivity.class.getSimpleName();
    protected Toolbar toolBar;
    protected TextView title_back_tips;
    protected TextView title_back_text;
    protected TextView title_right_text;
    protected ImageView title_right_icon;

    private LinearLayout linear_title_back;
    private ImageView titleBack;
    private TextView titleName;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Inflates with no parent and hands off to setContentView(View), so both overloads end in
        // initToolbar.
        setContentView(View.inflate(this,layoutResID,null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Runs after super so the views searched below are already in the window; the layout must
        // contain every id looked up in initToolbar, since listeners and text are set on the
        // results directly.
        initToolbar();
    }
    /*初始化toolBar*/
    private void initToolbar(){
        toolBar= (Toolbar) getView(R.id.toolbar);
        linear_title_back= (LinearLayout) getView(R.id.linear_title_back);
        titleBack= (ImageView) getView(R.id.title_back);
        title_back_tips= (TextView) getView(R.id.title_back_tips);
        title_back_text= (TextView) getView(R.id.title_back_text);
        titleName= (TextView) getView(R.id.title_name);
        title_right_text= (TextView) getView(R.id.title_right_text);
        title_right_icon= (ImageView) getView(R.id.title_right_icon);

        linear_title_back.setOnClickListener(this);
        title_back_text.setOnClickListener(this);
        title_right_text.setOnClickListener(this);
        title_right_icon.setOnClickListener(this);

        // Clears the toolbar's own title; the visible title is shown in titleName instead.
        toolBar.setTitle("");
        //设置状态栏颜色
        setStatusBarColor(R.color.c_kc_333333);
    }
    /*设置toolBar 背景色*/
    protected void setToolBarBackground(int colorRes){
        if (toolBar!=null)toolBar.setBackgroundColor(getResources().getColor(colorRes));
    }
    /*toolbar 左侧图标显示*/
    protected void setBackIcon(boolean back,int resourcesId){
        linear_title_back.setOnClickListener(this);
        if (!back){
           linear_title_back.setVisibility(View.GONE);
        }else {
            linear_title_back.setVisibility(View.VISIBLE);
        }
        // The icon is set even when the back area is hidden.
        titleBack.setImageResource(resourcesId);
    }

    protected void setBackTips(boolean isShow,String back_tips){
        if (linear_title_back!=null){
            if (isShow) {
                linear_title_back.setVisibility(View.VISIBLE);
            } else {
                linear_title_back.setVisibility(View.GONE);
            }
        }
        if (title_back_tips != null) {
            // Concatenating with "" turns a null back_tips into the text "null".
            title_back_tips.setText(""+back_tips);
        }
    }

    protected void setTitleBackText(boolean isShowBackText,String backText){
        if (isShowBackText){
            title_back_text.setVisibility(View.VISIBLE);
        }else{
            title_back_text.setVisibility(View.GONE);
        }
        title_back_text.setText(backText);
    }

    /*title 右侧图标显示*/
    protected void setRightIcon(boolean isShow,int resourcesId){
        if (!isShow){
            title_right_icon.setVisibility(View.GONE);
        }else {
            title_right_icon.setVisibility(View.VISIBLE);
            // The image changes only when the icon is shown; hiding it keeps the previous image.
            title_right_icon.setImageResource(resourcesId);
        }
    }

    protected void showBack(boolean isShow){
        if (linear_title_back != null) {
            if (isShow) {
                linear_title_back.setVisibility(View.VISIBLE);
            } else {
                linear_title_back.setVisibility(View.GONE);
            }
        }
    }
    /*toolbar 居中文字显示*/
    protected void setTitleName(boolean isShowBack,String title){
        showBack(isShowBack);
        titleName.setText(title);
    }

    protected void setTitleName(String title){
        titleName.setText(title);
    }

    protected void setTitleRightText(String text) {
        title_right_text.setVisibility(View.VISIBLE);
        title_right_text.setText(text);
        title_right_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back area is matched; clicks on title_back_text, title_right_text and
        // title_right_icon also land here and do nothing unless a subclass overrides this method.
        switch (v.getId()) {
            case R.id.linear_title_back:
                finish();
                break;
        }
    }
}
