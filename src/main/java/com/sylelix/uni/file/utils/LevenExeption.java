/*
 * Checked exception that carries an ErrorEnum code with its message; the one-argument form uses
 * DEFAULT_ERROR, code -1.
 */
package com.sylelix.uni.file.utils;

public class LevenExeption extends Exception {
    private final ErrorEnum code;

    public LevenExeption(String msg) {
        this(ErrorEnum.DEFAULT_ERROR, msg);
    }

    public LevenExeption(ErrorEnum code, String msg) {
        super(msg);
        this.code = code;
    }

    public ErrorEnum getCode() {
        return code;
    }
}
