/*
 * Connects a Flutter method channel to native Android pickers and capture tools: gallery and
 * camera picks through PictureProcess, the storage access framework for files and folders, image
 * cropping, and two screenshot paths. One path captures the content view directly; the other gets
 * MediaProjection consent, starts UpimeShotService and waits for its broadcast. A call that opens
 * a screen keeps its MethodChannel.Result in the shared field result. Whichever path finishes
 * (onActivityResult, PictureListener, a shot callback or the broadcast receiver) answers it once
 * and sets it to null. onAttachedToActivity must run before any picker call, because it sets the
 * static activity and creates mPictureProcess.
 */
package cn.briretix.upime_common_native;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;
import androidx.exifinterface.media.ExifInterface;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import cn.briretix.upime.UpimeObject;
import com.briretix.plogger.upime.UpimeLog;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.evtatec.image.picturelib.PictureFrom;
import net.evtatec.image.picturelib.PictureProcess;
import net.evtatec.image.picturelib.listener.OnPicturePickListener;
import net.evtatec.image.picturelib.listener.OnShotListener;

public class UpimeCommonNativePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.ActivityResultListener {
  /**
   * The runtime simple class name, used as the tag on every log line in this class.
   */
  private final String TAG = getClass().getSimpleName();
  /**
   * One listener serves every gallery, camera and crop request; each insert method overwrites its
   * mMsgDstType before execute, so it tracks only one pick at a time.
   */
  private final PictureListener mPictureListener = new PictureListener();

  /**
   * Created in onAttachedToActivity and bound to that activity; it stays null until then, so every
   * picker path needs an attached activity first.
   */
  private PictureProcess mPictureProcess;

  /**
   * Argument keys read from the call's arguments map in onMethodCall.
   */
  private final String KEY_SHOT_TYPE = "shotType";
  private final String KEY_IMG_DST_TYPE = "imageDstType";
  private final String KEY_MAX_NUMBER = "maxNumber";
  private final String KEY_ALLOWLOCAL_PPT = "allowLocalPPT";
  private final String KEY_RECORD_SCREEN_FOR_SHOT = "recordScreenForShot";
  private final String KEY_IS_PAD = "isPad";
  /**
   * IMAGE_TO_BOARD is the default when imageDstType is absent; insertImageFromGallery allows
   * multi-select only for values above 0.
   */
  private final int IMAGE_TO_BOARD = 0;
  private final int IMAGE_TO_CHAT = 1;
  /**
   * Shot type values; of these, only SCREEN_SHOT_FOR_ALBUM is compared in this class.
   */
  private final int SCREENSHOT_FOR_SAVE = 1;
  private final int SCREENSHOT_FOR_TEST = 2;
  private final int SCREEN_SHOT_FOR_BOARD = 3;
  private final int SCREEN_SHOT_FOR_ALBUM = 4;
  /**
   * Request codes that onActivityResult switches on; they must stay distinct from the
   * PictureProcess codes 1104 to 1106.
   */
  private final int REQUEST_MEDIA_PROJECTION = 20001;
  private final int REQ_OPEN_LOCAL_FILE = 11;
  private final int REQ_OPEN_LOCAL_DIR = 12;

  /**
   * Both class names are held as strings, so the guard class is only reached through reflection
   * and only when running inside that activity class.
   */
  private static final String FLUTTER_UPIME_ACTIVITY_CLASS =
      "com.briretix.plasoliveclassandroidsdk.newupime.FlutterUpimeActivity";
  private static final String IN_APP_CAMERA_GUARD_CLASS =
      "com.briretix.plasoliveclassandroidsdk.util.InAppCameraMultiWindowGuard";

  private boolean mIsPad = false;

  /**
   * Static, so all plugin instances share it; attach sets it and both detach callbacks set it to
   * null.
   */
  public static Activity activity;

  /**
   * Static and public so other classes can read it; only initParam writes it.
   */
  public static boolean allowLocalPPT = false;

  /**
   * Set per screenShot call from shotType, and set back to false after an album capture ends, a
   * view capture fails, or the projection receiver fires.
   */
  private boolean isScreenToAlbum = false;

  /**
   * Chooses view-based capture (false, the default) or MediaProjection capture (true); only
   * initParam sets it.
   */
  private boolean recordScreenForShot = false;

  /**
   * Kept so onActivityResult can hand it to UpimeShotService before starting the service.
   */
  private MediaProjectionManager mProjectionManager;

  private Context applicationContext;

  private BroadcastReceiver mScreenReceiver;

  /**
   * Reply for the single pending call. Every handler answers it and then sets it to null, so a
   * late second answer is skipped. A new call overwrites any earlier reply that was never
   * answered.
   */
  private MethodChannel.Result result;

  private MethodChannel channel;

  /**
   * Routes each returned activity result by request code. It returns true only for the media
   * projection request; the other cases return false, so other listeners still see the result.
   */
  @Override
  @SuppressWarnings("deprecation")
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    UpimeLog.i(TAG, "requestCode: " + requestCode + ": resultCode: " + resultCode);
    switch (requestCode) {
      // Cancelled pickers deliver a null intent, and both handlers treat that as a cancel.
      case REQ_OPEN_LOCAL_FILE:
        onFinishLocalFile(data);
        return false;
      case REQ_OPEN_LOCAL_DIR:
        onFinishLocalDir(data);
        return false;
      // request codes used by PictureProcess for gallery, camera and crop
      case 1104:
      case 1105:
      case 1106:
        // A successful result goes to PictureProcess, which reports back through mPictureListener.
        if (resultCode == Activity.RESULT_OK) {
          this.mPictureProcess.onProcessResult(requestCode, resultCode, data);
        } else {
          // For 1105 and 1106, the cancel is still passed to PictureProcess and the camera guard
          // is ended; for 1104, only the reply is sent.
          if (requestCode == 1105 || requestCode == 1106) {
            this.mPictureProcess.onProcessResult(requestCode, resultCode, data);
            endInAppCameraMultiWindowGuard();
          }
          // A cancel answers with an empty list, the same shape as a successful pick, so the Dart
          // side gets a list rather than null.
          if (result != null) {
            UpimeLog.i(TAG, "picture pick cancelled, requestCode=" + requestCode);
            result.success(new ArrayList<Map<String, Object>>());
            result = null;
          }
          // Filters added by insertImageFromGallery stay in mPictureProcess until cleared;
          // clearing them here keeps the next pick from inheriting them.
          if (mPictureProcess != null) {
            mPictureProcess.clearFliterImageType();
          }
        }
        break;
      case REQUEST_MEDIA_PROJECTION:
        if (resultCode == Activity.RESULT_OK) {
          // The service reads the manager from its static field, so it must be set before
          // startForegroundService.
          UpimeShotService.mProjectionManager = mProjectionManager;
          Intent intent = new Intent(activity, UpimeShotService.class);
          intent.putExtra("resultCode", resultCode);
          intent.putExtra("data", data);
          // register and start service
          registerShotBroadcast();
          // The receiver is registered before the service starts, so the service's success or
          // failure broadcast cannot arrive while nothing is listening.
          activity.startForegroundService(intent);
        }
        else {
          // A refused projection consent answers null, not a map.
          UpimeLog.d(TAG, "onActivityResult media project cancel: " + result);
          if (result != null) {
            result.success(null);
            result = null;
          }
        }
        return true;
      default:
        // Unexpected result codes, such as RESULT_FIRST_USER, answer an empty list. OK and
        // CANCELED results with an unknown request code are passed on to PictureProcess.
        if (resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED) {
          if (result != null) {
            result.success(new ArrayList<Map<String, Object>>());
            result = null;
          }
        } else {
          this.mPictureProcess.onProcessResult(requestCode, resultCode, data);
        }
        break;
    }
    return false;
  }

  /**
   * Both guard helpers do nothing unless the current activity is exactly the named class.
   */
  private void beginInAppCameraMultiWindowGuard() {
    if (shouldUseInAppCameraMultiWindowGuard()) {
      invokeInAppCameraMultiWindowGuard("begin");
    }
  }

  private void endInAppCameraMultiWindowGuard() {
    if (shouldUseInAppCameraMultiWindowGuard()) {
      invokeInAppCameraMultiWindowGuard("end");
    }
  }

  private boolean shouldUseInAppCameraMultiWindowGuard() {
    return activity != null
        && FLUTTER_UPIME_ACTIVITY_CLASS.equals(activity.getClass().getName());
  }

  /**
   * Loads the guard class by name, calls the static no-argument method, then reads isActive for
   * the log. Any Throwable is caught and logged, including a missing class or a failed Boolean
   * cast, so guard trouble never interrupts a pick.
   */
  private void invokeInAppCameraMultiWindowGuard(String methodName) {
    String activityName = activity != null ? activity.getClass().getName() : "null";
    UpimeLog.i(TAG, "InAppCameraMultiWindowGuard." + methodName + " invoke, activity=" + activityName);
    try {
      Class<?> guardClass = Class.forName(IN_APP_CAMERA_GUARD_CLASS);
      // invoke(null) is used because the guard methods are static.
      guardClass.getMethod(methodName).invoke(null);
      boolean isActive = (Boolean) guardClass.getMethod("isActive").invoke(null);
      UpimeLog.i(TAG, "InAppCameraMultiWindowGuard." + methodName + " ok, isActive=" + isActive);
    } catch (Throwable throwable) {
      UpimeLog.e(
          TAG,
          "InAppCameraMultiWindowGuard."
              + methodName
              + " failed, activity="
              + activityName
              + ", reason="
              + throwable.getMessage());
    }
  }

  /**
   * Returns {width, height} as displayed after EXIF rotation. With inJustDecodeBounds,
   * BitmapFactory reads only the header and allocates no pixels. Example: a 4000x3000 file tagged
   * ORIENTATION_ROTATE_90 returns {3000, 4000}. If decoding fails, BitmapFactory leaves the out
   * sizes at -1.
   */
  public int[] getBitmapSize(String path) {
    BitmapFactory.Options op = new BitmapFactory.Options();
    op.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, op);
    int width = op.outWidth;
    int height = op.outHeight;
    try {
      ExifInterface exifInterface = new ExifInterface(path);
      // A missing tag defaults to 1, the normal orientation, so no swap happens.
      int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
      // These four orientations rotate by 90 or 270 degrees, so width and height trade places;
      // 180-degree and mirror-only tags keep them as they are.
      if (orientation == ExifInterface.ORIENTATION_ROTATE_90
          || orientation == ExifInterface.ORIENTATION_ROTATE_270
          || orientation == ExifInterface.ORIENTATION_TRANSPOSE
          || orientation == ExifInterface.ORIENTATION_TRANSVERSE) {
        int tmp = width;
        width = height;
        height = tmp;
      }
    } catch (IOException e) {
      UpimeLog.e(TAG, "getBitmapSize exif error: " + e);
    }
    return new int[]{width, height};
  }

  /**
   * Sets up mPictureProcess for the gallery. Example: type 1 with max 9 gives jpg/jpeg/png/gif
   * filters, no clipping and up to 9 pictures. Type 0, or a max of 0 or 1, gives one clipped
   * picture.
   */
  protected void insertImageFromGallery(int mMsgDstType, int maxNumber) {
    this.mPictureProcess.setPictureFrom(PictureFrom.GALLERY);
    if (mMsgDstType > 0 && maxNumber > 1) {
      this.mPictureProcess.addFilterImageType(".jpg");
      this.mPictureProcess.addFilterImageType(".jpeg");
      this.mPictureProcess.addFilterImageType(".png");
      this.mPictureProcess.addFilterImageType(".gif");
      this.mPictureProcess.setClip(false);
      this.mPictureProcess.setMaxPictureCount(maxNumber);
    } else {
      this.mPictureProcess.setClip(true);
      this.mPictureProcess.setMaxPictureCount(1);
    }
    // mIsPad comes from the most recent openAlbum call; pads pick in landscape, phones in
    // portrait.
    if (mIsPad) {
      this.mPictureProcess.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else {
      this.mPictureProcess.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    // Stored on the shared listener before execute, because that same listener receives this
    // pick's result.
    mPictureListener.mMsgDstType = mMsgDstType;
    this.mPictureProcess.execute(mPictureListener);
  }

  /**
   * Begins the multi-window guard before the camera opens. It is ended in PictureListener or on
   * the camera and crop cancel paths in onActivityResult.
   */
  protected void insertImageFromCamera(int mMsgDstType) {
    beginInAppCameraMultiWindowGuard();
    this.mPictureProcess.setPictureFrom(PictureFrom.CAMERA);
    this.mPictureProcess.setClip(true);
    this.mPictureProcess.setMaxPictureCount(1);
    mPictureListener.mMsgDstType = mMsgDstType;
    this.mPictureProcess.execute(mPictureListener);
  }

  /**
   * Without recordScreenForShot, captures the content view through PictureProcess and answers in
   * the callback. With it, asks for MediaProjection consent, and the answer comes later from the
   * broadcast receiver. For album captures below Android R, storage permission is requested first.
   */
  protected void screenShot() {
      if (!recordScreenForShot) {
          // Sizes are read before capture and report the real display size, not the bitmap's size.
          int screenWidth = getScreenWidth(activity);
          int screenHeight = getScreenHeight(activity);
          View view = activity.findViewById(android.R.id.content);

          mPictureProcess.screenShot(view, activity, this.isScreenToAlbum, new OnShotListener() {
              @Override
              public void onSuccess(Bitmap bitmap) {
                  // In album mode, this callback writes no file and answers null; the flag is
                  // reset because only a later shotType argument sets it again.
                  if (isScreenToAlbum) {
                      if (result != null) {
                          result.success(null);
                          result = null;
                      }

                      isScreenToAlbum = false;
                      return;
                  }

                  if (bitmap != null) {
                      // The file goes in the external cache, named with the current milliseconds
                      // so successive shots get different names.
                      String path = activity.getExternalCacheDir().getPath() + "/screenshot_" + System.currentTimeMillis() + ".jpg";
                      saveBitmap(bitmap, path);

                      Map<String, Object> keyValue = new HashMap<>();
                      keyValue.put("image", path);
                      keyValue.put("info", path);
                      keyValue.put("name", CommonUtil.getFileNameByPath(path));
                      // 2 is the image type, the same value PictureListener sends and
                      // onFinishLocalFile checks.
                      keyValue.put("type", 2);
                      keyValue.put("width", screenWidth);
                      keyValue.put("height", screenHeight);

                      if (result != null) {
                          result.success(keyValue);
                          result = null;
                      }
                  } else {
                      UpimeLog.e(TAG, "Failed to capture screen");
                      if (result != null) {
                          result.success(null);
                          result = null;
                      }
                  }
              }

              @Override
              public void onFailed(String message) {
                  UpimeLog.e(TAG, "screenShot onFailed: " + message);

                  // A failure resets the album flag too, so the next call starts in non-album mode
                  // unless shotType says otherwise.
                  isScreenToAlbum = false;

                  if (result != null) {
                      result.success(null);
                      result = null;
                  }
              }
          });
      } else {

      if (isScreenToAlbum) {
        // From Android R, or with no activity, consent is requested directly; older versions first
        // ask for WRITE_EXTERNAL_STORAGE, since this path saves to the album.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || activity == null) {
          getScreenShotPermission();
        } else {
          XXPermissions.with(activity)
                  .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                  .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean all) {
                      //请求成功,截图
                      getScreenShotPermission();
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean never) {
                      // A denied permission answers null, so the Dart call does not wait forever.
                      UpimeLog.e(TAG, "problem occurs when permission response returned: user onDenied.");
                      if (result != null) {
                        result.success(null);
                        result = null;
                      }
                    }
                  });
        }
      } else {
          // A non-album projection capture skips the storage permission request.
          getScreenShotPermission();
      }
    }
  }

  /**
   * Lets the user mark an area of the root view. It answers a single map, not a list; the map is
   * empty on error or when the result list does not hold exactly one path.
   */
  private void screenShotFreeArea() {
    FrameLayout view = (FrameLayout) activity.findViewById(android.R.id.content).getRootView();

    this.mPictureProcess.screenShotFreeArea(view, new OnPicturePickListener() {
      @Override
      public void onSuccess(List<String> list) {
        UpimeLog.i(TAG, "onSuccess: " + list);
        Map<String, Object> keyValue = new HashMap<>();
        if (list.size() == 1) {
          String path = list.get(0);
          // A .temp output is renamed to .jpg. replace swaps every occurrence, so for example
          // /cache/a.temp becomes /cache/a.jpg, and path then uses the new name.
          if (!TextUtils.isEmpty(path) && path.endsWith(".temp")) {
            String newPath = path.replace(".temp", ".jpg");
            File tempfile = new File(path);
            File destfile = new File(newPath);
            tempfile.renameTo(destfile);
            path = newPath;
          }

          // The size is read after the rename, from the new path.
          int[] wh = getBitmapSize(path);
          keyValue.put("image", path);
          keyValue.put("info", path);
          keyValue.put("name", CommonUtil.getFileNameByPath(path));
          keyValue.put("type", 2);
          keyValue.put("width", wh[0]);
          keyValue.put("height", wh[1]);
        }
        if (result != null) {
          result.success(keyValue);
          result = null;
        }
      }

      @Override
      public void onError(Exception e) {
        UpimeLog.e(TAG, "onError: " + e);
        if (result != null) {
          result.success(new HashMap<String, Object>());
          result = null;
        }
      }
    });
  }

  /**
   * Writes JPEG at quality 100; an IOException is logged and not rethrown, so the caller carries
   * on.
   */
  private void saveBitmap(Bitmap b, String strFileName) {
    try {
      FileOutputStream out = new FileOutputStream(strFileName);
      b.compress(Bitmap.CompressFormat.JPEG, 100, out);
      out.flush();
      out.close();
    } catch (IOException e) {
      e.printStackTrace();
      UpimeLog.e(TAG, "saveBitmap exception: " + e.toString());
    }
  }

  protected void insertLocalFile() {
    Intent target = new Intent(Intent.ACTION_OPEN_DOCUMENT);
    target.addCategory(Intent.CATEGORY_OPENABLE);
    String[] mimeTypes = UpimeObject.getSupportedTypeArray();
    target.setType("*/*");
    target.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
    activity.startActivityForResult(target, REQ_OPEN_LOCAL_FILE);
  }

  /**
   * The folder picker's result returns under REQ_OPEN_LOCAL_DIR and is handled by
   * onFinishLocalDir.
   */
  protected void insertLocalDir() {
    Intent target = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
    activity.startActivityForResult(target, REQ_OPEN_LOCAL_DIR);
  }

  /**
   * Maps each direct child file of the chosen folder to a resolved path; subfolders are skipped,
   * and a repeated name keeps the last path. A null intent (cancel) answers null and clears
   * result.
   */
  protected void onFinishLocalDir(Intent data) {
    if (data != null) {
      UpimeLog.d(TAG, "onFinishLocalDir data:" + data);
      Uri uri = data.getData();
      if (uri != null) {
        DocumentFile documentFile = DocumentFile.fromTreeUri(activity, uri);
        if (documentFile != null && documentFile.isDirectory()) {
          Map<String, String> fileMap = new HashMap();
          for (DocumentFile file : documentFile.listFiles()) {
            if (file.isFile()) {
              Uri mInfoUri = file.getUri();
              String fileName = file.getName();
              fileMap.put(fileName, CommonUtil.getPath(activity, mInfoUri));
              UpimeLog.d(TAG, "onFinishLocalDir file: " + fileName + " Uri: " + mInfoUri);
            }
          }

          UpimeLog.i(TAG, "onFinishLocalDir fileMap: " + fileMap);
          if (result != null) {
            result.success(fileMap);
            result = null;
          }
        }
      }
    } else {
      if (result != null) {
        result.success(null);
      }
      result = null;
    }
  }

  /**
   * Resolves the picked document to a path and type. A non-image answers a map of name, info and
   * type; a GIF answers a one-item list with its size; any other image goes to cropping, whose
   * list arrives through mPictureListener. A null intent answers null and clears result.
   */
  protected void onFinishLocalFile(Intent intent) {
    if (intent != null) {
      UpimeLog.d(TAG, "onFinishLocalFile data:" + intent);
      Uri mInfoUri = intent.getData();
      String filePath = CommonUtil.getPath(activity, mInfoUri);
      String mimeType = intent.resolveType(activity);

      UpimeLog.d(TAG, "onFinishLocalFile filePath: " + filePath + ", mimeType: " + mimeType);
      // If the path or MIME type cannot be resolved, the call is answered null and the method
      // returns early.
      if (mimeType == null || filePath == null) {
        if (result != null) {
          result.success(null);
          result = null;
        }
        return;
      }

      // 新建判断文件大小
      if (CommonUtil.isLongFileLength(filePath)) {
        // A file over the length threshold gets a toast and a null answer, and nothing is returned
        // for it.
        Toast.makeText(activity, R.string.exceed_file_length_threshold, Toast.LENGTH_SHORT).show();
        result.success(null);
        result = null;
        return;
      }

      UpimeObject upimeObject = new UpimeObject();
      upimeObject.title = CommonUtil.getFileNameByPath(filePath);
      upimeObject.info = filePath;
      upimeObject.type = UpimeObject.getSupportedType(mimeType);

      // Every type but the image type is answered without reading image bounds.
      if (upimeObject.type != UpimeObject.TYPE_IMAGE) {
        if (result != null) {
          Map<String, Object> keyValue = new HashMap<>();
          keyValue.put("name", CommonUtil.getFileNameByPath(filePath));
          keyValue.put("info", filePath);
          keyValue.put("type", UpimeObject.getSupportedType(mimeType));
          result.success(keyValue);
          result = null;
        }
      } else if (filePath.toLowerCase().endsWith(".gif")) {
        if (result != null) {
          Map<String, Object> keyValue = new HashMap<>();
          int[] wh = getBitmapSize(filePath);
          keyValue.put("image", filePath);
          keyValue.put("info", filePath);
          keyValue.put("name", CommonUtil.getFileNameByPath(filePath));
          keyValue.put("type", UpimeObject.getSupportedType(mimeType));
          keyValue.put("width", wh[0]);
          keyValue.put("height", wh[1]);

          List<Map<String, Object>> resultList = new ArrayList<>();
          resultList.add(keyValue);
          result.success(resultList);
          result = null;
        }
      } else {
        File newfile = new File(filePath);
        this.mPictureProcess.cropImageFile(newfile, mPictureListener);
      }
    } else {
      if (this.result != null) {
        this.result.success(null);
      }
      this.result = null;
    }
  }

  /**
   * The channel name must match the name the Dart side uses; the application context is kept for
   * calls made while no activity is attached.
   */
  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "upime_common_native");
    channel.setMethodCallHandler(this);
    applicationContext = flutterPluginBinding.getApplicationContext();
    UpimeLog.i(TAG, "onAttachedToEngine.");
  }

  /**
   * Simple queries answer at once; calls that open a screen store result and answer later.
   * Arguments are read with containsKey plus instanceof checks, so a missing or wrongly typed
   * value falls back to a default instead of throwing a cast error.
   */
  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    HashMap<String, Object> map = (HashMap<String, Object>)call.arguments;
    UpimeLog.i(TAG, "onMethodCall " + call.method + " , map: " + map);
    String name = call.method;
    switch (name) {
      case "getPlatformVersion":
        result.success("Android " + android.os.Build.VERSION.RELEASE);
        break;
      case "getDeviceModel":
        result.success(android.os.Build.MODEL);
        break;
      case "getDefaultUserAgent":
        // Prefers the activity and falls back to the application context; null is answered only
        // when neither exists.
        Context context = activity != null ? activity : applicationContext;
        if (context != null) {
          String ua = WebSettings.getDefaultUserAgent(context);
          result.success(ua);
        } else {
          result.success(null);
        }
        break;
      case "openAlbum":
        {
          this.result = result;
          // Example: {maxNumber: 9, imageDstType: 1} gives 9 and 1; a missing or non-Integer
          // value, such as a Double, gives 0 and IMAGE_TO_BOARD.
          int maxNumber = map.containsKey(KEY_MAX_NUMBER) && map.get(KEY_MAX_NUMBER) instanceof Integer ? (int)map.get(KEY_MAX_NUMBER) : 0;
          int imageDstType = map.containsKey(KEY_IMG_DST_TYPE) && map.get(KEY_IMG_DST_TYPE) instanceof Integer ? (int)map.get(KEY_IMG_DST_TYPE) : IMAGE_TO_BOARD;

          // Reset on every call, so a pad flag from an earlier call does not carry over when the
          // key is absent.
          mIsPad = false;
          if(map.containsKey(KEY_IS_PAD)) {
            mIsPad = map.get(KEY_IS_PAD) instanceof  Boolean ? (boolean)map.get(KEY_IS_PAD) : false;
          }

          UpimeLog.i(TAG, "maxNumber: " + maxNumber + " , imageDstType: " + imageDstType + " , isPad: " + mIsPad);
          insertImageFromGallery(imageDstType, maxNumber);
        }
        break;
      case "openCamera":
        {
          this.result = result;
          int imageDstType = map.containsKey(KEY_IMG_DST_TYPE) && map.get(KEY_IMG_DST_TYPE) instanceof Integer ? (int)map.get(KEY_IMG_DST_TYPE) : IMAGE_TO_BOARD;
          UpimeLog.i(TAG, "imageDstType: " + imageDstType);
          insertImageFromCamera(imageDstType);
        }
        break;
      case "openLocalFile":
        this.result = result;
        insertLocalFile();
        break;
      case "openLocalDir":
        this.result = result;
        insertLocalDir();
        break;
      case "cropImage":
        this.result = result;
        if (map.containsKey("image") && map.get("image") instanceof String) {
          String path = (String) map.get("image");
          // All four ratios must be present as Double to use the ratio overload; otherwise the
          // path is cropped with the overload that takes no ratios.
          if (map.containsKey("leftRatio") && map.get("leftRatio") instanceof Double
                  && map.containsKey("topRatio") && map.get("topRatio") instanceof Double
                  && map.containsKey("rightRatio") && map.get("rightRatio") instanceof Double
                  && map.containsKey("bottomRatio") && map.get("bottomRatio") instanceof Double) {
            Double leftRatio = (Double) map.get("leftRatio");
            Double topRatio = (Double) map.get("topRatio");
            Double rightRatio = (Double) map.get("rightRatio");
            Double bottomRatio = (Double) map.get("bottomRatio");
            File newfile = new File(path);
            this.mPictureProcess.cropImageFile(newfile, leftRatio, topRatio, rightRatio, bottomRatio, mPictureListener);
          } else {
            File newfile = new File(path);
            this.mPictureProcess.cropImageFile(newfile, mPictureListener);
          }
        }
        break;
      case "screenShot":
        this.result = result;
        // The album flag changes only when shotType is an Integer; for example, 4 gives true and 1
        // gives false.
        if (map.containsKey(KEY_SHOT_TYPE) && map.get(KEY_SHOT_TYPE) instanceof Integer) {
          this.isScreenToAlbum = (int)map.get(KEY_SHOT_TYPE) == SCREEN_SHOT_FOR_ALBUM;
        }
        this.screenShot();
        break;
      case "screenShotFreeArea":
        this.result = result;
        this.screenShotFreeArea();
        break;
      case "initParam":
        // Keys that are absent leave the current values unchanged; the call is answered at once.
        if (map.containsKey(KEY_ALLOWLOCAL_PPT) && map.get(KEY_ALLOWLOCAL_PPT) instanceof Boolean) {
          allowLocalPPT = (boolean)map.get(KEY_ALLOWLOCAL_PPT);
        }
        if (map.containsKey(KEY_RECORD_SCREEN_FOR_SHOT) && map.get(KEY_RECORD_SCREEN_FOR_SHOT) instanceof Boolean) {
          recordScreenForShot = (boolean)map.get(KEY_RECORD_SCREEN_FOR_SHOT);
        }
        result.success(null);
        break;
      default:
        // An unknown method is answered as not implemented, and it also drops any reply still
        // stored from an earlier call.
        result.notImplemented();
        this.result = null;
        break;
    }
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Removing the handler stops further calls from reaching this instance.
    channel.setMethodCallHandler(null);
    UpimeLog.i(TAG, "onDetachedFromEngine.");
  }

  /**
   * Sets the static activity, binds a new PictureProcess to it and registers for activity results.
   * Reattaching after a configuration change runs this again, so the picker always uses the
   * current activity.
   */
  @Override
  public void onAttachedToActivity(@NonNull  ActivityPluginBinding binding) {
    UpimeLog.i(TAG, "onAttachedToActivity.");
    activity = binding.getActivity();
    mPictureProcess = new PictureProcess(activity);
    binding.addActivityResultListener(this);
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    UpimeLog.i(TAG, "onDetachedFromActivityForConfigChanges.");
    // Only activity is cleared; mPictureProcess stays bound to the old activity until it is
    // reattached.
    activity = null;
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    UpimeLog.i(TAG, "onReattachedToActivityForConfigChanges.");
    onAttachedToActivity(binding);
  }

  @Override
  public void onDetachedFromActivity() {
    UpimeLog.i(TAG, "onDetachedFromActivity.");
    activity = null;
  }

  // get screen width
  private int getScreenWidth(Context context) {
    // getRealMetrics reports the full display size, including system decorations such as the
    // status and navigation bars.
    WindowManager windowManager =(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics mDisplayMetrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getRealMetrics(mDisplayMetrics);

    return mDisplayMetrics.widthPixels;
  }

  // get screen height
  private int getScreenHeight(Context context) {
    WindowManager windowManager =(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics mDisplayMetrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getRealMetrics(mDisplayMetrics);

    return mDisplayMetrics.heightPixels;
  }

  // 获取录屏权限
  private void getScreenShotPermission() {
    // Shows the system capture consent screen; its outcome returns under REQUEST_MEDIA_PROJECTION.
    mProjectionManager = (MediaProjectionManager)activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    if (mProjectionManager != null) {
      activity.startActivityForResult(mProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
    }
  }
  // register receiver for the screen capture service results
  private void registerShotBroadcast() {
    // Handles one broadcast, then unregisters and stops the service, so each projection capture
    // registers a new receiver.
    mScreenReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        UpimeLog.i(TAG, "onReceive action: " + action);
        // UpimeShotService sets this static projection; it is used only on the success action.
        MediaProjection mMediaProjection = UpimeShotService.mMediaProjection;
        if (UpimeShotService.PROJECTION_EGT_SUCCESS.equals(action)) {
          mPictureProcess.screenShot(activity.findViewById(android.R.id.content), mMediaProjection, isScreenToAlbum, new OnShotListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
              UpimeLog.i(TAG, "screenShot onSuccess.");
              if (bitmap != null) {
                // Unlike the view path, this map holds only image, width and height, with no info,
                // name or type keys.
                String path = activity.getExternalCacheDir().getPath() + "/screenShot_" + System.currentTimeMillis() + ".jpg";
                saveBitmap(bitmap, path);

                if (result != null) {
                  int screenWidth = getScreenWidth(activity);
                  int screenHeight = getScreenHeight(activity);

                  Map<String, Object> keyValue = new HashMap<>();
                  keyValue.put("image", path);
                  keyValue.put("width", screenWidth);
                  keyValue.put("height", screenHeight);

                  result.success(keyValue);
                  result = null;
                }
              } else {
                if (result != null) {
                  result.success(null);
                  result = null;
                }
              }
            }

            @Override
            public void onFailed(String message) {
              UpimeLog.i(TAG, "screenShot onFailed. " + message);
              Toast.makeText(activity, R.string.tip_screen_shot_failed, Toast.LENGTH_SHORT).show();

              if (result != null) {
                result.success(null);
                result = null;
              }
            }
          });
        } else if (UpimeShotService.PROJECTION_GET_FAILED.equals(action)) {
          // A failed projection shows a toast and answers null.
          Toast.makeText(activity, R.string.tip_screen_shot_failed, Toast.LENGTH_SHORT).show();
          if (result != null) {
            result.success(null);
            result = null;
          }
        }
        // unregister
        isScreenToAlbum = false;
        // Runs for both actions after the capture has been started or the failure handled, so the
        // receiver and service are always torn down after a single use.
        unResigterShotBroadcast();
      }
    };
    // add action
    IntentFilter filter = new IntentFilter();
    // Only these two service actions are received; RECEIVER_NOT_EXPORTED limits delivery to
    // broadcasts sent from inside the app.
    filter.addAction(UpimeShotService.PROJECTION_EGT_SUCCESS);
    filter.addAction(UpimeShotService.PROJECTION_GET_FAILED);
    // register receiver
    activity.registerReceiver(mScreenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
  }

  /**
   * Must be paired with one registerShotBroadcast call; it also stops UpimeShotService.
   */
  private void unResigterShotBroadcast() {
    activity.unregisterReceiver(mScreenReceiver);
    // stop service
    Intent intent = new Intent(activity, UpimeShotService.class);
    activity.stopService(intent);
  }

  /**
   * Receives PictureProcess results for gallery, camera and crop, turns the paths into image maps
   * and answers result with a list. Every outcome ends the camera guard and clears the gallery
   * filters.
   */
  private class PictureListener implements OnPicturePickListener {
    /**
     * IMAGE_TO_CHAT is only the starting value; each insert call overwrites it, and crop requests
     * keep whatever value the last insert set.
     */
    public int mMsgDstType = IMAGE_TO_CHAT;

    @Override
    public void onSuccess(List<String> list) {
      // Called for gallery results as well; it does nothing outside the guarded activity.
      endInAppCameraMultiWindowGuard();
      if (list == null || list.isEmpty()) {
        UpimeLog.i(TAG, "onSuccess: empty pictures");
        if (result != null) {
          result.success(new ArrayList<Map<String, Object>>());
          result = null;
        }
        if (mPictureProcess != null) {
          mPictureProcess.clearFliterImageType();
        }
        return;
      }
      UpimeLog.i(TAG, "onSuccess: " + list);
      List<Map<String, Object>> resultList = new ArrayList<>();
      // A single path gets the .temp to .jpg rename. In a multi-pick, paths are used as given, and
      // an empty path still adds an empty map, so list positions match the input.
      if (list.size() == 1) {
        Map<String, Object> keyValue = new HashMap<>();
        String path = list.get(0);
        if (!TextUtils.isEmpty(path) && path.endsWith(".temp")) {
          String newPath = path.replace(".temp", ".jpg");
          File tempFile = new File(path);
          File destFile = new File(newPath);
          tempFile.renameTo(destFile);
          path = newPath;
        }

        int[] wh = getBitmapSize(path);
        keyValue.put("image", path);
        keyValue.put("info", path);
        keyValue.put("name", CommonUtil.getFileNameByPath(path));
        keyValue.put("type", 2);
        keyValue.put("width", wh[0]);
        keyValue.put("height", wh[1]);

        resultList.add(keyValue);
      } else {
        for (int i = 0; i < list.size(); i++) {
          Map<String, Object> keyValue = new HashMap<>();
          String path = list.get(i);
          if (!TextUtils.isEmpty(path)) {
            int[] wh = getBitmapSize(path);
            keyValue.put("image", path);
            keyValue.put("info", path);
            keyValue.put("name", CommonUtil.getFileNameByPath(path));
            keyValue.put("type", 2);
            keyValue.put("width", wh[0]);
            keyValue.put("height", wh[1]);
          }
          resultList.add(keyValue);
        }
      }
      if (result != null) {
        result.success(resultList);
        result = null;
      }
      UpimeLog.i(TAG, "result list: " + resultList);

      if (mPictureProcess != null) {
        mPictureProcess.clearFliterImageType();
      }
    }

    @Override
    public void onError(Exception e) {
      // An error answers an empty list, the same as a cancel, so the Dart side always gets a list.
      endInAppCameraMultiWindowGuard();
      UpimeLog.e(TAG, "onError: " + e);
      if (result != null) {
        result.success(new ArrayList<Map<String, Object>>());
        result = null;
      }
      if (mPictureProcess != null) {
        mPictureProcess.clearFliterImageType();
      }
    }
  }
}
