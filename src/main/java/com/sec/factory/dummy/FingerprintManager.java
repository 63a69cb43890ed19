package com.sec.factory.dummy;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.sec.xmldata.support.Support;

public class FingerprintManager implements IBinder.DeathRecipient {
    public static final int SECURITY_LEVEL_REGULAR = 1;
    /** The sensor behind the service, under the device root. */
    private static final String SENSOR = "/data/fingerprint/";
    private static final int TEST_NORMALSCAN = 100103;
    private static final int TEST_SNR_ORG = 100106;
    private static final int TEST_SNR_FINAL = 100107;
    private static final int EVT_SCRIPT_START = 0x11000003;
    private static final int EVT_SCRIPT_END = 0x11000004;
    private static final int EVT_PUT_FINGER = 0x11000005;
    private static FingerprintManager sInstance = null;

    private IFingerprintClient mClient;
    private IBinder mToken;
    private int mRun;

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
     * The one manager, made on first use. The nested lock uses the same monitor as the method and
     * is reentrant.
     */
    public static synchronized FingerprintManager getInstance(android.content.Context context, int requestedLevel) {
        FingerprintManager fingerprintManager;
        synchronized (FingerprintManager.class) {
            if (sInstance == null) {
                sInstance = new FingerprintManager(context);
            }
            fingerprintManager = sInstance;
        }
        return fingerprintManager;
    }

    private FingerprintManager(android.content.Context context) {

    }

    /**
     * Reports ready whatever the sensor.
     */
    public boolean isSensorReady() {
        return true;
    }

    public String getDaemonVersion() {
        return null;
    }

    /**
     * One client at a time: a new one replaces the last. Its handle is the token that cancel and
     * unregisterClient take.
     */
    public synchronized IBinder registerClient(IFingerprintClient client, Bundle clientSpec) {
        mClient = client;
        mToken = new Binder();
        return mToken;
    }

    public synchronized boolean unregisterClient(IBinder handle) {
        if (handle == null || handle != mToken) {
            return false;
        }
        mClient = null;
        mToken = null;
        mRun++;
        return true;
    }

    /**
     * The enrolled ids, one a line of the sensor's users file; null when there is no sensor.
     */
    public String[] getUserIdList() {
        String users = Support.Kernel.readAllFromPath(SENSOR + "users", true);
        if (users == null) {
            return null;
        }
        return users.trim().isEmpty() ? new String[0] : users.trim().split("\n");
    }

    public String getSensorInfo() {
        return Support.Kernel.readAllFromPath(SENSOR + "sensor_info", true);
    }

    /**
     * Stops the running sensor test: it reports nothing more.
     */
    public synchronized boolean cancel(IBinder token) {
        if (token == null || token != mToken) {
            return false;
        }
        mRun++;
        return true;
    }

    /**
     * Runs a factory sensor test on its own thread and reports to the registered client: the
     * normal scan and the final SNR capture write the lines the sensor measures (test_<command>)
     * to their log and end the script; the SNR original capture asks for the finger and waits to
     * be cancelled.
     */
    public int verifySensorState(final int command, int arg1, int arg2, int arg3, int arg4) {
        final String log = command == TEST_NORMALSCAN ? "/data/egis_sensor_test_NS.log"
                : command == TEST_SNR_FINAL ? "/data/egis_sensor_test_SNR.log" : null;
        final IFingerprintClient client;
        final int run;
        synchronized (this) {
            client = mClient;
            if (client == null || (log == null && command != TEST_SNR_ORG)) {
                return -1;
            }
            run = ++mRun;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!send(client, run, EVT_SCRIPT_START)) {
                    return;
                }
                if (log == null) {
                    send(client, run, EVT_PUT_FINGER);
                    return;
                }
                String measured = Support.Kernel.readAllFromPath(SENSOR + "test_" + command, true);
                Support.Kernel.writeToPath(log, measured == null ? "" : measured);
                send(client, run, EVT_SCRIPT_END);
            }
        });
        thread.setDaemon(true);
        thread.start();
        return 0;
    }

    private boolean send(IFingerprintClient client, int run, int eventId) {
        synchronized (this) {
            if (run != mRun) {
                return false;
            }
        }
        try {
            client.onFingerprintEvent(new FingerprintEvent(eventId));
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    public int request(int type, int param) {
        return 0;
    }

    @Override
    public void binderDied() {
    }
}
