/*
 * Error codes that failed results carry as "code": -1 for the generic case and 1001 to 1004 for a
 * missing file, a missing folder, a failed save and a failed download.
 */
package com.sylelix.uni.file.utils;

/**
 * 错误码，失败结果中的 code
 */
public enum ErrorEnum {
    DEFAULT_ERROR(-1),
    FILE_NOT_EXISTS(1001),
    FILE_DIR_NOT_EXISTS(1002),
    FILE_SAVE_ERROR(1003),
    FILE_DOWNLOAD_ERROR(1004);

    private final int code;

    ErrorEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
