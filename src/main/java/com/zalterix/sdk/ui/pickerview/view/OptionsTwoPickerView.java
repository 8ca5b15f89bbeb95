/*
 * Shows a two-column picker in a dialog that slides up from the bottom. A title bar with cancel
 * and confirm sits above two NumberPicker wheels. Callers call setPicker with the first-level list
 * and one child list per entry; setCyclic, setSelectOptions, setTitle and the listener can follow,
 * then show. Every time a wheel's list is set, fill rebuilds it from the item names, so the wrap
 * flags and the linkage flag must be stored to survive refills. On confirm, the listener gets the
 * two wheel indices, not the items.
 */
package com.zalterix.sdk.ui.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zalterix.sdk.ui.R;
import com.zalterix.sdk.ui.pickerview.bean.Children;
import com.zalterix.sdk.ui.pickerview.utils.PickerViewAnimateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 两级联动选择器：底部弹出，标题栏（取消、标题、确定）下面两个滚轮。
 * 确定时把两个滚轮的下标交给 OnOptionsSelectListener。
 */
public class OptionsTwoPickerView {

    private Context context;
    private Dialog dialog;
    private LinearLayout contentView;
    private TextView titleTV;
    private NumberPicker wheel1, wheel2;

    /**
     * Both lists start empty, so the wheels can be filled safely before setPicker is called.
     */
    private ArrayList<Children> items1 = new ArrayList<>();
    private ArrayList<ArrayList<Children>> items2 = new ArrayList<>();
    private boolean linkage;
    /**
     * These are kept because fill reapplies wrapping on every refill; without them a refill would
     * lose the setting from setCyclic.
     */
    private boolean cyclic1, cyclic2;
    /**
     * May stay null; confirm then only closes the dialog.
     */
    private OnOptionsSelectListener listener;

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2);
    }

    public OptionsTwoPickerView(Context context) {
        this.context = context;
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        TextView cancelTV = barText("取消");
        titleTV = barText("");
        TextView confirmTV = barText("确定");
        bar.addView(cancelTV);
        bar.addView(titleTV, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirmTV);
        contentView.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        wheel1 = new NumberPicker(context);
        wheel2 = new NumberPicker(context);
        wheels.addView(wheel1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(wheel2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        contentView.addView(wheels);
        // 只能滚动选择，不弹出键盘
        wheel1.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel2.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // 联动：一级变化时二级换成该项的下一级列表，并回到第一项
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // When linkage is false, the second list chosen in setSelectOptions stays as it is
                // while the first wheel turns.
                if (linkage)
                    fill(wheel2, children(newVal), cyclic2);
            }
        });

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog field is read at click time; it is assigned at the end of this
                // constructor, before any click can happen.
                dialog.dismiss();
            }
        });
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are wheel indices. A wheel filled from an empty list still reports 0 for
                // its single blank row.
                if (listener != null)
                    listener.onOptionsSelect(wheel1.getValue(), wheel2.getValue());
                dialog.dismiss();
            }
        });

        // The window is pinned to the bottom at full width, with height fitted to the content.
        dialog = new Dialog(context, R.style.mystyle);
        dialog.setContentView(contentView);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView barText(String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(0xff1e90ff);
        // Padding is 12 dp converted by density; at density 2 that is 24 pixels on every side.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        return tv;
    }

    /**
     * item2.get(i) 是 item1.get(i) 的下一级。linkage 为 false 时二级列表固定为初始选中项的下一级。
     */
    public void setPicker(ArrayList<Children> item1, ArrayList<ArrayList<Children>> item2, boolean linkage) {
        this.items1 = item1;
        this.items2 = item2;
        this.linkage = linkage;
        // Selecting 0,0 fills both wheels from the new data at once.
        setSelectOptions(0, 0);
    }

    /**
     * 是否循环滚动（第三个参数对应不存在的第三列，忽略）
     */
    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        this.cyclic1 = cyclic1;
        this.cyclic2 = cyclic2;
        wheel1.setWrapSelectorWheel(cyclic1);
        wheel2.setWrapSelectorWheel(cyclic2);
    }

    /**
     * Fills the first wheel, then fills the second from the value the first wheel actually holds.
     * NumberPicker keeps setValue inside the wheel's range, so an out-of-range option1 cannot
     * index a missing child list.
     */
    public void setSelectOptions(int option1, int option2) {
        fill(wheel1, items1, cyclic1);
        wheel1.setValue(option1);
        fill(wheel2, children(wheel1.getValue()), cyclic2);
        wheel2.setValue(option2);
    }

    public void setTitle(String title) {
        titleTV.setText(title);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
        contentView.startAnimation(AnimationUtils.loadAnimation(context,
                PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true)));
    }

    private List<Children> children(int option1) {
        // Out-of-range indices and null child lists both give an empty list, which fill shows as
        // one blank row.
        return option1 < items2.size() && items2.get(option1) != null ? items2.get(option1) : new ArrayList<Children>();
    }

    /**
     * 一个空列表显示为一个空白项（NumberPicker 至少要有一项）
     */
    private static void fill(NumberPicker wheel, List<Children> items, boolean cyclic) {
        // The array has at least one slot: 3 items give three names, 0 items give one slot left as
        // the blank entry.
        String[] names = new String[Math.max(items.size(), 1)];
        names[0] = "";
        for (int i = 0; i < items.size(); i++)
            names[i] = String.valueOf(items.get(i));
        // Clearing the old labels first lets the bounds change freely. Setting the new array after
        // the bounds matches its length to max minus min plus one, as NumberPicker requires.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setWrapSelectorWheel(cyclic);
    }
}
