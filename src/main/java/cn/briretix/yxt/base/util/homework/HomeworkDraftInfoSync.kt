/*
 * Rewrites the localFileNames entry of a directory's draftInfo JSON so that it matches the names a
 * plist references. replaceLocalFileNamesFromPlist checks its inputs and gets the referenced cmds
 * and rcmds name sets from HomeworkUploadFileCounter. It then reads the existing draftInfo, logs
 * how the old lists differ from the plist ones, replaces the whole localFileNames object and
 * writes the file back. The other fields of draftInfo are written back as they were read.
 */
package cn.briretix.yxt.base.util.homework

import cn.briretix.yxt.util.file.FileUtils
import cn.briretix.yxt.util.logger.YXTLog
import java.io.File
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 按 plist 校正草稿目录 `draftInfo` 中的 localFileNames。
 */
object HomeworkDraftInfoSync {

    private const val TAG = "HomeworkDraftInfoSync"
    private const val DRAFT_FILE_NAME = "draftInfo"
    private const val DRAFT_KEY_LOCAL_FILE_NAMES = "localFileNames"
    private const val DRAFT_KEY_CMDS = "cmds"
    private const val DRAFT_KEY_RCMDS = "rcmds"

    /**
     * 从 plist 重建 localFileNames：
     * 新增补齐、移除多余。
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun replaceLocalFileNamesFromPlist(rootPath: String?, plistJson: String?): Boolean {
        // A null or empty root or plist returns false before any file is read or written.
        if (rootPath.isNullOrEmpty() || plistJson.isNullOrEmpty()) {
            YXTLog.w(TAG, "replaceLocalFileNamesFromPlist skip, empty root or plist")
            return false
        }
        val dir = File(rootPath)
        if (!dir.isDirectory) {
            YXTLog.w(TAG, "replaceLocalFileNamesFromPlist skip, root is not a directory root=$rootPath")
            return false
        }
        // A null result means the plist could not be parsed, and the draft file is left as it is.
        val sets = HomeworkUploadFileCounter.extractReferencedLocalFileNamesFromPlist(plistJson)
        if (sets == null) {
            YXTLog.w(TAG, "replaceLocalFileNamesFromPlist skip, plist parse failed root=$rootPath")
            return false
        }
        val draftFile = File(rootPath, DRAFT_FILE_NAME)
        // A missing draftInfo starts from an empty object, so a new file is created. An unreadable
        // one returns false, because writing would replace its other fields with an object that
        // lacks them.
        val draftObj = if (draftFile.isFile) {
            try {
                JSONObject(draftFile.readText())
            } catch (e: Exception) {
                YXTLog.e(TAG, "replaceLocalFileNamesFromPlist skip, bad draftInfo JSON root=$rootPath: $e")
                return false
            }
        } else {
            JSONObject()
        }
        val localFileNames = draftObj.optJSONObject(DRAFT_KEY_LOCAL_FILE_NAMES)
        // The old sets are used only for logging, and the written lists come only from the plist
        // sets.
        val oldCmds = parseNameSet(localFileNames, DRAFT_KEY_CMDS)
        val oldRcmds = parseNameSet(localFileNames, DRAFT_KEY_RCMDS)
        logLocalFileNamesDiff(rootPath, oldCmds, oldRcmds, sets.cmds, sets.rcmds)
        // The lists are replaced, not merged. For example, draft cmds [a, b] and plist cmds [b, c]
        // are written as [b, c].
        val newLocalFileNames = JSONObject().apply {
            put(DRAFT_KEY_CMDS, toJsonArray(sets.cmds))
            put(DRAFT_KEY_RCMDS, toJsonArray(sets.rcmds))
        }
        draftObj.put(DRAFT_KEY_LOCAL_FILE_NAMES, newLocalFileNames)
        // The result of FileUtils.writeFile becomes the method's return value.
        val ok = FileUtils.writeFile(draftFile.absolutePath, draftObj.toString(), false)
        YXTLog.i(
            TAG,
            "replaceLocalFileNamesFromPlist root=$rootPath cmds=${sets.cmds.size} rcmds=${sets.rcmds.size} wrote=$ok"
        )
        return ok
    }

    private fun logLocalFileNamesDiff(
        rootPath: String,
        oldCmds: Set<String>,
        oldRcmds: Set<String>,
        newCmds: Set<String>,
        newRcmds: Set<String>
    ) {
        // The differences run both ways. With draft [a, b] and plist [b, c], the added set is {c}
        // and the removed set is {a}, so both messages below are logged in one call.
        val addCmds = newCmds - oldCmds
        val addRcmds = newRcmds - oldRcmds
        val delCmds = oldCmds - newCmds
        val delRcmds = oldRcmds - newRcmds
        if (addCmds.isEmpty() && addRcmds.isEmpty() && delCmds.isEmpty() && delRcmds.isEmpty()) {
            YXTLog.i(
                TAG,
                "localFileNames diff none root=$rootPath draftCmds=${oldCmds.size} draftRcmds=${oldRcmds.size} " +
                    "plistCmds=${newCmds.size} plistRcmds=${newRcmds.size}"
            )
            return
        }
        if (addCmds.isNotEmpty() || addRcmds.isNotEmpty()) {
            YXTLog.i(
                TAG,
                "localFileNames draft short of finishEditor, supplement from plist root=$rootPath " +
                    "draftCmds=$oldCmds draftRcmds=$oldRcmds plistCmds=$newCmds plistRcmds=$newRcmds addedCmds=$addCmds addedRcmds=$addRcmds"
            )
        }
        if (delCmds.isNotEmpty() || delRcmds.isNotEmpty()) {
            YXTLog.i(
                TAG,
                "localFileNames draft more than finishEditor, trim to plist root=$rootPath " +
                    "draftCmds=$oldCmds draftRcmds=$oldRcmds plistCmds=$newCmds plistRcmds=$newRcmds removedCmds=$delCmds removedRcmds=$delRcmds"
            )
        }
    }

    /**
     * A missing object or key gives an empty set. Empty strings are skipped, and the LinkedHashSet
     * drops duplicate names while keeping the order in which they first appear.
     */
    private fun parseNameSet(localFileNames: JSONObject?, key: String): Set<String> {
        if (localFileNames == null) {
            return emptySet()
        }
        val array = localFileNames.optJSONArray(key) ?: return emptySet()
        val set = LinkedHashSet<String>(array.length())
        for (i in 0 until array.length()) {
            val v = array.optString(i)
            if (v.isNotEmpty()) {
                set.add(v)
            }
        }
        return set
    }

    /**
     * The array takes the set's iteration order, so an insertion-ordered set is written in that
     * same order.
     */
    private fun toJsonArray(names: Set<String>): JSONArray {
        val arr = JSONArray()
        for (n in names) {
            arr.put(n)
        }
        return arr
    }
}
