/*
 * The app's callback-style requests to its backend, beside the Retrofit services: account checks
 * (phone, SMS code, password, phone binding, scan-to-login cancel, device unbinding), class and
 * browse records, homework submission and video uploads. Each request is a POST to
 * "<server>/api/<name>" with a JSON body carrying the access token; the answer is the server's
 * envelope {"code", "msg", "obj"}. Homework and video results are announced as broadcasts that
 * the web pages' hosts listen to: "zy_submit_succ"/"zy_submit_fail" (extra "finish_editor"),
 * "punch_clock_request_success"/"_fail" (extra "punch_clock_request"), "get_token_success"
 * (extras "token", "sign", "state") and "send_video_success" (extra "sendSuccess").
 */
package cn.briretix.yxt.http.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import cn.briretix.yxt.base.constant.YxtBroadcast;
import cn.briretix.yxt.http.base.HttpConfig;
import cn.briretix.yxt.util.app.YxtAppUtil;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.sp.SpUtil;
import com.briretix.util.BriretixProp;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DataService {

    private static final String TAG = "DataService";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType OCTET = MediaType.parse("application/octet-stream");
    /** Tag of upload calls, so UploadFileManager can cancel them. */
    private static final String FILE_UPLOAD_TAG = "file_upload_tag";

    /** The video upload credentials of the last getPolyvSign. */
    public static String writetoken;
    public static String sign;
    public static String polyvState;

    private static DataService sService;

    public static synchronized DataService getService() {
        if (sService == null) {
            sService = new DataService();
        }
        return sService;
    }

    /** One answer: the envelope's code (-1 when the request failed) and its payload as text. */
    private interface Result {
        void onResult(int code, String obj, String body);
    }

    public interface CheckUserWithImgCode {
        void success(int code);

        void fail();
    }

    public interface CheckPWDResult {
        void succeed();

        void failed();
    }

    public interface ConflictLiveInter {
        void fail(int code);

        void succeed();
    }

    public interface GetFileInfoResult {
        void miniBoookInfo(String fileInfo, String plistContent);

        void fail();
    }

    public interface ContentInfoCallback {
        void onSuccess(JSONArray array);

        void onFailure();
    }

    public interface GroupMemberResult {
        void onResult(boolean success, boolean isExist);
    }

    public OkHttpClient getHttpClient() {
        return RetrofitHelper.getOkHttpClient();
    }

    private static String url(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String server = BriretixProp.getOem_server();
        if (server == null) {
            server = "";
        }
        if (server.endsWith("/") && path.startsWith("/")) {
            return server + path.substring(1);
        }
        return server.endsWith("/") || path.startsWith("/") ? server + path : server + "/" + path;
    }

    private static JSONObject body(String token, Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", token != null ? token : HttpConfig.token);
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1] == null ? JSONObject.NULL : keyValues[i + 1]);
            }
        } catch (JSONException e) {
            YXTLog.e(TAG, "build body failed", e);
        }
        return json;
    }

    private void post(String path, RequestBody requestBody, Object tag, Callback callback) {
        Request.Builder builder = new Request.Builder().url(url(path)).post(requestBody);
        if (tag != null) {
            builder.tag(tag);
        }
        getHttpClient().newCall(builder.build()).enqueue(callback);
    }

    private void post(String path, JSONObject json, Result result) {
        post(path, RequestBody.create(json.toString(), JSON), null, envelope(path, result));
    }

    private static Callback envelope(String path, Result result) {
        return new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                YXTLog.e(TAG, path + " failed: " + e);
                result.onResult(-1, null, null);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String text = response.body() == null ? "" : response.body().string();
                int code = -1;
                String obj = null;
                try {
                    JSONObject envelope = new JSONObject(text);
                    code = envelope.optInt("code", -1);
                    obj = envelope.has("obj") && !envelope.isNull("obj") ? String.valueOf(envelope.get("obj")) : null;
                } catch (JSONException e) {
                    YXTLog.e(TAG, path + ": answer is no envelope: " + text);
                }
                RetrofitHelper.sessionBroadcast(code);
                result.onResult(code, obj, text);
            }
        };
    }

    private static void broadcast(Intent intent) {
        Context context = YxtAppUtil.getContext();
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    // ---- account ----

    /** Whether phone is free (0) or bound to another account (110002). */
    public void checkMobile(String phone, int userType, CheckUserWithImgCode callback) {
        post("api/checkMobile", body(null, "phone", phone, "userType", userType), (code, obj, body) -> {
            if (code == -1 && body == null) {
                callback.fail();
            } else {
                callback.success(code);
            }
        });
    }

    /**
     * Checks the SMS code; on success the phone-login ticket is kept (SpUtil's PhoneLoginRequest*),
     * which the login and the later auto-login send.
     */
    public void checkSms(String phone, String smsCode, String mobileCode, String deviceId, CheckUserWithImgCode callback) {
        post("api/checkSms", body(null, "phone", phone, "code", smsCode, "mobileCode", mobileCode, "deviceId", deviceId),
                (code, obj, body) -> {
                    if (code == -1 && body == null) {
                        callback.fail();
                        return;
                    }
                    if (code == 0 && obj != null) {
                        try {
                            JSONObject ticket = new JSONObject(obj);
                            SpUtil.INSTANCE.setPhoneLoginRequestNum(ticket.optString("phone", phone));
                            SpUtil.INSTANCE.setPhoneLoginRequestId(ticket.optString("requestId"));
                            SpUtil.INSTANCE.setPhoneLoginRequestToken(ticket.optString("requestToken"));
                        } catch (JSONException e) {
                            YXTLog.e(TAG, "checkSms: bad ticket " + obj);
                        }
                    }
                    callback.success(code);
                });
    }

    /** Whether pwdMd5 is the logged-in user's password. */
    public void checkPWD(String pwdMd5, CheckPWDResult callback) {
        post("api/checkPWD", body(null, "password", pwdMd5), (code, obj, body) -> {
            if (code == 0) {
                callback.succeed();
            } else {
                callback.failed();
            }
        });
    }

    /** Binds phone (checked with smsCode) to the account; the caller reads the answer itself. */
    public void bindPhone(String token, String phone, String smsCode, String mobileCode, Callback callback) {
        JSONObject json = body(token, "phone", phone, "code", smsCode, "mobileCode", mobileCode);
        post("api/bindPhone", RequestBody.create(json.toString(), JSON), null, callback);
    }

    /** Unbinds this device from the account and ends the session (at logout). */
    public void unBindDevice(String token) {
        post("api/unBindDevice", body(token), (code, obj, body) -> YXTLog.i(TAG, "unBindDevice: " + code));
    }

    /** Cancels a scan-to-login request. */
    public void cancelLogin(String loginCode, ConflictLiveInter callback) {
        post("api/cancelLogin", body(null, "loginCode", loginCode), (code, obj, body) -> {
            if (code == 0) {
                callback.succeed();
            } else {
                callback.fail(code);
            }
        });
    }

    // ---- classes, files, browsing ----

    /** The logged-in student leaves the class. */
    public void delGroup(String token, int groupId) {
        // The class screens hear the outcome: "group del", or "group del fail".
        post("api/delGroup", body(token, "groupId", groupId), (code, obj, body) -> YxtAppUtil.getContext().sendBroadcast(
                new Intent(code == 0 ? "group del" : "group del fail"), YxtBroadcast.getPermissionToken()));
    }

    public void isStudentInGroupWhenGroupIsValid(String token, int studentId, int groupId, GroupMemberResult callback) {
        post("api/isStudentInGroupWhenGroupIsValid", body(token, "studentId", studentId, "groupId", groupId),
                (code, obj, body) -> callback.onResult(code == 0, code == 0 && "true".equals(obj)));
    }

    /** Records that the user opened fileId (type 3: a live class, in meetingId). */
    public void addBrowse(Object fileId, int type, Object meetingId, String token, Object dirId, Object name, int duration) {
        post("api/addBrowse", body(token, "fileId", fileId, "type", type, "meetingId", meetingId, "dirId", dirId,
                "name", name, "duration", duration), (code, obj, body) -> YXTLog.i(TAG, "addBrowse: " + code));
    }

    /** The current records of the files ids. */
    public void fetchContentInfoByIds(String token, JSONArray ids, ContentInfoCallback callback) {
        post("api/fetchContentInfoByIds", body(token, "ids", ids), (code, obj, body) -> {
            try {
                if (code == 0 && obj != null) {
                    callback.onSuccess(new JSONArray(obj));
                    return;
                }
            } catch (JSONException e) {
                YXTLog.e(TAG, "fetchContentInfoByIds: not a list " + obj);
            }
            callback.onFailure();
        });
    }

    /** The record of a mini book and the text of its info.plist (at infoPlistPath on the server). */
    public void getMiniBookInfo(String fileId, String infoPlistPath, GetFileInfoResult callback) {
        post("api/getMiniBookInfo", body(null, "fileId", fileId), (code, obj, body) -> {
            if (code != 0 || obj == null) {
                callback.miniBoookInfo(null, null);
                return;
            }
            Request request = new Request.Builder().url(url(infoPlistPath)).build();
            getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    callback.miniBoookInfo(obj, null);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    try {
                        callback.miniBoookInfo(obj, response.isSuccessful() && response.body() != null ? response.body().string() : null);
                    } finally {
                        response.close();
                    }
                }
            });
        });
    }

    /** Sends a request a web page asks for (url absolute or on the server); the answer is only logged. */
    public void sendRequestFromWeb(String url, String json) {
        post(url, RequestBody.create(json, JSON), null, envelope(url, (code, obj, body) -> YXTLog.i(TAG, "sendRequestFromWeb " + url + ": " + code)));
    }

    // ---- homework ----

    private static void submitResult(boolean success, String answer) {
        Intent intent = new Intent(success ? "zy_submit_succ" : "zy_submit_fail");
        intent.putExtra("finish_editor", answer);
        broadcast(intent);
    }

    /** Submits a homework packed in the zip at zipPath, with the page's params. */
    public void submitHomeWork(String token, String zipPath, String params) {
        File zip = new File(zipPath);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("access_token", token == null ? "" : token)
                .addFormDataPart("params", params == null ? "" : params)
                .addFormDataPart("file", zip.getName(), RequestBody.create(zip, OCTET))
                .build();
        post("api/submitHomeWork", body, FILE_UPLOAD_TAG, envelope("api/submitHomeWork",
                (code, obj, text) -> submitResult(code == 0, text)));
    }

    /**
     * Submits a homework whose files are already in the object storage (ossPath): requireUrl is the
     * endpoint of the kind of submission ("zuoye/tijiao", "zuoye/pigai", ...).
     */
    public void submitHomeWork2(String requireUrl, String ossPath, String uploadJson, String commands, String fileId) {
        JSONObject json = body(null, "ossPath", ossPath, "uploadJson", uploadJson, "commands", commands, "fileId", fileId);
        try {
            if (!TextUtils.isEmpty(uploadJson)) {
                JSONObject params = new JSONObject(uploadJson);
                JSONArray names = params.names();
                for (int i = 0; names != null && i < names.length(); i++) {
                    String key = names.getString(i);
                    if (!json.has(key)) {
                        json.put(key, params.get(key));
                    }
                }
            }
        } catch (JSONException e) {
            YXTLog.w(TAG, "submitHomeWork2: uploadJson is no object");
        }
        post(requireUrl, json, (code, obj, text) -> submitResult(code == 0, text));
    }

    /** Checks in a recommended homework (the plist of the check-in and the page's params). */
    public void punch_clock_request(String token, String url, File plistFile, String params) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("access_token", token == null ? "" : token)
                .addFormDataPart("params", params == null ? "" : params);
        if (plistFile != null && plistFile.exists()) {
            builder.addFormDataPart("file", plistFile.getName(), RequestBody.create(plistFile, OCTET));
        }
        post(url, builder.build(), FILE_UPLOAD_TAG, envelope(url, (code, obj, text) -> {
            Intent intent = new Intent(code == 0 ? "punch_clock_request_success" : "punch_clock_request_fail");
            intent.putExtra("punch_clock_request", text);
            broadcast(intent);
        }));
    }

    // ---- video uploads ----

    private static void videoResult(String result) {
        Intent intent = new Intent("send_video_success");
        intent.putExtra("sendSuccess", result);
        broadcast(intent);
    }

    private static String failure(int code) {
        return "{\"code\":" + code + "}";
    }

    /** Asks for video upload credentials; they are kept here and sent in the "get_token_success" broadcast. */
    public void getPolyvSign() {
        post("api/getPolyvSign", body(null), (code, obj, text) -> {
            if (code != 0 || obj == null) {
                YXTLog.e(TAG, "getPolyvSign failed: " + code);
                videoResult(failure(code));
                return;
            }
            try {
                JSONObject credentials = new JSONObject(obj);
                writetoken = credentials.optString("token");
                sign = credentials.optString("sign");
                polyvState = credentials.optString("state");
                Intent intent = new Intent("get_token_success");
                intent.putExtra("token", credentials.optString("token"));
                intent.putExtra("sign", credentials.optString("sign"));
                intent.putExtra("state", credentials.optString("state"));
                broadcast(intent);
            } catch (JSONException e) {
                videoResult(failure(-1));
            }
        });
    }

    /** Uploads a homework video with the credentials of getPolyvSign; the result is broadcast. */
    public void sendVideoToPolyv(String writeToken, File file, String videoSign, boolean autoGenFileInfo) {
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("writetoken", writeToken == null ? "" : writeToken)
                .addFormDataPart("sign", videoSign == null ? "" : videoSign)
                .addFormDataPart("state", polyvState == null ? "" : polyvState)
                .addFormDataPart("autoGenFileInfo", String.valueOf(autoGenFileInfo))
                .addFormDataPart("file", file.getName(), RequestBody.create(file, OCTET))
                .build();
        post("api/sendVideoToPolyv", body, FILE_UPLOAD_TAG, envelope("api/sendVideoToPolyv",
                (code, obj, text) -> videoResult(code == 0 && obj != null ? obj : failure(code))));
    }

    /** Uploads a video of the file queue; callback gets the raw answer. */
    public void uploadVideoToPolyv(String token, String json, File file, String videoSign, String state, String mimeType,
                                   Callback callback) {
        MediaType type = mimeType == null ? OCTET : MediaType.parse(mimeType);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("writetoken", token == null ? "" : token)
                .addFormDataPart("JSONRPC", json == null ? "" : json)
                .addFormDataPart("sign", videoSign == null ? "" : videoSign)
                .addFormDataPart("state", state == null ? "" : state)
                .addFormDataPart("file", file.getName(), RequestBody.create(file, type == null ? OCTET : type))
                .build();
        post("api/uploadVideoToPolyv", body, FILE_UPLOAD_TAG, callback);
    }

    /** Saves a video uploaded to the object storage among the user's files; the page hears the result. */
    public void saveVideoFile(String token, String fileName, String path, int size, String type) {
        post("api/saveVideoFile", body(token, "name", fileName, "path", path, "size", size, "type", type),
                (code, obj, text) -> videoResult(code == 0 && obj != null ? obj : failure(code)));
    }

    /** A video uploaded to the object storage that is not saved among the files: the page gets its path. */
    public void notifyUploadVideoSkipSave(String resultPath) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", 0);
            result.put("url", resultPath == null ? JSONObject.NULL : resultPath);
        } catch (JSONException e) {
            YXTLog.e(TAG, "notifyUploadVideoSkipSave", e);
        }
        videoResult(result.toString());
    }
}
