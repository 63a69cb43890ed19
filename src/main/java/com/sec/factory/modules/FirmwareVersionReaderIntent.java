/*
 * Requests a firmware version string from the WiFi or NFC service by broadcast and captures the
 * reply. The caller registers a receiver for a response action, optionally with a timeout that
 * starts the clock, then sends the request broadcast. The receiver reads the version extras
 * matching the response action, stores the result in mFirmwareVersion and passes it to the
 * listener. Callers without a listener poll getFirmwareVersion, which waits up to the timeout and
 * falls back to "N". unRegisterReceiver must follow so the receiver is released.
 */
package com.sec.factory.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sec.factory.support.FtUtil;

public class FirmwareVersionReaderIntent {
    /**
     * The caller's name with this class's simple name appended, used as the log tag.
     */
    private String CLASS_NAME;

    private Context mContext;
    private FirmwareListener mFirmwareListener;

    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Volatile because the receiver writes it on the thread delivering broadcasts, while
     * getFirmwareVersion polls it on the caller's thread.
     */
    private volatile String mFirmwareVersion = null;
    /**
     * Both stay -1 until the timed registerReceiver runs; getFirmwareVersion then returns at once
     * without waiting.
     */
    private long mStartTime = -1;
    private long mTimeOut = -1;

    // WiFi Intent Configuration
    public static final String ACTION_RESPONSE_WIFI_FIRMWARE = "com.sec.android.app.wlantest.WIFI_VER_RESPONSE";
    public static final String ACTION_REQUEST_WIFI_FIRMWARE = "com.sec.android.app.wlantest.WIFI_VER_INFO";

    // NFC Intent Configuration
    public static final int CHECK_FIRMWARE_VERSION = 9;

    public static final String ACTION_NFC_TEST_REQUEST = "com.samsung.android.nfc.test.action.REQUEST";
    public static final String ACTION_NFC_TEST_RESPONSE = "com.samsung.android.nfc.test.action.RESPONSE";

    public static final String EXTRA_ID = "com.samsung.android.nfc.test.extra.ID";
    public static final String EXTRA_PACKAGE = "com.samsung.android.nfc.test.extra.PACKAGE";
    public static final String EXTRA_VENDOR = "com.samsung.android.nfc.test.extra.VENDOR";
    public static final String EXTRA_VERSION = "com.samsung.android.nfc.test.extra.VERSION";

    public static final String ACTION_RESPONSE_NFC_FIRMWARE = "services.nfc.action.GET_FIRMWARE_VERSION_RESPONSE";
    public static final String ACTION_REQUEST_NFC_FIRMWARE = "services.nfc.action.GET_FIRMWARE_VERSION_SYSTEM";
    public static final String ACTION_REQUEST_NFC_FIRMWARE_LEGACY = "services.nfc.action.GET_FIRMWARE_VERSION";

    private static final String EXTRA_NFC_VENDOR = "vendor";
    private static final String EXTRA_NFC_VERSION = "version";
    private static final String EXTRA_WIFI_VERSION = "S_DATA";


    public FirmwareVersionReaderIntent(String className, Context context, FirmwareListener listener) {
        CLASS_NAME = className + FirmwareVersionReaderIntent.class.getSimpleName();
        mContext = context;
        mFirmwareListener = listener;
    }

    public void registerReceiver(String action, long timeOut) {
        // The start time is taken before registration, so the timeout window counts from here and
        // not from when getFirmwareVersion is called.
        mStartTime = System.currentTimeMillis();
        mTimeOut = timeOut;
        registerReceiver(action);
    }

    public void registerReceiver(String action) {
        FtUtil.log_d(CLASS_NAME, "registerReceiver action = " + action);
        // One receiver is created and reused for later registrations until unRegisterReceiver
        // clears it.
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    FtUtil.log_d(CLASS_NAME, "onReceive = " + intent.getAction());

                    if (ACTION_RESPONSE_NFC_FIRMWARE.equalsIgnoreCase(intent.getAction())) {
                        String vendor = intent.getStringExtra(EXTRA_NFC_VENDOR);
                        String version = intent.getStringExtra(EXTRA_NFC_VERSION);
                        FtUtil.log_d(CLASS_NAME, "vendor = " + vendor, ", version = " + version);
                        // Vendor and version are joined with no separator, e.g. "AB" and "12" give
                        // "AB12"; a missing extra is joined as the text "null".
                        mFirmwareVersion = vendor + version;
                    } else if (ACTION_RESPONSE_WIFI_FIRMWARE.equalsIgnoreCase(intent.getAction())) {
                        String version = intent.getStringExtra(EXTRA_WIFI_VERSION);
                        FtUtil.log_d(CLASS_NAME, ", version = " + version);
                        mFirmwareVersion = version;
                    } else if (ACTION_NFC_TEST_RESPONSE.equalsIgnoreCase(intent.getAction())) {
                        int id = intent.getIntExtra(EXTRA_ID, -1);
                        if (id == CHECK_FIRMWARE_VERSION) {
                            String vendor = intent.getStringExtra(EXTRA_VENDOR);
                            String version = intent.getStringExtra(EXTRA_VERSION);
                            FtUtil.log_d(CLASS_NAME, "vendor = " + vendor, ", version = " + version);
                            mFirmwareVersion = vendor + version;
                        } else {
                            FtUtil.log_e(CLASS_NAME, "Unknown ID: " + intent.getIntExtra(EXTRA_ID, -1));
                        }
                    }

                    // Set to "N" only when nothing has been stored yet, so an unmatched action
                    // keeps any value from an earlier reply.
                    if (mFirmwareVersion == null)
                        mFirmwareVersion = "N";

                    // Without a listener the value is still stored for getFirmwareVersion to
                    // return.
                    if (mFirmwareListener == null) {
                        FtUtil.log_w(CLASS_NAME, "onReceive = mFirmwareListener is null");
                        return;
                    } else {
                        FtUtil.log_d(CLASS_NAME, "return = " + mFirmwareVersion);
                        mFirmwareListener.onUpdateResult(mFirmwareVersion);
                    }
                }
            };
        }

        mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(action));
    }

    public void unRegisterReceiver() {
        FtUtil.log_d(CLASS_NAME, "unRegisterReceiver");
        // A second call only logs a warning, since the first one cleared the field.
        if (mBroadcastReceiver == null) {
            FtUtil.log_w(CLASS_NAME, "unRegisterReceiver = mBroadcastReceiver is null");
            return;
        }

        mContext.unregisterReceiver(mBroadcastReceiver);
        mBroadcastReceiver = null;
    }

    public void sendRequest(String action) {
        FtUtil.log_d(CLASS_NAME, "sendRequest = " + action);
        Intent intent = new Intent(action);
        // setFlags replaces any flags already set on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Sends the caller's package under the plain key "package", while the Intent overload
        // below uses EXTRA_PACKAGE.
        intent.putExtra("package", mContext.getPackageName());

        mContext.sendBroadcast(intent);
    }

    /**
     * Changes the intent the caller passes in by setting its flags and adding the package extra.
     */
    public void sendRequest(Intent intent) {
        FtUtil.log_d(CLASS_NAME, "sendRequest = " + intent.getAction());

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_PACKAGE, mContext.getPackageName());

        mContext.sendBroadcast(intent);
    }

    /**
     * Polls every 100 ms until a value arrives or the window from registration ends. With a 3000
     * ms timeout and no reply it returns "N" about 3 s after registration; if the window has
     * already passed, it checks once and returns.
     */
    public String getFirmwareVersion() {
        if (mStartTime == -1 || mTimeOut == -1) {
            FtUtil.log_d(CLASS_NAME, "getFirmwareVersion not setted Time out return = " + mFirmwareVersion);
            return mFirmwareVersion;
        }

        while (mFirmwareVersion == null) {
            if (System.currentTimeMillis() - mStartTime >= mTimeOut) {
                break;
            }

            FtUtil.Sleep.sleep(100);
        }

        // Empty text or the literal "null" is also reported as "N".
        if (mFirmwareVersion == null || mFirmwareVersion.isEmpty() || "null".equalsIgnoreCase(mFirmwareVersion))
            mFirmwareVersion = "N";

        return mFirmwareVersion;
    }

    @Deprecated
    public void setListener(FirmwareListener firmwareListener) {
        // The argument is logged through toString, so a null listener throws here.
        FtUtil.log_w(CLASS_NAME, "setListener", firmwareListener.toString());
        mFirmwareListener = firmwareListener;
    }

    /**
     * Receives the stored value, "N" when the reply had nothing usable, on the thread that
     * delivers the broadcast.
     */
    public interface FirmwareListener {
        void onUpdateResult(String version);
    }
}
