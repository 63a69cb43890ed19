/*
 * Lock settings calls that only log through GedDummyMonitor.warnLog. Every query reports false, so
 * callers treat pattern, password and fingerprint locks as off.
 */
package com.sec.factory.dummy;

public class LockPatternUtils {
    public LockPatternUtils(android.content.Context context) {
        GedDummyMonitor.warnLog("LockPatternUtils", "LockPatternUtils");
    }

    /**
     * Neither setter changes any state; the flags passed in are ignored.
     */
    public void setPermanentlyLocked(boolean locked) {
        GedDummyMonitor.warnLog("LockPatternUtils", "setPermanentlyLocked");
    }

    public void clearLock(boolean isFallback) {
        GedDummyMonitor.warnLog("LockPatternUtils", "clearLock");
    }

    /**
     * Static, unlike the other queries, so it needs no instance or Context.
     */
    public static boolean isLockFingerprintEnabled() {
        GedDummyMonitor.warnLog("LockPatternUtils", "isLockFingerprintEnabled");
        return false;
    }

    public boolean isLockPatternEnabled() {
        GedDummyMonitor.warnLog("LockPatternUtils", "isLockPatternEnabled");
        return false;
    }

    public boolean isLockPasswordEnabled() {
        GedDummyMonitor.warnLog("LockPatternUtils", "isLockPasswordEnabled");
        return false;
    }
}
