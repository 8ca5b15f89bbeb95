/*
 * Wraps a parameter map so it fits in an Intent extra as one Serializable object.
 */
package com.zalterix.sdk.xuanke.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 把编辑页的作品参数（Map）放进 Intent 传给发布页（WorkChoiseActivity 读 "map"）。
 */
public class SerializableMap implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Java serialization succeeds only if the map and each of its values are themselves
	 * serializable.
	 */
	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
