package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.io.File;

/**
 * Handles AT+IMEMTEST: 1,0 tests the internal storage (primary volume). It must be mounted, and a
 * file written there must read back the same; OK or NG.
 */
public class AtImemtest extends AtCommandHandler {
    private final int mStorage;

    public AtImemtest(Context context) {
        this(context, "IMEMTEST", "AtImemtest", 0);
    }

    /**
     * The same test on another volume (ModuleDevice's storage type).
     */
    protected AtImemtest(Context context, String cmdName, String className, int storage) {
        super(context);
        CMD_NAME = cmdName;
        CLASS_NAME = className;
        NUM_ARGS = 2;
        mStorage = storage;
    }

    @Override
    public synchronized String handleCommand(String[] argu) {
        String result;

        if (argu.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        if (checkArgu(argu, new String[] {"1", "0"})) {
            boolean pass = false;
            if (mModuleDevice.isMountedStorage(mStorage)) {
                File file = new File(mModuleDevice.getStoragePath(mStorage), CMD_NAME + ".txt");
                String data = CMD_NAME + System.currentTimeMillis();
                pass = Support.Kernel.writeToPath(file.getPath(), data)
                        && data.equals(Support.Kernel.readFromPath(file.getPath(), true));
                file.delete();
            }
            FtUtil.log_d(CLASS_NAME, "handleCommand", "pass : " + pass);
            result = pass ? responseOK(argu[0]) : responseNG(argu[0]);
        } else {
            result = responseNA();
        }
        return result;
    }
}
