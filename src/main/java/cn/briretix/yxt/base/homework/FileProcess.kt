package cn.briretix.yxt.base.homework

import java.io.File

/** File work of the homework folders. */
object FileProcess {
    /** Copies the folder's files and sub folders into target (made when missing), replacing files of the same name. */
    @JvmStatic
    fun copyDirectory(source: String, target: String) {
        File(source).copyRecursively(File(target), overwrite = true)
    }
}
