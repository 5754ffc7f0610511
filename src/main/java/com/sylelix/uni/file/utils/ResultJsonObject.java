/*
 * Builds the JSON object that each callback returns: status "success" or "failed", msg, data, and
 * on failure the numeric code taken from ErrorEnum. The shorter returnFailed forms fill in
 * DEFAULT_ERROR (-1), or an empty data map when no data is passed.
 */
package com.sylelix.uni.file.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 返回给页面的结果：status success / failed，msg，失败时 code，data
 */
public class ResultJsonObject {

    public JSONObject returnSuccess(Map data, String msg) {
        JSONObject result = new JSONObject();
        result.put("status", "success");
        result.put("msg", msg);
        result.put("data", data);
        return result;
    }

    public JSONObject returnFailed(ErrorEnum code, Map data, String msg) {
        JSONObject result = new JSONObject();
        result.put("status", "failed");
        result.put("msg", msg);
        result.put("code", code.getCode());
        result.put("data", data);
        return result;
    }

    public JSONObject returnFailed(Map data, String msg) {
        return returnFailed(ErrorEnum.DEFAULT_ERROR, data, msg);
    }

    public JSONObject returnFailed(ErrorEnum code, String msg) {
        // An empty map instead of null keeps a data field in the result for the page.
        return returnFailed(code, new HashMap(), msg);
    }

    public JSONObject returnFailed(String msg) {
        return returnFailed(ErrorEnum.DEFAULT_ERROR, msg);
    }
}
