package com.sec.factory.modules;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sec.factory.aporiented.FtClient;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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

    /**
     * Versions of the software, as the build and the radio report them in system properties;
     * "Unknown" when the property is unset.
     */
    public String getMainSWVer() {
        return Support.Properties.get("MAIN_SW_VERSION");
    }

    public String getPDAVer() {
        return Support.Properties.get("PDA_VERSION");
    }

    public String getCSCVer() {
        return Support.Properties.get("CSC_VERSION");
    }

    public String getPhoneVer() {
        return Support.Properties.get("PHONE_VERSION");
    }

    public String getPhone2Ver() {
        return Support.Properties.get("PHONE2_VERSION");
    }

    public String getBootVer() {
        return Support.Properties.get("BOOT_VERSION");
    }

    public String getBootloaderVer() {
        return Support.Properties.get("BOOTLOADER_VERSION");
    }

    public String getContentsVer() {
        return Support.Properties.get("CONTENTS_VERSION");
    }

    public String getStandardVer() {
        return Support.Properties.get("STANDARD_VERSION");
    }

    public String getModelName() {
        return Support.Properties.get("MODEL_NAME");
    }

    public String getFtaSwVer() {
        return Support.Properties.get("FTA_SW_VERSION");
    }

    public String getFtaHwVer() {
        return Support.Properties.get("FTA_HW_VERSION");
    }

    /**
     * The second field of the userdata version file ("name version"), or "Unknown".
     */
    public String getUserDataVer() {
        String data = Support.Kernel.read("USERDATA_VERSION");
        String[] fields = data == null ? new String[0] : data.split(" ");
        return fields.length > 1 ? fields[1] : "Unknown";
    }

    /**
     * The hardware version kept in efs; null when it was never stored.
     */
    public String getHWVer() {
        return Support.Kernel.read("HW_VERSION");
    }

    public boolean setHWVer(String version) {
        return Support.Kernel.writeNsync("HW_VERSION", version);
    }

    public String getIFWIVer() {
        return Support.Kernel.read("IFWI_VERSION");
    }

    public String getMainChipName() {
        return Support.Feature.getString("CHIPSET_NAME");
    }

    public String getMainChipFeatureID() {
        return Support.Kernel.read("AP_CHIP_FEATURE_ID");
    }

    /**
     * 0 without 5G, 1 sub-6 GHz, 2 mmWave, 3 both.
     */
    public int getType5G() {
        return Support.Feature.getInt("TYPE_5G");
    }

    public String getUFSVerRead() {
        return Support.Kernel.read("UFS_FW_VERSION");
    }

    public String getEMMCFWVerRead() {
        return Support.Kernel.read("EMMC_FW_VERSION");
    }

    public String getPDICModuleFW() {
        return Support.Kernel.read("PDIC_FW_MODULE");
    }

    public String getPDICBinaryFW() {
        return Support.Kernel.read("PDIC_FW_BINARY");
    }

    public String getMFCModuleFW() {
        return Support.Kernel.read("MFC_FW_MODULE");
    }

    public String getMFCBinaryFW() {
        return Support.Kernel.read("MFC_FW_BINARY");
    }

    public boolean checkCameraHardware() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    private Camera mCameraDevice;

    /**
     * Opens the camera so that its driver reports the module firmware; stopCameraforFwRead
     * releases it.
     */
    public void startCameraforFwRead(int cameraId) {
        if (mCameraDevice == null) {
            try {
                mCameraDevice = Camera.open(cameraId);
            } catch (Exception e) {
                FtUtil.log_e(e);
            }
        }
    }

    public void stopCameraforFwRead(int cameraId) {
        if (mCameraDevice != null) {
            mCameraDevice.release();
            mCameraDevice = null;
        }
    }

    public String readCameraRearFWver() {
        return Support.Kernel.read("CAMERA_REAR_FW_VER");
    }

    public String readCameraRearType() {
        return Support.Kernel.read("CAMERA_REAR_TYPE");
    }

    public String readCameraRear2FWver() {
        return Support.Kernel.read("CAMERA_REAR2_FW_VER");
    }

    public String readCameraFrontFWver() {
        return Support.Kernel.read("CAMERA_FRONT_FW_VER");
    }

    public String readCameraFrontType() {
        return Support.Kernel.read("CAMERA_FRONT_TYPE");
    }

    public String readCameraFront2FWver() {
        return Support.Kernel.read("CAMERA_FRONT2_FW_VER");
    }

    public String getIrisVerRead() {
        return Support.Kernel.read("IRIS_CAMERA_FW_VER");
    }

    /**
     * Chip IDs of the display (OCTA panel and its driver IC) and of the AP; null when the node is
     * missing.
     */
    public String getOctaID() {
        return Support.Kernel.read("OCTA_ID");
    }

    public String getSubOctaID() {
        return Support.Kernel.read("SUB_OCTA_ID");
    }

    public String getDDIChipID() {
        return Support.Kernel.read("DDI_CHIP_ID");
    }

    public String getDDIChipID2() {
        return Support.Kernel.read("DDI_CHIP_ID2");
    }

    public String getApChipID() {
        return Support.Kernel.read("AP_CHIP_ID");
    }

    public String getApChipID2() {
        return Support.Kernel.read("AP_CHIP_ID2");
    }

    public String getApChipLotID() {
        return Support.Kernel.read("AP_CHIP_LOT_ID");
    }

    public String readLcdType() {
        return Support.Kernel.read("LCD_TYPE");
    }

    /**
     * The RAM size kept in efs, copied there from DEVICE_RAM_SIZE on a factory binary.
     */
    public String readRamSizeInfo() {
        return Support.Kernel.read("RAM_SIZE_INFO");
    }

    public boolean writeRamSizeInfo(String ramSize) {
        return Support.Kernel.writeNsync("RAM_SIZE_INFO", ramSize);
    }

    /**
     * Starts the item of the 15 test (FactoryTestMain) that the id names; false when it can't be
     * started.
     */
    public boolean Request15FunctionTest(int testId) {
        Intent intent = new Intent();
        intent.setClassName("com.sec.factory", "com.sec.factory.app.factorytest.FactoryTestMain");
        intent.putExtra("TEST_ID", testId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            FtUtil.log_e(e);
            return false;
        }
    }

    /**
     * The proximity sensor's current ADC count, as the kernel gives it.
     */
    public String readProxiADC() {
        return Support.Kernel.read("PROXI_SENSOR_ADC");
    }

    /**
     * 1 when the screen turns with the device (auto-rotate on), 0 when not.
     */
    public int getAutoRotateState() {
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    /**
     * True once FtClient has been started in the foreground.
     */
    public static boolean misForeground = false;
    private boolean mIsRunningFtClient = false;
    private boolean mIs15TestEnabled = false;

    /**
     * A model with no modem connection (Wi-Fi only).
     */
    public boolean isConnectionModeNone() {
        return "none".equalsIgnoreCase(Support.Feature.getString("MODEL_COMMUNICATION_MODE"));
    }

    /**
     * Whether FtClient was asked to start, as the receivers record it.
     */
    public void setFtClientState(boolean running) {
        mIsRunningFtClient = running;
    }

    public boolean isRunningFtClient() {
        return mIsRunningFtClient;
    }

    /**
     * Tells the AT daemon whether it may hand commands to FtClient.
     */
    public boolean enableFtClient() {
        return Support.Properties.set("FTCLIENT_ENABLED", "1");
    }

    public boolean disableFtClient() {
        return Support.Properties.set("FTCLIENT_ENABLED", "0");
    }

    /**
     * The *#15 test may open only once the factory boot has finished.
     */
    public void enable15Test() {
        mIs15TestEnabled = true;
    }

    public boolean is15TestEnable() {
        return mIs15TestEnabled;
    }

    /**
     * Puts the USB/UART switch in its factory state.
     */
    public boolean setSwitchFactoryState() {
        return Support.Kernel.write("SWITCH_FACTORY_STATE", "1");
    }

    public boolean connectedJIG() {
        String jig = Support.Kernel.read("JIG_CONNECTION_CHECK");
        return jig != null && jig.contains("JIG");
    }

    /**
     * Starts FtClient in the foreground, before the factory boot completes.
     */
    public void startForegroundService() {
        mContext.startForegroundService(new Intent(mContext, FtClient.class));
        misForeground = true;
    }
}
