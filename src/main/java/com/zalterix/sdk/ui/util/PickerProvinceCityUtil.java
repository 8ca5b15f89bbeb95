package com.zalterix.sdk.ui.util;

import android.content.Context;

import com.zalterix.sdk.ui.pickerview.bean.Children;
import com.zalterix.sdk.ui.pickerview.listener.PickerTwoCallBackListener;
import com.zalterix.sdk.ui.pickerview.view.OptionsTwoPickerView;

import java.util.ArrayList;

/**
 * 省市弹出框
 */
public class PickerProvinceCityUtil {

    private static PickerProvinceCityUtil pickerCityUtil; //单例
    private PickerTwoCallBackListener listener; //接口
    private OptionsTwoPickerView pvOptions;
    /**
     * The lists are static and replaced on each show. A selection always reads the lists from the
     * latest call.
     */
    private static volatile  ArrayList<Children> item1 = new ArrayList<>(); //一级数组
    private static ArrayList<ArrayList<Children>> item2 = new ArrayList<>(); //二级数组


    private static synchronized void syncInit() {
        if (pickerCityUtil == null)
            pickerCityUtil = new PickerProvinceCityUtil();
    }

    public static PickerProvinceCityUtil getInstance() {
        if (pickerCityUtil == null) {
            syncInit();
        }
        return pickerCityUtil;
    }

    /**
     * 获取省市数据，显示弹出框
     *
     * @param context
     * @param al
     * @param title
     * @param pickerTwoCallBackListener
     */
    public void showPickerProvinceCity(Context context, ArrayList<Children> al, String title, PickerTwoCallBackListener pickerTwoCallBackListener) {
        this.listener = pickerTwoCallBackListener;
        // Each call builds a new picker that starts at the first entries, with no wrap-around.
        pvOptions = new OptionsTwoPickerView(context);

        item1 = al;
        item2 = new ArrayList<>();
        // Entries with null items or null children get an empty city list in item2, so indexes
        // stay aligned with item1.
        for (Children province : item1)
            item2.add(province != null && province.getAl() != null ? province.getAl() : new ArrayList<Children>());
        pvOptions.setPicker(item1, item2, true);
        pvOptions.setCyclic(false, false, false);
        pvOptions.setSelectOptions(0, 0);
        pvOptions.setTitle(title);
        // options1 indexes both item1 and item2, and option2 indexes the chosen province's
        // children (none, null, for a province without cities).
        pvOptions.setOnoptionsSelectListener(new OptionsTwoPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2) {
                if (listener != null)
                    listener.onSuccess(item1.get(options1), item2.get(options1).isEmpty() ? null : item2.get(options1).get(option2));
            }
        });
        pvOptions.show();

    }


}
