/*
 * A bottom navigation bar with two tabs and a menu button, inflated from layout_bottom_bar into
 * itself by each constructor. Tapping a tab marks its icon selected and reports index 0 or 1 to
 * the registered listener. Tapping the menu icon only reports onMenuClicked. setIndexChecked
 * selects a tab from code and fires the same callback as a tap, and every callback checks that a
 * listener is set.
 */
package com.zalterix.sdk.xuanke.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalterix.sdk.xuanke.R;

/**
 * 主页底部菜单
 */
public class HomePageBottomBar extends LinearLayout {
    /**
     * Each constructor assigns this before calling initView, which needs it for inflation.
     */
    private Context context;
    ImageView imgEvery;
    ImageView imgMe;
    ImageView imgMenu;
    RelativeLayout rlEvery;
    RelativeLayout rlMe;
    private HomePageBottomBarListener homePageBottomBarListener;

    public HomePageBottomBar(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public HomePageBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public HomePageBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Inflating with this as root attaches the layout's views to the bar, so the lookups below
        // find them inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_bottom_bar, this);
        imgEvery = (ImageView) view.findViewById(R.id.img_every);
        imgMe = (ImageView) view.findViewById(R.id.img_me);
        imgMenu = (ImageView) view.findViewById(R.id.img_menu);

        rlEvery = (RelativeLayout) view.findViewById(R.id.rl_every);
        rlMe = (RelativeLayout) view.findViewById(R.id.rl_me);
        // Must run after the lookups above, because the listeners are attached to those fields.
        initBindListener();
    }

    private void initBindListener() {
        // The whole row around each icon is the touch target. The icon's selected state changes
        // before the listener is told.
        rlEvery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonChecked(imgEvery);
                if (homePageBottomBarListener != null) {
                    homePageBottomBarListener.onCheckedChanged(0);
                }
            }
        });
        rlMe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonChecked(imgMe);
                if (homePageBottomBarListener != null) {
                    homePageBottomBarListener.onCheckedChanged(1);
                }
            }
        });
        // The menu icon leaves the tab selection unchanged.
        imgMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homePageBottomBarListener != null) {
                    homePageBottomBarListener.onMenuClicked();
                }
            }
        });
    }

    /**
     * 设置选中按钮
     *
     * @param imgSelected 选中的按钮
     */
    private void setButtonChecked(ImageView imgSelected) {
        // Clears both tabs first so that exactly one tab icon ends up selected; imgMenu is never
        // touched.
        imgEvery.setSelected(false);
        imgMe.setSelected(false);
        imgSelected.setSelected(true);
    }

    /**
     * 设置监听
     *
     * @param homePageBottomBarListener 监听
     */
    public void setHomePageBottomBarListener(HomePageBottomBarListener homePageBottomBarListener) {
        this.homePageBottomBarListener = homePageBottomBarListener;
    }

    /**
     * 根据索引设置选中按钮
     *
     * @param index 0或1，其他值按0处理
     */
    public void setIndexChecked(int index) {
        // Fires onCheckedChanged just as a tap does, so calling this from inside that callback
        // calls the listener again.
        switch (index) {
            case 0:
                setButtonChecked(imgEvery);
                if (homePageBottomBarListener != null) {
                    homePageBottomBarListener.onCheckedChanged(0);
                }
                break;
            case 1:
                setButtonChecked(imgMe);
                if (homePageBottomBarListener != null) {
                    homePageBottomBarListener.onCheckedChanged(1);
                }
                break;
            default:
                setButtonChecked(imgEvery);
                if (homePageBottomBarListener != null) {
                    homePageBottomBarListener.onCheckedChanged(0);
                }
                break;
        }
    }

    /**
     * onCheckedChanged receives 0 for the first tab and 1 for the second.
     */
    public interface HomePageBottomBarListener {
        void onCheckedChanged(int index);

        void onMenuClicked();
    }
}
