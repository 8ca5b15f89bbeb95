/*
 * Callbacks for the save, delete and cancel choices of a menu.
 */
package com.zalterix.sdk.xuanke.utils;

/**
 * 保存/删除/取消 底部菜单（SaveOrDeleteUtil）的回调。
 */
public interface CallBackListener {
	void onSave();

	void onDelete();

	void onCancel();
}
