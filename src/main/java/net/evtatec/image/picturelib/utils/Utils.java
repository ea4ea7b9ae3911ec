package net.evtatec.image.picturelib.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import android.database.Cursor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** 把图片写进系统相册（MediaStore 的 Pictures）；图片路径、URI 与文件的小工具。 */
public class Utils {

    /**
     * Returns true only when a row was inserted, the resolver gave an output stream and compress
     * reported success; any exception counts as false.
     */
    public static boolean saveToGallery(Context context, Bitmap bitmap, String fileName) {
        if (context == null || bitmap == null) {
            return false;
        }
        Uri uri = insert(context, fileName, "image/png");
        if (uri == null) {
            return false;
        }
        // openOutputStream may answer null, which the out != null test turns into false;
        // try-with-resources closes the stream even when compress throws.
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            return out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Copies the file's bytes unchanged, since Bitmap.CompressFormat has no GIF format to write a
     * Bitmap back as a GIF.
     */
    public static boolean saveGifToGallery(Context context, File file, String fileName) {
        // A missing path or a directory gives false before any MediaStore row is made.
        if (context == null || file == null || !file.isFile()) {
            return false;
        }
        Uri uri = insert(context, fileName, "image/gif");
        if (uri == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(file);
             OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            if (out == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The row gets the display name, the MIME type and Environment.DIRECTORY_PICTURES as its
     * relative path; the returned Uri, or null, is where the caller writes.
     */
    private static Uri insert(Context context, String fileName, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        ContentResolver resolver = context.getContentResolver();
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Null gives false, and the prefix test is case-sensitive.
     */
    public static boolean isContentUri(String url) {
        return url != null && url.startsWith("content://");
    }

    /** What Glide loads for a picture: its content or web URI, or its local file. */
    public static Uri urlFromFile(String url) {
        if (isContentUri(url) || url.startsWith("file://") || url.startsWith("http://") || url.startsWith("https://")) {
            return Uri.parse(url);
        }
        return Uri.fromFile(new File(url));
    }

    /** The last part of an album's path, e.g. "DCIM/Camera" gives "Camera". */
    public static String folderName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Only one trailing slash is dropped, so "DCIM/Camera/" gives "Camera"; with no slash at
        // all lastIndexOf is -1, so "Camera" comes back whole.
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }

    /** A file path for url: a content URI is copied into the cache; other paths are kept. */
    public static String resolveToReadablePath(Context context, String url) {
        if (!isContentUri(url)) {
            return url.startsWith("file://") ? Uri.parse(url).getPath() : url;
        }
        Uri uri = Uri.parse(url);
        String name = queryName(context, uri);
        // The provider's display name wins over the URI's last segment, and getName keeps only the
        // last path part, so the copy lands directly in dir.
        String fileName = new File(name == null ? uri.getLastPathSegment() : name).getName();
        // A new directory for each call, named by System.nanoTime(), keeps two picks with the same
        // name from overwriting each other.
        File dir = new File(new File(context.getCacheDir(), "picked"), String.valueOf(System.nanoTime()));
        // An empty, "." or ".." name is replaced by "picked".
        File file = new File(dir, fileName.isEmpty() || fileName.equals(".") || fileName.equals("..") ? "picked" : fileName);
        File parent = file.getParentFile();
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // A null stream or a directory that cannot be made gives the url back unchanged, as
            // does any exception below.
            if (in == null || (!parent.exists() && !parent.mkdirs())) {
                return url;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            }
            // The copy stays in the cache; nothing here deletes it.
            return file.getPath();
        } catch (Exception e) {
            return url;
        }
    }

    private static String queryName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // Null when the cursor is null, has no row, or the query throws.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static boolean isGif(Context context, String url) {
        if (url == null) {
            return false;
        }
        if (isContentUri(url)) {
            // For a content URI only the provider's MIME type counts, and it must be exactly
            // "image/gif".
            return "image/gif".equals(context.getContentResolver().getType(Uri.parse(url)));
        }
        // The case-insensitive endsWith test also covers paths for which getFileExtensionFromUrl
        // finds no extension; "a.GIF", for example, gives true.
        return "gif".equalsIgnoreCase(MimeTypeMap.getFileExtensionFromUrl(url)) || url.toLowerCase().endsWith(".gif");
    }

    /** A new file in the cache for a cropped picture. */
    public static File getCropPath(Context context) {
        File dir = new File(context.getCacheDir(), "crop");
        dir.mkdirs();
        // Only the path is made, not the file, and its name carries the current millisecond.
        return new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dp at density
        // 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The size in bytes of a local file or a content URI, -1 when unknown. */
    public static long getContentLength(Context context, String url) {
        if (!isContentUri(url)) {
            File file = new File(url.startsWith("file://") ? Uri.parse(url).getPath() : url);
            // -1 when the file does not exist.
            return file.exists() ? file.length() : -1;
        }
        try (android.os.ParcelFileDescriptor descriptor =
                     context.getContentResolver().openFileDescriptor(Uri.parse(url), "r")) {
            // A null descriptor or any exception while opening gives -1.
            return descriptor == null ? -1 : descriptor.getStatSize();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * VideoListManager closes its cursors through this; null is skipped and any exception from
     * close is dropped.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
