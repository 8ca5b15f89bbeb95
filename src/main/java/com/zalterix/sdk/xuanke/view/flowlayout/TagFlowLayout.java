/*
 * Turns each adapter item into a tag view wrapped in a checkable TagView, keeps the selected
 * positions in a set, and reports selection changes. setAdapter hooks the adapter so that
 * setSelectedList rebuilds all tags. A rebuild resets the selection to the adapter's preselected
 * positions without calling the select listener. Each tap goes through onTagTapped, which applies
 * the max_select rule and notifies the select listener only when the selection changed. It then
 * always notifies the click listener.
 */
package com.zalterix.sdk.xuanke.view.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalterix.sdk.xuanke.R;

import java.util.HashSet;
import java.util.Set;

/**
 * A FlowLayout of tags from a TagAdapter that can be selected by tapping. The attribute
 * max_select limits how many: 1 is single choice (a tap selects the tapped tag instead of the
 * selected one), a larger number stops selecting at that count, and 0 or less (the default) has
 * no limit. A tap on a selected tag deselects it.
 */
public class TagFlowLayout extends FlowLayout {
    private TagAdapter mTagAdapter;
    private final int mSelectedMax;
    /**
     * Selected positions. Each one equals the child index of its TagView, because one child is
     * added per position, in order.
     */
    private final Set<Integer> mSelectedView = new HashSet<>();
    private OnTagClickListener mOnTagClickListener;
    private OnSelectListener mOnSelectListener;

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
        // -1 when the attribute is absent, which counts as no limit.
        mSelectedMax = ta.getInt(R.styleable.TagFlowLayout_max_select, -1);
        ta.recycle();
    }

    /**
     * Builds every tag view right away, selecting the adapter's preselected positions.
     */
    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        // Any later setSelectedList on this adapter rebuilds the tags.
        mTagAdapter.setOnDataChanged(new Runnable() {
            @Override
            public void run() {
                changeAdapter();
            }
        });
        changeAdapter();
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        // Old views and the old selection are dropped; the selection is taken again from the
        // preselected set below.
        removeAllViews();
        mSelectedView.clear();
        Set<Integer> preChecked = mTagAdapter.getPreCheckedSet();
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            View tag = mTagAdapter.getView(this, i, mTagAdapter.getItem(i));
            TagView tagView = new TagView(getContext());
            // Lets the tag's own drawables follow TagView's checked state.
            tag.setDuplicateParentStateEnabled(true);
            ViewGroup.LayoutParams tagParams = tag.getLayoutParams();
            if (tagParams instanceof MarginLayoutParams) {
                // The margins of the tag's own layout keep the tags apart.
                tagView.setLayoutParams(new MarginLayoutParams((MarginLayoutParams) tagParams));
                // The tag keeps only its width and height, so its margins are not applied twice.
                tag.setLayoutParams(new LayoutParams(tagParams.width, tagParams.height));
            }
            tagView.addView(tag);
            addView(tagView);
            if (preChecked.contains(i)) {
                tagView.setChecked(true);
                mSelectedView.add(i);
            }
            final int position = i;
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagTapped((TagView) v, position);
                }
            });
        }
    }

    private void onTagTapped(TagView tagView, int position) {
        // Stays true unless the limit blocks the tap.
        boolean changed = true;
        if (tagView.isChecked()) {
            tagView.setChecked(false);
            mSelectedView.remove(position);
        } else if (mSelectedMax == 1 && mSelectedView.size() == 1) {
            // Single choice: the old position is also the child index of its TagView, so that view
            // is unchecked and replaced.
            int old = mSelectedView.iterator().next();
            ((TagView) getChildAt(old)).setChecked(false);
            mSelectedView.clear();
            tagView.setChecked(true);
            mSelectedView.add(position);
        } else if (mSelectedMax > 0 && mSelectedView.size() >= mSelectedMax) {
            changed = false;
        } else {
            tagView.setChecked(true);
            mSelectedView.add(position);
        }
        if (changed && mOnSelectListener != null) {
            // Passes a copy, so the listener cannot change the layout's own set.
            mOnSelectListener.onSelected(new HashSet<>(mSelectedView));
        }
        if (mOnTagClickListener != null) {
            // Receives the inner tag view, not the TagView wrapper.
            mOnTagClickListener.onTagClick(tagView.getChildAt(0), position, this);
        }
    }
}
