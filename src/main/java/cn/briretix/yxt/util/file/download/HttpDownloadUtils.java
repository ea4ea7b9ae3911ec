/*
 * Fetches resources over HTTP with HttpURLConnection: it streams a URL's body into a local file,
 * with or without percentage callbacks, reads a whole response into one String, or decodes it as a
 * Bitmap on a new thread. The file and text methods run on the calling thread and block it until
 * the transfer ends. They catch every exception, so callers learn of failure only through the log,
 * a DownloadProgress.error() call or a null return. The bitmap method always answers through
 * Callback, passing null on failure. Calls share no state beyond the log tag.
 */
package cn.briretix.yxt.util.file.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.briretix.yxt.util.logger.YXTLog;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloadUtils {

    private static final String TAG = HttpDownloadUtils.class.getSimpleName();

    /**
     * Streams the response body to path in 1024-byte chunks and reports progress after each chunk.
     * A caller gets either some progress calls and then error(), or progress calls ending in
     * progress(100) and then success(). downloadProgress may be null, which turns off all
     * callbacks. An existing file at path is overwritten, because FileOutputStream opens it
     * without append.
     */
    public static void downloadWithProgress(String url, String path, DownloadProgress downloadProgress) {
        YXTLog.i(TAG, "Download file with progress. url: " + url + ",path: " + path);
        OutputStream os = null;
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL httpUrl = new URL(url);
            urlConnection = (HttpURLConnection) httpUrl.openConnection();
            inputStream = urlConnection.getInputStream();
            os = new FileOutputStream(path);
            long total = 0;
            byte[] buffer = new byte[1024];
            int current = 0;
            // +1 so an unknown length (-1) gives 0 and skips progress reporting
            long sum = urlConnection.getContentLength() + 1;
            while ((current = inputStream.read(buffer)) != -1) {
                os.write(buffer, 0, current);
                total += current;
                if (downloadProgress != null && sum != 0) {
                    // With a content length of 999, sum is 1000, so after 500 bytes this reports
                    // 50. Because sum is one larger than the real length, the loop tops out at 99
                    // (999*100/1000), which is why 100 is sent explicitly after the loop.
                    downloadProgress.progress((int) (total * 100 / sum));
                }
            }
            os.flush();
            os.close();
            inputStream.close();
            if (downloadProgress != null) {
                downloadProgress.progress(100);
            }
            if (downloadProgress != null) {
                downloadProgress.success();
            }
        } catch (Exception e) {
            YXTLog.i(TAG, "Download file with progress exception. " + e);
            if (downloadProgress != null) {
                downloadProgress.error();
            }
        } finally {
            try {
                if (os != null) {
                    os.flush();
                    os.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ioException) {
                YXTLog.i(TAG, "Close file stream  exception. " + ioException);
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * 不需要进度
     */
    public static void download(String url, String path) {
        YXTLog.i(TAG, "Download file. url: " + url + ",path: " + path);
        OutputStream os = null;
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL httpUrl = new URL(url);
            urlConnection = (HttpURLConnection) httpUrl.openConnection();
            inputStream = urlConnection.getInputStream();
            os = new FileOutputStream(path);
            int current = 0;
            byte[] buffer = new byte[1024];
            while ((current = inputStream.read(buffer)) != -1) {
                os.write(buffer, 0, current);
            }
            os.flush();
            os.close();
            inputStream.close();
        } catch (Exception e) {
            YXTLog.i(TAG, "Download file exception. " + e);
        } finally {
            try {
                if (os != null) {
                    os.flush();
                    os.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ioException) {
                YXTLog.i(TAG, "Close file stream  exception. " + ioException);
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Returns the body with its line breaks removed, because readLine strips terminators and the
     * lines are appended directly; "a\nb" becomes "ab". It returns null on any failure. timeout is
     * in milliseconds and is used for both the connect and read limits.
     */
    public static String getDataFromUrl(String urlString, int timeout) {
        YXTLog.i(TAG, "Get data from url. url: " + urlString + ",timeout: " + timeout);
        InputStream is = null;
        String result = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoInput(true);
            connection.connect();
            is = connection.getInputStream();
            if (is != null) {
                StringBuilder builder = new StringBuilder();
                try {
                    BufferedReader input = new BufferedReader(new InputStreamReader(is));
                    String str = null;
                    while ((str = input.readLine()) != null) {
                        builder.append(str);
                    }
                    input.close();
                } finally {
                    is.close();
                }
                result = builder.toString();
            }
        } catch (Exception e) {
            YXTLog.i(TAG, "Get data from url exception." + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Same as the timeout overload, but with fixed limits of 2000 ms to connect and 5000 ms to
     * read.
     */
    public static String getDataFromUrl(String urlString) {
        YXTLog.i(TAG, "Get data from url. url: " + urlString);
        InputStream is = null;
        String result = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(5000);
            connection.setDoInput(true);
            connection.connect();
            is = connection.getInputStream();
            if (is != null) {
                StringBuilder builder = new StringBuilder();
                try {
                    BufferedReader input = new BufferedReader(new InputStreamReader(is));
                    String str = null;
                    while ((str = input.readLine()) != null) {
                        builder.append(str);
                    }
                    input.close();
                } finally {
                    is.close();
                }
                result = builder.toString();
            }
        } catch (Exception e) {
            YXTLog.i(TAG, "Get data from url exception." + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Listener for downloadWithProgress; percent runs from 0 to 100. Every method is called on the
     * thread that called the download.
     */
    public interface DownloadProgress {
        void progress(int percent);

        void error();

        void success();
    }

    /**
     * 异步方式
     */
    public static void downloadBitmap(final String url, final Callback callback) {
        new Thread(() -> {
            URL bitmapUrl = null;
            try {
                bitmapUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                callback.onComplete(null);
                return;
            }

            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) bitmapUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                callback.onComplete(bitmap);
            } catch (IOException e) {
                callback.onComplete(null);
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }).start();
    }

    public interface Callback {
        void onComplete(Bitmap bitmap);
    }
}
