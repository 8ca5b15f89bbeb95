package com.zalterix.sdk.xuanke.utils;

import android.content.Context;
import android.net.Uri;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.xuanke.bean.WorkPermitBean;

/**
 * 把作品的图片、录音传到上传空间（/oss/mySpace 给的临时凭证），传完后给出网络地址。
 * 对象键由调用方拼好：works/&lt;ossNum，点换成斜杠&gt;/&lt;id&gt;/&lt;文件名&gt;。
 */
public class FileUpload {
	private static final String ENDPOINT = "https://oss.aliyuncs.com";
	private static final String BUCKET = "sample-bucket";
	private static final String PIC_HOST = "https://pic.sample-host.example/";

	public interface FileUploadCallBack {
		/**
		 * 在上传线程里回调；neturl 为上传后的地址，失败时为 null。
		 */
		void FilePathCallBack(String neturl);
	}

	/**
	 * 上传一段录音，voiceTime（毫秒）记在对象的自定义元数据里。
	 */
	public void uploadVoice(Context context, String objectKey, String localPath, String voiceTime, WorkPermitBean wpb, FileUploadCallBack callBack) {
		ObjectMetadata metadata = new ObjectMetadata();
		if (voiceTime != null) {
			metadata.addUserMetadata("x-oss-meta-voice-time", voiceTime);
		}
		upload(context, objectKey, localPath, metadata, wpb, callBack);
	}

	/**
	 * 上传一张图片。
	 */
	public void uploadPic(Context context, String objectKey, String localPath, WorkPermitBean wpb, FileUploadCallBack callBack) {
		upload(context, objectKey, localPath, null, wpb, callBack);
	}

	private void upload(Context context, String objectKey, String localPath, ObjectMetadata metadata, WorkPermitBean wpb, final FileUploadCallBack callBack) {
		WorkPermitBean.OneData.TwoData permit = wpb.getData().getResult();
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15000);
		conf.setSocketTimeout(15000);
		conf.setMaxErrorRetry(2);
		// 设置了 kachang.server 时传到替身服务器；端点是 IP 时 SDK 用 ipWithHeader 作 Host 头
		String endpoint = OKHttpUtil.toServer(ENDPOINT);
		conf.setIpWithHeader(Uri.parse(endpoint).getEncodedAuthority());
		OSSClient oss = new OSSClient(context.getApplicationContext(), endpoint,
				new OSSStsTokenCredentialProvider(permit.getAccessKeyId(), permit.getAccessKeySecret(), permit.getSecurityToken()), conf);
		PutObjectRequest put = new PutObjectRequest(BUCKET, objectKey, localPath);
		if (metadata != null) {
			put.setMetadata(metadata);
		}
		oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				callBack.FilePathCallBack(200 == result.getStatusCode() ? PIC_HOST + request.getObjectKey() : null);
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
				if (clientException != null) {
					clientException.printStackTrace();
				}
				callBack.FilePathCallBack(null);
			}
		});
	}
}
