package com.zalterix.sdk.xuanke.view.flowlayout;

import android.view.View;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Supplies the tags of a TagFlowLayout: one view per item of the list.
 */
public abstract class TagAdapter<T> {
    private final List<T> mTagDatas;
    private final Set<Integer> mPreCheckedSet = new HashSet<>();
    private Runnable mOnDataChanged;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    T getItem(int position) {
        return mTagDatas.get(position);
    }

    /**
     * Positions to show as selected; the layout rebuilds its tags with them selected.
     */
    public void setSelectedList(Collection<Integer> positions) {
        mPreCheckedSet.clear();
        if (positions != null) {
            mPreCheckedSet.addAll(positions);
        }
        if (mOnDataChanged != null) {
            mOnDataChanged.run();
        }
    }

    Set<Integer> getPreCheckedSet() {
        return mPreCheckedSet;
    }

    void setOnDataChanged(Runnable onDataChanged) {
        mOnDataChanged = onDataChanged;
    }
}
