package com.zalterix.sdk.xuanke.bean;

import java.io.Serializable;

/**
 * 语音作品的背景音乐（MusicChoiseActivity 选好后以 "musicBean" 返回给编辑页）。
 */
public class VoiceText {

	public static class MusicBean implements Serializable {
		private static final long serialVersionUID = 1L;

		private String text;
		private String url;
		private String times;
		private String volume;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getTimes() {
			return times;
		}

		public void setTimes(String times) {
			this.times = times;
		}

		public String getVolume() {
			return volume;
		}

		public void setVolume(String volume) {
			this.volume = volume;
		}
	}
}
