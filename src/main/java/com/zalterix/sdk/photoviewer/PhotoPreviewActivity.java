/*
 * Shows a list of image paths full screen in a ViewPager, one ImageView per page, starting at a
 * requested index with an "n/total" indicator. The paths arrive as an intent extra, and a missing
 * list is treated as empty. Each image is loaded through GalleryFinal's ImageLoader at screen
 * size, and the loader's memory cache is cleared when the screen is destroyed.
 */
package com.zalterix.sdk.photoviewer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.zalterix.kachang.R;

/**
 * 全屏左右滑动预览图片，本地路径用 ImageLoader.displayImage，http 地址用 displayImageNet；点图片关闭。
 */
public class PhotoPreviewActivity extends Activity {

    static final String EXTRA_PATHS = "photoviewer_paths";
    static final String EXTRA_INDEX = "photoviewer_index";

    private ArrayList<String> mPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoviewer_preview);
        mPaths = getIntent().getStringArrayListExtra(EXTRA_PATHS);
        if (mPaths == null) {
            mPaths = new ArrayList<>();
        }
        final TextView indicatorTv = (TextView) findViewById(R.id.photoviewer_tv_indicator);
        ViewPager pager = (ViewPager) findViewById(R.id.photoviewer_pager);
        pager.setAdapter(new PreviewAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so the third of five pages shows "3/5".
                indicatorTv.setText((position + 1) + "/" + mPaths.size());
            }
        });
        int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        // Out-of-range indexes fall back to the first page; index 7 with 3 paths opens as "1/3".
        if (index < 0 || index >= mPaths.size()) {
            index = 0;
        }
        pager.setCurrentItem(index, false);
        // An empty list shows no text instead of "1/0".
        indicatorTv.setText(mPaths.isEmpty() ? "" : (index + 1) + "/" + mPaths.size());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageLoader imageLoader = GalleryFinal.getInstance().getImageLoader();
        if (imageLoader != null) {
            // Frees the loader's memory cache once the pager and its images are gone.
            imageLoader.clearMemoryCache();
        }
    }

    private class PreviewAdapter extends PagerAdapter {

        private final ColorDrawable mPlaceholder = new ColorDrawable(Color.BLACK);

        @Override
        public int getCount() {
            return mPaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity is the
            // match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(PhotoPreviewActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping any page closes the whole preview.
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoader imageLoader = GalleryFinal.getInstance().getImageLoader();
            String path = mPaths.get(position);
            // With no loader or a null path the page stays an empty ImageView.
            if (imageLoader != null && path != null) {
                // The screen size is the requested decode size, so each image is fitted to the
                // full display.
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // The "http" prefix also covers https; anything else is treated as a local file
                // path.
                if (path.startsWith("http")) {
                    imageLoader.displayImageNet(PhotoPreviewActivity.this, path, imageView, mPlaceholder,
                            dm.widthPixels, dm.heightPixels, null);
                } else {
                    imageLoader.displayImage(PhotoPreviewActivity.this, path, imageView, mPlaceholder,
                            dm.widthPixels, dm.heightPixels, null);
                }
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are created fresh in instantiateItem, so destroyed ones are removed rather
            // than kept for reuse.
            container.removeView((View) object);
        }
    }
}
