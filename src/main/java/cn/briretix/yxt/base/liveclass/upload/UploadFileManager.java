/*
 * Queues picked files and uploads them one at a time, and also offers a listener-based upload of a
 * single path. uploadFiles reads the picked Uris on a worker thread and passes each through
 * processSingleFile, which applies the size limit, cleans the name, runs the MP3 content check and
 * fixes the suffix. Back on the main thread, it hands the accepted FileCommon list to the shared
 * FileProvider and calls start. start runs uploadFile on a new thread, which takes the next file
 * and routes videos to uploadToPolyv or uploadVideoToOSS by the org setting, and everything else
 * to uploadToOss. Most finish callbacks set the file's upload state, post an UploadFileEvent on
 * the default EventBus, delete the local copy and call start again, which is what moves the queue
 * forward; cancelUpload and clear stop work by request tag and thread interrupt.
 */
package cn.briretix.yxt.base.liveclass.upload;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import cn.briretix.yxt.base.R;
import cn.briretix.yxt.base.liveclass.util.enterclass.EnterClassManager;
import cn.briretix.yxt.base.util.YxtDialogUtil;
import cn.briretix.yxt.commonui.dialog.DialogUtil;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.http.api.DataService;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.BasicReq;
import cn.briretix.yxt.http.api.request.GetPolyvSignRequest;
import cn.briretix.yxt.http.api.request.UploadTokenReq;
import cn.briretix.yxt.http.api.response.GetPolyvSignResponse;
import cn.briretix.yxt.http.api.response.TokenResp;
import cn.briretix.yxt.http.bean.filecommon.FileCommon;
import cn.briretix.yxt.http.model.event.UploadFileEvent;
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil;
import cn.briretix.yxt.http.util.oss.UploadCallBack;
import cn.briretix.yxt.http.util.oss.UploadToOssManager;
import cn.briretix.yxt.util.file.FileSuffix;
import cn.briretix.yxt.util.file.FileUtils;
import cn.briretix.yxt.util.file.Mp3ClaimCheck;
import cn.briretix.yxt.util.file.Mp3ClaimCheckResult;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.sp.SpUtil;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileManager {
    private static final String TAG = UploadFileManager.class.getSimpleName();

    /**
     * 常量
     */
    private static final String CLAIMED_MP3_SUFFIX = "mp3";
    /**
     * Sent as the id of every upload-token request in this class, both on the queued OSS path and
     * in uploadFileToOss.
     */
    public static final String OSS_UPLOAD_ID = "temp";
    public static final int MAX_UPLOAD_SIZE = 9;

    /**
     * Single instance created lazily by getInstance; its fields are shared by every caller.
     */
    private static UploadFileManager mInstance = null;

    /**
     * Application context of the context given to the first getInstance call; contexts passed on
     * later calls are ignored, and it is only used for FileUtils.writeFile when an upload begins.
     */
    private final Context mContext;

    /**
     * Request JSON built by uploadToPolyv and read again inside its sign callback, so it holds the
     * body of the most recent uploadToPolyv call.
     */
    private JSONObject mJsonObject;
    /**
     * Thread most recently launched by start; clear interrupts it.
     */
    private Thread mThread;

    /**
     * Queue of pending FileCommon items, static and created together with the singleton;
     * uploadFiles fills it, uploadFile drains it and the success callbacks remove finished items
     * from it.
     */
    private static FileProvider mFileProvider;

    private UploadFileManager(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * Uses double-checked locking, and the FileProvider is created under the same lock, so both
     * exist once the first call returns.
     */
    public static UploadFileManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (UploadFileManager.class) {
                if (mInstance == null) {
                    mInstance = new UploadFileManager(context);
                }
                if (mFileProvider == null) {
                    mFileProvider = new FileProvider();
                }
            }
        }
        return mInstance;
    }

    /**
     * Launches one worker that handles one file; the upload callbacks call start again, so the
     * queue advances one file per start. No thread is started without a provider or while it
     * reports an uploading task.
     */
    public void start() {
        if (mFileProvider == null || mFileProvider.hasUploadingTask()) return;
        mThread = new Thread(new UploadCallable());
        mThread.start();
    }

    /**
     * Runs on the start thread and handles at most one file: it marks the file with state 2 before
     * routing it, and returns quietly when the queue is empty or yields null.
     */
    private void uploadFile() {
        if (mFileProvider == null) return;
        if (mFileProvider.hasNext()) {
            FileCommon fileCommon = mFileProvider.next();
            if (fileCommon == null) return;
            //标识文件已开始上传
            FileUtils.writeFile(mContext, fileCommon.getUri(), null, null);
            fileCommon.setUploadState(2);
            // Videos go to uploadVideoToOSS only when the org setting exists and its videoProvide
            // is exactly "ossvideo"; a missing setting or any other value sends them to
            // uploadToPolyv. processSingleFile applies the same test when choosing type 20 or 2,
            // so the stored type matches this route as long as the setting does not change in
            // between.
            if (fileCommon.getMimeType().startsWith("video/")) {
                if (OrgSettingUtil.Companion.getInstance().getOrgSettingResp() != null
                        && TextUtils.equals(OrgSettingUtil.Companion.getInstance().getOrgSettingResp().videoProvide, "ossvideo")){
                    uploadVideoToOSS(fileCommon);
                } else {
                    uploadToPolyv(fileCommon);
                }
            } else {
                uploadToOss(fileCommon);
            }
        }
    }

    /**
     * 上传到保利威
     *
     * @param fileCommon 文件info
     */
    private void uploadToPolyv(FileCommon fileCommon) {
        // Works in two steps: fetch a sign from the server on an IO thread, then in onNext hand
        // the local file at getLocation, with the returned token, sign and state, to
        // DataService.uploadVideoToPolyv, which reports through PolyvCallBack.
        if (fileCommon == null) return;

        try {
            // Title, tag and desc are sent empty; the same JSON string goes into the sign request
            // and later into the upload call.
            mJsonObject = new JSONObject();
            mJsonObject.put("title", "");
            mJsonObject.put("tag", "");
            mJsonObject.put("desc", "");
        } catch (JSONException e) {
            YXTLog.e(TAG, "Get jsonrpc exception: " + e.getMessage());
        }

        if (mJsonObject == null) return;

        File file = new File(fileCommon.getLocation());
        GetPolyvSignRequest request = new GetPolyvSignRequest();
        request.setCataid(SpUtil.INSTANCE.getCataId());
        request.setJsonrpc(mJsonObject.toString());
        RetrofitHelper.getService().getPolyvSign(request).subscribeOn(Schedulers.io()).subscribe(new Observer<GetPolyvSignResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(GetPolyvSignResponse getPolyvSignResponse) {
                // A null sign response ends the flow here without any event.
                if (getPolyvSignResponse == null) return;
                DataService.getService().uploadVideoToPolyv(getPolyvSignResponse.getToken(), mJsonObject.toString(), file, getPolyvSignResponse.getSign(), getPolyvSignResponse.getState(), fileCommon.getMimeType(), new PolyvCallBack(fileCommon));
            }

            @Override
            public void onError(Throwable throwable) {
                // Failing to get the sign sets state 3, the value every failure path here uses,
                // and posts the error message as the event payload.
                YXTLog.i(TAG, "Get polyv sign failed: " + throwable.getMessage());
                fileCommon.setUploadState(3);
                UploadFileEvent event = new UploadFileEvent(throwable.getMessage(), fileCommon);
                EventBus.getDefault().post(event);
                FileUtils.deleteFile(fileCommon.getLocation());
                start();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Token observer shared by uploadVideoToOSS and uploadToOss; only the token endpoint differs
     * between those two routes.
     */
    private Observer<TokenResp> getOssTokenObserver(FileCommon fileCommon) {
        return new Observer<TokenResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(TokenResp tokenResp) {
                // A null response or a missing stsToken returns without an event or a follow-up
                // start.
                if (tokenResp == null) return;
                TokenResp.StsToken stsToken = tokenResp.stsToken;
                if (stsToken == null) return;
                // Credentials, bucket, region, provider and expiry all come from the token; the
                // host is chosen by getHost.
                UploadToOssManager manager = new UploadToOssManager(stsToken.accessKeyId, stsToken.accessKeySecret, stsToken.stsToken, stsToken.uploadPath, stsToken.bucket, getHost(stsToken),stsToken.provider,stsToken.region,stsToken.expire);
                // The same tag string is what cancelUpload looks for when cancelling calls.
                manager.setRequestTag("file_upload_tag");
                // Only the local path and the MIME type are passed; the remaining arguments are
                // left null.
                manager.uploadFile(fileCommon.getLocation(), null, null, null, null,fileCommon.getMimeType(), null, new UploadCallBack() {
                    @Override
                    public void success(String path, String url, ArrayList<Map<String, Object>> urls) {
                        // The event payload is a JSON string, e.g.
                        // {"path":"p","url":"u","upload_token":"t"} for those three values.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("path", path);
                            jsonObject.put("url", url);
                            jsonObject.put("upload_token", stsToken.stsToken);
                            // The file leaves the queue before start is called, so start can pick
                            // up the next one.
                            if (mFileProvider != null) {
                                mFileProvider.removeFile(fileCommon);
                            }
                            fileCommon.setUploadState(0);
                            UploadFileEvent event = new UploadFileEvent(jsonObject.toString(), fileCommon);
                            EventBus.getDefault().post(event);
                            //删除原先文件
                            FileUtils.deleteFile(fileCommon.getLocation());
                            //继续启动下一个文件
                            start();
                        } catch (JSONException e) {
                            YXTLog.e(TAG, "Get upload file to OSS exception: " + e.getMessage());
                            UploadFileEvent event = new UploadFileEvent(e.getMessage(), fileCommon);
                            EventBus.getDefault().post(event);
                        }
                    }

                    @Override
                    public void failed(Integer code, String msg) {
                        fileCommon.setUploadState(3);
                        UploadFileEvent event = new UploadFileEvent(msg, fileCommon);
                        EventBus.getDefault().post(event);
                        FileUtils.deleteFile(fileCommon.getLocation());
                        start();
                    }
                });
            }

            @Override
            public void onError(Throwable throwable) {
                // A token failure is handled like an upload failure, so the queue keeps moving.
                YXTLog.i(TAG, "Get oss token failed: " + throwable.getMessage());
                fileCommon.setUploadState(3);
                UploadFileEvent event = new UploadFileEvent(throwable.getMessage(), fileCommon);
                EventBus.getDefault().post(event);
                FileUtils.deleteFile(fileCommon.getLocation());
                start();
            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * 上传到网校云视频
     *
     * @param fileCommon FileCommon
     */
    public void uploadVideoToOSS(FileCommon fileCommon) {
        if (fileCommon == null) return;

        // Uses the video-specific token endpoint with an empty BasicReq; the rest of the flow is
        // the shared OSS observer.
        RetrofitHelper.getService().getVideoUploadToken(new BasicReq()).subscribeOn(Schedulers.io()).subscribe(getOssTokenObserver(fileCommon));
    }

    /**
     * 上传到OSS
     *
     * @param fileCommon FileCommon
     */
    private void uploadToOss(FileCommon fileCommon) {
        // Requests a general upload token with id OSS_UPLOAD_ID and continues in the shared OSS
        // observer.
        if (fileCommon == null) return;

        UploadTokenReq req = new UploadTokenReq();
        req.id = OSS_UPLOAD_ID;

        RetrofitHelper.getService().getUploadToken(req).subscribeOn(Schedulers.io()).subscribe(getOssTokenObserver(fileCommon));
    }

    /**
     * 取消上传
     */
    public void cancelUpload() {
        // Cancels by tag on DataService's OkHttp client: queued and running calls whose request
        // tag equals "file_upload_tag" are cancelled, other calls are left alone, and without a
        // client nothing happens.
        OkHttpClient okHttpClient = DataService.getService().getHttpClient();
        if (okHttpClient == null) {
            return;
        }
        //取消排列队列中的
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (call == null) {
                continue;
            }
            if ("file_upload_tag".equals(call.request().tag())) {
                call.cancel();
            }
        }
        //取消执行运行中的
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (call == null) {
                continue;
            }
            if ("file_upload_tag".equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Stops work in order: cancel tagged network calls, interrupt the worker thread, then finish
     * the provider. The interrupt only has an effect if it arrives before UploadCallable checks
     * the flag, because that check happens once at the start of run.
     */
    public void clear() {
        cancelUpload();
        if (mThread != null) {
            mThread.interrupt();
        }
        if (mFileProvider != null) {
            mFileProvider.finish();
        }
    }

    /**
     * 获取domain
     *
     * @param resp TokenResp
     * @return domain
     */
    private static String getHost(TokenResp.StsToken resp) {
        // A non-empty accelerateDomain wins; otherwise the host is bucket.region.domain, with
        // "aliyuns.com" when domain is empty. Example: bucket "b", region "r" and empty domain and
        // accelerateDomain give "b.r.aliyuns.com".
        if (resp == null) return null;
        if (!TextUtils.isEmpty(resp.accelerateDomain)) return resp.accelerateDomain;
        return resp.bucket + "." + resp.region + "." + (TextUtils.isEmpty(resp.domain) ? "aliyuns.com" : resp.domain);
    }

    public FileProvider getFileProvider() {
        return mFileProvider;
    }

    /**
     * Body of the thread started by start; it checks the interrupt flag once and then runs
     * uploadFile.
     */
    private class UploadCallable implements Runnable {

        public UploadCallable() {

        }

        @Override
        public void run() {
            if (!Thread.currentThread().isInterrupted()) {
                uploadFile();
            }
        }
    }

    /**
     * OkHttp callback for the video upload; it keeps the FileCommon it reports on, and both
     * outcomes end by deleting the local copy and calling start.
     */
    private class PolyvCallBack implements Callback {
        private FileCommon fileCommon;

        public PolyvCallBack(FileCommon fileCommon) {
            this.fileCommon = fileCommon;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            YXTLog.i(TAG, "Upload video to polyv failed: " + e);
            fileCommon.setUploadState(3);
            UploadFileEvent event = new UploadFileEvent(e.getMessage(), fileCommon);
            EventBus.getDefault().post(event);
            FileUtils.deleteFile(fileCommon.getLocation());
            start();
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (!response.isSuccessful()) {
                YXTLog.i(TAG, "Upload video to polyv failed: " + response);
                fileCommon.setUploadState(3);
                UploadFileEvent event = new UploadFileEvent(response.message(), fileCommon);
                EventBus.getDefault().post(event);
                response.close();
                FileUtils.deleteFile(fileCommon.getLocation());
                start();
                return;
            }
            YXTLog.i(TAG, "Upload video to polyv success: " + response);
            if (mFileProvider != null) {
                // Removing the file from the queue before start lets the next queued file be
                // picked.
                mFileProvider.removeFile(fileCommon);
            }
            fileCommon.setUploadState(0);
            // The response body text, read once here, becomes the event payload.
            UploadFileEvent event = new UploadFileEvent(response.body().string(), fileCommon);
            EventBus.getDefault().post(event);
            FileUtils.deleteFile(fileCommon.getLocation());
            start();
        }
    }

    /**
     * 上传文件到OSS
     * @param filePath 文件地址
     * @param type 文件类型
     */
    public void uploadFileToOss(String filePath, int type, EnterClassManager.UploadFileListener listener) {
        // Convenience overload that passes no content type and no object name.
        uploadFileToOss(filePath, type, null, null,listener);
    }

    /**
     * 上传文件到OSS
     * @param filePath 文件地址
     * @param type 文件类型
     * @param contentType contentType
     * @param objectName objectName
     */
    public void uploadFileToOss(String filePath, int type, String contentType, String objectName, EnterClassManager.UploadFileListener listener) {
        // An empty path returns at once without calling the listener; otherwise a general upload
        // token is requested and handled by uploadFileTokenObserver.
        if (TextUtils.isEmpty(filePath)) return;
        UploadTokenReq uploadTokenReq = new UploadTokenReq();
        uploadTokenReq.id = OSS_UPLOAD_ID;
        RetrofitHelper.getService().getUploadToken(uploadTokenReq).subscribeOn(Schedulers.io()).subscribe(uploadFileTokenObserver(filePath, type, contentType, objectName,listener));
    }

    /**
     * Unlike the queued path, results go only to the listener: no events are posted, the queue is
     * untouched and no file is deleted. Null token parts are reported as failures with a null
     * code.
     */
    private Observer<TokenResp> uploadFileTokenObserver(String filePath, int type, String contentType, String objectName, EnterClassManager.UploadFileListener listener) {
        return new Observer<TokenResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(TokenResp tokenResp) {
                if (tokenResp == null) {
                    YXTLog.i(TAG, "Get upload token failed. response is null");
                    if (listener != null) {
                        listener.failed(null, "Get token failed: empty response");
                    }
                    return;
                }
                TokenResp.StsToken stsToken = tokenResp.stsToken;
                if (stsToken == null) {
                    YXTLog.i(TAG, "Get upload token failed. stsToken is null");
                    if (listener != null) {
                        listener.failed(null, "Get token failed: empty stsToken");
                    }
                    return;
                }
                UploadToOssManager manager = new UploadToOssManager(stsToken.accessKeyId, stsToken.accessKeySecret, stsToken.stsToken, stsToken.uploadPath, stsToken.bucket, getHost(stsToken),stsToken.provider,stsToken.region,stsToken.expire);
                manager.setRequestTag("file_upload_tag");
                // type picks the upload: 1 uploads the single path with the given content type and
                // object name, 30 passes the path to uploadFiles, and any other value starts
                // nothing, so the listener is never called.
                switch (type) {
                    case 1:
                        manager.uploadFile(filePath, null, contentType, objectName,null, null, null, new UploadCallBack() {
                            @Override
                            public void success(String path, String url, ArrayList<Map<String, Object>> urls) {
                                YXTLog.i(TAG, "Upload single file success.");
                                if (listener != null) {
                                    // The single upload reports the object path returned by the
                                    // upload.
                                    listener.success(stsToken.stsToken, path, url, type, urls);
                                }
                            }

                            @Override
                            public void failed(Integer code, String msg) {
                                YXTLog.i(TAG, "Upload single file failed. errorCode: " + code + ",errorMessage: " + msg);
                                if (listener != null) {
                                    listener.failed(code, msg);
                                }
                            }
                        });
                        break;
                    case 30:
                        manager.uploadFiles(filePath, new UploadCallBack() {
                            @Override
                            public void success(String path, String url, ArrayList<Map<String, Object>> urls) {
                                YXTLog.i(TAG, "Upload multiple file success.");
                                if (listener != null) {
                                    // The multi-file case reports the token's uploadPath instead
                                    // of a per-file path; per-file details arrive in urls.
                                    listener.success(stsToken.stsToken, stsToken.uploadPath, url, type, urls);
                                }
                            }

                            @Override
                            public void failed(Integer code, String msg) {
                                YXTLog.i(TAG, "Upload multiple file failed. errorCode: " + code + ",errorMessage: " + msg);
                                if (listener != null) {
                                    listener.failed(code, msg);
                                }
                            }
                        });
                        break;
                }
            }

            @Override
            public void onError(Throwable throwable) {
                YXTLog.i(TAG, "Get pb token failed: " + throwable);
                if (listener != null) {
                    // Token errors reach the listener with a null code and the throwable's
                    // message.
                    listener.failed(null, "Get token failed: " + throwable.getMessage());
                }
            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * 文件处理完成回调
     */
    public interface OnFilesProcessedListener {
        /**
         * Receives the accepted files after they have been queued and start has been called.
         */
        void onFilesProcessed(List<FileCommon> fileCommonList);
    }

    /**
     * 检测 Intent 携带的多选文件数量是否超过上限。
     *
     * <p>若超限则弹出提示并返回 true，调用方应中止后续处理。
     *
     * @param context    用于弹窗
     * @param intent     选择结果
     * @param maxFileNum 允许的最大文件数
     * @return true 表示超限（已弹窗，调用方应终止）
     */
    public static boolean isOverMaxFileNum(Context context, Intent intent, int maxFileNum) {
        // Only ClipData items are counted, so a single-Uri result never exceeds the limit.
        // Example: 10 items with maxFileNum 9 show the dialog and return true; exactly 9 return
        // false.
        if (intent == null) return false;
        ClipData clipData = intent.getClipData();
        if (clipData != null && clipData.getItemCount() > maxFileNum) {
            DialogUtil.INSTANCE.showConfirmDialog(context,
                    context.getString(R.string.limit_upload_limit_files, maxFileNum));
            return true;
        }
        return false;
    }

    /**
     * 处理文件选择结果：读取 Intent 中的单个或多个 Uri，经过 MP3 内容校验与大小限制检测后，
     * 写入上传队列并启动上传，最后在主线程回调 {@link OnFilesProcessedListener}。
     *
     * <p>文件读取（{@code ContentResolver.query}、{@code getType}、{@code getDuration} 等）
     * 在后台线程执行，仅把入队与回调 post 回主线程。</p>
     *
     * @param context          上下文
     * @param data             选择结果 Intent
     * @param parentDirId      父目录 id，null 表示顶层
     * @param maxUploadSize    上传大小上限（字节）
     * @param generateMyId     是否为每个文件生成 myid
     * @param genFrom          文件来源，0 表示不覆盖
     * @param listener         处理完成回调（主线程）；没有可上传的文件时不回调
     */
    public static void uploadFiles(Context context, Intent data, String parentDirId,
                                   long maxUploadSize, boolean generateMyId, int genFrom,
                                   OnFilesProcessedListener listener) {
        // A null Intent is answered at once, on the calling thread, with an empty list.
        if (data == null) {
            if (listener != null) listener.onFilesProcessed(Collections.emptyList());
            return;
        }
        // 仅收集 Uri 列表，文件读取/构建放到后台线程
        List<Uri> uriList = new ArrayList<>();
        // ClipData wins when present; otherwise the single data Uri is used, which may be null and
        // is then skipped by processSingleFile.
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uriList.add(clipData.getItemAt(i).getUri());
            }
        } else {
            uriList.add(data.getData());
        }
        YXTLog.i(TAG, "uploadFiles read off main, count=" + uriList.size());
        new Thread(() -> {
            List<FileCommon> fileCommons = new ArrayList<>();
            for (Uri uri : uriList) {
                try {
                    // Each Uri is guarded on its own, so an exception for one file is logged and
                    // the remaining files are still processed.
                    processSingleFile(context, uri, fileCommons, parentDirId, maxUploadSize, generateMyId, genFrom);
                } catch (Exception e) {
                    YXTLog.e(TAG, "processSingleFile failed", e);
                }
            }
            // When every file was rejected nothing is queued, started or reported.
            if (fileCommons.isEmpty()) return;
            new Handler(Looper.getMainLooper()).post(() -> {
                // The queue must be set before start, or start finds nothing to upload;
                // getInstance also creates the singleton here if needed. Queuing and starting
                // happen even when the listener is skipped.
                getInstance(context).getFileProvider().setQueue(fileCommons);
                getInstance(context).start();
                // The listener is skipped when an Activity context finished during the background
                // work.
                if (listener != null && isActivityAlive(context)) {
                    listener.onFilesProcessed(fileCommons);
                } else if (listener != null) {
                    YXTLog.w(TAG, "uploadFiles skip ui callback, activity gone");
                }
            });
        }).start();
    }

    /** Activity 是否仍存活（未销毁），非 Activity（如 Application）直接视为存活 */
    private static boolean isActivityAlive(Context context) {
        // Only Activity contexts can be gone; any other context counts as alive.
        if (!(context instanceof Activity)) return true;
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /** 处理单个 Uri：过滤/大小检测，通过则追加到 fileCommons */
    private static void processSingleFile(Context context, Uri uri, List<FileCommon> fileCommons,
                                          String parentDirId, long maxUploadSize, boolean generateMyId, int genFrom) {
        // Rejects a file by returning without adding it. Checks run in order: size limit, name
        // cleanup, MP3 content check; an accepted file gets a corrected suffix and a new
        // FileCommon with state 1.
        if (uri == null) return;
        String mimeType = context.getContentResolver().getType(uri);
        long size = FileUtils.getFileSize(context, uri);

        // Size is tested before anything else is read. The dialog shows the byte limit in whole
        // MB, e.g. 104857600 / 1048576 = 100, and is posted to the main thread because this runs
        // on the worker thread of uploadFiles.
        if (FileUtils.isOverFileSize(size, mimeType, maxUploadSize, 20971520L)) {
            final long maxMb = maxUploadSize / 1048576L;
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                if (!isActivityAlive(context)) {
                    YXTLog.w(TAG, "skip oversize dialog, activity gone");
                    return;
                }
                YxtDialogUtil.showOverFileSizeDialog(context, mimeType, maxMb);
            });
            return;
        }

        // 获取原始文件名
        String originalFileName = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // try-with-resources closes the cursor; any query error is logged and leaves the name
            // null.
            try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    originalFileName = cursor.getString(nameIndex);
                }
            }
        } catch (Exception e) {
            YXTLog.e(TAG, "Error getting file info: " + e.getMessage());
        }
        // Keeping only the last path segment and refusing "." and ".." keeps the destination File
        // built below directly inside getFilesDir.
        originalFileName = lastNameSegment(originalFileName);
        if (".".equals(originalFileName) || "..".equals(originalFileName)) {
            YXTLog.e(TAG, "Invalid file name: " + originalFileName);
            return;
        }
        // A name ending in .mp3 must pass the content check; a rejection shows a message and drops
        // the file.
        if (!passesClaimedMp3ContentCheck(context, uri, originalFileName)) return;

        // 修正文件后缀，使其与 mimeType 一致
        if (!TextUtils.isEmpty(originalFileName)) {
            // The extension is replaced when FileSuffix does not accept it for the MIME type, e.g.
            // a video named "clip.xyz" becomes "clip.mp4", and a name with no dot, "clip", also
            // becomes "clip.mp4"; audio gets ".mp3". Other MIME types keep their names.
            if (mimeType.startsWith("video/") && !FileSuffix.isVideo(originalFileName)) {
                int index = originalFileName.lastIndexOf(".");
                originalFileName = originalFileName.substring(0, index < 0 ? originalFileName.length() : index) + ".mp4";
            } else if (mimeType.startsWith("audio/") && !FileSuffix.isAudio(originalFileName)) {
                int index = originalFileName.lastIndexOf(".");
                originalFileName = originalFileName.substring(0, index < 0 ? originalFileName.length() : index) + ".mp3";
            }
        }

        // The location is the app's files directory plus the final name; the upload methods read
        // the file from this path and delete it when done.
        File des = new File(context.getFilesDir(), originalFileName);
        int duration = (int) FileUtils.getDuration(context, uri);
        //处理需要上传的文件
        FileCommon fileCommon = new FileCommon();
        fileCommon.setUri(uri);
        // myid is the current time in milliseconds, as a string.
        if (generateMyId) {
            fileCommon.setMyid(String.valueOf(System.currentTimeMillis()));
        }
        fileCommon.setName(originalFileName);
        fileCommon.setLocation(des.getAbsolutePath());
        fileCommon.setSize(size);
        fileCommon.setCreateTime(System.currentTimeMillis());
        fileCommon.setMimeType(mimeType);
        fileCommon.setParentDirId(parentDirId);
        fileCommon.setUploadState(1);
        fileCommon.setDuration(duration);
        //视频需要区分是上传至保利威，还是OSS
        if (mimeType.startsWith("video/")) {
            // Type 20 or 2 follows the same org-setting test uploadFile uses for routing videos;
            // every non-video file gets type 1.
            if (OrgSettingUtil.Companion.getInstance().getOrgSettingResp() != null
                    && TextUtils.equals(OrgSettingUtil.Companion.getInstance().getOrgSettingResp().videoProvide, "ossvideo")){
                fileCommon.setType(20);
            } else {
                fileCommon.setType(2);
            }
        } else {
            fileCommon.setType(1);
        }
        // 调用方声明了来源时覆盖
        if (genFrom != 0) {
            fileCommon.setGenFrom(genFrom);
        }
        fileCommons.add(fileCommon);
    }

    /** 只保留文件名中最后一个路径分隔符之后的部分 */
    private static String lastNameSegment(String name) {
        // Example: in a/b\c.mp3 the '/' is at 1 and the '\' at 3, so the larger index 3 gives
        // "c.mp3". Null or empty names are returned unchanged.
        if (TextUtils.isEmpty(name)) return name;
        int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return index < 0 ? name : name.substring(index + 1);
    }

    /**
     * Context-bound entry: the stream comes from the ContentResolver, and a rejection shows a
     * toast and writes a log line.
     */
    public static boolean passesClaimedMp3ContentCheck(
            Context context,
            Uri uri,
            String originalFileName
    ) {
        return passesClaimedMp3ContentCheck(
                originalFileName,
                () -> openClaimedMp3(context, uri),
                result -> rejectClaimedMp3(context, originalFileName, result)
        );
    }

    /**
     * Supplier.get cannot throw checked exceptions, so the IOException is wrapped; readClaimedMp3
     * catches it and treats the file as unreadable.
     */
    private static InputStream openClaimedMp3(Context context, Uri uri) {
        try {
            return context.getContentResolver().openInputStream(uri);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Names not ending in .mp3 pass without opening the stream. For a claimed MP3 only an Allowed
     * result passes; any other result goes to the rejection consumer, when one is given, and
     * returns false.
     */
    static boolean passesClaimedMp3ContentCheck(
            String originalFileName,
            Supplier<InputStream> inputStreamSupplier,
            Consumer<Mp3ClaimCheckResult> rejectionConsumer
    ) {
        if (!isClaimedMp3DisplayName(originalFileName)) return true;

        Mp3ClaimCheckResult result = readClaimedMp3(inputStreamSupplier);
        if (result instanceof Mp3ClaimCheckResult.Allowed) return true;

        if (rejectionConsumer != null) rejectionConsumer.accept(result);
        return false;
    }

    /**
     * Failing to open the stream, or getting a null one, yields Unreadable instead of an
     * exception; an opened stream is always closed after the check.
     */
    private static Mp3ClaimCheckResult readClaimedMp3(Supplier<InputStream> inputStreamSupplier) {
        InputStream inputStream;
        try {
            inputStream = inputStreamSupplier.get();
        } catch (Exception e) {
            return Mp3ClaimCheckResult.Unreadable.INSTANCE;
        }
        if (inputStream == null) {
            return Mp3ClaimCheckResult.Unreadable.INSTANCE;
        }

        try {
            return Mp3ClaimCheck.check(inputStream);
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
                // 关闭内容输入流失败不影响是否允许上传。
            }
        }
    }

    /**
     * A dot at index 0 does not count, so ".mp3" is not a claimed MP3, while "song.MP3" is,
     * because the suffix comparison ignores case.
     */
    private static boolean isClaimedMp3DisplayName(String originalFileName) {
        if (originalFileName == null || originalFileName.isEmpty()) return false;
        int index = originalFileName.lastIndexOf(".");
        if (index <= 0) return false;
        return CLAIMED_MP3_SUFFIX.equalsIgnoreCase(originalFileName.substring(index + 1));
    }

    private static void rejectClaimedMp3(
            Context context,
            String originalFileName,
            Mp3ClaimCheckResult result
    ) {
        // Without a message resource or a context no toast is shown, but the log line is still
        // written.
        Integer msgResId = result.messageResId();
        if (msgResId != null && context != null) {
            String msg;
            if (result instanceof Mp3ClaimCheckResult.RejectedFormat) {
                msg = context.getString(
                        msgResId,
                        ((Mp3ClaimCheckResult.RejectedFormat) result).getFormatName()
                );
            } else {
                msg = context.getString(msgResId);
            }
            // The toast is posted to the main thread with the application context because this can
            // run on the background thread of uploadFiles.
            Context appContext = context.getApplicationContext();
            new android.os.Handler(android.os.Looper.getMainLooper())
                    .post(() -> ToastUtil.showShort(appContext, msg));
        }
        YXTLog.e(TAG, claimedMp3RejectionLog(originalFileName, result));
    }

    /**
     * Example: "a.mp3" with NotMp3 gives "Claimed MP3 rejected, not mp3, suffix=.mp3"; any result
     * other than RejectedFormat and NotMp3 is logged as a read failure.
     */
    static String claimedMp3RejectionLog(String originalFileName, Mp3ClaimCheckResult result) {
        String fileSuffix = claimedMp3Suffix(originalFileName);
        if (result instanceof Mp3ClaimCheckResult.RejectedFormat) {
            return "Claimed MP3 rejected, format="
                    + ((Mp3ClaimCheckResult.RejectedFormat) result).getFormatName()
                    + ", suffix=." + fileSuffix;
        }
        if (result instanceof Mp3ClaimCheckResult.NotMp3) {
            return "Claimed MP3 rejected, not mp3, suffix=." + fileSuffix;
        }
        return "Claimed MP3 rejected, read failed, suffix=." + fileSuffix;
    }

    /**
     * Returns the text after the last dot, or "" for null, no dot or a trailing dot, e.g. "a."
     * gives "".
     */
    private static String claimedMp3Suffix(String originalFileName) {
        if (originalFileName == null) return "";
        int index = originalFileName.lastIndexOf(".");
        if (index < 0 || index >= originalFileName.length() - 1) return "";
        return originalFileName.substring(index + 1);
    }
}
