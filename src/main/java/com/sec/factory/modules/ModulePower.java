package com.sec.factory.modules;

import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;

public class ModulePower extends ModuleObject {
    private static final String CLASS_NAME = "ModulePower";
    private static ModulePower mInstance = null;

    private ModulePower(Context context) {
        super(context, CLASS_NAME);
    }

    /**
     * Only the first call's context builds the instance.
     */
    public static synchronized ModulePower instance(Context context) {
        if (mInstance == null) {
            mInstance = new ModulePower(context);
        }
        return mInstance;
    }

    // Sensor jobs (issue 4)
    // ==========================================================
    private PowerManager.WakeLock mWakeLock = null;
    private PowerManager.WakeLock mPartialWakeLock = null;

    /**
     * Holds (true) or lets go of (false) a lock that keeps the screen on.
     */
    @SuppressWarnings("deprecation")
    public synchronized void doWakeLock(boolean wake) {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, CLASS_NAME);
        }
        if (wake && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        } else if (!wake && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * Holds (true) or lets go of (false) a lock that keeps the CPU running with the screen off.
     */
    public synchronized void doPartialWakeLock(boolean wake) {
        if (mPartialWakeLock == null) {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            mPartialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CLASS_NAME + "_partial");
        }
        if (wake && !mPartialWakeLock.isHeld()) {
            mPartialWakeLock.acquire();
        } else if (!wake && mPartialWakeLock.isHeld()) {
            mPartialWakeLock.release();
        }
    }

    /**
     * Whether the screen wake lock of doWakeLock is held.
     */
    public synchronized boolean isHeldWakeLock() {
        return mWakeLock != null && mWakeLock.isHeld();
    }

    public int getBrightness() {
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    public void setBrightness(int brightness) {
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }
}
