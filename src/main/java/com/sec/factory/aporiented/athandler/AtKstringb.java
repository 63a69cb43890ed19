/*
 * Handles the KSTRINGB command, a two-argument dispatcher in which the pair of values picks one
 * action on mModuleCommon: reading or writing the key string block state, or writing or reading
 * the factory mode value. The argument count is checked first, then each known pair is tried in
 * turn through checkArgu, and the first pair that matches returns. A pair that matches nothing is
 * logged and answered with responseNA. Write actions reply with responseOK or responseNG depending
 * on their boolean result, read actions wrap the returned string with responseString, and every
 * reply is keyed by argv[0].
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.support.FtUtil;

public class AtKstringb extends AtCommandHandler {
    public AtKstringb(Context context) {
        super(context);
        CMD_NAME = "KSTRINGB";
        CLASS_NAME = "AtKstringb";
        NUM_ARGS = 2;
    }

    @Override
    public synchronized String handleCommand(String[] argv) {
        int tempNum = NUM_ARGS;
        if (STAGE_PARALLEL) {
            tempNum = NUM_ARGS + 1;
        }
        // Under STAGE_PARALLEL the expected count rises from 2 to 3, so a request with only two
        // arguments gets responseNA.
        if (argv.length != tempNum) {
            return responseNA();
        }

        if (checkArgu(argv, new String[] {
                "1", "0"
        })) {
            // read key string block value
            String tempValue = mModuleCommon.readKeyStringBlock();
            FtUtil.log_d(CLASS_NAME, "handleCommand",
                    FtUtil.setMspSeqMessage(3, CMD_NAME + "=1,0", "Read Keystring Block Status"));
            return responseString(argv[0], tempValue);
        }

        if (checkArgu(argv, new String[] {
                "0", "1"
        })) {
            // key string block
            if (mModuleCommon.writeKeyStringBlock("ON")) {
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=0,1",
                                "Pass - Keystring Block ON"));
                return responseOK(argv[0]);
            } else {
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=0,1",
                                "Fail - Keystring Block ON"));
                return responseNG(argv[0]);
            }
        }

        // The unblock pair is honoured only when FtUtil.isFactoryBinary() is true. Otherwise this
        // block returns nothing, control falls through the remaining checks, none of which match
        // "0,0", and the method ends in the "NOT registerd index" log and responseNA.
        if (checkArgu(argv, new String[] {
                "0", "0"
        })) {
            // key string unblock
            if (FtUtil.isFactoryBinary()) {
                if (mModuleCommon.writeKeyStringBlock("OFF")) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3,
                            CMD_NAME + "=0,0", "Pass - Keystring Block OFF"));
                    return responseOK(argv[0]);
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3,
                            CMD_NAME + "=0,0", "Fail - Keystring Block OFF"));
                    return responseNG(argv[0]);
                }
            }
        }

        if (checkArgu(argv, new String[] {
                "0", "4"
        })) {
            // set factory mode
            if (mModuleCommon.writeFactoryMode("OFF")) {
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=0,4", "Pass - Set Factory Mode"));
                return responseOK(argv[0]);
            } else {
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=0,4", "Fail - Set Factory Mode"));
                return responseNG(argv[0]);
            }
        }

        if (checkArgu(argv, new String[] {
                "0", "5"
        })) {
            // set user mode
            if (mModuleCommon.writeFactoryMode("ON")) {
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=0,5", "Pass - Set User Mode"));

                // The OK reply is built before mModuleCommon.fsync runs, and the sync result is
                // only logged, so a failing sync still returns OK.
                String tempMessage = responseOK(argv[0]);

                //sync data
                int returnNum = 0;
                returnNum = mModuleCommon.fsync();
                FtUtil.log_d(CLASS_NAME, "DoShellCmd", "sync result is " + returnNum);

                return tempMessage;

            } else {
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=0,5", "Fail - Set User Mode"));
                return responseNG(argv[0]);
            }
        }

        if (checkArgu(argv, new String[] {
                "1", "2"
        })) {
            // get factory mode
            String sStatus = mModuleCommon.readFactoryMode();
            FtUtil.log_d(CLASS_NAME, "handleCommand",
                    FtUtil.setMspSeqMessage(3, CMD_NAME + "=1,2", "Read Factory Mode"));
            return responseString(argv[0], sStatus);
        }

        // Reached for any pair of values not listed above, and for "0,0" when the binary is not a
        // factory binary.
        FtUtil.log_d(CLASS_NAME, "handleCommand",
                FtUtil.setMspSeqMessage(3, CMD_NAME, "Fail - NOT registerd index"));
        return responseNA();
    }
}
