/*
 * Turns the TOUCH command into simulated touch input: cmds[0] and cmds[1] go to mModuleDFT, and
 * cmds[2] picks down, up, move or long press for codes 0 to 3.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import com.sec.factory.dummy.FactoryTest;

public class AtTouch extends AtCommandHandler {

    public AtTouch(Context context) {
        super(context);
        CMD_NAME = "TOUCH";
        CLASS_NAME = "AtTouch";
        NUM_ARGS = 3;
    }

    @Override
    public synchronized String handleCommand(String[] cmds) {

        if (cmds.length != (STAGE_PARALLEL ? NUM_ARGS+1 : NUM_ARGS)) {
            return "wrong";
        }

        // With automation test option 1 enabled, the command sends no event and returns null.
        if (FactoryTest.checkAutomationTestOption(context, 1) == true) {
            return null;
        }
        if (cmds[2].equals("0")) {
            mModuleDFT.DftTouchDown(cmds[0], cmds[1]);
        } else if (cmds[2].equals("1")) {
            mModuleDFT.DftTouchUp(cmds[0], cmds[1]);
        } else if (cmds[2].equals("2")) {
            mModuleDFT.DftTouchMove(cmds[0], cmds[1]);
        } else if (cmds[2].equals("3")) {
            mModuleDFT.DftTouchLong(cmds[0], cmds[1]);
        }

        // An unrecognised action code also ends here with OK, without any event sent.
        return "OK\r\n";
    }
}
