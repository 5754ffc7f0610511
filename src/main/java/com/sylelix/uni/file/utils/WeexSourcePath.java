/*
 * Static app folder paths, all under the app's internal files folder and set together by init;
 * they stay null until BaseModule.setUniSDKInstance calls init. For a files folder /x they are /x,
 * /x/www, /x/www/static and /x/save.
 */
package com.sylelix.uni.file.utils;

import android.content.Context;

import java.io.File;

/**
 * 应用目录：文件根目录、www 目录、www 下的 static 目录，以及下载和压缩默认的 save 目录
 */
public class WeexSourcePath {
    public static String sBaseFsRootPath;
    public static String sWwwFullPath;
    public static String sStaticFullPath;
    public static String savePath;

    public static void init(Context context) {
        sBaseFsRootPath = context.getFilesDir().getAbsolutePath();
        sWwwFullPath = sBaseFsRootPath + File.separator + "www";
        sStaticFullPath = sWwwFullPath + File.separator + "static";
        // save sits beside www, not inside it.
        savePath = sBaseFsRootPath + File.separator + "save";
    }
}
