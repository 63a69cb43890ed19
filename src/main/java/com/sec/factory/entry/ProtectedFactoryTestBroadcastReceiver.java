/*
 * Turns broadcast intents into actions: starting or stopping client services, opening diagnostic
 * screens, writing a reset flag file, or switching power and audio state into and out of factory
 * mode. onReceive stores the context in mContext and dispatches on the action. For secret-code
 * broadcasts it dispatches a second time on the data URI host. The private helpers then build
 * explicit intents against the stored context. Most branches parse the XML configuration before
 * acting, and several screen launchers proceed only after XMLDataStorage reports that parsing
 * completed.
 */
package com.sec.factory.entry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.sec.factory.dummy.FactoryTest;

import com.sec.factory.modules.ModuleAudio;
import com.sec.factory.modules.ModuleCommon;
import com.sec.factory.modules.ModuleDevice;
import com.sec.factory.modules.ModulePower;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;
import com.sec.xmldata.support.XMLDataStorage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Common intent information for FcatoryTest processing
 */
public class ProtectedFactoryTestBroadcastReceiver extends BroadcastReceiver {
    private final static String TAG = "ProtectedFactoryTestBroadcastReceiver";

    /**
     * Overwritten at the start of every onReceive and read by the launch and service helpers, so
     * those helpers must only run after that assignment.
     */
    private Context mContext;

    private static final String ACTION_SECRET_CODE = "com.samsung.android.action.SECRET_CODE";
    /**
     * For this action, the COMMAND extra is parsed in onReceive to acquire or release factory-mode
     * power state.
     */
    private static final String ACTION_WAKELOCK_FROM_RIL = "com.sec.android.app.factorytest";
    private static final String ACTION_REQUEST_FTCLIENT_START =
            "com.sec.factory.entry.REQUEST_FTCLIENT_START";
    private static final String REQUEST_FACTORY_RESET =
            "com.sec.factory.entry.REQUEST_FACTORY_RESET";

    // set when the $$15 test was requested but is not enabled yet
    public static boolean mPrepare15Test = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored before dispatch because the helpers take the context from this field rather than
        // as a parameter.
        mContext = context;
        String action = intent.getAction();
        FtUtil.log_d(TAG, "onReceive", "onReceive action=" + action);

        // This branch and the next two each reparse the XML data first; a parse failure is only
        // logged, so the service is still started or stopped.
        if (ACTION_REQUEST_FTCLIENT_START.equals(action)) {
            if (!XMLDataStorage.instance().parseXML(context))
                FtUtil.log_d(TAG, "onReceive", "com.sec.factory.entry.REQUEST_FTCLIENT_START => XML data parsing was failed.");
            startFactoryTestClientServiceAPO();
        } else if ("com.samsung.datadistributor.disconnect".equals(action)) {
            if (!XMLDataStorage.instance().parseXML(context))
                FtUtil.log_d(TAG, "onReceive", "com.sec.factory.entry.REQUEST_FTCLIENT_START => XML data parsing was failed.");
            stopUsbCommandClient();
        } else if ("com.samsung.datadistributor.request_reconnect".equals(action)) {
            if (!XMLDataStorage.instance().parseXML(context))
                FtUtil.log_d(TAG, "onReceive", "com.sec.factory.entry.REQUEST_FTCLIENT_START => XML data parsing was failed.");
            startUsbCommandClient();
        } else if (ACTION_SECRET_CODE.equals(action)) {
            FtUtil.log_i(TAG, "onReceive", ACTION_SECRET_CODE);

            // The data URI's host picks the branch below; for example, host "7547" leads to
            // launchMainHistoryView().
            String host = intent.getData().getHost();
            FtUtil.log_i(TAG, "onReceive", "Host=" + host);
            // Parsing happens before the host checks because several launchers below test
            // wasCompletedParsing() and do nothing when it is false.
            if (!XMLDataStorage.instance().parseXML(context)) {
                FtUtil.log_i(TAG, "onReceive", "ACTION_SECRET_CODE => XML data parsing was failed.");
            }
            // Host "$$15" acts only in factory mode; if the test is disabled, the request is
            // remembered in mPrepare15Test instead of launched, and a later request made while it
            // is enabled launches and clears the flag.
            if ("$$15".equals(host) && FactoryTest.isFactoryMode()) {
                if (ModuleCommon.instance(context).is15TestEnable()) {
                    launchFactoryTest();
                    mPrepare15Test = false;
                } else {
                    mPrepare15Test = true;
                }
            } else if ("7547".equals(host)) {
                launchMainHistoryView();
            } else if ("08".equals(host) && FactoryTest.isFactoryMode()) {
                launchFactoryHistoryView();
            } else if ("775".equals(host)) {
                launchSpkcal();
            } else if ("2015".equals(host) && FtUtil.isFactoryBinary()) {
                // This host and the ones after it open screens only when FtUtil.isFactoryBinary()
                // is true; an unmatched host, or a matched host whose condition fails, falls
                // through with no action.
                launchDeviceCmdEntry();
            } else if ("6648".equals(host) && FtUtil.isFactoryBinary()) {
                launchNVControl();
            } else if ("2013".equals(host) && FtUtil.isFactoryBinary()) {
                launchSpk_Rcv_Test();
            } else if ("5667".equals(host) && FtUtil.isFactoryBinary()) {
                launchLoopbackEP();
            } else if ("2538378".equals(host) && FtUtil.isFactoryBinary()) {
                launchSpenBleTest();
            }
        } else if (REQUEST_FACTORY_RESET.equals(action)) {
            createFileNotiCheck();
        } else if (ACTION_WAKELOCK_FROM_RIL.equals(action)) {
            // Expected to hold at least 8 characters, with the two characters at index 6 and 7
            // acting as the action code.
            String commandIPC = intent.getStringExtra("COMMAND");
            FtUtil.log_d(TAG, "onReceive", "COMMAND : " + commandIPC);
            // A null or short extra is rejected before substring is called, which would otherwise
            // throw; for example, "ABCDEF0" has 7 characters and is dropped with a warning.
            if (commandIPC == null || commandIPC.length() < 8) {
                FtUtil.log_w(TAG, "onReceive", "ACTION_WAKELOCK_FROM_RIL : Wrong IPC");
                return;
            }

            // Example: COMMAND "ABCDEF01XY" gives substring(6, 8) = "01", which acquires; "00"
            // releases; any other pair is ignored.
            String action_type = commandIPC.substring(6, 8);
            if("00".equals(action_type)) {
                // The release path undoes only the wake lock, the battery-node factory flag and,
                // unless NEED_NOTI_AUDIO_MANAGER reads false, the audio notification; the DVFS,
                // alarm and LPM steps of the acquire path are not reversed here.
                ModulePower.instance(context).doWakeLock(false);
                ModulePower.instance(context).setFactoryModeAtBatteryNode(false);
                if (Support.Feature.getBoolean("NEED_NOTI_AUDIO_MANAGER", true)) {
                    ModuleAudio.instance(context).sendToAudioManagerFTAOnOff(false);
                }
                FtUtil.log_d(TAG, "onReceive", "Release wakelock because of RIL's intent");
            } else if ("01".equals(action_type)) {
                // Acquire order: wake lock, DVFS lock intent, sendAlarmManagerOnOff(false),
                // battery-node flag and switch state, then the optional audio and LPM steps; both
                // feature checks pass true as their default value.
                ModulePower.instance(context).doWakeLock(true);
                ModulePower.instance(context).sendDvfsLockIntent();
                ModulePower.instance(context).sendAlarmManagerOnOff(false);
                ModulePower.instance(context).setFactoryModeAtBatteryNode(true);
                ModuleCommon.instance(context).setSwitchFactoryState();
                if (Support.Feature.getBoolean("NEED_NOTI_AUDIO_MANAGER", true)) {
                    ModuleAudio.instance(context).sendToAudioManagerFTAOnOff(true);
                }
                if(Support.Feature.getBoolean("NEED_LPM_MODE_SET", true)) { //Disable LPM_MODE if model supports LPM mode
                    ModuleDevice.instance(context).setLPMmode(ModuleDevice.LPM_MODE_DISABLE);
                }
                FtUtil.log_d(TAG, "onReceive", "Acquire wakelock because of RIL's intent");
            }
        }
    }

    /**
     * Screen launchers name explicit components in the com.sec.factory package and set
     * FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from a
     * non-activity context such as a receiver's.
     */
    private void launchSpkcal() {
        FtUtil.log_d(TAG, "launchSpkcal", "Launch UISpkcal");

        Intent intent = new Intent();
        intent.setClassName("com.sec.factory", "com.sec.factory.app.ui.UISpkcal");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void launchSpk_Rcv_Test() {
        FtUtil.log_d(TAG, "launchSpk_Rcv_Test", "Launch UISpk_Rcv_Test");

        Intent intent = new Intent();
        intent.setClassName("com.sec.factory", "com.sec.factory.app.ui.UISpk_Rcv_Test");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void launchLoopbackEP() {
        FtUtil.log_d(TAG, "launchLoopbackEP", "Launch LoopbackForWIFI");

        Intent intent = new Intent();
        intent.setClassName("com.sec.factory", "com.sec.factory.app.ui.UILoopbackForWIFI");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Two feature flags, each read with false as its default, pick one of three screens: when
     * color selection is skipped, SUPPORT_SPEN_BLE_ACCGYRO chooses between two Bluetooth test
     * screens and colorCode is fixed to "NA"; otherwise the entry screen opens.
     */
    private void launchSpenBleTest() {
        FtUtil.log_d(TAG, "launchSpenBleTest", "launchSpenBleTest");

        Intent intent = new Intent();
        if (Support.Feature.getBoolean("SUPPORT_SPEN_BLE_COLOR_SELECT_SKIP", false)) {
            if (Support.Feature.getBoolean("SUPPORT_SPEN_BLE_ACCGYRO", false)) {
                intent.setClassName("com.sec.factory", "com.sec.factory.app.ui.UISpenBluetoothAccGyroTest");
            } else {
                intent.setClassName("com.sec.factory", "com.sec.factory.app.ui.UISpenBluetoothTest");
            }
            intent.putExtra("colorCode", "NA");
        } else {
            intent.setClassName("com.sec.factory", "com.sec.factory.app.ui.SpenBluetoothTestEntry");
        }
        // CLEAR_TOP together with NEW_TASK brings an existing instance of the target forward and
        // finishes the activities above it, instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Creates the file at the kernel path named SECEFS_RESET_FLAG_FILE if it is missing, making it
     * readable by everyone and executable by its owner only; an existing file is left as it is,
     * and I/O errors are printed and swallowed.
     */
    private void createFileNotiCheck() {
        String filePath = Support.Kernel.getFilePath("SECEFS_RESET_FLAG_FILE");
        File fgFactoryResetFile = new File(filePath);

        try {
            if (!fgFactoryResetFile.exists()) {
                fgFactoryResetFile.createNewFile();
                fgFactoryResetFile.setReadable(true, false);
                fgFactoryResetFile.setExecutable(true, true);
            }
            // Logged whether the file was just created or already existed.
            FtUtil.log_i(TAG, "createFileNotiCheck", "createFileNotiCheck - SecondAckFile");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * startService here and stopService below address the same UsbFtClient component, so the
     * reconnect and disconnect broadcasts start and stop one service.
     */
    private void startUsbCommandClient() {
        FtUtil.log_i(TAG, "startUsbCommandClient", "start UsbCommandClient service");

        Intent intent = new Intent();
        intent.setClassName("com.sec.factory", "com.sec.factory.aporiented.UsbFtClient");
        mContext.startService(intent);
    }

    private void stopUsbCommandClient() {
        FtUtil.log_i(TAG, "stopUsbCommandClient", "stop UsbCommandClient service");

        Intent intent = new Intent();
        intent.setClassName("com.sec.factory", "com.sec.factory.aporiented.UsbFtClient");
        mContext.stopService(intent);
    }

    /**
     * The started state is recorded in ModuleCommon right after the start request, without
     * checking the result of startService.
     */
    private void startFactoryTestClientServiceAPO() {
        FtUtil.log_i(TAG, "startFactoryTestClientServiceAPO", "start FactoryTestClient service for APO");

        Intent intent = new Intent();
        intent.setClassName("com.sec.factory", "com.sec.factory.aporiented.FtClient");
        mContext.startService(intent);
        ModuleCommon.instance(mContext).setFtClientState(true);
    }

    /**
     * Opens the main screen only if XML parsing finished and otherwise just logs; either way the
     * caller then clears mPrepare15Test.
     */
    private void launchFactoryTest() {
        if (XMLDataStorage.instance().wasCompletedParsing()) {
            FtUtil.log_d(TAG, "launchFactoryTest", "Launch FactoryTestMain");
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setClassName("com.sec.factory", "com.sec.factory.app.factorytest.FactoryTestMain");
            // SINGLE_TOP combined with CLEAR_TOP hands the intent to an already running main
            // screen instead of recreating it.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.startActivity(intent);
        } else {
            FtUtil.log_d(TAG, "launchFactoryTest", "XML data parsing was not completed.");
        }

    }

    /**
     * This launcher and the next three share one guard: each starts its screen only after
     * XMLDataStorage reports completed parsing, and otherwise only logs.
     */
    private void launchMainHistoryView() {
        if (XMLDataStorage.instance().wasCompletedParsing()) {
            FtUtil.log_d(TAG, "launchMainHistoryView", "Launch UIFactoryHistory");

            Intent intent = new Intent();
            intent.setClassName("com.sec.factory", "com.sec.factory.app.ui.UIFactoryHistory");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else {
            FtUtil.log_d(TAG, "launchMainHistoryView", "XML data parsing was not completed.");
        }
    }

    private void launchDeviceCmdEntry() {
        if (XMLDataStorage.instance().wasCompletedParsing()) {
            FtUtil.log_d(TAG, "launchDeviceCmdEntry", "Launch DeviceCmdEntry");

            Intent intent = new Intent();
            intent.setClassName("com.sec.factory", "com.sec.factory.app.ui.DeviceCmdEntry");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else {
            FtUtil.log_d(TAG, "launchDeviceCmdEntry", "XML data parsing was not completed.");
        }
    }

    private void launchNVControl() {
        if (XMLDataStorage.instance().wasCompletedParsing()) {
            FtUtil.log_d(TAG, "launchNVControl", "Launch NVControl");

            Intent intent = new Intent();
            intent.setClassName("com.sec.factory", "com.sec.factory.app.ui.NvControl");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When reached through this receiver, the NV control screen is always opened with
            // writeable set to false.
            intent.putExtra("writeable", false);
            mContext.startActivity(intent);
        } else {
            FtUtil.log_d(TAG, "launchNVControl", "XML data parsing was not completed.");
        }
    }

    /**
     * Reached only from host "08" while in factory mode.
     */
    private void launchFactoryHistoryView() {
        if (XMLDataStorage.instance().wasCompletedParsing()) {
            FtUtil.log_d(TAG, "launchFactoryHistoryView", "Launch UIFactoryTestNVView");

            Intent intent = new Intent();
            intent.setClassName("com.sec.factory", "com.sec.factory.app.ui.UIFactoryTestNVView");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else {
            FtUtil.log_d(TAG, "launchFactoryHistoryView", "XML data parsing was not completed.");
        }
    }
}
