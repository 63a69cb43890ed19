package com.sec.factory.dummy;

import android.os.Bundle;
import android.os.IBinder;

public class FingerprintManager implements IBinder.DeathRecipient {
    public static final int SECURITY_LEVEL_REGULAR = 1;
    private static FingerprintManager sInstance = null;

    public static class FingerprintClientSpecBuilder {
        private Bundle mBundle = new Bundle();

        /**
         * callerAppId is ignored. Every option setter returns this unchanged.
         */
        public FingerprintClientSpecBuilder(String callerAppId) {
        }

        /**
         * Always returns the same empty Bundle instance, so changes made to one result show up in
         * later build() calls.
         */
        public Bundle build() {
            return this.mBundle;
        }

        public FingerprintClientSpecBuilder demandExtraEvent(boolean enable) {
            return this;
        }

        public FingerprintClientSpecBuilder useManualTimeout(boolean enable) {
            return this;
        }

    }

    /**
     * sInstance is never assigned, so this returns null whatever the arguments. Callers must check
     * for it. The nested lock uses the same monitor as the method and is reentrant.
     */
    public static synchronized FingerprintManager getInstance(android.content.Context context, int requestedLevel) {
        FingerprintManager fingerprintManager;
        synchronized (FingerprintManager.class) {
            fingerprintManager = sInstance;
        }
        return fingerprintManager;
    }

    private FingerprintManager(android.content.Context context) {

    }

    /**
     * Reports ready even though every other query returns null, false or 0.
     */
    public boolean isSensorReady() {
        return true;
    }

    public String getDaemonVersion() {
        return null;
    }

    public IBinder registerClient(IFingerprintClient client, Bundle clientSpec) {
        return null;
    }

    public boolean unregisterClient(IBinder handle) {
        return false;
    }

    public String[] getUserIdList() {
        return null;
    }

    public String getSensorInfo() {
        return null;
    }

    public int request(int type, int param) {
        return 0;
    }

    @Override
    public void binderDied() {
    }
}
