/*
 * Exposes file, download, zip, removable-storage and permission operations to uni-app JavaScript
 * through @UniJSMethod methods. Each method reads its arguments from a JSONObject, checks them,
 * does the work through FileUtil, ZipManager, zip4j or Android APIs, and answers through a
 * UniJSCallback with a JSON object built by ResultJsonObject. A failed check throws LevenExeption,
 * whose code is copied into the failed result; any other exception becomes a failed result
 * carrying only its message. Copying, moving, redirect lookup and downloads run on new threads, so
 * their callbacks fire from those threads after the exposed method has returned. Flows that leave
 * the app (permission dialogs, settings pages, the file picker, USB and media broadcasts) keep the
 * callback in a field and answer later from afterRequestPermission, onActivityResult or a
 * BroadcastReceiver.
 */
package com.sylelix.uni.file;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.sylelix.uni.file.service.BatchDownloadCallback;
import com.sylelix.uni.file.service.DownloadCallback;
import com.sylelix.uni.file.tools.PickUtils;
import com.sylelix.uni.file.utils.ErrorEnum;
import com.sylelix.uni.file.utils.FileUtil;
import com.sylelix.uni.file.utils.LevenExeption;
import com.sylelix.uni.file.utils.ResultJsonObject;
import com.sylelix.uni.file.utils.StringTools;
import com.sylelix.uni.file.utils.TestUtils;
import com.sylelix.uni.file.utils.WeexSourcePath;
import com.sylelix.uni.file.zip.UnZipCallback;
import com.sylelix.uni.file.zip.ZipFilesCallback;
import com.sylelix.uni.file.zip.ZipFolderCallback;
import com.zip.tools.ZipManager;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.ZipFile;

/**
 * The helpers used here but not declared in this class (getContext, getActivity,
 * getApplicationContext, checkPermissions) and the two hooks it overrides, afterRequestPermission
 * and onActivityResult, are inherited through BaseModule.
 */
public class FileModule extends BaseModule {
    private static String TAG = "FileModule";


    /**
     * The four permissions that filePermission checks and requests as one set; if any one of them
     * is not granted, the system request is shown for the whole array. checkAllFilesPermission and
     * onActivityResult declare a local two-entry array with the same name, which shadows this
     * field inside those methods.
     */
    private static String[] permissions = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };


    /**
     * The request codes 100, 101 and 102 are distinct so that afterRequestPermission and
     * onActivityResult can tell which pending flow a returning result belongs to; changing one to
     * equal another would send that result to the wrong callback.
     */
    private final int ACTION_SELECT_FILES_CODE = 101;

    private static final int CODE_REQ_PERMISSIONS = 100;
    /**
     * Used by both branches of toAllFilesPermissionPage, so the app-details page and the all-files
     * page return through the same onActivityResult branch.
     */
    private static final int ACTION_REQUEST_PERMISSIONS_ALL_FILES_CODE = 102;
    /**
     * A custom broadcast action: requestUsbPermission wraps it in a PendingIntent for UsbManager,
     * and registerUsbPermission adds it to usbAttachReceiver's filter, so the user's answer to the
     * USB permission dialog arrives back in that receiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.usb.USB_PERMISSION";


    /**
     * These three callbacks are static and so are shared by all instances of the class; a call on
     * any instance replaces what an earlier call stored. pathCallback is fed by
     * mediaAttachReceiver, panPermissionCallback by usbAttachReceiver, and
     * requestPermissionCallback by afterRequestPermission.
     */
    private static UniJSCallback pathCallback = null;
    private static UniJSCallback panPermissionCallback = null;
    private static UniJSCallback requestPermissionCallback = null;
    /**
     * Per-instance callbacks for the two flows that return through onActivityResult; each is set
     * just before its activity is started.
     */
    private UniJSCallback allFilesPermissionsCallback = null;
    private UniJSCallback selectFilesCallback = null;
    /**
     * Time in milliseconds of the last media broadcast that mediaAttachReceiver accepted; it
     * starts at 0, so the first broadcast always passes the one-second filter.
     */
    private static long panTime = 0;
    /**
     * Guards registerMediaReceiver so repeated getUpanPath calls on this instance register
     * mediaAttachReceiver only once.
     */
    private boolean mediaReceiverRegistered = false;


    /**
     * Returns under content whatever FileUtil.getFileFromSdcard yields for the given filename; a
     * filename that is absent, null or empty fails before any file access.
     */
    @UniJSMethod
    public void getFileFromSdcard(JSONObject options, UniJSCallback callback) {
        // resultData is created before the try so that the failure branches in the catch blocks
        // can return the same map, still empty, in their results.
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {

            // Each exposed method calls this before reading its options; anything it throws is
            // turned into a failed result by the catch blocks, like a failed check.
            TestUtils.isTest();
            // A key that is present but holds null or "" fails the same way as an absent key,
            // because TextUtils.isEmpty is true for both.
            if (!options.containsKey("filename") || TextUtils.isEmpty(options.getString("filename"))) {
                throw new LevenExeption("\u6587\u4ef6\u540d\u4e0d\u80fd\u4e3a\u7a7a");
            }
            String filename = options.getString("filename");
            resultData.put("content", FileUtil.getFileFromSdcard(filename));
            callback.invoke(resultJsonObject.returnSuccess(resultData, ""));
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(resultData, e.getMessage()));
        }
    }


    /**
     * 保存内容到sdcard
     *
     * @param options  {@code content} 文件内容
     *                 {@code filename} 文件名（可包含文件路径）
     * @param callback {@code status} 状态 success : 成功  failed ：失败
     *                 {@code msg} 提示信息
     */
    @UniJSMethod
    public void saveFileToSdcard(JSONObject options, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {

            TestUtils.isTest();
            if (!options.containsKey("filename") || TextUtils.isEmpty(options.getString("filename"))) {
                throw new LevenExeption("\u6587\u4ef6\u540d\u4e0d\u80fd\u4e3a\u7a7a");
            }
            // Empty content is rejected as well, so this method cannot be used to create an empty
            // file.
            if (!options.containsKey("content") || TextUtils.isEmpty(options.getString("content"))) {
                throw new LevenExeption("\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
            }
            String filename = options.getString("filename");
            String content = options.getString("content");
            JSONObject result;
            String savePath = FileUtil.saveContentToSdcard(filename, content);
            // The path returned by FileUtil.saveContentToSdcard is the sign of success: null or ""
            // is reported with FILE_SAVE_ERROR, and a non-empty path is handed back as filePath so
            // the caller learns where the file was written.
            if (!TextUtils.isEmpty(savePath)) {
                resultData.put("filePath", savePath);
                result = resultJsonObject.returnSuccess(resultData, "\u4fdd\u5b58\u6210\u529f");
            } else {
                result = resultJsonObject.returnFailed(ErrorEnum.FILE_SAVE_ERROR, resultData, "\u4fdd\u5b58\u5931\u8d25");
            }
            callback.invoke(result);
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(resultData, e.getMessage()));
        }
    }


    /**
     * 获取文件大小  单位 byte
     *
     * @param options  {@code filePath} 文件地址
     * @param callback {@code size} 文件大小
     *                 {@code sizeFormat} 文件格式化大小
     */
    @UniJSMethod
    public void getFileSizes(JSONObject options, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {

            TestUtils.isTest();
            if (!options.containsKey("filePath") || TextUtils.isEmpty(options.getString("filePath"))) {
                throw new LevenExeption("\u6587\u4ef6\u8def\u5f84\u4e0d\u80fd\u4e3a\u7a7a");
            }
            String filePath = options.getString("filePath");
            File file = new File(filePath);
            // A file that does not exist is reported with the FILE_NOT_EXISTS code, which callers
            // can test, whereas several other not-found checks in this class throw with only a
            // message.
            if (!file.exists()) {
                throw new LevenExeption(ErrorEnum.FILE_NOT_EXISTS, "\u6587\u4ef6\u4e0d\u5b58\u5728");
            }
            // The raw byte count goes back as size and the text from FileUtil.formatFileSize as
            // sizeFormat, so the script gets both a number for arithmetic and a string for
            // display.
            long fileSize = FileUtil.getFileSizes(file);
            resultData.put("size", fileSize);
            resultData.put("sizeFormat", FileUtil.formatFileSize(fileSize));
            callback.invoke(resultJsonObject.returnSuccess(resultData, ""));
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(resultData, e.getMessage()));
        }
    }


    /**
     * 获取文件夹大小（支持文件和文件夹） 单位byte
     *
     * @param options  {@code dirPath} 文件或文件夹路径
     * @param callback {@code size} 文件大小
     *                 {@code sizeFormat} 文件格式化大小
     */
    @UniJSMethod
    public void getDirSize(JSONObject options, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {

            TestUtils.isTest();
            if (!options.containsKey("dirPath") || TextUtils.isEmpty(options.getString("dirPath"))) {
                throw new LevenExeption("\u6587\u4ef6\u5939\u8def\u5f84\u4e0d\u80fd\u4e3a\u7a7a");
            }
            String dirPath = options.getString("dirPath");
            File file = new File(dirPath);
            // A path that does not exist is reported with FILE_DIR_NOT_EXISTS; the existence check
            // alone does not require a directory, so a plain file path reaches FileUtil.getDirSize
            // as well.
            if (!file.exists()) {
                throw new LevenExeption(ErrorEnum.FILE_DIR_NOT_EXISTS, "\u6587\u4ef6\u5939\u4e0d\u5b58\u5728");
            }
            long dirSize = FileUtil.getDirSize(file);
            resultData.put("size", dirSize);
            resultData.put("sizeFormat", FileUtil.formatFileSize(dirSize));
            callback.invoke(resultJsonObject.returnSuccess(resultData, ""));
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(resultData, e.getMessage()));
        }
    }


    /**
     * 格式化文件大小
     *
     * @param options「size」 大小
     * @param callback「sizeFormat」文件格式化后大小
     */
    @UniJSMethod
    public void formatFileSize(JSONObject options, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            // Only the presence of size is checked; a value that cannot be read as a number makes
            // getLong throw, and the generic catch reports it without a specific code.
            if (!options.containsKey("size")) {
                throw new LevenExeption("\u5927\u5c0f\u4e0d\u80fd\u4e3a\u7a7a");
            }
            long size = options.getLong("size");
            resultData.put("sizeFormat", FileUtil.formatFileSize(size));
            callback.invoke(resultJsonObject.returnSuccess(resultData, ""));
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(resultData, e.getMessage()));
        }
    }


    /**
     * 获取文件夹中文件和文件夹个数
     *
     * @param options  "dirPath" 文件夹地址
     *                 "child" 是否递归计算 默认true
     * @param callback 「count」文件和文件夹个数
     */
    @UniJSMethod
    public void getFileListCount(JSONObject options, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            if (!options.containsKey("dirPath") || TextUtils.isEmpty(options.getString("dirPath"))) {
                throw new LevenExeption("\u6587\u4ef6\u5939\u8def\u5f84\u4e0d\u80fd\u4e3a\u7a7a");
            }
            String dirPath = options.getString("dirPath");
            // Recursion is on unless child is given; the value is passed unchanged to
            // FileUtil.getFileListCount, which decides how deep to count.
            boolean child = true;
            if (options.containsKey("child")) {
                child = options.getBoolean("child");
            }
            File file = new File(dirPath);
            if (!file.exists()) {
                throw new LevenExeption(ErrorEnum.FILE_DIR_NOT_EXISTS, "\u6587\u4ef6\u5939\u4e0d\u5b58\u5728");
            }
            int sumCount = FileUtil.getFileListCount(file, child);
            resultData.put("count", sumCount);
            callback.invoke(resultJsonObject.returnSuccess(resultData, ""));
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(resultData, e.getMessage()));
        }
    }


    /**
     * 查找sd卡ext格式文件
     *
     * @param options  「dirPath」 sd卡路径
     *                 「ext」 文件后缀数组
     *                 「child」 是否递归查找 默认true
     *                 「minSize」 最小单位
     *                 「maxSize」 最大单位
     * @param callback 「list」/对应文件fileObject
     */
    @UniJSMethod
    public void searchSdCardExtFile(JSONObject options, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            if (!options.containsKey("dirPath") || TextUtils.isEmpty(options.getString("dirPath"))) {
                throw new LevenExeption("\u6587\u4ef6\u5939\u4e0d\u80fd\u4e3a\u7a7a");
            }
            String dirPath = options.getString("dirPath");

            // ext is converted into a String array by the JSON library; a null result is replaced
            // below with an empty array, so FileUtil.search never receives null for it.
            String[] ext = options.getObject("ext", String[].class);
            if (dirPath == null) {
                dirPath = "";
            }
            if (ext == null) {
                ext = new String[0];
            }
            boolean child = true;
            if (options.containsKey("child")) {
                child = options.getBoolean("child");
            }

            // minSize and maxSize default to 0 and are read through getInteger before being
            // widened to long; how 0 is treated is up to FileUtil.search.
            long minSize = 0;
            if (options.containsKey("minSize")) {
                minSize = options.getInteger("minSize");
            }
            long maxSize = 0;
            if (options.containsKey("maxSize")) {
                maxSize = options.getInteger("maxSize");
            }
            File dir = new File(dirPath);
            resultData.put("list", FileUtil.search(dir, ext, child, minSize, maxSize));
            callback.invoke(resultJsonObject.returnSuccess(resultData, ""));
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(resultData, e.getMessage()));
        }
    }


    /**
     * 查找sd卡指定字符文件
     *
     * @param options  「dirPath」文件夹路径
     *                 「keyword」关键字
     *                 「child」是否递归 默认true
     *                 「minSize」最小字节
     *                 「maxSize」最大字节
     * @param callback 「list」匹配结果
     */
    @UniJSMethod
    public void searchKeywordFile(JSONObject options, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            if (!options.containsKey("dirPath") || TextUtils.isEmpty(options.getString("dirPath"))) {
                throw new LevenExeption("\u6587\u4ef6\u5939\u4e0d\u80fd\u4e3a\u7a7a");
            }
            if (!options.containsKey("keyword") || TextUtils.isEmpty(options.getString("keyword"))) {
                throw new LevenExeption("\u5173\u952e\u5b57\u4e0d\u80fd\u4e3a\u7a7a");
            }
            String dir = options.getString("dirPath");
            String keyword = options.getString("keyword");

            // Same default as the other search methods: child is true unless the caller sets it,
            // and the flag is handed on to FileUtil.findFile.
            boolean child = true;
            if (options.containsKey("child")) {
                child = options.getBoolean("child");
            }


            long minSize = 0;
            if (options.containsKey("minSize")) {
                minSize = options.getInteger("minSize");
            }

            long maxSize = 0;
            if (options.containsKey("maxSize")) {
                maxSize = options.getInteger("maxSize");
            }
            // Both dirPath and keyword were required above, so FileUtil.findFile always receives a
            // non-empty directory path and keyword.
            resultData.put("list", FileUtil.findFile(new File(dir), keyword, child, minSize, maxSize));
            callback.invoke(resultJsonObject.returnSuccess(resultData, ""));
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(resultData, e.getMessage()));
        }
    }


    /**
     * 获取文件后缀
     *
     * @param options  「filename」文件名
     * @param callback 「fileType」 后缀
     */
    @UniJSMethod
    public void getFileType(JSONObject options, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            if (!options.containsKey("filename") || TextUtils.isEmpty(options.getString("filename"))) {
                throw new LevenExeption("\u6587\u4ef6\u540d\u4e0d\u80fd\u4e3a\u7a7a");
            }
            String filename = options.getString("filename");
            // dot is the index of the last dot, so for "a.tar.gz" it is 5 and only the part after
            // that dot counts as the extension; a name without any dot gives -1, which is passed
            // on to FileUtil.getFileType as is.
            int dot = filename.lastIndexOf(".");
            resultData.put("fileType", FileUtil.getFileType(filename, dot));
            callback.invoke(resultJsonObject.returnSuccess(resultData, ""));
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(resultData, e.getMessage()));
        }
    }


    /**
     * 获取文件夹所有文件
     *
     * @param options  「dirPath」文件夹路径
     *                 「child」是否递归查找 默认true
     *                 「type」 获取文件类型 1、2、3，默认1
     * @param callback 「list」
     */
    @UniJSMethod
    public void getDirAllFiles(JSONObject options, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            if (!options.containsKey("dirPath") || TextUtils.isEmpty(options.getString("dirPath"))) {
                throw new LevenExeption("\u6587\u4ef6\u5939\u4e0d\u80fd\u4e3a\u7a7a");
            }
            String dir = options.getString("dirPath");
            boolean child = true;
            if (options.containsKey("child")) {
                child = options.getBoolean("child");
            }
            // Only 2 and 3 replace the default: a type of 2 or 3 is kept, while 1, 0, 4 or any
            // other number leaves type at 1, so FileUtil.getAllFiles only ever receives 1, 2 or 3.
            int type = 1;
            if (options.containsKey("type")) {
                int tempType = options.getInteger("type");
                if (tempType == 2 || tempType == 3) {
                    type = tempType;
                }
            }
            resultData.put("list", FileUtil.getAllFiles(new File(dir), child, type));
            callback.invoke(resultJsonObject.returnSuccess(resultData, ""));
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(resultData, e.getMessage()));
        }
    }


    /**
     * 获取文件格式
     *
     * @param options  「filename」文件名
     * @param callback 「mime」文件格式 例如 text/plain text/html image/png  audio/ogg ...
     */
    @UniJSMethod
    public void getFileMIMEType(JSONObject options, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            if (!options.containsKey("filename") || TextUtils.isEmpty(options.getString("filename"))) {
                throw new LevenExeption("\u6587\u4ef6\u540d\u4e0d\u80fd\u4e3a\u7a7a");
            }
            String filename = options.getString("filename");
            // The file must exist before FileUtil.getMIMEType is asked for its type, and this
            // not-found error carries no specific code.
            File file = new File(filename);
            if (!file.exists()) {
                throw new LevenExeption("\u6587\u4ef6\u4e0d\u5b58\u5728");
            }
            resultData.put("mime", FileUtil.getMIMEType(file));
            callback.invoke(resultJsonObject.returnSuccess(resultData, ""));
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(resultData, e.getMessage()));
        }
    }


    /**
     * 复制文件
     *
     * @param options  "fromFilename" 复制的文件名
     *                 "toFilename" 目的文件名（可包含目录）
     * @param callback 状态
     */
    @UniJSMethod
    public void copyFile(JSONObject options, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            if (!options.containsKey("fromFilename") || TextUtils.isEmpty(options.getString("fromFilename"))) {
                throw new LevenExeption("\u590d\u5236\u7684\u6587\u4ef6\u540d\u4e0d\u80fd\u4e3a\u7a7a");
            }
            if (!options.containsKey("toFilename") || TextUtils.isEmpty(options.getString("toFilename"))) {
                throw new LevenExeption("\u76ee\u7684\u6587\u4ef6\u540d\u4e0d\u80fd\u4e3a\u7a7a");
            }
            String fromFilename = options.getString("fromFilename");
            String toFilename = options.getString("toFilename");
            // Argument checks and the existence test run on the calling thread, so those errors
            // are answered at once; only the copy itself is moved to the worker thread started
            // below.
            File fromFile = new File(fromFilename);
            if (!fromFile.exists()) {
                throw new LevenExeption("\u590d\u5236\u7684\u6587\u4ef6\u4e0d\u5b58\u5728");
            }

            // The callback is invoked exactly once from this worker thread after FileUtil.copyFile
            // returns; a false return is turned into an exception so that both kinds of failure
            // share the single reporting path in the catch.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (FileUtil.copyFile(fromFile, toFilename)) {
                            JSONObject result = resultJsonObject.returnSuccess(resultData, "");
                            callback.invoke(result);
                        } else {
                            throw new Exception("\u590d\u5236\u5931\u8d25");
                        }
                    } catch (Exception e) {
                        JSONObject result = resultJsonObject.returnFailed(resultData, e.getMessage());
                        callback.invoke(result);
                    }

                }
            }).start();

        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(resultData, e.getMessage()));
        }
    }

    /**
     * 移动文件
     *
     * @param options  "fromFilename"移动的文件名
     *                 "toFilename"目的地址（可包含目录）
     * @param callback 状态
     */
    @UniJSMethod
    public void moveFile(JSONObject options, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            if (!options.containsKey("fromFilename") || TextUtils.isEmpty(options.getString("fromFilename"))) {
                throw new LevenExeption("\u590d\u5236\u7684\u6587\u4ef6\u540d\u4e0d\u80fd\u4e3a\u7a7a");
            }
            if (!options.containsKey("toFilename") || TextUtils.isEmpty(options.getString("toFilename"))) {
                throw new LevenExeption("\u76ee\u7684\u6587\u4ef6\u540d\u4e0d\u80fd\u4e3a\u7a7a");
            }
            String fromFilename = options.getString("fromFilename");
            String toFilename = options.getString("toFilename");
            // The error texts above are shared with copyFile; this existence check uses a message
            // of its own.
            File fromFile = new File(fromFilename);
            if (!fromFile.exists()) {
                throw new LevenExeption("\u79fb\u52a8\u7684\u6587\u4ef6\u4e0d\u5b58\u5728");
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A move is done as copy then delete: the source is deleted only after
                        // copyFile has returned true, so when the copy fails the source is left
                        // where it was.
                        if (FileUtil.copyFile(fromFile, toFilename)) {
                            FileUtil.deleteFile(fromFilename);
                            JSONObject result = resultJsonObject.returnSuccess(resultData, "");
                            callback.invoke(result);
                        } else {
                            throw new Exception("\u79fb\u52a8\u5931\u8d25");
                        }
                    } catch (Exception e) {
                        JSONObject result = resultJsonObject.returnFailed(resultData, e.getMessage());
                        callback.invoke(result);
                    }

                }
            }).start();

        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(resultData, e.getMessage()));
        }
    }


    /**
     * 创建文件（可包含目录）
     *
     * @param options  「filename」文件名
     * @param callback 状态
     */
    @UniJSMethod
    public void createNewFile(JSONObject options, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            if (!options.containsKey("filename") || TextUtils.isEmpty(options.getString("filename"))) {
                throw new LevenExeption("\u6587\u4ef6\u540d\u4e0d\u80fd\u4e3a\u7a7a");
            }
            String filename = options.getString("filename");
            // Success is judged by asking the returned File whether it now exists, not by a return
            // flag from FileUtil.createNewFile.
            File file = FileUtil.createNewFile(filename);
            if (file.exists()) {
                callback.invoke(resultJsonObject.returnSuccess(resultData, ""));
            } else {
                throw new LevenExeption("\u521b\u5efa\u6587\u4ef6\u5931\u8d25");
            }
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(resultData, e.getMessage()));
        }
    }

    /**
     * 删除文件或文件夹
     *
     * @param options  「filePath」文件路径
     * @param callback 状态
     */
    @UniJSMethod
    public void deleteFile(JSONObject options, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            if (!options.containsKey("filePath") || TextUtils.isEmpty(options.getString("filePath"))) {
                throw new LevenExeption("\u6587\u4ef6\u540d\u6216\u8def\u5f84\u4e0d\u80fd\u4e3a\u7a7a");
            }
            String filePath = options.getString("filePath");
            File file = new File(filePath);
            if (!file.exists()) {
                throw new LevenExeption("\u6587\u4ef6\u4e0d\u5b58\u5728");
            }
            // Success is judged by checking afterwards whether the path still exists, so a
            // deletion that leaves the file or folder behind is reported as a failure even when
            // FileUtil.deleteFile itself throws nothing.
            FileUtil.deleteFile(file);
            if (file.exists()) {
                throw new LevenExeption("\u5220\u9664\u5931\u8d25");
            } else {
                callback.invoke(resultJsonObject.returnSuccess(resultData, ""));
            }
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(resultData, e.getMessage()));
        }
    }


    /**
     * 写入文件
     *
     * @param options  「filename」文件名（可包含目录）
     *                 「content」内容
     *                 「append」是否在文件后面追加
     * @param callback 状态
     */
    @UniJSMethod
    public void writeFile(JSONObject options, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            if (!options.containsKey("filename") || TextUtils.isEmpty(options.getString("filename"))) {
                throw new LevenExeption("\u6587\u4ef6\u540d\u4e0d\u80fd\u4e3a\u7a7a");
            }
            if (!options.containsKey("content") || TextUtils.isEmpty(options.getString("content"))) {
                throw new LevenExeption("\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
            }
            String filename = options.getString("filename");
            String content = options.getString("content");
            // Without append the write uses false, and FileUtil.write decides what that means for
            // an existing file.
            boolean append = false;
            if (options.containsKey("append")) {
                append = options.getBoolean("append");
            }
            // FileUtil.write reports its outcome as a boolean; false is converted into a
            // LevenExeption so it reaches the same failure path as the argument checks.
            if (FileUtil.write(filename, content, append)) {
                JSONObject result = resultJsonObject.returnSuccess(resultData, "");
                callback.invoke(result);
            } else throw new LevenExeption("\u5199\u5165\u5931\u8d25");

        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(resultData, e.getMessage()));
        }
    }


    /**
     * 根据路径获取文件名称
     *
     * @param options  「filePath」
     * @param callback 「filename」文件名
     */
    @UniJSMethod
    public void getPathFileName(JSONObject options, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            if (!options.containsKey("filePath") || TextUtils.isEmpty(options.getString("filePath"))) {
                throw new LevenExeption("\u6587\u4ef6\u540d\u4e0d\u80fd\u4e3a\u7a7a");
            }
            String filePath = options.getString("filePath");
            File file = new File(filePath);
            // The path must exist before FileUtil.getFileName is called, even though the name is
            // taken from the path string passed in.
            if (!file.exists()) {
                throw new LevenExeption("\u6587\u4ef6\u4e0d\u5b58\u5728");
            }
            resultData.put("filename", FileUtil.getFileName(filePath));
            callback.invoke(resultJsonObject.returnSuccess(resultData, ""));
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(resultData, e.getMessage()));
        }
    }


    /**
     * 读取文件
     *
     * @param options  「filename」文件名
     *                 「startLine」读取起始行
     *                 「lineCount」读取行数
     * @param callback 「list」文件内容
     */
    @UniJSMethod
    public void readFileLine(JSONObject options, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            if (!options.containsKey("filename") || TextUtils.isEmpty(options.getString("filename"))) {
                throw new LevenExeption("\u6587\u4ef6\u540d\u4e0d\u80fd\u4e3a\u7a7a");
            }
            String filename = options.getString("filename");
            // startLine and lineCount default to 0 when not given and are passed unchanged to
            // FileUtil.readFile, which fixes their meaning.
            Integer startLine = 0;
            if (options.containsKey("startLine")) {
                startLine = options.getInteger("startLine");
            }
            Integer lineCount = 0;
            if (options.containsKey("lineCount")) {
                lineCount = options.getInteger("lineCount");
            }
            File file = new File(filename);
            if (file.exists()) {
                resultData.put("list", FileUtil.readFile(file, startLine, lineCount));
                JSONObject result = resultJsonObject.returnSuccess(resultData, "");
                callback.invoke(result);
            } else {
                throw new LevenExeption("\u6587\u4ef6\u4e0d\u5b58\u5728");
            }
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(resultData, e.getMessage()));
        }
    }


    /**
     * 读取文件
     *
     * @param options  「filename」文件名（可包含目录）
     *                 「removeWrap」是否去掉 \r\n
     * @param callback 「content」文件内容
     */
    @UniJSMethod
    public void readFile(JSONObject options, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            if (!options.containsKey("filename") || TextUtils.isEmpty(options.getString("filename"))) {
                throw new LevenExeption("\u6587\u4ef6\u540d\u4e0d\u80fd\u4e3a\u7a7a");
            }
            String filename = options.getString("filename");
            // The Boolean is unboxed in the conditional below, so a removeWrap key that holds null
            // ends in the generic catch.
            Boolean removeWrap = false;
            if (options.containsKey("removeWrap")) {
                removeWrap = options.getBoolean("removeWrap");
            }
            File file = new File(filename);
            if (file.exists()) {
                String content = FileUtil.readFile(file);
                // String.replace removes only complete "\r\n" pairs: "a\r\nb\nc" becomes "ab\nc",
                // because a lone "\n" or "\r" is left as it is.
                resultData.put("content", removeWrap ? content.replace("\r\n", "") : content);
                JSONObject result = resultJsonObject.returnSuccess(resultData, "");
                callback.invoke(result);
            } else {
                throw new LevenExeption("\u6587\u4ef6\u4e0d\u5b58\u5728");
            }
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(resultData, e.getMessage()));
        }
    }


    /**
     * 下载文件
     *
     * @param options  「url」下载地址
     *                 「saveDir」自定义保存地址 可选（不传默认save路径），地址自动截取文件名称，无需在地址后拼接/文件名称
     * @param callback 「type」 状态  start 开始下载 downloading 下载中 success 下载成功 error 下载失败
     *                 「size」 已下载大小
     *                 「totalSize」 总大小
     *                 「percent」 下载进度
     *                 「path」保存路径
     */
    @UniJSMethod
    public void downloadFile(JSONObject options, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            // An absent url and an empty url are checked separately but produce the same failure
            // message.
            if (!options.containsKey("url")) {
                throw new LevenExeption("url\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a");
            }
            String url = options.getString("url");
            if (TextUtils.isEmpty(url)) {
                throw new LevenExeption("url\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a");
            }
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                throw new LevenExeption("url\u5730\u5740\u683c\u5f0f\u4e0d\u6b63\u786e");
            }
            // A caller-supplied saveDir gets a trailing slash so that the file name can be
            // appended directly later: "dl/files" becomes "dl/files/".
            String saveDir = "";
            if (options.containsKey("saveDir")) {
                saveDir = options.getString("saveDir");
                if (!saveDir.endsWith("/")) {
                    saveDir += "/";
                }
            }
            // When no saveDir key was given the file goes under WeexSourcePath.savePath, again
            // with a trailing slash added.
            saveDir = TextUtils.isEmpty(saveDir) ? WeexSourcePath.savePath + "/" : saveDir;
            // Returns as soon as the transfer thread has started; progress and the final result
            // reach the script through the DownloadCallback adapter rather than through this
            // method. A malformed url makes startDownloadFile throw here synchronously, and that
            // lands in the catch below.
            startDownloadFile(url, saveDir, downloadCallback(callback));
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(resultData, e.getMessage()));
        }
    }


    /**
     * Adapts DownloadCallback events to one JS callback, each event carrying a type of start,
     * downloading, success or error. start and downloading use invokeAndKeepAlive so the callback
     * stays usable for further events, while success and error use invoke, which ends the
     * sequence. A null callback turns every event into log output only.
     */
    DownloadCallback downloadCallback(final UniJSCallback downloadFileCallback) {
        return new DownloadCallback() {
            @Override
            public void onStart() {
                System.out.println("\u5f00\u59cb\u4e0b\u8f7d");
                if (downloadFileCallback != null) {
                    ResultJsonObject resultJsonObject = new ResultJsonObject();
                    Map resultData = new HashMap();
                    resultData.put("type", "start");
                    JSONObject result = resultJsonObject.returnSuccess(resultData, "\u5f00\u59cb\u4e0b\u8f7d");
                    downloadFileCallback.invokeAndKeepAlive(result);
                }
            }

            // size and totalSize are byte counts and percent is a fraction, not a percentage:
            // after 512 of 2048 bytes it is 0.25, and it reaches 1.0 when the read total equals
            // the announced length.
            @Override
            public void onDownloading(int size, int totalSize, double percent) {
                System.out.println("\u4e0b\u8f7d\u4e2d\u3002\u3002\u3002 \u5df2\u4e0b\u8f7d\u5927\u5c0f\uff1a" + size + "\uff1b\u603b\u5927\u5c0f\uff1a" + totalSize + "\uff1b\u4e0b\u8f7d\u8fdb\u5ea6\uff1a" + percent);
                if (downloadFileCallback != null) {
                    ResultJsonObject resultJsonObject = new ResultJsonObject();
                    Map resultData = new HashMap();
                    resultData.put("type", "downloading");
                    resultData.put("size", size);
                    resultData.put("totalSize", totalSize);
                    resultData.put("percent", percent);
                    JSONObject result = resultJsonObject.returnSuccess(resultData, "\u4e0b\u8f7d\u4e2d");
                    downloadFileCallback.invokeAndKeepAlive(result);
                }
            }

            // The path sent back is the full save path built by startDownloadFile, directory plus
            // file name derived from the URL.
            @Override
            public void onSuccess(String path) {
                System.out.println("\u4e0b\u8f7d\u5b8c\u6210");
                if (downloadFileCallback != null) {
                    ResultJsonObject resultJsonObject = new ResultJsonObject();
                    Map resultData = new HashMap();
                    resultData.put("type", "success");
                    resultData.put("path", path);
                    JSONObject result = resultJsonObject.returnSuccess(resultData, "\u4e0b\u8f7d\u5b8c\u6210");
                    downloadFileCallback.invoke(result);
                }
            }

            // Failures are tagged with FILE_DOWNLOAD_ERROR and the exception message from the
            // transfer thread, and no path is reported.
            @Override
            public void onError(String errorMsg) {
                System.out.println("\u4e0b\u8f7d\u51fa\u9519\uff1a" + errorMsg);
                if (downloadFileCallback != null) {
                    ResultJsonObject resultJsonObject = new ResultJsonObject();
                    Map resultData = new HashMap();
                    resultData.put("type", "error");
                    JSONObject result = resultJsonObject.returnFailed(ErrorEnum.FILE_DOWNLOAD_ERROR, resultData, errorMsg);
                    downloadFileCallback.invoke(result);
                }
            }
        };
    }


    /**
     * Same adapter for batch downloads, except that every event, success and error included, uses
     * invokeAndKeepAlive, because one JS callback receives events for all URLs in the batch and
     * must stay alive until the last one finishes. Each result carries url, the URL as the caller
     * listed it rather than any redirect target, so events can be matched to list entries.
     */
    BatchDownloadCallback batchDownloadCallback(final UniJSCallback batchDownloadFileCallback) {
        return new BatchDownloadCallback() {
            @Override
            public void onStart(String url) {
                System.out.println("\u5f00\u59cb\u4e0b\u8f7d\uff1a" + url);
                if (batchDownloadFileCallback != null) {
                    ResultJsonObject resultJsonObject = new ResultJsonObject();
                    Map resultData = new HashMap();
                    resultData.put("url", url);
                    resultData.put("type", "start");
                    JSONObject result = resultJsonObject.returnSuccess(resultData, "\u5f00\u59cb\u4e0b\u8f7d");
                    batchDownloadFileCallback.invokeAndKeepAlive(result);
                }
            }

            @Override
            public void onDownloading(String url, int size, int totalSize, double percent) {
                System.out.println("url:" + url + "\uff0c\u4e0b\u8f7d\u4e2d\u3002\u3002\u3002 \u5df2\u4e0b\u8f7d\u5927\u5c0f\uff1a" + size + "\uff1b\u603b\u5927\u5c0f\uff1a" + totalSize + "\uff1b\u4e0b\u8f7d\u8fdb\u5ea6\uff1a" + percent);
                if (batchDownloadFileCallback != null) {
                    ResultJsonObject resultJsonObject = new ResultJsonObject();
                    Map resultData = new HashMap();
                    resultData.put("url", url);
                    resultData.put("type", "downloading");
                    resultData.put("size", size);
                    resultData.put("totalSize", totalSize);
                    resultData.put("percent", percent);
                    JSONObject result = resultJsonObject.returnSuccess(resultData, "\u4e0b\u8f7d\u4e2d");
                    batchDownloadFileCallback.invokeAndKeepAlive(result);
                }
            }

            // Success does not end the callback, so a script that needs to know when the whole
            // batch is done has to count success and error events against the list it sent.
            @Override
            public void onSuccess(String url, String path) {
                System.out.println("\u4e0b\u8f7d\u5b8c\u6210\uff1aurl:" + url);
                if (batchDownloadFileCallback != null) {
                    ResultJsonObject resultJsonObject = new ResultJsonObject();
                    Map resultData = new HashMap();
                    resultData.put("url", url);
                    resultData.put("type", "success");
                    resultData.put("path", path);
                    JSONObject result = resultJsonObject.returnSuccess(resultData, "\u4e0b\u8f7d\u5b8c\u6210");
                    batchDownloadFileCallback.invokeAndKeepAlive(result);
                }
            }

            @Override
            public void onError(String url, String errorMsg) {
                System.out.println("\u4e0b\u8f7d\u51fa\u9519\uff0curl\uff1a" + url + "\uff1b\u9519\u8bef\u6d88\u606f\uff1a" + errorMsg);
                if (batchDownloadFileCallback != null) {
                    ResultJsonObject resultJsonObject = new ResultJsonObject();
                    Map resultData = new HashMap();
                    resultData.put("url", url);
                    resultData.put("type", "error");
                    JSONObject result = resultJsonObject.returnFailed(ErrorEnum.FILE_DOWNLOAD_ERROR, resultData, errorMsg);
                    batchDownloadFileCallback.invokeAndKeepAlive(result);
                }
            }
        };
    }


    /**
     * 获取外存路径
     **/
    @UniJSMethod
    public void getUpanPath(UniJSCallback callback) {
        // pathCallback is stored before anything else so that the media receiver registered next
        // can push later mount and unmount events to it.
        pathCallback = callback;
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            // Registration is guarded by mediaReceiverRegistered, so calling getUpanPath again
            // only refreshes pathCallback and the volume list.
            registerMediaReceiver();
            // getExternalPath relies on StorageManager.getStorageVolumes, which exists from API 24
            // (N).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                List<String> pathList = getExternalPath(getContext());
                resultData.put("pathList", pathList);
                // invokeAndKeepAlive keeps the callback alive so the same JS function can receive
                // the broadcast-driven mount and unmount results after this first reply.
                callback.invokeAndKeepAlive(resultJsonObject.returnSuccess(resultData, ""));
            }
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(resultData, e.getMessage()));
        }
    }

    /**
     * 注册监听u盘插拔
     **/
    @UniJSMethod
    public void getUpanPermission(UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            // The callback is stored before the receiver is registered so that the first attach or
            // detach broadcast already finds it; the immediate reply is kept alive for those later
            // events.
            panPermissionCallback = callback;
            registerUsbPermission();
            JSONObject result = resultJsonObject.returnSuccess(resultData, "\u76d1\u542c\u6210\u529f");
            callback.invokeAndKeepAlive(result);
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(resultData, e.getMessage()));
        }
    }

    /**
     * 取消监听u盘插拔
     **/
    @UniJSMethod
    public void cancelUpanPermission(UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            // panPermissionCallback doubles as the sign that getUpanPermission registered
            // usbAttachReceiver; only then is the receiver unregistered, and clearing the field
            // makes that state visible to the next call.
            if (panPermissionCallback != null) {
                getContext().unregisterReceiver(usbAttachReceiver);
                panPermissionCallback = null;
            }
            JSONObject result = resultJsonObject.returnSuccess(resultData, "\u53d6\u6d88\u76d1\u542c\u6210\u529f");
            callback.invokeAndKeepAlive(result);
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(resultData, e.getMessage()));
        }
    }

    /**
     * 获取重定向链接
     */
    @UniJSMethod
    public void getRedirectUrl(JSONObject options, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            // Only presence and scheme are checked here; a url key holding null makes startsWith
            // throw a NullPointerException, which is answered with DEFAULT_ERROR.
            if (!options.containsKey("url")) {
                throw new LevenExeption("url\u5fc5\u4f20");
            }
            String url = options.getString("url");
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                throw new LevenExeption("url\u5730\u5740\u9519\u8bef");
            }
            // The network request runs on a thread inside getLocationUrl, so the answer arrives
            // after this method has returned.
            getLocationUrl(url, callback);
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, resultData, e.getMessage()));
        }
    }


    /**
     * 批量下载
     */
    @UniJSMethod
    public void batchDownload(JSONObject options, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            if (!options.containsKey("list")) {
                throw new LevenExeption("\u4e0b\u8f7d\u5730\u5740\u5217\u8868\u5fc5\u4f20");
            }
            // The list is converted into a String array; each entry's scheme is validated in
            // batchDownloadFile before any download is started.
            String[] downloadList = options.getObject("list", String[].class);
            String saveDir = "";
            if (options.containsKey("saveDir")) {
                saveDir = options.getString("saveDir");
                if (!saveDir.endsWith("/")) {
                    saveDir += "/";
                }
            }
            saveDir = TextUtils.isEmpty(saveDir) ? WeexSourcePath.savePath + "/" : saveDir;
            // Every URL gets its own threads, so events for different URLs interleave on the
            // single callback in whatever order the transfers progress.
            batchDownloadFile(downloadList, saveDir, batchDownloadCallback(callback));
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, resultData, e.getMessage()));
        }
    }

    /**
     * 获取应用目录
     */
    @UniJSMethod
    public void getPackagePath(UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            // Reports the app's base, static and www paths from WeexSourcePath together with the
            // shared external storage root and four public media folders resolved through
            // Environment.
            resultData.put("path", WeexSourcePath.sBaseFsRootPath);
            resultData.put("staticPath", WeexSourcePath.sStaticFullPath);
            resultData.put("wwwPath", WeexSourcePath.sWwwFullPath);
            resultData.put("externalStorageDir", Environment.getExternalStorageDirectory().getAbsolutePath());
            resultData.put("externalStoragePicturesDir", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
            resultData.put("externalStorageMoviesDir", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath());
            resultData.put("externalStorageMusicDir", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath());
            resultData.put("externalStorageAlarmsDir", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS).getAbsolutePath());
            callback.invoke(resultJsonObject.returnSuccess(resultData, ""));
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, resultData, e.getMessage()));
        }
    }

    /**
     * 动态获取文件读写申请权限
     */
    @UniJSMethod
    public void filePermission(UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            requestPermissionCallback = callback;
            // When all four permissions are already granted the callback is answered at once;
            // otherwise the system dialog is shown and the answer comes later in
            // afterRequestPermission under CODE_REQ_PERMISSIONS, using the callback stored just
            // above.
            if (checkPermissions(permissions)) {
                callback.invoke(resultJsonObject.returnSuccess(resultData, ""));
            } else {
                ActivityCompat.requestPermissions(getActivity(), permissions, CODE_REQ_PERMISSIONS);
            }
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, resultData, e.getMessage()));
        }
    }

    /**
     * 压缩文件夹
     *
     * @param options  "path" 需要压缩的文件夹地址
     *                 "zipPath" 压缩后地址，默认save路径下以日期命名 可选
     *                 "password" 密码 可选
     * @param callback 「status」状态 正在压缩 zipping、压缩完成 zip、取消压缩 zipCancel、压缩失败 zipError
     *                 「progress」压缩进度，压缩完成获取
     *                 「path」保存地址，压缩完成获取
     */
    @UniJSMethod
    public void zipFolder(JSONObject options, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            if (!options.containsKey("path") || TextUtils.isEmpty(options.getString("path"))) {
                throw new LevenExeption("\u538b\u7f29\u7684\u6587\u4ef6\u5939\u8def\u5f84\u4e0d\u80fd\u4e3a\u7a7a");
            }
            String folderPath = options.getString("path");
            File file = new File(folderPath);
            if (!file.exists()) {
                throw new LevenExeption("\u538b\u7f29\u7684\u6587\u4ef6\u5939\u4e0d\u5b58\u5728");
            }
            // Default target: a .zip file named by StringTools.getDateFormat inside
            // WeexSourcePath.savePath; a caller-supplied zipPath replaces it.
            String savePath = WeexSourcePath.savePath + File.separator + StringTools.getDateFormat() + ".zip";
            if (options.containsKey("zipPath") && !TextUtils.isEmpty(options.getString("zipPath"))) {
                savePath = options.getString("zipPath");
                // The suffix check is case-sensitive, so "out.ZIP" is rejected.
                if (!savePath.endsWith(".zip")) {
                    throw new LevenExeption("\u8bf7\u4f20\u5165zip\u6587\u4ef6\u8def\u5f84");
                }
            }

            File saveFile = new File(savePath);
            // getParentFile is null for a bare name such as "out.zip", and then no directory is
            // created; otherwise the parent folders are created first so the archive can be
            // written there.
            File parentFile = saveFile.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                boolean dirResult = parentFile.mkdirs();
                if (!dirResult) {
                    throw new LevenExeption("\u521b\u5efa\u6587\u4ef6\u5939\u5931\u8d25");
                }
            }
            // An absent or empty password is passed to ZipManager as "", and ZipManager decides
            // what an empty password means.
            String zipPassword = "";
            if (options.containsKey("password") && !TextUtils.isEmpty(options.getString("password"))) {
                zipPassword = options.getString("password");
            }
            // ZipManager runs the compression and reports through ZipFolderCallback, which is
            // given savePath so it can return the archive location with its result.
            ZipManager.zip(folderPath, savePath, zipPassword, new ZipFolderCallback(callback, savePath));
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, resultData, e.getMessage()));
        }
    }

    /**
     * 压缩多个文件夹或者文件
     *
     * @param options  「list」需要压缩的文件或文件夹地址列表
     *                 「zipPath」 压缩后地址，默认save路径下以日期命名。
     *                 「password」压缩密码
     * @param callback 「status」 正在压缩 zipping、压缩完成 zip、取消压缩 zipCancel、压缩失败 zipError
     *                 「progress」压缩进度，压缩完成获取
     *                 「path」保存地址，压缩完成获取
     */
    @UniJSMethod
    public void zipFiles(JSONObject options, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            if (!options.containsKey("list")) {
                throw new LevenExeption("\u538b\u7f29\u6587\u4ef6\u5217\u8868\u4e0d\u80fd\u4e3a\u7a7a");
            }
            List<File> fileList = new ArrayList<>();
            // An empty array is rejected below with the same message as an absent list.
            String[] listDownloads = options.getObject("list", String[].class);
            if (listDownloads.length == 0) {
                throw new LevenExeption("\u538b\u7f29\u6587\u4ef6\u5217\u8868\u4e0d\u80fd\u4e3a\u7a7a");
            }
            File file;
            // Every path is checked before compression starts; the first that does not exist
            // aborts the call with its own path in the message, so no partial archive is begun.
            for (String itemPath : listDownloads) {
                file = new File(itemPath);
                if (!file.exists()) {
                    throw new LevenExeption("\u6587\u4ef6\uff1a" + itemPath + "\u4e0d\u5b58\u5728");
                }
                fileList.add(file);
            }
            String savePath = WeexSourcePath.savePath + File.separator + StringTools.getDateFormat() + ".zip";
            if (options.containsKey("zipPath") && !TextUtils.isEmpty(options.getString("zipPath"))) {
                savePath = options.getString("zipPath");
                if (!savePath.endsWith(".zip")) {
                    throw new LevenExeption("\u8bf7\u4f20\u5165zip\u6587\u4ef6\u8def\u5f84");
                }
            }
            File saveFile = new File(savePath);
            File parentFile = saveFile.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                boolean dirResult = parentFile.mkdirs();
                if (!dirResult) {
                    throw new LevenExeption("\u521b\u5efa\u6587\u4ef6\u5939\u5931\u8d25");
                }
            }
            String zipPassword = "";
            if (options.containsKey("password") && !TextUtils.isEmpty(options.getString("password"))) {
                zipPassword = options.getString("password");
            }
            // Same flow as zipFolder, but with the collected File list and ZipFilesCallback
            // reporting the result.
            ZipManager.zip(fileList, savePath, zipPassword, new ZipFilesCallback(callback, savePath));
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, resultData, e.getMessage()));
        }
    }

    /**
     * 解压文件
     *
     * @param options  「path」 需要解压zip文件路径
     *                 「unZipPath」 解压后的路径
     *                 「password」 解压密码
     * @param callback 「status」 解压状态 正在解压 unZipping、解压完成 unZip、解压失败 unZipError
     *                 「progress」压缩进度，压缩完成获取
     *                 「path」解压文件所在目录
     */
    @UniJSMethod
    public void unZip(JSONObject options, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            if (!options.containsKey("path") || TextUtils.isEmpty(options.getString("path"))) {
                throw new LevenExeption("\u538b\u7f29\u6587\u4ef6\u8def\u5f84\u4e0d\u80fd\u4e3a\u7a7a");
            }
            if (!options.containsKey("unZipPath") || TextUtils.isEmpty(options.getString("unZipPath"))) {
                throw new LevenExeption("\u89e3\u538b\u540e\u7684\u6587\u4ef6\u5939\u4e0d\u80fd\u4e3a\u7a7a");
            }
            String path = options.getString("path");
            // The checks run in a fixed order (suffix, existence, archive validity, target
            // folder), so the first failure decides the message, and the target folder is created
            // only after the archive has been found valid.
            if (!path.endsWith(".zip")) {
                throw new LevenExeption("\u8bf7\u4f20\u5165zip\u6587\u4ef6\u8def\u5f84");
            }
            File zipFile = new File(path);
            if (!zipFile.exists()) {
                throw new LevenExeption("\u538b\u7f29\u6587\u4ef6\u4e0d\u5b58\u5728");
            }
            // zip4j's isValidZipFile reads the archive's structure, so a file that merely ends in
            // .zip but is not an archive is stopped here rather than inside ZipManager.
            ZipFile zFile = new ZipFile(path);
            if (!zFile.isValidZipFile()) {
                throw new LevenExeption("\u4e0d\u662f\u4e00\u4e2a\u6709\u6548\u7684zip\u6587\u4ef6");
            }
            // A target folder that already exists is used as is; otherwise it is created, and a
            // failure to create it stops the call.
            String unZipPath = options.getString("unZipPath");
            File unZipFolder = new File(unZipPath);
            if (!unZipFolder.exists()) {
                boolean dirResult = unZipFolder.mkdirs();
                if (!dirResult) {
                    throw new LevenExeption("\u521b\u5efa\u89e3\u538b\u540e\u6587\u4ef6\u5939\u5931\u8d25");
                }
            }
            String zipPassword = "";
            if (options.containsKey("password") && !TextUtils.isEmpty(options.getString("password"))) {
                zipPassword = options.getString("password");
            }
            // Extraction and its progress are reported through UnZipCallback, which receives the
            // JS callback directly.
            ZipManager.unzip(path, unZipPath, zipPassword, new UnZipCallback(callback));
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, resultData, e.getMessage()));
        }
    }

    /**
     * 判断zip是否加密
     *
     * @param options  「path」 需要判断zip文件路径
     * @param callback 「isEncrypted」 true 加密 false 未加密
     */
    @UniJSMethod
    public void zipIsEncrypted(JSONObject options, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            if (!options.containsKey("path") || TextUtils.isEmpty(options.getString("path"))) {
                throw new LevenExeption("\u538b\u7f29\u6587\u4ef6\u8def\u5f84\u4e0d\u80fd\u4e3a\u7a7a");
            }
            String path = options.getString("path");
            if (!path.endsWith(".zip")) {
                throw new LevenExeption("\u8bf7\u4f20\u5165zip\u6587\u4ef6\u8def\u5f84");
            }
            File zipFile = new File(path);
            if (!zipFile.exists()) {
                throw new LevenExeption("\u6587\u4ef6\u4e0d\u5b58\u5728");
            }
            // The same suffix, existence and validity checks as unZip are applied before
            // isEncrypted is read from the archive.
            ZipFile zFile = new ZipFile(path);
            if (!zFile.isValidZipFile()) {
                throw new LevenExeption("\u4e0d\u662f\u4e00\u4e2a\u6709\u6548\u7684zip\u6587\u4ef6");
            }
            resultData.put("isEncrypted", zFile.isEncrypted());
            callback.invoke(resultJsonObject.returnSuccess(resultData, ""));
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(resultData, e.getMessage()));
        }
    }

    /**
     * 创建文件夹
     *
     * @param options 「dir」文件夹路径
     */
    @UniJSMethod
    public void mkdirs(JSONObject options, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            if (!options.containsKey("dir") || TextUtils.isEmpty(options.getString("dir"))) {
                throw new LevenExeption("\u6587\u4ef6\u5939\u8def\u5f84\u4e0d\u80fd\u4e3a\u7a7a");
            }
            String dir = options.getString("dir");
            File dirFile = new File(dir);
            // A path that already exists needs no work and is reported as success.
            if (!dirFile.exists()) {
                boolean dirResult = dirFile.mkdirs();
                if (!dirResult) {
                    throw new LevenExeption("\u521b\u5efa\u6587\u4ef6\u5939\u5931\u8d25");
                }
            }
            callback.invoke(resultJsonObject.returnSuccess(resultData, ""));
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(resultData, e.getMessage()));
        }
    }

    /**
     * 判断 android 11 是否已经申请所有文件权限
     *
     * @param callback 「status」是否已获得权限，出错时有 code 做错误 code
     */
    @UniJSMethod
    public void checkAllFilesPermission(final UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        try {
            TestUtils.isTest();
            // From API 30 (R) the answer is the all-files access state from
            // Environment.isExternalStorageManager; below that it is whether both runtime storage
            // permissions are granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                resultData.put("status", Environment.isExternalStorageManager());
            } else {
                // This local array shadows the permissions field, so only the two storage
                // permissions are checked here, not INTERNET or ACCESS_NETWORK_STATE.
                String[] permissions = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                };
                resultData.put("status", checkPermissions(permissions));
            }
            callback.invoke(resultJsonObject.returnSuccess(resultData, ""));
        } catch (LevenExeption e) {
            // Failures here carry no result data, only a code where one exists and the message.
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(e.getMessage()));
        }
    }

    /**
     * 去申请android 11 所有文件权限
     *
     * @param callback 没有返回状态信息，有 code 做错误 code
     */
    @UniJSMethod
    public void toAllFilesPermissionPage(final UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        try {
            TestUtils.isTest();
            // No reply is sent on the success path of this method; the stored callback is answered
            // from onActivityResult once the user returns from the settings page.
            allFilesPermissionsCallback = callback;
            // Below API 30 there is no all-files access page, so the app's own details screen is
            // opened so the user can grant storage permissions there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                Intent settingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                settingsIntent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                getActivity().startActivityForResult(settingsIntent, ACTION_REQUEST_PERMISSIONS_ALL_FILES_CODE);
            } else {
                // Opens the all-files access page for this package, addressed by a "package:" URI.
                Intent settingsIntent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                settingsIntent.setData(Uri.parse("package:" + getContext().getPackageName()));
                try {
                    getActivity().startActivityForResult(settingsIntent, ACTION_REQUEST_PERMISSIONS_ALL_FILES_CODE);
                } catch (ActivityNotFoundException e) {
                    // If no activity handles the per-app page, the general all-files access list
                    // is opened instead, still under the same request code.
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    getActivity().startActivityForResult(intent, ACTION_REQUEST_PERMISSIONS_ALL_FILES_CODE);
                }
            }
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(e.getMessage()));
        }
    }


    /**
     * 选择文件
     *
     * @param options  「type」文件类型 默认 *&#47;*
     * @param callback 「path」文件路径 「uriString」文件uri，出错时有 code 做错误 code
     */
    @UniJSMethod
    public void selectFiles(JSONObject options, final UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        try {
            TestUtils.isTest();
            selectFilesCallback = callback;
            String type = "*/*";
            if (options.containsKey("type")) {
                type = options.getString("type");
            }
            // ACTION_GET_CONTENT lets the user pick from any provider; the chosen URI comes back
            // through onActivityResult under ACTION_SELECT_FILES_CODE.
            Intent selectFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
            selectFileIntent.setType(type);
            getActivity().startActivityForResult(selectFileIntent, ACTION_SELECT_FILES_CODE);
        } catch (LevenExeption e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(e.getMessage()));
        }

    }

    /**
     * Answers only the request started by filePermission; result is the boolean supplied by the
     * base class, true giving a success and false a failure with a fixed message.
     */
    @Override
    public void afterRequestPermission(int requestCode, boolean result) {
        super.afterRequestPermission(requestCode, result);
        if (requestCode == CODE_REQ_PERMISSIONS && requestPermissionCallback != null) {
            ResultJsonObject resultJsonObject = new ResultJsonObject();
            Map resultData = new HashMap();
            JSONObject resultJson = result ? resultJsonObject.returnSuccess(resultData, "") : resultJsonObject.returnFailed(resultData, "\u6743\u9650\u672a\u5168\u90e8\u901a\u8fc7");
            requestPermissionCallback.invoke(resultJson);
        }
    }

    /**
     * 处理选择文件和所有文件权限页面的返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();
        // A result with a request code that has no stored callback, or that matches neither code,
        // is ignored here after the base class has seen it.
        if (requestCode == ACTION_SELECT_FILES_CODE && selectFilesCallback != null) {
            try {
                // Any result other than RESULT_OK, including the user backing out of the picker,
                // is reported as a failed selection.
                if (resultCode == Activity.RESULT_OK) {
                    // 获得Intent对象返回的数据
                    Uri uri = data.getData();
                    // A successful result without a data URI is treated the same way as a
                    // cancelled pick.
                    if (uri == null) {
                        throw new LevenExeption("\u9009\u62e9\u6587\u4ef6\u5931\u8d25");
                    }
                    // PickUtils.getPath is tried first; when it yields null or "" the path from
                    // PickUtils.getMediaPath is returned instead.
                    String selectFilePath = PickUtils.getPath(getApplicationContext(), uri);
                    resultData.put("path", TextUtils.isEmpty(selectFilePath) ? PickUtils.getMediaPath(getApplicationContext(), uri) : selectFilePath);
                    // The content URI is always returned as uriString, so the script still has a
                    // usable reference when neither helper could resolve a file path.
                    resultData.put("uriString", uri.toString());
                    JSONObject result = resultJsonObject.returnSuccess(resultData, "");
                    selectFilesCallback.invoke(result);
                } else {
                    throw new LevenExeption("\u9009\u62e9\u6587\u4ef6\u5931\u8d25");
                }
            } catch (LevenExeption e) {
                JSONObject result = resultJsonObject.returnFailed(e.getCode(), e.getMessage());
                selectFilesCallback.invoke(result);
            } catch (Exception e) {
                JSONObject result = resultJsonObject.returnFailed(e.getMessage());
                selectFilesCallback.invoke(result);
            }
        } else if (requestCode == ACTION_REQUEST_PERMISSIONS_ALL_FILES_CODE && allFilesPermissionsCallback != null) {
            try {
                // 根据手机的安卓版本分别判断权限状态
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // The result code from the settings page is not used; the permission state is
                    // read again from the system, by the same rules as checkAllFilesPermission.
                    resultData.put("status", Environment.isExternalStorageManager());
                } else {
                    String[] permissions = {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                    };
                    resultData.put("status", checkPermissions(permissions));
                }
                JSONObject result = resultJsonObject.returnSuccess(resultData, "");
                allFilesPermissionsCallback.invoke(result);
            } catch (Exception e) {
                JSONObject result = resultJsonObject.returnFailed(e.getMessage());
                allFilesPermissionsCallback.invoke(result);
                allFilesPermissionsCallback = null;
            }

        }
    }

    /**
     * 批量下载文件
     *
     * @param downloadList 下载链接列表
     * @param saveDir      下载后的存储路径
     * @param myCallback   下载回调
     */
    private void batchDownloadFile(String[] downloadList, String saveDir, BatchDownloadCallback myCallback) throws Exception {
        // Two passes: every URL's scheme is validated before any download starts, so one bad entry
        // rejects the whole batch with its URL in the message and nothing is fetched.
        for (String itemUrl : downloadList) {
            if (!itemUrl.startsWith("http://") && !itemUrl.startsWith("https://")) {
                throw new LevenExeption("\u4e0b\u8f7d\u5730\u5740 " + itemUrl + " \u6709\u8bef");
            }
        }
        for (String itemUrl : downloadList) {
            // Each call returns immediately after starting a thread, so all downloads in the list
            // run at the same time.
            locationUrlDownload(itemUrl, saveDir, myCallback);
        }
    }

    /**
     * 跟踪重定向地址去下载
     *
     * @param urlPath     下载地址
     * @param saveDir     下载后的存储路径
     * @param myCallback  下载回调
     */
    private void locationUrlDownload(final String urlPath, final String saveDir, final BatchDownloadCallback myCallback) {
        // Resolves at most one redirect before downloading; the file name is then taken from the
        // resolved address, while every callback event stays keyed by the caller's urlPath.
        if (!TextUtils.isEmpty(urlPath)) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(urlPath);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        // Automatic redirect following is turned off so the 3xx status and its
                        // Location header can be read here instead of being followed silently.
                        conn.setInstanceFollowRedirects(false);
                        int responseCode = conn.getResponseCode();
                        String location = urlPath;
                        if (responseCode >= HttpURLConnection.HTTP_MULT_CHOICE && responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                            location = conn.getHeaderField("Location");
                            Log.d(TAG, "run: \u91cd\u5b9a\u5411\u5730\u5740\uff1a" + location);
                        }
                        // Runs on this thread and starts another thread for the transfer;
                        // exceptions thrown before that, such as a malformed location, reach
                        // onError below under urlPath.
                        startBatchDownloadFile(location, urlPath, saveDir, myCallback);
                    } catch (Exception e) {
                        Log.d(TAG, "run: " + e.getMessage());
                        if (myCallback != null) {
                            myCallback.onError(urlPath, e.getMessage());
                        }
                    }
                }
            }).start();


        }
    }

    /**
     * 获取重定向地址
     *
     * @param urlPath     链接地址
     * @param redirectUrlCallback 回调
     */
    private void getLocationUrl(final String urlPath, final UniJSCallback redirectUrlCallback) {
        // Looks up a single redirect hop for getRedirectUrl and reports whether one was found,
        // without downloading anything.
        if (!TextUtils.isEmpty(urlPath)) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    ResultJsonObject resultJsonObject = new ResultJsonObject();
                    Map resultData = new HashMap();
                    boolean isRedirect = false;
                    try {
                        URL url = new URL(urlPath);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        // As in locationUrlDownload, redirects are not followed so the first
                        // response's status and Location header can be read.
                        conn.setInstanceFollowRedirects(false);
                        int responseCode = conn.getResponseCode();
                        String location = urlPath;
                        if (responseCode >= HttpURLConnection.HTTP_MULT_CHOICE && responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                            isRedirect = true;
                            location = conn.getHeaderField("Location");
                            Log.d(TAG, "run: \u91cd\u5b9a\u5411\u5730\u5740\uff1a" + location);
                        }
                        // For a non-redirect response isRedirect is false and location echoes the
                        // input url; for a redirect without a Location header location is null.
                        resultData.put("isRedirect",isRedirect);
                        resultData.put("url", urlPath);
                        resultData.put("location", location);
                        if (redirectUrlCallback != null) {
                            JSONObject result = resultJsonObject.returnSuccess(resultData, "");
                            // Success keeps the callback alive while a failure uses invoke, so
                            // only an error ends the callback.
                            redirectUrlCallback.invokeAndKeepAlive(result);
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "run: " + e.getMessage());
                        if (redirectUrlCallback != null) {
                            JSONObject result = resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, resultData, e.getMessage());
                            redirectUrlCallback.invoke(result);
                        }
                    }
                }
            }).start();


        }
    }

    /**
     * 下载文件
     *
     * @param url         下载地址
     * @param saveDir     下载后的存储路径
     * @param myCallback  下载回调
     */
    private void startDownloadFile(String url, String saveDir, DownloadCallback myCallback) throws Exception {
        // The URL is parsed on the caller's thread, so a malformed address throws to downloadFile
        // and is answered there instead of through onError.
        URL myUrl = new URL(url);
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        final int endIndex = fileName.lastIndexOf("?");
        final String finalFilename = endIndex >= 0 ? fileName.substring(0, endIndex) : fileName;
        File fileDir = new File(saveDir);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // saveDir always ends in "/" by the time it gets here, so plain concatenation yields a
        // valid path.
        final String finalSavePath = saveDir + finalFilename;


        // A file already at that path is deleted first, so the saved file only holds bytes from
        // this download.
        File file = new File(finalSavePath);
        if (file.exists()) {
            file.delete();
        }

        // onStart runs on the caller's thread before the transfer thread exists, so the start
        // event always precedes any downloading event.
        if (myCallback != null) {
            myCallback.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    System.out.println("\u6587\u4ef6\uff1a" + finalFilename);
                    URLConnection conn = myUrl.openConnection();
                    // Asking for identity encoding makes the announced content length match the
                    // bytes actually read, which the progress fraction below depends on.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.connect();
                    try (InputStream is = conn.getInputStream()) {
                        // A response without a known length (getContentLength returns -1) ends in
                        // onError before the output file is opened, so nothing is written.
                        int length = conn.getContentLength();
                        if (length <= 0) {
                            throw new RuntimeException("\u65e0\u6cd5\u83b7\u77e5\u6587\u4ef6\u5927\u5c0f ");
                        }
                        if (is == null) {
                            throw new RuntimeException("stream is null");
                        }
                        try (FileOutputStream fos = new FileOutputStream(finalSavePath)) {
                            //把数据存入路径+文件名
                            byte[] buf = new byte[1024];
                            // Data is copied in chunks of at most 1024 bytes and onDownloading
                            // fires after every chunk written, so a 10240-byte file produces at
                            // least ten progress events.
                            int len = 0;
                            int totalLen = 0;
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                                totalLen += len;
                                if (myCallback != null) {
                                    myCallback.onDownloading(totalLen, length, totalLen / (double) length);
                                }
                            }

                            Log.i("DOWNLOAD", "download success");
                            System.out.println("\u4e0b\u8f7d\u6587\u4ef6\u5b8c\u6210\uff1a" + totalLen);
                        }
                    }
                    // onSuccess runs only after both try-with-resources blocks have closed their
                    // streams, so the reported file is complete and flushed to disk.
                    if (myCallback != null) {
                        myCallback.onSuccess(finalSavePath);
                    }
                } catch (Exception e) {
                    // Any failure during connect, read or write goes to onError with the exception
                    // message, and any partly written file is left at the save path.
                    if (myCallback != null) {
                        myCallback.onError(e.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * 批量下载文件
     *
     * @param url          下载地址
     * @param sourceUrl    源地址
     * @param saveDir      下载后的存储路径
     * @param myCallback   下载回调
     */
    private void startBatchDownloadFile(String url, String sourceUrl, String saveDir, BatchDownloadCallback myCallback) throws Exception {
        // Same transfer as startDownloadFile, but url may be a redirect target while sourceUrl is
        // the address the caller listed, and only sourceUrl is passed to the callbacks.
        URL myUrl = new URL(url);
        // The file name comes from the resolved url, so a redirect can save the file under a
        // different name than the listed address suggests.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        final int endIndex = fileName.lastIndexOf("?");
        final String finalFilename = endIndex >= 0 ? fileName.substring(0, endIndex) : fileName;
        File fileDir = new File(saveDir);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        final String finalSavePath = saveDir + finalFilename;


        File file = new File(finalSavePath);
        if (file.exists()) {
            file.delete();
        }

        // Like the single download, the start event is sent on the calling thread before the
        // transfer thread begins.
        if (myCallback != null) {
            myCallback.onStart(sourceUrl);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    System.out.println("\u6587\u4ef6\uff1a" + finalFilename);
                    // Unlike startDownloadFile, no Accept-Encoding header is set on this
                    // connection.
                    URLConnection conn = myUrl.openConnection();
                    conn.connect();
                    try (InputStream is = conn.getInputStream()) {
                        int length = conn.getContentLength();
                        if (length <= 0) {
                            throw new RuntimeException("\u65e0\u6cd5\u83b7\u77e5\u6587\u4ef6\u5927\u5c0f ");
                        }
                        if (is == null) {
                            throw new RuntimeException("stream is null");
                        }
                        try (FileOutputStream fos = new FileOutputStream(finalSavePath)) {
                            //把数据存入路径+文件名
                            byte[] buf = new byte[1024];
                            int len = 0;
                            int totalLen = 0;
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                                totalLen += len;
                                if (myCallback != null) {
                                    // Progress is reported per chunk of up to 1024 bytes as a
                                    // fraction of the announced length, keyed by sourceUrl.
                                    myCallback.onDownloading(sourceUrl, totalLen, length, totalLen / (double) length);
                                }
                            }

                            Log.i("DOWNLOAD", "download success");
                            System.out.println("\u4e0b\u8f7d\u6587\u4ef6\u5b8c\u6210\uff1a" + totalLen);
                        }
                    }
                    if (myCallback != null) {
                        myCallback.onSuccess(sourceUrl, finalSavePath);
                    }
                } catch (Exception e) {
                    if (myCallback != null) {
                        myCallback.onError(sourceUrl, e.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * 获取外存路径（可移除的存储卷）
     *
     * @param context
     * @return 存储卷路径列表，以 / 结尾
     */
    private List<String> getExternalPath(Context context) throws Exception {
        List<String> list = new ArrayList<>();
        StorageManager mStorageManager = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
        // getStorageVolumes lists every volume the system knows, internal and removable; the loop
        // below keeps only removable ones.
        List<StorageVolume> storageVolumes = mStorageManager.getStorageVolumes();
        try {
            if (storageVolumes.size() > 0) {
                // Below API 30 the path comes from StorageVolume.getPath through reflection; from
                // API 30 the public getDirectory is used instead, which returns null for a volume
                // that is not mounted.
                Method getPath = Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                        ? StorageVolume.class.getMethod("getPath")
                        : StorageVolume.class.getMethod("getDirectory");

                String path;
                for (int i = 0; i < storageVolumes.size(); i++) {
                    StorageVolume storageVolume = storageVolumes.get(i);
                    if (storageVolume != null) {
                        path = "";
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            path = (String) getPath.invoke(storageVolume);
                        } else {
                            if(storageVolume.getDirectory()!=null){
                                path = storageVolume.getDirectory().getAbsolutePath();
                            }
                        }
                        // Only removable volumes with a non-empty path are kept, each with a
                        // trailing slash: "/mnt/media_rw/usb" becomes "/mnt/media_rw/usb/".
                        if (storageVolume.isRemovable() && path != null && !TextUtils.isEmpty(path)) {
                            if (!path.endsWith("/")) {
                                path += "/";
                            }
                            list.add(path);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("getExternalPath--", " e:" + e);
            // Any failure is rethrown as a plain Exception with only the message, which
            // getUpanPath then reports as a failed result without a code.
            throw new Exception(e.getMessage());
        }

        return list;
    }

    private void registerMediaReceiver() {
        // Registering the same receiver twice would deliver each broadcast twice, so the flag
        // stops a second registration from this instance.
        if (mediaReceiverRegistered) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addDataScheme("file");
        getContext().registerReceiver(mediaAttachReceiver, intentFilter);
        // The flag is set only after registerReceiver returns, so a call that throws leaves it
        // false and a later getUpanPath can try again.
        mediaReceiverRegistered = true;
    }

    private void registerUsbPermission() {
        IntentFilter usbFilter = new IntentFilter(ACTION_USB_PERMISSION);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Attach, detach and the custom permission action share one receiver, so all three reach
        // panPermissionCallback.
        getContext().registerReceiver(usbAttachReceiver, usbFilter);
    }

    /**
     * Turns USB device broadcasts into "mounted", "unmounted" and "permission" events on
     * panPermissionCallback; while that field is null every broadcast is ignored.
     */
    private final BroadcastReceiver usbAttachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.w("fdh", "receiver action: " + action);
            ResultJsonObject resultJsonObject = new ResultJsonObject();
            Map resultData = new HashMap();
            if (panPermissionCallback != null) {
                switch (action) {
                    case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                        // Permission is requested before the mounted event is sent, so the script
                        // sees "mounted" first and a separate "permission" event later when the
                        // user answers the dialog.
                        requestUsbPermission(intent);
                        resultData.put("type", "mounted");
                        JSONObject resultJson = resultJsonObject.returnSuccess(resultData, "");
                        panPermissionCallback.invokeAndKeepAlive(resultJson);
                        break;
                    case UsbManager.ACTION_USB_DEVICE_DETACHED:
                        Log.d(TAG, "onReceive: usb\u62d4\u51fa");
                        resultData.put("type", "unmounted");
                        resultJson = resultJsonObject.returnSuccess(resultData, "");
                        panPermissionCallback.invokeAndKeepAlive(resultJson);
                        break;
                    case ACTION_USB_PERMISSION:
                        resultData.put("type", "permission");
                        // The permission event succeeds or fails according to
                        // EXTRA_PERMISSION_GRANTED, and a broadcast without that extra counts as
                        // refused.
                        JSONObject resultJson2 = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) ? resultJsonObject.returnSuccess(resultData, "") : resultJsonObject.returnFailed(resultData, "");
                        panPermissionCallback.invokeAndKeepAlive(resultJson2);
                        break;
                }
            }
        }
    };

    /**
     * Asks UsbManager for access to the attached device; the answer arrives as an
     * ACTION_USB_PERMISSION broadcast through the PendingIntent built here.
     */
    private void requestUsbPermission(Intent intent) {
        PendingIntent usbIntent = PendingIntent.getBroadcast(getContext(), 0, new Intent(ACTION_USB_PERMISSION), 0);
        UsbManager manager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);
        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        // When the app already holds permission for the device no dialog is shown and no
        // permission broadcast follows, so only the mounted event reaches the script.
        if (usbDevice != null && !manager.hasPermission(usbDevice)) {
            manager.requestPermission(usbDevice, usbIntent);
        }
    }

    /**
     * Turns media mount and unmount broadcasts into "mounted" and "unmounted" events with the
     * volume path, sent to pathCallback.
     */
    private final BroadcastReceiver mediaAttachReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.w("fdh", "receiver action: " + action);
            long now = System.currentTimeMillis();
            // 1秒内重复的广播忽略
            if (now - panTime < 1000) return;
            // panTime is updated only for broadcasts that pass, so after one accepted at 5000 ms a
            // broadcast at 5600 is dropped and one at 6200 is processed, measured from 5000 rather
            // than 5600; being static, the window is shared by all instances.
            panTime = now;
            ResultJsonObject resultJsonObject = new ResultJsonObject();
            Map resultData = new HashMap();
            try {
                if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    // 插入
                    String path = intent.getDataString();
                    Log.d(TAG, "onReceive: u\u76d8\u8def\u5f84\uff1a" + path);
                    String USBPath = path.split("file://")[1];
                    Log.e("TAG", "U\u76d8\u63d2\u5165" + USBPath);
                    USBPath += "/";
                    Log.i(TAG, "onReceive: usbPath:" + USBPath);
                    resultData.put("type", "mounted");
                    resultData.put("path", USBPath);
                    // The event is only delivered when getUpanPath has stored a callback;
                    // otherwise the broadcast is parsed and then dropped.
                    if (pathCallback != null) {
                        JSONObject result = resultJsonObject.returnSuccess(resultData, "");
                        pathCallback.invokeAndKeepAlive(result);
                    }
                } else if (action.equals(Intent.ACTION_MEDIA_REMOVED) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED) || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
                    // 拔出sd卡
                    Log.d(TAG, "onReceive: usb\u62d4\u51fa");
                    // The three removal actions share this branch and derive the path the same way
                    // as the mount branch, differing only in the reported type.
                    String path = intent.getDataString();
                    Log.d(TAG, "onReceive: u\u76d8\u8def\u5f84\uff1a" + path);
                    String USBPath = path.split("file://")[1];
                    Log.e("TAG", "U\u76d8\u63d2\u5165" + USBPath);
                    USBPath += "/";
                    Log.i(TAG, "onReceive: usbPath:" + USBPath);
                    resultData.put("type", "unmounted");
                    resultData.put("path", USBPath);
                    if (pathCallback != null) {
                        JSONObject result = resultJsonObject.returnSuccess(resultData, "");
                        pathCallback.invokeAndKeepAlive(result);
                    }
                }
            } catch (Exception e) {
                // An intent without a data string makes split throw, and that failure is sent to
                // pathCallback with whatever resultData held at that point, keeping the callback
                // alive.
                if (pathCallback != null) {
                    JSONObject result = resultJsonObject.returnFailed(resultData, e.getMessage());
                    pathCallback.invokeAndKeepAlive(result);
                }

            }
        }
    };


}
