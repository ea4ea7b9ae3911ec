/*
 * Base of the board screens (classroom, lesson preparation, mini lesson). It reads the launch
 * extras through initExtra, measures the screen in dp for the board, asks for the permissions the
 * screen needs, and runs init, where the subclass sets its layout and places the board fragment
 * through setupBaseUpimeUI. It also carries the native pickers the board asks for: a local file,
 * an album image, a camera photo and a screenshot of the board, whose results go back to the board
 * as requests; and it reloads the board (refreshUpime).
 */
package com.briretix.plasoliveclassandroidsdk;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import cn.briretix.bridge.FlutterModule;
import cn.briretix.server.req.dealtool.ImageToMsgRequest;
import cn.briretix.server.req.dealtool.InsertFileRequest;
import cn.briretix.upime.UpimeObject;

import com.briretix.plasoliveclassandroidsdk.util.CommUtil;
import com.briretix.plogger.upime.UpimeLog;

import io.flutter.embedding.android.FlutterFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class BaseUpimeActivity extends AppCompatActivity {
    private static final String TAG = "BaseUpimeActivity";
    public static final String EXTRA_SKIN_ID = "extra_skin_id";
    protected static final int REQUEST_LOCAL_FILE = 1101;
    protected static final int REQUEST_ALBUM = 1102;
    protected static final int REQUEST_CAMERA = 1103;
    protected static final int REQUEST_PERMISSIONS = 666;

    protected Context mContext;
    protected final FlutterModule flutterModule = FlutterModule.Companion.getMODULE();
    protected FlutterFragment upimeFragment;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /** The board's skin, -1 for the default one. */
    protected int skinId = -1;
    protected int screenWidthInDp;
    protected int screenHeightInDp;
    /** The next screenshot goes to the album instead of the board. */
    protected boolean isScreenToAlbum;
    /** The next screenshot answers the test at screenTestIndex. */
    protected boolean isScreenToTest;
    protected int screenTestIndex;

    private static final String STATE_IMAGE_DST_TYPE = "state_image_dst_type";
    private static final String STATE_IMAGE_MAX_COUNT = "state_image_max_count";
    private static final String STATE_CAMERA_FILE = "state_camera_file";

    private int imageDstType = ImageToMsgRequest.IMAGE_TO_BOARD;
    /** The most album images one pick may send, 0 or less for no limit. */
    private int imageMaxCount;
    private File cameraFile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        if (savedInstanceState != null) {
            imageDstType = savedInstanceState.getInt(STATE_IMAGE_DST_TYPE, imageDstType);
            imageMaxCount = savedInstanceState.getInt(STATE_IMAGE_MAX_COUNT, imageMaxCount);
            String cameraPath = savedInstanceState.getString(STATE_CAMERA_FILE);
            cameraFile = cameraPath == null ? null : new File(cameraPath);
        }
        skinId = getIntent().getIntExtra(EXTRA_SKIN_ID, -1);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = Math.round(metrics.widthPixels / metrics.density);
        int height = Math.round(metrics.heightPixels / metrics.density);
        // The board is laid out landscape: the longer side is its width.
        screenWidthInDp = Math.max(width, height);
        screenHeightInDp = Math.min(width, height);
        initExtra();
        init(savedInstanceState);
        requestBoardPermissions();
        hideSystemUI();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_IMAGE_DST_TYPE, imageDstType);
        outState.putInt(STATE_IMAGE_MAX_COUNT, imageMaxCount);
        if (cameraFile != null) {
            outState.putString(STATE_CAMERA_FILE, cameraFile.getAbsolutePath());
        }
    }

    /** Sets the layout and the board; subclasses call super first. */
    protected void init(Bundle savedInstanceState) {
    }

    protected abstract void initExtra();

    protected abstract Map<String, Object> getUpimeParams();

    /** The container a native document preview would use. */
    protected abstract View getPreviewContainer();

    /** Starts the board with getUpimeParams and places its fragment in boardContainerId. */
    protected abstract void setupBaseUpimeUI(int toolbarContainerId, int boardContainerId);

    protected void onPrepareCamera() {
    }

    protected void onFinishCamera() {
    }

    public abstract void resolveWordAndExcel(UpimeObject upimeObject);

    protected abstract void pdfPreview(UpimeObject upimeObject);

    public boolean isMobileTeaching() {
        return false;
    }

    public String[] getPermissions() {
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    }

    public String[] getExtraPermission() {
        return new String[0];
    }

    private void requestBoardPermissions() {
        List<String> permissions = new ArrayList<>();
        Collections.addAll(permissions, getPermissions());
        Collections.addAll(permissions, getExtraPermission());
        if (!permissions.isEmpty()) {
            requestPermissions(permissions.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    public void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /** Restarts the board: a fresh engine, started with the screen's parameters, in a new fragment. */
    protected void refreshUpime() {
        UpimeLog.i(TAG, "refreshUpime");
        if (upimeFragment == null) {
            return;
        }
        int boardContainerId = upimeFragment.getId();
        getSupportFragmentManager().beginTransaction().remove(upimeFragment).commitNowAllowingStateLoss();
        upimeFragment = null;
        flutterModule.resetEngine();
        setupBaseUpimeUI(0, boardContainerId);
    }

    /** Opens a local document on the board. */
    protected void previewPdfInFlutter(UpimeObject upimeObject) {
        new InsertFileRequest(upimeObject).send();
    }

    protected void insertLocalFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, UpimeObject.getSupportedTypeArray());
        startActivityForResult(intent, REQUEST_LOCAL_FILE);
    }

    protected void insertImageFromGallery(int dstType, int maxCount) {
        imageDstType = dstType;
        imageMaxCount = maxCount;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount != 1);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    protected void insertImageFromCamera(int dstType) {
        imageDstType = dstType;
        onPrepareCamera();
        cameraFile = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(),
                "camera_" + System.currentTimeMillis() + ".jpg");
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /** Draws the screen into a PNG and hands it on as isScreenToAlbum / isScreenToTest say. */
    protected void insertScreenShot() {
        View root = getWindow().getDecorView();
        boolean toAlbum = isScreenToAlbum;
        boolean toTest = isScreenToTest;
        isScreenToAlbum = false;
        isScreenToTest = false;
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            UpimeLog.w(TAG, "insertScreenShot: nothing laid out yet");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try {
            if (toAlbum) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, "board_" + System.currentTimeMillis() + ".png");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                }
                return;
            }
            File file = new File(getCacheDir(), "shot_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ImageToMsgRequest request = new ImageToMsgRequest(Collections.singletonList(file.getAbsolutePath()),
                    toTest ? ImageToMsgRequest.IMAGE_TO_TEST : ImageToMsgRequest.IMAGE_TO_BOARD);
            request.testIndex = screenTestIndex;
            request.send();
        } catch (IOException e) {
            UpimeLog.e(TAG, "insertScreenShot failed: " + e);
        } finally {
            bitmap.recycle();
        }
    }

    /** A picked local file: images go onto the board, word and excel through resolveWordAndExcel, pdf and ppt as documents. */
    protected void onFinishLocalFile(@Nullable Intent data) {
        if (data == null || data.getData() == null) {
            return;
        }
        String path = CommUtil.getPath(mContext, data.getData());
        String mimeType = data.resolveType(mContext);
        if (path == null || mimeType == null) {
            return;
        }
        UpimeObject object = new UpimeObject();
        object.info = path;
        object.type = UpimeObject.getSupportedType(mimeType);
        object.title = new File(path).getName();
        insertAV(object, false, mimeType, null);
    }

    /** Puts a picked file on the board; false when the board cannot show its type. */
    protected boolean insertAV(Object fd, boolean craftType, String mimeType, List files) {
        UpimeObject object = (UpimeObject) fd;
        switch (object.type) {
            case UpimeObject.TYPE_IMAGE:
                new ImageToMsgRequest(Collections.singletonList(String.valueOf(object.info)),
                        ImageToMsgRequest.IMAGE_TO_BOARD).send();
                return true;
            case UpimeObject.TYPE_WORD:
            case UpimeObject.TYPE_EXCEL:
            case UpimeObject.TYPE_DOC:
            case UpimeObject.TYPE_XLS:
                resolveWordAndExcel(object);
                return true;
            case UpimeObject.TYPE_PDF:
            case UpimeObject.TYPE_PPT:
                pdfPreview(object);
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOCAL_FILE:
                onFinishLocalFile(resultCode == RESULT_OK ? data : null);
                break;
            case REQUEST_ALBUM:
                if (resultCode == RESULT_OK && data != null) {
                    List<String> paths = new ArrayList<>();
                    if (data.getClipData() != null) {
                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                            addPath(paths, data.getClipData().getItemAt(i).getUri());
                        }
                    } else {
                        addPath(paths, data.getData());
                    }
                    if (imageMaxCount > 0 && paths.size() > imageMaxCount) {
                        paths = new ArrayList<>(paths.subList(0, imageMaxCount));
                    }
                    if (!paths.isEmpty()) {
                        new ImageToMsgRequest(paths, imageDstType).send();
                    }
                }
                break;
            case REQUEST_CAMERA:
                onFinishCamera();
                if (resultCode == RESULT_OK && cameraFile != null && cameraFile.length() > 0) {
                    new ImageToMsgRequest(Collections.singletonList(cameraFile.getAbsolutePath()), imageDstType).send();
                }
                break;
            default:
                break;
        }
    }

    private void addPath(List<String> paths, Uri uri) {
        String path = uri == null ? null : CommUtil.getPath(mContext, uri);
        if (path != null) {
            paths.add(path);
        }
    }
}
