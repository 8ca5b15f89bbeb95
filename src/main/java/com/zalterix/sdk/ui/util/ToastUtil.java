/*
 * Builds and shows text-only toasts from a custom layout at a caller-chosen gravity and duration.
 */
package com.zalterix.sdk.ui.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.sdk.ui.R;

public class ToastUtil extends Toast {

	private static volatile Toast result;

	public ToastUtil(Context context) {
		super(context);
	}

	public static Toast makeText(Context context, CharSequence text,
								 int gravity, int duration) {

		result = new Toast(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast_hud, null);
		ImageView imageView = (ImageView) layout.findViewById(R.id.ImageView);
		TextView textView = (TextView) layout.findViewById(R.id.message);
		// With resId fixed at 0, the icon view is always hidden.
		int resId = 0;
		if (resId == 0) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setImageResource(resId);
		}
		textView.setText(text);
		result.setView(layout);
		result.setGravity(gravity, 0, 0);
		result.setDuration(duration);
		return result;
	}

	public static void showToast(Context context, String content,
								 int gravity, int duration) {
		// A toast left in result by a direct makeText call is shown instead of one built from
		// these arguments; result is cleared after each show, so later calls build a new toast.
		if (result == null) {
			result = makeText(context, content, gravity, duration);
		}
		result.show();
		result = null;
	}
}
