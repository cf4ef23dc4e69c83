/*
 * Removes a file tree depth first, because File.delete only removes a folder once it is empty.
 */
package com.welvodex.android.cdac.utils;

import java.io.File;

public class FileUtils {

    /**
     * Deletes a file, or a folder with everything in it. A missing file is ignored.
     */
    public static void delete(File file) {
        if (null == file) {
            return;
        }
        // listFiles is null for a plain file or a missing path, so these go straight to the
        // delete.
        File[] children = file.listFiles();
        if (null != children) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
