package com.zalterix.log.alert;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.zalterix.log.Log;

/**
 * Draws the alert frame as 7-pixel lines in a color built from the Constants B components. The top
 * and both sides are drawn in full; the bottom is drawn in three pieces that leave two gaps.
 */
public class Alert2DrawView extends View {
	private int x;
	private int y;
	private int w;
	private int h;
	
	public Alert2DrawView(Context context, int[] xy,int ww,int hh) {
		super(context);
		x = xy[0];
		y = xy[1]; 
		w = ww;
		h = hh;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int color = Color.LTGRAY;
		
		String R = Integer.toHexString(Constants.alertRB);
		String G = Integer.toHexString(Constants.alertGB);
		String B = Integer.toHexString(Constants.alertBB);
		// Each component becomes two hex digits, padding single-digit values; for example 0xFF,
		// 0x0A, 0x05 gives the opaque #FFFF0A05. If parsing fails, the view keeps light gray.
		String RGB = "#" + "FF" + (R.length()==1 ? "0"+R : R) + (G.length()==1 ? "0"+G : G) + (B.length()==1 ? "0"+B : B) ;
		RGB = RGB.toUpperCase();
		try {
			color = Color.parseColor(RGB);
		} catch (Exception e) {
			Log.e(e.getMessage(), true);
		}

		// With w=230 the bottom segments run over x 1–46, 100–135 and 184–230, from w/5,
		// round(w/2.3), round(w/1.7) and round(w/1.25).
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setAntiAlias(true);
	    paint.setStrokeWidth(7);
	    
	    //上
		canvas.drawLine(1, 1, w, 1, paint);
		//左
		canvas.drawLine(1, 1, 1, h, paint);
		//右
		canvas.drawLine(w, 1, w, h, paint);
		//下左
		canvas.drawLine(1, h, w/5, h, paint);
		//底中
		canvas.drawLine((int) Math.round(w/2.3), h, (int) Math.round(w/1.7), h, paint);
		//下右
		canvas.drawLine((int) Math.round(w/1.25), h, w, h, paint);
	}
  
}
