/*
 * Answers the HEADINFO command with the device serial number, read through Build.getSerial on
 * Android P and later, or an NA response when the serial is null or empty.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.os.Build;

import com.sec.factory.support.FtUtil;

public class AtHeadinfo extends AtCommandHandler {

    private Context mContext = null;

    public AtHeadinfo(Context context) {
        super(context);

        mContext = context;

        CMD_NAME = "HEADINFO";
        CLASS_NAME = "AtHeadinfo";
        NUM_ARGS = 2;
    }

    @Override
    public synchronized String handleCommand(String argv[]) {
        String sRet = null;

        // Below Android P, or when checkArgu rejects the arguments "1","2", sRet is never assigned
        // and the method returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            FtUtil.log_i(CLASS_NAME, "Read serial no", "Return serial no by FactoryApp");
            if (checkArgu(argv, new String[]{"1", "2"})) {
                String serial = Build.getSerial();
                if (serial == null || "".equals(serial))
                    sRet = responseNA();
                else
                    sRet = responseString(argv[0], serial.toString());
            }
        }

        return sRet;
    }
}
