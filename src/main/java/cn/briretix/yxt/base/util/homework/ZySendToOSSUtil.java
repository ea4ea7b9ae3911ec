/*
 * Turns a JSON-array parameter string into a request for a temporary OSS upload credential,
 * uploads the file at filePath with it, and reports the result through OssUtil.SendSucceed.
 * initParam picks a branch by which endpoint string params contains, or by recordType for check-in
 * homework. Each branch builds a teacher, student, fileId-based or generic token request, and each
 * token method fetches on an io thread and observes the result on the main thread. uploadFiles
 * then starts a plain thread that builds an UploadToOssManager from the STS fields, and
 * UploadCallBackImpl allows one re-upload through its own per-upload counter. With a Context and a
 * policy that allows it, HomeworkUploadProgressCoordinator and CustomLoadingDialog drive a loading
 * UI, and the wrapped callback closes it on failure.
 */
package cn.briretix.yxt.base.util.homework;

import android.content.Context;
import android.text.TextUtils;

import cn.briretix.yxt.commonui.dialog.loading.CustomLoadingDialog;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.StudentHomeworkUploadTokenReq;
import cn.briretix.yxt.http.api.request.TeacherHomeworkUploadTokenReq;
import cn.briretix.yxt.http.api.request.UploadTokenByLocationPathReq;
import cn.briretix.yxt.http.api.request.UploadTokenReq;
import cn.briretix.yxt.http.api.response.TokenResp;
import cn.briretix.yxt.http.util.oss.OssUtil;
import cn.briretix.yxt.http.util.oss.UploadCallBack;
import cn.briretix.yxt.http.util.oss.UploadToOssManager;
import cn.briretix.yxt.util.logger.YXTLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作业上传工具类
 *
 * <p>核心职责：</p>
 * <ul>
 *   <li>解析入参，按业务接口标识区分打卡/普通作业、老师/学生</li>
 *   <li>向服务器获取 OSS STS 临时 Token</li>
 *   <li>上传文件到 OSS，失败时重传一次</li>
 *   <li>回调 SendSucceed 通知调用方</li>
 * </ul>
 *
 * <p>入参 JSON 数组中 index 2 为业务参数（zuoyeId、zuoyesId、fileId、recordType 等）。</p>
 */
public class ZySendToOSSUtil {
    private static final String TAG = ZySendToOSSUtil.class.getName();

    public static final int UPLOADIMG = 3;

    // ─── 业务接口标识 ────────────────────────────────────────────────────────
    /** 老师布置/修改作业 */
    public static final String TEACHER_SUBMIT_MODIFY_ZY_URL     = "zuoye/buzhi";
    /** 老师作业批改 */
    public static final String TEACHER_PIGAI_ZY                 = "zuoye/pigai";
    /** 老师追加批改 */
    public static final String TEACHER_PIGAI_ZHUIJIA_ADD        = "zuoye/pigaiAdd";
    /** 老师作业再批改 */
    public static final String TEACHER_ZY_ZAIPIGAI              = "zuoye/zaipigai";
    /** 老师作业再批改追加 */
    public static final String TEACHER_ZY_ZAIPIGAI_ADD          = "zuoye/zaipigaiAdd";
    /** 老师录制答案 */
    public static final String TEACHER_MAKE_MODIFY_ANSWER       = "zuoye/luzhianswer";
    /** 学生提交/修改作业 */
    public static final String STUDENT_SUBMIT_MODITY_ZY         = "zuoye/tijiao";
    /** 学生作业订正 */
    public static final String STUDENT_ZY_DINGZHENG             = "zuoye/dingzheng";
    /** 答疑提交 */
    public static final String STUDENT_ANSWER_TEST              = "yxt/servlet/questions/reviewCorrect";
    /** 老师代学生提交作业 */
    public static final String SUBMIT_HOMEWORK_BY_TEACHER       = "zuoye/tijiaoByTeacher";

    // ─── 打卡作业业务类型 ─────────────────────────────────────────────────────
    /** 重新布置打卡作业 */
    public static final String RECORD_TYPE_REASSIGN_CHECK_IN = "reassignCheckIn";
    /** 修改打卡作业 */
    public static final String RECORD_TYPE_MODIFY_CHECK_IN   = "modifyCheckIn";
    /** 布置打卡作业 */
    public static final String RECORD_TYPE_ASSIGN_CHECK_IN   = "assignCheckIn";

    // ══════════════════════════════════════════════════════════════════════════
    //  公开入口方法
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * 初始化上传参数并触发文件上传（无 UI 控制）
     *
     * @param params     JSON 数组字符串
     * @param filePath   待上传文件路径
     * @param sendSucceed 上传完成回调
     */
    public static void initParam(String params, String filePath, OssUtil.SendSucceed sendSucceed) {
        initParamInternal(params, filePath, null, sendSucceed);
    }

    /**
     * 初始化上传参数并触发文件上传（带 UI 控制）
     *
     * @param params     JSON 数组字符串
     * @param filePath   待上传文件路径
     * @param context    不为空且策略允许时显示上传 Loading
     * @param sendSucceed 上传完成回调
     */
    public static void initParam(String params, String filePath, Context context, OssUtil.SendSucceed sendSucceed) {
        // When the policy rejects these params, the context is dropped, so the call behaves like
        // the context-free overload: no progress UI and no wrapped callback.
        if (!HomeworkUploadLoadingPolicy.isEnabled(params)) {
            context = null;
        }
        // Only a UI-enabled upload gets the wrapper, whose fail() closes the loading UI before the
        // caller's fail() runs.
        initParamInternal(params, filePath, context, context != null ? wrapSendSucceed(sendSucceed) : sendSucceed);
    }

    /**
     * 内部重载，context 为 null 时不显示 Loading
     */
    private static void initParamInternal(String params, String filePath, Context context, OssUtil.SendSucceed sendSucceed) {
        // Empty params end the call at once, and neither succeed nor fail is called back.
        if (TextUtils.isEmpty(params)) {
            return;
        }
        // Runs before any branch, so the loading UI may already be visible while the token request
        // is in flight. Failures that reach the wrapped callback close it again.
        prepareHomeworkUploadProgress(context, params, filePath);
        YXTLog.d(TAG, "作业上传传参 " + params + "\n" + filePath);
        // ── 打卡作业（布置/修改/重新布置）判断 ─────────────────────────────────
        if (isCheckInAssignParams(params)) {
            // Check-in homework is tested first, and by recordType rather than by endpoint
            // substring, so check-in params that also contain an endpoint such as zuoye/buzhi
            // still take this branch.
            try {
                JSONArray jsonArray = new JSONArray(params);
                // Element 2 of the array must hold the business JSON, either as an object or as a
                // JSON string. An array with fewer than three entries throws and ends in the catch
                // below.
                JSONObject paramJson = new JSONObject(jsonArray.get(2).toString());
                String zuoyeId = paramJson.optString("zuoyeId");
                String fileId = paramJson.optString("fileId");
                // optType 0 needs both ids. For example, zuoyeId "12" with an empty fileId gives
                // optType 1. A missing key counts as empty because optString returns an empty
                // string.
                int optType = (TextUtils.isEmpty(zuoyeId) || TextUtils.isEmpty(fileId)) ? 1 : 0;
                YXTLog.i(TAG, "打卡上传 recordType=" + paramJson.optString("recordType")
                        + " optType=" + optType + " zuoyeId=" + zuoyeId + " fileId=" + fileId);
                // contentType 1 is the same value the ordinary assign branch below sends.
                TeacherHomeworkUploadTokenReq teacherHomeworkUploadTokenReq =
                        getTeacherReq(Integer.valueOf(optType), Integer.valueOf(1), zuoyeId, fileId);
                teacherGetUploadToken(teacherHomeworkUploadTokenReq, filePath, context, sendSucceed);
            } catch (Exception e) {
                YXTLog.e(TAG, "Parsing checkIn params failed. " + e);
                // Only this branch and the last one have catch blocks that do anything. Here
                // sendSucceed must be non-null, or the catch itself throws.
                sendSucceed.fail();
            }
        // ── 老师布置/修改作业 ─────────────────────────────────────────────────
        } else if (params.contains(TEACHER_SUBMIT_MODIFY_ZY_URL)) {
            try {
                JSONArray jsonArray = new JSONArray(params);
                JSONObject paramObject = new JSONObject(jsonArray.get(2).toString());
                // The defaults describe a new assignment: optType 1 and no ids.
                int optType = 1;
                String zuoyeId = null;
                String fileId = null;
                // The presence of both keys decides the modify case, even if their values are
                // empty strings. The check-in branch tests emptiness instead.
                if (paramObject.has("zuoyeId") && paramObject.has("fileId")) {
                    zuoyeId = paramObject.optString("zuoyeId");
                    fileId = paramObject.getString("fileId");
                    optType = 0;
                }
                TeacherHomeworkUploadTokenReq teacherHomeworkUploadTokenReq =
                        getTeacherReq(Integer.valueOf(optType), Integer.valueOf(1), zuoyeId, fileId);
                teacherGetUploadToken(teacherHomeworkUploadTokenReq, filePath, context, sendSucceed);
            } catch (Exception e) {
            }
        // ── 老师录制答案 ──────────────────────────────────────────────────────
        } else if (params.contains(TEACHER_MAKE_MODIFY_ANSWER)) {
            try {
                JSONArray jsonArray = new JSONArray(params);
                JSONObject paramObject = new JSONObject(jsonArray.get(2).toString());
                String zuoyeId = paramObject.optString("zuoyeId");
                String fileId = paramObject.optString("fileId");
                // For recorded answers, only fileId decides: an empty or absent value gives
                // optType 1 and any value gives 0. contentType is 2 here instead of the 1 used for
                // assignments.
                int optType = TextUtils.isEmpty(fileId) ? 1 : 0;
                TeacherHomeworkUploadTokenReq teacherHomeworkUploadTokenReq =
                        getTeacherReq(Integer.valueOf(optType), Integer.valueOf(2), zuoyeId, fileId);
                teacherGetUploadToken(teacherHomeworkUploadTokenReq, filePath, context, sendSucceed);
            } catch (Exception e) {
            }
        // ── 学生提交/修改作业 ─────────────────────────────────────────────────
        } else if (params.contains(STUDENT_SUBMIT_MODITY_ZY)) {
            try {
                JSONArray jsonArray = new JSONArray(params);
                JSONObject paramObject = new JSONObject(jsonArray.get(2).toString());
                int optType = 1;
                String zuoyesId = null;
                String fileId = null;
                // Only the fileId key decides the student modify case. zuoyesId is read with
                // optString and may be empty, and in that case getStudentReq leaves the request
                // field unset.
                if (paramObject.has("fileId")) {
                    zuoyesId = paramObject.optString("zuoyesId");
                    fileId = paramObject.optString("fileId");
                    optType = 0;
                }
                StudentHomeworkUploadTokenReq studentHomeworkUploadTokenReq =
                        getStudentReq(optType, zuoyesId, fileId);
                studentGetUploadToken(studentHomeworkUploadTokenReq, filePath, context, sendSucceed);
            } catch (Exception e) {
            }
        // ── 老师批改作业（含追加批改） ──────────────────────────────────────
        } else if (params.contains(TEACHER_PIGAI_ZY) || params.contains(TEACHER_PIGAI_ZHUIJIA_ADD)) {
            // The pigai substring also matches pigaiAdd. Both send optType 0 and contentType 0,
            // and the ids are not checked for emptiness here.
            try {
                JSONArray jsonArray = new JSONArray(params);
                JSONObject paramObject = new JSONObject(jsonArray.get(2).toString());
                String zuoyesId = paramObject.optString("zuoyesId");
                String fileId = paramObject.optString("fileId");
                // The zuoyesId read from params goes into the request's zuoyeId field through
                // getTeacherReq.
                TeacherHomeworkUploadTokenReq teacherHomeworkUploadTokenReq =
                        getTeacherReq(0, 0, zuoyesId, fileId);
                teacherGetUploadToken(teacherHomeworkUploadTokenReq, filePath, context, sendSucceed);
            } catch (Exception e) {
            }
        // ── 学生作业订正 ──────────────────────────────────────────────────────
        } else if (params.contains(STUDENT_ZY_DINGZHENG)) {
            try {
                JSONArray jsonArray = new JSONArray(params);
                JSONObject paramObject = new JSONObject(jsonArray.get(2).toString());
                String zuoyesId = paramObject.optString("zuoyesId");
                String fileId = paramObject.optString("fileId");
                // Same rule as the answer branch: an empty fileId gives optType 1, and any value
                // gives 0.
                int optType = TextUtils.isEmpty(fileId) ? 1 : 0;
                StudentHomeworkUploadTokenReq studentHomeworkUploadTokenReq =
                        getStudentReq(optType, zuoyesId, fileId);
                studentGetUploadToken(studentHomeworkUploadTokenReq, filePath, context, sendSucceed);
            } catch (Exception e) {
            }
        // ── 老师再次批改（含再批改追加） ──────────────────────────────────────
        } else if (params.contains(TEACHER_ZY_ZAIPIGAI_ADD) || params.contains(TEACHER_ZY_ZAIPIGAI)) {
            // Built exactly like the pigai branch, with fixed optType 0 and contentType 0.
            try {
                JSONArray jsonArray = new JSONArray(params);
                JSONObject paramObject = new JSONObject(jsonArray.get(2).toString());
                String zuoyesId = paramObject.optString("zuoyesId");
                String fileId = paramObject.optString("fileId");
                TeacherHomeworkUploadTokenReq teacherHomeworkUploadTokenReq =
                        getTeacherReq(0, 0, zuoyesId, fileId);
                teacherGetUploadToken(teacherHomeworkUploadTokenReq, filePath, context, sendSucceed);
            } catch (Exception e) {
            }
        // ── 答疑提交 ──────────────────────────────────────────────────────────
        } else if (params.contains(STUDENT_ANSWER_TEST)) {
            try {
                JSONArray jsonArray = new JSONArray(params);
                JSONObject paramObject = new JSONObject(jsonArray.get(2).toString());
                // With a fileId, the token is fetched for that existing file. Without one, a
                // generic token is requested with the id "question".
                if (paramObject.has("fileId")) {
                    String fileId = paramObject.getString("fileId");
                    uploadSingleFile(fileId, filePath, context, sendSucceed);
                } else {
                    sendToOSS("question", filePath, context, sendSucceed);
                }
            } catch (Exception e) {
            }
        // ── 老师代学生提交作业 ───────────────────────────────────────────────
        } else if (params.contains(SUBMIT_HOMEWORK_BY_TEACHER)) {
            try {
                JSONArray jsonArray = new JSONArray(params);
                JSONObject paramObject = new JSONObject(jsonArray.get(2).toString());
                int optType = 1;
                String zuoyesId = null;
                String fileId = null;
                if (paramObject.has("fileId")) {
                    zuoyesId = paramObject.optString("zuoyesId");
                    fileId = paramObject.optString("fileId");
                    optType = 0;
                }
                StudentHomeworkUploadTokenReq teacherHomeworkUploadTokenReq =
                        getStudentReq(optType, zuoyesId, fileId);
                studentGetUploadToken(teacherHomeworkUploadTokenReq, filePath, context, sendSucceed);
            } catch (Exception e) {
                YXTLog.e(TAG, "Parsing params failed. " + e);
            }
        }
    }

    /**
     * 是否为打卡作业的布置/修改/重新布置类型
     */
    public static boolean isCheckInAssignFlow(String recordType) {
        // The constants sit on the left of equals, so a null recordType yields false.
        return RECORD_TYPE_ASSIGN_CHECK_IN.equals(recordType) || RECORD_TYPE_MODIFY_CHECK_IN.equals(recordType)
                || RECORD_TYPE_REASSIGN_CHECK_IN.equals(recordType);
    }

    /**
     * 解析入参中 index 2 的 recordType，判断是否为打卡作业；解析失败返回 false
     */
    private static boolean isCheckInAssignParams(String params) {
        try {
            // Any parse problem, including a string that is not an array or has fewer than three
            // elements, is caught and treated as not check-in, so the endpoint branches still get
            // a turn.
            return isCheckInAssignFlow(new JSONObject(new JSONArray(params).get(2).toString()).optString("recordType"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 通用普通提交的 TokenReq
     */
    public static TeacherHomeworkUploadTokenReq getTeacherReq(Integer optType, Integer contentType, String zuoyeId, String fileId) {
        // Null Integers and empty strings leave the matching request fields at whatever the
        // request class sets them to, so callers can pass null for anything they do not want sent.
        TeacherHomeworkUploadTokenReq teacherHomeworkUploadTokenReq = new TeacherHomeworkUploadTokenReq();
        if (optType != null) {
            teacherHomeworkUploadTokenReq.optType = optType;
        }
        if (contentType != null) {
            teacherHomeworkUploadTokenReq.contentType = contentType;
        }
        if (!TextUtils.isEmpty(zuoyeId)) {
            teacherHomeworkUploadTokenReq.zuoyeId = zuoyeId;
        }
        if (!TextUtils.isEmpty(fileId)) {
            teacherHomeworkUploadTokenReq.fileId = fileId;
        }
        return teacherHomeworkUploadTokenReq;
    }

    public static void teacherGetUploadToken(TeacherHomeworkUploadTokenReq record, String filePath, OssUtil.SendSucceed sendInterface) {
        // The context-free variant runs the upload without any progress UI.
        teacherGetUploadToken(record, filePath, null, sendInterface);
    }

    public static void teacherGetUploadToken(TeacherHomeworkUploadTokenReq record, String filePath, Context context, OssUtil.SendSucceed sendInterface) {
        // The request runs on an io thread and its result is handled on the main thread. A
        // non-zero code or any error ends in sendInterface.fail(). Code 0 passes the response's
        // tokenResp() on to uploadFiles.
        RetrofitHelper.getService().getTeacherHomeworkUploadToken(record)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    if (resp.getCode() == 0) {
                        uploadFiles(filePath, resp.tokenResp(), context, sendInterface);
                    } else {
                        YXTLog.e(TAG, "上传作业失败  " + resp.getCode());
                        sendInterface.fail();
                    }
                }, e -> {
                    YXTLog.d(TAG, "获取token信息失败 " + e.toString());
                    sendInterface.fail();
                });
    }

    /**
     * Same null and empty rules as getTeacherReq, but with no contentType field.
     */
    private static StudentHomeworkUploadTokenReq getStudentReq(Integer optType, String zuoyesId, String fileId) {
        StudentHomeworkUploadTokenReq studentHomeworkUploadTokenReq = new StudentHomeworkUploadTokenReq();
        if (optType != null) {
            studentHomeworkUploadTokenReq.optType = optType;
        }
        if (!TextUtils.isEmpty(zuoyesId)) {
            studentHomeworkUploadTokenReq.zuoyesId = zuoyesId;
        }
        if (!TextUtils.isEmpty(fileId)) {
            studentHomeworkUploadTokenReq.fileId = fileId;
        }
        return studentHomeworkUploadTokenReq;
    }

    public static void studentGetUploadToken(StudentHomeworkUploadTokenReq record, String filePath, OssUtil.SendSucceed sendInterface) {
        studentGetUploadToken(record, filePath, null, sendInterface);
    }

    public static void studentGetUploadToken(StudentHomeworkUploadTokenReq record, String filePath, Context context, OssUtil.SendSucceed sendInterface) {
        // Mirrors teacherGetUploadToken with the student endpoint. The response must carry code 0
        // before any upload starts.
        RetrofitHelper.getService().getStudentHomeworkUploadToken(record)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    if (resp.getCode() == 0) {
                        uploadFiles(filePath, resp.tokenResp(), context, sendInterface);
                    } else {
                        YXTLog.d(TAG, "上传作业失败  " + resp.getCode());
                        sendInterface.fail();
                    }
                }, e -> {
                    YXTLog.d(TAG, "获取token信息失败 " + e.toString());
                    sendInterface.fail();
                });
    }

    public static void pizhuProcess(String filePath, String zuoyeId, String fileID, OssUtil.SendSucceed sendInterface) {
        // Fixed optType 0 and contentType 0, the same values the pigai branch sends. This path
        // always runs without loading UI.
        teacherGetUploadToken(getTeacherReq(0, 0, zuoyeId, fileID), filePath, sendInterface);
    }

    /**
     * 答疑提交
     */
    public static void sendToOSS(String fileType, String filePath, OssUtil.SendSucceed sendInterface) {
        sendToOSS(fileType, filePath, null, sendInterface);
    }

    /**
     * 答疑提交
     */
    public static void sendToOSS(String fileType, String filePath, Context context, OssUtil.SendSucceed sendInterface) {
        UploadTokenReq uploadTokenReq = new UploadTokenReq();
        // fileType is sent as the request id, for example "question" from the answer-test branch.
        uploadTokenReq.id = fileType;
        RetrofitHelper.getService().getUploadToken(uploadTokenReq)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(uploadTokenResp -> {
                    if (uploadTokenResp.getCode() == 0) {
                        // This response is already a TokenResp and goes to uploadFiles as it is.
                        // The homework endpoints need tokenResp() first.
                        uploadFiles(filePath, uploadTokenResp, context, sendInterface);
                    } else {
                        sendInterface.fail();
                    }
                }, e -> {
                    YXTLog.d(TAG, "获取信息失败" + e.toString());
                    sendInterface.fail();
                });
    }

    /**
     * 根据已有 fileId 获取上传 Token 并上传
     */
    public static void uploadSingleFile(String fileId, String filePath, OssUtil.SendSucceed sendInterface) {
        uploadSingleFile(fileId, filePath, null, sendInterface);
    }

    /**
     * 根据已有 fileId 获取上传 Token 并上传
     */
    public static void uploadSingleFile(String fileId, String filePath, Context context, OssUtil.SendSucceed sendInterface) {
        UploadTokenByLocationPathReq uploadTokenReq = new UploadTokenByLocationPathReq();
        // Only fileId is set on this request.
        uploadTokenReq.fileId = fileId;
        RetrofitHelper.getService().getUploadTokenByLocationPath(uploadTokenReq)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(uploadTokenResp -> {
                    if (uploadTokenResp.getCode() == 0) {
                        uploadFiles(filePath, uploadTokenResp, context, sendInterface);
                    } else {
                        YXTLog.e(TAG, "上传作业失败  " + uploadTokenResp.getCode());
                        sendInterface.fail();
                    }
                }, e -> {
                    YXTLog.d(TAG, "modifyTest获取信息失败" + e.toString());
                    sendInterface.fail();
                });
    }

    private static void uploadFiles(String filePath, TokenResp resp, OssUtil.SendSucceed sendInterface) {
        uploadFiles(filePath, resp, null, sendInterface);
    }

    private static void uploadFiles(String filePath, TokenResp resp, Context context, OssUtil.SendSucceed sendInterface) {
        // An empty path or a null response returns here without calling sendInterface.
        if (TextUtils.isEmpty(filePath) || resp == null)
            return;
        YXTLog.i(TAG, "Upload files. filePath: " + filePath);
        final int finalProgressTotalOverride;
        final int finalProgressIndexOffset;
        // With a context, the coordinator is prepared again for this path, after any earlier call
        // from prepareHomeworkUploadProgress. It then supplies the total and index offset handed
        // to the manager. Without a context, both values stay 0.
        if (context != null) {
            HomeworkUploadProgressCoordinator.onPackageUploadPrepare(context, filePath);
            finalProgressTotalOverride = HomeworkUploadProgressCoordinator.getPackageProgressTotalOverride();
            finalProgressIndexOffset = HomeworkUploadProgressCoordinator.getPackageProgressIndexOffset();
        } else {
            finalProgressTotalOverride = 0;
            finalProgressIndexOffset = 0;
        }
        // The token fields are read and the OSS upload is started on a new plain thread, off the
        // main thread where the token responses arrive.
        new Thread() {
            @Override
            public void run() {
                TokenResp.StsToken stsToken = resp.stsToken;
                // A null STS token returns without calling sendInterface. Only the loading UI is
                // closed, and only when a context was given.
                if (stsToken == null) {
                    // STS Token 为空：关闭 Loading 后直接结束
                    if (context != null) {
                        dismissUploadLoading();
                    }
                    return;
                }
                // The credentials, upload path, bucket, provider, region and expiry all come
                // straight from the STS token. The host is derived by OssUtil.getHost.
                UploadToOssManager uploadToOssManager = new UploadToOssManager(
                        stsToken.accessKeyId, stsToken.accessKeySecret, stsToken.stsToken,
                        stsToken.uploadPath, stsToken.bucket, OssUtil.getHost(stsToken),
                        stsToken.provider, stsToken.region, stsToken.expire);

                // UploadCallBackImpl keeps this same manager, file path, progress override and
                // offset, so that its single retry repeats exactly this call.
                uploadToOssManager.uploadFiles(filePath,
                        new UploadCallBackImpl(filePath, resp, uploadToOssManager, sendInterface, finalProgressTotalOverride, finalProgressIndexOffset),
                        finalProgressTotalOverride, finalProgressIndexOffset);
            }
        }.start();
    }

    private static OssUtil.SendSucceed wrapSendSucceed(OssUtil.SendSucceed sendSucceed) {
        // A null callback stays null, and no wrapper is created for it.
        if (sendSucceed == null) {
            return null;
        }
        return new OssUtil.SendSucceed() {
            @Override
            public void succeed(String uploadPath, String uploadToken, ArrayList<Map<String, Object>> fileInfos) {
                // Success is forwarded unchanged and does not touch the loading UI here.
                sendSucceed.succeed(uploadPath, uploadToken, fileInfos);
            }

            @Override
            public void fail() {
                // Closes whichever part owns the loading state: the coordinator when a session is
                // active, otherwise the dialog and both static listeners.
                if (HomeworkUploadProgressCoordinator.isActive()) {
                    HomeworkUploadProgressCoordinator.dismiss();
                } else {
                    dismissUploadLoading();
                }
                sendSucceed.fail();
            }
        };
    }

    private static void prepareHomeworkUploadProgress(Context context, String params, String filePath) {
        // Needs both a context and a file path. The policy is checked again here because every
        // initParamInternal call passes through this method.
        if (context == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        if (!HomeworkUploadLoadingPolicy.isEnabled(params)) {
            return;
        }
        // Turns on the coordinator's loading UI flag, which UploadCallBackImpl.success checks
        // later, and then prepares the package for filePath.
        HomeworkUploadProgressCoordinator.enableLoadingUi(context);
        HomeworkUploadProgressCoordinator.onPackageUploadPrepare(context, filePath);
    }

    /**
     * 关闭上传 Loading（弹窗 + 进度监听 + 会话监听）
     */
    public static void dismissUploadLoading() {
        // Clears both static listeners on UploadToOssManager, so progress and session events from
        // any upload still running stop reaching the UI.
        UploadToOssManager.setUploadProgressListener(null);
        UploadToOssManager.setUploadSessionListener(null);
        CustomLoadingDialog.dismiss();
    }

    /**
     * 仅隐藏 UI，保留会话监听
     */
    static void hideUploadLoadingUiOnly() {
        // Unlike dismissUploadLoading, this leaves the session listener registered.
        UploadToOssManager.setUploadProgressListener(null);
        CustomLoadingDialog.dismiss();
    }

    /**
     * 注册上传进度监听，转交 HomeworkUploadProgressCoordinator 显示进度
     */
    static void setupUploadProgressListener() {
        // Registers through the static setter, so progress from whichever upload reports it is
        // forwarded to the coordinator with the file name, progress, total and file number.
        UploadToOssManager.setUploadProgressListener((progress, total, uploadingNo, uploadingFileName) ->
                HomeworkUploadProgressCoordinator.updateDisplayProgress(uploadingFileName, progress, total, uploadingNo));
    }

    /**
     * Receives the outcome of one UploadToOssManager.uploadFiles run and keeps everything needed
     * to start the same upload again.
     */
    private static class UploadCallBackImpl implements UploadCallBack {
        private final String filePath;
        private final TokenResp resp;
        private final UploadToOssManager uploadToOssManager;
        private final OssUtil.SendSucceed sendInterface;
        private final int progressTotalOverride;
        private final int progressIndexOffset;
        private volatile int uploadCount = 0;

        public UploadCallBackImpl(String filePath, TokenResp resp, UploadToOssManager uploadToOssManager,
                                  OssUtil.SendSucceed sendInterface, int progressTotalOverride, int progressIndexOffset) {
            this.filePath = filePath;
            this.resp = resp;
            this.uploadToOssManager = uploadToOssManager;
            this.sendInterface = sendInterface;
            this.progressTotalOverride = progressTotalOverride;
            this.progressIndexOffset = progressIndexOffset;
        }

        @Override
        public void success(String requestId, String fileInfo, ArrayList<Map<String, Object>> list) {
            // A success with an empty requestId is ignored: there is no callback and no counter
            // reset.
            if (!TextUtils.isEmpty(requestId)) {
                YXTLog.i(TAG, "upime上传 " + fileInfo);
                // While the coordinator's loading UI is enabled, the dialog switches to its
                // submitting state before the caller is told of the success.
                if (HomeworkUploadProgressCoordinator.isLoadingUiEnabled()) {
                    CustomLoadingDialog.showSubmitting();
                }
                // The caller receives the STS upload path, the response's uploadToken and the
                // per-file info list produced by the manager.
                if (sendInterface != null)
                    sendInterface.succeed(resp.stsToken.uploadPath, resp.uploadToken, list);
                // Reset after a success so that a later failure can retry once again.
                uploadCount = 0;
            }
        }

        @Override
        public void failed(Integer errorCode, String message) {
            YXTLog.i(TAG, "upime上传失败 " + errorCode + " " + message);
            // Trace: with the counter at 0, the first failure sets it to 1 and uploads again. A
            // second failure then sees 1 and calls fail(). The counter belongs to this callback, so
            // other uploads do not share it.
            if (uploadCount > 0) {
                if (sendInterface != null)
                    sendInterface.fail();
            } else {
                YXTLog.i(TAG, "Upload file again.");
                uploadCount++;
                // Retries with this same callback object, progress total and offset, so a second
                // failure comes back into this method.
                uploadToOssManager.uploadFiles(filePath, this, progressTotalOverride, progressIndexOffset);
            }
        }
    }
}
