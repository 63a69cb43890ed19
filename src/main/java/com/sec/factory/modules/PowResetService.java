/*
 * Reboots or powers off the device for a factory test on request. onStartCommand reads the cmd
 * extra and posts a message to a single handler. For REBOOT the handler polls a kernel node up to
 * 60 times at 500 ms intervals and reboots through ModulePower once the node reads as open; if it
 * never does, it shows a failure popup. For POWEROFF it waits a delay taken from the start intent,
 * then asks the power manager to shut down. The static ModulePower is created in onCreate and
 * cleared in onDestroy, which also drops pending messages.
 */
package com.sec.factory.modules;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.IPowerManager;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.sec.factory.app.ui.UIFailPopup;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

public class PowResetService extends Service {

    private static final String CLASS_NAME = "PowResetService";
    /**
     * Shared across instances: onCreate only creates it when null.
     */
    protected static ModulePower mModulePower = null;
    protected Context mContext;
    boolean mChecked = false;
    /**
     * Maximum RID polls; with POLLING_INTERVAL in ms, about 30 seconds in total.
     */
    int POLLING_TIME = 60;
    int POLLING_INTERVAL = 500;
    int mTestCount = 0;

    int mPowerOffDelay = 0;
    int limitedPowerOffDelay = 0;

    static final int WHAT_RID_CHECK = 0;
    static final int WHAT_DELAY_POWER_OFF = 1;

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_RID_CHECK) {
                // Each message makes one check and reposts itself until the node opens or 60
                // checks fail; the counter resets only on the failure path.
                if (mTestCount < POLLING_TIME) {
                    mTestCount++;
                    mChecked = isCheckRidOpen();

                    if (mChecked == true) {
                        mModulePower.reboot((byte) 0);
                    } else {
                        this.sendEmptyMessageDelayed(WHAT_RID_CHECK, POLLING_INTERVAL);
                    }
                } else {
                    mTestCount = 0;
                    this.removeMessages(WHAT_RID_CHECK);

                    // After the last failed poll, UIFailPopup shows the reason; NEW_TASK is needed
                    // because the application context starts it, not an activity.
                    Intent intent = new Intent(mContext, UIFailPopup.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("data", "ID Open is not detected!");
                    mContext.startActivity(intent);
                }
            } else if (msg.what == WHAT_DELAY_POWER_OFF) {
                try {
                    // The delay extra is multiplied by 1000 and capped: 5 gives 5000, while 1000
                    // or more gives 1000000. The sleep runs inside handleMessage, before the
                    // shutdown call.
                    if (mPowerOffDelay >= 1000) {
                            limitedPowerOffDelay = 1000000;
                    } else {
                            limitedPowerOffDelay = mPowerOffDelay * 1000;
                    }
                    FtUtil.Sleep.sleep(limitedPowerOffDelay);
                    IPowerManager pm = IPowerManager.Stub.asInterface(ServiceManager.getService(Context.POWER_SERVICE));
                    try {
                        FtUtil.log_d(CLASS_NAME, "shutdown start");
                        // Shutdown goes straight to the power manager binder with a fixed reason
                        // string.
                        pm.shutdown(false, "[FactoryTest] powreset 0,1", false);
                        FtUtil.log_d(CLASS_NAME, "shutdown end");
                    } catch (RemoteException e) {
                        FtUtil.log_e(e);
                    }
                } catch (Exception e) {
                    FtUtil.log_e(e);
                }
            }
        }
    };

    public void initRebootStart() {
        mHandler.sendEmptyMessage(WHAT_RID_CHECK);
    }

    public void initPowerOffStart() {
        mHandler.sendEmptyMessage(WHAT_DELAY_POWER_OFF);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String cmd = intent != null ? intent.getStringExtra("cmd") : null;
        FtUtil.log_d(CLASS_NAME, "cmd = " + cmd);
        // Commands other than REBOOT and POWEROFF, and a start without one, are ignored.
        if ("REBOOT".equalsIgnoreCase(cmd)) {
            initRebootStart();
        } else if ("POWEROFF".equalsIgnoreCase(cmd)) {
            // A missing delay extra means 0, so shutdown is requested at once.
            mPowerOffDelay = intent.getIntExtra("delay", 0);
            FtUtil.log_d(CLASS_NAME, "mPowerOffDelay = " + mPowerOffDelay);
            initPowerOffStart();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FtUtil.log_d(CLASS_NAME, "onCreate");
        mContext = this.getApplicationContext();
        mModulePower = (mModulePower == null) ? ModulePower.instance(mContext) : mModulePower;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mModulePower = null;
        mHandler.removeMessages(WHAT_RID_CHECK);
        mHandler.removeMessages(WHAT_DELAY_POWER_OFF);
    }

    boolean isCheckRidOpen(){

        // Reads CCIC_RID when that node exists and accepts 7; otherwise it falls back to
        // ANYWAY_JIG and accepts 1f. Both checks ignore case.
        if(Support.Kernel.isExistFile("CCIC_RID")){
            if("7".equalsIgnoreCase(Support.Kernel.read("CCIC_RID")))
                return true;

        } else { //no CCIC_RID node, check ANYWAY jig
               if( "1f".equalsIgnoreCase(Support.Kernel.read("ANYWAY_JIG")) ) {
                return true;
            }
        }

        return false;
    }
}
