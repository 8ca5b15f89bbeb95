/*
 * Static helpers used across the SDK: image loading into an ImageView through Universal Image
 * Loader with a fallback drawable, reading a JSON payload out of a URL, soft-keyboard control,
 * dp/px/sp conversion, a device identifier, the app version code and a mobile-number check. The
 * two image loaders first normalise the path. They then use either per-call rectangular options or
 * the shared circular options field, and both set a fallback image on failure. The only shared
 * state is a SharedPreferences reference, stored by setSharedPreferences and returned by
 * getSharedPreferences.
 */
package com.zalterix.sdk.xuanke.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalterix.sdk.xuanke.R;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Utils {
	/**
	 * Held only in this static field, so getSharedPreferences returns null until
	 * setSharedPreferences has been called.
	 */
	private static SharedPreferences mSharedPreferences;

	/**
	 * Shows img in iv, or R.drawable.logo when img is null, empty or the text "null". isHead true
	 * gives a circular crop through the shared options field; false gives a plain image with
	 * caching and EXIF rotation.
	 */
	public static void loadImg(String img,final ImageView iv,boolean isHead){
		if(img!=null&& !"".equals(img)&&!"null".equals(img)){
			if(isInteger(img)){
				img="drawable://"+img;
			}else{
				if(img.indexOf("http")==-1&& img.indexOf("file:")<0){
					img="file:///"+img;
				}
			}
			// Any exception while starting the load is swallowed, so the caller never sees a
			// failure.
			try{
				if(!isHead){
					// These options are built fresh on each call; they use default decoding
					// options and full 32-bit colour.
					BitmapFactory.Options op = new BitmapFactory.Options();
					DisplayImageOptions options1 = new DisplayImageOptions.Builder()
							.cacheInMemory(true)
							.cacheOnDisk(true)
							.considerExifParams(true)
							.decodingOptions(op)
							.bitmapConfig(Bitmap.Config.ARGB_8888)
							.build();
					ImageLoader.getInstance().displayImage(img, iv, options1, new SimpleImageLoadingListener(){
						@Override
						public void onLoadingStarted(String s, View view) {
							try {
								iv.setBackgroundDrawable(null);
								iv.setImageResource(R.drawable.logo);
							}catch (OutOfMemoryError oom){

							}
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							iv.setImageBitmap(loadedImage);
						}

						@Override
						public void onLoadingFailed(String s, View view, FailReason failReason) {
							try {
								iv.setBackgroundDrawable(null);
								iv.setImageResource(R.drawable.logo);
							}catch (OutOfMemoryError oom){

							}
						}

						@Override
						public void onLoadingCancelled(String s, View view) {
							try {
								iv.setBackgroundDrawable(null);
								iv.setImageResource(R.drawable.logo);
							}catch (OutOfMemoryError oom){

							}
						}
					});
				}else{
					// Head images use the static circular options and set no placeholder at start,
					// so the view keeps its previous content until the result or the fallback
					// arrives.
					ImageLoader.getInstance().displayImage(img, iv, options, new SimpleImageLoadingListener(){
						@Override
						public void onLoadingFailed(String s, View view, FailReason failReason) {
							try {
								iv.setBackgroundDrawable(null);
								iv.setImageResource(R.drawable.logo);
							}catch (OutOfMemoryError oom){

							}
						}

						@Override
						public void onLoadingCancelled(String s, View view) {
							try {
								iv.setBackgroundDrawable(null);
								iv.setImageResource(R.drawable.logo);
							}catch (OutOfMemoryError oom){

							}
						}
					});}
			}catch (Exception e){

			}

		}else{
			// Both branches set the same fallback, so isHead makes no difference for empty input.
			if(isHead){
				iv.setBackgroundDrawable(null);
				iv.setImageResource(R.drawable.logo);
			}else{
				iv.setBackgroundDrawable(null);
				iv.setImageResource(R.drawable.logo);
			}
		}
	}
	/**
	 * Follows the same flow as loadImg, but every placeholder and fallback is R.drawable.icon
	 * instead of the logo.
	 */
	public static void loadImg2(String img, final ImageView iv, boolean isHead){
		if(img!=null&& !"".equals(img)&&!"null".equals(img)){
			if(isInteger(img)){
				img="drawable://"+img;
			}else{
				if(img.indexOf("http")==-1&& img.indexOf("file:")<0){
					img="file:///"+img;
				}
			}
			try{
				if(!isHead){
					BitmapFactory.Options op = new BitmapFactory.Options();
					DisplayImageOptions options1 = new DisplayImageOptions.Builder()
							.cacheInMemory(true)
							.cacheOnDisk(true)
							.considerExifParams(true)
							.decodingOptions(op)
							.bitmapConfig(Bitmap.Config.ARGB_8888)
							.build();
					ImageLoader.getInstance().displayImage(img, iv, options1, new SimpleImageLoadingListener(){
						@Override
						public void onLoadingStarted(String s, View view) {
							try {
								iv.setBackgroundDrawable(null);
								iv.setImageResource(R.drawable.icon);
							}catch (OutOfMemoryError oom){

							}
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							iv.setImageBitmap(loadedImage);
						}

						@Override
						public void onLoadingFailed(String s, View view, FailReason failReason) {
							try {
								iv.setBackgroundDrawable(null);
								iv.setImageResource(R.drawable.icon);
							}catch (OutOfMemoryError oom){

							}
						}

						@Override
						public void onLoadingCancelled(String s, View view) {
							try {
								iv.setBackgroundDrawable(null);
								iv.setImageResource(R.drawable.icon);
							}catch (OutOfMemoryError oom){

							}
						}
					});
				}else{
					ImageLoader.getInstance().displayImage(img, iv, options, new SimpleImageLoadingListener(){
						@Override
						public void onLoadingFailed(String s, View view, FailReason failReason) {
							try {
								iv.setBackgroundDrawable(null);
								iv.setImageResource(R.drawable.icon);
							}catch (OutOfMemoryError oom){

							}
						}

						@Override
						public void onLoadingCancelled(String s, View view) {
							try {
								iv.setBackgroundDrawable(null);
								iv.setImageResource(R.drawable.icon);
							}catch (OutOfMemoryError oom){

							}
						}
					});}
			}catch (Exception e){

			}

		}else{
			if(isHead){
				iv.setBackgroundDrawable(null);
				iv.setImageResource(R.drawable.icon);
			}else{
				iv.setBackgroundDrawable(null);
				iv.setImageResource(R.drawable.icon);
			}
		}
	}
	/**
	 * True only for a non-empty string made only of ASCII digits, scanned from the end. "042"
	 * gives true; "", "-5" and "4.2" give false. Length is not checked, so a true result may still
	 * not fit in an int.
	 */
	public static boolean isInteger(String value){
		boolean retu=false;
		if ( value != null && value.length() > 0 ){
			int sz = value.length();
			for ( int i = --sz; i >= 0; --i )
			{
				if ( value.charAt(i) < '0' ||
						value.charAt(i) > '9' )
				{
					return retu;
				}
			}
			retu=true;
		}
		return retu;

	}
	/**
	 * Keeps the text after the last ':' (or the whole string if there is none), URL-decodes it as
	 * UTF-8, parses it as a JSON object and copies three string keys. A null URL throws before the
	 * try. A decoding or JSON error, including a missing key, is printed, and the map is returned
	 * with only the keys copied before the failure.
	 */
	public static Map<String, String> URLParseParam3(String URL) {
		Map<String, String> mapRequest = new HashMap<String, String>();
		URL = URL.substring(URL.lastIndexOf(":") + 1, URL.length());
		try {
			String result= URLDecoder.decode(URL,"UTF-8");
			JSONObject json = new JSONObject(result);
			mapRequest.put("param",  json.getString ("param") );
			mapRequest.put("CBPluginName",  json.getString ("CBPluginName") );
			mapRequest.put("CBTagName",  json.getString ("CBTagName") );
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mapRequest;
	}
	/**
	 * Uses v's window token, so v must be attached to a window for the keyboard to close.
	 */
	public static void hideSystemKeyBoard(Context mContext, View v) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	/**
	 * 显示输入法键盘
	 * @param v
	 */
	public static void showSystemKeyBoard(Context mContext, View v) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 显示输入法键盘
	 */
	public static void showSystemKeyBoard(Context mContext) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles rather than shows, so if the keyboard is already visible this call hides it.
		imm.toggleSoftInput(0,InputMethodManager.SHOW_FORCED);
	}
	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static  int px2dip(Context mContext, float pxValue) {
		// 90 px at density 3.0 gives 30 dp; Math.round sends the half case upward.
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return Math.round(pxValue / scale);
	}
	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
	 */
	public static int px2sp(Context mContext, float pxValue) {
		// scaledDensity includes the user's font-size setting, so the same px value gives fewer sp
		// when fonts are enlarged.
		final float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
		return Math.round(pxValue / fontScale);
	}
	/**
	 * 根据手机的分辨率从dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds non-negative values to the nearest integer: 10 dp
		// at density 1.75 gives 17.5 + 0.5 = 18.0, which becomes 18.
		return (int) (dpValue * scale + 0.5f);
	}
	public static SharedPreferences getSharedPreferences() {
		return mSharedPreferences;
	}

	public static void setSharedPreferences(SharedPreferences mSharedPreferences) {
		Utils.mSharedPreferences = mSharedPreferences;
	}
	/**
	 * The UUID's high 64 bits come from the ANDROID_ID hash. Its low 64 bits combine the telephony
	 * device id hash, shifted into the upper half, with the SIM serial hash, and the result gets a
	 * fixed "503" prefix. Concatenating with "" turns a null id into the text "null", so a missing
	 * id still hashes. Reading the device id and SIM serial needs the phone-state permission.
	 */
	public static String getUUId(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String uniqueId = "503" + deviceUuid.toString();
		return uniqueId;
	}
	/**
	 * 获取内部版本号
	 * @return 当前应用的版本号
	 */
	public static int getAppVersionCode(Context context){
		// Stays 0 when the package lookup fails.
		int version = 0;
		try{
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionCode;
			return version;
		}catch (PackageManager.NameNotFoundException e){
			e.printStackTrace();
			return version;
		}
	}
	/**
	 * 判断手机号码是否合法
	 *
	 * @param mobiles
	 * @return
	 */
	public static int isPhoneNumValid(String mobiles) {
		// Returns 0 for null or empty input, 2 when the number matches and 1 otherwise.
		int flag = 1;
		if (mobiles!=null&&!mobiles.equals("")) {
			// Needs exactly eleven digits: 13, 14, 15, 17 or 18 followed by eight more.
			// "13812345678" gives 2, while "16812345678" or "1381234567" gives 1.
			Pattern p = Pattern
					.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
			Matcher m = p.matcher(mobiles);
			if (m.matches()) {
				flag = 2;
				return flag;
			}
		} else {
			flag = 0;
		}
		return flag;
	}
	/**
	 * Shared by the isHead branches of both image loaders; it crops to a circle and caches in
	 * memory and on disk. It is set up during class initialisation, so it is ready before any
	 * static method runs.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(new CircleBitmapDisplayer())
			.build();
}
