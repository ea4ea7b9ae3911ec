/*
 * Static helpers for local files and Android content. Deletion and size totals walk directory
 * trees recursively with File.listFiles. Reads and writes use java.io streams, and most errors are
 * logged or swallowed and turned into null, empty, zero or false results. The Uri helpers copy
 * picked documents into app storage. Some methods build on each other: readFile2 detects gzip,
 * decompresses and rewrites the file through writeFile; the path builders rely on createFile or
 * getDirectory to make folders first; getSize and getSizeAndUnit share format. No state is kept
 * between calls, so call order does not matter.
 */
package cn.briretix.yxt.util.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.StatFs;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;

import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.system.DeviceUUIDUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.List;
import java.util.zip.GZIPInputStream;

import net.evtatec.image.picturelib.utils.Utils;

public class FileUtils {

    private static final String TAG = "FileUtils";

    //大文件读取的Buffer大小
    private static final int BUFFER_SIZE = 1 * 1024 * 1024;


    /**
     * Wildcard MIME type matching any document, usable as the base type for the picker intents
     * below while EXTRA_MIME_TYPES narrows the choice.
     */
    public static final String FILE_TYPE_ALL = "*/*";
    /**
     * Prefixes matched against the top-level part of a MIME type; isOverFileSize uses the image
     * prefix to choose the image size limit.
     */
    public static final String IMAGE_MIME_TYPE_PREFIX = "image/";
    public static final String VIDEO_MIME_TYPE_PREFIX = "video/";
    public static final String AUDIO_MIME_TYPE_PREFIX = "audio/";

    /**
     * The two leading bytes of every gzip stream, compared in isGzipBytes against a file's first
     * two bytes read as one big-endian 16-bit value.
     */
    private static final int GZIP_MAGIC = 0x1f8b;

    /**
     * Removes a file, or a directory with everything under it, depth first. Children are deleted
     * by recursing into this method before the directory itself, because File.delete fails on a
     * non-empty directory. Null or missing targets are ignored, and failed deletes are not
     * reported.
     */
    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            if (file.isFile()) {
                file.delete();
                System.out.println(file.getAbsolutePath() + "[file] deleted");
                return;
            }

            // listFiles returns null on an I/O error or when the path cannot be listed, and the
            // loop is then skipped.
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f);
                }
            }

            file.delete();

            System.out.println(file.getAbsolutePath() + "[dir] deleted");
        }
    }

    /**
     * Empty or null paths are ignored before a File is built; otherwise the whole tree is removed.
     */
    public static void deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        deleteFile(file);
    }

    /**
     * Works like the File overload with the same flag, but ignores empty paths and logs the
     * requested path after the attempt, whether or not anything existed.
     */
    public static void deleteFile(String filePath, boolean isDeleteSelf) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        deleteFile(file, isDeleteSelf);
        YXTLog.i(TAG, "deleteFile: filePath = [" + filePath + "]");
    }

    /**
     * 删除指定目录下的文件，但排除指定的文件夹
     * @param dirPath       目录路径
     * @param isDeleteSelf  是否删除目录本身
     * @param excludeFolder 要排除删除的文件夹名称
     */
    public static void deleteFile(String dirPath, boolean isDeleteSelf, String excludeFolder) {
        if (TextUtils.isEmpty(dirPath)) {
            return;
        }

        // 如果没有排除的文件夹，直接使用原来的删除方法
        if (TextUtils.isEmpty(excludeFolder)) {
            deleteFile(dirPath, isDeleteSelf);
            return;
        }

        File dir = new File(dirPath);
        if (!dir.exists()) {
            return;
        }

        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f == null) {
                        continue;
                    }
                    // 如果是排除的文件夹，跳过删除
                    if (f.isDirectory() && excludeFolder.equals(f.getName())) {
                        continue;
                    }
                    deleteFile(f);
                }
            }

            // 删除目录本身（如果目录为空）
            if (isDeleteSelf) {
                // The directory is removed only when a fresh listing shows it empty, so a
                // preserved folder keeps its parent in place even when isDeleteSelf is true.
                File[] remainingFiles = dir.listFiles();
                if (remainingFiles == null || remainingFiles.length == 0) {
                    dir.delete();
                }
            }
        } else {
            // 如果是文件，直接调用原来的删除方法
            deleteFile(dirPath, isDeleteSelf);
            return;
        }

        // Logged only on the directory path; the missing-path and plain-file branches return
        // before reaching this line.
        YXTLog.i(TAG, "deleteFile (preserve " + excludeFolder + "): filePath = [" + dirPath + "]");
    }

    /**
     * Empties a directory and removes it only when isDeleteSelf is true; with false the directory
     * stays in place with no contents. A plain file is deleted regardless of the flag.
     */
    public static void deleteFile(File file, boolean isDeleteSelf) {
        if (file != null && file.exists()) {
            if (file.isFile()) {
                file.delete();
                System.out.println(file.getAbsolutePath() + "[file] deleted");
                return;
            }

            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f);
                }
            }

            if (isDeleteSelf) {
                file.delete();
            }
        }
    }

    /**
     * 写文件
     *
     * @param filePath 文件路径
     * @param content  文件内容
     */
    public static boolean writeFile(String filePath, String content, boolean isAppend) {
        // Empty or null content returns false without creating or touching the file, so this
        // cannot truncate a file to zero length.
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        FileWriter fileWriter = null;
        try {
            File file = new File(filePath);
            // Missing parent folders are created first, because FileWriter cannot open a file
            // whose folder does not exist.
            if (!file.exists()) {
                File parentFile = file.getParentFile();
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs();
                }
                file.createNewFile();
            }

            // isAppend true adds content after the existing text and false replaces it. FileWriter
            // encodes with the platform default charset.
            fileWriter = new FileWriter(filePath, isAppend);
            fileWriter.write(content);

            return true;
        } catch (IOException e) {
            // I/O failures surface as unchecked exceptions rather than a false result, so callers
            // expecting a boolean must still be ready for a throw. The writer is closed in finally
            // either way.
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces desPath with the given bytes. Any existing file is deleted first, so a failed write
     * leaves no file at all rather than the old contents. Returns true only after the whole array
     * has been written.
     */
    public static boolean writeFile(String desPath, byte[] content) {
        File file = new File(desPath);
        if (file.exists()) {
            file.delete();
        }
        // 先创建文件夹，不然没父文件夹出错
        // 目标文件夹
        File desDir = file.getParentFile();
        if (desDir != null && !desDir.exists()) {
            desDir.mkdirs();
        }

        // 写入数据
        try (FileOutputStream out = new FileOutputStream(desPath)){
            out.write(content);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 读文件内容
     *
     * @param filePath 文件路径
     * @param charsetName The name of a supported {@link java.nio.charset.Charset </code>charset<code>}
     * @return 文件内容字符串
     */
    public static String readFile(String filePath, String charsetName) {
        // Returns null for a missing path or a directory; isFile covers both cases.
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }

        BufferedReader reader = null;
        StringBuilder fileContent = new StringBuilder();
        try {
            InputStreamReader is = new InputStreamReader(new FileInputStream(file), charsetName);
            reader = new BufferedReader(is);

            String line;
            // readLine strips every line terminator. Lines are rejoined with CRLF, and a separator
            // is added only once the builder already holds text, so the result has no trailing
            // line break. Example: lines "a" and "b" give "a\r\nb".
            while ((line = reader.readLine()) != null) {
                if (!fileContent.toString().isEmpty()) {
                    fileContent.append("\r\n");
                }
                fileContent.append(line);
            }

            return fileContent.toString();
        } catch (IOException e) {
            // An unsupported charset name and a read error both arrive as IOException and are
            // rethrown unchecked.
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads a text file with the platform default charset and appends '\n' after every line, so
     * "a" and "b" give "a\nb\n" whatever the original terminators were. Returns null for an empty
     * path or a missing file. On a read error it logs and returns whatever was read so far.
     */
    public static String readFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) return null;
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        StringBuilder builder = new StringBuilder();

        try {
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            String line = bufferedReader.readLine();

            while (line != null) {
                builder.append(line).append('\n');
                line = bufferedReader.readLine();
            }
        } catch (FileNotFoundException e) {
            YXTLog.e(TAG, "File not found exception. " + e);
        } catch (IOException e) {
            YXTLog.e(TAG, "Read file exception. " + e);
        } finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                YXTLog.e(TAG, "Close read file exception. " + e);
            }
        }

        return builder.toString();
    }

    /**
     * 读文件，兼容 gzip 压缩的文件
     * - 如果文件已是 UTF-8 文本，直接返回
     * - 如果文件是 gzip 压缩，读取后解压并回写原路径
     */
    public static String readFile2(String filePath) {
        // The whole file is read into one array sized from File.length, so its size must fit in an
        // int and in memory. A missing file has length 0, which gives an empty array that decodes
        // to an empty string.
        File file = new File(filePath);
        byte[] data = new byte[(int) file.length()];
        try {
            try (FileInputStream fis = new FileInputStream(file)) {
                fis.read(data);
            }
        } catch (FileNotFoundException e) {
            YXTLog.e(TAG, "readFile2 FileNotFoundException: " + e);
        } catch (IOException e) {
            YXTLog.e(TAG, "readFile2 IOException: " + e);
        }

        // Plain content is decoded as UTF-8 and returned without any rewrite.
        if (!isGzipBytes(data)) {
            return new String(data, StandardCharsets.UTF_8);
        }

        // A decompressed result is written back over the gzip file as text, so the next call finds
        // plain bytes and skips decompression. When decompression fails, gunzipUtf8 yields an
        // empty string, nothing is written, and the empty string is returned.
        String unzipped = gunzipUtf8(data);
        if (!TextUtils.isEmpty(unzipped)) {
            writeFile(filePath, unzipped, false);
            YXTLog.i(TAG, "readFile2 gunzip to json. path=" + filePath);
        }
        return unzipped;
    }

    private static boolean isGzipBytes(byte[] data) {
        if (data == null || data.length < 2) return false;
        // Java bytes are signed, so each one is masked with 0xFF before shifting; without the
        // mask, 0x8b would sign-extend to a negative int. Example: 0x1f and 0x8b give (0x1f << 8)
        // | 0x8b = 0x1f8b, which equals GZIP_MAGIC.
        int magic = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
        return magic == GZIP_MAGIC;
    }

    /**
     * Inflates a complete gzip image held in memory and decodes the output as UTF-8. Output is
     * copied in 1 KB chunks until read reports end of stream. Any I/O or format error is logged
     * and turned into an empty string.
     */
    private static String gunzipUtf8(byte[] data) {
        try (GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(data));
             ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            byte[] buf = new byte[1024];
            int n;
            while ((n = gis.read(buf)) > 0) {
                baos.write(buf, 0, n);
            }
            return baos.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            YXTLog.e(TAG, "gunzipUtf8 exception. " + e);
            return "";
        }
    }

    /**
     * Formats a decimal byte count held in a string. Empty input gives an empty string, and text
     * that is not a valid long makes Long.valueOf throw NumberFormatException.
     */
    public static final String getSize(String size) {
        if (TextUtils.isEmpty(size)) {
            return "";
        }

        return getSize(Long.valueOf(size));
    }

    /**
     * Uses the largest unit the value reaches: 500 gives "500B", 1536 gives 1536 / 1024 = 1.5 and
     * "1.5KB", and 2,621,440 gives 2.5 and "2.5MB". Byte counts are printed whole, while other
     * units go through format for one decimal place. The last bound ends in 1024L so the product
     * is computed as a long, since 1024 to the fourth power overflows an int. Sizes of 1024 GB or
     * more return an empty string.
     */
    public static String getSize(long length) {
        // 返回byte
        if (length < 1024) {
            return length + "B";
        } else if (length < 1024 * 1024) {
            // 返回Kb
            return format((double) length / 1024) + "KB";
        } else if (length < 1024 * 1024 * 1024) {
            // 返回M
            return format((double) length / (1024 * 1024)) + "MB";
        } else if (length < 1024 * 1024 * 1024 * 1024L) {
            // 返回GB
            return format((double) length / (1024 * 1024 * 1024)) + "GB";
        } else {
            return "";
        }
    }

    /**
     * Uses the same thresholds and rounding as getSize, but returns the number and unit as two
     * array elements, for example {"1.5", "KB"} for 1536. At 1024 GB or more both elements are
     * empty strings.
     */
    public static String [] getSizeAndUnit(long length) {
        if (length<1024){
            //返回byte
            return new String[] {""+length,"B"};
        }else if (length<1024*1024){
            //返回Kb
            return new String[] {format((double)length/1024),"KB"};
        }else if (length<1024*1024*1024){
            //返回M
            return new String[] {format((double)length/(1024*1024)),"MB"};
        }else if (length<1024*1024*1024*1024L){
            //返回GB
            return new String[] {format((double)length/(1024*1024*1024)),"GB"};
        }else{
            return new String[] {"",""};
        }
    }

    /**
     * Rounds half up to one decimal place and drops a trailing zero through the "#.#" pattern:
     * 1.25 becomes "1.3" and 2.0 becomes "2". BigDecimal(double) keeps the exact binary value, and
     * setScale rounds it before DecimalFormat prints it. The decimal separator follows the default
     * locale.
     */
    public static String format(double in) {
        BigDecimal b = new BigDecimal(in);
        b = b.setScale(1, BigDecimal.ROUND_HALF_UP);

        DecimalFormat decimalFormat = new DecimalFormat("#" + ".#");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);

        return decimalFormat.format(b);
    }

    //先创建文件目录，再copy
    public static void copyFileUsingFileChannels(File source, File dest) {
        // Only the parent folder is prepared. An existing dest is overwritten, because
        // FileOutputStream truncates it on open.
        if (!dest.exists()) {     //判断文件目录是否存在
            File parentFile = dest.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
        }
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            inputChannel = new FileInputStream(source).getChannel();
            outputChannel = new FileOutputStream(dest).getChannel();
            // One transferFrom call copies from position 0 up to the source size. Exceptions are
            // swallowed and nothing is returned, so a caller can only learn the outcome by
            // inspecting dest; a failure after dest was opened deletes it.
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } catch (Exception e) {
            if (outputChannel != null) {
                dest.delete();
            }
        } finally {
            try {
                if (inputChannel != null) {
                    inputChannel.close();
                }
                if (outputChannel != null) {
                    outputChannel.close();
                }
            } catch (Exception e2) {
            }
        }
    }

    /**
     * 根据图片本地路径生成Bitmap对象
     * @param file
     * @return
     */
    public static Bitmap fileToBitmap(File file) {
        // Decodes the whole image at full resolution. BitmapFactory.decodeFile returns null when
        // the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * 判断是否是图片文件
     * @param file 本地文件对象
     */
    public static boolean isImageFile(File file) {
        // The whole path is lowercased, and the text after the last dot is compared with four
        // image extensions, so "/a/B.JPG" matches. With no dot, lastIndexOf gives -1 and the whole
        // path is compared, which matches only if the path is exactly one of the extensions.
        String filePath = file.getAbsolutePath();
        filePath = filePath.toLowerCase();
        String lastName = filePath.substring(filePath.lastIndexOf(".") + 1);
        if (TextUtils.equals(lastName, "jpg")
                || TextUtils.equals(lastName, "png")
                || TextUtils.equals(lastName, "jpeg")
                || TextUtils.equals(lastName, "gif")){
            return true;
        }
        return false;
    }
    /**
     * 判断文件是否是图片文件
     * @param filePath
     * @return
     */
    public static boolean isImageFile(String filePath) {
        // Same check on a path string, but only the extension is lowercased. A null path throws
        // NullPointerException.
        String lastName = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase();;
        if (TextUtils.equals(lastName, "jpg")
                || TextUtils.equals(lastName, "png")
                || TextUtils.equals(lastName, "jpeg")
                || TextUtils.equals(lastName, "gif")){
            return true;
        }
        return false;
    }

    /**
     * 获取本地文件视频时长
     *
     * @param videoPath
     * @return
     */
    public static int getFileVideoDuration(String videoPath) {
        // Returns the duration metadata in milliseconds, or 0 for an empty path or any failure.
        // That includes media with no duration entry, where parseInt of null throws and is caught.
        if (TextUtils.isEmpty(videoPath)) {
            return 0;
        }

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
            return Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            YXTLog.e(TAG, "getFileVideoDuration, error: " + e);
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                YXTLog.e(TAG, "mmr release failed. " + e);
            }
        }
        return 0;
    }

    /**
     * 获取本地文件视频时长 单位是秒
     *
     * @param videoPath
     * @return
     */
    public static int getVideoDuration(String videoPath) {
        // Integer division truncates, so 2999 ms becomes 2 seconds. Errors from
        // getFileVideoDuration arrive here as 0.
        int duration = getFileVideoDuration(videoPath);
        duration /= 1000;
        return duration;
    }

    /**
     * Opens the system document picker, and the chosen Uri comes back to the fragment's
     * onActivityResult under requestCode. type is the base MIME type, such as FILE_TYPE_ALL, and
     * mimeTypes lists the accepted types within it.
     */
    public static void openSystemFileManager(Fragment fragment, String[] mimeTypes, int requestCode, String type, boolean multiSelect) {
        if (fragment == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // CATEGORY_OPENABLE limits the results to documents that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if(multiSelect) {
            // With multiple selection enabled, the picker can return the chosen documents as
            // ClipData instead of a single data Uri.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Activity variant of the picker launcher, always single-select; the result goes to the
     * activity's onActivityResult.
     */
    public static void openSystemFileManager(Activity activity, String[] mimeTypes, int requestCode, String type) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 获取文件大小
     * @param path 本地文件路径
     * @return
     */
    public static long getFileSize(String path) {
        // Returns 0 for an empty path, a missing file or a directory, so these cases look the same
        // as an empty file.
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            return file.length();
        }

        return 0;
    }
   /**
    * 获取文件夹大小
    * @param dir 文件夹路径
    * @return 返回文件夹大小, 单位 byte
    */
   public static long getFolderSize(File dir) {
       // Sums file lengths over the whole tree by recursion. A plain file passed in returns its
       // own length, and a null or missing path returns 0. Directory entries themselves add
       // nothing.
       long size = 0;
       if (dir != null && dir.exists()) {
           if (dir.isDirectory()) {
               File[] files = dir.listFiles();
               if (files != null) {
                   for (File file : files) {
                       if (file.isFile()) {
                           size += file.length();
                       } else if (file.isDirectory()) {
                           size += getFolderSize(file);
                       }
                   }
               }
           } else {
               size = dir.length();
           }
       }

       return size;
   }
    // 删除文件夹和文件夹里面的文件
    public static void deleteFolder(File dir) {
        // Recursive removal like deleteFile(File) but without logging. Subfolders are emptied and
        // removed first, files are deleted directly, and then dir itself is deleted, which also
        // covers dir being a plain file.
        if (dir == null || !dir.exists())
            return;
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory())
                        deleteFolder(file);
                    else
                        file.delete();
                }
            }
        }
        dir.delete();
    }

    /**
     *  文件转 base64
     * @param file
     * @return
     */
    public static String fileToBase64(File file) {
        // Returns the Base64 text of the file, or null when opening or reading fails.
        FileInputStream inputStream = null;
        String base64 = null;
        try {
            inputStream = new FileInputStream(file);
            // The buffer is sized from available(), and only the readBytes bytes actually read are
            // encoded.
            byte[] buffer = new byte[inputStream.available()];
            int readBytes = inputStream.read(buffer);
            base64 = Base64.encodeToString(buffer, 0, readBytes, Base64.DEFAULT);
        } catch (Exception e) {
            YXTLog.e(TAG, "File conversion to Base64 failed. " + e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                YXTLog.e(TAG, "Close file stream failed. " + e);
            }
        }

        YXTLog.i(TAG, "File conversion to Base64 success. " + base64);
        return base64;
    }

    /**
     * 拿到不包含扩展名的文件名
     * @param name
     * @return
     */
    public static String getBaseName(String name) {
        // Cuts at the last dot, so "a.tar.gz" gives "a.tar" and ".nomedia" gives an empty string.
        // A name without a dot comes back unchanged, and a null name throws NullPointerException.
        int pos = name.lastIndexOf(".");
        if (pos != -1) {
            return name.substring(0, pos);
        }
        return name;
    }

    /**
     * 根据本地路径获取文件扩展名
     *
     * @param filePath 本地路径
     * @return 后缀名
     */
    public static String getFileExtension(String filePath) {
        // Returns the lowercased text after the last dot. Empty input, no dot, or a trailing dot
        // give an empty string: "Photo.JPG" gives "jpg" and "name." gives "".
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        filePath = filePath.toLowerCase();
        String fileExtensionName = "";

        // 点号的坐标
        int pos = filePath.lastIndexOf(".");
        // 有点号，并且点号后面有字符
        if (pos != -1 && pos < filePath.length() - 1) {
            fileExtensionName = filePath.substring(pos + 1);
        }
        return fileExtensionName;
    }

    /**
     * Makes sure a directory exists at path, using mkdirs to create any missing parents. Returns
     * true when something already exists there, even a plain file, or when mkdirs succeeds;
     * returns false for an empty path or a failed mkdirs.
     */
    public static boolean createFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File file = new File(path);
        if (file.exists()) {
            return true;
        }

        return file.mkdirs();
    }

    /**
     * Creates the folder filepath, then an empty file at filename. filename is resolved on its own
     * and not joined to filepath, so it must hold the full path for the file to land in that
     * folder. Any exception is swallowed.
     */
    public static void createFile(String filepath, String filename) {
        try {
            String fileFolder = filepath;
            File file = new File(fileFolder);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(filename);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates the directory and its parents when missing; failures are ignored and not reported.
     */
    public static void createDir(String dir) {
        File f = new File(dir);
        if (!f.exists()) {
            try {
                f.mkdirs();
            } catch (Exception e) {
            }
        }
    }

    public static boolean isExist(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Looks up the MIME type from the path's extension through Android's MimeTypeMap. Returns null
     * when the map does not know the extension.
     */
    public static String getMimeType(File file) {
        MimeTypeMap mtm = MimeTypeMap.getSingleton();
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
        return mtm.getMimeTypeFromExtension(extension.toLowerCase());
    }

    /**
     * 拿到 URI 的 contentResolver 对象
     * 用于内置文件管理器等 URI 的写入
     *
     * @param context     上下文
     * @param uri         URI
     * @param savePath    指定保存文件的目录
     * @param newFileName 指定保存文件的文件名
     */
    public static boolean writeFile(Context context, Uri uri, String savePath, String newFileName) {
        // Copies the content behind uri to savePath/newFileName, defaulting to the app's files
        // directory and the document's display name. Returns true when the destination is a
        // regular file afterwards. Any exception, such as a query with no cursor, is logged and
        // gives false.
        if (context == null || uri == null) {
            return false;
        }

        boolean status = false;

        Cursor cursor = null;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            // The first cursor row supplies OpenableColumns.DISPLAY_NAME, which is read only when
            // newFileName is empty.
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            cursor.moveToFirst();
            if (TextUtils.isEmpty(savePath)) {
                savePath = context.getFilesDir().toString();
            }

            if (TextUtils.isEmpty(newFileName)) {
                // Wrapping the display name in a File and taking getName keeps only its last path
                // segment, dropping any leading folders.
                newFileName = new File(cursor.getString(columnIndex)).getName();
            }

            // createFile runs mkdirs, so the target folder and its parents exist before
            // FileOutputStream opens the file.
            createFile(savePath);
            File desFile = new File(savePath, newFileName);

            is = context.getContentResolver().openInputStream(uri);
            fos = new FileOutputStream(desFile);
            // The buffer follows available() but is capped at BUFFER_SIZE (1 MB), so no more than
            // that is allocated: 500 KB available gives a 500 KB buffer, and 5 MB gives 1 MB.
            int bufSize = Math.min(is.available(), BUFFER_SIZE);
            if (bufSize <= 0) {
                bufSize = 8 * 1024;   //available为0时使用默认值8K
                YXTLog.i(TAG, "writeFile available is 0, use default buffer. name=" + newFileName);
            }
            byte[] buf = new byte[bufSize];
            int readBytes;
            while ((readBytes = is.read(buf)) > 0) {
                fos.write(buf, 0, readBytes);
            }
            // Success means the destination is a regular file. If an exception interrupts the
            // copy, status stays false even though a partial file may exist.
            status = desFile.isFile();
        } catch (Exception e) {
            YXTLog.e(TAG, "Write file to Sdcard failed.", e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                YXTLog.e(TAG, "Close file stream failed. " + e);
            }
        }

        return status;
    }

    /**
     * 获取本地文件时长
     *
     * @param context
     * @param uri
     * @return 时长（秒 s）
     */
    public static long getDuration(Context context, Uri uri) {
        // Returns the media duration in whole seconds, truncated, so 90,500 ms becomes 90. A null
        // argument, missing metadata or any failure gives 0.
        if (context == null || uri == null) {
            return 0;
        }

        long duration = 0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(context, uri);

            String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(durationStr)) {
                duration = Long.parseLong(durationStr);
            }
        } catch (Exception e) {
            YXTLog.e(TAG, "Get file duration failed. " + e);
        } finally {
            try {
                // The retriever is released in every case, including after setDataSource fails.
                mmr.release();
            } catch (IOException e) {
                YXTLog.e(TAG, "mmr release failed. " + e);
            }
        }

        return duration / 1000;   //转化成秒（s）
    }

    /**
     * 获取要复制文件的文件名，重命名为 原名-时间戳.扩展名
     * @param filePath  文件路径
     * @return
     */
    public static String getFileName(String filePath) {
        // Inserts a millisecond timestamp before the extension: "/a/report.pdf" becomes
        // "/a/report-<millis>.pdf". The whole path is kept. A path with no dot makes substring
        // throw StringIndexOutOfBoundsException.
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }

        String prefix = filePath.substring(0, filePath.lastIndexOf("."));
        String ext = filePath.substring((filePath.lastIndexOf(".") + 1));
        String fileName = prefix + "-" + System.currentTimeMillis() + "." + ext;
        YXTLog.i(TAG, "Get destination file name: " + fileName);
        return fileName;
    }

    /**
     * 获取 video 文件路径。格式为 path/时间戳uuid.ext
     *
     * @param context
     * @param path    视频路径
     * @param ext     扩展名
     * @return
     */
    public static String getVideoFilePath(Context context, String path, String ext) {
        // Builds path/<millis><uuid>.ext after making sure the folder exists. Returns an empty
        // string when the context is null, path is empty, or the folder cannot be made. ext is
        // appended after a dot as given, so it should not carry its own dot.
        if (context == null || TextUtils.isEmpty(path)) {
            return "";
        }

        String destPath = "";
        if (createFile(path)) {
            destPath = path + File.separator + System.currentTimeMillis() + DeviceUUIDUtils.getUUID() + "." + ext;
        }
        YXTLog.i(TAG, "Path of video file. " + destPath);
        return destPath;
    }

    /**
     * Reads a whole asset as UTF-8 text with one read into a buffer sized by available(). Returns
     * null when the asset cannot be opened or read.
     */
    public static String readAssetsFile(Context context, String fileName) {
        String tResult = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Convert the buffer into a string.
            tResult = new String(buffer, StandardCharsets.UTF_8);
        } catch (Exception e) {
            YXTLog.i(TAG, "readAssetsFile failed:" + e.getMessage());
        }

        return tResult;
    }

    /**
     * Copies bytes in 1 KB chunks. dest is created or truncated, but its parent folder must
     * already exist. Any exception gives false.
     */
    public static boolean copyFile(String srcPath, String desPath) {
        try (InputStream fis = new FileInputStream(srcPath);
             OutputStream fos = new FileOutputStream(desPath)) {
            int bufSize = 1024;
            byte[] buf = new byte[bufSize];
            int readBytes = 0;
            while ((readBytes = fis.read(buf)) > 0) {
                fos.write(buf, 0, readBytes);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 文件拷贝
     *
     * @param source 源文件
     * @param dest   拷贝产生的目标文件
     * @return true 拷贝成功 false 拷贝失败
     */
    public static boolean copyFile2(String source, String dest) {
        // Returns false early when the source is missing, not a regular file or unreadable, before
        // any output file is created or truncated.
        try {
            // 源文件
            File src = new File(source);
            if (!src.exists())
                return false;
            if (!src.isFile())
                return false;
            if (!src.canRead())
                return false;
            // 目标文件
            try (FileInputStream fis = new FileInputStream(source);
                 FileOutputStream fos = new FileOutputStream(dest)) {
                // 边读边写
                byte[] buffer = new byte[1024];
                int size;
                while (-1 != (size = fis.read(buffer))) {
                    fos.write(buffer, 0, size);
                }
                fos.flush();
            }
            return true;
        } catch (Exception ex) {
            YXTLog.e(TAG, ex.toString());
        }
        return false;
    }
    /**
     * 文件拷贝，并返回拷贝后的文件路径 或 空字符串（失败时）
     *
     * @param src
     * @param dest
     * @return
     */
    public static String copyFile3(File src, File dest) {
        // An exception during the copy returns an empty string. Otherwise a non-empty dest
        // returns its absolute path; otherwise the result is an empty string, so copying an empty
        // source also reads as failure.
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);

            byte[] temp = new byte[1024];
            int len;
            while ((len = in.read(temp)) > 0) {
                out.write(temp, 0, len);
            }
        } catch (Exception e) {
            return "";
        } finally {
            try {
                in.close();
                out.close();
            } catch (Exception ex) {
            }
        }

        if (dest.length() != 0) {
            return dest.getAbsolutePath();
        }

        return "";
    }

    //获取文件夹
    public static String getDirectory(String filepath,int folderNumber)
    {
        //获取目录文件夹
        File dir=new File(filepath);
        // mkdir creates only one level, so the folder appears only if filepath's parent already
        // exists.
        if(!dir.exists()){
            dir.mkdir();
        }
        // The int becomes the name of a subfolder, and filepath/<folderNumber> is returned.
        String folderPath=filepath+"/"+folderNumber;
        File folder=new File(folderPath);
        if(!folder.exists()){
            folder.mkdir();
        }
        return folderPath;
    }

    //获取文件路径
    public static String getFilePath(String name,String filepath,int folderNumber){
        return getDirectory(filepath,folderNumber)+"/"+name.replaceAll("/","@");
    }

    /**
     * Always returns a File for path, including after an error. When path is missing, the numbered
     * folder under dirpath is made through getDirectory; nothing is written at path itself.
     */
    public static File createEmptyFile(String path, String dirpath, int folderNumber)
    {
        File file=new File(path);
       try {
           if(!file.exists())
           {
               File folder=new File(getDirectory(dirpath,folderNumber));
               folder.createNewFile();
           }
       }catch(Exception e){

       }
        return file;
    }

    /**
     * Saves the image through the picture library helpers, then deletes the source file in both
     * branches, so callers must not use file afterwards. Files ending in "gif" go through the GIF
     * call; other images are first decoded to a full Bitmap by fileToBitmap.
     */
    public static void saveImageToAlbum(Context context, File file) {
        // gif要继续保持GIF格式
        if (file.getAbsolutePath().toLowerCase().endsWith("gif")) {
            Utils.saveGifToGallery(context, file, file.getName());
        } else {
            Utils.saveToGallery(context, FileUtils.fileToBitmap(file), file.getName());
        }
        file.delete();
    }

    /**
     * True when less than 1,000,000,000 bytes are free on the volume that holds the app's files
     * directory.
     */
    public static boolean diskSpaceNotEnough(Context context) {
        return !isEnoughOfDiskSpace(context, 1000000000);
    }

    /**
     * 手机剩余空间是否满足条件
     * @param context
     * @param spaceSizeLong  剩余空间大小(单位:b)
     * @return
     */
    private static boolean isEnoughOfDiskSpace(Context context, long spaceSizeLong) {
        // StatFs reports on the filesystem holding this directory. Free space is block size times
        // the blocks available to the app: 4096 × 250,000 = 1,024,000,000 bytes, which passes a
        // 1,000,000,000 threshold.
        String dirPath = context.getFilesDir().getAbsolutePath();
        StatFs stat = new StatFs(dirPath);

        long availableBytes = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        boolean isEnough = availableBytes >= spaceSizeLong;
        YXTLog.i(TAG, "Get free space. size: " + availableBytes + ",isEnough: "
                + isEnough + ",total size: " + stat.getTotalBytes());
        return isEnough;
    }

    /**
     * 获取 config 文件路径
     * 格式为 files目录/config + path
     *
     * @param context
     * @param path
     * @return
     */
    public static String getConfigFilePath(Context context, String path) {
        if (context == null) {
            return "";
        }

        // path is appended without a separator, so it should start with "/": "/a.json" gives
        // <files>/config/a.json. Nothing is created on disk.
        String configPath = context.getFilesDir().getAbsolutePath() + "/config" + path;
        YXTLog.i(TAG, "Path of config file. " + configPath);

        return configPath;
    }

    /**
     * 获取本地内置输入文件路径
     * 内部存储路径，格式为 files目录/insertedfiles + path
     *
     * @param context
     * @param path    文件类型对应路径，若填则拼接在末尾
     * @return
     */
    public static String getLocalInsertedPath(Context context, String path) {
        if (context == null) {
            return "";
        }

        // Same joining rule as getConfigFilePath, but under insertedfiles; getVideoFilePath passes
        // "/video".
        String localPath = context.getFilesDir().getAbsolutePath() + "/insertedfiles" + path;
        YXTLog.i(TAG, "Path of local inserted files. " + localPath);

        return localPath;
    }

    /**
     * 获取 video 文件路径。格式为 insertedfiles/video/时间戳uuid.mp4
     * 如果目录获取或创建失败，则只返回文件名
     *
     * @return
     */
    public static String getVideoFilePath(Context context) {
        // The name is built first, so a usable name comes back even when the directory part fails.
        // A null context or a failed mkdirs returns the bare file name.
        String fileName = System.currentTimeMillis() + DeviceUUIDUtils.getUUID() + ".mp4";
        String localPath = getLocalInsertedPath(context, "/video");
        if (TextUtils.isEmpty(localPath)) {
            return fileName;
        } else if (createFile(localPath)) {
            fileName = localPath + File.separator + fileName;
        }
        YXTLog.i(TAG, "Get video file path. " + fileName);
        return fileName;
    }

    /**
     * 文件是否已经下载到本地
     *
     * @param fileName
     * @param dirPath
     * @param folderNumber
     * @return
     */
    public static boolean isFileDownloaded(String fileName, String dirPath, int folderNumber) {
        // Image names always report not downloaded. For other names, the numbered folder is
        // created if needed, and its plain files are searched for an exact, case-sensitive name
        // match.
        if (isImageFile(fileName)) {
            return false;
        }
        // 检测本地是否已下载过
        String filedir = getDirectory(dirPath, folderNumber);
        File f = new File(filedir);
        File[] files = f.listFiles();
        if (files != null) {
            for (File fileItem : files) {
                if (fileItem.isFile()) {
                    if (TextUtils.equals(fileItem.getName(), fileName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 根据文件 mimeType 类型判断文件大小是否超出限制
     * 若mimeType为null或空则返回false（认为未超出限制）
     *
     * @param fileSize     文件大小
     * @param mimeType     文件 mimeType
     * @param normalSize   文件最大限制
     * @param imageMaxSize 图片最大限制
     * @return
     */
    public static boolean isOverFileSize(long fileSize, String mimeType, long normalSize, long imageMaxSize) {
        // The image limit applies when mimeType starts with "image/", matched case-sensitively;
        // every other type uses normalSize. A size equal to the limit is not over it. Example: a
        // 3,000,000-byte "image/png" with imageMaxSize 2,000,000 returns true.
        if (TextUtils.isEmpty(mimeType)) {
            return false;
        }

        boolean isOverSize = false;
        if (mimeType.startsWith(FileUtils.IMAGE_MIME_TYPE_PREFIX)) {
            // 图片 mimetype image 开头
            isOverSize = fileSize > imageMaxSize;
        } else {
            // 普通类型
            isOverSize = fileSize > normalSize;
        }

        return isOverSize;
    }

    /**
     * 获取文件大小
     *
     * @param context
     * @param uri
     * @return 文件大小（b） 错误则返回 -1
     */
    public static long getFileSize(Context context, Uri uri) {
        // Reads OpenableColumns.SIZE from the first row of the provider's query. Returns -1 when
        // there is no cursor or row, no size column, or a null size.
        Cursor queryCursor = context.getContentResolver().query(uri, null, null, null, null);
        if (queryCursor == null || !queryCursor.moveToFirst()) {
            if (queryCursor != null) {
                queryCursor.close();
            }
            return -1;
        }

        int sizeIndex = queryCursor.getColumnIndex(OpenableColumns.SIZE);
        if (sizeIndex == -1 || queryCursor.isNull(sizeIndex)) {
            queryCursor.close();
            return -1;
        }

        long fileSize = queryCursor.getLong(sizeIndex);
        queryCursor.close();
        return fileSize;
    }

    /**
     * 根据文件名获取文件对象
     *
     * @param files    文件对象数组
     * @param fileName 文件名
     * @return
     */
    public static File getFileByName(File[] files, String fileName) {
        // Scans the array in order and returns the first element whose name matches exactly, or
        // null if none does.
        if (files == null || TextUtils.isEmpty(fileName)) {
            return null;
        }

        for (int i = 0; i < files.length; ++i) {
            File file = files[i];
            if (TextUtils.equals(file.getName(), fileName)) {
                return file;
            }
        }

        return null;
    }

    /**
     * 列表中是否存在有大文件
     * @param filePaths
     * @param maxFileSize
     * @return
     */
    public static boolean hasBigFileInFileList(List<String> filePaths, long maxFileSize) {
        // True as soon as one path's length is strictly above maxFileSize. Missing files report
        // length 0 and never count.
        if (filePaths == null || filePaths.isEmpty()) {
            return false;
        }

        for (int i = 0; i < filePaths.size(); i++) {
            File file = new File(filePaths.get(i));
            if (file.length() > maxFileSize) {
                // 存在大文件
                return true;
            }
        }

        return false;
    }

    /*
     * 按全名获取不带扩展名的文件名
     */
    public static String getFileNameWithoutExtension(String fullFileName) {
        // Unlike getBaseName, a name starting with a dot is returned whole: ".gitignore" stays as
        // it is, "a.tar.gz" gives "a.tar", and a name with no dot is unchanged.
        if (fullFileName == null || fullFileName.isEmpty())
            return fullFileName;

        // 文件名以.开头
        if (fullFileName.startsWith("."))
            return fullFileName;

        int last = fullFileName.lastIndexOf('.');
        if (last > 0)
            return fullFileName.substring(0, last);

        return fullFileName;
    }

    /**
     * 去除文件名主体中的特殊字符和不可见字符，扩展名保持不变
     * :"*|/\?|<> 空格，回车
     *
     * @param filename
     * @return
     */
    public static String sanitizeFileName(String filename) {
        // Removes the listed characters from the base name only and keeps the extension untouched.
        // Example: "my report?.pdf" becomes "myreport.pdf", and "???.txt" becomes "file.txt".
        if (TextUtils.isEmpty(filename)) {
            return filename;
        }

        String extension = "";
        String baseName = filename;

        // 提取文件扩展名
        int extensionIndex = filename.lastIndexOf('.');
        // The extension starts at the last dot only when that dot is neither first nor last. A
        // leading or trailing dot makes the whole name the base name, so ".env" is cleaned as one
        // string and keeps its dot.
        if (extensionIndex > 0 && extensionIndex < filename.length() - 1) {
            baseName = filename.substring(0, extensionIndex);
            extension = filename.substring(extensionIndex);
        }

        StringBuilder sb = new StringBuilder();
        // Characters are dropped rather than replaced, so nothing is substituted for them. '/' and
        // '\\' are among them, so the base name ends up with no path separators.
        for (char ch : baseName.toCharArray()) {
            // 剔除 URL 中的特殊字符和不可见字符
            if (ch == '+' || ch == '#' || ch == '&' || ch == '?' || ch == '=' || ch == '%' ||
                    ch == '<' || ch == '>' || ch == ':' || ch == '"' || ch == '|' || ch == '*' ||
                    ch == '/' || ch == '\\' || ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r' ||
                    Character.isISOControl(ch)) {
                continue;
            }
            sb.append(ch);
        }

        String sanitized = sb.toString();
        // 名称为空时使用默认名称
        if (TextUtils.isEmpty(sanitized)) {
            sanitized = "file";
        }

        return sanitized + extension;
    }
}
