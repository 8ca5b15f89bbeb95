/*
 * Supplies the views a pull-to-refresh layout drives. Subclasses build the header and restyle it
 * as the pull moves through its states. The load-more footer, a small spinner beside a loading
 * label, is built here once and shared by every style. The layout reads mIsLoadingMoreEnabled to
 * decide whether to load more. Both the footer and dp2px need mContext, which the constructor
 * sets.
 */
package com.zalterix.sdk.refreshlayout;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zalterix.kachang.R;

/**
 * 下拉刷新头部和上拉加载更多尾部的视图，由 BGARefreshLayout 按状态驱动。
 * 子类只提供头部视图；加载更多的尾部（进度圈 + "加载中..."）所有样式共用。
 */
public abstract class BGARefreshViewHolder {

    protected Context mContext;
    /** false 时 BGARefreshLayout 不触发加载更多 */
    final boolean mIsLoadingMoreEnabled;
    /**
     * Stays null until the first getLoadMoreFooterView call.
     */
    private View mLoadMoreFooterView;

    public BGARefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        mContext = context;
        mIsLoadingMoreEnabled = isLoadingMoreEnabled;
    }

    /** 头部视图，每次调用返回同一个对象 */
    abstract View getRefreshHeaderView();

    /** 下拉中，scale 为下拉距离与头部高度之比（0~1） */
    abstract void handleScale(float scale);

    /** 下拉距离还不够刷新 */
    abstract void changeToPullDown();

    /** 下拉距离已够，松手即刷新 */
    abstract void changeToReleaseRefresh();

    abstract void changeToRefreshing();

    /** 头部收起 */
    abstract void changeToIdle();

    /**
     * Builds the footer lazily on the first call and caches it, so every later call returns the
     * same view; Android lets a view have only one parent at a time.
     */
    View getLoadMoreFooterView() {
        if (mLoadMoreFooterView == null) {
            LinearLayout footer = new LinearLayout(mContext);
            footer.setOrientation(LinearLayout.HORIZONTAL);
            footer.setGravity(Gravity.CENTER);
            int padding = dp2px(10);
            footer.setPadding(padding, padding, padding, padding);
            // The small built-in spinner style keeps the footer row short.
            ProgressBar progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
            footer.addView(progressBar);
            TextView textView = new TextView(mContext);
            textView.setText(R.string.refreshlayout_loading);
            // Only the left side is padded, so the gap falls between the spinner and the text.
            textView.setPadding(padding, 0, 0, 0);
            footer.addView(textView);
            mLoadMoreFooterView = footer;
        }
        return mLoadMoreFooterView;
    }

    /**
     * Converts density-independent pixels with the screen's metrics and truncates the result. For
     * example, dp2px(10) gives 30 pixels at density 3 and 15 pixels at density 1.5.
     */
    int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }
}
