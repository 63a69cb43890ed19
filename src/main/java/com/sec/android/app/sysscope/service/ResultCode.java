package com.sec.android.app.sysscope.service;

import java.io.Serializable;

/**
 * One finding of a system scope scan: OK, or the number of a check that failed, with a
 * description. Codes are equal when their values are.
 */
public class ResultCode implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final ResultCode OK = new ResultCode(1);

    private final int mValue;
    private String mDescription = "";

    private ResultCode(int value) {
        mValue = value;
    }

    public static ResultCode fromInt(int value) {
        return new ResultCode(value);
    }

    public int value() {
        return mValue;
    }

    public String name() {
        return mValue == OK.mValue ? "OK" : "CODE_" + mValue;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResultCode && ((ResultCode) o).mValue == mValue;
    }

    @Override
    public int hashCode() {
        return mValue;
    }
}
