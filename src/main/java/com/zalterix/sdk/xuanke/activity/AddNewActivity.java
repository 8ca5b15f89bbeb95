/*
 * Edits a photo-and-text work. The RecyclerView shows a header at position 0 and one row per
 * photo, so list position n is items index n-1; every row operation converts between the two. The
 * editor opens from a local draft, from a published work fetched by id, or from freshly picked
 * photos. Child pages return cover, title, text and music through onActivityResult. Publishing
 * follows a fixed chain: save the draft, get upload space, upload local files one at a time,
 * replace their paths with network addresses, save again, then pass the built map to the publish
 * page. Subclasses can swap the adapter, work type, files and page fields.
 */
package com.zalterix.sdk.xuanke.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.photoviewer.GalleryFinal;
import com.zalterix.sdk.photoviewer.model.PhotoInfo;
import com.zalterix.sdk.photoviewer.utils.PhotoViewerUtils;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.adapter.AddListAdapter;
import com.zalterix.sdk.xuanke.bean.AddListItemBean;
import com.zalterix.sdk.xuanke.bean.ImagAndVoiceBean;
import com.zalterix.sdk.xuanke.bean.ImageText;
import com.zalterix.sdk.xuanke.bean.ScreenManager;
import com.zalterix.sdk.xuanke.bean.SerializableMap;
import com.zalterix.sdk.xuanke.bean.SquareListBean;
import com.zalterix.sdk.xuanke.bean.WorkPermitBean;
import com.zalterix.sdk.xuanke.data.AppContext;
import com.zalterix.sdk.xuanke.data.SharedpreferenceLocal;
import com.zalterix.sdk.xuanke.utils.CallBackListener;
import com.zalterix.sdk.xuanke.utils.FileUpload;
import com.zalterix.sdk.xuanke.utils.SaveOrDeleteUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 新建/编辑图文作品：头部是封面、标题、背景音乐，下面每张图片一行（图片加文字）。
 * 打开方式：photo_list（新选的图片）；workId（编辑网络上的作品）；islocal 为 "0" 时 workId 是本地草稿。
 * 返回时可存为草稿（SharedpreferenceLocal）；发布时先把本地图片传到上传空间，再把作品参数（map）交给发布页。
 */
public class AddNewActivity extends BaseFragmentActivity {
	/**
	 * Cover, title and text pages report success with result code 1, and the music page with
	 * RESULT_OK; onActivityResult checks each code separately.
	 */
	static final int REQUEST_COVER = 1;
	static final int REQUEST_TITLE = 2;
	static final int REQUEST_TEXT = 3;
	static final int REQUEST_MUSIC = 4;
	/**
	 * Caps the number of photo rows. Both the picker limit and addPhotos stop at this count.
	 */
	static final int MAX_PHOTOS = 20;

	protected List<AddListItemBean> items = new ArrayList<AddListItemBean>();
	protected String cover = "";
	/**
	 * Identifies which row is the cover by mark rather than by path, so removeRow can tell whether
	 * the cover was deleted.
	 */
	protected String coverMark = "";
	protected String title = "";
	protected ImagAndVoiceBean.MusicBean music;
	/** 正在编辑的网络作品 id，新作品为 "" */
	protected String workId = "";
	/** 本地草稿 id，还没存过为 "" */
	protected String draftId = "";
	protected RecyclerView.Adapter adapter;
	protected WorkPermitBean wpb;
	/**
	 * Remembers the list position whose text is being edited, so the result can be written back;
	 * -1 means none.
	 */
	private int textPosition = -1;
	/**
	 * Set when the publish page opens and cleared in onResume. onDestroy reads it to decide
	 * whether the draft is still needed.
	 */
	private boolean publishing = false;
	/**
	 * Upload callbacks are posted here before they touch the list or the views.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** 草稿里保存的编辑内容 */
	private static class Draft {
		String workId;
		String title;
		String cover;
		String coverMark;
		ImagAndVoiceBean.MusicBean music;
		List<AddListItemBean> items;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new);
		((TextView) findViewById(R.id.add_title)).setText(getPageTitle());
		findViewById(R.id.add_back).setOnClickListener(this);
		findViewById(R.id.add_save).setOnClickListener(this);
		findViewById(R.id.add_publish).setOnClickListener(this);
		RecyclerView list = (RecyclerView) findViewById(R.id.add_list);
		list.setLayoutManager(new LinearLayoutManager(this));
		adapter = createAdapter();
		list.setAdapter(adapter);

		Intent intent = getIntent();
		String id = intent.getStringExtra("workId") == null ? "" : intent.getStringExtra("workId");
		// An islocal value of "0" takes priority, so a draft id is never fetched from the server.
		if ("0".equals(intent.getStringExtra("islocal"))) {
			readDraft(id);
		} else if (!"".equals(id)) {
			workId = id;
			loadWork();
		} else {
			List<PhotoInfo> photos = (List<PhotoInfo>) intent.getSerializableExtra("photo_list");
			// A missing photo_list leaves the editor empty, because addPhotos returns on null.
			addPhotos(0, photos);
		}
	}

	protected String getPageTitle() {
		return "图文";
	}

	protected String getWorkType() {
		return "004";
	}

	/**
	 * 图文的列表；有声图文换成自己的列表。
	 */
	protected RecyclerView.Adapter createAdapter() {
		AddListAdapter addListAdapter = new AddListAdapter(this, items);
		addListAdapter.setOnItemClickLitener(new AddListAdapter.OnItemClickLitener() {
			@Override
			public void onDelClick(View view, View view1, TextView textView, String id, int pos) {
				removeRow(pos);
			}

			@Override
			public void onItemClick(View view, int position) {
				onRowClick(view.getId(), position);
			}

			@Override
			public void onItemLongClick(View view, int position) {
			}

			@Override
			public void onView(View view, View view1, View view2, String id, int pos) {
			}
		});
		return addListAdapter;
	}

	/**
	 * 把封面、标题、音乐交给列表头部。
	 */
	protected void bindHeader() {
		// The cast ties this method to AddListAdapter, so a subclass that overrides createAdapter
		// must also override bindHeader.
		AddListAdapter addListAdapter = (AddListAdapter) adapter;
		addListAdapter.setHeadImg(cover);
		addListAdapter.setHeadMark(coverMark);
		addListAdapter.setHeadTitle(title);
		addListAdapter.setMusicTitle(music == null ? "" : music.getText());
		adapter.notifyItemChanged(0);
	}

	/**
	 * 列表里各控件的点击；position 为列表位置（0 为头部，第 n 行图片在 n）。
	 */
	protected void onRowClick(int viewId, int position) {
		if (viewId == R.id.head_change) {
			Intent intent = new Intent(this, ChangeCoverActivity.class);
			// Passes a copy of the rows, so the cover page gets a fixed snapshot list.
			intent.putExtra("photo_list_bean", (Serializable) new ArrayList<AddListItemBean>(items));
			intent.putExtra("now_select", cover);
			intent.putExtra("now_mark", coverMark);
			startActivityForResult(intent, REQUEST_COVER);
		} else if (viewId == R.id.head_title) {
			Intent intent = new Intent(this, TitleEditActivity.class);
			intent.putExtra("edit", title);
			startActivityForResult(intent, REQUEST_TITLE);
		} else if (viewId == R.id.music_change) {
			Intent intent = new Intent(this, MusicChoiseActivity.class);
			intent.putExtra("type", getMusicType());
			if (music != null) {
				intent.putExtra("musicBeanFrom", music);
				intent.putExtra("url", music.getUrl());
			}
			startActivityForResult(intent, REQUEST_MUSIC);
		} else if (viewId == R.id.new_item_head) {
			pickPhotos(0);
		} else if (viewId == R.id.new_item) {
			pickPhotos(position);
		} else if (viewId == R.id.context_edit) {
			textPosition = position;
			Intent intent = new Intent(this, TitleEditActivity.class);
			// The row's text sits at items index position-1 because the header takes position 0.
			intent.putExtra("edit", items.get(position - 1).getContext());
			startActivityForResult(intent, REQUEST_TEXT);
		} else if (viewId == R.id.select_img) {
			ArrayList<String> paths = new ArrayList<String>();
			for (AddListItemBean item : items) {
				paths.add(item.getPhotoPath());
			}
			PhotoViewerUtils.openPrewiewPic(this, paths, position - 1);
		} else if (viewId == R.id.up) {
			// moveRow ignores moves past either end, so up on the first row and down on the last
			// row do nothing.
			moveRow(position, position - 1);
		} else if (viewId == R.id.down) {
			moveRow(position, position + 1);
		}
	}

	protected String getMusicType() {
		return "0";
	}

	/**
	 * 选图后插在列表位置 position 之后（0 为最前面）。
	 */
	private void pickPhotos(final int position) {
		if (items.size() >= MAX_PHOTOS) {
			Toast.makeText(this, "最多" + MAX_PHOTOS + "张图片", Toast.LENGTH_SHORT).show();
			return;
		}
		// The picker may return only the remaining room; with 18 rows, at most 2 more photos can
		// be picked.
		PhotoViewerUtils.openMultSelct(true, GalleryFinal.REQUEST_CODE_MUTI, MAX_PHOTOS - items.size(), null, new GalleryFinal.OnHanlderResultCallback() {
			@Override
			public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
				addPhotos(position, resultList);
			}

			@Override
			public void onHanlderFailure(int requestCode, String errorMsg) {
			}
		});
	}

	/**
	 * 新图片各成一行，插在列表位置 position 之后；没有封面时第一张作封面。
	 */
	void addPhotos(int position, List<PhotoInfo> photos) {
		if (photos == null) {
			return;
		}
		// Inserting at items index position places the first new row at list position position+1.
		// For example, position 0 inserts at the top, and position 2 puts the new rows at list
		// positions 3 and on.
		int index = position;
		for (PhotoInfo photo : photos) {
			// Stops at the cap even if the picker returned more, so the inserted count is index
			// minus position and may be smaller than the photo count.
			if (items.size() >= MAX_PHOTOS) {
				break;
			}
			AddListItemBean item = new AddListItemBean();
			item.setPhotoPath(photo.getPhotoPath());
			item.setMark(newMark());
			item.setContext("");
			items.add(index, item);
			index++;
		}
		adapter.notifyItemRangeInserted(position + 1, index - position);
		// Rows after the insert shift position, so all photo rows are rebound.
		adapter.notifyItemRangeChanged(1, items.size());
		// Only an empty cover is filled, so an existing cover choice stays.
		if (TextUtils.isEmpty(cover) && !items.isEmpty()) {
			cover = items.get(0).getPhotoPath();
			coverMark = items.get(0).getMark();
		}
		bindHeader();
	}

	/**
	 * 删去列表位置 position 的一行；至少留一张。删掉的是封面时改用第一张。
	 */
	void removeRow(int position) {
		// Refuses to delete the last row, so items is never empty afterwards and items.get(0)
		// below is safe.
		if (items.size() <= 1) {
			Toast.makeText(this, "至少保留一张图片", Toast.LENGTH_SHORT).show();
			return;
		}
		AddListItemBean removed = items.remove(position - 1);
		adapter.notifyItemRemoved(position);
		adapter.notifyItemRangeChanged(1, items.size());
		if (coverMark.equals(removed.getMark())) {
			cover = items.get(0).getPhotoPath();
			coverMark = items.get(0).getMark();
			bindHeader();
		}
	}

	private void moveRow(int from, int to) {
		// Valid list positions for photo rows are 1 to items.size(); the header and anything
		// beyond the last row are refused.
		if (to < 1 || to > items.size()) {
			return;
		}
		Collections.swap(items, from - 1, to - 1);
		adapter.notifyItemMoved(from, to);
		adapter.notifyItemChanged(from);
		adapter.notifyItemChanged(to);
	}

	private String newMark() {
		// A millisecond timestamp plus a random number below 100000 gives each new row its own
		// mark, even for photos with the same path.
		return System.currentTimeMillis() + "_" + new Random().nextInt(100000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Pages closed without returning data leave every field as it was.
		if (data == null) {
			return;
		}
		if (requestCode == REQUEST_COVER && resultCode == 1) {
			cover = data.getStringExtra("res") == null ? "" : data.getStringExtra("res");
			coverMark = data.getStringExtra("mark") == null ? "" : data.getStringExtra("mark");
			bindHeader();
		} else if (requestCode == REQUEST_TITLE && resultCode == 1) {
			title = data.getStringExtra("res") == null ? "" : data.getStringExtra("res");
			bindHeader();
		} else if (requestCode == REQUEST_TEXT && resultCode == 1 && textPosition > 0 && textPosition <= items.size()) {
			items.get(textPosition - 1).setContext(data.getStringExtra("res"));
			adapter.notifyItemChanged(textPosition);
		} else if (requestCode == REQUEST_MUSIC && resultCode == RESULT_OK) {
			setMusic(data);
			bindHeader();
		}
	}

	/**
	 * 音乐页的结果："isnull" 为不要背景音乐，否则为 musicBean。
	 */
	protected void setMusic(Intent data) {
		// The isnull extra wins over any musicBean. A result with neither extra leaves the current
		// music unchanged.
		if (data.hasExtra("isnull")) {
			music = null;
		} else if (data.getSerializableExtra("musicBean") instanceof ImageText.MusicBean) {
			ImageText.MusicBean bean = (ImageText.MusicBean) data.getSerializableExtra("musicBean");
			music = toMusic(bean.getText(), bean.getUrl(), bean.getTimes(), bean.getVolume());
		}
	}

	protected static ImagAndVoiceBean.MusicBean toMusic(String text, String url, String times, String volume) {
		ImagAndVoiceBean.MusicBean bean = new ImagAndVoiceBean.MusicBean();
		bean.setText(text);
		bean.setUrl(url);
		bean.setTimes(times);
		bean.setVolume(volume);
		return bean;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.add_back) {
			askSave();
		} else if (id == R.id.add_save) {
			saveDraft();
			Toast.makeText(this, "已保存到草稿", Toast.LENGTH_SHORT).show();
		} else if (id == R.id.add_publish) {
			publish();
		} else {
			super.onClick(v);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so leaving always goes through the save prompt.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			askSave();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void askSave() {
		askSave(this, draftId, new Runnable() {
			@Override
			public void run() {
				saveDraft();
			}
		});
	}

	/**
	 * 返回时问：存草稿、删除草稿或继续编辑（语音播报编辑页也这样问）。
	 */
	static void askSave(final Activity activity, final String draftId, final Runnable saveDraft) {
		// Save runs the given saver and then finishes. Delete removes the stored draft only when
		// one exists, then finishes. Cancel keeps the user on the page.
		SaveOrDeleteUtil.getInstance(activity).showConfirm("提示", "是否保存到草稿？", new CallBackListener() {
			@Override
			public void onSave() {
				saveDraft.run();
				activity.finish();
			}

			@Override
			public void onDelete() {
				if (!"".equals(draftId)) {
					SharedpreferenceLocal.delete(activity, draftId);
					AppContext.flag = 1;
				}
				activity.finish();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	// ---- 草稿 ----

	/**
	 * 存为本机草稿（同一草稿再存时替换），"我的"页重新读草稿。
	 */
	void saveDraft() {
		Draft draft = new Draft();
		draft.workId = workId;
		draft.title = title;
		draft.cover = cover;
		draft.coverMark = coverMark;
		draft.music = music;
		// The list is serialized inside the save call below, so later edits do not alter what was
		// stored.
		draft.items = items;
		SquareListBean.OneData.TwoData.ThreeData work = new SquareListBean.OneData.TwoData.ThreeData();
		work.setId(draftId);
		// The summary row shown in the draft list uses a fallback title, the first row's text as
		// its description, and the row count as its page count.
		work.setTitle(TextUtils.isEmpty(title) ? "未命名作品" : title);
		work.setDesc(items.isEmpty() ? "" : items.get(0).getContext());
		work.setWorkType(getWorkType());
		work.setThumbnailUrl(cover);
		work.setSmallThumbnailUrl(cover);
		work.setPageNum(String.valueOf(items.size()));
		work.setReadCnt("0");
		work.setPraiseCnt("0");
		work.setVersion("");
		work.setIsDefault("false");
		work.setIsPrivate("0");
		// The first save takes the returned id, and later saves pass it back, so the same draft is
		// replaced.
		draftId = SharedpreferenceLocal.save(this, work, HttpJsonCommonParser.getGson().toJson(draft));
		AppContext.flag = 1;
	}

	private void readDraft(String id) {
		draftId = id;
		String content = SharedpreferenceLocal.getContent(this, id);
		// A missing entry and a content string that parses to null both count as a missing draft.
		Draft draft = content == null ? null : HttpJsonCommonParser.getGson().fromJson(content, Draft.class);
		if (draft == null) {
			Toast.makeText(this, "草稿不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		// Nulls become empty strings because later code calls equals on these fields, for example
		// coverMark in removeRow.
		workId = draft.workId == null ? "" : draft.workId;
		title = draft.title == null ? "" : draft.title;
		cover = draft.cover == null ? "" : draft.cover;
		coverMark = draft.coverMark == null ? "" : draft.coverMark;
		music = draft.music;
		if (draft.items != null) {
			// Rows are added to the same list object that was handed to the adapter in
			// createAdapter.
			items.addAll(draft.items);
		}
		adapter.notifyDataSetChanged();
		bindHeader();
	}

	// ---- 网络上的作品 ----

	/**
	 * 取回已发布作品的内容（发布时保存的参数）。
	 */
	private void loadWork() {
		Map<String, String> map = new HashMap<String, String>();
		// With no login the token is sent empty, and the server's status decides the result.
		map.put("token", AppContext.loginBean == null ? "" : AppContext.loginBean.getData().getResult().getToken());
		map.put("workId", workId);
		OKHttpUtil.getInstance().get(this, "https://api.service.example/in/detail", map, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String responseString, String errorMsg) {
				super.onSuccess(statusCode, responseString, errorMsg);
				try {
					JSONObject jo = new JSONObject(responseString);
					// The status arrives as a string; a non-numeric value throws and is only
					// logged, so nothing is shown.
					if (200 == Integer.parseInt(jo.getString("status"))) {
						readWork(jo.getJSONObject("data").getJSONObject("result"));
					} else {
						Toast.makeText(AddNewActivity.this, jo.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void readWork(JSONObject work) throws org.json.JSONException {
		title = work.optString("title");
		cover = work.optString("thumbnailUrl");
		// optString returns an empty string for missing keys, so absent fields clear the matching
		// state instead of leaving null.
		coverMark = work.optString("coverMark");
		JSONObject m = work.optJSONObject("music");
		music = m == null ? null : toMusic(m.optString("text"), m.optString("url"), m.optString("times"), m.optString("volume"));
		JSONArray pages = work.optJSONArray("pages");
		for (int i = 0; pages != null && i < pages.length(); i++) {
			JSONObject page = pages.getJSONObject(i);
			AddListItemBean item = new AddListItemBean();
			item.setPhotoPath(page.optString("imgUrl"));
			// Pages without a stored mark get a fresh one, so removeRow and cover matching still
			// work.
			item.setMark(page.optString("mark", newMark()));
			item.setContext(page.optString("text"));
			// A missing voiceUrl stays null rather than an empty string.
			item.setVoiceNetPath(page.optString("voiceUrl", null));
			item.setVoiceTime(page.optLong("voiceTime"));
			items.add(item);
		}
		adapter.notifyDataSetChanged();
		bindHeader();
	}

	// ---- 发布 ----

	/**
	 * 发布：要登录、有标题、至少一张图；先存草稿，再传图片，最后打开发布页。
	 */
	void publish() {
		// Checks run in order: login, then title, then at least one photo; the first one that
		// fails stops publishing.
		if (AppContext.loginBean == null) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
			return;
		}
		if (items.isEmpty()) {
			Toast.makeText(this, "至少选择一张图片", Toast.LENGTH_SHORT).show();
			return;
		}
		// Saving first makes sure a draftId exists, which onDestroy needs to delete the draft
		// after a successful publish.
		saveDraft();
		// When every file is already remote, upload space is never requested.
		if (localFiles().isEmpty()) {
			openWorkChoise();
		} else {
			getLoadingDialog().show();
			getSpace(new Runnable() {
				@Override
				public void run() {
					// A fresh list is built here because uploadNext consumes it by removing
					// entries.
					uploadNext(localFiles());
				}
			});
		}
	}

	/**
	 * 还没上传的本地文件（图片、封面；有声图文另有录音）。
	 */
	protected List<String> localFiles() {
		List<String> files = new ArrayList<String>();
		for (AddListItemBean item : items) {
			// Each local path is listed once, even when several rows share it, and replaceLocal
			// later updates every user of that path.
			if (isLocal(item.getPhotoPath()) && !files.contains(item.getPhotoPath())) {
				files.add(item.getPhotoPath());
			}
		}
		// The cover is added only when it is local and not already one of the rows.
		if (isLocal(cover) && !files.contains(cover)) {
			files.add(cover);
		}
		return files;
	}

	protected static boolean isLocal(String path) {
		return !TextUtils.isEmpty(path) && !path.startsWith("http");
	}

	/**
	 * 取上传空间（wpb），取到后执行 next。
	 */
	protected void getSpace(final Runnable next) {
		getSpace(this, new SpaceCallBack() {
			@Override
			public void onSpace(WorkPermitBean space) {
				// wpb is stored even when null, but uploadNext only runs when it is set.
				wpb = space;
				if (space == null) {
					uploadFailed();
				} else {
					next.run();
				}
			}
		});
	}

	/** 上传空间取到（或取不到：null）时回调。 */
	interface SpaceCallBack {
		void onSpace(WorkPermitBean space);
	}

	/**
	 * 取上传空间（/oss/mySpace，VoiceBroadcastActivity 也用）：取到交给 callBack；请求失败、回复不完整时交 null。
	 */
	static void getSpace(Context context, final SpaceCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		// Reads loginBean without a null check, so callers must call this only after login, as
		// publish checks.
		map.put("token", AppContext.loginBean.getData().getResult().getToken());
		// A random tmp value changes the query on each request.
		map.put("tmp", String.valueOf(new Random().nextInt(999999)));
		map.put("source", "803");
		OKHttpUtil.getInstance().get(context, "https://api.sample-host.example/oss/mySpace", map, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String responseString, String errorMsg) {
				super.onSuccess(statusCode, responseString, errorMsg);
				try {
					WorkPermitBean space = HttpJsonCommonParser.getResponse(responseString, WorkPermitBean.class);
					// Space that parsed but lacks data or result is reported as null, so
					// uploadNext can read getData().getResult() without null checks.
					boolean whole = space != null && space.getData() != null && space.getData().getResult() != null;
					callBack.onSpace(whole ? space : null);
				} catch (Exception e) {
					e.printStackTrace();
					callBack.onSpace(null);
				}
			}

			@Override
			public void onFailure(int statusCode, String responseString, Throwable throwable) {
				super.onFailure(statusCode, responseString, throwable);
				callBack.onSpace(null);
			}
		});
	}

	/**
	 * 逐个上传；每传完一个，把用到这个文件的地方换成网络地址。
	 */
	private void uploadNext(final List<String> files) {
		// The list is done: close the loading dialog, save the draft again so it holds network
		// addresses, then open the publish page.
		if (files.isEmpty()) {
			getLoadingDialog().dismiss();
			saveDraft();
			openWorkChoise();
			return;
		}
		// Removes the file from the shared list, so each recursive call handles the next one.
		final String path = files.remove(0);
		WorkPermitBean.OneData.TwoData space = wpb.getData().getResult();
		// The object key is works/, then the space's ossNum with dots turned into slashes, then
		// the space id and the file name. For ossNum a.b, id 7 and file x.jpg, that gives
		// works/a/b/7/x.jpg.
		String key = "works/" + space.getOssNum().replace(".", "/") + "/" + space.getId() + "/" + new File(path).getName();
		FileUpload.FileUploadCallBack callBack = new FileUpload.FileUploadCallBack() {
			@Override
			public void FilePathCallBack(final String neturl) {
				// Posted to the main looper because the result changes the rows and may open an
				// activity.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A null address stops the chain and leaves the remaining files untouched.
						// Paths already replaced keep their network addresses.
						if (neturl == null) {
							uploadFailed();
						} else {
							replaceLocal(path, neturl);
							uploadNext(files);
						}
					}
				});
			}
		};
		upload(key, path, callBack);
	}

	/**
	 * Subclasses can override this to send other kinds of file.
	 */
	protected void upload(String key, String path, FileUpload.FileUploadCallBack callBack) {
		new FileUpload().uploadPic(this, key, path, wpb, callBack);
	}

	/**
	 * Every row with this path and the cover are switched to the same network address.
	 */
	protected void replaceLocal(String path, String neturl) {
		for (AddListItemBean item : items) {
			if (path.equals(item.getPhotoPath())) {
				item.setPhotoPath(neturl);
			}
		}
		if (path.equals(cover)) {
			cover = neturl;
		}
	}

	private void uploadFailed() {
		getLoadingDialog().dismiss();
		Toast.makeText(this, "上传失败，请重试", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 交给发布页的作品参数；发布页再加上公开/私密、标签和分类后保存。
	 */
	protected HashMap<String, Object> buildMap() {
		// Every value needed by the publish page comes from the current editor state. The page
		// array follows row order, which gives the published page order.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", AppContext.loginBean.getData().getResult().getToken());
		map.put("workId", workId);
		map.put("workType", getWorkType());
		map.put("title", title);
		map.put("desc", items.isEmpty() ? "" : items.get(0).getContext());
		map.put("thumbnailUrl", cover);
		map.put("smallThumbnailUrl", cover);
		map.put("coverMark", coverMark);
		map.put("pageNum", items.size());
		// The push value depends only on AppContext.gender.
		map.put("push", AppContext.gender == 1 ? 3 : 1);
		if (music != null) {
			HashMap<String, Object> m = new HashMap<String, Object>();
			m.put("text", music.getText());
			m.put("url", music.getUrl());
			m.put("times", music.getTimes());
			m.put("volume", music.getVolume());
			map.put("music", m);
		}
		ArrayList<HashMap<String, Object>> pages = new ArrayList<HashMap<String, Object>>();
		for (AddListItemBean item : items) {
			pages.add(buildPage(item));
		}
		map.put("pages", pages);
		return map;
	}

	protected HashMap<String, Object> buildPage(AddListItemBean item) {
		HashMap<String, Object> page = new HashMap<String, Object>();
		page.put("mark", item.getMark());
		page.put("imgUrl", item.getPhotoPath());
		// Null text becomes an empty string; subclasses can override this method to add fields to
		// each page.
		page.put("text", item.getContext() == null ? "" : item.getContext());
		return page;
	}

	private void openWorkChoise() {
		SerializableMap serializableMap = new SerializableMap();
		serializableMap.setMap(buildMap());
		Intent intent = new Intent(this, WorkChoiseActivity.class);
		intent.putExtra("map", serializableMap);
		// 发布页保存时关掉编辑页
		ScreenManager.getScreenManager().pushActivity(this);
		publishing = true;
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		// Returning here means the publish page was left without saving, so the draft must
		// survive.
		super.onResume();
		// 从发布页返回（没有保存）时，编辑页还在
		publishing = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 发布页保存时关掉了编辑页：作品已交给服务器，草稿不再需要
		if (publishing && !"".equals(draftId)) {
			SharedpreferenceLocal.delete(this, draftId);
			AppContext.flag = 1;
		}
	}
}
