/*
 * Opens the BaseAlert activity as a dialog, or shows a toast, by packing typed extras into an
 * Intent. Each dialog helper builds a JumpIntentParam list and passes it through getVarIntent. The
 * Context versions add FLAG_ACTIVITY_NEW_TASK and expect no reply. The Activity versions launch
 * for a result with request code res, so the caller reads the choice in onActivityResult. The type
 * extra is 1 for one-button dialogs and 2 for two-button dialogs.
 */
package com.zalterix.log.alert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

public class Alert {
	/**
	 * Request code passed to every startActivityForResult call here; callers compare it in
	 * onActivityResult to recognise the alert's reply.
	 */
	public static final  int res = 0xffff;
	public static void show(Context context,String content){

		Alert.show(context, new JumpIntentParam("type", 1), new JumpIntentParam("content", content));
		
	}
	public static void show(Context context,String title,String content){

		Alert.show(context, new JumpIntentParam("type", 1), new JumpIntentParam("title", title),new JumpIntentParam("content", content));
		
	}
	public static void showToast(Context context,String content){
		showToast(context,content,false);
	}

	/**
	 * flag true gives a long toast and false a short one; both are centered and moved 40 pixels
	 * down by the y offset.
	 */
	public static void showToast(Context context,String content,boolean flag){
		if(flag){
			Toast toast = Toast.makeText(context, content,Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER| Gravity.CENTER_HORIZONTAL, 0, 40);
			toast.show();
		}else{
			Toast toast = Toast.makeText(context, content,Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER| Gravity.CENTER_HORIZONTAL, 0, 40);
			toast.show();
		}
	}




	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start an activity from a Context that is not an Activity;
	 * no result comes back on this path.
	 */
	public static void show(Context context,JumpIntentParam...objects){
		Intent intent = getVarIntent(objects);
		intent.setClass(context, BaseAlert.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}



	/**
	 * 只显示内容 只有一个按钮,在Activity的onActivityResult来接收参数
	 * @param activity
	 * @param message
	 */
	public static void showOne(Activity activity,String message,int finishType){
		// finish_type is passed through as an int extra for BaseAlert to read.
		Intent intent = getVarIntent(new JumpIntentParam("type",1), new JumpIntentParam("content",message),new JumpIntentParam("finish_type",finishType));
		// The application context only names the target class; the launch goes through the
		// activity so that the result returns to it.
		intent.setClass(activity.getApplicationContext(), BaseAlert.class);
		activity.startActivityForResult(intent, res);
	}
	/**
	 * 只显示文字 两个按钮
	 * @param activity
	 * @param message
	 */
	public static void showTwo(Activity activity,String message,int finishType){
		Intent intent = getVarIntent(new JumpIntentParam("type",2), new JumpIntentParam("content",message),new JumpIntentParam("finish_type",finishType));
		intent.setClass(activity.getApplicationContext(), BaseAlert.class);
		activity.startActivityForResult(intent, res);
	}
	/**
	 * 显示标题 下面显示内容 只有一个按钮
	 * @param activity
	 * @param title
	 * @param message
	 */
	public static void showOne(Activity activity,String title,String message,int finishType){
		Intent intent = getVarIntent(new JumpIntentParam("type",1),new JumpIntentParam("title",title), new JumpIntentParam("content",message),new JumpIntentParam("finish_type",finishType));
		intent.setClass(activity.getApplicationContext(), BaseAlert.class);
		activity.startActivityForResult(intent, res);
	}
	
	/**
	 * 显示标题 下面显示内容 两个按钮,在Activity的onActivityResult来接收参数
	 * @param activity
	 * @param title
	 * @param message
	 */
	public static void showTwo(Activity activity,String title,String message,int finishType){
		Intent intent = getVarIntent(new JumpIntentParam("type",2), new JumpIntentParam("title",title),new JumpIntentParam("content",message),new JumpIntentParam("finish_type",finishType));
		intent.setClass(activity.getApplicationContext(), BaseAlert.class);
		activity.startActivityForResult(intent, res);
	}
	/**
	 * 显示标题 下面显示内容 自定义paramYes paramNo 两个按钮,在Activity的onActivityResult来接收参数
	 * @param activity
	 * @param title
	 * @param message
	 */
	public static void showTwo(Activity activity,String title,String message,String paramYes,String paramNo,int finishType){
		// customName and cancelName carry paramYes and paramNo as the labels of the two buttons.
		Intent intent = getVarIntent(new JumpIntentParam("type",2),new JumpIntentParam("title",title), new JumpIntentParam("content",message),new JumpIntentParam("customName",paramYes),new JumpIntentParam("cancelName",paramNo),new JumpIntentParam("finish_type",finishType));
		intent.setClass(activity.getApplicationContext(), BaseAlert.class);
		activity.startActivityForResult(intent, res);
	}

	public static void showTwo(Activity activity,String title,String message,String paramYes,String paramNo,int finishType,boolean isCanBack){
		// isCanBack goes in as a boolean extra; this is the only helper that sets it.
		Intent intent = getVarIntent(new JumpIntentParam("type",2),new JumpIntentParam("title",title), new JumpIntentParam("content",message),new JumpIntentParam("customName",paramYes),new JumpIntentParam("cancelName",paramNo),new JumpIntentParam("finish_type",finishType),new JumpIntentParam("isCanBack",isCanBack));
		intent.setClass(activity.getApplicationContext(), BaseAlert.class);
		activity.startActivityForResult(intent, res);
	}
	public static void show(Activity activity,JumpIntentParam...objects){


		Intent intent =  getVarIntent(objects);

		intent.setClass(activity.getApplicationContext(), BaseAlert.class);

		activity.startActivityForResult(intent, res);
	}

	
	/**
	 * Builds a bare Intent from name/value pairs and skips null params; a value that matches none
	 * of the branches, including a null value, is dropped. For example ("type",1) becomes an int
	 * extra and ("title","Hi") a String extra.
	 */
	public static Intent getVarIntent(JumpIntentParam...objects){
		
		Intent intent = new Intent();
		for(JumpIntentParam param:objects){
			if(param!=null){

				Object obj = param.getPvalue();

				// Boxed values are unboxed so each lands under the primitive putExtra overload,
				// e.g. Integer 1 is stored as int 1.
				if(obj instanceof Integer){
					int tvalue = (Integer)obj;
					intent.putExtra(param.getPname(), tvalue);
				}else if(obj instanceof int[] && obj.getClass().getComponentType().getName().equals("int")){
					int[] tvalue = (int[])obj;
					intent.putExtra(param.getPname(), tvalue);
				}else if(obj instanceof Object[]){
					if(obj.getClass().getComponentType().getName().equals("int")){
						int[] tvalue = (int[])obj;
						intent.putExtra(param.getPname(), tvalue);
					}else if(obj.getClass().getComponentType().getName().equals("java.lang.String")){
						// String[] arrays are stored as a string-array extra; other object arrays
						// fall through without being added.
						String[] tvalue = (String[])obj;
						intent.putExtra(param.getPname(), tvalue);
					}
				}else if(obj instanceof String){
					String tvalue = (String)obj;
					intent.putExtra(param.getPname(), tvalue);
				}else if(obj instanceof Double){
					double tvalue = (Double)obj;
					intent.putExtra(param.getPname(), tvalue);
				}else if(obj instanceof Float){
					float  tvalue = (Float )obj;
					intent.putExtra(param.getPname(), tvalue);
				}else if(obj instanceof Long){
					long  tvalue = (Long )obj;
					intent.putExtra(param.getPname(), tvalue);
				}else if(obj instanceof Boolean){
					boolean tvalue = (Boolean)obj;
					intent.putExtra(param.getPname(), tvalue);
				}
			}
		}
		
		return intent;
	}
}
