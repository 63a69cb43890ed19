package com.vellavio.fingerprint;

import android.content.Context;

import com.sec.xmldata.support.Support;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * Stand-in for the fingerprint sensor vendor's SDK (Fingerprint) and the daemon behind it. The
 * sensor is the folder /data/vellavio under the device root: sensor_info (key=value lines), users
 * (enrolled ids, one a line) and script_<id>, the lines that test script measures. A swipe sensor
 * (chip RAPTOR) answers the info request with a SensorInfo and logs to the validity log, a touch
 * sensor with a DeviceInfo and logs to SynSnsrTest.log. Requests run on their own thread and
 * report through the caller's listener.
 */
public class Fingerprint extends FingerprintCore {
    private static final String SENSOR = "/data/vellavio/";
    private static final int REQUEST_SENSOR_TEST = 11;
    private static final int REQUEST_SENSOR_INFO = 12;
    private static final int NOTIFY_CONTINUE = 1;

    private final EventListener mListener;
    private final Object mLock = new Object();
    private boolean mWaiting;
    private boolean mContinued;
    private boolean mCancelled;

    public Fingerprint(Context context, EventListener listener) {
        mListener = listener;
    }

    /**
     * 0 when the sensor is there, -1 when it is not.
     */
    public int getSensorStatus() {
        return Support.Kernel.isExistFilePath(SENSOR + "sensor_info") ? 0 : -1;
    }

    public int getUserList(VcsStringArray userList) {
        String users = Support.Kernel.readAllFromPath(SENSOR + "users", true);
        if (users == null) {
            return -1;
        }
        userList.strlist = users.trim().isEmpty() ? new String[0] : users.trim().split("\n");
        return 0;
    }

    public int request(int command, final Object data) {
        if (getSensorStatus() != 0
                || (command != REQUEST_SENSOR_INFO && !(command == REQUEST_SENSOR_TEST && data instanceof SensorTest))) {
            return -1;
        }
        final boolean swipe = "RAPTOR".equalsIgnoreCase(Support.Kernel.read("FINGERPRINT_CHIP_NAME", true));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (data instanceof SensorTest) {
                    runScript((SensorTest) data, swipe);
                } else {
                    sendSensorInfo(swipe);
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return 0;
    }

    /**
     * Continues a script that waits for something to be put on or taken off the sensor.
     */
    public int notify(int command, Object data) {
        synchronized (mLock) {
            if (command != NOTIFY_CONTINUE || !mWaiting) {
                return -1;
            }
            mContinued = true;
            mLock.notifyAll();
            return 0;
        }
    }

    public int cancel() {
        synchronized (mLock) {
            mCancelled = true;
            mLock.notifyAll();
        }
        return 0;
    }

    public void cleanUp() {
        cancel();
    }

    private void sendSensorInfo(boolean swipe) {
        Properties info = new Properties();
        try {
            info.load(new StringReader(Support.Kernel.readAllFromPath(SENSOR + "sensor_info", true)));
        } catch (IOException | NullPointerException e) {
            return;
        }
        if (swipe) {
            SensorInfo sensorInfo = new SensorInfo();
            sensorInfo.flexId = Integer.parseInt(info.getProperty("flexId", "0"));
            sensorInfo.productId = Integer.parseInt(info.getProperty("productId", "0"));
            sensorInfo.fwVersion = info.getProperty("fwVersion", "");
            send(428, sensorInfo);
        } else {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.testInfo = Byte.parseByte(info.getProperty("testInfo", "0"));
            deviceInfo.flexId = Integer.parseInt(info.getProperty("flexId", "0"));
            deviceInfo.productId = Integer.parseInt(info.getProperty("productId", "0"));
            deviceInfo.fwVersion = info.getProperty("fwVersion", "");
            send(405, deviceInfo);
        }
    }

    /**
     * Script start, a put and a remove prompt when the script needs something on the sensor (each
     * waits for the caller's continue), then the measured lines go to the log (emptied for a
     * script the sensor does not have) and the script ends.
     */
    private void runScript(SensorTest test, boolean swipe) {
        String log = swipe ? "/data/validity/ValiditySnsrTest.log" : "/data/SynSnsrTest.log";
        send(2001, null);
        for (int prompt : prompts(test.scriptId)) {
            if (!prompt(prompt)) {
                return;
            }
        }
        String measured = Support.Kernel.readAllFromPath(SENSOR + "script_" + test.scriptId, true);
        Support.Kernel.mkDir(log.substring(0, log.lastIndexOf('/')));
        Support.Kernel.writeToPath(log, measured == null ? "" : measured);
        synchronized (mLock) {
            if (mCancelled) {
                return;
            }
        }
        send(2004, null);
    }

    private static int[] prompts(int scriptId) {
        switch (scriptId) {
            case 6010: // SNR: stimulus
                return new int[] {2025, 2026};
            case 2067: case 2077: case 2087: // stimulus stamp
                return new int[] {2028, 2029};
            case 2078: case 2088: // term block
                return new int[] {2023, 2024};
            default:
                return new int[0];
        }
    }

    private boolean prompt(int eventId) {
        synchronized (mLock) {
            mWaiting = true;
            mContinued = false;
        }
        send(eventId, null);
        synchronized (mLock) {
            try {
                while (!mContinued && !mCancelled) {
                    mLock.wait();
                }
            } catch (InterruptedException e) {
                return false;
            } finally {
                mWaiting = false;
            }
            return mContinued && !mCancelled;
        }
    }

    private void send(int eventId, Object data) {
        mListener.onEvent(new FingerprintEvent(eventId, data));
    }
}
