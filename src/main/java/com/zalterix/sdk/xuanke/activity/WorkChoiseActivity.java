/*
 * Final step of creating a work. It receives a SerializableMap of fields under the extra "map" and
 * restores the tag text, gender and class from AppContext statics. The user can change the tag
 * through SingleChooseFragment, started for result 111, and can tap a man or woman layout, which
 * also sets "push" in the map to 1 or 3. Submit adds keyword and class fields, posts the map as
 * JSON to /in/save, and on status 200 opens ItemActivity with the saved work's fields. Either back
 * control writes the current choices to AppContext so the next opening restores them, while submit
 * clears them. On KitKat and later it also paints a coloured bar behind the translucent status
 * bar.
 */
package com.zalterix.sdk.xuanke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zalterix.http.HttpUtil;
import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.bean.ScreenManager;
import com.zalterix.sdk.xuanke.bean.SerializableMap;
import com.zalterix.sdk.xuanke.bean.WorkResBean;
import com.zalterix.sdk.xuanke.data.AppContext;
import com.zalterix.sdk.xuanke.fragment.SingleChooseFragment;

import java.util.Map;

public class WorkChoiseActivity extends Activity {

	
	private ImageView manImageView;
	private LinearLayout manLayout;
	private LinearLayout womanLayout;
	private ImageView womanImageView;
	private ImageView backButton;
	/**
	 * 0 selects the man layout and any other value the woman layout; it is also saved to
	 * AppContext.gender by the back handlers.
	 */
	private int gender = 0;
	private  ToggleButton mTogBtn;
	private TextView sumbitTv;
	private SerializableMap serializableMap = null;
	private Map<String, Object> maps = null;
	private RelativeLayout tag_choise;
	private TextView tag_name;
	/**
	 * The default label, overwritten in onCreate from AppContext.text and again by each picker
	 * result.
	 */
	private String text = "其他";
	private String classText="";
	private TextView back_tv;

	/**
	 * Client for the App Indexing API.
	 */
	private GoogleApiClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_choise);
		setStatusBarColor(R.color.barBlue);
		 // The caller must supply extras holding a SerializableMap under "map"; without them this
		 // line throws. All later map edits go into this same map.
		 serializableMap = (SerializableMap) getIntent().getExtras()
				.get("map");
		 maps=serializableMap.getMap();
		// These statics hold what a back tap saved, or the values that submit reset to empty and
		// 0.
		text=AppContext.text;
		gender=AppContext.gender;
		classText=AppContext.classText;
		Log.e("WorkChoiseActivity-----", text+"::"+gender+"::"+ HttpUtil.getGson().toJson(maps));
		tag_name=(TextView)findViewById(R.id.tag_name);
		tag_name.setText(text);
		manLayout = (LinearLayout) findViewById(R.id.gender_nan_layout);
		manImageView = (ImageView) findViewById(R.id.gender_nan_imageView);
		womanLayout = (LinearLayout) findViewById(R.id.gender_nv_layout);
		womanImageView = (ImageView) findViewById(R.id.gender_nv_imageView);
		backButton = (ImageView) findViewById(R.id.gender_back_button);
		back_tv = (TextView) findViewById(R.id.back_tv);
		tag_choise=(RelativeLayout)findViewById(R.id.tag_choise);
		tag_choise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current text and classText are passed so the picker can start from them; the
				// reply arrives in onActivityResult under request code 111.
				Intent intent = new Intent(WorkChoiseActivity.this, SingleChooseFragment.class);
				intent.putExtra("text",text);
				intent.putExtra("classText",classText);
				startActivityForResult(intent,111);
			}
		});
		mTogBtn =(ToggleButton)findViewById(R.id.mTogBtn);
		mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					mTogBtn.setChecked(true);
				}else{
					mTogBtn.setChecked(false);
				}
			}
		});
		sumbitTv=(TextView)findViewById(R.id.sumbit_tv);

		sumbitTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// An activity is popped from the ScreenManager stack and the saved choices are
					// reset before sending; a failure here is caught, so the request is still
					// sent.
					ScreenManager.getScreenManager().popActivity();
					AppContext.text="";
					AppContext.gender=0;
					AppContext.classText="";
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Text and classText are each written under two keys, and isPrivate is fixed at 0.
				// "push" is present only if a gender layout was tapped on this screen or the
				// incoming map already held it.
				maps.put("isPrivate", 0);
				maps.put("keywords", text);
				maps.put("workClass", classText);
				maps.put("myKeywords", text);
				maps.put("myWorkClass", classText);
				OKHttpUtil.getInstance().post(WorkChoiseActivity.this, "https://api.service.example/in/save", HttpJsonCommonParser.getGson().toJson(maps), new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, String responseString, Throwable throwable) {
						super.onFailure(statusCode, responseString, throwable);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// This activity closes here and AppContext.flag is set to 1; onSuccess
						// itself never calls finish.
						AppContext.flag=1;
						WorkChoiseActivity.this.finish();
					}

					@Override
					public void onSuccess(int statusCode, String responseString, String errorMsg) {
						super.onSuccess(statusCode, responseString, errorMsg);
						// A second pop from the ScreenManager stack, after the one done in the
						// click handler.
						ScreenManager.getScreenManager().popActivity();
						try {
							WorkResBean workResBean = HttpJsonCommonParser.getResponse(responseString, WorkResBean.class);
							if (200 == Integer.parseInt(workResBean.getStatus())) {
								WorkResBean.OneData.TwoData td = workResBean.getData().getResult();
								Intent intent = new Intent(WorkChoiseActivity.this, ItemActivity.class);
								intent.putExtra("workId",td.getId());
								intent.putExtra("url",td.getWorkUrl());
								intent.putExtra("title",td.getTitle());
								intent.putExtra("desc",td.getDesc());
								intent.putExtra("imgUrl",td.getSmallThumbnailUrl());
								intent.putExtra("workUrl",td.getWorkUrl());
								// Fixed values: praise count "0", isDefault "false", tag "mine"
								// and design "2". url and workUrl both carry the work URL, and
								// imgUrl and smallThumbnailUrl both carry the small thumbnail.
								intent.putExtra("praiseNum","0");
								intent.putExtra("readNum",td.getReadCount());
								intent.putExtra("isDefault","false");
								intent.putExtra("tag","mine");
								intent.putExtra("push",td.getPush());
								intent.putExtra("smallThumbnailUrl",td.getSmallThumbnailUrl());
								intent.putExtra("pageNum",td.getPageNum());
								intent.putExtra("design","2");
								intent.putExtra("workType",td.getWorkType());
								startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		setGender();
		manLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Man means gender 0 and push 1; woman means gender 1 and push 3. setGender then
				// updates which check image shows.
				gender = 0;
				maps.put("push",1);
				setGender();
			}
		});
		womanLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gender = 1;
				maps.put("push",3);
				setGender();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("text", text);
				intent.putExtra("ispublic", gender);
				// Saving to AppContext lets the next onCreate restore these choices instead of the
				// defaults.
				AppContext.text=text;
				AppContext.gender=gender;
				AppContext.classText=classText;
				finish();
			}
		});
		back_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("text", text);
				intent.putExtra("ispublic", gender);

				AppContext.text=text;
				AppContext.gender=gender;
				AppContext.classText=classText;
				finish();
			}
		});
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	/**
	 * Exactly one of the two check images is visible at a time; for example, gender 1 hides the
	 * man image and shows the woman image.
	 */
	private void setGender() {

		if (gender == 0) {

			manImageView.setVisibility(View.VISIBLE);
			womanImageView.setVisibility(View.GONE);
		} else {
			manImageView.setVisibility(View.GONE);
			womanImageView.setVisibility(View.VISIBLE);

		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 111 with extras is handled. A missing classText becomes "", and an empty
		// text falls back to the default label, so a picker that returns "" leaves the tag showing
		// that label.
		if(requestCode==111&&data!=null&&data.getExtras()!=null){
			Log.e("GoogleApiClient.Builder",text);
			classText=data.getExtras().getString("classText", "");
			text= data.getExtras().getString("text","").equals("")?"其他":data.getExtras().getString("text","");
			tag_name.setText(text);

		}
	}
	/**
	 * 设置状态栏颜色

	 * @param color
	 */
	protected void setStatusBarColor(int color) {
		// Resolves the colour resource to a colour value before handing it to setColor.
		setColor(this,getResources().getColor(color));
	}

	private void setColor(Activity activity, int color) {
		// Below KitKat nothing changes. On KitKat and later the translucent flag lets content draw
		// under the status bar, and a bar-height view in the given colour is added to the decor
		// view to fill that area.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			View statusView = createStatusView(activity, color);
			ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
			decorView.addView(statusView);
			//根布局添加占位状态栏
			ViewGroup rootView = (ViewGroup) ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
			rootView.setFitsSystemWindows(true);
			rootView.setClipToPadding(true);
		}
	}

	/**
	 * 代码模拟一个状态栏

	 * @param activity
	 * @return  状态栏View
	 */
	private View createStatusView(Activity activity, int color) {
		//获取状态栏高度
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// The height comes from the platform dimen named status_bar_height, looked up by name at
		// runtime.
		int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
		//绘制一个和状态栏一样高的矩形
		View statusView = new View(activity);
		// Full width and exactly the status bar's height, so the coloured view fills only the area
		// under the bar.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
		statusView.setLayoutParams(params);
		statusView.setBackgroundColor(color);
		return statusView;
	}

}
