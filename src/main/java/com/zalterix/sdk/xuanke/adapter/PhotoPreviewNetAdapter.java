/*
 * Gives a ViewPager one full-size ImageView per AddListItemBean, loading each picture through
 * ImageLoadUtil. Pages are created and removed on demand by the pager, and the list passed in is
 * read at that time, never copied.
 */
package com.zalterix.sdk.xuanke.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalterix.sdk.xuanke.bean.AddListItemBean;
import com.zalterix.sdk.xuanke.utils.ImageLoadUtil;

import java.util.ArrayList;

/**
 * One page per item of a work, showing the item's picture (a URL, or a file on the device).
 */
public class PhotoPreviewNetAdapter extends PagerAdapter {
    private final Context mContext;
    private final ArrayList<AddListItemBean> mItems;
    private final ImageLoadUtil mImageLoadUtil = new ImageLoadUtil();

    public PhotoPreviewNetAdapter(Context context, ArrayList<AddListItemBean> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        // A null list gives a pager with no pages instead of a crash.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own ImageView, so identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String path = mItems.get(position).getPhotoPath();
        if (path != null && !path.contains("://")) {
            path = "file://" + path;
        }
        mImageLoadUtil.LoadImg(imageView, path);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem returned for this position.
        container.removeView((View) object);
    }
}
