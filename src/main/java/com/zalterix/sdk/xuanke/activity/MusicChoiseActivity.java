/*
 * Lets the user pick a background music track from a remote list grouped by type name, preview
 * tracks by tapping them, set a volume value, and return the choice to the calling screen.
 * onCreate wires the toggle, submit and back controls, then getData fills the shared groups and
 * children lists and attaches the adapter. A tap goes to OnChildClickListenerImpl, which records
 * childForResult, highlights the row and starts a preview on a new worker thread through
 * startMusic. The mediaPlayer field is shared between the UI thread and those workers. Each read
 * or replacement of it happens under the activity's monitor. The seek bar maps its progress to
 * numCount, and system volume broadcasts move the bar while the user is not dragging it.
 */
package com.zalterix.sdk.xuanke.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.common.api.GoogleApiClient;
import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.CacheType;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.bean.ImagAndVoiceBean;
import com.zalterix.sdk.xuanke.bean.ImageText;
import com.zalterix.sdk.xuanke.bean.MusicListBean;
import com.zalterix.sdk.xuanke.bean.VoiceText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MusicChoiseActivity extends Activity{
	private ImageView backButton;
	private TextView back_tv;
	private ToggleButton mTogBtn;
	private LinearLayout music_layout;
	private int gender = 0;
	private String percent ="0%";
	private ExpandableListView elistview = null;
	/** 为ListView赋值的自定义的ExpandableListAdapter适配器 */
    private MyExpandableListAdapter adapter = null;
    /**
     * 用来控制CheckBox的选中状况
     */
    CheckBox childBox;
	View childItem = null;
	TextView childTextView;
	/** 组列表 */
	private List<String> groups = new ArrayList<String>();
	/** 子列表 */
	private List<List<MusicListBean.OneData.TwoData.ThreeData>> children = new ArrayList<List<MusicListBean.OneData.TwoData.ThreeData>>();
	/**
	 * The preview currently playing, or null. Each read and replacement happens inside a
	 * synchronized block on the activity, because worker threads from startMusic, the completion
	 * callback, submit, the toggle and onDestroy all touch it.
	 */
	private MediaPlayer mediaPlayer;
	//试音的url
	private volatile String musicUrl = "";
	private TextView sumbitTv;
	//主动开启调整音量的方法，监听的BroadcastReceiver   
	private BroadcastReceiver receiver;	
	//主动开启调整音量的方法，音量表的序号
	private AudioManager audiomanage;
	//主动开启调整音量的方法，音量表的的seekbar
	private SeekBar seekBar;
	//判断当前音量的改变是否是手动改变的
	private boolean isScool = false;
	//seekbar对应的当前音量的数值
	private int numCount = 0;
	private GoogleApiClient client;
	//背景音乐。已经设置的数据
	private ImagAndVoiceBean.MusicBean musicBean = null;
	/**
	 * This screen's choice: the tapped row, or on reopening the row whose url the caller passed.
	 * It is cleared when the toggle is switched off, and a null value makes submit return the
	 * "isnull" result.
	 */
	private MusicListBean.OneData.TwoData.ThreeData childForResult ;
	/**
	 * The url passed by the caller when reopening with an earlier choice. getData matches it to
	 * preselect childForResult, and the adapter marks the matching row as checked. The first tap
	 * clears it, so that row stops being forced on.
	 */
	private String url = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_choise);
		getIntent().getExtras();
		music_layout = (LinearLayout)findViewById(R.id.music_layout);
		backButton = (ImageView)findViewById(R.id.gender_back_button);
		back_tv = (TextView) findViewById(R.id.back_tv);
		mTogBtn = (ToggleButton) findViewById(R.id.mTogBtn);
		// Switching on shows the list and enables row taps. Switching off clears the choice, hides
		// the list, detaches the tap listener and stops a preview that is playing. A player that
		// already completed has been released by its completion listener.
		mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			//当按钮被点击即状态发生改变时，会回调此方法
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					music_layout.setVisibility(View.VISIBLE);
					elistview.setVisibility(View.VISIBLE);
					mTogBtn.setChecked(true);
					seekBar.setClickable(true);
					elistview.setOnChildClickListener(new OnChildClickListenerImpl());
				} else {
					childForResult = null;
					music_layout.setVisibility(View.GONE);
					elistview.setVisibility(View.GONE);
					mTogBtn.setChecked(false);
					seekBar.setClickable(false);
					synchronized (MusicChoiseActivity.this) {
						if(mediaPlayer != null && mediaPlayer.isPlaying()){
							mediaPlayer.stop();
							mediaPlayer.release();
							mediaPlayer = null;
						}
					}
					elistview.setOnChildClickListener(null);
				}
			}
		});
		sumbitTv = (TextView)findViewById(R.id.sumbit_tv);
		// Submit stops any playing preview first, so leaving the screen does not leave audio
		// running, then returns the choice.
		sumbitTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				synchronized (MusicChoiseActivity.this) {
					if(mediaPlayer != null && mediaPlayer.isPlaying()){
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
					}
				}
				if(childForResult == null){
					//没有选择背景音乐，将传递一个空的消息回去
					Intent nullIntent = new Intent();
					nullIntent.putExtra("isnull", "isnull");
					// The caller tells "no music" apart by the "isnull" extra rather than by the
					// result code.
					MusicChoiseActivity.this.setResult(RESULT_OK,nullIntent);
					MusicChoiseActivity.this.finish();
				}else{
					Intent aintent = new Intent();
					// The caller's "type" extra decides which bean class carries the result: "0"
					// gives ImageText.MusicBean and "1" gives VoiceText.MusicBean. For any other
					// value the intent still returns RESULT_OK but has no musicBean extra. The
					// size field is passed as the times value, and the volume is numCount as a
					// string.
					if("0".equals(getIntent().getStringExtra("type"))){
						ImageText.MusicBean musicBean = new ImageText.MusicBean();
						musicBean.setText(childForResult.getName());
						musicBean.setUrl(childForResult.getUrl());
						Log.e("----------",childForResult.getName()+":"+childForResult.getUrl());
						musicBean.setTimes(childForResult.getSize());
						musicBean.setVolume(String.valueOf(numCount));
						aintent.putExtra("musicBean", musicBean);
					} else if("1".equals(getIntent().getStringExtra("type"))){
						VoiceText.MusicBean musicBean = new VoiceText.MusicBean();
						musicBean.setText(childForResult.getName());
						musicBean.setUrl(childForResult.getUrl());
						musicBean.setTimes(childForResult.getSize());
						musicBean.setVolume(String.valueOf(numCount));
						aintent.putExtra("musicBean", musicBean);
					}
					MusicChoiseActivity.this.setResult(RESULT_OK,aintent);
					MusicChoiseActivity.this.finish();
				}
				
				
			}
		});
		// Back finishes without calling setResult, so the caller receives RESULT_CANCELED and no
		// data.
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MusicChoiseActivity.this.finish();
			}
		});
		back_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicChoiseActivity.this.finish();
			}
		});
		elistview = (ExpandableListView) super.findViewById(R.id.elistview);
		// getData runs before seekBar is looked up. Its response handler touches only the list,
		// the adapter and childForResult, not the bar.
		getData();
        // Hardware volume keys on this screen adjust the music stream, which is the stream the
        // preview player uses by default.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	seekBar = (SeekBar)findViewById(R.id.seekbar);
    	//获取系统音频管理器    
    	audiomanage = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);  
    	//获取系统最大音量    
    	int max = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
    	//设置最大音量
    	seekBar.setMax(max);
    	//默认音量数值
    	final int current = 5;
    	numCount = current;
    	// The change listener is attached only afterwards, so this initial position does not
    	// recompute numCount, which stays at 5.
    	seekBar.setProgress(1);
    	Log.e(MainActivity.class.getName(), "max="+max+"---currentVolume="+current);
    	//seekbar的数值改变监听事件    
    	seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
    	    @Override
    	    public void onStopTrackingTouch(SeekBar seekBar) {
    	    	isScool = false;
    	    }
    	    @Override
    	    public void onStartTrackingTouch(SeekBar seekBar) {
    	    	isScool = true;
    	    }
    	    @Override
    	    public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
    	        // Volume value = 6 * progress + 5. Progress 0 gives 5 and progress 2 gives 17. The
    	        // value is only stored and sent back with the result; the stream volume itself is
    	        // not changed here.
    	        numCount = 6 * (progress)+current;
    	        Log.e(MainActivity.class.getName(), "---progress="+progress+":"+numCount);
    	    }  
    	});
    	//创建一个BroadcastReceiver，用来接收系统发出的音量改变的动作请求   
    	receiver = new BroadcastReceiver(){ @Override public void onReceive(Context context, Intent intent) {
    	//当音量改变后，系统会发送出一个“android.media.VOLUME_CHANGED_ACTION”的请求，我们只要捕获他，然后做处理就可以了
    	    if("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction()) && !isScool){   
    	      //在广播里面得到音量的类型，当前值，和修改之前的值    
    	      int type = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 0);   
    	      // A missing extra reads as 0. The stream type is only logged, so a change on any
    	      // stream moves the bar.
    	      int index = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
    	      int oldIndex = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 0);
    	      //给seekbar赋值   
    	      seekBar.setProgress(index);   
    	      Log.e(MainActivity.class.getName(), "type="+type+"   index="+index+"    oldIndex="+oldIndex);
    	    }  }  };  
    	//为广播接收器注册事件
    	IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");   
    	// Registered for the activity's whole life and unregistered in onDestroy.
    	this.registerReceiver(receiver,filter);
    	
    	// Reopening with an earlier choice turns the toggle on, which fires its listener and shows
    	// the list. It then restores the volume below; the matching row is found later by getData
    	// and getChildView through url.
    	if(getIntent().hasExtra("musicBeanFrom")){
    		if(getIntent().hasExtra("url")){
    			url = getIntent().getStringExtra("url");
    		}
			mTogBtn.setChecked(true);
			seekBar.setClickable(true);
    		try {
        		// Restores the saved volume and the bar position it came from (volume = 6 * progress
        		// + 5), so a saved "17" puts the bar at 2. A missing, non-numeric or differently
        		// typed extra is swallowed and the bar keeps its earlier position.
        		numCount = Integer.parseInt(((ImagAndVoiceBean.MusicBean)getIntent().getSerializableExtra("musicBeanFrom")).getVolume());
        		seekBar.setProgress((numCount - current) / 6);
    		} catch (Exception e) {

    		}
			// The toggle's listener has already attached a tap listener; this replaces it with an
			// equivalent one.
			elistview.setOnChildClickListener(new OnChildClickListenerImpl());
    	}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Here the player is stopped and released even when it is paused or not started, because
		// the activity is going away.
		synchronized (this) {
			if(mediaPlayer != null){
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			// a preview still buffering no longer matches and is dropped
			musicUrl = "";
		}
		//注销receiver对象
    	this.unregisterReceiver(receiver);   
	}

    /**
     * Only logs the current music volume. The key is then handled as usual, so volume keys still
     * reach the system and its broadcast moves the bar.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	//获取当前音量   
    	int currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC); 
       	Log.e(MainActivity.class.getName(), "onKeyDown currentVolume="+currentVolume);
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Requests page 0 with up to 999 entries of resource type 5, with a cache-first policy. It
	 * builds one group per distinct type name and one child list per group.
	 */
	private void getData() {
		Map<String,String> map = new HashMap<>();
		map.put("pageNumber", "0");
		map.put("pageSize", "999");
		//资源类型 type=5：音乐
		OKHttpUtil.getInstance().get(MusicChoiseActivity.this, CacheType.CACHED_ELSE_NETWORK, "http://api.material-service.example/xkmaterial/queryPage?type=5",map, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String responseString,String errorMsg) {
				super.onSuccess(statusCode, responseString, errorMsg);
				try {
					// The JSON "status" field is parsed as an integer. Any other status skips
					// building the lists, but the adapter is still attached with whatever the
					// lists hold. A parse failure jumps to the catch, and then no adapter is set.
					if(200 == Integer.parseInt(new JSONObject(responseString).getString("status"))){
						MusicListBean mlb = HttpJsonCommonParser.getResponse(responseString, MusicListBean.class);
						// The map drops duplicate type names. Because it is a HashMap, the group
						// order follows its iteration order, not the order in the response.
						Map<String,String> group_map = new HashMap();
						List<MusicListBean.OneData.TwoData.ThreeData> tdlist = mlb.getData().getResult().getContent();
						for(MusicListBean.OneData.TwoData.ThreeData td:tdlist) {
							group_map.put(td.getTypeName(), td.getTypeName());
							// 重新打开时，调用方传来的 url 那一行就是当前的选择
							if(childForResult == null && url.equals(td.getUrl())) {
								childForResult = td;
							}
						}
						for(Map.Entry me:group_map.entrySet()) {
							MusicChoiseActivity.this.groups.add(me.getKey().toString());
						}
			        	
						int groups_len = MusicChoiseActivity.this.groups.size();
			        	// For each group, all entries are scanned and the matching ones are kept
			        	// in response order. For example, types A, B, A give group A two children
			        	// in their original order.
			        	for(int i = 0;i<groups_len;i++) {
			        		//将组内的数据添加进list中
			        		List<MusicListBean.OneData.TwoData.ThreeData> list_one = new ArrayList<MusicListBean.OneData.TwoData.ThreeData>();
			        		//遍历所有数据，将当前组的数据添加到list中，然后将list再添加到children中
							for(MusicListBean.OneData.TwoData.ThreeData td:tdlist) {
								if(MusicChoiseActivity.this.groups.get(i).equals(td.getTypeName())) {
									list_one.add(td);
								}
							}
							MusicChoiseActivity.this.children.add(list_one);
			        	}
					}
		        	
		        	/** 为自定义的ExpandableListAdapter适配器传递4个参数 */
					adapter = new MyExpandableListAdapter(MusicChoiseActivity.this, groups,children,new ChildChoise() {
		        	});
					elistview.setAdapter(adapter);
					elistview.setOnChildClickListener(new OnChildClickListenerImpl());
		            // Expands every group so all tracks are visible without tapping the headers.
		            for (int i = 0; i < adapter.getGroupCount(); i++) {
		                elistview.expandGroup(i);
		            }
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();

			}

			@Override
			public void onFailure(int statusCode, String responseString,Throwable throwable) {
				super.onFailure(statusCode, responseString, throwable);
			}
		});
	}
	
	
    @Override  
    public void onCreateContextMenu(ContextMenu menu, View v,  ContextMenu.ContextMenuInfo menuInfo) { 
    }

    /**
     * 直接继承BaseExpandableListAdapter类自定义适配器
     */
    private class MyExpandableListAdapter extends BaseExpandableListAdapter 
    {  
        /** ExpandableListView数据列表 */  
        private List<String> groups = null;  
        private List<List<MusicListBean.OneData.TwoData.ThreeData>> children = null;  
        private Context context = null;  
        private ChildChoise childChoise = null;
        /**
         * -1 means no row is highlighted. setChildPos stores the tapped row, which the next
         * getChildView pass paints with the check drawable.
         */
        int sel_groupPosition = -1;
    	int sel_childPosition = -1;
        public MyExpandableListAdapter(Context context, List<String> groups,  
        		List<List<MusicListBean.OneData.TwoData.ThreeData>> children, ChildChoise childChoise)   
        {  
            super();  
            this.context = context;  
            this.groups = groups;  
            this.children = children;    
            this.childChoise = childChoise;
        }  
        
        public void setChildPos(int sel_groupPosition, int sel_childPosition) {
        	this.sel_groupPosition = sel_groupPosition;
        	this.sel_childPosition = sel_childPosition;
        }
        /**
         * 获取子列表数据中对应groupPosition、childPosition位置处的子数据
         */  
        @Override  
        public Object getChild(int groupPosition, int childPosition)   
        {  
            return children.get(groupPosition).get(childPosition);  
        }  
  
        /**
         * 子数据的id即childPosition
         */
        @Override  
        public long getChildId(int groupPosition, int childPosition)   
        {  
            // Child ids are positions within their group, so they are unique only inside one
            // group.
            return childPosition;  
        }  
  
        /**
         * 为ExpandableListView的组列表，创建TextView的实例进行显示
         *
         */  
        public TextView buildTextView()   
        {  
            // Header rows fill the parent's width and are 80 pixels high.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(  
                    ViewGroup.LayoutParams.FILL_PARENT, 80);  
            TextView textView = new TextView(context);  
            textView.setLayoutParams(param);  
            textView.setTextSize(12);//对textview的字体进行设置  
            textView.setGravity(Gravity.CENTER_VERTICAL);  
            textView.setPadding(30, 8, 3, 3);//对子项的显示进行填充  
            return textView;  
        }  
  
        /**
         * 对ExpandableListView子项的设置，在此设置选中后背景的变化
         */  
        @Override  
        public View getChildView(final int groupPosition, final int childPosition,  
                boolean isLastChild, View convertView, ViewGroup parent)   
        {  
            // Recycled row views are reused, so every field set below must be set again on each
            // call.
            if(convertView==null) {
       
                LayoutInflater inflater = (LayoutInflater)   
                this.context.getSystemService  
                (Context.LAYOUT_INFLATER_SERVICE);  
       
                convertView = inflater.inflate(R.layout.elist_item, null);  
             }  
            /* 选择子项文本内容设置的TextView对象 */  
            childTextView = (TextView) convertView.findViewById(R.id.textView);  
            childTextView.setText(((MusicListBean.OneData.TwoData.ThreeData)getChild(groupPosition, childPosition)).getName());  
       
            /* 选择子项设置的CheckBox控件 */  
            childBox = (CheckBox) convertView.findViewById(R.id.checkBox);  
            // Only the row recorded by setChildPos gets the check background; every other row is
            // reset to transparent.
            if(groupPosition == sel_groupPosition && childPosition == sel_childPosition){
            	childBox.setBackgroundResource(R.drawable.check);
      	      }else {
            childBox.setBackgroundColor(getResources().getColor(android.R.color.transparent));
      	      }
            Log.e("123456789", url+"=="+((MusicListBean.OneData.TwoData.ThreeData)getChild(groupPosition, childPosition)).getUrl());
      	      // While url still holds the caller's value, the row with that url is shown checked
      	      // and highlighted as well.
      	      if(url.equals(((MusicListBean.OneData.TwoData.ThreeData)getChild(groupPosition, childPosition)).getUrl())){
      	    	childBox.setChecked(true);
		  		childBox.setBackgroundResource(R.drawable.check);
      	      }
            return convertView;  
        }  
  
        /**
         * 获取指定组中子项的数量
         */
        @Override  
        public int getChildrenCount(int groupPosition)   
        {  
            return children.get(groupPosition).size();  
        }  
  
        /**
         * 获取组列表数据中对应groupPosition位置处的组数据
         */  
        @Override  
        public Object getGroup(int groupPosition)   
        {  
            return groups.get(groupPosition);  
        }  
  
        /**
         * 表示组的数量
         */  
        @Override  
        public int getGroupCount()   
        { 
            return groups.size();  
        }  
  
        /**
         * groups.get(groupPosition) 取出指定groupPosition位置处的对象
           getGroupId返回对象在groups中的index,int型,会在groupPosition这个参数中传进来
         */  
        @Override  
        public long getGroupId(int groupPosition)   
        {  
            return groupPosition;  
        }  
  
        /**
         * 为ExpandableListView的列表 ，创建TextView的实例进行显示
         */  
        @Override  
        public View getGroupView(int groupPosition, boolean isExpanded,  
                View convertView, ViewGroup parent)   
        {  
            // A new TextView is built on every call; convertView is not reused for headers.
            TextView textView = buildTextView();  
            textView.setText(getGroup(groupPosition).toString());  
            return textView;  
        }  
  
        @Override  
        public boolean hasStableIds()   
        {  
            // Claims ids are stable, which the list uses when keeping its state across
            // notifyDataSetChanged.
            return true;  
        }  
       
        @Override  
        public void notifyDataSetChanged() {  
            super.notifyDataSetChanged();  
        }  
       
        @Override  
        public boolean isChildSelectable(int groupPosition, int childPosition) {  
            return true;  
        }  
       
    }
 
    /**
     * 二级联动的child组子数据    
     */
    private class OnChildClickListenerImpl implements ExpandableListView.OnChildClickListener   
    {  
	
        
        @Override  
        public boolean onChildClick(ExpandableListView parent, View v,  
                final int groupPosition, final int childPosition, long id) 
        {  
            // The tapped row becomes the result that submit will return, replacing any earlier
            // choice.
            childForResult = children.get(groupPosition).get(  
                    childPosition);  
            // The adapter is refreshed so the highlight moves to the tapped row.
            adapter.setChildPos(groupPosition, childPosition);
            adapter.notifyDataSetChanged();
            //在子线程中试听所选音乐，同一url再次点击则停止播放
            url = "";
            Thread thread = null;
            if(thread != null){
				thread.stop();
				final Thread thread1 = new Thread(new Runnable() {
					
					@Override
					public void run() {
						startMusic(children.get(groupPosition).get(
			        					childPosition).getUrl());
					}
				});
				thread1.start();
			}else{
				// The preview runs on its own thread because startMusic calls prepare, which
				// blocks while the stream buffers. Each tap starts a separate thread.
				final Thread thread1 = new Thread(new Runnable() {
					
					@Override
					public void run() {
						startMusic(children.get(groupPosition).get(
			        					childPosition).getUrl());
					}
				});
				thread1.start();
			}
            // Returning true marks the tap as handled by this listener.
            return true;  
        } 
        private void startMusic(String url){
        	// Clicking the row that was last started stops it and forgets its url. If that track
        	// already ended, this click only clears musicUrl, and the next click plays it again.
        	// This runs on a worker thread per tap: mediaPlayer is only touched while holding the
        	// activity's lock, which is not held while a new player buffers.
        	if(musicUrl.equals(url)){
        		synchronized (MusicChoiseActivity.this) {
        			if(mediaPlayer != null && mediaPlayer.isPlaying()){
        				mediaPlayer.stop();
        				mediaPlayer.release();
        				mediaPlayer = null;
        			}
        		}
        		musicUrl = "";
        	}else{
        		// musicUrl is set before the old player is released and the new one buffers. A
        		// later tap or onDestroy changes it, which makes this thread's check after prepare
        		// fail.
        		musicUrl = url;
        		synchronized (MusicChoiseActivity.this) {
        			if(mediaPlayer != null){
        				mediaPlayer.stop();
        				mediaPlayer.release();
        				mediaPlayer = null;
        			}
        		}
        		// The new player buffers as a local, so no other thread sees it before it starts.
        		final MediaPlayer player = createLocalMp3(musicUrl);
				// When the data source cannot be set, no player exists, but musicUrl keeps this
				// url. Tapping the same row again then takes the stop branch and only clears
				// musicUrl, and a third tap tries again.
				if(player == null){
					return;
				}
        		// The completion callback releases the finished player. It clears the field only
        		// if it still holds this player, so a newer preview is left alone.
        		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        			
        			@Override
        			public void onCompletion(MediaPlayer mp) {
        				synchronized (MusicChoiseActivity.this) {
        					mp.release();
        					if(mediaPlayer == mp){
        						mediaPlayer = null;
        					}
        				}
        			}
        		});
        		try {
        			// prepare blocks this worker while the stream buffers, and the lock is not
        			// held meanwhile, so the UI thread's synchronized blocks are not kept waiting.
        			player.prepare();
        			synchronized (MusicChoiseActivity.this) {
        				// A later tap, or leaving the screen while this one buffered, wins: drop it.
        				if(isFinishing() || !url.equals(musicUrl) || mediaPlayer != null){
        					player.release();
        					return;
        				}
        				mediaPlayer = player;
        				mediaPlayer.start();
        			}
        		} catch (IllegalStateException e) {
        			e.printStackTrace();
        		} catch (IOException e) {
        			e.printStackTrace();
        			player.release();
        		}
        	}
        	
        }
        /**
         * 创建MediaPlayer并设置数据源，失败时返回null
         */
        private MediaPlayer createLocalMp3(String url){
        	MediaPlayer mediaPlayer = new MediaPlayer();
        	try {
        		// A string data source accepts a path or a network url. Each of the three caught
        		// failures turns the result into null.
        		mediaPlayer.setDataSource(url);
        	} catch (IllegalArgumentException e) {
        		mediaPlayer = null;
        	} catch (IllegalStateException e) {
        		mediaPlayer = null;
        	} catch (IOException e) {
        		mediaPlayer = null;
        	}
        	return mediaPlayer;
        }
    }  
    
    /**
     * 二级联动的组被收缩（父级group）    
     */
    private class OnGroupCollapseListenerImpl implements ExpandableListView.OnGroupCollapseListener   
    {   
        @Override  
        public void onGroupCollapse(int groupPosition) 
        {  
            
        }  
    }  
 
    /**
     * 二级联动的组被展开（父级group）    
     */
    private class OnGroupExpandListenerImpl implements ExpandableListView.OnGroupExpandListener   
    {   
        @Override  
        public void onGroupExpand(int groupPosition) 
        {  
            
        }  
    }  
 
    /**
     * 二级联动的group的按键事件
     *
     */  
    private class OnGroupClickListenerImpl implements ExpandableListView.OnGroupClickListener   
    {  
        @Override  
        public boolean onGroupClick(ExpandableListView parent, View v,  
                int groupPosition, long id)   
        {  
            // Returning false leaves the group click to the list, so headers still expand and
            // collapse when tapped.
            return false;  
        }  
    } 
    
    /**
     * 传给ExpandableListAdapter的回调接口
     */
    public interface ChildChoise   
    {  
    }  
}
