/*
 * Holds one page of a work being edited; Serializable so a list of pages can travel in an Intent
 * extra.
 */
package com.zalterix.sdk.xuanke.bean;

import java.io.Serializable;

/**
 * 编辑中作品的一页：图片、标记（mark，区分各页）、文字，以及这一页的录音（本地路径、上传后的地址、时长毫秒）。
 */
public class AddListItemBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized pages readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String photoPath;
	private String mark;
	/**
	 * The page's text, not an Android Context, despite the field name.
	 */
	private String context;
	private String voiceLocalPath;
	/**
	 * Set once the local recording has been uploaded; stays null until then.
	 */
	private String voiceNetPath;
	private long voiceTime;

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getVoiceLocalPath() {
		return voiceLocalPath;
	}

	public void setVoiceLocalPath(String voiceLocalPath) {
		this.voiceLocalPath = voiceLocalPath;
	}

	public String getVoiceNetPath() {
		return voiceNetPath;
	}

	public void setVoiceNetPath(String voiceNetPath) {
		this.voiceNetPath = voiceNetPath;
	}

	public long getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(long voiceTime) {
		this.voiceTime = voiceTime;
	}
}
