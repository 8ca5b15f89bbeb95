/*
 * Uploads a local file to an OSS bucket with temporary credentials from a permit bean, and reports
 * the resulting address. Both public methods build metadata and go through upload. upload makes a
 * client per call and picks the endpoint through OKHttpUtil.toServer. It derives the object key
 * and the public address from whether that endpoint differs from ENDPOINT, then starts an
 * asynchronous put. The callback receives the address on a 200 response, and null on any other
 * status or failure.
 */
package com.zalterix.sdk.xuanke.utils;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.xuanke.bean.WorkPermitBean;

import java.net.URI;

/**
 * 把文件传到用户的云空间（阿里云 OSS，凭证来自 /oss/mySpace）。
 * 设置了系统属性 kachang.server 时，OSS 的地址换成该服务器（按 /{bucket}/{key} 存取）。
 */
public class FileUpload {
	private static final String TAG = "FileUpload";
	private static final String ENDPOINT = "https://oss.aliyuncs.com";
	/**
	 * Bucket name used in the request. With a replacement server, it is also the first path
	 * segment of the key and the address.
	 */
	private static final String BUCKET = "sample-bucket";
	/** 上传后对外访问的地址前缀 */
	private static final String PUBLIC_URL = "https://pic.sample-host.example/";

	public interface FileUploadCallBack {
		/** 上传结束，netUrl 为文件的网络地址，失败时为 null（在后台线程回调） */
		void FilePathCallBack(String netUrl);
	}

	/**
	 * 上传一段录音，objectKey 形如 works/&lt;ossNum&gt;/&lt;id&gt;/&lt;文件名&gt;，时长（毫秒）记在文件的元数据里。
	 */
	public void uploadVoice(Context context, String objectKey, String localPath, String voiceTime,
			WorkPermitBean permit, final FileUploadCallBack callBack) {
		ObjectMetadata metadata = new ObjectMetadata();
		// voiceTime is stored as given, as a string.
		metadata.addUserMetadata("x-oss-meta-voicetime", voiceTime);
		upload(context, objectKey, localPath, metadata, permit, callBack);
	}

	/**
	 * 上传作品的一张图片（编辑页发布时），objectKey 同上。
	 */
	public void uploadPic(Context context, String objectKey, String localPath, WorkPermitBean permit,
			FileUploadCallBack callBack) {
		upload(context, objectKey, localPath, new ObjectMetadata(), permit, callBack);
	}

	private void upload(Context context, String objectKey, String localPath, ObjectMetadata metadata,
			WorkPermitBean permit, final FileUploadCallBack callBack) {
		// The permit must already carry data and a result. A null there throws before any upload,
		// and the callback is never called.
		WorkPermitBean.OneData.TwoData space = permit.getData().getResult();
		OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(space.getAccessKeyId(),
				space.getAccessKeySecret(), space.getSecurityToken());
		ClientConfiguration conf = new ClientConfiguration();
		// 15 s to connect and 15 s per socket read, with up to two retries on errors.
		conf.setConnectionTimeout(15000);
		conf.setSocketTimeout(15000);
		conf.setMaxErrorRetry(2);
		String endpoint = OKHttpUtil.toServer(ENDPOINT);
		// True whenever toServer returned any address other than ENDPOINT itself.
		boolean toServer = !ENDPOINT.equals(endpoint);
		if (toServer) {
			// 对 IP 地址 OSS 要求自己给 Host 头
			conf.setIpWithHeader(URI.create(endpoint).getAuthority());
		}
		OSS oss = new OSSClient(context.getApplicationContext(), endpoint, credentialProvider, conf);

		// 替代服务器按路径 /{bucket}/{key} 存取，而 OSS 对非阿里云的主机名不把 bucket 放进地址，所以由对象键带上
		// （服务器地址是 IP 时 OSS 还多加一个 "/"，即 //{bucket}/{key}，服务器把 "//" 当作 "/"）
		PutObjectRequest put = new PutObjectRequest(BUCKET, toServer ? BUCKET + "/" + objectKey : objectKey,
				localPath, metadata);
		// Example: the key works/7/9/a.png gives PUBLIC_URL followed by that key. With a
		// replacement server, it gives the address toServer makes of
		// ENDPOINT/BUCKET/works/7/9/a.png.
		final String netUrl = toServer
				? OKHttpUtil.toServer(ENDPOINT + "/" + BUCKET + "/" + objectKey)
				: PUBLIC_URL + objectKey;
		oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				// A completed put with any status other than 200 is reported like a failure.
				callBack.FilePathCallBack(result.getStatusCode() == 200 ? netUrl : null);
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
				// Logs whichever exception is present, preferring the client-side one.
				Log.e(TAG, "upload failed: " + request.getObjectKey(),
						clientException != null ? clientException : serviceException);
				callBack.FilePathCallBack(null);
			}
		});
	}
}
