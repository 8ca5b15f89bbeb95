/*
 * Plain int constants naming the four course platforms a caller can choose, numbered 0 to 3.
 */
package com.zalterix.sdk.course.lib;

public class YXTPlatform {

	/**
	 * 乐才教育云
	 */
	public static final int YXTCoursePlatformLeCai = 0;
	/**
	 * 乐才教育云（VIP）
	 */
	public static final int YXTCoursePlatformLeCaiVIP = 1;
	/**
	 * 网校
	 */
	public static final int YXTCoursePlatformWebSchool = 2;
	/**
	 *即时通讯
	 */
	public static final int YXTCoursePlatformIM = 3;
}
