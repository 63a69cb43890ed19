package com.sec.factory.modules;

import android.content.Context;
import android.os.SystemProperties;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.telephony.TelephonyManager;

import com.sec.factory.support.FtUtil;

public class ModuleCommon extends ModuleObject {
    private static final String CLASS_NAME = "ModuleCommon";
    private static ModuleCommon mInstance = null;

    private ModuleCommon(Context context) {
        super(context, CLASS_NAME);
    }

    /**
     * Only the first call's context builds the instance.
     */
    public static synchronized ModuleCommon instance(Context context) {
        if (mInstance == null) {
            mInstance = new ModuleCommon(context);
        }
        return mInstance;
    }

    /**
     * Starts the modem's silent log again (the init service that keeps the CP log in the
     * background), e.g. after a dump.
     */
    public void startSilentLogService() {
        FtUtil.log_d(CLASS_NAME, "startSilentLogService", "start silentlog");
        SystemProperties.set("ctl.start", "silentlog");
    }

    /**
     * The local time as yyyyMMddHHmmss.
     */
    public String getTimeToString() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /**
     * "ON" in user mode, "OFF" in factory mode.
     */
    public String readFactoryMode() {
        return Support.Kernel.read("FACTORY_MODE");
    }

    public boolean writeFactoryMode(String mode) {
        return Support.Kernel.writeNsync("FACTORY_MODE", mode);
    }

    /**
     * "ON" while key strings are blocked, "OFF" otherwise.
     */
    public String readKeyStringBlock() {
        return Support.Kernel.read("KEYSTRING_BLOCK");
    }

    public boolean writeKeyStringBlock(String state) {
        return Support.Kernel.writeNsync("KEYSTRING_BLOCK", state);
    }

    /**
     * Flushes the file systems; the exit status of sync, or -1 when it could not run.
     */
    public int fsync() {
        try {
            return Runtime.getRuntime().exec(new String[] {"sync"}).waitFor();
        } catch (IOException | InterruptedException e) {
            FtUtil.log_e(CLASS_NAME, "fsync", e.getMessage());
            return -1;
        }
    }

    public void sleepThread(int ms) {
        FtUtil.Sleep.sleep(ms);
    }

    /** Whether the device makes voice calls (a phone rather than a Wi-Fi-only model). */
    public boolean isVoiceCapable() {
        return ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).isVoiceCapable();
    }
}
