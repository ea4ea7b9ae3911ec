/*
 * The MediaStore side of "my downloads" (Android Q and later): saves a file into the shared
 * Downloads collection under a relative path, finds and lists the entries of a folder (by relative
 * path, by the account folder and sub folder, or those this app owns), and deletes an entry by its
 * content URI. Relative paths are compared without the "Download/" prefix and the trailing "/".
 */
package cn.briretix.yxt.base.download

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import cn.briretix.yxt.util.logger.YXTLog
import java.io.File

object MyDownloadMediaStoreHelper {
    private const val TAG = "MyDownloadMediaStoreHelper"

    private val collection: Uri
        get() = MediaStore.Downloads.EXTERNAL_CONTENT_URI

    private fun normalize(relativePath: String?): String =
        (relativePath ?: "").trim('/').removePrefix(Environment.DIRECTORY_DOWNLOADS + "/")

    /** Every entry of the Downloads collection with its relative path and owner. */
    private fun queryAll(context: Context): List<Triple<MyDownloadFileInfo, String, String?>> {
        val columns = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.RELATIVE_PATH,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.OWNER_PACKAGE_NAME
        )
        val result = mutableListOf<Triple<MyDownloadFileInfo, String, String?>>()
        try {
            context.contentResolver.query(collection, columns, null, null, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    val uri = ContentUris.withAppendedId(collection, cursor.getLong(0))
                    val info = MyDownloadFileInfo(
                        name = cursor.getString(1) ?: continue,
                        size = cursor.getLong(2),
                        path = uri.toString(),
                        lastModified = cursor.getLong(4) * 1000
                    )
                    result.add(Triple(info, normalize(cursor.getString(3)), cursor.getString(5)))
                }
            }
        } catch (e: RuntimeException) {
            YXTLog.w(TAG, "queryAll: $e")
        }
        return result
    }

    @JvmStatic
    fun exists(context: Context, relativePath: String, fileName: String): Boolean =
        queryDownloads(context, listOf(relativePath)).any { it.name == fileName }

    @JvmStatic
    fun queryDownloads(context: Context, relativePaths: List<String>): List<MyDownloadFileInfo> {
        val wanted = relativePaths.map { normalize(it) }.toSet()
        return queryAll(context).filter { it.second in wanted }.map { it.first }
    }

    @JvmStatic
    fun queryDownloadsByAccountDir(context: Context, accountDirName: String, subDir: String): List<MyDownloadFileInfo> =
        queryAll(context).filter { it.second.endsWith("$subDir/$accountDirName") }.map { it.first }

    @JvmStatic
    fun queryDownloadsByOwnerPackage(context: Context, accountDirName: String, subDir: String): List<MyDownloadFileInfo> =
        queryAll(context).filter {
            it.third == context.packageName && it.second.endsWith("$subDir/$accountDirName")
        }.map { it.first }

    /** Copies the file into the Downloads collection; the content URI of the new entry, or null. */
    @JvmStatic
    fun saveDownloadFile(context: Context, relativePath: String, fileName: String, sourceFile: File): String? {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
        }
        val resolver = context.contentResolver
        var inserted: Uri? = null
        return try {
            val uri = resolver.insert(collection, values) ?: return null
            inserted = uri
            val out = resolver.openOutputStream(uri)
            if (out == null) {
                resolver.delete(uri, null, null)
                return null
            }
            out.use { stream -> sourceFile.inputStream().use { it.copyTo(stream) } }
            uri.toString()
        } catch (e: Exception) {
            YXTLog.w(TAG, "saveDownloadFile: $e")
            inserted?.let { runCatching { resolver.delete(it, null, null) } }
            null
        }
    }

    @JvmStatic
    fun delete(context: Context, path: String): Boolean = try {
        context.contentResolver.delete(Uri.parse(path), null, null) > 0
    } catch (e: RuntimeException) {
        YXTLog.w(TAG, "delete: $e")
        false
    }

    @JvmStatic
    fun isReadableSourceFile(file: File): Boolean = file.isFile && file.canRead()
}
