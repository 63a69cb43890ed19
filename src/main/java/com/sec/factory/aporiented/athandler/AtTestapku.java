/*
 * Answers the TESTAPKU command by reporting whether one fixed package is installed. handleCommand
 * checks the argument count and accepts only the pattern 1,0,1, then relies on checkIsInstalled,
 * which queries the package manager and treats a failed lookup as absence, answering APK or NONE.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.sec.factory.support.FtUtil;

public class AtTestapku extends AtCommandHandler {

    private Context mContext;

    public AtTestapku(Context context) {
        super(context);
        CMD_NAME = "TESTAPKU";
        CLASS_NAME = "AtTestapku";

        NUM_ARGS = 3;
        mContext = context;
    }

    @Override
    public synchronized String handleCommand(String[] cmds) {
        // With STAGE_PARALLEL set the command carries one extra argument, so four entries are
        // expected instead of three.
        if (cmds.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        // Reports whether the retail agent package is installed
        if (checkArgu(cmds, new String[] {"1", "0", "1"})) {
            if (checkIsInstalled("com.samsung.rms.retailagent.global"))
                return responseString(cmds[0], "APK");
            else
                return responseString(cmds[0], "NONE");
        }
        return responseNA();
    }

    public boolean checkIsInstalled(String packageName) {
        boolean isInstalled;
        try {
            ApplicationInfo info = mContext.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_META_DATA).applicationInfo;
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            FtUtil.log_e(e);
            isInstalled = false;
        }
        return isInstalled;
    }
}
