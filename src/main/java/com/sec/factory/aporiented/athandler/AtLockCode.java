/*
 * Handles the LOCKCODE command through a LockPatternUtils that is built from the handler's context
 * on each call.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.dummy.LockPatternUtils;

/**
 * The screen lock: LOCKCODE=1,0 reads which lock is set (PATTERN, PASSWORD, FINGERPRINT or NONE),
 * LOCKCODE=0,0 clears it.
 */
public class AtLockCode extends AtCommandHandler {
    public AtLockCode(Context context) {
        super(context);
        CMD_NAME = "LOCKCODE";
        CLASS_NAME = "AtLockCode";
        NUM_ARGS = 2;
    }

    @Override
    public synchronized String handleCommand(String[] argu) {
        if (argu.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        LockPatternUtils lock = new LockPatternUtils(context);
        if (checkArgu(argu, new String[] {"1", "0"})) {
            String state = "NONE";
            // The checks run in the order pattern, password, fingerprint, so only the first
            // enabled lock is reported; the fingerprint check is static rather than called on the
            // instance.
            if (lock.isLockPatternEnabled()) {
                state = "PATTERN";
            } else if (lock.isLockPasswordEnabled()) {
                state = "PASSWORD";
            } else if (LockPatternUtils.isLockFingerprintEnabled()) {
                state = "FINGERPRINT";
            }
            return responseString(argu[0], state);
        } else if (checkArgu(argu, new String[] {"0", "0"})) {
            // clearLock is called with false, and any result it gives is not checked, so this pair
            // always replies OK.
            lock.clearLock(false);
            return responseOK(argu[0]);
        }
        return responseNA();
    }
}
