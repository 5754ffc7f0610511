/*
 * Gives the current local time as 14 digits, from year down to second, for use as a default zip
 * file name.
 */
package com.sylelix.uni.file.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringTools {
    /**
     * 当前日期时间，默认压缩文件名用
     */
    public static String getDateFormat() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
    }
}
