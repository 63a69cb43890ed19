/*
 * Reads and writes display window, hidden-hole and light-sensor color data through Support.Kernel
 * keys for an AT command with four arguments. Each argument tuple selects one key. Read branches
 * turn the raw value into a short answer such as an index character, a label or OK/NG, and write
 * branches report whether the write succeeded. Two branches answer NA unless FtUtil reports a
 * factory binary, and any tuple not listed also answers NA.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

public class AtWColorid extends AtCommandHandler {
    /**
     * Value written to TSK_LIGHT_DATA by the "2 0 1 0" command.
     */
    private static final String STRING_WRITE_DATA = "1";
    /**
     * Either of these three-byte patterns, or the text "NULL" in any case, means no window data is
     * present, and the answer is NG.
     */
    private static final String STRING_NO_OCTA_DATA_CASE_FIRST = "ff ff ff";
    private static final String STRING_NO_OCTA_DATA_CASE_SECOND = "00 00 00";

    public AtWColorid(Context context) {
        super(context);
        CMD_NAME = "WCOLORID";
        CLASS_NAME = "AtWColorid";
        NUM_ARGS = 4;
    }

    @Override
    public synchronized String handleCommand(String args[]) {
        String strRet = null;

        FtUtil.log_e(CLASS_NAME, "handleCommand", "cmd length : " + args.length);

        if (args.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            strRet = responseNA();
        } else if (checkArgu(args, new String[]{"1", "0", "0", "0"})) {
            String retVal = Support.Kernel.read("WINDOW_TYPE");
            if (retVal != null) {
                if (STRING_NO_OCTA_DATA_CASE_FIRST.equalsIgnoreCase(retVal) ||
                        STRING_NO_OCTA_DATA_CASE_SECOND.equalsIgnoreCase(retVal) ||
                        "NULL".equalsIgnoreCase(retVal)) { // string format is : "XX XX XX"
                    FtUtil.log_e(CLASS_NAME, "handleCommand", "Device was not equipped octa. So octa data was empty...");
                    strRet = responseNG(args[0]);
                } else {
                    // The second character of the value is the index; for example, "81 00 00"
                    // answers "1". The value must hold at least two characters.
                    String results = retVal.substring(1, 2);    // get only octa index
                    strRet = responseString(args[0], results);
                }
            } else {
                strRet = responseNG(args[0]);
            }

        } else if (checkArgu(args, new String[]{"1", "0", "0", "1"})) {
            // Same parsing as the branch above, applied to the second window-type key.
            String retVal = Support.Kernel.read("WINDOW_TYPE_2");
            if (retVal != null) {
                if (STRING_NO_OCTA_DATA_CASE_FIRST.equalsIgnoreCase(retVal) ||
                        STRING_NO_OCTA_DATA_CASE_SECOND.equalsIgnoreCase(retVal) ||
                        "NULL".equalsIgnoreCase(retVal)) { // string format is : "XX XX XX"
                    FtUtil.log_e(CLASS_NAME, "handleCommand", "Device was not equipped octa. So octa data was empty...");
                    strRet = responseNG(args[0]);
                } else {
                    String results = retVal.substring(1, 2);    // get only octa index
                    strRet = responseString(args[0], results);
                }
            } else {
                strRet = responseNG(args[0]);
            }
        } else if (checkArgu(args, new String[]{"1", "0", "1", "0"})) {
            String retVal = Support.Kernel.read("HIDDEN_HOLE_VER");
            // A null value answers a plain NG, while "0,0" is reported as NG_CS; any other value
            // is returned as read.
            if (retVal == null)
                strRet = responseNG(args[0]);
            else if ("0,0".equals(retVal))
                strRet = responseString(args[0], "NG_CS");
            else
                strRet = responseString(args[0], retVal);
        } else if (checkArgu(args, new String[]{"1", "0", "2", "0"})) {
            // The value is passed through unchanged.
            String retVal = Support.Kernel.read("TSK_LIGHT_VER");

            strRet = responseString(args[0], retVal);
        } else if (checkArgu(args, new String[]{"1", "1", "0", "0"})) {
            String retVal = Support.Kernel.read("WINDOW_TYPE");

            if (retVal != null && !"NULL".equalsIgnoreCase(retVal)) {
                // The first character is read as a hex digit: 0 to 7 gives the non-NONE label and
                // 8 to F gives NONE; for example, "81 00 00" yields 8 and so NONE. A null or
                // "NULL" value also answers NONE.
                String SUBType = retVal.substring(0, 1);
                boolean SamsungCover = (Integer.parseInt(SUBType, 16) < 8) ? true : false;
                if (!SamsungCover)
                    strRet = responseString(args[0], "NONE");
                else
                    strRet = responseString(args[0], "SAMSUNG");
            } else {
                strRet = responseString(args[0], "NONE");
            }
        } else if (checkArgu(args, new String[]{"1", "1", "1", "0"})) {
            String lcdType = mModuleCommon.readLcdType();
            if (lcdType != null) {
                // The seventh character of the LCD type is parsed as a decimal digit and taken
                // modulo 4: 0 or 1 answers P, 2 or 3 answers G; for example, '6' gives 2 and so G.
                // The string must be at least seven characters long.
                String result = lcdType.substring(6, 7);
                FtUtil.log_e(CLASS_NAME, "handleCommand", "result : " + result);

                switch (Integer.parseInt(result) % 4) {
                    case 0:
                    case 1:
                        strRet = responseString(args[0], "P");
                        break;
                    case 2:
                    case 3:
                        strRet = responseString(args[0], "G");
                        break;
                }
            } else {
                strRet = responseString(args[0], "NONE");
            }
        } else if (checkArgu(args, new String[]{"2", "0", "0", "0"})) {
            // Only "TRUE", in any case, answers OK; any other value, including null, answers NG.
            if (FtUtil.isFactoryBinary()) {
                String retVal = Support.Kernel.read("HIDDEN_HOLE_DATA");
                if ("TRUE".equalsIgnoreCase(retVal))
                    strRet = responseOK(args[0]);
                else
                    strRet = responseNG(args[0]);
            } else {
                strRet = responseNA();
            }

        } else if (checkArgu(args, new String[]{"2", "0", "1", "0"})) {
            if (FtUtil.isFactoryBinary()) {
                boolean result = Support.Kernel.write("TSK_LIGHT_DATA", STRING_WRITE_DATA);
                strRet = result ? responseOK(args[0]) : responseNG(args[0]);
            } else {
                strRet = responseNA();
            }
        } else if (checkArgu(args, new String[]{"2", "0", "2"})) {
            // Quotes are stripped and the payload is split on '_'. "V_12" writes 12 to
            // HIDDEN_HOLE_VER, and any other prefix, such as "3_5", writes 5 to HIDDEN_HOLE_DATA.
            // The payload needs at least one underscore.
            String[] o = args[3].replaceAll("\"", "").split("_");
            if ("V".equalsIgnoreCase(o[0])) { // check version
                FtUtil.log_e(CLASS_NAME, "handleCommand", "Version[" + o[0] + "] : " + o[1]);
                boolean result = Support.Kernel.write("HIDDEN_HOLE_VER", o[1]);
                strRet = (result) ? responseOK(args[0]) : responseNG(args[0]);
            } else {
                FtUtil.log_e(CLASS_NAME, "handleCommand", "Index[" + o[0] + "] : " + o[1]);
                boolean result = Support.Kernel.write("HIDDEN_HOLE_DATA", o[1]);
                strRet = (result) ? responseOK(args[0]) : responseNG(args[0]);
            }
        } else if (checkArgu(args, new String[]{"2", "0", "3"})) {
            // The quote-stripped payload is written as is, with OK or NG following the write
            // result.
            boolean result = Support.Kernel.write("TSK_LIGHT_WRITE_DATA", args[3].replaceAll("\"", ""));
            strRet = result ? responseOK(args[0]) : responseNG(args[0]);
        } else if (checkArgu(args, new String[]{"3", "0", "0", "0"})) {
            // The two compare keys use different success tokens, "TRUE" here and "OK" below, both
            // matched in any case; anything else, including null, answers NG.
            String retVal = Support.Kernel.read("COMPARE_HIDDEN_HOLE_OCTA_COLOR");
            strRet = "TRUE".equalsIgnoreCase(retVal) ? responseOK(args[0]) : responseNG(args[0]);
        } else if (checkArgu(args, new String[]{"3", "0", "1", "0"})) {
            String retVal = Support.Kernel.read("COMPARE_TSK_LIGHT_OCTA_COLOR");
            strRet = "OK".equalsIgnoreCase(retVal) ? responseOK(args[0]) : responseNG(args[0]);
        } else {
            strRet = responseNA();
        }
        return strRet;
    }
}
