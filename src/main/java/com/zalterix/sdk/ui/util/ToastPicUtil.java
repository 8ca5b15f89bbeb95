/*
 * Builds and shows toasts from a custom layout holding one of three preset icons and a message,
 * placed at a caller-chosen gravity.
 */
package com.zalterix.sdk.ui.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.sdk.ui.R;

public class ToastPicUtil extends Toast {

	private static volatile Toast result;

	public ToastPicUtil(Context context) {
		super(context);
	}

	public static Toast makeText(Context context, CharSequence text,
								 int gravity, int duration, int resId) {

		result = new Toast(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast_pic, null);
		ImageView imageView = (ImageView) layout.findViewById(R.id.ImageView);
		TextView textView = (TextView) layout.findViewById(R.id.message);
		// resId selects a preset image with 0, 1 or 2; any other value leaves the image the layout
		// defines.
		if (resId == 0) {
			imageView.setImageResource(R.mipmap.toast1);
		} else if (resId == 1) {
			imageView.setImageResource(R.mipmap.toast2);
		} else if (resId == 2) {
			imageView.setImageResource(R.mipmap.toast3);
		}
		textView.setText(text);
		result.setView(layout);
		result.setGravity(gravity, 0, 0);
		result.setDuration(duration);
		return result;
	}

	public static void showToast(Context context, String content, int gravity,
								 int duration, int resId) {
		// A toast built by a direct makeText call and not yet shown is shown here instead of one
		// built from these arguments; clearing result afterwards makes the next call build a new
		// one.
		if (result == null) {
			result = makeText(context, content, gravity, duration, resId);
		}
		result.show();
		result = null;
	}
}
