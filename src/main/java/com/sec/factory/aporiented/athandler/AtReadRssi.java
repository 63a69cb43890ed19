/*
 * Answers READRSSI with the latest cellular signal level. The constructor starts a listener that
 * keeps mSignalLevel updated from telephony callbacks on a background thread. handleCommand only
 * reads that cached level. Before the first callback arrives, the level stays 0 and is reported as
 * no service.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.sec.factory.support.FtUtil;

public class AtReadRssi extends AtCommandHandler {
    private Context mContext;
    /**
     * Volatile because the listener thread writes it while handleCommand reads it on the command
     * thread.
     */
    private volatile int mSignalLevel;
    private TelephonyManager mTelePhony = null;

    public AtReadRssi(Context context) {
        super(context);
        this.CMD_NAME = "READRSSI";
        this.CLASS_NAME = "AtReadRssi";
        this.NUM_ARGS = 3;
        this.mContext = context;
        this.mSignalLevel = 0;
        this.mTelePhony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Listen for signal strength changes on a looper thread of its own
        new Thread(new Runnable() {
            public void run() {
                // The listener needs a Looper on this thread to receive callbacks; Looper.loop
                // then keeps the thread alive to deliver them.
                Looper.prepare();
                AtReadRssi.this.mTelePhony.listen(new PhoneStateListener() {
                    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                        AtReadRssi.this.mSignalLevel = signalStrength.getLevel();
                    }
                }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                Looper.loop();
            }
        }).start();
    }

    public synchronized String handleCommand(String[] args) {
        String strResponse = null;
        int numArgs = this.NUM_ARGS;
        if (STAGE_PARALLEL) {
            numArgs++;
        }
        if (args.length != numArgs) {
            // A wrong argument count, like a non-matching argument pattern, gives null rather than
            // an NA reply.
            return null;
        }
        if (checkArgu(args, new String[]{"1", "2", "0"})) {
            FtUtil.log_d(this.CLASS_NAME, "handleCommand", "mSignalLevel : " + this.mSignalLevel);
            // getLevel ranges from 0 to 4; 0 is reported as "NO_SVC", and a level of 3 is sent as
            // "3".
            if (this.mSignalLevel == 0) {
                strResponse = responseString(args[0], "NO_SVC");
            } else {
                strResponse = responseString(args[0], Integer.toString(this.mSignalLevel));
            }
        }
        return strResponse;
    }
}
