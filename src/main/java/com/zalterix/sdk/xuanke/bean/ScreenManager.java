/*
 * Process-wide singleton holding a stack of editing screens; pushActivity adds a screen and each
 * popActivity call finishes the most recently pushed one.
 */
package com.zalterix.sdk.xuanke.bean;

import android.app.Activity;

import java.util.Stack;

/**
 * 编辑流程的页面栈：录音等页面 push 自己，发布页保存时 popActivity 关掉栈顶的页面。
 */
public class ScreenManager {
	/**
	 * Created lazily by the synchronized getter below.
	 */
	private static ScreenManager instance;
	/**
	 * Holds the activities themselves until they are popped.
	 */
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.push(activity);
	}

	/**
	 * 关闭并移除栈顶页面；栈空时什么也不做。
	 */
	public void popActivity() {
		if (activityStack.isEmpty()) {
			return;
		}
		Activity activity = activityStack.pop();
		// Skips finish() on a screen that is already closing, so a second close is not requested.
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}
}
