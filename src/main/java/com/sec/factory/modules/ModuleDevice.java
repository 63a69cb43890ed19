package com.sec.factory.modules;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.sec.xmldata.support.Support;

import java.io.File;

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

    /**
     * The warranty bit that the boot loader reports: "0" while intact, "1" once blown.
     */
    public String checkWarrnatyBit() {
        return Support.Properties.get("WARRANTY_BIT");
    }

    private static final int TYPE_STORAGE_INTERNAL = 0;
    private static final int TYPE_STORAGE_EXTERNAL = 1;

    /** The primary (internal) volume for type 0, the first removable one (SD card) for type 1. */
    private StorageVolume getStorageVolume(int type) {
        for (StorageVolume volume : ((StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE)).getStorageVolumes()) {
            if (type == TYPE_STORAGE_INTERNAL ? volume.isPrimary() : volume.isRemovable()) {
                return volume;
            }
        }
        return null;
    }

    /** The volume's folder; null when the device has no such volume. */
    public String getStoragePath(int type) {
        StorageVolume volume = getStorageVolume(type);
        return (volume == null || volume.getDirectory() == null) ? null : volume.getDirectory().getPath();
    }

    public boolean isMountedStorage(int type) {
        StorageVolume volume = getStorageVolume(type);
        return volume != null && Environment.MEDIA_MOUNTED.equals(volume.getState());
    }

    public boolean isExternalMemoryExist() {
        return getStorageVolume(TYPE_STORAGE_EXTERNAL) != null;
    }

    public String readSerialNo() {
        return Support.Properties.get("SERIAL_NO");
    }

    public String readControlNo() {
        return Support.Kernel.read("CONTROL_NO");
    }

    public boolean writeControlNo(String controlNo) {
        return Support.Kernel.writeNsync("CONTROL_NO", controlNo);
    }

    public String readJigInfo() {
        return Support.Kernel.read("JIG_INFO");
    }

    public boolean writeJigInfo(String jigInfo) {
        return Support.Kernel.writeNsync("JIG_INFO", jigInfo);
    }

    /**
     * The firmware that a module's IC runs: 2 touch key, 3 E-Write, 4 Wacom E-pen, 5 sensor hub
     * ("ic,bin"), 7 MCU, 8 rear camera OIS ("module bin"); null for another module or a missing
     * node.
     */
    public String readModuleFirmwareVersion(int module) {
        switch (module) {
            case 2:
                return Support.Kernel.read("TOUCHKEY_FIRMWARE_VERSION_PANEL");
            case 3:
                return Support.Kernel.read("EWRITE_FIRMWARE_VERSION_PANEL");
            case 4:
                return Support.Kernel.read("EPEN_FIRMWARE_VERSION_PANEL");
            case 5:
                return Support.Kernel.read("SENSORHUB_FIRMWARE_VERSION");
            case 7:
                return Support.Kernel.read("MCU_FIRMWARE_VERSION");
            case 8:
                return Support.Kernel.read("OIS_FIRMWARE_VERSION");
            default:
                return null;
        }
    }

    /**
     * The firmware that the phone's binary carries for a module (2 touch key, 3 E-Write).
     */
    public String readModuleBinVersion(int module) {
        switch (module) {
            case 2:
                return Support.Kernel.read("TOUCHKEY_FIRMWARE_VERSION_PHONE");
            case 3:
                return Support.Kernel.read("EWRITE_FIRMWARE_VERSION_PHONE");
            default:
                return null;
        }
    }

    /**
     * Starts the update of the touch key (2) firmware from the phone's binary.
     */
    public boolean firmwareDownload(int module) {
        return module == 2 && Support.Kernel.write("TOUCHKEY_FIRMWARE_UPDATE", "1");
    }

    public String readModuleUpdateStatus(int module) {
        return module == 2 ? Support.Kernel.read("TOUCHKEY_FIRMWARE_UPDATE_STATUS") : null;
    }

    /**
     * 2 for NFC with an embedded secure element, 1 with the SIM's, 0 without either.
     */
    public int isSupportNFC() {
        PackageManager pm = mContext.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_NFC_OFF_HOST_CARD_EMULATION_ESE)) {
            return 2;
        }
        return pm.hasSystemFeature(PackageManager.FEATURE_NFC_OFF_HOST_CARD_EMULATION_UICC) ? 1 : 0;
    }

    public boolean isSupportMST() {
        return Support.Feature.getBoolean("SUPPORT_MST");
    }

    public boolean isSupportDTV() {
        return Support.Feature.getBoolean("SUPPORT_DTV");
    }

    public boolean isDualCamera() {
        return Support.Feature.getBoolean("SUPPORT_DUAL_CAMERA");
    }

    public boolean isFrontDualCamera() {
        return Support.Feature.getBoolean("SUPPORT_FRONT_DUAL_CAMERA");
    }

    public int getSimSlot_Count() {
        return ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getActiveModemCount();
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

    /**
     * Sensitivity of the touch key of the key code (KEYCODE_BACK, KEYCODE_APP_SWITCH), or null when
     * it can't be read.
     */
    public Integer readTSKSensitivity(int keyCode) {
        String value = Support.Kernel.read(keyCode == KeyEvent.KEYCODE_BACK
                ? "TOUCHKEY_BACK_SENSITIVITY" : "TOUCHKEY_RECENT_SENSITIVITY");
        try {
            return Integer.valueOf(value.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    /**
     * Switches the pen input off (true) or back on (false).
     */
    public boolean setEPenDisableMode(boolean disable) {
        return Support.Kernel.write("EPEN_DISABLE_MODE", disable ? "1" : "0");
    }

    /**
     * Asks the sensor hub MCU to run its self test.
     */
    public boolean startSensorHubTest() {
        return Support.Kernel.write("SENSORHUB_MCU_TEST", "1");
    }

    /**
     * The sensor hub's last self test as "name,selftest,int", e.g. "STM32F410,OK,OK"; null when
     * the node is missing.
     */
    public String readSensorHubResult() {
        return Support.Kernel.read("SENSORHUB_MCU_RESULT");
    }
}
