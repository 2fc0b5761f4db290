/*
 * Makes sure that a directory path, and any missing parent directories, exist before files are
 * written into it.
 */
package com.yl.codelib.utils;

import java.io.File;

public class SDCardUtil {

    /**
     * 文件夹不存在时创建, 连同上级目录
     */
    public static void createFolder(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }
}
