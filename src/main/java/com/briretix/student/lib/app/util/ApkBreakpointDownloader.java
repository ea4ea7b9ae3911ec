/*
 * Downloads an APK over HTTP on a background thread and resumes a partial file by requesting only
 * the bytes after its current length. Callers configure it through Builder, call download with a
 * DownLoadListener, and may set the pause flag from another thread; the copy loop checks it after
 * each chunk. A first connection only reads the content length, which decides whether the local
 * file is already complete, and a second, ranged connection fetches the rest. Any exception
 * deletes the installer file and reports onError, and the total length is saved per URL whenever
 * the thread ends.
 */
package com.briretix.student.lib.app.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.sp.SpUtil;

import com.briretix.student.lib.MainApplication;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkBreakpointDownloader {
  private static final String TAG = ApkBreakpointDownloader.class.getSimpleName();

  /**
   * Bytes already on disk: taken from the file length at the start, then advanced by each written
   * chunk, so it is also the progress value.
   */
  private long mStartPoint = 0; //断点开始位置
  private long mTotalLength = 0; //总长度
  private Context mContext;
  private String mUrl;
  private String mFileName;
  private int mConnectionTimeout;
  /**
   * These fields hold the enum constants themselves, so the flags are shared by every downloader
   * in the process.
   */
  private State mIsPause = State.ISPAUSE;  //下载暂停＋取消的标记
  private State mIsCancel = State.ISCANCEL;

  public enum State {
    ISPAUSE(false),
    ISCANCEL(false);
    private boolean value;

    State(boolean value) {
      this.value = value;
    }

    public boolean getValue() {
      return value;
    }

    public void setValue(boolean value) {
      this.value = value;
    }
  }

  public ApkBreakpointDownloader(Builder builder) {
    mUrl = builder.url;
    mConnectionTimeout = builder.connectionTimeout;
    mContext = builder.context;
    mFileName = builder.fileName;
  }

  public static class Builder {
    private int connectionTimeout;
    private String url;
    private String fileName;
    private Context context;

    public Builder(Context context) {
      this.context = context;
    }

    private Builder() {
    }

    public Builder url(String url) {
      this.url = url;
      return this;
    }

    public Builder timeout(int time) {
      this.connectionTimeout = time;
      return this;
    }

    public Builder fileName(String fileName) {
      this.fileName = fileName;
      return this;
    }

    public ApkBreakpointDownloader build() {
      return new ApkBreakpointDownloader(this);
    }
  }

  public interface IDownLoadListener {
    void onStart(long startPoint);

    void onListener(long progress, long total);

    void onSuccess(File file);

    void onPause(long point);

    void onCancel();

    void onError(String error);

    void onResume(long point);
  }

  public void setIsPause(boolean isPause) {
    this.mIsPause.setValue(isPause);
  }

  public void setIsCancel(boolean isCancel) {
    this.mIsCancel.setValue(isCancel);
  }

  /**
   * Returns at once; the network and file work runs on a new thread, so listener methods are
   * called from that thread.
   */
  public void download(final DownLoadListener listener) {
    YXTLog.d(TAG, "Starting download thread for URL: " + mUrl);
    new Thread(new Runnable() {
      @Override
      public void run() {
        YXTLog.d(TAG, "Download thread started");
        File localApkDir = getLocalApkDir(mContext);
        HttpURLConnection httpUrlConnection = null;
        RandomAccessFile randomFile = null;
        InputStream input = null;
        try {
          URL url = new URL(mUrl);
          httpUrlConnection = (HttpURLConnection) url.openConnection();

          // 设置属性
          httpUrlConnection.setConnectTimeout(mConnectionTimeout);
          httpUrlConnection.setRequestMethod("GET");
          httpUrlConnection.setRequestProperty("Charset", "UTF-8");
          httpUrlConnection.setRequestProperty("accept", "*/*");
          httpUrlConnection.connect();
          // getContentLength is an int and returns -1 when the server sends no length.
          mTotalLength = httpUrlConnection.getContentLength();
          YXTLog.d(TAG, "File total length: " + mTotalLength);

          File file = new File(localApkDir, mFileName);
          mStartPoint = file.length();
          YXTLog.d(TAG, "Starting download from position: " + mStartPoint);
          // A local file already as long as the server's content counts as done; e.g. 5000 bytes
          // on disk and a length of 5000 goes straight to onSuccess.
          if (mTotalLength == mStartPoint){
            listener.onSuccess(file);
            return ;
          }
          // A fresh connection is needed so the Range header can be set before it connects.
          httpUrlConnection.disconnect();
          httpUrlConnection = (HttpURLConnection) url.openConnection();
          // 设置属性
          httpUrlConnection.setConnectTimeout(mConnectionTimeout);
          httpUrlConnection.setRequestMethod("GET");
          httpUrlConnection.setRequestProperty("Charset", "UTF-8");
          httpUrlConnection.setRequestProperty("accept", "*/*");
          // With 1000 bytes on disk this sends bytes=1000-, and the file pointer is moved to 1000
          // so new bytes are appended.
          httpUrlConnection.setRequestProperty("Range", "bytes=" + mStartPoint + "-");

          randomFile = new RandomAccessFile(file, "rwd");
          //移动文件指针位置
          randomFile.seek(mStartPoint);
          input = httpUrlConnection.getInputStream();
          // onStart fires only for a fresh download; a resumed one goes straight to progress
          // callbacks.
          if (mStartPoint == 0 && listener != null){
            listener.onStart(0);
          }else {
            YXTLog.i(TAG, "listener: " + (listener != null));
          }
          YXTLog.i(TAG, "connection response code: " + httpUrlConnection.getResponseCode());
          // Only a 206 partial response is written; any other status is reported through onError
          // without writing.
          if (httpUrlConnection.getResponseCode() == 206) {
            //定义每次读取流的长度
            byte[] buf = new byte[2048];
            //每次读取文件的长度
            int len;
            while ((len = input.read(buf)) != -1) {
              randomFile.write(buf, 0, len);
              //当前文件写入的长度
              mStartPoint += len;
              YXTLog.d(TAG, "Current download position: " + mStartPoint + "Total length: " + mTotalLength);
              if (listener != null) {
                listener.onListener(mStartPoint, mTotalLength);
              }

              // Checked after every read of up to 2048 bytes; the flag is reset so a later
              // download call runs, and the file keeps its bytes for resuming.
              if (mIsPause.getValue()) {
                if (listener != null){
                  listener.onPause(mStartPoint);
                }

                httpUrlConnection.disconnect();
                mIsPause.setValue(false);
                return;
              }
            }

            if (listener != null) {
              listener.onSuccess(file);
            }
          } else if (listener != null) {
            listener.onError("Unexpected response code: " + httpUrlConnection.getResponseCode());
          }

        } catch (Exception e) {
          //删除下载的文件
          deleteApk(MainApplication.getApplication());
          if (listener != null) {
            listener.onError(e.getLocalizedMessage());
          }
          e.printStackTrace();
          YXTLog.e(TAG, "Exception: " + e.getMessage());
        } finally {
          // Runs on every exit, including the early success and pause returns.
          SpUtil.INSTANCE.setUpdateTotalLength(mUrl, mTotalLength);
          YXTLog.i(TAG, "mTotalLength:" + mTotalLength);
          try {
            if (input != null) {
              input.close();
            }
          } catch (Exception e) {
            YXTLog.e(TAG, "Close input exception: " + e.getMessage());
          }
          try {
            if (randomFile != null) {
              randomFile.close();
            }
          } catch (Exception e) {
            YXTLog.e(TAG, "Close file exception: " + e.getMessage());
          }
          if (httpUrlConnection != null){
            httpUrlConnection.disconnect();
          }
        }
      }
    }).start();
  }

  /**
   * Apk下载保存地址
   *
   * @param context
   * @return File
   */
  private static final String APK_DIR = "Download";
  /**
   * Uses the app's external Download folder when storage is mounted, otherwise files/Download in
   * internal storage, creating it if missing.
   */
  public static File getLocalApkDir(Context context) {
    File localApkDir = null;
    if (TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
      localApkDir = context.getExternalFilesDir(APK_DIR);
    }
    if (localApkDir == null) {
      localApkDir = new File(context.getFilesDir(), APK_DIR);
    }
    //noinspection ConstantConditions
    if (!localApkDir.exists()) {
      localApkDir.mkdirs();
    }
    return localApkDir;
  }

  /**
   * 删除安装包
   *
   * @param context
   */
  public static void deleteApk(Context context) {
    YXTLog.d(TAG, "delete apk");
    // Always targets new.apk in that folder, whatever file name a downloader was built with.
    File file = new File(getLocalApkDir(context), "/" + "new.apk");
    if (file.exists()) {
      file.delete();
    }
  }

  /**
   * Gives empty bodies to the optional callbacks, so subclasses implement only onListener,
   * onSuccess and onError.
   */
  public static abstract class DownLoadListener implements ApkBreakpointDownloader.IDownLoadListener{

    @Override
    public void onCancel() {

    }

    @Override
    public void onStart(long startPoint) {

    }

    @Override
    public void onResume(long point) {

    }

    @Override
    public void onPause(long point) {

    }
  }

}
