/*
 * Handles boot-time and control broadcasts for the factory-test app: onReceive dispatches each
 * action to a handler method, and unknown actions are ignored. The boot handlers parse the XML
 * configuration, prepare EFS files (factory mode flag, keystring block, RAM size, battery type),
 * and then either start the FtClient service or, on user builds with no jig, USB link or aging
 * mode, start a dummy client and stop AT and diag services. The reconnect and EM AT actions stop
 * FtClient and start it again, and the stop action only stops it. The receiver keeps two pieces of
 * state: mContext, set at the top of every onReceive and used by most helpers, and a Handler that
 * drives a timed rear-flash blink. On boot, the part shared by all builds runs before the
 * factory-build or user-build part.
 */
package com.sec.factory.entry;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import com.sec.factory.dummy.FactoryTest;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.widget.Toast;

import com.sec.factory.aporiented.FtClient;
import com.sec.factory.modules.ModuleCommon;
import com.sec.factory.modules.ModulePower;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support.Feature;
import com.sec.xmldata.support.Support.Kernel;
import com.sec.xmldata.support.Support.Properties;
import com.sec.xmldata.support.Support.Spec;
import com.sec.xmldata.support.XMLDataStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FactoryTestBroadcastReceiver extends BroadcastReceiver {
    private static final String ACTION_EM_AT_ACTIVATION_REQUEST = "com.sec.atd.em_at_activation_request";
    private static final String ACTION_EM_AT_REQUEST_RECONNECT = "com.sec.atd.em_at_request_reconnect";
    private static final String ACTION_REQUEST_RECONNECT = "com.sec.atd.request_reconnect";
    private static final String ACTION_SIM_STATE_CHANGE = "android.intent.action.SIM_STATE_CHANGED";
    private static final int MODE = Context.MODE_PRIVATE;
    private static final byte MSG_CHECK_FAIL_CONNECTION_DIGITIZER = 0x01;

    /**
     * Handler message codes for the boot-check flash blink: handling FLASH_LED_ON also queues
     * FLASH_LED_OFF, so one ON message gives one timed blink.
     */
    private static final byte FLASH_LED_ON = 0x02;
    private static final byte FLASH_LED_OFF = 0x03;

    private static final String NOTI_BAR_TITLE_BOOT = "Boot Completed";
    private static final String NOTI_BAR_BODY_BOOT = "Booting is completed";

    /**
     * Set on every onReceive before any helper runs; the helpers that start services, send
     * broadcasts or read ModuleCommon depend on it being non-null.
     */
    private Context mContext;

    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that built the receiver; messages are handled on that thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FLASH_LED_ON:
                    FlashLedON();
                    // Keeps the rear flash lit for 5000 ms, then the OFF case writes "0" to every
                    // torch node.
                    handler.sendEmptyMessageDelayed(FLASH_LED_OFF, 5000);
                    break;
                case FLASH_LED_OFF:
                    FlashLedOFF();
                    break;
            }
        }
    };
    private static final String TAG = "FactoryTestBroadcastReceiver";

    /**
     * Name of the private SharedPreferences file in which the CSC modem-setting branch records
     * that it has received its broadcast.
     */
    public static String FTCLIENT_USAGE_PREF = "ModemSettingForFTClient";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must come first: every helper reached from the dispatch below reads mContext rather than
        // the context parameter.
        mContext = context;
        final String action = intent.getAction();

        FtUtil.log_d(TAG, "onReceive", "onReceive action=" + action);
        // An editor is obtained for every action, but only the CSC modem-setting branch writes to
        // it and applies it.
        SharedPreferences.Editor prefeditor = context.getSharedPreferences(FTCLIENT_USAGE_PREF, Context.MODE_PRIVATE)
                .edit();

        // Exactly one branch runs per broadcast; an action that matches none of them is logged and
        // then ignored.
        if (Intent.ACTION_PRE_BOOT_COMPLETED.equals(action)) {
            processIntentPreBootCompleted(context);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            processIntentBootCompleted(context);
        } else if (ACTION_REQUEST_RECONNECT.equals(action)) {
            processIntentRequestReconnect(context);
        } else if ("com.samsung.intent.action.CSC_MODEM_SETTING".equals(action)) {
            processIntentCscModemSetting(context, prefeditor);
        } else if ("com.sec.factory.stop_ftclient".equals(action)) {
            processIntentStopFtclient(context);
        } else if (ACTION_EM_AT_REQUEST_RECONNECT.equals(action) || ACTION_EM_AT_ACTIVATION_REQUEST.equals(action)) {
            processIntentEmAtConnect(context, action);
        }
    }

    private void processIntentEmAtConnect(Context context, String action) {
        FtUtil.log_i(TAG, "processIntentEmAtConnect", action);
        // Stops any running FtClient first, so the start at the end of this method begins from a
        // stopped service.
        context.stopService(new Intent(context, FtClient.class));

        // A failed parse is only logged; the UART check and the FtClient start still run.
        if (!XMLDataStorage.instance().parseXML(context)) {
            FtUtil.log_d(TAG, "processIntentEmAtConnect",
                    "ACTION_EM_AT_REQUEST_RECONNECT => XML data parsing was failed.");
        }

        String uart_on_off_status = Kernel.read("UART_ON_OFF");

        // UART is switched on only when the node reads exactly "0"; any other value, including
        // null, leaves it untouched.
        if ("0".equals(uart_on_off_status)) {
            FtUtil.log_i(TAG, "processIntentEmAtConnect", "Enable UART - EM Token AT command installed");
            Kernel.write("UART_ON_OFF", "1");
        }

        // Example: ACTION_EM_AT_ACTIVATION_REQUEST gives SEND_RESPONSE=true, and
        // ACTION_EM_AT_REQUEST_RECONNECT gives false.
        startFactoryTestClientServiceAPO(ACTION_EM_AT_ACTIVATION_REQUEST.equals(action));
    }

    private void processIntentStopFtclient(Context context) {
        if (!XMLDataStorage.instance().parseXML(context)) {
            FtUtil.log_d(TAG, "processIntentStopFtclient", "ACTION_REQUEST_RECONNECT => XML data parsing was failed.");
        }
        stopFactoryTestClientServiceAPO();
    }

    private void processIntentCscModemSetting(Context context, SharedPreferences.Editor prefeditor) {
        FtUtil.log_i(TAG, "processIntentCscModemSetting", "get CSC_MODEM_SETTING in FactoryTestBroadcastReceiver");

        // The flag is written with apply(), which commits asynchronously without blocking
        // onReceive.
        prefeditor.putBoolean("hasReceivedCSCModemSetting", true);
        prefeditor.apply();

        // The factory variant of the modem-setting broadcast is sent only when ModuleCommon
        // reports no connection mode.
        if (ModuleCommon.instance(context).isConnectionModeNone()) {
            FtUtil.log_i(TAG, "processIntentCscModemSetting", "send CSC_MODEM_SETTING_FACTORY intent");
            Intent factoryModemSettingCompleteIntent = new Intent("com.samsung.intent.action.CSC_MODEM_SETTING_FACTORY");
            mContext.sendBroadcast(factoryModemSettingCompleteIntent);
        }

        FtUtil.showFirstLog(false);
    }

    private void processIntentRequestReconnect(Context context) {
        // Reconnects only on a factory binary or while the factory app is marked running;
        // otherwise the request is only logged.
        if (FtUtil.isFactoryBinary() || FactoryTest.isRunningFactoryApp()) {
            FtUtil.log_i(TAG, "processIntentRequestReconnect", "com.sec.atd.request_reconnect");
            context.stopService(new Intent(context, FtClient.class));
            if (!XMLDataStorage.instance().parseXML(context)) {
                FtUtil.log_d(TAG, "processIntentRequestReconnect",
                        "ACTION_REQUEST_RECONNECT => XML data parsing was failed.");
            }
            startFactoryTestClientServiceAPO();
        } else {
            FtUtil.log_i(TAG, "processIntentRequestReconnect", "not reconnect ft client");
        }

    }

    private void processIntentPreBootCompleted(Context context) {
        // BINARY_TYPE is compared ignoring case, so "Factory" and "FACTORY" also select this
        // branch.
        if ("factory".equalsIgnoreCase(Properties.get("BINARY_TYPE"))) {
            FtUtil.log_d(TAG, "Usb Configuration Status", "UsbStatus = " + Kernel.read("USB_CONFIG_CHECK"));
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 600000); // 10min
        }
        if (!FtUtil.isFactoryBinary()) {
            FtUtil.showFirstLog(true);
        }

        // The first-boot flag is set only here, on the pre-boot broadcast, never on the normal
        // boot broadcast.
        FtUtil.setFirstBoot(true);

        if (!XMLDataStorage.instance().parseXML(context)) {
            FtUtil.log_d(TAG, "processIntentPreBootCompleted", "ACTION_PRE_BOOT_COMPLETED => XML data parsing was failed.");
        }
        // Runs after parseXML, whatever its result, because these steps read Kernel paths and
        // Feature values.
        copyMD5Log();
        initFactoryAppFiles();
        initFailhist();
        // The foreground service starts only on a factory binary with SET_FOREGROUND_BEFORE_FTC
        // enabled and only if ModuleCommon is not already in the foreground.
        if (FtUtil.isFactoryBinary() && Feature.getBoolean("SET_FOREGROUND_BEFORE_FTC")
                && !ModuleCommon.misForeground) {
            ModuleCommon.instance(context).startForegroundService();
        }
    }

    private void processIntentBootCompleted(Context context) {
        FtUtil.log_d(TAG, "processIntentBootCompleted", FtUtil.setMspSeqMessage(0,
                "BOOTING COMPLETED", "ING : received IntentBootCompleted -> waiting connect FtClient"));
        // The shared steps (XML parse, EFS files, SOC save, colour-balance migration) always run
        // before the build-specific ones.
        processIntentBootCompletedWhenAllBinary(context);
        if (FtUtil.isFactoryBinary()) {
            processIntentBootCompletedWhenFactoryBinary(context);
        } else {
            processIntentBootCompletedWhenUserBinary(context);
        }
    }

    private void processIntentBootCompletedWhenAllBinary(Context context) {
        if (!XMLDataStorage.instance().parseXML(context)) {
            FtUtil.log_d(TAG, "processIntentBootCompletedWhenAllBinary", "ACTION_BOOT_COMPLETED => XML data parsing was failed.");
        }

        // Also runs on pre-boot; each step inside creates or rewrites only what is missing or
        // different, so a second run changes nothing more.
        initFactoryAppFiles();

        // The state of charge is saved only when INBATT_SAVE_SOC is on and the jig node is
        // readable; a null reading skips the save just as a connected jig does.
        if (Feature.getBoolean("INBATT_SAVE_SOC", false)) {
            String jigCheck = Kernel.read("JIG_CONNECTION_CHECK");
            if (jigCheck != null) {
                if (!jigCheck.contains("JIG")) { // SOC is not saved while a JIG is connected
                    // If the battery broadcast has no "level" extra, this yields "-1", and that
                    // string is what gets written.
                    String soc = getBatteryLevel();
                    writeSOC(soc);
                }
            }
        }

        // One-time migration: it runs only while the version node is missing and the balance node
        // exists, and writing version "1" below stops later boots from repeating it.
        if (!Kernel.isExistFilePath(Kernel.getFilePath("COLOUR_BALANCE_EFS_VER"))) {
            if (Kernel.isExistFilePath(Kernel.getFilePath("COLOUR_BALANCE_EFS"))) {
                FtUtil.log_d(TAG, "processIntentBootCompletedWhenAllBinary", "COLOUR_BALANCE_EFS_VER update");
                String balance = Kernel.read("COLOUR_BALANCE_EFS");
                if (balance != null) {
                    String[] parts = balance.split(" ");
                    // The first space-separated token must parse as an int; otherwise
                    // Integer.parseInt throws NumberFormatException, and nothing inside this
                    // method catches it.
                    int tuneValue = Integer.parseInt(parts[0]);
                    if (tuneValue == -2)
                        tuneValue = -3;
                    else if (tuneValue == -4)
                        tuneValue = -6;
                    // Example: "-2 4 1" becomes "-3 0 -3", "-4 x y" becomes "-6 0 -6", and "5 1 2"
                    // becomes "5 0 5"; the middle value is always reset to 0 and the third copies
                    // the first.
                    balance = tuneValue + " " + 0 + " " + tuneValue;
                    Kernel.writeNsync("COLOUR_BALANCE_EFS", balance);
                    // The value is written before the version marker, so the marker is present
                    // only once the new balance has been written.
                    Kernel.writeNsync("COLOUR_BALANCE_EFS_VER", "1");
                } else {
                    FtUtil.log_d(TAG, "processIntentBootCompletedWhenAllBinary", "COLOUR_BALANCE_EFS is null");
                }
            }
        }
    }

    private void processIntentBootCompletedWhenUserBinary(Context context) {
        FtUtil.log_d(TAG, "processIntentBootCompletedWhenUserBinary",
                "Boot completed, IS_FACTORY_BINARY = USER MODE");
        boolean isConnected = isUSBConnected(context);
        boolean isJig = ModuleCommon.instance(context).connectedJIG();
        // Any facm_mode value other than "Unknown" counts as an aging jig.
        boolean isAgingJig = !"Unknown".equals(Properties.getProp("sys.factory.facm_mode"));
        // Any one of a jig, a USB-configured EM AT link or aging mode is enough to start FtClient.
        if (isJig || isConnected || isAgingJig) {
            startFactoryTestClientServiceAPO();
            if (Feature.getBoolean("SUPPORT_BOOST_MEDIASCAN")
                    && (ModuleCommon.instance(context).connectedJIG() && Build.VERSION.SDK_INT < 24)) {
                FtUtil.log_i(TAG, "processIntentBootCompletedWhenUserBinary", "SUPPORT_BOOST_MEDIASCAN");
                ModulePower.instance(context).doMediaScanWakeLock(true);
            }
        } else {
            // The dummy client is started only when ModuleCommon reports that FtClient is not
            // running.
            if (!ModuleCommon.instance(mContext).isRunningFtClient()) {
                startDummyFtClientForBootCompleted();
            }
            // AT and diag services are stopped only when there is no USB link, facm_mode is
            // "Unknown" and the first API level is 28 or higher. The level defaults to 0 when the
            // property is absent, which skips the stop.
            if (!isConnected && "Unknown".equals(Properties.getProp("sys.factory.facm_mode"))) {
                int apiLevel = SystemProperties.getInt("ro.product.first_api_level", 0);
                if (apiLevel >= 28) {
                    FtUtil.log_d(TAG, "processIntentBootCompletedWhenUserBinary", "Stop at_distributor");
                    if ("running".equals(SystemProperties.get("init.svc.at_distributor", "Unknown"))) {
                        FtUtil.log_d(TAG, "processIntentBootCompletedWhenUserBinary", "stop at_distributor");
                        // Writing a service name to "ctl.stop" asks Android's init to stop that
                        // service; each service is stopped only if init reports it as "running".
                        SystemProperties.set("ctl.stop", "at_distributor");
                    }
                    if ("running".equals(SystemProperties.get("init.svc.sec_diag_uart_log", "Unknown"))) {
                        FtUtil.log_d(TAG, "processIntentBootCompletedWhenUserBinary", "stop sec_diag_uart_log");
                        SystemProperties.set("ctl.stop", "sec_diag_uart_log");
                    }
                }
            }
        }
        // Runs at the end of every user-build boot, whichever branch was taken above.
        ModuleCommon.instance(context).disableFtClient();
    }

    private void processIntentBootCompletedWhenFactoryBinary(Context context) {
        FtUtil.log_d(TAG, "processIntentBootCompletedWhenFactoryBinary",
                "Boot completed, IS_FACTORY_BINARY = factory");
        FtUtil.log_d(TAG, "Usb Configuration Status", "UsbStatus = " + Kernel.read("USB_CONFIG_CHECK"));

        if (Feature.getBoolean("SUPPORT_SICD_OFF")) {
            // LPA_MODE_SET is written "0" only when SUPPORT_SICD_OFF is enabled.
            Kernel.write("LPA_MODE_SET", "0");
        }

        deleteOldBackupFile();
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 600000); // 10min
        if (Feature.getBoolean("SKIP_TRANSITION_ANIMATION_SCALE", false)) {
            Settings.Global.putInt(context.getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE, 0);
        }

        // Turns multi-window off through a per-user settings write.
        Settings.System.putIntForUser(context.getContentResolver(), "multi_window_enabled", 0, -2);
        ModulePower.instance(context).setTouchLedTime(1500);
        if (Feature.getBoolean("SUPPORT_HARDKEY_LIGHT_MODE", false)) {
            FtUtil.log_e(TAG, "processIntentBootCompletedWhenFactoryBinary", "Cannot use this function Partially");
        }
        ModuleCommon.instance(context).setSwitchFactoryState();
        // Sets the switch state and enables FtClient before the support services start and before
        // the FtClient service is launched further down.
        ModuleCommon.instance(context).enableFtClient();

        sendRTCAlarmOffIntent();

        startFactoryTestSupportService();
        startFactoryTestNvObserver();

        /* For Touchkey */
        CheckTouchkeyLedOnTime();

        CheckDigitizerConnection();

        // It may post FLASH_LED_ON, which starts the handler's timed blink.
        BootingCompletedCheckFunction();
        ModuleCommon.instance(context).enable15Test();
        // FtClient is started only after the settings, support services and hardware checks above
        // have run.
        startFactoryTestClientServiceAPO();

        // A leftover FLS fail-history file is read, logged and then deleted; the result of
        // delete() is not checked.
        File file = new File(Kernel.getFilePath("FACTORY_FAILHIST_FLS"));
        if (file.exists()) {
            String res = Kernel.read("FACTORY_FAILHIST_FLS");
            FtUtil.log_d(TAG, "readFailHist for FLS", "res = " + res);

            FtUtil.log_d(TAG, "clear failhist for FLS", "file exits");
            file.delete();

        } else {
            FtUtil.log_d(TAG, "clear failhist for FLS", "file not found");
        }

        FtUtil.log_i(TAG, "Display NotiBar", "Display NotiBar with [" + NOTI_BAR_TITLE_BOOT + "]");
        DisplayNotiBar.createNotification(context, NOTI_BAR_TITLE_BOOT, NOTI_BAR_BODY_BOOT);

        // Stays false when the brightness-mode setting is missing, so the mode is then left
        // unchanged.
        boolean adaptiveBrightness = false;
        ContentResolver resolver = context.getContentResolver();
        try {
            adaptiveBrightness = Settings.System.getInt(resolver,
                    android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (SettingNotFoundException e) {
            e.printStackTrace();
        }
        FtUtil.setPressureTouchStatus("0");
        // Automatic mode is switched to manual before the fixed brightness of 130 is written.
        if (adaptiveBrightness) {
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
        Settings.System.putIntForUser(mContext.getContentResolver(), "screen_brightness", 130, -2);

        // One-shot flag owned by ProtectedFactoryTestBroadcastReceiver; it is cleared after the
        // call even when launchFactoryTest only shows its "parsing not completed" toast.
        if (ProtectedFactoryTestBroadcastReceiver.mPrepare15Test) {
            launchFactoryTest();
            ProtectedFactoryTestBroadcastReceiver.mPrepare15Test = false;
        }

        if (Feature.getBoolean("SUPPORT_3X4_KEY")) {
            // The log line appears only when setRunningFactoryApp reports success; the wake lock
            // is taken in either case.
            if (FactoryTest.setRunningFactoryApp(mContext, true)) {
                FtUtil.log_i(TAG, "processIntentBootCompletedWhenFactoryBinary", "setRunningFactoryApp true");
            }
            ModulePower.instance(context).doWakeLock(true);
        }
        FtUtil.log_e(TAG, "processIntentBootCompletedWhenFactoryBinary", "Cannot use this function Partially");

        Kernel.write("EPEN_SAVINGMODE", "0");
    }

    private boolean isUSBConnected(Context context) {
        String usbConfigCheck = Kernel.read("USB_CONFIG_CHECK");
        // Both must hold: FtUtil.isEMATCmd must return true and USB_CONFIG_CHECK must read exactly
        // "CONFIGURED"; a null reading gives false.
        return FtUtil.isEMATCmd(context) && "CONFIGURED".equals(usbConfigCheck);
    }

    /**
     * Reports a package as installed when the PackageManager lookup succeeds, and as not installed
     * when it throws NameNotFoundException.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 1);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    private final String JIG_CHECK = "JIG";

    /**
     * The blink needs all of these: SUPPORT_BOOTING_CHECK, an OCTA reading equal to one of the
     * three listed strings, no "JIG" in the jig reading, and BOOT_COMPLETED_CHECK_FLASH_LED.
     */
    private void BootingCompletedCheckFunction() {
        String JigPogoCheck = Kernel.read("JIG_CONNECTION_CHECK");
        String OctaPogoCheck = Kernel.read("OCTA_CONNECTION_CHECK");

        if (Feature.getBoolean("SUPPORT_BOOTING_CHECK")) {
            if ("0 0 0".equals(OctaPogoCheck) || "00 00 00".equals(OctaPogoCheck)
                    || "ff ff ff".equals(OctaPogoCheck)) {
                if (JigPogoCheck != null && JigPogoCheck.contains(JIG_CHECK)) {
                    FtUtil.log_i(TAG, "BOOT_CHECK_Flash LED", "Jig connected");
                } else if (Feature.getBoolean("BOOT_COMPLETED_CHECK_FLASH_LED")) {
                    handler.sendEmptyMessage(FLASH_LED_ON);
                }
            }
        }
    }

    private String getBatteryLevel() {
        // Registering a null receiver for ACTION_BATTERY_CHANGED returns the current sticky
        // battery intent without subscribing to later updates.
        Intent batteryIntent = mContext.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Takes the raw "level" extra without dividing by the "scale" extra; a missing extra gives
        // -1.
        int rawlevel = batteryIntent.getIntExtra("level", -1);
        FtUtil.log_d(TAG, "getBatteryLevel()", "battLevel = " + rawlevel + "%");
        return Integer.toString(rawlevel);
    }

    private void writeSOC(String soc) {
        // A null SOC writes nothing. getBatteryLevel never returns null, so "-1" is written when
        // the level is unknown.
        if (soc != null) {
            Kernel.writeNsync("BATTERY_SAVE_SOC_DATA", soc);
        }
    }

    private void initFactoryAppFiles() {
        String factoryAppPath = Kernel.getFilePath("EFS_FACTORYAPP_ROOT_PATH");
        FtUtil.log_d(TAG, "ModuleCommon", "EFS_FACTORYAPP_ROOT PATH : " + factoryAppPath);
        String DEFAULT_EFS_FACTORYAPP_ROOT_PATH = "/efs/FactoryApp/";

        // "Unknown" from getFilePath means no path is configured, and the hard-coded EFS directory
        // is used instead.
        if ("Unknown".equals(factoryAppPath)) {
            FtUtil.log_d(TAG, "ModuleCommon", "EFS_FACTORYAPP_ROOT PATH : " + DEFAULT_EFS_FACTORYAPP_ROOT_PATH);
            factoryAppPath = DEFAULT_EFS_FACTORYAPP_ROOT_PATH;
        }

        File dir = new File(factoryAppPath);
        if (!dir.exists()) {
            FtUtil.log_d(TAG, "ModuleCommon", "Create DIR_EFS_FACTORYAPP_ROOT");
            // Permissions are set only on a directory that mkDir has just created; an existing
            // directory keeps its current permissions.
            if (Kernel.mkDir(factoryAppPath)) {
                Kernel.setPermission(factoryAppPath, true, false, true, true, true, false);
            }
        }
        // The SERIAL_NO node's permissions are set again on every call.
        Kernel.setPermission(Kernel.getFilePath("SERIAL_NO"), true, true, true, true, true, false);

        String factoryMode = ModuleCommon.instance(mContext).readFactoryMode();
        // A factory binary wants the mode "OFF" and a user binary wants "ON"; the file and its
        // permissions are rewritten only when the stored value differs.
        if (FtUtil.isFactoryBinary()) {
            if (!"OFF".equals(factoryMode)) {
                ModuleCommon.instance(mContext).writeFactoryMode("OFF");
                Kernel.setPermission(Kernel.getFilePath("FACTORY_MODE"), true, true, true, true, true, false);
                FtUtil.log_d(TAG, "onReceive", "OFF" + "is changed...");
            }
        } else {
            if (!"ON".equals(factoryMode)) {
                ModuleCommon.instance(mContext).writeFactoryMode("ON");
                Kernel.setPermission(Kernel.getFilePath("FACTORY_MODE"), true, true, true, true, true, false);
                FtUtil.log_d(TAG, "onReceive", "ON" + "is changed...");
            }
        }

        File keyStringBlock = new File(Kernel.getFilePath("KEYSTRING_BLOCK"));
        // The keystring block is created with "OFF" only when missing, so an existing value is
        // kept; its permissions are applied on every call.
        if (!keyStringBlock.exists()) {
            ModuleCommon.instance(mContext).writeKeyStringBlock("OFF");
            FtUtil.log_d(TAG, "onReceive", "KEYSTRING_BLOCK is created...");
        } else {
            FtUtil.log_d(TAG, "onReceive", "KEYSTRING_BLOCK is already existed...");
        }
        Kernel.setPermission(Kernel.getFilePath("KEYSTRING_BLOCK"), true, true, true, true, true, false);

        // The RAM size is cached only on factory binaries whose RAM_SIZE_IF is "sysfs".
        if (FtUtil.isFactoryBinary() && "sysfs".equals(Feature.getString("RAM_SIZE_IF"))) {
            String mRamInfo = Kernel.read("DEVICE_RAM_SIZE");
            String mRamInfoFile = ModuleCommon.instance(mContext).readRamSizeInfo();

            FtUtil.log_d(TAG, "onReceive", "DEVICE_RAM_SIZE : " + mRamInfo);
            FtUtil.log_d(TAG, "onReceive", "DEVICE_RAM_SIZE_FILE : " + mRamInfoFile);

            // A non-empty cache file is never rewritten; an empty or null cache is filled when the
            // sysfs value is non-empty, and a null sysfs value is only logged.
            if (mRamInfoFile == null || mRamInfoFile.length() == 0) {
                if (mRamInfo != null && mRamInfo.length() > 0) {
                    ModuleCommon.instance(mContext).writeRamSizeInfo(mRamInfo);
                    FtUtil.log_d(TAG, "onReceive", "DEVICE_RAM_SIZE_FILE : " + mRamInfo + "is updated");
                } else if (mRamInfo == null) {
                    FtUtil.log_d(TAG, "onReceive", "mRamInfo is null");
                } else if (!mRamInfo.equals(mRamInfoFile)) {
                    ModuleCommon.instance(mContext).writeRamSizeInfo(mRamInfo);
                    FtUtil.log_d(TAG, "onReceive", "DEVICE_RAM_SIZE_FILE : " + mRamInfo + "is updated");
                }
            }
        }

        if (FtUtil.isFactoryBinary()) {
            if (Feature.getBoolean("SUPPORT_BATTTYPE_CHECK")) {
                checkBattTypeFile();
            } else {
                FtUtil.log_d(TAG, "checkBattTypeFile", "not support BattType Check");
            }
        }
    }

    private void checkBattTypeFile() {
        // An existing file whose mode is not "664" is given octal mode 664; a missing file is
        // first created with the spec's DEFAULT_BATT_TYPE and then given the same mode.
        if(Kernel.isExistFile("FACTORY_BATT_TYPE")){
            FtUtil.log_d(TAG, "checkBattTypeFile", "batt type file already exist");
            if (!"664".equalsIgnoreCase(Kernel.getFilePermission(Kernel.getFilePath("FACTORY_BATT_TYPE")))) {
                FtUtil.log_d(TAG, "checkBattTypeFile", "wrong file permission, change file permission to 664");
                DoShellCmd("chmod 664" + " " + Kernel.getFilePath("FACTORY_BATT_TYPE"));
            }
        }else{
            FtUtil.log_d(TAG, "checkBattTypeFile", "batt type file not exist");
            Kernel.writeNsync("FACTORY_BATT_TYPE", Spec.getString("DEFAULT_BATT_TYPE"));
            DoShellCmd("chmod 664" + " " + Kernel.getFilePath("FACTORY_BATT_TYPE"));
        }
    }

    /********************************************************************
     * FactoryTestClientService Functions
     ********************************************************************/

    private void startFactoryTestClientServiceAPO() {
        // Used by every start path except the EM AT one, so FtClient gets SEND_RESPONSE=false.
        FtUtil.log_i(TAG, "startFactoryTestClientServiceAPO", "start FactoryTestClient service for APO");
        startFactoryTestClientServiceAPO(false);
    }

    private void startFactoryTestClientServiceAPO(boolean response) {
        FtUtil.log_i(TAG, "startFactoryTestClientServiceAPO", "start FactoryTestClient service for APO, " +
                "send response : " + response);

        Intent fctsi = new Intent();

        // Names the component explicitly by package and class name instead of using FtClient.class
        // as the EM AT path does.
        fctsi.setClassName("com.sec.factory", "com.sec.factory.aporiented.FtClient");
        fctsi.putExtra("SEND_RESPONSE", response);

        mContext.startService(fctsi);

        // The running flag in ModuleCommon is set as soon as the start request is made; it does
        // not wait for the service to come up.
        ModuleCommon.instance(mContext).setFtClientState(true);
    }

    private void stopFactoryTestClientServiceAPO() {
        FtUtil.log_i(TAG, "stopFactoryTestClientServiceAPO", "stop FactoryTestClient service for APO");

        Intent fctsi = new Intent();
        fctsi.setClassName("com.sec.factory", "com.sec.factory.aporiented.FtClient");

        mContext.stopService(fctsi);
    }

    /**
     * Started on user-build boots with no jig, USB link or aging mode, and only when FtClient is
     * not running.
     */
    private void startDummyFtClientForBootCompleted() {
        Intent bi = new Intent();
        FtUtil.log_i(TAG, "startDummyFtClientForBootCompleted", "start DummyFtClient service for APO");

        bi.setClassName("com.sec.factory", "com.sec.factory.aporiented.DummyFtClient");
        bi.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        mContext.startService(bi);
    }

    private void launchFactoryTest() {
        // The test UI launches only when XMLDataStorage reports a completed parse; otherwise the
        // user sees a short toast.
        if (XMLDataStorage.instance().wasCompletedParsing()) {
            FtUtil.log_d(TAG, "launchFactoryTest", "Launch FactoryTestMain");
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.sec.factory", "com.sec.factory.app.factorytest.FactoryTestMain");
            // NEW_TASK is needed because a receiver context has no activity task; CLEAR_TOP and
            // SINGLE_TOP reuse an existing FactoryTestMain instead of stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.startActivity(intent);
        } else {
            FtUtil.log_d(TAG, "launchFactoryTest", "XML data parsing was not completed.");
            Toast.makeText(mContext, "XML data parsing was not completed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void startFactoryTestSupportService() {
        FtUtil.log_i(TAG, "startFactoryTestSupportService", "Start FactoryTestSupportService");
        Intent it = new Intent();
        it.setClassName("com.sec.factory", "com.sec.factory.app.factorytest.FactoryTestSupportService");
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mContext.startService(it);
    }

    private void startFactoryTestNvObserver() {
        FtUtil.log_i(TAG, "startFactoryTestNvObserver", "Start FactoryTestNvObserver");
        Intent it = new Intent();
        it.setClassName("com.sec.factory", "com.sec.factory.app.factorytest.FactoryTestNvObserver");
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mContext.startService(it);
    }

    /**
     * When the digitizer node contains "NG", MSG_CHECK_FAIL_CONNECTION_DIGITIZER is posted; a null
     * reading posts nothing.
     */
    private void CheckDigitizerConnection() {
        String Digitizer_check = Kernel.read("EPEN_DIGITIZER_CHECK");

        if (Digitizer_check != null) {
            if (Digitizer_check.contains("NG")) {
                FtUtil.log_d(TAG, "CheckDigitizer", "Checking Fail Connection Digitize.");
                handler.sendMessage(handler.obtainMessage(MSG_CHECK_FAIL_CONNECTION_DIGITIZER));
            }
        }
    }

    /**
     * Sends the START_FACTORY_TEST broadcast without a target package.
     */
    private void sendRTCAlarmOffIntent() {
        FtUtil.log_d(TAG, "sendRTCAlarmOffIntent", "android.intent.action.START_FACTORY_TEST");
        Intent RTCAlarmOffIntent = new Intent("android.intent.action.START_FACTORY_TEST");
        mContext.sendBroadcast(RTCAlarmOffIntent);
    }

    /**
     * Writes TORCH_MODE_FLASH_ON_CURRENT to the nodes TORCH_MODE_FLASH_1 to TORCH_MODE_FLASH_n,
     * where n is REAR_FLASH_COUNT. Example: a count of 2 writes _1 and _2, and a count of 0 or
     * less writes nothing.
     */
    private void FlashLedON() {
        String FlashOnCurrent;
        String torchFlashPath;
        int rearFlashCount = Feature.getInt("REAR_FLASH_COUNT");
        FtUtil.log_d(TAG, "handleCommand", "rearFlashCount = " + rearFlashCount);

        FlashOnCurrent = Feature.getString("TORCH_MODE_FLASH_ON_CURRENT");

        int rear_flash_idx = 1;
        while (rear_flash_idx <= rearFlashCount) {
            torchFlashPath = "TORCH_MODE_FLASH_" + Integer.toString(rear_flash_idx);
            FtUtil.log_i(TAG, "allFalshTorchOn", "path = " + torchFlashPath);
            // A failed write is logged, and the loop goes on to the remaining flashes.
            if (!Kernel.write(torchFlashPath, FlashOnCurrent)) {
                FtUtil.log_i(TAG, "Fail write sysfs", "path = " + torchFlashPath);
            }
            rear_flash_idx++;
        }
    }

    /**
     * Mirrors FlashLedON over the same nodes, but writes "0" to each.
     */
    private void FlashLedOFF() {
        String torchFlashPath;
        int rearFlashCount = Feature.getInt("REAR_FLASH_COUNT");
        FtUtil.log_d(TAG, "handleCommand", "rearFlashCount = " + rearFlashCount);

        int rear_flash_idx = 1;
        while (rear_flash_idx <= rearFlashCount) {
            torchFlashPath = "TORCH_MODE_FLASH_" + Integer.toString(rear_flash_idx);
            FtUtil.log_i(TAG, "allFalshTorchOff", "path = " + torchFlashPath);
            if (!Kernel.write(torchFlashPath, "0")) {
                FtUtil.log_i(TAG, "Fail write sysfs", "path = " + torchFlashPath);
            }
            rear_flash_idx++;
        }
    }

    private void CheckTouchkeyLedOnTime() {
        FtUtil.log_e(TAG, "CheckTouchkeyLedOnTime", "Cannot use this function Partially");
    }

    /**
     * Deletes both IMS setting files, the backup and the current one, on every factory-build boot.
     */
    public void deleteOldBackupFile() {
        FtUtil.log_d(TAG, "deleteOldBackupFile.");
        Kernel.deleteFile("SECEFS_IMS_SETTING_BACKUP_FILE");
        Kernel.deleteFile("SECEFS_IMS_SETTING_FILE");
    }

    /**
     * Copies at most the first 97 bytes of qvlog into the EFS MD5 log and syncs that file to
     * storage. Any exception, including a missing source, is caught and printed, so it never
     * reaches onReceive.
     */
    public void copyMD5Log() {
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            File srcFile = new File(System.getProperty(Kernel.DEVICE_ROOT, "") + "/tmp/qvlog");
            String MD5SumSavePath = Kernel.getFilePath("SECEFS_MD5LOG_PATH");
            File destFile = new File(MD5SumSavePath);

            fis = new FileInputStream(srcFile);
            // Opening the output stream creates or truncates the destination file, and this
            // happens only after the source has opened.
            fos = new FileOutputStream(destFile);

            if (srcFile.exists()) {
                FtUtil.log_d(TAG, "copyMD5Log", "qvlog exist, size : " + srcFile.length());
                byte[] qvlogRead = new byte[97];
                int qvlogLen = fis.read(qvlogRead);
                // A single read may return fewer than 97 bytes, and at end of file it returns -1;
                // Math.max turns -1 into a zero-length write.
                fos.write(qvlogRead, 0, Math.max(qvlogLen, 0));
                // Forces the bytes to disk before the size is logged and the streams are closed.
                fos.getFD().sync();
                FtUtil.log_d(TAG, "copyMD5Log", "copyMD5 Completed, md5log size : " + destFile.length());
            } else {
                FtUtil.log_d(TAG, "copyMD5Log", "qvlog not exist");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only fail-history version "V3" (compared ignoring case) is checked; if the first line has
     * exactly five colon-separated fields, the whole history is cleared.
     */
    public void initFailhist() {
        String failhistVersion = Feature.getString("FAILHIST_VERSION");
        String mCurFailHist = null;
        String[] lines = null;
        String fhFormat = null;

        if ("V3".equalsIgnoreCase(failhistVersion)) {
            FtUtil.log_d(TAG, "initFailhist", "Failhist Version is V3");
            mCurFailHist = Kernel.readNsyncContinuous("FACTORY_FAILHIST", false);
            // String.split drops trailing empty strings, so lines is empty only when the text
            // consists entirely of newlines; "" gives one empty line.
            lines = mCurFailHist.split("\n");

            if (lines.length == 0) {
                return;
            } else {
                fhFormat = lines[0];
            }

            FtUtil.log_d(TAG, "initFailhist", "fhFormat : " + fhFormat);

            // Example: "a:b:c:d:e" splits into 5 fields and triggers the reset. "a:b:c:d" has 4
            // fields and is kept, and so is "a:b:c:d:", because its trailing empty field is
            // dropped.
            if (fhFormat.split(":").length == 5) {
                FtUtil.log_d(TAG, "initFailhist", "failhist reset");
                Kernel.writeNsync("FACTORY_FAILHIST", "");
            } else {
                FtUtil.log_d(TAG, "initFailhist", "normal format");
            }
        } else {
            FtUtil.log_d(TAG, "initFailhist", "Failhist Version is not V3");
        }
    }

    /**
     * Runs cmd through "sh -c" and blocks until the process exits. It returns 1 on completion
     * whatever the exit status, and -1 if starting or waiting fails.
     */
    int DoShellCmd(String cmd) {
        String[] argv = null;
        Runtime r = null;
        Process pr = null;
        FtUtil.log_d(TAG, "DoShellCmd", "cmd = " + cmd);
        // The shell path is prefixed with the DEVICE_ROOT system property, which is empty when the
        // property is not set.
        argv = new String[]{System.getProperty(Kernel.DEVICE_ROOT, "") + "/system/bin/sh", "-c", cmd};
        try {
            FtUtil.log_d(TAG, "DoShellCmd", "exec command");

            r = Runtime.getRuntime();
            pr = r.exec(argv);
            pr.waitFor();
            FtUtil.log_d(TAG, "DoShellCmd", "exec done");

        } catch (IOException e) {
            FtUtil.log_e(TAG, "DoShellCmd", "DoShellCmd - IOException" + e);
            return -1;
        } catch (SecurityException e) {
            FtUtil.log_e(TAG, "DoShellCmd", "SecurityException" + e);
            return -1;
        } catch (InterruptedException e) {
            FtUtil.log_e(TAG, "DoShellCmd", "InterruptedException" + e);
            return -1;
        }
        FtUtil.log_d(TAG, "DoShellCmd", "DoShellCmd done");

        return 1;
    }
}
