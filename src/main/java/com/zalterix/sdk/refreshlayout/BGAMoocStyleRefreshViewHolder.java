/*
 * Pull-down header made of a single image. The layout reports pull distance through handleScale,
 * which grows the image from 30% to full size. On refreshing, the image is tinted with the
 * ultimate colour and spun without end until pull-down or idle clears both. The header is built on
 * the first getRefreshHeaderView call and reused after that, so the state methods assume
 * mImageView already exists.
 */
package com.zalterix.sdk.refreshlayout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 图片样式的下拉刷新头部：下拉时图片随距离放大，刷新时染成最终颜色并旋转。
 */
public class BGAMoocStyleRefreshViewHolder extends BGARefreshViewHolder {

    private FrameLayout mHeaderView;
    private ImageView mImageView;
    private int mOriginalImageResId;
    private int mUltimateColorResId;

    public BGAMoocStyleRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        super(context, isLoadingMoreEnabled);
    }

    /** 头部图片 */
    public void setOriginalImage(int resId) {
        mOriginalImageResId = resId;
        // The image can be set before or after the header exists; if before, getRefreshHeaderView
        // applies the stored id.
        if (mImageView != null) {
            mImageView.setImageResource(resId);
        }
    }

    /** 刷新中图片的颜色 */
    public void setUltimateColor(int colorResId) {
        mUltimateColorResId = colorResId;
    }

    @Override
    View getRefreshHeaderView() {
        // Built once and cached: a 40dp image centred in a frame with 10dp padding on every side.
        if (mHeaderView == null) {
            mHeaderView = new FrameLayout(mContext);
            int padding = dp2px(10);
            mHeaderView.setPadding(padding, padding, padding, padding);
            mImageView = new ImageView(mContext);
            mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // 0 means no image was set, so none is applied.
            if (mOriginalImageResId != 0) {
                mImageView.setImageResource(mOriginalImageResId);
            }
            int size = dp2px(40);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
            lp.gravity = android.view.Gravity.CENTER;
            mHeaderView.addView(mImageView, lp);
        }
        return mHeaderView;
    }

    @Override
    void handleScale(float scale) {
        // Maps scale linearly onto 0.3–1.0 and caps it at 1: scale 0 gives 0.3, 0.5 gives 0.65,
        // and 2 gives 1.0.
        float s = 0.3f + 0.7f * Math.min(1f, scale);
        mImageView.setScaleX(s);
        mImageView.setScaleY(s);
    }

    @Override
    void changeToPullDown() {
        // Stops the refreshing spin and removes the tint, so a new pull starts from the plain
        // image.
        mImageView.clearAnimation();
        mImageView.clearColorFilter();
    }

    @Override
    void changeToReleaseRefresh() {
    }

    @Override
    void changeToRefreshing() {
        // Shows the image at full size while refreshing, whatever the pull distance was at
        // release.
        handleScale(1f);
        if (mUltimateColorResId != 0) {
            mImageView.setColorFilter(ContextCompat.getColor(mContext, mUltimateColorResId));
        }
        // One full turn about the image centre every 800 ms, repeated until clearAnimation.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(800);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        mImageView.startAnimation(rotate);
    }

    @Override
    void changeToIdle() {
        changeToPullDown();
        // Back to the 0.3 size, so the next pull grows from there.
        handleScale(0f);
    }
}
