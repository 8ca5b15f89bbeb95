/*
 * Shows an empty-state tip. The constructor inflates a layout holding an image and a text view and
 * stretches it over this layout, and the two setters then push a message or an icon into those
 * views.
 */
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

public class EmptyViewTip extends RelativeLayout {

	private LayoutInflater inflater;
	
	private TextView tv;
	private ImageView img;
	
	private String tips;
	private int iconResId;

	public EmptyViewTip(Context context) {
		this(context, null);
	}
	
	public EmptyViewTip(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.view_common_emptytip, null);
		img = (ImageView) view.findViewById(R.id.img_emptytip);  
		tv = (TextView) view.findViewById(R.id.tv_emptytip);
		
		// The tip fills this layout in both directions.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		addView(view, params);
	}
	
	/**
	 * A null tip is still stored, but the text already on screen is left unchanged.
	 */
	public void setTextTip(String tip) {
		this.tips = tip;
		if (tips != null)
			tv.setText(tip);
	}
	
	/**
	 * A resource id of 0 counts as no icon, so the current image stays.
	 */
	public void setIconTip(int resId) {
		this.iconResId = resId;
		if (iconResId != 0) {
			img.setImageResource(resId);
		}
	}

}
