package cn.zalterix.kachang.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalterix.kachang.R;

/**
 * Fills itself with the inflated empty-state view; text and icon start as the layout defines them
 * until the setters are called.
 */
public class EmptyViewTip extends RelativeLayout {

	private LayoutInflater inflater;
	
	private TextView tv;
	private ImageView img;
	
	private String tips;
	private int localUrl;

	public EmptyViewTip(Context mContext) {
		this(mContext, null);
	}
	
	public EmptyViewTip(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the layout params are supplied when it is added below.
		View view = inflater.inflate(R.layout.view_common_emptytip, null);
		img = (ImageView) view.findViewById(R.id.img_emptytip);  
		tv = (TextView) view.findViewById(R.id.tv_emptytip);
		
		// The tip fills this layout in both directions.
		ViewGroup.LayoutParams viewGroup = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		addView(view, viewGroup);
	}
	
	public void setTextTip(String tip) {
		this.tips = tip;
		// A null tip keeps the text already shown.
		if (tips != null)
			tv.setText(tip);
	}
	
	public void setIconTip(int url) {
		this.localUrl = url;
		// 0 is never a valid resource id, so it keeps the current icon.
		if (localUrl != 0) {
			img.setImageResource(url);
		}
	}

}
