/*
 * Turns lines of AT command text into calls on registered handlers and writes their results
 * through a ResponseWriter. registerAllHandler must run before process, filling a map keyed by
 * upper-case command name; the camera, display and LED test handlers are added only when the
 * factory app is running. process splits a line on ";" and hands each piece to runCmd. runCmd
 * takes the name before "=" or "?", looks it up, and passes the arguments from splitArgu to the
 * handler. Unknown names are answered with "NA".
 */
package com.sec.factory.aporiented;

import android.content.Context;
import com.sec.factory.dummy.FactoryTest;

import com.sec.factory.aporiented.athandler.AtCametest;
import com.sec.factory.aporiented.athandler.AtCommandHandler;
import com.sec.factory.aporiented.athandler.AtDebugLvC;
import com.sec.factory.aporiented.athandler.AtDisptest;
import com.sec.factory.aporiented.athandler.AtLedlampt;
import com.sec.factory.aporiented.athandler.AtNcamtest;
import com.sec.factory.aporiented.athandler.AtScampara;
import com.sec.factory.aporiented.athandler.AtSysdump;
import com.sec.factory.support.FtUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class UsbAtParser {
    public static final String CLASS_NAME = "UsbAtParser";
    public static final String RESPONSE_NA = "NA";
    /**
     * Keys are upper-case names including the "AT+" prefix; runCmd upper-cases with Locale.ENGLISH
     * before lookup, so lower-case input still matches.
     */
    protected final HashMap<String, AtCommandHandler> atHandlers =
            new HashMap<>();
    ResponseWriter mWriter;

    public void registerAllHandler(Context context, ResponseWriter writer) {
        FtUtil.log_d(CLASS_NAME, "registerAllHandler", "Register AT command handler");

        mWriter = writer;

        atHandlers.put("AT+SYSDUMP", new AtSysdump(context, writer));
        atHandlers.put("AT+DEBUGLVC", new AtDebugLvC(context, writer, 1));

        // Without the factory app these five commands are not registered and are answered with
        // "NA".
        if (FactoryTest.isRunningFactoryApp()) {
            atHandlers.put("AT+CAMETEST", new AtCametest(context, writer, 1));
            atHandlers.put("AT+SCAMPARA", new AtScampara(context, writer, 1));
            atHandlers.put("AT+DISPTEST", new AtDisptest(context, writer, 1));
            atHandlers.put("AT+LEDLAMPT", new AtLedlampt(context, 1));
            atHandlers.put("AT+NCAMTEST", new AtNcamtest(context, writer, 1));
        }
    }

    public boolean process(String incomingCmd, ResponseWriter oh) {
        FtUtil.log_d(CLASS_NAME, "process", incomingCmd);

        try {
            // Null or empty input returns false without writing any response.
            if (incomingCmd == null || (incomingCmd != null && incomingCmd.length() < 1)) {
                return false;
            }

            // Example: "AT+SYSDUMP=1;AT+DEBUGLVC=0" gives two runCmd calls. split drops trailing
            // empty pieces, so "AT+SYSDUMP;" runs once, and an empty leading piece is rejected by
            // runCmd.
            if (incomingCmd.contains(";")) {
                String[] cmdList = incomingCmd.split(";");

                if (cmdList == null || cmdList.length <= 0) {
                    FtUtil.log_e(CLASS_NAME, "process done successfully. cmdList is null");
                    return false;
                }

                for (int index = 0; cmdList.length > index; index++) {
                    String cmd = cmdList[index];
                    if (cmd == null) {
                        break;
                    }

                    if (runCmd(cmd, oh)) {
                        FtUtil.log_d(CLASS_NAME, "process done successfully. cmdList = ", cmd);
                    }
                }
            } else {
                String cmd = incomingCmd;

                if (runCmd(cmd, oh)) {
                    FtUtil.log_d(CLASS_NAME, "process done successfully. cmd = ", cmd);
                }
            }
            // True means the line was dispatched, whatever each individual runCmd returned.
            return true;
        } catch (StringIndexOutOfBoundsException e) {
            FtUtil.log_e(e);
        }
        return false;
    }

    public boolean runCmd(String cmd, ResponseWriter resp) {
        FtUtil.log_d(CLASS_NAME, "runCmd", cmd);

        try {
            if (cmd == null || (cmd != null && cmd.length() < 1)) {
                return false;
            }
            String resultText = null;
            String atCmd;

            // Examples: "at+sysdump=1,2" gives "AT+SYSDUMP" and "AT+DEBUGLVC?" gives
            // "AT+DEBUGLVC". A leading "=" would give an empty name, so that case falls through.
            // Only the last branch trims, so "AT+X =1" looks up "AT+X " and gets "NA".
            if (cmd.contains("=") && cmd.indexOf("=") != 0) {
                atCmd = cmd.substring(0, cmd.indexOf("=")).toUpperCase(Locale.ENGLISH);
            } else if (cmd.contains("?")) {
                atCmd = cmd.substring(0, cmd.indexOf("?")).toUpperCase(Locale.ENGLISH);
            } else {
                atCmd = cmd.trim().toUpperCase(Locale.ENGLISH);
            }

            FtUtil.log_d(CLASS_NAME, "process", "command : " + atCmd);

            if (atCmd != null && atHandlers.containsKey(atCmd)) {
                // The whole command goes to splitArgu; a "?" query without "=" gets an empty
                // argument array.
                resultText = atHandlers.get(atCmd).handleCommand(splitArgu(cmd));
                FtUtil.log_d(CLASS_NAME, "runCmd: ", "CMD : " + cmd + ", result : " + resultText);
            } else {
                resp.write(RESPONSE_NA);
                return false;
            }

            // A null handler result writes nothing and returns false.
            if (resultText != null) {
                resp.write(resultText);
                return true;
            }
        } catch (StringIndexOutOfBoundsException e) {
            FtUtil.log_e(e);
        }
        return false;
    }

    /**
     * Splits the text after the first "=" on commas, keeping each double-quoted piece, quotes
     * included, as one argument. Example: 'AT+X=1,"a,b",2' becomes '1,__ARG__0,2', then
     * ["1","__ARG__0","2"], then ["1","\"a,b\"","2"]. Input without "=" returns an empty array.
     */
    public String[] splitArgu(String s) {
        String[] args;

        if (s.contains("=")) {
            int i = 0;
            String temp = s.substring(s.indexOf("=") + 1, s.length());
            ArrayList<String> subStr = new ArrayList<>();

            while (temp.contains("\"")) {
                int start = temp.indexOf("\"");
                int end = temp.indexOf("\"", start + 1);

                if (end < 0) {
                    throw new StringIndexOutOfBoundsException("unmatched quote : " + temp);
                }

                subStr.add(temp.substring(start, end + 1));
                // Each quoted piece becomes the placeholder __ARG__n so its commas survive the
                // split. Only this occurrence is swapped, so identical pieces get their own index.
                temp = temp.substring(0, start) + "__ARG__" + i + temp.substring(end + 1);
                FtUtil.log_d(CLASS_NAME, "splitArgu()", "subStr : " + subStr.get(i) + ", REPLACE : __ARG__" + i + ", args : " + temp);
                i++;
            }

            // Trailing empty pieces are dropped, so "AT+X=1,," gives ["1"], while "AT+X=" gives
            // one empty string.
            args = temp.split(",");
            // i was left one past the last placeholder index, so restoring runs from the last
            // placeholder down to 0.
            i--;

            while (i >= 0) {
                int j;
                String replace = "__ARG__" + (i);

                for (j = 0; j < args.length; j++) {
                    // Only a whole argument equal to the placeholder is restored. In 'a"b"' the
                    // piece becomes 'a__ARG__0', which keeps the placeholder text.
                    if (args[j].equalsIgnoreCase(replace)) {
                        FtUtil.log_d(CLASS_NAME, "splitArgu()", "res : " + args[j] + " : " + replace + " : " + subStr.get(i));
                        args[j] = subStr.get(i);
                        FtUtil.log_d(CLASS_NAME, "splitArgu()", "res : " + args[j]);
                        break;
                    }
                }

                i--;
            }

            if (args != null) {
                FtUtil.log_d(CLASS_NAME, "splitArgu()", "args : " + args.length + " : " + Arrays.toString(args));
            }
        } else {
            args = new String[0];
        }

        return args;
    }
}
