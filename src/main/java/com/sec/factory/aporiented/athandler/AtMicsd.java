/*
 * Handles the MICSD factory command by checking the argument count and then returning the string
 * from ModuleDFT.DftMicsd(). It returns no response when automation test option 1 is set.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import com.sec.factory.dummy.FactoryTest;

import com.sec.factory.modules.ModuleDFT;

public class AtMicsd extends AtCommandHandler {

    public AtMicsd(Context context) {
        super(context);
        CMD_NAME = "MICSD";
        CLASS_NAME = "AtMicsd";
        NUM_ARGS = 0;
    }

    @Override
    public synchronized String handleCommand(String[] argu) {
        String resData = null;

        // No arguments are expected, but while STAGE_PARALLEL is set one extra argument is
        // allowed, so the allowed count is 0 or 1.
        if (argu.length != (STAGE_PARALLEL? NUM_ARGS+1 : NUM_ARGS)) {
            resData = "wrong";
        } else if (FactoryTest.checkAutomationTestOption(context, 1)) {
            // Automation test mode: no response
            resData = null;
        } else {
            // The result type is set to 10 only for command type 0. Other types keep whatever
            // result type they already had.
            if (getCmdType() == 0) {
                setResultType(10);
            }
            resData = ModuleDFT.instance(context).DftMicsd();
        }
        return resData;
    }
}
