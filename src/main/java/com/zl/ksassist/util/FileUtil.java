/*
 * Deletes the file at a path, ignoring whether the delete succeeded.
 */
package com.zl.ksassist.util;

import java.io.File;

public class FileUtil {
    public static void deleteFileByRoute(String path) {
        new File(path).delete();
    }
}
