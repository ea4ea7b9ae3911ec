/*
 * File compression helpers: folder zipping through ZIP, plus gzip of a text file and its reverse.
 * gzip reads the source as text with readFile, compresses it in memory and stores the bytes with
 * writeFile. It skips the work when isGzipFile finds a gzip header already at the target.
 * decompressGzip streams a gzip file to a new path and then removes the source. Failures are
 * logged and reported through a false return or a deleted output, and are never thrown.
 */
package cn.briretix.yxt.util.file;

import android.text.TextUtils;

import cn.briretix.yxt.util.logger.YXTLog;

import com.briretix.util.ZIP;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * ファイルの圧縮・解圧工具類。
 */
public class ZipUtils {

    public static final int GZIP = 8075;
    private static final String TAG = ZipUtils.class.getSimpleName();
	
	private ZipUtils() {}
	
	/**
     * 圧縮ファイル
     * zipFolderPath：カタログ全体  zipFilePath：保存された圧縮されたファイル
     */
	public static void zipFile(String zipFolderPath, String zipFilePath) {
		try {
			// Any exception is only logged, so the caller cannot tell a failure from a success.
			ZIP.ZipFolder(zipFolderPath, zipFilePath);
		} catch (Exception e) {
			YXTLog.e(TAG, "error: " + e);
		}
	}

    /**
     * gzip圧縮ファイル
     * <p>
     *
     * @param filePath    当前需要压缩的文件
     * @param gzipFileUrl 压缩后的文件全路径
     */
    public static boolean gzip(String filePath, String gzipFileUrl) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(gzipFileUrl)) {
            return false;
        }
        // The content passes through readFile, so every line, the last one included, ends with a
        // single '\n' whatever the original line endings were.
        String content = ZipUtils.readFile(filePath);
        YXTLog.printLongLog(1, TAG, "Content on gzip. " + content);
        // A missing or empty source file returns false before any stream is opened.
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        GZIPOutputStream zip = null;
        ByteArrayOutputStream bos = null;
        try {
            boolean isGzipFile = isGzipFile(gzipFileUrl);
            YXTLog.i(TAG, "Is gzip of file on gzip. " + isGzipFile);
            // A target that already opens as gzip counts as done and is not rewritten, even if it
            // holds other content.
            if (isGzipFile) {
                return true;
            }
            byte[] buffer = content.getBytes(StandardCharsets.UTF_8);
            bos = new ByteArrayOutputStream();
            zip = new GZIPOutputStream(bos);
            zip.write(buffer);
            // Closing before toByteArray writes the final compressed data and the gzip trailer
            // into bos. Reading first would give an incomplete stream.
            zip.close();
            // bos转化为二进制数组，即可获取压缩流中的内容
            byte[] compressed = bos.toByteArray();
            boolean writeFile = ZipUtils.writeFile(gzipFileUrl, compressed);
            bos.close();
            YXTLog.i(TAG, "Write file status on gzip. " + writeFile);
            return writeFile;
        } catch (IOException e) {
            YXTLog.e(TAG, "Read file exception on gzip. " + e);
        } finally {
            // The streams are closed again here to cover the exception path.
            try {
                if(zip!=null){
                    zip.close();
                }
                if(bos!=null){
                    bos.close();
                }
            } catch (IOException e) {
                YXTLog.e(TAG, "Zip file exception on gzip. " + e);
            }
        }
        return false;
    }

    /**
     * 解压gzip文件
     *
     * @param gzipFilePath     压缩后的文件全路径
     * @param decompressedPath 解压后的文件全路径
     */
    public static void decompressGzip(String gzipFilePath, String decompressedPath) {
        if (TextUtils.isEmpty(gzipFilePath) || TextUtils.isEmpty(decompressedPath)) {
            return;
        }
        YXTLog.i(TAG, "Decompress gzip file. srcFile:" + gzipFilePath + ",targetFile:" + decompressedPath);
        FileOutputStream fileOutputStream = null;
        GZIPInputStream gzipInputStream = null;
        FileInputStream fileInputStream = null;
        boolean decompressed = false;
        try {
            // Data is copied in 1 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024];
            fileInputStream = new FileInputStream(gzipFilePath);
            gzipInputStream = new GZIPInputStream(fileInputStream);
            fileOutputStream = new FileOutputStream(decompressedPath);
            int count;
            while ((count = gzipInputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, count);
            }
            decompressed = true;
        } catch (IOException e) {
            YXTLog.e(TAG, "Decompress gzip file exception. " + e);
            // A partly written output is removed, so a failed run leaves no truncated file.
            FileUtils.deleteFile(decompressedPath);
        } finally {
            // This block deletes the source gzip only after a successful copy, unless closing a
            // stream throws first.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (gzipInputStream != null) {
                    gzipInputStream.close();
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                //解压缩完成后删除源文件
                if (decompressed) {
                    FileUtils.deleteFile(gzipFilePath, false);
                }
            } catch (IOException e) {
                YXTLog.e(TAG, "Release stream exception. " + e);
            }
        }
    }

    /**
     * 读取文件
     *
     * @param fileName
     * @return 内容
     */
    public static String readFile(String fileName) {
        // Null comes back for an empty name or a missing file. A read error returns whatever was
        // read so far, which may be an empty string.
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        File file = new File(fileName);
        if (!file.exists()) {
            return null;
        }
        String line;
        StringBuilder sb = new StringBuilder();
        FileReader fr = null;
        BufferedReader br = null;
        try {
            // 文字ストリーム読み込み
            fr = new FileReader(file);
            // バッファリング文字ストリーム
            br = new BufferedReader(fr);

            while ((line = br.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (FileNotFoundException e) {
            YXTLog.e(TAG, "File not found exception. " + e);
        } catch (IOException e) {
            YXTLog.e(TAG, "Read file exception. " + e);
        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                YXTLog.e(TAG, "Close read file exception. " + e);
            }
        }
        return sb.toString();
    }

    /**
     * 写入文件
     *
     * @param fileName
     * @param content
     * @return
     */
    public static boolean writeFile(String fileName, byte[] content) {
        // Empty content is refused, so a zero-length file is never written. An existing file at
        // fileName is overwritten.
        if (TextUtils.isEmpty(fileName) || content == null || content.length <= 0) {
            return false;
        }
        YXTLog.i(TAG, "Write file. fileName:" + fileName + " , content:" + content);
        FileOutputStream fileOutStream = null;
        try {
            //定义文件输出流
            fileOutStream = new FileOutputStream(fileName);
            fileOutStream.write(content);
            fileOutStream.close();
            // True is returned only after the write and the close both succeed.
            return true;
        } catch (FileNotFoundException e) {
            YXTLog.e(TAG, "File not found exception on writeFile. " + e);
        } catch (IOException e) {
            YXTLog.e(TAG, "Write file exception on writeFile. " + e);
        } finally {
            if (fileOutStream != null) {
                try {
                    //关闭文件输出流
                    fileOutStream.close();
                } catch (IOException e) {
                    YXTLog.e(TAG, "Write file exception on writeFile. " + e);
                }
            }
        }
        return false;
    }

    /**
     * 是否是压缩gzip文件
     *
     * @param filePath
     * @return
     */
    public static boolean isGzipFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        FileInputStream fis = null;
        try {
            // The GZIPInputStream constructor reads the header. It throws an IOException when the
            // file is missing or the header does not match, and that becomes false.
            fis = new FileInputStream(filePath);
            GZIPInputStream gzip = new GZIPInputStream(fis);
            gzip.close();
            //能读取gzip头则为压缩文件
            return true;
        } catch (IOException e) {
            YXTLog.i(TAG, "File is gzip exception. " + e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    YXTLog.i(TAG, "File is gzip exception. " + e);
                }
            }
        }
        return false;
    }
}
