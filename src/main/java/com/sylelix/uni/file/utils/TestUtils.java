/*
 * Empty check hook: isTest has no body, so it never throws.
 */
package com.sylelix.uni.file.utils;

public class TestUtils {
    /**
     * 每个方法调用前的检查，没有规则
     */
    public static void isTest() throws LevenExeption {
    }
}
