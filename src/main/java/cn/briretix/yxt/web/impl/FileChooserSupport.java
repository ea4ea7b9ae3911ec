/*
 * The web view's file chooser, the part that is the same for the system engine (WebViewImpl) and
 * the embedded one (CrWebViewImpl): album or camera for image types (the camera after its
 * permission, its picture written through the file provider), the chooser started from the visible
 * fragment or the activity (request 14865), the page's accept types as MIME types, and a picked
 * URI found in a result's extras. The engine keeps the page's callback; a cancel goes back to it.
 */
package cn.briretix.yxt.web.impl;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.web.R;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each engine owns one instance for its activity; the engine clears mCameraImageUri when it starts
 * a choice, when it cancels, and after it delivers a result, so a URI left from an earlier capture
 * is never returned.
 */
class FileChooserSupport {
    private static final String TAG = "FileChooserSupport";
    /**
     * Looked up before the platform's MimeTypeMap, so for svg, heic and heif the value in this
     * table always wins.
     */
    private static final Map<String, String> WEB_ACCEPT_EXT_TO_MIME_FALLBACK;
    /**
     * Index of the album item in the photo_menu array; the dialog compares the tapped index
     * against this and the camera index, so the array's order must match them.
     */
    private static final int PHOTO_MENU_INDEX_ALBUM = 0;
    private static final int PHOTO_MENU_INDEX_CAMERA = 1;

    static {
        Map<String, String> m = new HashMap<>();
        m.put("svg", "image/svg+xml");
        m.put("heic", "image/heic");
        m.put("heif", "image/heif");
        // Wrapped as unmodifiable because the static map is shared by every instance.
        WEB_ACCEPT_EXT_TO_MIME_FALLBACK = Collections.unmodifiableMap(m);
    }

    private final Activity mActivity;
    /** The engine's cancel of the choice (the page's callback hears null). */
    private final Runnable mCancel;
    /** Where the camera writes its picture, read by the engine's activity result. */
    Uri mCameraImageUri;

    /**
     * The cancel runnable is run on every path that ends without starting an activity: the dialog
     * is cancelled or an unknown item is tapped, the camera permission is refused, no camera
     * intent can be built, or starting the activity throws.
     */
    FileChooserSupport(Activity activity, Runnable cancel) {
        mActivity = activity;
        mCancel = cancel;
    }

    /**
     * Checked before asking XXPermissions, so a permission the user already granted goes straight
     * to the camera without a request.
     */
    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 弹出相册/拍照入口：复用 commonui photo_menu 文案。
     */
    void showImageSourceDialog(final String mimeType, final boolean allowMultiple) {
        // The entries are shown in array order and the tapped position arrives as which, so 0
        // opens the album and 1 the camera.
        final CharSequence[] items = mActivity.getResources().getTextArray(cn.briretix.yxt.commonui.R.array.photo_menu);
        // Tapping an item closes the dialog without running its cancel listener, so the item
        // handler alone must answer the choice; back or an outside tap runs the cancel listener
        // instead.
        new AlertDialog.Builder(mActivity)
                .setItems(items, (dialogInterface, which) -> {
                    if (which == PHOTO_MENU_INDEX_ALBUM) {
                        launchAlbumIntent(mimeType, allowMultiple);
                    } else if (which == PHOTO_MENU_INDEX_CAMERA) {
                        requestCameraThenLaunch();
                    } else {
                        // Any position past the camera item cancels, so the page's callback is not
                        // left waiting.
                        mCancel.run();
                    }
                })
                .setOnCancelListener(dialogInterface -> mCancel.run())
                .show();
    }

    /**
     * 拍照前先申请 CAMERA 权限。
     */
    private void requestCameraThenLaunch() {
        if (hasCameraPermission()) {
            YXTLog.i(TAG, "fileChooser: camera permission already granted");
            launchCameraIntent();
            return;
        }
        // Only the camera permission is requested; a partial grant and a denial both cancel the
        // choice.
        XXPermissions.with(mActivity)
                .permission(Manifest.permission.CAMERA)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(final List<String> permissions, final boolean allGranted) {
                        YXTLog.i(TAG, "fileChooser: camera permission result, allGranted=" + allGranted);
                        if (allGranted) {
                            launchCameraIntent();
                        } else {
                            mCancel.run();
                        }
                    }

                    @Override
                    public void onDenied(final List<String> permissions, final boolean doNotAskAgain) {
                        YXTLog.w(TAG, "fileChooser: camera permission denied, doNotAskAgain=" + doNotAskAgain);
                        mCancel.run();
                    }
                });
    }

    void launchAlbumIntent(final String mimeType, final boolean allowMultiple) {
        final Intent intent;
        if (isImageMimeType(mimeType)) {
            // image/* 强制单选
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mimeType);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        }
        dispatchFileChooserIntent(Intent.createChooser(intent, mActivity.getString(R.string.download_select_file)));
    }

    /**
     * A null intent means no output file or URI could be made, and the choice is cancelled so the
     * page gets null.
     */
    private void launchCameraIntent() {
        final Intent cameraIntent = createCameraIntent();
        if (cameraIntent == null) {
            YXTLog.w(TAG, "fileChooser: createCameraIntent returned null");
            mCancel.run();
            return;
        }
        YXTLog.i(TAG, "fileChooser: launch camera intent");
        dispatchFileChooserIntent(cameraIntent);
    }

    /**
     * Started from the topmost visible fragment when there is one, so the result reaches that
     * fragment's onActivityResult; otherwise from the activity. Either way request code 14865 is
     * used, the same one the engine's onActivityResult accepts.
     */
    private void dispatchFileChooserIntent(@NonNull final Intent intent) {
        try {
            final Fragment fragment = findActiveFragment();
            if (fragment != null) {
                YXTLog.i(TAG, "openFileChooser: start from fragment");
                fragment.startActivityForResult(intent, 14865);
            } else {
                YXTLog.i(TAG, "openFileChooser: start from activity");
                mActivity.startActivityForResult(intent, 14865);
            }
        } catch (Exception e) {
            YXTLog.e(TAG, "openFileChooser failed: " + e);
            mCancel.run();
        }
    }

    boolean isImageMimeType(final String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    /**
     * The picture file is named web_capture_ plus a yyyyMMdd_HHmmss stamp in local time, inside
     * the first usable output directory. The URI comes from FileProvider with the authority
     * packageName + ".fileprovider", which throws when no provider covers the file; that exception
     * is caught below and the method returns null.
     */
    private Intent createCameraIntent() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            final File outDir = getUsableCameraOutputDir();
            if (outDir == null) {
                YXTLog.w(TAG, "createCameraIntent: no writable output dir");
                return null;
            }
            final String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            final File imageFile = new File(outDir, "web_capture_" + stamp + ".jpg");
            final String authority = mActivity.getPackageName() + ".fileprovider";
            // Stored before launch because the camera writes to EXTRA_OUTPUT and the engine falls
            // back to this URI when the result carries no data.
            mCameraImageUri = FileProvider.getUriForFile(mActivity, authority, imageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraImageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // 对能处理该 Intent 的全部 Activity 显式授予输出 Uri 的读写权限
            final PackageManager pm = mActivity.getPackageManager();
            // If no camera activity resolves, the list is empty, no grants are made and the intent
            // is still returned; starting it then throws and the choice is cancelled.
            final List<ResolveInfo> cameraActivities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (final ResolveInfo ri : cameraActivities) {
                final String pkg = ri.activityInfo.packageName;
                mActivity.grantUriPermission(pkg, mCameraImageUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            return intent;
        } catch (Exception e) {
            YXTLog.e(TAG, "createCameraIntent failed: " + e);
            // Cleared so a half-made URI for a file that was never handed to a camera cannot be
            // returned as the result.
            mCameraImageUri = null;
            return null;
        }
    }

    @Nullable
    private File getUsableCameraOutputDir() {
        final File[] candidates = new File[]{
                new File(mActivity.getFilesDir(), "Download"),
                new File(mActivity.getCacheDir(), "web_chooser"),
                mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        };
        for (final File dir : candidates) {
            if (dir == null) {
                continue;
            }
            if (dir.exists() || dir.mkdirs()) {
                return dir;
            }
        }
        return null;
    }

    @Nullable
    private Fragment findActiveFragment() {
        if (!(mActivity instanceof FragmentActivity)) {
            return null;
        }
        final List<Fragment> fragments = ((FragmentActivity) mActivity).getSupportFragmentManager().getFragments();
        if (fragments == null || fragments.isEmpty()) {
            return null;
        }
        for (int i = fragments.size() - 1; i >= 0; i--) {
            final Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isAdded() && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    static String[] splitWebAccept(String accept) {
        // Callers pass a trimmed, non-empty string. Without a comma the whole string is one token;
        // otherwise it is split on commas with the spaces around them removed, so "image/png ,
        // .jpg" gives "image/png" and ".jpg". A leading comma gives an empty first token, which
        // the conversion below turns into null.
        if (!accept.contains(",")) {
            return new String[]{accept};
        }
        return accept.split("\\s*,\\s*");
    }

    /**
     * 将单段 accept（完整 MIME 或 .ext）转为 Intent/Mime 可用的 mimeType，无法映射时返回 null。
     */
    @Nullable
    static String webAcceptTokenToMimeType(String token) {
        if (token.contains("/")) {
            return token;
        }
        String ext = token;
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        // Lower-cased so ".HEIC" finds "heic" in the table and gives "image/heic"; "." becomes
        // empty and gives null.
        ext = ext.toLowerCase(Locale.ROOT);
        if (ext.isEmpty()) {
            return null;
        }
        final String fromTable = WEB_ACCEPT_EXT_TO_MIME_FALLBACK.get(ext);
        if (fromTable != null) {
            return fromTable;
        }
        // Extensions found in neither the table nor MimeTypeMap give null, and the caller moves on
        // to the next token.
        final String fromAndroid = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (fromAndroid != null && !fromAndroid.isEmpty()) {
            return fromAndroid;
        }
        return null;
    }

    @Nullable
    Uri extractUriFromExtras(@NonNull final Intent data) {
        if (data.getExtras() == null) {
            return null;
        }
        for (String key : data.getExtras().keySet()) {
            final Object value = data.getExtras().get(key);
            if (value instanceof Uri) {
                return (Uri) value;
            }
            if (value instanceof ArrayList && !((ArrayList<?>) value).isEmpty()) {
                final Object first = ((ArrayList<?>) value).get(0);
                if (first instanceof Uri) {
                    return (Uri) first;
                }
            }
        }
        return null;
    }
}
