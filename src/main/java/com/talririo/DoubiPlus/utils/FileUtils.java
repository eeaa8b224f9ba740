/*
 * Resolves the directories for the cache, icon and download folders, each returned with a trailing
 * separator. Every public getter goes through getCache. getCache uses a ROOT_DIR folder on
 * external storage when it is mounted and otherwise uses the app's internal cache directory. Both
 * branches create the directory on demand through createDirs and return an empty string if that
 * fails, so callers must check for it.
 */
package com.talririo.DoubiPlus.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    private static final String ROOT_DIR = "GooglePlay";
    private static final String CACHE = "cache";
    private static final String ICON = "icon";
    private static final String DOWNLOAD = "download";

    /**
     * 获取cache缓存的路径
     *
     * @return
     */
    public static String getCachePath() {
        return getCache(CACHE);
    }

    public static String getIconPath() {
        return getCache(ICON);
    }

    /**
     * 获得下载文件夹
     *
     * @return
     */
    public static String getDOWNLOADPath() {
        return getCache(DOWNLOAD);
    }

    private static String getCache(String cache) {
        return isSDAvailable() ? getSDCache(cache) : getDataCahce(cache);
    }

    private static String getDataCahce(String dirName) {
        // For example, dirName "icon" gives the cache directory path followed by /icon/.
        String path = UIUtils.getContext().getCacheDir().getAbsolutePath() + File.separator + dirName + File.separator;
        return createDirs(path) ? path : "";
    }

    private static String getSDCache(String dirName) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();

        LogUtils.i(path);
        // For example, DOWNLOAD gives the external storage root followed by /GooglePlay/download/.
        path += File.separator + ROOT_DIR + File.separator + dirName + File.separator;
        return createDirs(path) ? path : "";
    }

    /**
     * 根据指定的路径创建文件夹
     *
     * @param path
     * @return true 创建成功or文件夹已经存在 false 创建失败
     */
    private static boolean createDirs(String path) {
        File f = new File(path);
        if (f.exists() && f.isDirectory()) {
            return true;
        } else {

            // mkdirs also creates missing parent folders. It returns false when the path already
            // exists as a file.
            return f.mkdirs();
        }
    }

    /**
     * SD 卡是否可用
     *
     * @return true or false
     */
    private static boolean isSDAvailable() {
        // Only the fully mounted state counts. A read-only or absent card falls back to internal
        // storage.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
