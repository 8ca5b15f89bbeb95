/*
 * Text header for the refresh layout: a small progress circle and a status label in one centred
 * row. The layout's state calls switch the label between the pull-down, release and loading texts,
 * and show the circle only while refreshing. Pull distance is ignored. The views are built on the
 * first getRefreshHeaderView call, which must come before any state call.
 */
package com.zalterix.sdk.refreshlayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zalterix.kachang.R;

/**
 * 文字样式的下拉刷新头部："下拉刷新" / "释放更新" / 进度圈 + "加载中..."
 */
public class BGANormalRefreshViewHolder extends BGARefreshViewHolder {

    private View mHeaderView;
    private TextView mStatusTv;
    private ProgressBar mProgressBar;

    public BGANormalRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        super(context, isLoadingMoreEnabled);
    }

    @Override
    View getRefreshHeaderView() {
        if (mHeaderView == null) {
            LinearLayout header = new LinearLayout(mContext);
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setGravity(Gravity.CENTER);
            int padding = dp2px(15);
            header.setPadding(padding, padding, padding, padding);
            mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
            // Hidden until changeToRefreshing.
            mProgressBar.setVisibility(View.GONE);
            header.addView(mProgressBar);
            mStatusTv = new TextView(mContext);
            mStatusTv.setPadding(dp2px(10), 0, 0, 0);
            mStatusTv.setText(R.string.refreshlayout_pull_down);
            header.addView(mStatusTv);
            mHeaderView = header;
        }
        return mHeaderView;
    }

    /**
     * The text header does not react to pull distance.
     */
    @Override
    void handleScale(float scale) {
    }

    @Override
    void changeToPullDown() {
        // Also hides the circle, so leaving the refreshing state through idle clears it.
        mProgressBar.setVisibility(View.GONE);
        mStatusTv.setText(R.string.refreshlayout_pull_down);
    }

    @Override
    void changeToReleaseRefresh() {
        mStatusTv.setText(R.string.refreshlayout_release);
    }

    @Override
    void changeToRefreshing() {
        mProgressBar.setVisibility(View.VISIBLE);
        mStatusTv.setText(R.string.refreshlayout_loading);
    }

    @Override
    void changeToIdle() {
        // Idle looks the same as the start of a pull.
        changeToPullDown();
    }
}
