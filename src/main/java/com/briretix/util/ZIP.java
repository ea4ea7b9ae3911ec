/*
 * Writes a directory tree, or a single file, into one zip archive. ZipFolder opens the output,
 * zipChildren walks the tree adding an entry for each directory and file, and zipFile copies one
 * file's bytes into its entry.
 */
package com.briretix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** 把一个目录（含子目录）打成 zip，条目路径相对于该目录。 */
public class ZIP {

    /** A failed zip leaves no file behind, so callers check that the zip exists. */
    public static void ZipFolder(String srcFilePath, String zipFilePath) {
        File src = new File(srcFilePath);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
            // A plain file is stored as a single entry under its own name. So is a path that does
            // not exist; its open then fails and the zip is deleted.
            if (src.isDirectory()) {
                zipChildren(src, "", out);
            } else {
                zipFile(src, src.getName(), out);
            }
        } catch (IOException e) {
            // The try has already closed the output when this runs, so the partly written file can
            // be deleted.
            new File(zipFilePath).delete();
        }
    }

    private static void zipChildren(File dir, String prefix, ZipOutputStream out) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = prefix + child.getName();
            if (child.isDirectory()) {
                // Directory entries end in "/" so empty directories are kept, e.g. a/ and then
                // a/b.txt.
                out.putNextEntry(new ZipEntry(name + "/"));
                out.closeEntry();
                zipChildren(child, name + "/", out);
            } else {
                zipFile(child, name, out);
            }
        }
    }

    private static void zipFile(File file, String name, ZipOutputStream out) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        }
        out.closeEntry();
    }
}
