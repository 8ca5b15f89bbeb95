package cn.zalterix.kachang.common.callback;

import android.view.View;

/**
 * Row click of a RecyclerView adapter: the clicked row view and its adapter position.
 */
public interface OnItemRecyclerViewClickListener {
    void onItemRecyclerViewClick(View view, int position);
}
