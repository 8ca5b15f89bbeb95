/*
 * Drives the dialog, toast and picker helpers the way a host app would, reads the views they build
 * by resource id, and checks which callback each button fires. Each test shows a helper on a live
 * activity, takes the newest dialog or toast from the shadows, presses a button, and records what
 * the callback reports in answers, whose order is then asserted. The province and city picker
 * tests walk the dialog's view tree to find its two NumberPickers and its bar of texts. They rely
 * on a turn of the first wheel reloading the second.
 */
package com.zalterix.sdk.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalterix.sdk.ui.R;
import com.zalterix.sdk.ui.pickerview.bean.Children;
import com.zalterix.sdk.ui.pickerview.listener.CallBackListener;
import com.zalterix.sdk.xuanke.utils.SaveOrDeleteUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog and toast helpers no screen calls yet, called as a host would: each shows what it is
 * given and answers through its callback.
 */
@RunWith(RobolectricTestRunner.class)
public class HostDialogsTest {
    /**
     * JUnit makes a new instance for every test method, so each test gets its own activity and an
     * empty answers list.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Callbacks append a word here as they fire, so comparing its toString checks both which
     * buttons answered and in what order.
     */
    private final List<String> answers = new ArrayList<>();

    /**
     * A missing id or a view that is not a TextView fails the test here with a cast or null error,
     * not later at the assertion.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void alertDialogShowsEachCallersTextsAndAnswers() {
        CallBackListener cb = new CallBackListener() {
            public void onSuccess() {
                answers.add("ok");
            }

            public void onFailure() {
                answers.add("cancel");
            }

            public void onSuccess(String content) {
            }
        };
        // Each call passes its own texts; the second call below must show its own texts rather
        // than those of the first.
        AlertDialogUtil.getInstance(host).showAlert("版本更新", "发现新版本", "去更新", cb);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("版本更新 发现新版本 去更新", text(d, R.id.title_tv) + " " + text(d, R.id.content_tv) + " " + text(d, R.id.confirm_btn));
        // Confirm must both call onSuccess and close the dialog.
        d.findViewById(R.id.confirm_btn).performClick();
        assertFalse(d.isShowing());

        AlertDialogUtil.getInstance(host).showAlert("提示", "网络已断开", "知道了", cb);
        d = ShadowDialog.getLatestDialog();
        assertEquals("提示 网络已断开 知道了", text(d, R.id.title_tv) + " " + text(d, R.id.content_tv) + " " + text(d, R.id.confirm_btn));
        // No cancel label is passed to showAlert, so this text comes from the helper's own layout
        // or code.
        assertEquals("取消", text(d, R.id.cancel_btn));
        d.findViewById(R.id.cancel_btn).performClick();
        assertEquals("[ok, cancel]", answers.toString());
    }

    @Test
    public void confirmWithPictureShowsEachCallsPictureAndTexts() {
        CallBackListener cb = new CallBackListener() {
            public void onSuccess() {
                answers.add("ok");
            }

            public void onFailure() {
            }

            public void onSuccess(String content) {
            }
        };
        // With false the picture view is gone; the second call passes true and expects the picture
        // shown.
        ConfirmDialogPicUtil.getInstance(host).showConfirm(R.mipmap.toast2, "语音不足30秒", "我知道了", false, cb);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, d.findViewById(R.id.title_iv).getVisibility());
        d.findViewById(R.id.confirm_btn).performClick();

        ConfirmDialogPicUtil.getInstance(host).showConfirm(R.mipmap.toast2, "上传成功", "好的", true, cb);
        d = ShadowDialog.getLatestDialog();
        assertEquals("上传成功 好的", text(d, R.id.content_tv) + " " + text(d, R.id.confirm_btn));
        ImageView picture = (ImageView) d.findViewById(R.id.title_iv);
        assertEquals(View.VISIBLE, picture.getVisibility());
        // getCreatedFromResId proves the drawable was built from the resource passed in, not only
        // that some picture is visible.
        assertEquals(R.mipmap.toast2, shadowOf(picture.getDrawable()).getCreatedFromResId());
        d.findViewById(R.id.confirm_btn).performClick();
        // Both confirms answer, including the one whose picture was hidden.
        assertEquals("[ok, ok]", answers.toString());
    }

    @Test
    public void saveOrDeleteAnswersThePressedButton() {
        // This helper takes its own listener type, with save, delete and cancel answers instead of
        // success and failure.
        SaveOrDeleteUtil.getInstance(host).showConfirm("草稿", "保存草稿吗？", new com.zalterix.sdk.xuanke.utils.CallBackListener() {
            public void onSave() {
                answers.add("save");
            }

            public void onDelete() {
                answers.add("delete");
            }

            public void onCancel() {
                answers.add("cancel");
            }
        });
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("保存草稿吗？", text(d, com.zalterix.sdk.xuanke.R.id.content_tv));
        d.findViewById(com.zalterix.sdk.xuanke.R.id.delete_btn).performClick();
        assertFalse(d.isShowing());
        assertEquals("[delete]", answers.toString());
    }

    @Test
    public void toastPicShowsTextWithTheChosenPicture() {
        // The trailing 1 selects the picture; the assertion below expects R.mipmap.toast2 for it.
        ToastPicUtil.showToast(host, "保存成功", Gravity.CENTER, Toast.LENGTH_SHORT, 1);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("保存成功", ((TextView) toast.getView().findViewById(R.id.message)).getText().toString());
        assertEquals(R.mipmap.toast2, shadowOf(((ImageView) toast.getView().findViewById(R.id.ImageView)).getDrawable()).getCreatedFromResId());
        assertEquals(Gravity.CENTER, toast.getGravity());
    }

    @Test
    public void provinceCityPickerAnswersTheChosenPair() {
        // Gson fills each Children from name and from al, its nested list of cities: two provinces
        // with two and three cities.
        ArrayList<Children> provinces = new Gson().fromJson("[{\"name\":\"广东\",\"al\":[{\"name\":\"广州\"},{\"name\":\"深圳\"}]},"
                + "{\"name\":\"浙江\",\"al\":[{\"name\":\"杭州\"},{\"name\":\"宁波\"},{\"name\":\"温州\"}]}]",
                new TypeToken<ArrayList<Children>>() {}.getType());
        PickerProvinceCityUtil.getInstance().showPickerProvinceCity(host, provinces, "所在地", (province, city) ->
                answers.add(province + " " + city));
        Dialog d = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        List<TextView> bar = new ArrayList<>();
        // In the order collect finds them, wheels holds the province wheel then the city wheel,
        // and bar index 1 is the title and index 2 is confirm.
        collect(d.getWindow().getDecorView(), wheels, bar);
        assertEquals("所在地", bar.get(1).getText().toString());
        // The city wheel starts with the first province's two cities.
        assertEquals(2, wheels.get(1).getDisplayedValues().length);

        // the user turns the first wheel to 浙江 (the second follows), then the second to 温州
        ReflectionHelpers.callInstanceMethod(wheels.get(0), "setValueInternal", ClassParameter.from(int.class, 1), ClassParameter.from(boolean.class, true));
        // setValueInternal with notify set to true fires the value-change listener, as a user's
        // drag would; the public setValue does not. Idling the main looper runs any work the
        // listener posted before the city wheel is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, wheels.get(1).getDisplayedValues().length);
        // Index 2 is the third city of the newly chosen province.
        wheels.get(1).setValue(2);
        bar.get(2).performClick();
        assertEquals("[浙江 温州]", answers.toString());
        // Confirm both reports the pair and dismisses the picker.
        assertFalse(d.isShowing());
    }

    @Test
    public void aProvinceWithoutCitiesKeepsTheOthersInPlace() {
        // The middle province has no al list, so Gson leaves its cities null.
        ArrayList<Children> provinces = new Gson().fromJson("[{\"name\":\"广东\",\"al\":[{\"name\":\"广州\"}]},{\"name\":\"澳门\"},"
                + "{\"name\":\"浙江\",\"al\":[{\"name\":\"杭州\"},{\"name\":\"宁波\"}]}]",
                new TypeToken<ArrayList<Children>>() {}.getType());
        // Shows the picker twice: once choosing the cityless province at index 1, and once the
        // last province at index 2. This checks that the cityless entry does not shift the
        // provinces after it.
        for (int province = 1; province <= 2; province++) {
            PickerProvinceCityUtil.getInstance().showPickerProvinceCity(host, provinces, "所在地", (p, city) ->
                    answers.add(p + " " + city));
            List<NumberPicker> wheels = new ArrayList<>();
            List<TextView> bar = new ArrayList<>();
            collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wheels, bar);
            ReflectionHelpers.callInstanceMethod(wheels.get(0), "setValueInternal", ClassParameter.from(int.class, province), ClassParameter.from(boolean.class, true));
            shadowOf(Looper.getMainLooper()).idle();
            // On the cityless province there is no city to pick, so its answer carries null; on
            // the last province index 1 is its second city.
            wheels.get(1).setValue(1);
            bar.get(2).performClick();
        }
        assertEquals("[澳门 null, 浙江 宁波]", answers.toString());
    }

    /** The picker's wheels and the texts of its bar (cancel, title, confirm), in layout order. */
    private static void collect(View v, List<NumberPicker> wheels, List<TextView> texts) {
        // Tested before ViewGroup and TextView because NumberPicker is a LinearLayout holding its
        // own text field; stopping here keeps that inner text out of texts.
        if (v instanceof NumberPicker) {
            wheels.add((NumberPicker) v);
        } else if (v instanceof TextView) {
            // Buttons are TextView subclasses, so the bar's clickable cancel and confirm land here
            // too.
            texts.add((TextView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), wheels, texts);
        }
    }
}
