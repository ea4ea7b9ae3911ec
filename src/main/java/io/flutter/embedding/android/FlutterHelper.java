/*
 * Runs a Flutter evaluation module inside the Android app and talks to it over one method channel.
 * init builds an engine, registers the handler, starts the default Dart entrypoint and caches the
 * engine. startUpime and startEvaluate then push a message and open a FlutterActivity on that
 * cached engine. When Dart calls "ready", it gets back a flat map of the logged-in user, built by
 * reflection with objToMap, plus server host, language and platform. When Dart calls "success", an
 * app broadcast is sent. init must run before any start or update call, or those calls do nothing.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.briretix.yxt.base.liveclass.util.UserUtil;
import cn.briretix.yxt.http.api.response.LoginResp;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.system.LanguageUtil;

import com.briretix.util.BriretixProp;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterHelper {

	/**
	 * Intent action broadcast when the Dart side calls "success"; receivers register for this
	 * action string.
	 */
	public static final String EVALUATE_SUCCESS = "evaluate_success";
	private static String TAG = "FlutterHelper";
	private static final String CHANNEL = "briretix_inner_module";
	private static FlutterHelper instance = new FlutterHelper();
	private boolean inited = false;

	private MethodChannel channel;

	/**
	 * Cache key shared by init, startActivity and release to find the same engine.
	 */
	final String engName = "evaluate_engine";


	private FlutterHelper(){}

	public static FlutterHelper getInstance(){
		return instance;
	}


	/**
	 * Each call builds a new engine and replaces both the channel and the cache entry. The handler
	 * is registered before the Dart entrypoint runs, so an early "ready" call finds it.
	 */
	public void init(final Context context){
		if(context == null){
			return;
		}
		release();

		FlutterEngine flutterEngine = new FlutterEngine(context.getApplicationContext());

		channel = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL);
		channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {

			@Override
			public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
				if(methodCall.method.equals("ready")){
					String env = BriretixProp.getRealoem_server();
					LoginResp loginResp = LoginRespUtil.getUser();
					if(loginResp != null){

						Map<String, Object> map = objToMap(UserUtil.INSTANCE.toUser(LoginRespUtil.getUser()));

						map.put("env", getParameter(env));
						map.put("enLanguage", enLanguage(context));
						map.put("platform", BriretixProp.getOem());
						result.success(map);
						// After answering "ready", the same user is also pushed as "update_user".
						updateUser();

						YXTLog.i(TAG, map.toString());

					}else{
						result.success(null);
					}

				}else if(methodCall.method.equals("success")){
					context.sendBroadcast(new Intent(EVALUATE_SUCCESS));
					result.success(null);
				}else{
					result.notImplemented();
				}
			}
		});

		System.out.println("flutterlog method channel created");

		flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
		FlutterEngineCache.getInstance().put(engName, flutterEngine);
	}


	/**
	 * The message goes to the already running engine before the activity attaches to it, so the
	 * Dart side can hold the payload when the screen appears.
	 */
	public void startUpime(Activity activity, String assetsText){

		channelMethod("recorder", assetsText);
		startActivity(activity);

	}

	private void startActivity(Activity activity){

		// Returns quietly if init never ran or release removed the engine.
		if( FlutterEngineCache.getInstance().get(engName) == null){
			return ;
		}

		activity.startActivity(
				FlutterActivity.withCachedEngine(engName).build(activity.getApplicationContext())
		);
	}



	public void startEvaluate(Activity activity, Object object){
		channelMethod("evaluate", object);

		startActivity(activity);
	}


	/**
	 * Does nothing before init has created the channel, so messages sent earlier are dropped.
	 */
	private void channelMethod(String method, Object arg){
		if(channel != null && !TextUtils.isEmpty(method)){
			channel.invokeMethod(method, arg);
		}
	}

	private String getParameter(String str) {
		Uri uri = Uri.parse(str);
		return uri.getHost();
	}

	/**
	 * Reads only fields declared on the runtime class, not inherited ones. Values of supported
	 * types are stored as they are, and any other object becomes a nested map. If reflection
	 * throws, the map is returned as filled so far.
	 */
	public static Map<String, Object> objToMap(Object obj) {
		Map<String, Object> map = new HashMap<>();
		if (obj == null) {
			return map;
		}
		Class clazz;
		try {
			clazz = Class.forName(obj.getClass().getName());
			Field[] fields = clazz.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				String fieldName = field.getName();
				Object value = field.get(obj);
				if (isFlutterSupportType(value)) {
					if (value instanceof List) {
						value = objToList((List)value);
					}
					map.put(fieldName, value);
				} else {
					map.put(fieldName, objToMap(value));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return map;
	}


	/**
	 * Elements of supported types are kept as they are (nested lists converted the same way); any
	 * other element goes through objToMap.
	 */
	public static List<Object> objToList(List<Object> list){
		List<Object> objectList = new ArrayList<>();
		if(list == null){
			return objectList;
		}

		for(int i = 0; i < list.size(); i ++){
			Object item = list.get(i);
			if (item instanceof List) {
				item = objToList((List)item);
			}
			objectList.add(isFlutterSupportType(item) ? item : objToMap(item));
		}

		return objectList;
	}


	/**
	 * Types the channel codec can carry directly; objToMap flattens anything else.
	 */
	public static boolean isFlutterSupportType(Object obj) {
		return obj == null ||
				(obj != null && obj.equals(null)) ||
				obj == Boolean.TRUE ||
				obj == Boolean.FALSE ||
				obj instanceof Number ||
				obj instanceof Integer ||
				obj instanceof Short ||
				obj instanceof Byte ||
				obj instanceof Long ||
				obj instanceof Float ||
				obj instanceof Double ||
				obj instanceof BigInteger ||
				obj instanceof String ||
				obj instanceof List ||
				obj instanceof byte[] ||
				obj instanceof int[] ||
				obj instanceof long[] ||
				obj instanceof double[];
	}

	/**
	 * True unless the current language tag contains "zh", e.g. "zh-CN" gives false and "en" gives
	 * true.
	 */
	private boolean enLanguage(Context context) {
		String language = LanguageUtil.getCurrentLanguage(context);
		boolean enLanguage = true;
		if (language.contains("zh")) {
			enLanguage = false;
		}
		return enLanguage;
	}


	/**
	 * Drops the cache entry and destroys its engine; after this, startActivity does nothing until init runs again.
	 */
	public void release(){
		FlutterEngine engine = FlutterEngineCache.getInstance().get(engName);
		FlutterEngineCache.getInstance().remove(engName);
		if(engine != null){
			engine.destroy();
		}
	}


	/**
	 * Skipped when no user is logged in or before init.
	 */
	public void updateUser(){
		LoginResp resp = LoginRespUtil.getUser();
		if( resp != null && channel != null ){
			YXTLog.i(TAG, "updateUser: ");
			channel.invokeMethod("update_user", objToMap(UserUtil.INSTANCE.toUser(resp)));


		}
	}
}
