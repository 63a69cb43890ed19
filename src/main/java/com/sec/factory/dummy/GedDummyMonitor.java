/*
 * Logs each call the other classes report as a debug line tagged classTag$methodTag. When the
 * static flag is on, it makes that call fail with IllegalStateException.
 */
package com.sec.factory.dummy;

import com.sec.factory.support.FtUtil;

public class GedDummyMonitor {
    /**
     * Static, so one setting affects every caller.
     */
    public static boolean mOccursFatalIfUseDummy = false;

    public GedDummyMonitor() {
        mOccursFatalIfUseDummy = false;
    }

    public static void warnLog(String classTag, String methodTag) {
        warnLog(classTag, methodTag, "");
    }

    public static void warnLog(String classTag, String methodTag, String msg) throws IllegalStateException {
        FtUtil.log_d("GedDummyMonitor", classTag + "$" + methodTag, msg);
        if (mOccursFatalIfUseDummy) {
            throw new IllegalStateException(classTag + "$" + methodTag + " " + msg);
        }
    }
}
