/*
 * Shared Gson wrapper so every class converts JSON with the same single Gson instance.
 */
package com.zalterix.sdk.xuanke.data;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON 与对象互转（Gson）。
 */
public class JSONHelper {
	private static JSONHelper instance;
	/**
	 * One Gson instance is reused; Gson is thread-safe once built.
	 */
	private final Gson gson = new Gson();

	public static synchronized JSONHelper getInstance() {
		if (instance == null) {
			instance = new JSONHelper();
		}
		return instance;
	}

	public String toJson(Object object) {
		return gson.toJson(object);
	}

	/**
	 * Gson returns null for null input and throws JsonSyntaxException on malformed JSON.
	 */
	public <T> T fromJson(String json, Type type) {
		return gson.fromJson(json, type);
	}
}
