/*
 * Holds the tag-picker request and result codes and the two listening-mode values, 0 and 1.
 */
package cn.zalterix.kachang.zhida;

public class Constants {

	// 请求码 去标签页
	public static final int REQUEST_CODE_TOTAG = 0;
	// 标签列表返回到提问页面
	public static final int RESULT_CODE_FROMTAG = 1;
	// 0：抢听  1：帮我听
	public static final int ZHIDA_FREE_VOICE = 0;
	public static final int ZHIDA_LISTEN_IN = 1;
}
