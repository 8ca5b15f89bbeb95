/*
 * Grouping class only; its MusicBean adds no fields, just a separate type for the same music data.
 */
package com.zalterix.sdk.xuanke.bean;

/**
 * 语音作品的背景音乐（MusicChoiseActivity 选好后以 "musicBean" 返回给编辑页）。
 */
public class VoiceText {

	public static class MusicBean extends ImagAndVoiceBean.MusicBean {
		private static final long serialVersionUID = 1L;
	}
}
