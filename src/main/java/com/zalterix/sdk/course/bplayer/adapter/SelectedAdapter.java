/*
 * Fills a grid with one centred TextView per SelectBean, created in code: full width, 40dp high,
 * 15sp text. getView reuses a recycled TextView and writes the bean's name. The text is coloured
 * c_kc_23c788 when the bean is current and c_kc_white otherwise.
 */
package com.zalterix.sdk.course.bplayer.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalterix.sdk.course.bplayer.R;
import com.zalterix.sdk.course.bplayer.bean.SelectBean;

import java.util.List;

/**
 * 选集弹窗表格：每格一个集数，正在播放的一集高亮
 */
public class SelectedAdapter extends BaseAdapter {
    private final Context context;
    private final List<SelectBean> list;

    public SelectedAdapter(Context context, List<SelectBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem is never reached with a null list.
        return list == null ? 0 : list.size();
    }

    @Override
    public SelectBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every cell this adapter creates is a TextView, so the recycled view can be cast
        // directly.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // 40dp becomes pixels at the screen density, for example 120px at density 3.0,
            // truncated to an int.
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    context.getResources().getDisplayMetrics())));
        }
        SelectBean bean = getItem(position);
        textView.setText(bean.getName());
        // The colour is set on every bind, not only at creation, because a reused cell keeps the
        // colour of its previous entry.
        textView.setTextColor(context.getResources().getColor(bean.isCurrent() ? R.color.c_kc_23c788 : R.color.c_kc_white));
        return textView;
    }
}
