package com.zalterix.sdk.http.Interface;

/**
 * Progress values are doubles, so byte counts beyond int range pass through. sendFinishMessage is
 * documented as the last message, after which nothing more is requested.
 */
public interface ResponseHandlerInterface {
	/**
	 * 返回当前进度
	 * 
	 * @param bytesWritten 迄今为止写的字节数
	 * @param bytesTotal 文件的总大小
	 */
	void sendProgressMessage(double bytesWritten, double bytesTotal);

	/**
	 * 返回成功消息, 传递响应状态和响应内容以处理程序
	 * 
	 * @param statusCode HTTP statusCode
	 * @param responseString 接收内容作为字符串
	 * @param errorMsg 错误 说明
	 */
	void sendSuccessMessage(int statusCode, String responseString, String errorMsg);

	/**
	 * 反馈失败 , 传状态码, 响应字符串 并且抛出到达处理程序
	 * 
	 * @param statusCode HTTP statusCode
	 * @param responseString HTTP error, 是否为 null
	 * @param throwable 返回 Throwable 描述原因失败
	 */
	void sendFailureMessage(int statusCode, String responseString, Throwable throwable);

	/**
	 * 反馈开始执行Request请求
	 */
	void sendStartMessage();

	/**
	 * 发送结束消息, 在这之后没有更多的数据被请求
	 */
	void sendFinishMessage();

}
