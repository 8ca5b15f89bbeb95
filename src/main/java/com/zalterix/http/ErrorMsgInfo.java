/*
 * Holds two global JSON strings that map error keys to messages; JsonHttpHandler picks one by
 * locale.
 */
package com.zalterix.http;

public class ErrorMsgInfo {
	
	public static String error_zh_cn="";		//中文错误描述
	
	public static String error_us_en="";		//英文错误描述 
}
