/*
 * Singleton entry point that keeps an application context and host-supplied providers in the
 * shared Globals object. It subscribes observers to named MessageCenter keys so the Flutter side
 * can ask the host app for file names, URLs, custom info, browser-home data and shop pages. It
 * also launches the live class, prepare-lesson, mini-lesson and playback activities. create must
 * run first: it sets the instance, initializes the Flutter module and marks the instance
 * initialized, which every launch, upload and play method checks. Observers complete the
 * MethodChannel.Result they receive, often later from a host callback; release clears most Globals
 * listeners and unsubscribes most observers but leaves initialized set.
 */
package cn.briretix.upime;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.briretix.Globals;
import cn.briretix.bridge.FlutterModule;
import cn.briretix.bridge.msg.MessageCenter;
import cn.briretix.bridge.msg.MessageKey;
import cn.briretix.bridge.msg.MessageObserver;
import cn.briretix.sdknative.IWebviewCallback;
import cn.briretix.sdknative.SdkNative;
import cn.briretix.upime.browserhome.BrowserHomeChannelPayloadKt;
import cn.briretix.upime.browserhome.BrowserHomeFetchPayload;
import cn.briretix.upime.browserhome.BrowserHomeMutationPayload;
import cn.briretix.upime.embed.EmbedPageUrlResolver;
import cn.briretix.upime.shop.ShopOpenPagePayload;
import cn.briretix.upime.shop.ShopUrlChannelPayloadKt;

import com.briretix.plasoliveclassandroidsdk.MiniLessonActivity;
import com.briretix.plasoliveclassandroidsdk.PlayerActivity;
import com.briretix.plasoliveclassandroidsdk.newupime.FlutterUpimeActivity;
import com.briretix.plasoliveclassandroidsdk.newupime.PrepareLessonActivity;
import com.briretix.plasoliveclassandroidsdk.upimefActivity;
import com.briretix.plogger.upime.UpimeLog;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * upime 对外接口单例类，提供初始化 Upime， 启动上课、小课堂等功能
 * 使用：
 *  - 初始化：StyleUpime.create(context, appId, provider)
 *  - 销毁: release()

 * get instance: StyleUpime.create(...)
 * Create in Application then invoke in any place from application
 *
 * UpimeParameter: which contains a appID.
 * Context: context
 * IResourceProvider: class used for providing custom resources
 */
public final class StyleUpime {

    /**
     * Derived from the runtime class name, so log lines are tagged "StyleUpime"; as an instance
     * field it is only reachable from instance methods and the observer lambdas.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Created lazily by create and reused afterwards, so repeated create calls reconfigure the
     * same object and its observer fields rather than making a new one.
     */
    private static StyleUpime instance;

    /**
     * Set in create to the application context and used for every startActivity call, which is why
     * each launch intent adds FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;
    /**
     * Becomes true at the end of create and is never reset in this class; launch, upload and play
     * methods return false while it is false.
     */
    private boolean initialized;

    private String appId;
    
    // 自定义信息提供者
    private ICustomInfoProvider customInfoProvider;

    /**
     * Private so the only way to obtain the object is through create.
     */
    private StyleUpime() {
    }

    /**
     * 快速创建 upime
     * @param context context
     * @param appId appID
     * @param provider ResourceProvider: class used for providing custom resources
     */
    public static StyleUpime create(Context context, String appId, IResourceProvider provider) {
        // Wraps the bare appId in a fresh UpimeParameter whose other fields keep their defaults;
        // the overload below does all the remaining setup.
        UpimeParameter parameter = new UpimeParameter();
        parameter.appId = appId;
        return create(context, parameter, provider);
    }

    /**
     * create instance
     * @param context context
     * @param parameter upime parameters
     * @param provider ResourceProvider: class used for providing custom resources
     */
    public static StyleUpime create(Context context, UpimeParameter parameter, IResourceProvider provider) {
        // The first call allocates the instance; later calls keep the same object, so the observer
        // fields below are the same objects on every call.
        if (instance == null) {
            instance = new StyleUpime();
        }
        // Only the application context is kept, so the singleton never holds on to an Activity
        // passed in by the caller.
        instance.context = context.getApplicationContext();
        Globals.INSTANCE.setContext(context.getApplicationContext());
        Globals.INSTANCE.setParameter(parameter);

        // The module is initialized with the context argument exactly as passed, not the
        // application context used elsewhere in this method.
        FlutterModule.Companion.getMODULE().init(context, true);

        Globals.INSTANCE.setResourceProvider(provider);
        // The provider is dereferenced here, so a null provider throws NullPointerException after
        // the context and parameter have already been stored in Globals.
        Globals.INSTANCE.setSupportCustomResourceCenter(provider.supportResourceCenter());

        // The unsubscribe-then-subscribe pair repeats for every observer below, so a second create
        // call re-registers the same observer objects held by the singleton.
        MessageCenter.INSTANCE.unsubscribe(instance.cmdObserver);
        MessageCenter.INSTANCE.subscribe(instance.cmdObserver, new MessageKey("getExtFileName"));

        MessageCenter.INSTANCE.unsubscribe(instance.cmdPreParseObserver);
        MessageCenter.INSTANCE.subscribe(instance.cmdPreParseObserver, new MessageKey("getPreParseFileName"));

        MessageCenter.INSTANCE.unsubscribe(instance.cmdUrlObserver);
        MessageCenter.INSTANCE.subscribe(instance.cmdUrlObserver, new MessageKey("getWebviewUrl"));

        MessageCenter.INSTANCE.unsubscribe(instance.cmdCustomInfoObserver);
        MessageCenter.INSTANCE.subscribe(instance.cmdCustomInfoObserver, new MessageKey("getCustomInfo"));

        MessageCenter.INSTANCE.unsubscribe(instance.browserHomeFetchObserver);
        MessageCenter.INSTANCE.subscribe(instance.browserHomeFetchObserver, new MessageKey("fetchBrowserHomeData"));

        MessageCenter.INSTANCE.unsubscribe(instance.browserHomeRemoveObserver);
        MessageCenter.INSTANCE.subscribe(instance.browserHomeRemoveObserver, new MessageKey("removeBrowserHomeFavorites"));

        MessageCenter.INSTANCE.unsubscribe(instance.browserHomeAddObserver);
        MessageCenter.INSTANCE.subscribe(instance.browserHomeAddObserver, new MessageKey("addBrowserHomeFavorite"));

        // One observer serves both keys, so embed-page and shop-page URL requests resolve through
        // the same path and the same host.
        MessageCenter.INSTANCE.unsubscribe(instance.embedPageUrlObserver);
        MessageCenter.INSTANCE.subscribe(instance.embedPageUrlObserver,
                new MessageKey("getEmbedPageUrl"),
                new MessageKey("getShopPageUrl"));

        MessageCenter.INSTANCE.unsubscribe(instance.shopOpenPageUrlObserver);
        MessageCenter.INSTANCE.subscribe(instance.shopOpenPageUrlObserver, new MessageKey("openShopPageUrl"));

        // Set only after every subscription above has been made, so launch methods keep failing
        // until create has completed.
        instance.initialized = true;
        return instance;
    }

    /**
     * set parameter when we want to change it.
       @param parameter - UpimeParameter
     */
    public void setUpimeParameter(UpimeParameter parameter) {
        // Replaces the parameter in Globals outright; the context and subscriptions are not
        // affected.
        Globals.INSTANCE.setParameter(parameter);
    }

    /**
     * get parameter
     * @return UpimeParameter
     */
    public UpimeParameter getUpimeParameter() {
        return Globals.INSTANCE.getParameter();
    }

    /**
     * Globals holds a single scan-code listener, so a later call replaces the previous one.
     */
    public void addScanCodeListener(ScanCodeListener listener) {
        Globals.INSTANCE.setScanCode(listener);
    }

    /**
     * 获取扫码结束回调
     * @return
     */
    public ScanCodeFinishCallBack getScanCodeFinishCallBack(){
        // Read straight from Globals; this class never assigns the value.
        return Globals.INSTANCE.getScanCodeFinish();
    }

    /**
     * 释放相关资源
     */
    public void release() {
        // Listeners and providers are set to null so Globals stops referencing these host objects
        // after release.
        Globals.INSTANCE.setLiveClassListener(null);
        Globals.INSTANCE.setMiniLessonListener(null);

        Globals.INSTANCE.setResourceProvider(null);
        Globals.INSTANCE.setUploadLogListener(null);

        // Once unsubscribed, requests for these keys no longer reach this instance; calling create
        // again restores them.
        MessageCenter.INSTANCE.unsubscribe(cmdObserver);
        MessageCenter.INSTANCE.unsubscribe(cmdPreParseObserver);
        MessageCenter.INSTANCE.unsubscribe(cmdUrlObserver);
        MessageCenter.INSTANCE.unsubscribe(cmdCustomInfoObserver);

        MessageCenter.INSTANCE.unsubscribe(browserHomeFetchObserver);
        MessageCenter.INSTANCE.unsubscribe(browserHomeRemoveObserver);
        MessageCenter.INSTANCE.unsubscribe(browserHomeAddObserver);
        // Clearing the hosts alongside their observers means a later create starts with no
        // browser-home data source until the setters are called again.
        Globals.INSTANCE.setBrowserHomeFavoritesHost(null);
        Globals.INSTANCE.setBrowserHomeCategoriesHost(null);
        MessageCenter.INSTANCE.unsubscribe(embedPageUrlObserver);
        MessageCenter.INSTANCE.unsubscribe(shopOpenPageUrlObserver);
        Globals.INSTANCE.setShopUrlHost(null);
        Globals.INSTANCE.setSaveImageToMyFileListener(null);

        UpimeLog.d(TAG, "Release StyleUpime");
    }

    /**
     * Answers getExtFileName by forwarding the raw params to the resource provider and completing
     * the channel result from its callback: a non-empty string succeeds, while a null or empty one
     * reports error "Failure". The observer returns true right away, possibly before the callback
     * has run; with no provider the error is sent at once.
     */
    private final MessageObserver cmdObserver = (message, result) -> {
        if(Globals.INSTANCE.getResourceProvider() != null) {
            Globals.INSTANCE.getResourceProvider().getExtFileName(message.getParams(), data -> {
                    UpimeLog.d(TAG, "ResourceProvider. waiting file path callback success: " + data);

                    if (!TextUtils.isEmpty(data)) {
                        result.success(data);
                    } else {
                        result.error("Failure", "Empty returned from APP", null);
                    }
                    UpimeLog.d(TAG, "ExtFile:" + data  + " by ID:" + message.getParams());
            });
            // Logged after getExtFileName returns, which may come before or after the callback's
            // own log depending on whether the provider answers synchronously.
            UpimeLog.d(TAG, "ResourceProvider. waiting file path callback : " + message.getParams());
        } else {
            UpimeLog.d(TAG, "No ResourceProvider. Failed to get extFileName by " + message.getParams());
            result.error("Failure", "No ResourceProvider", null);
        }
        return true;
    };

    /**
     * Answers getPreParseFileName. Params may be a list [fileId, suffix] or a single value:
     * ["abc", "pdf"] gives fileId "abc" and suffix "pdf"; ["abc"] gives suffix ""; an empty list
     * gives a null fileId; a plain value is used as fileId with suffix "".
     */
    private final MessageObserver cmdPreParseObserver = (message, result) -> {
        if(Globals.INSTANCE.getResourceProvider() != null) {
            Object fileId = null;
            String suffix = "";
            Object paramValue = message.getParams();
            if (paramValue instanceof List) {
                List<?> originParams = (List<?>) paramValue;
                fileId = originParams.isEmpty() ? null : originParams.get(0);
                // A null second element is treated like a missing one, so suffix stays "" instead
                // of becoming the string "null" through String.valueOf.
                if (originParams.size() > 1 && originParams.get(1) != null) {
                    suffix = String.valueOf(originParams.get(1));
                }
            } else {
                fileId = paramValue;
            }

            // Copied into final locals because the callback lambda may only capture effectively
            // final variables, and fileId and suffix are reassigned above.
            final Object finalFileId = fileId;
            final String finalSuffix = suffix;
            Globals.INSTANCE.getResourceProvider().getPreParseFileName(fileId, suffix, data -> {
                UpimeLog.d(TAG, "ResourceProvider. waiting pre-parse file path callback success: " + data);

                if (!TextUtils.isEmpty(data)) {
                    result.success(data);
                } else {
                    result.error("Failure", "Empty returned from APP", null);
                }
                UpimeLog.d(TAG, "PreParse ExtFile:" + data + " by ID:" + finalFileId  + ", suffix:" + finalSuffix);
            });
            UpimeLog.d(TAG, "ResourceProvider. waiting pre-parse file path callback : " + message.getParams());
        } else {
            UpimeLog.d(TAG, "No ResourceProvider. Failed to get preParseFileName by " + message.getParams());
            result.error("Failure", "No ResourceProvider", null);
        }
        return true;
    };

    /**
     * Answers getWebviewUrl. The params are parsed as an integer webview type, and a null or
     * non-numeric param keeps the default TYPE_TEACH_MATERIAL: "3" gives 3, while "abc" logs the
     * exception and keeps the default.
     */
    private final MessageObserver cmdUrlObserver = (message, result) -> {
        if(Globals.INSTANCE.getResourceProvider() != null) {
            int typeInt = WebviewObject.TYPE_TEACH_MATERIAL;

            if (message.getParams() != null) {
                UpimeLog.i(TAG, "getWebviewUrl type: " + message.getParams().toString());
                try {
                    // Integer.valueOf also rejects decimals and padded text. A param that arrives
                    // as a Double prints as "2.0", and " 2" has a leading space, so both fall back
                    // to the default.
                    typeInt = Integer.valueOf(message.getParams().toString());
                }catch (NumberFormatException e){
                    UpimeLog.e(TAG, "number format exception: " + e);
                }
            }

            Globals.INSTANCE.getResourceProvider().getWebviewUrl(typeInt, data -> {
                UpimeLog.d(TAG, "ResourceProvider. waiting url callback success: " + data);

                if (!TextUtils.isEmpty(data)) {
                    UpimeLog.d(TAG, "getWebviewUrl success: " + data);
                    result.success(data);
                } else {
                    // An empty or null URL is reported as "Null Url", unlike the file observers,
                    // which report "Empty returned from APP".
                    result.error("Failure", "Null Url", null);
                }
            });
            UpimeLog.d(TAG, "ResourceProvider. waiting url callback : " + message.getParams());
        } else {
            UpimeLog.d(TAG, "No ResourceProvider. Failed to get teachingurl by " + message.getParams());
            result.error("Failure", "No Url", null);
        }
        return true;
    };

    /**
     * Answers getCustomInfo from the provider registered with addCustomInfoProvider, not from
     * Globals. Non-null params are passed as a meeting id string, and a null param passes a null
     * id. A non-null info is sent as its toJson form; with no provider the error is sent
     * immediately.
     */
    private final MessageObserver cmdCustomInfoObserver = (message, result) -> {
        if(customInfoProvider != null) {
            String meetingId = null;
            if (message.getParams() != null) {
                meetingId = message.getParams().toString();
                UpimeLog.i(TAG, "getCustomInfo meetingId: " + meetingId);
            }

            customInfoProvider.getCustomInfo(meetingId, customInfo -> {
                UpimeLog.d(TAG, "ResourceProvider custom info callback success: " + customInfo);
                
                if (customInfo != null) {
                    result.success(customInfo.toJson());
                } else {
                    result.error("Failure", "Null CustomInfo", null);
                }
            });
        } else {
            result.error("Failure", "No CustomInfo", null);
        }
        return true;
    };

    /**
     * upime 上课
     * @param config
     * @param listener 上课回调监听
     */
    public boolean launchLiveClass(ClassConfig config, ILiveClassListener listener) {
        // Stores the config in Globals, chooses an activity by the Flutter layout ratio, copies
        // config fields into extras and starts it as a new task. It returns false only when create
        // has not run.
        UpimeLog.d(TAG, "Launch Live Class");
        if (!initialized) {
            UpimeLog.e(TAG, "Not initialized StyeUpime yet.");
            return false;
        }
        Globals.INSTANCE.setUpimeConfig(config);
        // The class URL is stored both in Globals and as the "query" extra below.
        Globals.INSTANCE.setQuery(config.classURL);

        Intent intent = new Intent();
        // 16:9 使用 FlutterUpimeActivity，其余比例使用 upimefActivity
        if (Globals.INSTANCE.flutterDimensionRatio() == 16.0 / 9.0) {
            // Taken only when flutterDimensionRatio returns exactly the double 16.0 / 9.0 (about
            // 1.7778); any other value, such as 4:3 = 1.3333, takes upimefActivity.
            intent.setClass(context, FlutterUpimeActivity.class);
        } else {
            intent.setClass(context, upimefActivity.class);
        }
        intent.putExtra("query", config.classURL);
        intent.putExtra("userName", config.userName);
        intent.putExtra("features", config.features);
        intent.putExtra("extra_skin_id", config.skinId);
        // Optional fields are added only when non-empty, so the activity sees them as absent
        // extras rather than as empty strings.
        if (!TextUtils.isEmpty(config.inviteCode)) {
            intent.putExtra("inviteCode", config.inviteCode);
        }
        if (!TextUtils.isEmpty(config.host)) {
            intent.putExtra("host", config.host);
        }
        if (!TextUtils.isEmpty(config.token)) {
            intent.putExtra("token", config.token);
        }
        // Needed because the context is the application context, which cannot start an activity
        // outside a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Globals.INSTANCE.setUsers(config.classMember);
        context.startActivity(intent);

        // A null listener leaves any live class listener already stored in Globals in place.
        if (listener != null) {
            Globals.INSTANCE.setLiveClassListener(listener);
        }

        return true;
    }

    /**
     * 启动备课
     * @param config
     * @param listener 备课回调监听
     * @return
     */
    public boolean launchPrepareLesson(PrepareLessonConfig config, IPrepareLessonListener listener) {
        // Works like launchLiveClass, but config.draftPath must first name an existing file or
        // directory; a missing path returns false before Globals is touched.
        UpimeLog.d(TAG, "Launch Prepare Lesson");
        if (!initialized) {
            UpimeLog.e(TAG, "Not initialized StyeUpime yet.");
            return false;
        }
        // A null draftPath makes the File constructor throw NullPointerException instead of
        // returning false.
        File file = new File(config.draftPath);
        if (!file.exists()) {
            UpimeLog.e(TAG, "Prepare lesson draftPath " + file.getAbsolutePath() + " is not existed.");
            return false;
        }
        Globals.INSTANCE.setUpimeConfig(config);
        Globals.INSTANCE.setUserName(config.userName);

        Intent intent = new Intent();
        // No extras are attached, so everything this launch hands over is the config, user name
        // and members stored in Globals.
        intent.setClass(context, PrepareLessonActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Globals.INSTANCE.setUsers(config.classMember);
        context.startActivity(intent);

        // A null listener keeps whatever prepare-lesson listener Globals already holds.
        if (listener != null) {
            Globals.INSTANCE.setPrepareLessonListener(listener);
        }

        return true;
    }

    /**
     * 录课
     * @param config
     * @param listener 录课回调监听
     */
    public boolean launchMiniLesson(MiniLessonConfig config, IMiniLessonListener listener) {
        // Same initialization and draftPath checks as launchPrepareLesson; the draft path is then
        // passed as the save-path extra along with topic, skin and record type.
        UpimeLog.d(TAG, "Launch Mini Lesson");
        if (!initialized) {
            UpimeLog.e(TAG, "Not initialized StyeUpime yet.");
            return false;
        }
        File file = new File(config.draftPath);
        if (!file.exists()) {
            UpimeLog.e(TAG, "draftPath is not existed.");
            return false;
        }
        Globals.INSTANCE.setUpimeConfig(config);

        Intent intent = new Intent();
        intent.setClass(context, MiniLessonActivity.class);
        intent.putExtra("extra_save_path", config.draftPath);
        intent.putExtra("extra_topic", config.topic);
        intent.putExtra("extra_skin_id", config.skinId);
        intent.putExtra("extra_record_type", config.recordType);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Here the listener is registered before startActivity, and a null listener is logged as
        // an error but the launch still goes ahead.
        if (listener != null) {
            Globals.INSTANCE.setMiniLessonListener(listener);
        } else {
            UpimeLog.e(TAG, "IMiniLessonListener is null");
        }

        context.startActivity(intent);

        return true;
    }

    public boolean uploadMiniLesson(UploadMLParams uploadMiniLessonParams,
                                 IUploadListener uploadListener) {
        // Logging happens before the initialization check, so rejected calls still leave a log
        // line with the record id.
        if (uploadMiniLessonParams != null) {
            UpimeLog.d(TAG, "upload Mini Lesson:" + uploadMiniLessonParams.recordId);
        }else{
            UpimeLog.w(TAG,"upload Mini Lesson params null");
        }

        if (!initialized) {
            UpimeLog.e(TAG, "Not initialized StyeUpime yet.");
            return false;
        }
        // Null or invalid params return false. Otherwise a new MiniLessonUploader is built for
        // this call, and its startUploading result becomes the return value.
        if(uploadMiniLessonParams!=null&&uploadMiniLessonParams.checkParamsValidation()){
         MiniLessonUploader uploader =
                 new MiniLessonUploader(context, uploadMiniLessonParams, uploadListener);
         return uploader.startUploading();
        }
        return false;
    }

    /**
     * 回放录课
     * @param path 回看路径
     * @param lessonProvider 本地课件信息Provider
     */
    public boolean playMiniLesson(String path, ILessonProvider lessonProvider) {
        // Requires create and a non-null lesson provider; path is not checked and goes straight
        // into the "extra_path" extra.
        UpimeLog.d(TAG, "Play Mini Lesson: " + path);
        if (!initialized) {
            UpimeLog.e(TAG, "Not initialized StyeUpime yet.");
            return false;
        }
        if (lessonProvider == null) {
            UpimeLog.e(TAG, "ILessonProvider is null");
            return false;
        }
        Intent intent = new Intent();
        intent.setClass(context, PlayerActivity.class);
        intent.putExtra("extra_path", path);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);

        // The provider is stored only after startActivity has been called.
        Globals.INSTANCE.setLessonProvider(lessonProvider);
        return true;
    }

    /**
     * 给回看列表加入一个新的回看内容
     * @param module 业务方对应的 Module
     * @param lesson 课件信息
     */
    public void addDraft(String module, LessonInfo lesson) {
        // Forwarded to the module under the business module key; no initialization check is made
        // here.
        FlutterModule.Companion.getMODULE().addDraft(module, lesson);
    }

    /**
     * 给回看列表删除一个回看内容
     * @param module 业务方对应的 Module
     * @param draftUrl 回看url
     */
    public void deleteDraft(String module, String draftUrl) {
        // Passes a null result, so the caller gets no completion signal; the overload below
        // exposes one.
        FlutterModule.Companion.getMODULE().deleteDraft(module, draftUrl, null);
    }

    /**
     * 给回看列表删除一个回看内容
     * @param module 业务方对应的 Module
     * @param draftUrl 回看url
     * @param result flutter result
     */
    public void deleteDraft(String module, String draftUrl, MethodChannel.Result result) {
        FlutterModule.Companion.getMODULE().deleteDraft(module, draftUrl, result);
    }

    /**
     * get draft list of module
     * @param module 业务方对应的 Module
     * @param callback
     */
    public void getDraftList(String module, DraftCallback callback) {
        // Converts the module's list of maps into LessonInfo objects with LessonInfo.parse and
        // hands them to the callback. Non-list results, errors and notImplemented are ignored, so
        // the callback is not called in those cases; an empty list yields an empty draft list.
        FlutterModule.Companion.getMODULE().getDraftList(module, new MethodChannel.Result() {
            @Override
            public void success(Object o) {
                Log.d("StyleUpime", "success: " + o);
                if (o instanceof List) {
                    List<LessonInfo> draftList = new ArrayList<>();
                    // Each element is cast to Map without checking, so an element of another type
                    // throws ClassCastException inside success.
                    for (Map obj : (List<Map>) o) {
                        draftList.add(LessonInfo.parse(obj));
                    }
                    // A null callback still parses the whole list; only the delivery is skipped.
                    if (callback != null) {
                        callback.onDraftList(draftList);
                    }
                }
            }

            @Override
            public void error(String errorCode, String errorMessage, Object o) {

            }

            @Override
            public void notImplemented() {

            }
        });
    }

    public void addWebviewCallback(IWebviewCallback callback) {
        UpimeLog.i(TAG, "addWebviewCallback: " + callback);
        // Forwarded to SdkNative; this class keeps no reference to the callback.
        SdkNative.getInstance().addWebviewCallback(callback);
    }

    public void updateProhibitedWords(List<String> list) {
        // A null list returns without calling the module.
        if (list == null) {
            return;
        }
        FlutterModule.Companion.getMODULE().updateProhibitedWords(list);
    }

     /**
     * 添加自定义信息提供者。当存在多个ICustomInfoProvider时，取最后一个；如果还需要使用之前的Provider，需要外部实现添加Provider的列表。
     * 
     * @param customInfoProvider
     */
    public void addCustomInfoProvider(ICustomInfoProvider customInfoProvider) {
        // Null is rejected, so this method cannot clear the provider; a non-null provider replaces
        // the previous one.
        if (customInfoProvider == null) {
            UpimeLog.e(TAG, "ICustomInfoProvider is null");
            return;
        }
        
        this.customInfoProvider = customInfoProvider;
        
        UpimeLog.d(TAG, "CustomInfoProvider added.");
    }
    
    // ==================== 以下为书城数据宿主设置方法 ====================
    
    /**
     * 设置首页收藏数据宿主
     * 
     * @param favoritesHost 首页收藏宿主实现
     */
    public void setBrowserHomeFavoritesHost(IBrowserHomeFavoritesHost favoritesHost) {
        // Passing null clears the host; when both browser-home hosts are null, fetch requests are
        // answered with a skipped payload.
        Globals.INSTANCE.setBrowserHomeFavoritesHost(favoritesHost);
        UpimeLog.d(TAG, "BrowserHomeFavoritesHost " + (favoritesHost != null ? "set" : "cleared"));
    }
   
    /**
     * 设置首页分类数据宿主
     * 
     * @param categoriesHost 首页分类宿主实现
     */
    public void setBrowserHomeCategoriesHost(IBrowserHomeCategoriesHost categoriesHost) {
        Globals.INSTANCE.setBrowserHomeCategoriesHost(categoriesHost);
        UpimeLog.d(TAG, "BrowserHomeCategoriesHost " + (categoriesHost != null ? "set" : "cleared"));
    }

    /**
     * 设置书城 URL 宿主。
     *
     * @param shopUrlHost 书城 URL 宿主实现；传 null 清除。
     */
    public void addShopUrlListener(IShopUrlHost shopUrlHost) {
        // addEmbedPageUrlListener also writes here, so both setters share the single shop URL host
        // slot in Globals.
        Globals.INSTANCE.setShopUrlHost(shopUrlHost);
        UpimeLog.d(TAG, "ShopUrlHost " + (shopUrlHost != null ? "set" : "cleared"));
    }

    /**
     * Only an alias: embed-page and shop requests both read the same host.
     */
    public void addEmbedPageUrlListener(IShopUrlHost shopUrlHost) {
        addShopUrlListener(shopUrlHost);
    }

    public void addUploadLogListener(IUploadLogListener uploadLogListener) {
        // Stored directly, so null clears it; release also sets it to null.
        Globals.INSTANCE.setUploadLogListener(uploadLogListener);
    }

    /**
     * 设置「保存图片到我的文件」宿主。
     */
    public void addSaveImageToMyFileListener(ISaveImageToMyFileListener listener) {
        Globals.INSTANCE.setSaveImageToMyFileListener(listener);
        UpimeLog.d(TAG, "SaveImageToMyFileListener " + (listener != null ? "set" : "cleared"));
    }

    /**
     * 显示 PDF 未解析原因提示弹窗。
     *
     * @param callback 提示结果回调
     */
    public static void showPdfUnparsedConfirm(PdfUnparsedConfirmCallback callback) {
        // Static and forwarded straight to the module, so it does not depend on create having run.
        FlutterModule.Companion.getMODULE().showPdfUnparsedConfirm(callback);
    }

    public static boolean isEnablePdfScrollPage() {
        // Static read from Globals with no initialization check.
        return Globals.INSTANCE.getEnablePdfScrollPage();
    }

    // ==================== MessageCenter 观察器 ====================

    /**
     * 首页数据获取（合并书城收藏和分类）
     * 如果 App 宿主没有实现，返回 skipped
     */
    private final MessageObserver browserHomeFetchObserver = (message, result) -> {
        // Both hosts are read at request time, so hosts set or cleared after create take effect on
        // the next request.
        IBrowserHomeFavoritesHost favoritesHost = Globals.INSTANCE.getBrowserHomeFavoritesHost();
        IBrowserHomeCategoriesHost categoriesHost = Globals.INSTANCE.getBrowserHomeCategoriesHost();

        if (favoritesHost == null && categoriesHost == null) {
            result.success(BrowserHomeFetchPayload.skipped().encode());
            return true;
        }

        // At least one host is non-null here; handleBrowserHomeFetch treats a null host as already
        // finished.
        handleBrowserHomeFetch(favoritesHost, categoriesHost, result);
        return true;
    };

    /**
     * 删除首页收藏
     * 如果 App 宿主没有实现，直接返回失败
     */
    private final MessageObserver browserHomeRemoveObserver = (message, result) -> {
        IBrowserHomeFavoritesHost favoritesHost = Globals.INSTANCE.getBrowserHomeFavoritesHost();
        if (favoritesHost != null) {
            // The params are parsed into a removal list, and the host's mutation result is always
            // sent through success, so a failed removal shows up inside the encoded payload rather
            // than as a channel error.
            favoritesHost.onRemovefavorite(
                    BrowserHomeChannelPayloadKt.parseFavoriteWireRemoveList(message.getParams()),
                    mutationResult -> {
                result.success(mutationResult.encode());
            });
        } else {
            // A missing host still answers through success with an encoded failure payload, so
            // this key never produces a channel error.
            result.success(BrowserHomeMutationPayload.fail(null, "not implemented").encode());
        }
        return true;
    };

    /**
     * 添加首页收藏
     * 如果 App 宿主没有实现，直接返回失败
     */
    private final MessageObserver browserHomeAddObserver = (message, result) -> {
        IBrowserHomeFavoritesHost favoritesHost = Globals.INSTANCE.getBrowserHomeFavoritesHost();
        if (favoritesHost != null) {
            // The params are parsed into one favorite candidate; as with removal, the host's
            // result, success or failure, is encoded and sent through success.
            favoritesHost.onAddFavorite(
                    BrowserHomeChannelPayloadKt.parseFavoriteCandidate(message.getParams()),
                    mutationResult -> {
                result.success(mutationResult.encode());
            });
        } else {
            result.success(BrowserHomeMutationPayload.fail(null, "not implemented").encode());
        }
        return true;
    };

    /**
     * 宿主嵌入型页面完整地址：{@code getEmbedPageUrl} 与兼容别名 {@code getShopPageUrl}。
     */
    private final MessageObserver embedPageUrlObserver = (message, result) -> {
        // The resolver receives the current host, which may be null, and the parsed request, then
        // calls back with the URL; a null URL is sent as "", so the channel always succeeds with a
        // string.
        EmbedPageUrlResolver.resolve(
                Globals.INSTANCE.getShopUrlHost(),
                ShopUrlChannelPayloadKt.parseEmbedPageUrlRequestFromChannel(message.getParams()),
                url -> result.success(url == null ? "" : url)
        );
        return true;
    };

    /**
     * 将打开页面请求转交宿主
     */
    private final MessageObserver shopOpenPageUrlObserver = (message, result) -> {
        IShopUrlHost shopUrlHost = Globals.INSTANCE.getShopUrlHost();
        // The request is forwarded only when a host exists and parsing produced a payload; in
        // every case the channel gets success(null) at once without waiting for the host.
        ShopOpenPagePayload payload = ShopUrlChannelPayloadKt.parseShopOpenPageFromChannel(message.getParams());
        if (shopUrlHost != null && payload != null) {
            shopUrlHost.openShopPageUrl(payload);
        }
        result.success(null);
        return true;
    };


    /**
     * 同时请求收藏与分类，两者都返回后合并结果，只回调一次
     */
    private void handleBrowserHomeFetch(
            IBrowserHomeFavoritesHost favoritesHost,
            IBrowserHomeCategoriesHost categoriesHost,
            MethodChannel.Result flutterResult
    ) {
        // State shared by two callbacks that may arrive in either order and on any thread;
        // single-element arrays let the lambdas mutate it, and lock guards all of it.
        final Object lock = new Object();
        final BrowserHomeFetchPayload[] favoritesPayload = new BrowserHomeFetchPayload[1];
        final BrowserHomeFetchPayload[] categoriesPayload = new BrowserHomeFetchPayload[1];
        // A null host counts as done from the start, so the reply waits only for the hosts that
        // were actually asked.
        final boolean[] favoritesDone = new boolean[] { favoritesHost == null };
        final boolean[] categoriesDone = new boolean[] { categoriesHost == null };
        // Ensures the channel result is completed once, even though the final tryFinish call and
        // either callback can all find both sides done.
        final boolean[] handled = new boolean[] { false };

        // Replies only when both sides are done and no reply has been sent; merging and sending
        // both happen while holding the lock.
        Runnable tryFinish = () -> {
            synchronized (lock) {
                if (handled[0] || !favoritesDone[0] || !categoriesDone[0]) {
                    return;
                }
                handled[0] = true;
                BrowserHomeFetchPayload payload = mergeBrowserHomeFetchPayloads(
                        categoriesPayload[0],
                        favoritesPayload[0]
                );
                flutterResult.success(payload.encode());
            }
        };

        if (favoritesHost != null) {
            favoritesHost.onFetchFavorites(backendPayload -> {
                // Stores the payload and marks this side done under the lock, then runs tryFinish,
                // which takes the lock again.
                synchronized (lock) {
                    favoritesPayload[0] = backendPayload;
                    favoritesDone[0] = true;
                }
                tryFinish.run();
            });
        }

        if (categoriesHost != null) {
            categoriesHost.onFetchCategories(backendPayload -> {
                synchronized (lock) {
                    categoriesPayload[0] = backendPayload;
                    categoriesDone[0] = true;
                }
                tryFinish.run();
            });
        }

        // Extra check after both requests are issued; it sends nothing while a host has not called
        // back, and handled makes it a no-op once a callback has replied.
        tryFinish.run();
    }

    // kind 0: skipped, kind 2: failure
    private BrowserHomeFetchPayload mergeBrowserHomeFetchPayloads(
            BrowserHomeFetchPayload categoriesPayload,
            BrowserHomeFetchPayload favoritesPayload
    ) {
        // A failure from either side wins over any data; categories are checked first, so when
        // both failed the categories payload is returned.
        BrowserHomeFetchPayload failure = firstFetchFailure(categoriesPayload, favoritesPayload);
        if (failure != null) {
            return failure;
        }

        // A null or skipped payload counts as missing. For example, skipped categories plus
        // successful favorites give a success payload with an empty category list and the
        // favorites list.
        boolean hasCategories = categoriesPayload != null
                && categoriesPayload.getKind() != 0;
        boolean hasFavorites = favoritesPayload != null
                && favoritesPayload.getKind() != 0;

        // Both sides missing gives the same skipped answer as having no host at all.
        if (!hasCategories && !hasFavorites) {
            return BrowserHomeFetchPayload.skipped();
        }

        return BrowserHomeFetchPayload.success(
                hasCategories ? categoriesPayload.getCategories() : Collections.emptyList(),
                hasFavorites ? favoritesPayload.getFavorites() : Collections.emptyList()
        );
    }

    /**
     * Returns the first payload whose kind is 2, checking categories before favorites, or null
     * when neither failed.
     */
    private BrowserHomeFetchPayload firstFetchFailure(
            BrowserHomeFetchPayload categoriesPayload,
            BrowserHomeFetchPayload favoritesPayload
    ) {
        if (categoriesPayload != null
                && categoriesPayload.getKind() == 2) {
            return categoriesPayload;
        }
        if (favoritesPayload != null
                && favoritesPayload.getKind() == 2) {
            return favoritesPayload;
        }
        return null;
    }
}
