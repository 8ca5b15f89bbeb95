/*
 * Keeps drafts as one JSON list under a single preference key: every change reads the whole list,
 * edits it and writes it back. save and delete are synchronized, so two edits cannot overwrite
 * each other's list.
 */
package com.zalterix.sdk.xuanke.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zalterix.sdk.xuanke.bean.SquareListBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 保存在本机的草稿（未发布的作品）。每条草稿是作品列表里的一项（islocal 为 "0"），
 * 另带编辑页自己的内容（content，编辑页重新打开草稿时读回）。最近保存的排在最前。
 */
public class SharedpreferenceLocal {
	private static final String KEY = "local_works";

	/**
	 * A stored entry; Gson writes and reads these fields by reflection, so renaming one makes
	 * saved drafts lose that field.
	 */
	private static class Draft {
		SquareListBean.OneData.TwoData.ThreeData work;
		String content;
	}

	/**
	 * 所有草稿，最近保存的在前；没有时为空列表。
	 */
	public static List<SquareListBean.OneData.TwoData.ThreeData> getLocalList(Context context) {
		// A new list of just the work records, so changing it does not touch storage.
		List<SquareListBean.OneData.TwoData.ThreeData> list = new ArrayList<>();
		for (Draft draft : read(context)) {
			list.add(draft.work);
		}
		return list;
	}

	/**
	 * 保存草稿：没有 id 的作品取一个本地 id，同 id 的草稿被替换并移到最前。返回草稿的 id。
	 */
	public static synchronized String save(Context context, SquareListBean.OneData.TwoData.ThreeData work, String content) {
		// Assigned before the lookup so a new draft always has an id to match on.
		if (TextUtils.isEmpty(work.getId())) {
			work.setId("local" + System.currentTimeMillis());
		}
		work.setIslocal("0");
		List<Draft> drafts = read(context);
		// Removing any entry with the same id first keeps ids unique and moves an edited draft to
		// the front.
		remove(drafts, work.getId());
		Draft draft = new Draft();
		draft.work = work;
		draft.content = content;
		// Insert at index 0 so the most recent save is listed first.
		drafts.add(0, draft);
		// apply updates the in-memory preferences at once, so an immediate read sees the new list.
		write(context, drafts);
		return work.getId();
	}

	/**
	 * 草稿里编辑页的内容；没有这条草稿时为 null。
	 */
	public static String getContent(Context context, String id) {
		for (Draft draft : read(context)) {
			// Saved drafts always have an id, since save assigns one first.
			if (draft.work.getId().equals(id)) {
				return draft.content;
			}
		}
		return null;
	}

	/**
	 * 删除草稿（发布成功或用户删除后）。
	 */
	public static synchronized void delete(Context context, String id) {
		List<Draft> drafts = read(context);
		// Writes back only when something was removed, so deleting an unknown id leaves storage
		// untouched.
		if (remove(drafts, id)) {
			write(context, drafts);
		}
	}

	/**
	 * Removes every entry with the id, not just the first, and reports whether any was found.
	 */
	private static boolean remove(List<Draft> drafts, String id) {
		boolean removed = false;
		Iterator<Draft> it = drafts.iterator();
		while (it.hasNext()) {
			if (it.next().work.getId().equals(id)) {
				it.remove();
				removed = true;
			}
		}
		return removed;
	}

	private static List<Draft> read(Context context) {
		String json = ShareedPreferenceTool.getSharedPreferences(context).getString(KEY, null);
		if (json == null) {
			return new ArrayList<>();
		}
		// The TypeToken keeps the element type that erasure would drop, so Gson builds Draft
		// objects and not maps.
		return JSONHelper.getInstance().fromJson(json, new TypeToken<ArrayList<Draft>>() {
		}.getType());
	}

	private static void write(Context context, List<Draft> drafts) {
		ShareedPreferenceTool.getSharedPreferences(context).edit()
				.putString(KEY, JSONHelper.getInstance().toJson(drafts)).apply();
	}
}
