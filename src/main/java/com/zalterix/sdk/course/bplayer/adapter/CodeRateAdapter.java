/*
 * Supplies a list with one centred TextView per BaiduBean, built in code rather than from a
 * layout: full width, 44dp high, 15sp text. getView reuses a recycled TextView, writes the bean's
 * codeRate and then picks the text colour in a fixed order. A current entry gets c_kc_23c788, an
 * entry with a null url gets transparentw_40, and any other entry gets c_kc_white.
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
import com.zalterix.sdk.course.bplayer.bean.BaiduBean;

import java.util.List;

/**
 * 多码率弹窗列表：每行一个码率名称，当前码率高亮，没有播放地址的码率置灰
 */
public class CodeRateAdapter extends BaseAdapter {
    private final Context context;
    private final List<BaiduBean> list;

    public CodeRateAdapter(Context context, List<BaiduBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are not asked for any position in
        // that case.
        return list == null ? 0 : list.size();
    }

    @Override
    public BaiduBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because every row this adapter creates is a TextView, so any recycled
        // view it gets back is one too.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // 44dp is converted to pixels with the screen density, for example 88px at density
            // 2.0, and the int cast truncates any fraction.
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                    context.getResources().getDisplayMetrics())));
        }
        BaiduBean bean = getItem(position);
        textView.setText(bean.getCodeRate());
        int color;
        // The current check comes first, so a current entry whose url is null still gets
        // c_kc_23c788.
        if (bean.isCurrent()) {
            color = R.color.c_kc_23c788;
        } else if (bean.getUrl() == null) {
            color = R.color.transparentw_40;
        } else {
            color = R.color.c_kc_white;
        }
        // The colour is set on every bind because a recycled view still carries the colour of the
        // entry it showed before.
        textView.setTextColor(context.getResources().getColor(color));
        return textView;
    }
}
