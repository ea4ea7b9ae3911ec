/*
 * Holds relative path segments; those with a leading slash can be appended directly to a base
 * path.
 */
package cn.briretix.yxt.util.constant

object LocalFolder {
    const val CONFIG: String = "/config"

    const val HOMEWORK: String = "/homework"

    const val CMDS: String = "/cmds"

    const val RCMDS: String = "/rcmds"

    const val PREPARE_LESSON: String = "/preparelesson"

    const val INSERTED_FILES: String = "/insertedfiles"

    const val MINIBOOK: String = "/minibook"

    const val DOWNLOAD_FILE: String = "/下载资料"

    const val ZIP: String = "/zip"

    const val DRAFT: String = "/draft"

    const val VIDEO: String = "/video"

    const val COMMENT: String = "/comment"

    /**
     * This one and PIZHU_DIR_SUFFIX have no leading slash: they are a bare name and a suffix.
     */
    const val COMMENT_DIR_NAME: String = "comment"

    const val PIZHU_DIR_SUFFIX: String = "_pizhu"
}
