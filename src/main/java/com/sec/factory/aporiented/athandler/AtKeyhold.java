package com.sec.factory.aporiented.athandler;

import android.content.Context;
import com.sec.factory.dummy.FactoryTest;

/**
 * "AT+KEYHOLD=<key>,1" presses the key and holds it down, "AT+KEYHOLD=<key>,0" releases it.
 */
public class AtKeyhold extends AtCommandHandler {
    public AtKeyhold(Context context) {
        super(context);

        CMD_NAME = "KEYHOLD";
        CLASS_NAME = "AtKeyhold";
        NUM_ARGS = 2;
    }

    @Override
    public synchronized String handleCommand(String[] argv) {
        if (argv.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return "wrong";
        }
        // As AT+KEY: with automation test option 1 set, no key is injected and null is returned.
        if (FactoryTest.checkAutomationTestOption(context, 1)) {
            return null;
        }
        if (argv[1].equals("1")) {
            mModuleDFT.DftKeyHold(argv[0], true);
        } else if (argv[1].equals("0")) {
            mModuleDFT.DftKeyHold(argv[0], false);
        }
        return "OK\r\n";
    }
}
