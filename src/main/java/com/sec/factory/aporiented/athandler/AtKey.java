/*
 * Handles the KEY command by passing its single argument to mModuleDFT.DftKey and replying
 * "OK\r\n", unless the argument count is wrong or the automation test option check passes.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import com.sec.factory.dummy.FactoryTest;

public class AtKey extends AtCommandHandler {
    public AtKey(Context context) {
        super(context);

        CMD_NAME = "KEY";
        CLASS_NAME = "AtKey";
        NUM_ARGS = 1;
    }

    @Override
    public synchronized String handleCommand(String[] argv) {
        int tempNum = NUM_ARGS;
        if (STAGE_PARALLEL) {
            tempNum = NUM_ARGS + 1;
        }
        // With STAGE_PARALLEL set, one extra argument is expected; any other count returns the
        // literal "wrong" rather than a responseNA reply.
        if (argv.length != tempNum) {
            return "wrong";
        } else {
            if(FactoryTest.checkAutomationTestOption(context,1)){
                // When automation option 1 is set, DftKey is skipped and the reply is null.
                return null;
            }else
            {
                mModuleDFT.DftKey(argv[0]);
                return "OK\r\n";
            }
        }
    }
}
