/*
 * Lets the user pick one class and any number of tags, and hands them back to the caller as result
 * extras. The incoming tags and class seed the selection. Each time the screen resumes, the class
 * list and the hot tags are fetched again through query, which refills a list field and then runs
 * a callback that rebuilds a TagFlowLayout through showNames. The selection listeners write
 * straight into classText and chosenTags, and the confirm button returns those two fields. The add
 * buttons open ClassOrTagActivity, and coming back from it triggers the reload.
 */
package com.zalterix.sdk.xuanke.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.activity.ClassOrTagActivity;
import com.zalterix.sdk.xuanke.bean.TagListBean;
import com.zalterix.sdk.xuanke.data.AppContext;
import com.zalterix.sdk.xuanke.view.flowlayout.FlowLayout;
import com.zalterix.sdk.xuanke.view.flowlayout.TagAdapter;
import com.zalterix.sdk.xuanke.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 发布页的分类和标签选择（虽名为 Fragment，由 WorkChoiseActivity 以 Activity 打开，请求码 111）。
 * 传入当前的 text（标签，多个以","分隔）和 classText（我的分类），确定时以同名 extra 返回。
 */
public class SingleChooseFragment extends Activity implements View.OnClickListener {
	/**
	 * An incoming text equal to this is treated as no tags chosen.
	 */
	private static final String OTHER = "其他";

	private TagFlowLayout classFlowLayout;
	private TagFlowLayout tagFlowLayout;
	private final List<String> classes = new ArrayList<String>();
	private final List<String> tags = new ArrayList<String>();
	private String classText = "";
	/**
	 * Tag names in the order of their positions in the tag layout. Seeded from the incoming text
	 * and replaced on every selection change.
	 */
	private final List<String> chosenTags = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_choose);
		classText = getIntent().getStringExtra("classText") == null ? "" : getIntent().getStringExtra("classText");
		String text = getIntent().getStringExtra("text");
		if (!TextUtils.isEmpty(text) && !OTHER.equals(text)) {
			// Example: "a,b" gives the list [a, b].
			chosenTags.addAll(Arrays.asList(text.split(",")));
		}
		classFlowLayout = (TagFlowLayout) findViewById(R.id.choose_class_flowlayout);
		tagFlowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
		findViewById(R.id.choose_back).setOnClickListener(this);
		findViewById(R.id.choose_sure).setOnClickListener(this);
		findViewById(R.id.choose_add_class).setOnClickListener(this);
		findViewById(R.id.choose_add_tag).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从添加分类/标签回来时重新读
		getClasses();
		// The two requests are independent and each rebuilds only its own layout, so either may
		// finish first.
		getTags();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.choose_back) {
			// Leaving without setResult gives the caller the default RESULT_CANCELED.
			finish();
		} else if (id == R.id.choose_sure) {
			Intent intent = new Intent();
			// An empty chosenTags gives an empty string.
			intent.putExtra("text", TextUtils.join(",", chosenTags));
			intent.putExtra("classText", classText);
			setResult(RESULT_OK, intent);
			finish();
		} else if (id == R.id.choose_add_class) {
			Intent intent = new Intent(this, ClassOrTagActivity.class);
			intent.putExtra("flag", "class");
			startActivity(intent);
		} else if (id == R.id.choose_add_tag) {
			Intent intent = new Intent(this, ClassOrTagActivity.class);
			intent.putExtra("flag", "tag");
			startActivity(intent);
		}
	}

	/**
	 * 我的分类（单选，再点一次取消）。
	 */
	private void getClasses() {
		// Without a login there is no token, so the class layout is never filled. The tag request
		// needs no token.
		if (AppContext.loginBean == null) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageNumber", "0");
		map.put("pageSize", "100");
		map.put("type", "2");
		map.put("token", AppContext.loginBean.getData().getResult().getToken());
		query("https://api.service.example/workClass/query", map, classes, new Runnable() {
			@Override
			public void run() {
				// If classText is not among the fetched names, showNames preselects nothing.
				showNames(classFlowLayout, classes, TextUtils.isEmpty(classText) ? new ArrayList<String>() : Arrays.asList(classText), new TagFlowLayout.OnSelectListener() {
					@Override
					public void onSelected(Set<Integer> selectPosSet) {
						// Takes the first element of the set. An empty set clears the class to an
						// empty string.
						classText = selectPosSet.isEmpty() ? "" : classes.get(selectPosSet.iterator().next());
					}
				});
			}
		});
	}

	/**
	 * 热门标签（可多选）。
	 */
	private void getTags() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("isHot", "1");
		map.put("pageNumber", "0");
		map.put("pageSize", "15");
		query("https://api.tags.example/workTag/query", map, tags, new Runnable() {
			@Override
			public void run() {
				// 已选而不在热门里的标签也列出来
				for (String tag : chosenTags) {
					// Keeps preselected tags visible so they can still be deselected. They are
					// appended after the hot ones.
					if (!tags.contains(tag)) {
						tags.add(tag);
					}
				}
				showNames(tagFlowLayout, tags, chosenTags, new TagFlowLayout.OnSelectListener() {
					@Override
					public void onSelected(Set<Integer> selectPosSet) {
						chosenTags.clear();
						// The set has no order, so TreeSet sorts the positions. For example, {4,
						// 1} gives [tags[1], tags[4]], matching the display order.
						for (int position : new TreeSet<Integer>(selectPosSet)) {
							chosenTags.add(tags.get(position));
						}
					}
				});
			}
		});
	}

	/**
	 * Any exception while parsing is printed and then is not run, so the layout keeps its previous
	 * adapter. Non-success callbacks are not overridden here, so they change nothing.
	 */
	private void query(String url, Map<String, String> map, final List<String> into, final Runnable then) {
		OKHttpUtil.getInstance().get(this, url, map, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String responseString, String errorMsg) {
				super.onSuccess(statusCode, responseString, errorMsg);
				try {
					TagListBean lb = HttpJsonCommonParser.getResponse(responseString, TagListBean.class);
					List<TagListBean.OneData.TwoData.ThreeData> content = lb.getData().getResult().getContent();
					// Cleared only after getContent has returned, so an error while reaching the
					// content leaves the old names. The current adapter holds this same list
					// object.
					into.clear();
					for (TagListBean.OneData.TwoData.ThreeData item : content) {
						into.add(item.getTagName());
					}
					then.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showNames(final TagFlowLayout flowLayout, List<String> names, List<String> selected, TagFlowLayout.OnSelectListener listener) {
		final LayoutInflater inflater = LayoutInflater.from(this);
		TagAdapter<String> adapter = new TagAdapter<String>(names) {
			@Override
			public View getView(FlowLayout parent, int position, String name) {
				TextView tv = (TextView) inflater.inflate(R.layout.popwindow_tag_item, flowLayout, false);
				tv.setText(name);
				return tv;
			}
		};
		List<Integer> positions = new ArrayList<Integer>();
		for (String name : selected) {
			// Names missing from the list are skipped, and a duplicate name maps to its first
			// position.
			if (names.indexOf(name) >= 0) {
				positions.add(names.indexOf(name));
			}
		}
		// Set before setAdapter, while the new adapter has no data-change hook yet. The layout is
		// therefore built once, with these positions selected and without calling the listener.
		adapter.setSelectedList(positions);
		flowLayout.setAdapter(adapter);
		flowLayout.setOnSelectListener(listener);
	}
}
