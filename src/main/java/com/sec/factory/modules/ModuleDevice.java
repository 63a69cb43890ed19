package com.sec.factory.modules;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.sec.xmldata.support.Support;

public class ModuleDevice extends ModuleObject {
    private static final String CLASS_NAME = "ModuleDevice";
    private static ModuleDevice mInstance = null;

    private ModuleDevice(Context context) {
        super(context, CLASS_NAME);
    }

    /**
     * Only the first call's context builds the instance.
     */
    public static synchronized ModuleDevice instance(Context context) {
        if (mInstance == null) {
            mInstance = new ModuleDevice(context);
        }
        return mInstance;
    }

    public static final int LPA_MODE_DISABLE = 0;
    public static final int LPA_MODE_ENABLE = 1;
    public static final int LPM_MODE_DISABLE = 0;

    /**
     * Plays the waveform once: pattern[i] ms at amplitude[i] (0 to 255).
     */
    public void startVibrate(long[] pattern, int[] amplitude) {
        ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createWaveform(pattern, amplitude, -1));
    }

    public void stopVibrate() {
        ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
    }

    /**
     * Low-power audio mode on the node (LPA_MODE_ENABLE or LPA_MODE_DISABLE).
     */
    public boolean setLPAmode(int mode) {
        return Support.Kernel.write("LPA_MODE", String.valueOf(mode));
    }

    public boolean setLPMmode(int mode) {
        return Support.Kernel.write("LPM_MODE", String.valueOf(mode));
    }
}
