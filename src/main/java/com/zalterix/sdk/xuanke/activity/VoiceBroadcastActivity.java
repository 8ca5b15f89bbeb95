/*
 * Editor for a voice broadcast work: one block of text plus one recording, held in the fields
 * text, voiceLocalPath, voiceNetPath and voiceTime. The intent picks the start: a local draft
 * (readDraft), a server work (loadWork) or a blank work. record and play toggle PressToSpeakUtils
 * and a MediaPlayer, and showState redraws every label from the fields. publish saves a draft,
 * uploads the recording if it has no net URL yet, and then opens WorkChoiseActivity with buildMap.
 * If the activity is destroyed while publishing is still set, the draft is deleted.
 */
package com.zalterix.sdk.xuanke.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.bean.ScreenManager;
import com.zalterix.sdk.xuanke.bean.SerializableMap;
import com.zalterix.sdk.xuanke.bean.SquareListBean;
import com.zalterix.sdk.xuanke.bean.WorkPermitBean;
import com.zalterix.sdk.xuanke.data.AppContext;
import com.zalterix.sdk.xuanke.data.SharedpreferenceLocal;
import com.zalterix.sdk.xuanke.utils.FileUpload;
import com.zalterix.sdk.xuanke.utils.PressToSpeakUtils;
import com.zalterix.sdk.xuanke.voicebroadcast.AudioRecorderCallBack;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 语音播报：一段播报文字（VoiceBroadcastEditActivity 编辑）加一段录音。
 * 打开方式：new 为 "0" 新建；workId 编辑网络上的作品；islocal 为 "0" 时 workId 是本地草稿。
 */
public class VoiceBroadcastActivity extends BaseFragmentActivity {
	/**
	 * Request code for the text editor; its result is accepted only with result code 1.
	 */
	static final int REQUEST_TEXT = 1;
	/** 最长 10 分钟 */
	private static final int MAX_SECONDS = 600;

	/**
	 * Never null: it starts as "" and every assignment below guards against null.
	 */
	String text = "";
	/**
	 * Local file of the latest recording; a new recording clears voiceNetPath, so the new file is
	 * uploaded again at publish time.
	 */
	String voiceLocalPath;
	String voiceNetPath;
	/** 毫秒 */
	long voiceTime;
	/**
	 * Empty for a new work; otherwise it is the server id sent with the publish request.
	 */
	String workId = "";
	/**
	 * Empty until the first saveDraft; the id returned by SharedpreferenceLocal.save is then
	 * stored here.
	 */
	String draftId = "";

	private TextView textTv;
	private TextView recordTv;
	private TextView durationTv;
	private TextView playTv;
	private PressToSpeakUtils pressToSpeakUtils;
	private MediaPlayer mediaPlayer;
	private WorkPermitBean wpb;
	/**
	 * Set just before WorkChoiseActivity opens and cleared in onResume; onDestroy uses it to tell
	 * whether the screen is closing because of a publish.
	 */
	private boolean publishing = false;
	/**
	 * The upload callback may come on another thread, so its UI work is posted here.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Editor state that saveDraft stores as JSON and readDraft reads back.
	 */
	private static class Draft {
		String workId;
		String text;
		String voiceLocalPath;
		String voiceNetPath;
		long voiceTime;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_broadcast);
		textTv = (TextView) findViewById(R.id.broadcast_text);
		recordTv = (TextView) findViewById(R.id.broadcast_record);
		durationTv = (TextView) findViewById(R.id.broadcast_duration);
		playTv = (TextView) findViewById(R.id.broadcast_play);
		textTv.setOnClickListener(this);
		recordTv.setOnClickListener(this);
		playTv.setOnClickListener(this);
		findViewById(R.id.broadcast_back).setOnClickListener(this);
		findViewById(R.id.broadcast_save).setOnClickListener(this);
		findViewById(R.id.broadcast_publish).setOnClickListener(this);

		String id = getIntent().getStringExtra("workId") == null ? "" : getIntent().getStringExtra("workId");
		// islocal "0" takes priority. Otherwise a server work is loaded only when new is not "0"
		// and the id is non-empty; anything else starts blank.
		if ("0".equals(getIntent().getStringExtra("islocal"))) {
			readDraft(id);
		} else if (!"0".equals(getIntent().getStringExtra("new")) && !"".equals(id)) {
			workId = id;
			loadWork();
		}
		// Drawn at once from what is already known; loadWork redraws when its reply arrives.
		showState();
	}

	private void showState() {
		textTv.setText(TextUtils.isEmpty(text) ? "点击输入播报内容" : text);
		boolean hasVoice = !TextUtils.isEmpty(voiceLocalPath) || !TextUtils.isEmpty(voiceNetPath);
		playTv.setVisibility(hasVoice ? View.VISIBLE : View.GONE);
		// Milliseconds to seconds, then mm:ss: 125000 ms gives "02:05".
		durationTv.setText(format(voiceTime / 1000));
		// The record button shows stop while recording, re-record once a recording exists, and
		// record otherwise.
		recordTv.setText(isRecording() ? "停止" : hasVoice ? "重录" : "录音");
	}

	private boolean isRecording() {
		return pressToSpeakUtils != null && pressToSpeakUtils.isRecording();
	}

	private static String format(long seconds) {
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.broadcast_text) {
			Intent intent = new Intent(this, VoiceBroadcastEditActivity.class);
			intent.putExtra("edit", text);
			startActivityForResult(intent, REQUEST_TEXT);
		} else if (id == R.id.broadcast_record) {
			record();
		} else if (id == R.id.broadcast_play) {
			play();
		} else if (id == R.id.broadcast_back) {
			askSave();
		} else if (id == R.id.broadcast_save) {
			saveDraft();
			Toast.makeText(this, "已保存到草稿", Toast.LENGTH_SHORT).show();
		} else if (id == R.id.broadcast_publish) {
			publish();
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The editor returns result code 1 rather than RESULT_OK; a null "res" clears the text.
		if (requestCode == REQUEST_TEXT && resultCode == 1 && data != null) {
			text = data.getStringExtra("res") == null ? "" : data.getStringExtra("res");
			showState();
		}
	}

	// ---- 录音、试听 ----

	private void record() {
		// Playback is stopped so the player and the recorder never run together.
		stopPlay();
		if (pressToSpeakUtils == null) {
			pressToSpeakUtils = new PressToSpeakUtils(this);
			pressToSpeakUtils.setRecorderCallBack(new AudioRecorderCallBack() {
				@Override
				public void start() {
					showState();
				}

				@Override
				public void updateVoiceLevel(int level, float seconds) {
					durationTv.setText(format((long) seconds));
					// Recording stops automatically at MAX_SECONDS: a reading of 600.0 seconds
					// stops it.
					if (seconds >= MAX_SECONDS) {
						pressToSpeakUtils.stopRecord();
					}
				}

				@Override
				public void cancel(int position) {
					Toast.makeText(VoiceBroadcastActivity.this, "录音时间太短", Toast.LENGTH_SHORT).show();
					showState();
				}

				@Override
				public void onFinished(int position, float seconds, String filePath) {
					// A finished recording replaces the old one: the net URL is dropped and the
					// float seconds become milliseconds, so 12.5 gives 12500.
					voiceLocalPath = filePath;
					voiceNetPath = null;
					voiceTime = (long) (seconds * 1000);
					showState();
				}
			});
		}
		// The same button starts or stops recording depending on the current state.
		if (pressToSpeakUtils.isRecording()) {
			pressToSpeakUtils.stopRecord();
		} else {
			pressToSpeakUtils.startRecord(0);
		}
		showState();
	}

	private void play() {
		if (mediaPlayer != null) {
			stopPlay();
			return;
		}
		// The local file is preferred if it still exists; otherwise the net URL is played.
		String path = !TextUtils.isEmpty(voiceLocalPath) && new File(voiceLocalPath).exists() ? voiceLocalPath : voiceNetPath;
		if (TextUtils.isEmpty(path)) {
			return;
		}
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(path);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlay();
				}
			});
			// prepare blocks until the source is ready; any failure lands in the catch, which
			// releases the player.
			mediaPlayer.prepare();
			mediaPlayer.start();
			playTv.setText("停止");
		} catch (Exception e) {
			e.printStackTrace();
			stopPlay();
		}
	}

	private void stopPlay() {
		// A player exists only while playback is running, so release plus null marks it as stopped
		// for play and showState.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playTv.setText("试听");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen ends both the recording and the playback.
		if (isRecording()) {
			pressToSpeakUtils.stopRecord();
		}
		stopPlay();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and goes through askSave instead of closing the screen directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			askSave();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void askSave() {
		// The runnable lets the shared dialog save this screen's draft with its own saveDraft.
		AddNewActivity.askSave(this, draftId, new Runnable() {
			@Override
			public void run() {
				saveDraft();
			}
		});
	}

	// ---- 草稿 ----

	void saveDraft() {
		// The draft holds the editing state; the work object below holds the list entry stored
		// alongside it.
		Draft draft = new Draft();
		draft.workId = workId;
		draft.text = text;
		draft.voiceLocalPath = voiceLocalPath;
		draft.voiceNetPath = voiceNetPath;
		draft.voiceTime = voiceTime;
		SquareListBean.OneData.TwoData.ThreeData work = new SquareListBean.OneData.TwoData.ThreeData();
		// An empty id on the first save; the id returned is stored so later saves pass the same
		// id.
		work.setId(draftId);
		work.setTitle(getWorkTitle());
		work.setDesc(text);
		work.setWorkType("006");
		work.setThumbnailUrl("");
		work.setSmallThumbnailUrl("");
		work.setPageNum("1");
		work.setReadCnt("0");
		work.setPraiseCnt("0");
		work.setVersion("");
		work.setIsDefault("false");
		work.setIsPrivate("0");
		draftId = SharedpreferenceLocal.save(this, work, HttpJsonCommonParser.getGson().toJson(draft));
		AppContext.flag = 1;
	}

	/**
	 * 作品标题取播报文字的第一行（至多 20 字）。
	 */
	private String getWorkTitle() {
		// The title is the first line of the trimmed text, cut to 20 characters: "  Morning
		// news\nDetails" gives "Morning news". Empty text gives the default title.
		String first = text.trim().split("\n")[0];
		if (TextUtils.isEmpty(first)) {
			return "语音播报";
		}
		return first.length() > 20 ? first.substring(0, 20) : first;
	}

	private void readDraft(String id) {
		draftId = id;
		String content = SharedpreferenceLocal.getContent(this, id);
		// With no stored content, or JSON that parses to null, a toast is shown and the fields
		// stay blank; draftId is still set to the requested id.
		Draft draft = content == null ? null : HttpJsonCommonParser.getGson().fromJson(content, Draft.class);
		if (draft == null) {
			Toast.makeText(this, "草稿不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		// Null strings from old drafts are turned into empty strings so later code can call trim
		// and equals on them.
		workId = draft.workId == null ? "" : draft.workId;
		text = draft.text == null ? "" : draft.text;
		voiceLocalPath = draft.voiceLocalPath;
		voiceNetPath = draft.voiceNetPath;
		voiceTime = draft.voiceTime;
	}

	private void loadWork() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", AppContext.loginBean == null ? "" : AppContext.loginBean.getData().getResult().getToken());
		map.put("workId", workId);
		OKHttpUtil.getInstance().get(this, "https://api.service.example/in/detail", map, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String responseString, String errorMsg) {
				super.onSuccess(statusCode, responseString, errorMsg);
				try {
					JSONObject jo = new JSONObject(responseString);
					if (200 == Integer.parseInt(jo.getString("status"))) {
						JSONObject work = jo.getJSONObject("data").getJSONObject("result");
						text = work.optString("content");
						// The null fallback keeps voiceNetPath null when the reply has no
						// voiceUrl; a missing voiceTime becomes 0.
						voiceNetPath = work.optString("voiceUrl", null);
						voiceTime = work.optLong("voiceTime");
						showState();
					} else {
						Toast.makeText(VoiceBroadcastActivity.this, jo.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// ---- 发布 ----

	void publish() {
		// Order: login, text, then a recording; only then is the draft saved and the upload
		// started.
		if (AppContext.loginBean == null) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		if (TextUtils.isEmpty(text.trim())) {
			Toast.makeText(this, "请输入播报内容", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(voiceLocalPath) && TextUtils.isEmpty(voiceNetPath)) {
			Toast.makeText(this, "请先录音", Toast.LENGTH_SHORT).show();
			return;
		}
		// Saving first keeps the work as a draft even if the upload that follows fails.
		saveDraft();
		// A recording that is already uploaded skips the upload and goes straight to the publish
		// screen.
		if (!TextUtils.isEmpty(voiceNetPath)) {
			openWorkChoise();
			return;
		}
		getLoadingDialog().show();
		AddNewActivity.getSpace(this, new AddNewActivity.SpaceCallBack() {
			@Override
			public void onSpace(WorkPermitBean space) {
				wpb = space;
				if (space == null) {
					uploadFailed();
				} else {
					uploadVoice();
				}
			}
		});
	}

	private void uploadVoice() {
		WorkPermitBean.OneData.TwoData space = wpb.getData().getResult();
		File file = new File(voiceLocalPath);
		// Builds the storage key from the permit: ossNum with dots turned into slashes, then the
		// id, then the file name. ossNum "a.b", id "7" and file "r.amr" give "works/a/b/7/r.amr".
		new FileUpload().uploadVoice(this, "works/" + space.getOssNum().replace(".", "/") + "/" + space.getId() + "/" + file.getName(),
				file.getAbsolutePath(), String.valueOf(voiceTime), wpb, new FileUpload.FileUploadCallBack() {
					@Override
					public void FilePathCallBack(final String neturl) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								// A null URL means the upload failed; the dialog is closed with an
								// error toast and the draft still holds the local path.
								if (neturl == null) {
									uploadFailed();
									return;
								}
								getLoadingDialog().dismiss();
								voiceNetPath = neturl;
								// Saving again makes the draft hold the uploaded URL, so a later
								// publish skips the upload.
								saveDraft();
								openWorkChoise();
							}
						});
					}
				});
	}

	private void uploadFailed() {
		getLoadingDialog().dismiss();
		Toast.makeText(this, "上传失败，请重试", Toast.LENGTH_SHORT).show();
	}

	HashMap<String, Object> buildMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Reads the login token directly; buildMap is called only after publish has checked the
		// login.
		map.put("token", AppContext.loginBean.getData().getResult().getToken());
		map.put("workId", workId);
		map.put("workType", "006");
		map.put("title", getWorkTitle());
		map.put("desc", text);
		map.put("content", text);
		// May be null when no upload has happened; the publish path calls this only after
		// voiceNetPath has been set.
		map.put("voiceUrl", voiceNetPath);
		map.put("voiceTime", voiceTime);
		map.put("pageNum", 1);
		map.put("push", AppContext.gender == 1 ? 3 : 1);
		return map;
	}

	private void openWorkChoise() {
		SerializableMap serializableMap = new SerializableMap();
		serializableMap.setMap(buildMap());
		Intent intent = new Intent(this, WorkChoiseActivity.class);
		intent.putExtra("map", serializableMap);
		ScreenManager.getScreenManager().pushActivity(this);
		// Set before startActivity, so a destroy that follows the move to WorkChoiseActivity
		// counts as published.
		publishing = true;
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to this screen means the publish was not finished, so the draft must not be
		// deleted.
		publishing = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pressToSpeakUtils != null) {
			// The static cleanup runs only if a recorder was created in this screen.
			PressToSpeakUtils.onDestroy();
		}
		// The draft is deleted only when the screen is destroyed during a publish and a draft was
		// actually saved.
		if (publishing && !"".equals(draftId)) {
			SharedpreferenceLocal.delete(this, draftId);
			AppContext.flag = 1;
		}
	}
}
