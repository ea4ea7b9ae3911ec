/*
 * The picture library's entry. A screen (an activity, or a fragment that hands its results on)
 * sets where pictures come from (album, camera, video), the count, whether to crop, the screen
 * orientation and the file-name filters, then execute opens the picker; onProcessResult takes
 * the picker's, camera's or crop screen's answer and reports the chosen paths to the listener.
 * It also crops a file, captures a view or the screen (media projection), and lets the user mark
 * a free area of the screen to capture.
 */
package net.evtatec.image.picturelib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import cn.briretix.com.yalantis.ucrop.UCrop;

import net.evtatec.image.picturelib.exception.CameraOpenException;
import net.evtatec.image.picturelib.listener.OnPicturePickListener;
import net.evtatec.image.picturelib.listener.OnShotListener;
import net.evtatec.image.picturelib.utils.Utils;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One object serves one pick at a time: execute or cropImageFile stores the listener and, for the
 * camera, the target file. The host must pass its onActivityResult on to onProcessResult for the
 * answer to arrive. The screenshot and free-area methods report to the listener passed to them
 * instead.
 */
public class PictureProcess {
    /**
     * The four codes are consecutive, 1104 to 1107; onProcessResult uses that range to tell a
     * cancel of its own screens from anyone else's.
     */
    public static final int REQUEST_GALLERY = 1104;
    public static final int REQUEST_CAMERA = 1105;
    public static final int REQUEST_CROP = 1106;
    public static final int REQUEST_VIDEO = 1107;
    /**
     * Started by class name in the host's own package, so these screens must be declared in the
     * app.
     */
    static final String PICTURE_CHOOSE_ACTIVITY = "net.evtatec.image.picturelib.ui.PictureChooseActivity";
    static final String VIDEO_CHOOSE_ACTIVITY = "net.evtatec.image.picturelib.ui.VideoChooseActivity";

    /**
     * Exactly one of activity and fragment is set, chosen by the constructor.
     */
    private final Activity activity;
    private final Fragment fragment;
    private PictureFrom pictureFrom = PictureFrom.GALLERY;
    private boolean clip;
    private int maxPictureCount = 1;
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private int videoMaxMinutes = 5;
    private final List<String> filterImageTypes = new ArrayList<>();
    private OnPicturePickListener listener;
    /**
     * The file the camera is asked to write; onProcessResult reads it when the camera answers.
     */
    private File cameraFile;

    public PictureProcess(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public PictureProcess(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    private Activity host() {
        // requireActivity throws when the fragment is not attached to an activity.
        return activity != null ? activity : fragment.requireActivity();
    }

    private void startForResult(Intent intent, int requestCode) {
        // Started through the fragment, the answer arrives at the fragment's onActivityResult,
        // which has to forward it here.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public void setPictureFrom(PictureFrom pictureFrom) {
        this.pictureFrom = pictureFrom;
    }

    public void setClip(boolean clip) {
        this.clip = clip;
    }

    public void setMaxPictureCount(int maxPictureCount) {
        this.maxPictureCount = maxPictureCount;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setVideoMaxMinutes(int videoMaxMinutes) {
        this.videoMaxMinutes = videoMaxMinutes;
    }

    public void addFilterImageType(String type) {
        filterImageTypes.add(type);
    }

    public void clearFliterImageType() {
        filterImageTypes.clear();
    }

    public void execute(OnPicturePickListener listener) {
        // Each call replaces the listener, so only the latest pick on this object is answered.
        this.listener = listener;
        Activity host = host();
        switch (pictureFrom) {
            case CAMERA:
                openCamera(host);
                break;
            case VIDEO: {
                Intent intent = new Intent().setClassName(host, VIDEO_CHOOSE_ACTIVITY);
                intent.putExtra("max_picture_count", maxPictureCount);
                intent.putExtra("orientation", orientation);
                intent.putExtra("extra_video_max_minutes", videoMaxMinutes);
                startForResult(intent, REQUEST_VIDEO);
                break;
            }
            default: {
                Intent intent = new Intent().setClassName(host, PICTURE_CHOOSE_ACTIVITY);
                intent.putExtra("max_picture_count", maxPictureCount);
                intent.putExtra("orientation", orientation);
                if (!filterImageTypes.isEmpty()) {
                    // The filters travel as one JSON array text, e.g. two entries a and b become
                    // ["a","b"]; with none the extra is left out.
                    intent.putExtra("picture_filter_type", new JSONArray(filterImageTypes).toString());
                }
                startForResult(intent, REQUEST_GALLERY);
                break;
            }
        }
    }

    private void openCamera(Activity host) {
        // A new file for each shot under the cache's camera folder, named by the current time in
        // milliseconds.
        File dir = new File(host.getCacheDir(), "camera");
        cameraFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            // The authority is the package name plus ".fileprovider". A provider that is missing
            // or doesn't cover this folder makes getUriForFile throw IllegalArgumentException,
            // which is reported as a CameraOpenException.
            Uri output = FileProvider.getUriForFile(host, host.getPackageName() + ".fileprovider", cameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            // The camera app gets write access to the content URI so it can store the picture
            // there.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException | IOException | IllegalArgumentException e) {
            fail(new CameraOpenException("The camera can't be opened: " + e.getMessage()));
        }
    }

    /** Takes the answer of the screen execute or a crop opened; other request codes are ignored. */
    public void onProcessResult(int requestCode, int resultCode, Intent data) {
        // A cancel or failure of any of the four screens is reported as success with an empty
        // list, so callers must accept an empty result. Answers for other codes are ignored.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode >= REQUEST_GALLERY && requestCode <= REQUEST_VIDEO) {
                succeed(Collections.<String>emptyList());
            }
            return;
        }
        switch (requestCode) {
            case REQUEST_GALLERY:
            case REQUEST_VIDEO: {
                List<String> paths = data == null ? null : data.getStringArrayListExtra("picture_choose_list");
                if (paths == null) {
                    paths = Collections.emptyList();
                }
                // Only a single gallery picture is cropped: with clip set and two pictures chosen,
                // both come back uncropped, and videos are never cropped.
                if (clip && paths.size() == 1 && requestCode == REQUEST_GALLERY) {
                    crop(Uri.fromFile(new File(paths.get(0))));
                } else {
                    succeed(paths);
                }
                break;
            }
            case REQUEST_CAMERA:
                // The camera can answer OK without having written the file, which is reported as
                // an error.
                if (cameraFile == null || !cameraFile.exists()) {
                    fail(new IOException("The camera wrote no picture"));
                } else if (clip) {
                    crop(Uri.fromFile(cameraFile));
                } else {
                    succeed(Collections.singletonList(cameraFile.getPath()));
                }
                break;
            case REQUEST_CROP: {
                // The crop screen names its output under UCrop.EXTRA_OUTPUT_URI, and the path of
                // that file URI is reported.
                Uri output = data == null ? null : data.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
                if (output == null) {
                    fail(new IOException("The crop gave no picture"));
                } else {
                    succeed(Collections.singletonList(output.getPath()));
                }
                break;
            }
            default:
                break;
        }
    }

    private void crop(Uri source) {
        // The cropped picture goes to the path Utils gives, and its answer returns as
        // REQUEST_CROP.
        Uri destination = Uri.fromFile(Utils.getCropPath(host()));
        startForResult(new UCrop(source).output(destination).getIntent(host()), REQUEST_CROP);
    }

    /** Lets the user crop file in the crop screen; the result arrives through onProcessResult. */
    public void cropImageFile(File file, OnPicturePickListener listener) {
        this.listener = listener;
        crop(Uri.fromFile(file));
    }

    /** Crops file to the rectangle given as fractions of its width and height, at once. */
    public void cropImageFile(File file, Double leftRatio, Double topRatio, Double rightRatio, Double bottomRatio,
            OnPicturePickListener listener) {
        this.listener = listener;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            fail(new IOException("Not a picture: " + file));
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Left and top are rounded down and right and bottom up, so a fraction that cuts a pixel
        // keeps it. For 1000×800 with 0.1, 0.2, 0.5 and 0.7505 this gives left 100, top 160, right
        // 500 and bottom ceil(600.4)=601.
        Rect rect = new Rect((int) (width * leftRatio), (int) (height * topRatio),
                (int) Math.ceil(width * rightRatio), (int) Math.ceil(height * bottomRatio));
        // intersect clips the rectangle to the picture and returns false when they don't overlap.
        // isEmpty catches swapped sides: left 0.5 and right 0.1 give left 500 and right 100, which
        // intersect keeps.
        if (!rect.intersect(0, 0, width, height) || rect.isEmpty()) {
            fail(new IllegalArgumentException("Empty crop area"));
            return;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        File output = Utils.getCropPath(host());
        try {
            save(cropped, output);
            succeed(Collections.singletonList(output.getPath()));
        } catch (IOException e) {
            fail(e);
        }
    }

    /** Draws view into a bitmap; for the album the picture is also saved to the gallery. */
    public void screenShot(View view, Activity activity, boolean toAlbum, OnShotListener listener) {
        // A view that is not laid out yet has no size to draw, so this fails before any bitmap is
        // made.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            listener.onFailed("The view is not laid out");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The view draws itself and its children only, not what lies behind it on screen.
        view.draw(new Canvas(bitmap));
        if (toAlbum && !Utils.saveToGallery(activity, bitmap, "screenshot_" + System.currentTimeMillis() + ".png")) {
            listener.onFailed("The picture could not be saved to the album");
            return;
        }
        listener.onSuccess(bitmap);
    }

    /** Captures the screen through the media projection: the first frame of a virtual display. */
    @SuppressLint("WrongConstant")
    public void screenShot(View view, MediaProjection projection, boolean toAlbum, OnShotListener listener) {
        if (projection == null) {
            listener.onFailed("No media projection");
            return;
        }
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Frames are read as RGBA_8888 at the full display size, with at most two images held.
        ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // The virtual display mirrors the screen's content into the reader's surface.
        VirtualDisplay display = projection.createVirtualDisplay("screenshot", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
        // Runs on the main thread. The first frame is used, then the listener, the display and the
        // reader are released, so one call gives one capture. The projection itself stays open for
        // the caller.
        reader.setOnImageAvailableListener(r -> {
            Image image = r.acquireLatestImage();
            if (image == null) {
                return;
            }
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            // Rows may be padded: with width 1080, row stride 4352 and pixel stride 4, a row holds
            // 1088 pixels. The bitmap is made that wide and cut back to 1080 below.
            int rowPixels = plane.getRowStride() / plane.getPixelStride();
            Bitmap padded = Bitmap.createBitmap(rowPixels, height, Bitmap.Config.ARGB_8888);
            // The pixels are copied before image.close, which gives the buffer back to the reader.
            padded.copyPixelsFromBuffer(buffer);
            image.close();
            r.setOnImageAvailableListener(null, null);
            display.release();
            r.close();
            Bitmap bitmap = Bitmap.createBitmap(padded, 0, 0, width, height);
            if (toAlbum && !Utils.saveToGallery(view.getContext(), bitmap, "screenshot_" + System.currentTimeMillis() + ".png")) {
                listener.onFailed("The picture could not be saved to the album");
                return;
            }
            listener.onSuccess(bitmap);
        }, new Handler(Looper.getMainLooper()));
    }

    /**
     * Covers root with a layer on which the user drags a rectangle; on release that part of the
     * screen is saved (JPEG, ".temp") and its path reported. A tap without an area cancels with an
     * empty list.
     */
    public void screenShotFreeArea(FrameLayout root, OnPicturePickListener listener) {
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            listener.onError(new IllegalStateException("The screen is not laid out"));
            return;
        }
        // The screen is captured before the layer is added, so the layer shows a still picture of
        // it.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        root.addView(new AreaView(root.getContext(), screen, root, listener),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Covers the whole root: it dims what lies under it and shows the dragged part of the still
     * picture undimmed inside a white frame.
     */
    private final class AreaView extends View {
        private final Bitmap screen;
        private final FrameLayout root;
        private final OnPicturePickListener areaListener;
        private final Paint shade = new Paint();
        private final Paint frame = new Paint();
        private final Rect area = new Rect();
        private float startX;
        private float startY;

        AreaView(Context context, Bitmap screen, FrameLayout root, OnPicturePickListener listener) {
            super(context);
            this.screen = screen;
            this.root = root;
            this.areaListener = listener;
            shade.setColor(0x66000000);
            frame.setColor(Color.WHITE);
            frame.setStyle(Paint.Style.STROKE);
            // A 3 dp frame, converted to pixels by the screen density.
            frame.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), shade);
            if (!area.isEmpty()) {
                // The source and target rectangles are the same, so the shown pixels line up with
                // the place they came from on screen.
                canvas.drawBitmap(screen, area, area, null);
                canvas.drawRect(area, frame);
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    startY = event.getY();
                    area.setEmpty();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The corners are ordered so a drag in any direction works: start (300, 400)
                    // moved to (100, 200) gives the area 100, 200 to 300, 400.
                    area.set((int) Math.min(startX, event.getX()), (int) Math.min(startY, event.getY()),
                            (int) Math.max(startX, event.getX()), (int) Math.max(startY, event.getY()));
                    // Clamped to the picture, so the later createBitmap stays inside it even when
                    // the finger leaves the view.
                    area.intersect(0, 0, screen.getWidth(), screen.getHeight());
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The layer is removed before saving, so it disappears whether the capture
                    // works or not. A system cancel ends the capture the same way as lifting the
                    // finger.
                    root.removeView(this);
                    finishArea();
                    break;
                default:
                    break;
            }
            return true;
        }

        private void finishArea() {
            // A drag along one line has no width or height and also counts as no area.
            if (area.isEmpty()) {
                areaListener.onSuccess(Collections.<String>emptyList());
                return;
            }
            File output = new File(getContext().getCacheDir(), "area_" + System.currentTimeMillis() + ".temp");
            try {
                save(Bitmap.createBitmap(screen, area.left, area.top, area.width(), area.height()), output);
                areaListener.onSuccess(Collections.singletonList(output.getPath()));
            } catch (IOException e) {
                areaListener.onError(e);
            }
        }
    }

    private static void save(Bitmap bitmap, File file) throws IOException {
        // Missing parent folders are created first. The stream is closed even when writing fails,
        // and the picture is stored as JPEG at quality 95 over any older file.
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    private void succeed(List<String> paths) {
        // A copy is handed over, so the listener gets its own list rather than the fixed empty or
        // single lists built above. With no listener set, the answer is dropped.
        if (listener != null) {
            listener.onSuccess(new ArrayList<>(paths));
        }
    }

    private void fail(Exception e) {
        // Errors likewise go nowhere when no listener was set.
        if (listener != null) {
            listener.onError(e);
        }
    }
}
