/*
 * Downloads a remote file to local storage and uploads local files to an object storage service
 * using short-lived tokens. A download runs a synchronous Retrofit call on a new thread and
 * streams the body to disk through writeFileFromIS, reporting each stage to a DownloadListener. A
 * video upload first fetches a token through RxJava, then hands it to uploadSingleFile, which
 * builds an UploadToOssManager on another thread and reports back through SendSucceed. The only
 * shared state is the public sBufferSize and the session listener held by UploadToOssManager.
 */
package cn.briretix.yxt.http.util.oss;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.briretix.yxt.http.api.DataService;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.BasicReq;
import cn.briretix.yxt.http.api.response.TokenResp;
import cn.briretix.yxt.http.model.StsInfo;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.util.file.FileUtils;
import cn.briretix.yxt.util.logger.YXTLog;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class OssUtil {
	private static final String TAG = "OssUtil";


	/**
	 * Size of each read chunk in writeFileFromIS; it is public, static and mutable, so a change
	 * affects every later download.
	 */
	public static int sBufferSize = 8192;

	/**
	 * The listener always gets onStart first, then exactly one of onFileExist, onFinish or onFail
	 * from the paths below. With a null listener an existing file is never skipped and is
	 * overwritten.
	 */
	public static void writeFileFromIS(File file, InputStream is, long totalFilesize, DownloadListener downloadListener ,boolean ignoreFileExisted) {
		if (downloadListener != null){
			downloadListener.onStart();
		}
	    if (!file.exists()) {
	        // mkdirs creates the parent together with any missing ancestors.
	        if (!file.getParentFile().exists()) {
	            file.getParentFile().mkdirs();
	        }
	        try {
	            file.createNewFile();
	        } catch (IOException e) {
	            e.printStackTrace();
	            if (downloadListener != null){
					downloadListener.onFail("createNewFile IOException");
				}
	            try {
	                is.close();
	            } catch (IOException ignored) {
	            }
	            return;
	        }
	    }else{
	    	if (downloadListener != null){
	    		if (!ignoreFileExisted) {
					// 文件已存在且不要求重新下载时，直接回调并返回
					downloadListener.onFileExist(file.getAbsolutePath());
					return;
				}
			}
		}
	    OutputStream os = null;
	    try {
	        // FileOutputStream truncates the file, so an existing file allowed through by
	        // ignoreFileExisted is fully replaced.
	        os = new BufferedOutputStream(new FileOutputStream(file));
	        byte data[] = new byte[sBufferSize];
	        int len;
			long currentProgressSize = 0;
	        while ((len = is.read(data, 0, sBufferSize)) != -1) {
	            os.write(data, 0, len);
				currentProgressSize += len;
				if (downloadListener != null && totalFilesize > 0){
					// The division is in long arithmetic before the float conversion, so the
					// percentage is truncated: 3000 of 8000 bytes gives 300000/8000 = 37.
					float percent = currentProgressSize * 100 / totalFilesize;
					downloadListener.onProgress((int) percent);
				}
	        }
			os.flush();
			os.close();
			if (downloadListener != null){
				downloadListener.onFinish(file.getAbsolutePath());
			}
	    } catch (IOException e) {
	        e.printStackTrace();
	        if (downloadListener != null){
				downloadListener.onFail("IOException");
			}
	    } finally {
	        // The input stream is closed here on every path that reaches the write loop, so
	        // callers must not reuse it.
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        if (os != null) {
	            try {
	                os.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	}

	/**
	 * 在子线程中同步请求并下载文件
	 * @param path 文件路径
	 * @param savePath 保存路径
	 */
	public static void syncDownloadFile(String path,final String savePath, final DownloadListener downloadListener,boolean ignoreFileExisted){
		// Empty arguments return without any listener callback.
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(savePath)){
			return;
		}
		final String url = path;
		// Retrofit's execute() blocks, so the request and the file write both run on this new
		// thread, and listener callbacks arrive on it too.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Response<ResponseBody> responseBodyResponse = RetrofitHelper.getService().downloadFile(url).execute();
					// An empty body is logged and reported to the listener through onFail.
					if (responseBodyResponse.body() == null) {
						YXTLog.e(TAG,"Download file failed on syncDownloadFile. empty body, code " + responseBodyResponse.code());
						if (downloadListener != null) {
							downloadListener.onFail("empty body, code " + responseBodyResponse.code());
						}
						return;
					}
					// The body's content length serves as the total for the percentage in
					// writeFileFromIS.
					OssUtil.writeFileFromIS(new File(savePath),responseBodyResponse.body().byteStream(),responseBodyResponse.body().contentLength(),downloadListener,ignoreFileExisted);
				} catch (IOException e) {
					YXTLog.e(TAG,"Download file failed on syncDownloadFile. " + e);
					if (downloadListener != null) {
						downloadListener.onFail("IOException");
					}
				}
			}
		}).start();
	}

	/**
	 * accelerateDomain wins when set; otherwise the host is bucket.region.domain, with a built-in
	 * domain used when domain is empty. For bucket "b", region "r" and domain "d", this gives
	 * "b.r.d".
	 */
	public static String getHost(TokenResp.StsToken stsToken){

		if (stsToken == null){
			return null;
		}
		if (!TextUtils.isEmpty(stsToken.accelerateDomain)) {
			return stsToken.accelerateDomain;
		}
		return stsToken.bucket + "." + stsToken.region + "." + (TextUtils.isEmpty(stsToken.domain) ? "aliyuns.com" : stsToken.domain);
	}

	/**
	 * 处理oss单文件上传
	 *
	 * @param filePath 文件路径
	 * @param resp     上传token
	 */
	public static void uploadSingleFile(final String filePath, final TokenResp resp, SendSucceed sendSucceed) {
		uploadSingleFile(filePath, resp, sendSucceed, null);
	}

	/**
	 * 处理oss单文件上传
	 *
	 * @param filePath 文件路径
	 * @param resp     上传token
	 */
	public static void uploadSingleFile(final String filePath, final TokenResp resp,  SendSucceed sendSucceed, final UploadBatchProgress uploadBatchProgress) {
		// Invalid input returns silently, with no fail callback.
		if (TextUtils.isEmpty(filePath) || resp == null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				UploadToOssManager manager = UploadToOssManager.fromTokenResp(resp);
				// If no manager can be built, neither succeed nor fail is called.
				if (manager == null) {
					return;
				}

				// The name is everything after the last "/": "/sdcard/a/v.mp4" gives "v.mp4". A
				// path without "/" keeps the whole string, because lastIndexOf returns -1 and the
				// substring starts at 0.
				String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
				manager.uploadFile(filePath, null, null, fileName,
						"public-read", null, null, new UploadCallBack() {
							@Override
							public void success(String s, String fileName, ArrayList<Map<String, Object>> arrayList) {
								// An empty first argument ends the callback without calling
								// succeed or fail on sendSucceed.
								if (TextUtils.isEmpty(s)) {
									return;
								}
								YXTLog.i(TAG, "oss上传 " + fileName);
								if (sendSucceed != null){
									// The key passed on is the token's uploadPath, not the local
									// file name.
									sendSucceed.succeed(resp.stsToken.uploadPath,resp.uploadToken,arrayList);
								}

							}

							@Override
							public void failed(Integer state, String errorMsg) {
								YXTLog.i(TAG, "oss上传失败 " + state + " " + errorMsg);
								if (sendSucceed!= null){
									sendSucceed.fail();
								}
							}
						}, uploadBatchProgress);
			}
		}.start();
	}


	/**
	 * Defaults to no progress listener and autoGenFileInfo true.
	 */
	public static void uploadVideoToOSS(Context context,String filePath) {
		uploadVideoToOSS(context, filePath, null);
	}

	public static void uploadVideoToOSS(Context context,String filePath, UploadBatchProgress batchProgress) {
		uploadVideoToOSS(context, filePath, batchProgress, true);
	}

	/**
	 * The token request runs on the io scheduler and its result is handled on the main thread;
	 * uploadSingleFile then moves the upload onto its own thread.
	 */
	public static void uploadVideoToOSS(Context context,String filePath, UploadBatchProgress batchProgress, boolean autoGenFileInfo) {
		//上传视频到oss
		RetrofitHelper.getService().getVideoUploadToken(new BasicReq())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<TokenResp>() {
					@Override
					public void accept(TokenResp tokenResp) throws Throwable {
						if (tokenResp.getCode() == 0) {
							uploadSingleFile(filePath,tokenResp, new SendSucceed() {
								@Override
								public void succeed(String key, String token, ArrayList<Map<String, Object>> resultList) {

									YXTLog.d(TAG,"uploadSingleFile success:" + resultList);

									// The local file is deleted as soon as the upload succeeds,
									// whether or not the video info is saved afterwards.
									FileUtils.deleteFile(filePath);

									// Only the first result map is read.
									Map<String, Object> resultMap = resultList.get(0);

									if (!autoGenFileInfo) {
										// When autoGenFileInfo is false, only the result path is
										// reported, as null if the key is absent, and no save
										// request is made.
										Object resultPath = resultMap.get("result_path");
										DataService.getService().notifyUploadVideoSkipSave(resultPath == null ? null : String.valueOf(resultPath));
										return;
									}

									// String.valueOf turns a missing key into the text "null".
									DataService.getService().saveVideoFile(LoginRespUtil.getToken(),
													String.valueOf(resultMap.get("result_file_name")), String.valueOf(resultMap.get("result_path")), 0,
													"ossvideo");

								}

								@Override
								public void fail() {
									YXTLog.e(TAG,"uploadSingleFile fail.");
									// On failure two broadcasts go out: send_homework_fail, then
									// send_video_success carrying {"code":-9} in the "sendSuccess"
									// extra.
									context.sendBroadcast(new Intent("send_homework_fail"));
									JSONObject jsonObject = new JSONObject();
									try {
										jsonObject.put("code",-9);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Intent videoResult = new Intent("send_video_success");
									videoResult.putExtra("sendSuccess",jsonObject.toString());
									context.sendBroadcast(videoResult);
								}
							},batchProgress);
						}else {
							// A non-zero token code sends no broadcast, and the session listener
							// is told only when a batch progress object was supplied.
							if (batchProgress != null){
								UploadSessionListener sessionListener = UploadToOssManager.getUploadSessionListener();
								if (sessionListener != null) {
									sessionListener.onUploadFailed();
								}
							}
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Throwable {
						// A token request error broadcasts send_homework_fail and follows the same
						// session listener rule as a non-zero code.
						YXTLog.d(TAG,"获取video oss token失败：" + throwable.toString());
						context.sendBroadcast(new Intent("send_homework_fail"));
						if (batchProgress != null) {
							UploadSessionListener sessionListener = UploadToOssManager.getUploadSessionListener();
							if (sessionListener != null) {
								sessionListener.onUploadFailed();
							}
						}
					}
				});
	}

	/**
	 * 处理oss单文件上传回调
	 */
	public interface SendSucceed {
		/**
		 * 上传成功
		 * @param key 文件上传路径地址
		 * @param token token
		 * @param list 文件信息集合
		 */
		void succeed(String key, String token, ArrayList<Map<String, Object>> list);

		/**
		 * 上传失败
		 */
		void fail();
	}

	/**
	 * Callbacks from writeFileFromIS, all delivered on the thread that performs the write.
	 */
	public interface DownloadListener{

		void onStart();

		void onProgress(int progress);

		void onFinish(String filePath);

		void onFileExist(String filePath);

		void onFail(String error);
	}

	/**
	 * Builds a GET string to sign over "/bucket/objectKey/url" plus the security-token query and
	 * signs it with the temporary key pair from authToken.
	 */
	public static String ossPath(OSSFederationToken authToken,String objectKey, String url,
								 StsInfo inst) {
		String bucket = inst.getBucket();
		String path = objectKey + "/" + url;
		Map<String, String> subResource = new HashMap<String, String>();
		String ossPath = "/" + bucket + "/" + path;
		Map<String, String> resources = new HashMap<>();
		resources.putAll(subResource);
		String param;
		if (authToken.getSecurityToken() != null) {
			resources.put("security-token", authToken.getSecurityToken());
		}
		param = OSSUtils.paramToQueryString(resources, "utf-8");
		ossPath += "?" + param;
		String contentType = "";
		String expires = "500";
		String contentMd5 = "";

		String canonicalizedResource = ossPath;
		String canonicalizedHeader = "";

		// Fields are joined by newlines in this order: method, empty MD5, empty content type,
		// expiry "500", empty headers, then the resource.
		String stringToSign = "GET" + "\n" + contentMd5 + "\n" + contentType + "\n" + expires
				+ "\n" + canonicalizedHeader + canonicalizedResource;

		String output = OSSUtils.sign(authToken.getTempAK(), authToken.getTempSK(), stringToSign);

		String[] parStr = output.split(":");
		// The part before the colon loses its first four characters, which leaves the access key
		// id; the part after the colon is the signature.
		String accessKeyId = parStr[0].substring(4);
		String signature = parStr[1];

		String origin = String.format("https://");
		String host = Uri.parse(origin).getHost();
		String bucktHost;
		if (OSSUtils.isOssOriginHost(host)) {
			bucktHost = bucket + "." + host;
		} else {
			bucktHost = host;
		}
		resources.put("Signature", signature);
		resources.put("OSSAccessKeyId", accessKeyId);
		resources.put("Expires", expires);
		return String.format("https://%s.%s.%s/%s", inst.getBucket(),inst.getRegion(),inst.getDomain(),path);
	}

}
