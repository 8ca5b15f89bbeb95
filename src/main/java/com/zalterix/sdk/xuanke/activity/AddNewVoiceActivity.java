/*
 * Extends the picture-and-text editor so that each photo can carry a recorded narration. A tap on
 * a row's voice icon goes through record(): it checks the login, makes sure an upload permit (wpb)
 * exists, and then opens SoundRecordActivity with a copy of the item list. The list that comes
 * back replaces the current items. When the work is published, the overridden hooks (localFiles,
 * upload, replaceLocal, buildPage) add voice files to the base upload pipeline. Local recordings
 * that have no net path are queued, matched uploads go through uploadVoice with their duration,
 * the returned URL is written back to each item, and each page map gets voiceUrl and voiceTime.
 */
package com.zalterix.sdk.xuanke.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.adapter.AddListVoiceAdapter;
import com.zalterix.sdk.xuanke.bean.AddListItemBean;
import com.zalterix.sdk.xuanke.bean.VoiceText;
import com.zalterix.sdk.xuanke.data.AppContext;
import com.zalterix.sdk.xuanke.utils.FileUpload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 新建/编辑有声图文：和图文相同，另外每张图片可以录一段解说（SoundRecordActivity，录完即上传）。
 */
public class AddNewVoiceActivity extends AddNewActivity {
	/**
	 * Request code for the recording screen. onActivityResult handles this code itself and returns
	 * early, so a result with this code never reaches the base class.
	 */
	static final int REQUEST_RECORD = 5;

	@Override
	protected String getPageTitle() {
		return "有声图文";
	}

	@Override
	protected String getWorkType() {
		return "005";
	}

	@Override
	protected String getMusicType() {
		return "1";
	}

	@Override
	protected RecyclerView.Adapter createAdapter() {
		AddListVoiceAdapter voiceAdapter = new AddListVoiceAdapter(this, items);
		voiceAdapter.setOnItemClickLitener(new AddListVoiceAdapter.OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				// Only the voice icon starts a recording; every other view id inside a row is
				// passed to the base row handler.
				if (view.getId() == R.id.im_add_voice) {
					record(position);
				} else {
					onRowClick(view.getId(), position);
				}
			}

			@Override
			public void onDelClick(View view, View uploadView, TextView tv, String s, int position) {
				// The upload views and text passed with a delete are ignored; only the position is
				// used.
				removeRow(position);
			}

			@Override
			public void onView(View upload, View uploadPercent, View progressBar, String s, int position) {
			}

			@Override
			public void onItemLongClick(View view, int position) {
			}
		});
		return voiceAdapter;
	}

	@Override
	protected void bindHeader() {
		// The cast relies on createAdapter having built an AddListVoiceAdapter.
		AddListVoiceAdapter voiceAdapter = (AddListVoiceAdapter) adapter;
		voiceAdapter.setHeadImg(cover);
		voiceAdapter.setHeadMark(coverMark);
		voiceAdapter.setHeadTitle(title);
		// With no music chosen, the header shows an empty music title rather than null.
		voiceAdapter.setMusicTitle(music == null ? "" : music.getText());
		// The header sits at adapter row 0, so only that row is refreshed.
		adapter.notifyItemChanged(0);
	}

	/**
	 * 为列表位置 position 的图片录音；录音页马上上传，所以先要取得上传空间。
	 */
	private void record(final int position) {
		// Without a login the recording screen is not opened; the user has to tap the icon again
		// after logging in.
		if (AppContext.loginBean == null) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		// A permit that was already fetched is reused; otherwise getSpace fetches one and opens
		// the recorder from its callback.
		if (wpb != null) {
			openRecord(position);
		} else {
			getSpace(new Runnable() {
				@Override
				public void run() {
					openRecord(position);
				}
			});
		}
	}

	private void openRecord(int position) {
		Intent intent = new Intent(this, SoundRecordActivity.class);
		// The list is copied into the intent, so the recording screen works on its own copy;
		// changes come back only through the result.
		intent.putExtra(SoundRecordActivity.PHOTO_LIST, new ArrayList<AddListItemBean>(items));
		// Adapter positions count the header row, so the photo index is one less: tapping the
		// first photo (position 1) sends index 0.
		intent.putExtra(SoundRecordActivity.PHOTO_POSITION, position - 1);
		intent.putExtra("wpb", wpb);
		startActivityForResult(intent, REQUEST_RECORD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_RECORD) {
			// A cancelled result, or one without a list, leaves the items as they were.
			if (resultCode == RESULT_OK && data != null && data.getSerializableExtra(SoundRecordActivity.PHOTO_LIST) != null) {
				List<AddListItemBean> recorded = (List<AddListItemBean>) data.getSerializableExtra(SoundRecordActivity.PHOTO_LIST);
				items.clear();
				items.addAll(recorded);
				adapter.notifyDataSetChanged();
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void setMusic(Intent data) {
		// An "isnull" extra clears the music; otherwise only a MusicBean replaces it, and any
		// other extra leaves the current music unchanged.
		if (data.hasExtra("isnull")) {
			music = null;
		} else if (data.getSerializableExtra("musicBean") instanceof VoiceText.MusicBean) {
			VoiceText.MusicBean bean = (VoiceText.MusicBean) data.getSerializableExtra("musicBean");
			music = toMusic(bean.getText(), bean.getUrl(), bean.getTimes(), bean.getVolume());
		}
	}

	/**
	 * 除了图片，还有没传上去的录音。
	 */
	@Override
	protected List<String> localFiles() {
		List<String> files = super.localFiles();
		for (AddListItemBean item : items) {
			// A voice file is queued only if it has no net URL yet, its path is local, and it is
			// not already in the list. An item that was uploaded earlier is therefore not sent
			// again, and a path shared by two items is uploaded once.
			if (TextUtils.isEmpty(item.getVoiceNetPath()) && isLocal(item.getVoiceLocalPath()) && !files.contains(item.getVoiceLocalPath())) {
				files.add(item.getVoiceLocalPath());
			}
		}
		return files;
	}

	@Override
	protected void upload(String key, String path, FileUpload.FileUploadCallBack callBack) {
		for (AddListItemBean item : items) {
			// Voice paths are checked first, and the first matching item supplies the duration;
			// any path that matches no recording falls through to the base image upload.
			if (path.equals(item.getVoiceLocalPath())) {
				new FileUpload().uploadVoice(this, key, path, String.valueOf(item.getVoiceTime()), wpb, callBack);
				return;
			}
		}
		super.upload(key, path, callBack);
	}

	@Override
	protected void replaceLocal(String path, String neturl) {
		// After the base class has swapped image paths, every item that holds this voice path gets
		// the URL; the local path is kept.
		super.replaceLocal(path, neturl);
		for (AddListItemBean item : items) {
			if (path.equals(item.getVoiceLocalPath())) {
				item.setVoiceNetPath(neturl);
			}
		}
	}

	@Override
	protected HashMap<String, Object> buildPage(AddListItemBean item) {
		HashMap<String, Object> page = super.buildPage(item);
		// A null net path is sent as an empty string.
		page.put("voiceUrl", item.getVoiceNetPath() == null ? "" : item.getVoiceNetPath());
		page.put("voiceTime", item.getVoiceTime());
		return page;
	}
}
