/*
 * Home screen with a bottom bar that switches between two fragments and a centre button that opens
 * the create menu. showPage adds each fragment once under a tag and afterwards only shows or hides
 * it. The menu type chosen decides the next step: types 1 and 2 open the photo picker, and only a
 * non-empty selection launches the matching editor; type 3 shows a toast; type 4 opens the voice
 * broadcast editor directly.
 */
package com.zalterix.sdk.xuanke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.zalterix.sdk.photoviewer.GalleryFinal;
import com.zalterix.sdk.photoviewer.model.PhotoInfo;
import com.zalterix.sdk.photoviewer.utils.PhotoViewerUtils;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.fragment.MineItemFragment;
import com.zalterix.sdk.xuanke.fragment.SquareItemFragment;
import com.zalterix.sdk.xuanke.view.HomePageBottomBar;
import com.zalterix.sdk.xuanke.view.PopWindowMenu;

import java.io.Serializable;
import java.util.List;

/**
 * 炫课首页：底部菜单切换"广场"（SquareItemFragment）和"我的"（MineItemFragment），中间按钮弹出新建菜单
 * （1 图文、2 有声图文先选图；3 敬请期待；4 语音播报）。
 */
public class MainActivity extends FragmentActivity {
	/**
	 * The tags let showPage find fragments that were already added, including ones the fragment
	 * manager restored, so a page is never added twice.
	 */
	private static final String TAG_SQUARE = "square";
	private static final String TAG_MINE = "mine";

	private HomePageBottomBar bottomBar;
	private PopWindowMenu popWindowMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xuanke_main);
		bottomBar = (HomePageBottomBar) findViewById(R.id.xuanke_main_bottom_bar);
		bottomBar.setHomePageBottomBarListener(new HomePageBottomBar.HomePageBottomBarListener() {
			@Override
			public void onCheckedChanged(int index) {
				showPage(index);
			}

			@Override
			public void onMenuClicked() {
				// The popup menu is built on first use and then reused.
				if (popWindowMenu == null) {
					popWindowMenu = new PopWindowMenu(MainActivity.this);
				}
				popWindowMenu.showPopWindow(bottomBar, new PopWindowMenu.CallBackListener() {
					@Override
					public void touchPoi(int type) {
						create(type);
					}
				});
			}
		});
		// Selects the first tab when the screen starts.
		bottomBar.setIndexChecked(0);
	}

	/**
	 * 显示第 index 页（0 广场，1 我的）；页面只建一次，切换时隐藏另一页。
	 */
	void showPage(int index) {
		// Any index other than 1 shows the square page.
		String show = index == 1 ? TAG_MINE : TAG_SQUARE;
		String hide = index == 1 ? TAG_SQUARE : TAG_MINE;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment shown = getSupportFragmentManager().findFragmentByTag(show);
		if (shown == null) {
			if (index == 1) {
				shown = new MineItemFragment();
				Bundle bundle = new Bundle();
				bundle.putString("mine", "作品");
				shown.setArguments(bundle);
			} else {
				shown = new SquareItemFragment();
			}
			ft.add(R.id.xuanke_main_content, shown, show);
		} else {
			ft.show(shown);
		}
		Fragment hidden = getSupportFragmentManager().findFragmentByTag(hide);
		if (hidden != null) {
			// The other page is hidden, not removed, so it keeps its state while out of view.
			ft.hide(hidden);
		}
		// commitAllowingStateLoss avoids an exception if a tab switch arrives after the state has
		// been saved; the switch may then be lost on restore.
		ft.commitAllowingStateLoss();
	}

	private void create(int type) {
		switch (type) {
			case 1:
				pickThenOpen(AddNewActivity.class);
				break;
			case 2:
				pickThenOpen(AddNewVoiceActivity.class);
				break;
			case 3:
				Toast.makeText(this, "敬请期待", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Intent intent = new Intent(this, VoiceBroadcastActivity.class);
				intent.putExtra("new", "0");
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * 先选图（至多 20 张），再打开编辑页；一张没选时不打开。
	 */
	private void pickThenOpen(final Class<?> editor) {
		PhotoViewerUtils.openMultSelct(true, 150, AddNewActivity.MAX_PHOTOS, null, new GalleryFinal.OnHanlderResultCallback() {
			@Override
			public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
				// An empty selection shows a toast and opens nothing.
				if (resultList.size() > 0) {
					Intent intent = new Intent(MainActivity.this, editor);
					// The picked photos go in under "photo_list"; an empty workId and new "0" open
					// the editor for a fresh work.
					intent.putExtra("photo_list", (Serializable) resultList);
					intent.putExtra("workId", "");
					intent.putExtra("new", "0");
					startActivity(intent);
				} else {
					Toast.makeText(MainActivity.this, "请至少选择一张图片", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onHanlderFailure(int requestCode, String errorMsg) {
			}
		});
	}
}
