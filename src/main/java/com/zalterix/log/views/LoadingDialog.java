package com.zalterix.log.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalterix.log.R;

/**
 * Untitled progress dialog: a spinning bar above one line of text ("加载中…" unless setText
 * changes it). Touches outside do not close it.
 */
public class LoadingDialog extends Dialog {

	private TextView text;

	public LoadingDialog(Context context) {
		super(context, R.style.custom_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.de_ui_dialog_loading, null);
		// The hand-written R has no id for the text, so the layout tags it.
		text = (TextView) view.findViewWithTag("text");
		setContentView(view);
		setCanceledOnTouchOutside(false);
	}

	public void setText(String msg) {
		text.setText(msg);
	}
}
