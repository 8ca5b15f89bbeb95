/*
 * Builds a bottom share panel as a PopupWindow. One icon-and-label item per channel is inflated
 * into a row. Tapping an item reports its position and channel to the caller's callback and then
 * closes the panel. A touch released above the panel area also closes it, and item spacing uses
 * dip2px to turn dp into pixels.
 */
package com.zalterix.sdk.share.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalterix.sdk.share.R;
import com.zalterix.sdk.share.global.SHARE_TYPE;

/**
 * 分享面板
 *
 */
public class SelectPicPopupWindow extends PopupWindow {

	private View mMenuView;

	public SelectPicPopupWindow(Activity context, final SHARE_TYPE[] types, PopupWindowItemClick popupWindowItemClick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.share_alert_dialog, null);
		LinearLayout linear_prew_indicator = (LinearLayout) mMenuView
				.findViewById(R.id.linear_prew_indicator);
		final SHARE_TYPE[] tempTypes;
		// A null array falls back to six default channels; an empty array is kept and yields a
		// panel with no items.
		if (types == null) {
			tempTypes = new SHARE_TYPE[] { SHARE_TYPE.XIAOXI,
					SHARE_TYPE.WEIXIN, SHARE_TYPE.WEIXIN_CIRCLE,SHARE_TYPE.QQ,
					SHARE_TYPE.SINA, SHARE_TYPE.COPY };
		} else {
			tempTypes = types;
		}
		for(int i = 0;i < tempTypes.length; i ++){
			View mItemView = inflater.inflate(R.layout.share_custom_item,
					null);
			ImageView im_share_icon = (ImageView) mItemView
					.findViewById(R.id.im_share_icon);
			TextView tv_share_text = (TextView) mItemView
					.findViewById(R.id.tv_share_text);
			im_share_icon.setImageResource(tempTypes[i].get_value());
			tv_share_text.setText(tempTypes[i].get_name());
			// The loop index becomes the position reported on click, so it matches the item's
			// place in tempTypes, not its enum ordinal.
			mItemView
					.setOnClickListener(new ShareClickListener(i, tempTypes[i],
							popupWindowItemClick));
			LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// 间隙
			int margin = dip2px(context, 8);
			parm.setMargins(margin, margin, margin, margin);
			linear_prew_indicator.addView(mItemView, parm);
		}

		//设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		//设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		//设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		//设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		//设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.Share_Animation);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		//设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// 点击面板上方的空白区域时关闭
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// A release whose y is above the top of pop_layout counts as a tap on the blank
				// area and dismisses; returning true consumes every touch that reaches the root
				// view.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()== MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}
				return true;
			}
		});

	}
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 5dp at density 1.5 gives 7.5
		// + 0.5 = 8px, while 8dp gives 12.5, cast to 12px.
		return (int) (dpValue * scale + 0.5f);
	}




	/**
	 * Receives the tapped item's index in the shown array and its channel; it is called just
	 * before the panel dismisses.
	 */
	public interface PopupWindowItemClick{
		void clickCallBack(int pos, SHARE_TYPE share_type);
	}

	/**
	 * 分享点击事件
	 *
	 */
	class ShareClickListener implements View.OnClickListener {
		int pos;
		PopupWindowItemClick popupWindowItemClick;
		SHARE_TYPE share_type;

		public ShareClickListener(int pos, SHARE_TYPE _type,
								  PopupWindowItemClick popupWindowItemClick) {
			this.popupWindowItemClick = popupWindowItemClick;
			this.pos = pos;
			share_type = _type;
		}

		@Override
		public void onClick(View v) {
			// A null callback is allowed; the panel still closes, since dismiss() here is the
			// enclosing popup's method.
			if (popupWindowItemClick != null) {
				popupWindowItemClick.clickCallBack(pos, share_type);
			}
			dismiss();
		}
	}


}
