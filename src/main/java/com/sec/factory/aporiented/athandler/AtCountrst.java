/*
 * Handles the COUNTRST command, which resets or reads six counters stored in files. The file paths
 * come from Support.Kernel.getFilePath under the SECEFS_PATH_*_COUNTER keys. handleCommand checks
 * the argument count, then matches the three arguments against fixed patterns: a first value of 0
 * resets, 1 reads, and the third value picks one counter (1 to 6) or, with 0, all six. Resets go
 * through resetFileCounter, which only writes files that exist, and reads go through
 * loadFileCounter, which turns unreadable files into NA. The flags checked by
 * isSpenInsertSupported only change how a missing EPEN file is read.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class AtCountrst extends AtCommandHandler {

    Context mContext;

    /**
     * Sent as the first field of the 1,0,0 reply, ahead of the six counter values.
     */
    private static final String VERSION = "1";
    /**
     * Written by every reset, and also returned by loadFileCounter for an existing but empty file
     * or a missing EPEN file when insert support is on.
     */
    private static final String RESET_VALUE = "0";
    /**
     * Marks a counter that could not be read; the single-counter reads compare against it ignoring
     * case, so a file holding "na" also gives an NA response.
     */
    private static final String NOT_APPLICABLE = "NA";

    public AtCountrst(Context context) {
        super(context);
        mContext = context;
        // CMD_NAME and CLASS_NAME are inherited and are used as the tags in every log message
        // below.
        CMD_NAME = "COUNTRST";
        CLASS_NAME = "AtCountrst";
        // Matches the three-value patterns below; handleCommand expects one extra argument when
        // STAGE_PARALLEL is set.
        NUM_ARGS = 3;
    }

    @Override
    public synchronized String handleCommand(String[] args) {
        String ret = "";

        // With STAGE_PARALLEL set, exactly 4 arguments are required, otherwise exactly 3; any
        // other count is answered with NA before any file is touched.
        if (args.length != (STAGE_PARALLEL ? (NUM_ARGS + 1) : NUM_ARGS)) {
            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME, "Fail - NUM_ARGS ERROR"));
            return responseNA();
        }

        // Resets all six counters one after another and answers OK whatever each resetFileCounter
        // call returns, so a missing file here does not turn the reply into NA.
        if (checkArgu(args, new String[] { "0", "0", "0" })) {
            resetFileCounter(Support.Kernel.getFilePath("SECEFS_PATH_TA_COUNTER"));
            resetFileCounter(Support.Kernel.getFilePath("SECEFS_PATH_EPEN_COUNTER"));
            resetFileCounter(Support.Kernel.getFilePath("SECEFS_PATH_EARJACK_COUNTER"));
            resetFileCounter(Support.Kernel.getFilePath("SECEFS_PATH_QWERTY_COUNTER"));
            resetFileCounter(Support.Kernel.getFilePath("SECEFS_PATH_FLASHPOPUP_COUNTER"));
            resetFileCounter(Support.Kernel.getFilePath("SECEFS_PATH_TDMB_COUNTER"));

            // The reply is built from args[0], the same value that selected reset mode.
            ret = responseOK(args[0]);
            FtUtil.log_d(CLASS_NAME, "handleCommand",
                    FtUtil.setMspSeqMessage(3, CMD_NAME + "=0,0,0", "Pass"));
        } else if (checkArgu(args, new String[] { "0", "0", "1" })) {
            // Unlike the reset-all case, the single reset answers NA when resetFileCounter reports
            // false, for example when the file does not exist.
            if (resetFileCounter(Support.Kernel.getFilePath("SECEFS_PATH_TA_COUNTER"))) {
                ret = responseOK(args[0]);
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=0,0,1", "Pass"));
            } else {
                ret = responseNA();
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=0,0,1", "Fail - Not available"));
            }
        } else if (checkArgu(args, new String[] { "0", "0", "2" })) {
            if (resetFileCounter(Support.Kernel.getFilePath("SECEFS_PATH_EPEN_COUNTER"))) {
                ret = responseOK(args[0]);
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=0,0,2", "Pass"));
            } else {
                ret = responseNA();
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=0,0,2", "Fail - Not available"));
            }
        } else if (checkArgu(args, new String[] { "0", "0", "3" })) {
            if (resetFileCounter(Support.Kernel.getFilePath("SECEFS_PATH_EARJACK_COUNTER"))) {
                ret = responseOK(args[0]);
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=0,0,3", "Pass"));
            } else {
                ret = responseNA();
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=0,0,3", "Fail - Not available"));
            }
        } else if (checkArgu(args, new String[] { "0", "0", "4" })) {
            if (resetFileCounter(Support.Kernel.getFilePath("SECEFS_PATH_QWERTY_COUNTER"))) {
                ret = responseOK(args[0]);
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=0,0,4", "Pass"));
            } else {
                ret = responseNA();
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=0,0,4", "Fail - Not available"));
            }
        } else if (checkArgu(args, new String[] { "0", "0", "5" })) {
            if (resetFileCounter(Support.Kernel.getFilePath("SECEFS_PATH_FLASHPOPUP_COUNTER"))) {
                ret = responseOK(args[0]);
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=0,0,5", "Pass"));
            } else {
                ret = responseNA();
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=0,0,5", "Fail - Not available"));
            }
        } else if (checkArgu(args, new String[] { "0", "0", "6" })) {
            if (resetFileCounter(Support.Kernel.getFilePath("SECEFS_PATH_TDMB_COUNTER"))) {
                ret = responseOK(args[0]);
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=0,0,6", "Pass"));
            } else {
                ret = responseNA();
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=0,0,6", "Fail - Not available"));
            }
        } else if (checkArgu(args, new String[] { "1", "0", "0" })) {
            // Reads all six counters and joins them after VERSION. Example: TA file holds "12",
            // EPEN file missing with insert support, the rest missing, giving
            // "1,12,0,NA,NA,NA,NA".
            String strRet;
            // 15 is only the starting capacity; the buffer grows if the counters are longer.
            StringBuffer strBuf = new StringBuffer(15);

            String filepath_ta_counter = Support.Kernel.getFilePath("SECEFS_PATH_TA_COUNTER");
            String ta_counter = loadFileCounter(filepath_ta_counter);
            String filepath_epen_counter = Support.Kernel.getFilePath("SECEFS_PATH_EPEN_COUNTER");
            String epen_counter = loadFileCounter(filepath_epen_counter);
            String filepath_earjack_counter = Support.Kernel.getFilePath("SECEFS_PATH_EARJACK_COUNTER");
            String earjack_counter = loadFileCounter(filepath_earjack_counter);
            String filepath_qwerty_counter = Support.Kernel.getFilePath("SECEFS_PATH_QWERTY_COUNTER");
            String qwerty_counter = loadFileCounter(filepath_qwerty_counter);
            String filepath_flashpopup_counter = Support.Kernel.getFilePath("SECEFS_PATH_FLASHPOPUP_COUNTER");
            String flashpopup_counter = loadFileCounter(filepath_flashpopup_counter);
            String filepath_tdmb_counter = Support.Kernel.getFilePath("SECEFS_PATH_TDMB_COUNTER");
            String tdmb_counter = loadFileCounter(filepath_tdmb_counter);

            // The field order is fixed (VERSION, TA, EPEN, EARJACK, QWERTY, FLASHPOPUP, TDMB) and
            // must match the third-argument numbering used by the single-counter branches. An NA
            // counter is sent as it is instead of failing the whole reply.
            strRet = strBuf.append(VERSION).append(',')
                    .append(ta_counter).append(',')
                    .append(epen_counter).append(',')
                    .append(earjack_counter).append(',')
                    .append(qwerty_counter).append(',')
                    .append(flashpopup_counter).append(',')
                    .append(tdmb_counter).toString();

            ret = responseString(args[0], strRet);
            FtUtil.log_d(CLASS_NAME, "handleCommand",
                    FtUtil.setMspSeqMessage(3, CMD_NAME + "=1,0,0", "Pass"));
        } else if (checkArgu(args, new String[] { "1", "0", "1" })) {
            String str;
            String str_f = Support.Kernel.getFilePath("SECEFS_PATH_TA_COUNTER");
            str = loadFileCounter(str_f);

            // loadFileCounter returns NA for a missing or unreadable file, so this check is what
            // turns that into an NA response rather than an OK carrying "NA".
            if (!str.equalsIgnoreCase(NOT_APPLICABLE)) {
                ret = responseString(args[0], str);
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=1,0,1", "Pass"));
            } else {
                ret = responseNA();
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=1,0,1", "Fail - Not available"));
            }
        } else if (checkArgu(args, new String[] { "1", "0", "2" })) {
            String str;
            String str_f = Support.Kernel.getFilePath("SECEFS_PATH_EPEN_COUNTER");
            str = loadFileCounter(str_f);

            if (!str.equalsIgnoreCase(NOT_APPLICABLE)) {
                ret = responseString(args[0], str);
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=1,0,2", "Pass"));
            } else {
                ret = responseNA();
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=1,0,2", "Fail - Not available"));
            }
        } else if (checkArgu(args, new String[] { "1", "0", "3" })) {
            String str;
            String str_f = Support.Kernel.getFilePath("SECEFS_PATH_EARJACK_COUNTER");
            str = loadFileCounter(str_f);

            if (!str.equalsIgnoreCase(NOT_APPLICABLE)) {
                ret = responseString(args[0], str);
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=1,0,3", "Pass"));
            } else {
                ret = responseNA();
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=1,0,3", "Fail - Not available"));
            }
        } else if (checkArgu(args, new String[] { "1", "0", "4" })) {
            String str;
            String str_f = Support.Kernel.getFilePath("SECEFS_PATH_QWERTY_COUNTER");
            str = loadFileCounter(str_f);

            if (!str.equalsIgnoreCase(NOT_APPLICABLE)) {
                ret = responseString(args[0], str);
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=1,0,4", "Pass"));
            } else {
                ret = responseNA();
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=1,0,4", "Fail - Not available"));
            }
        } else if (checkArgu(args, new String[] { "1", "0", "5" })) {
            String str;
            String str_f = Support.Kernel.getFilePath("SECEFS_PATH_FLASHPOPUP_COUNTER");
            str = loadFileCounter(str_f);

            if (!str.equalsIgnoreCase(NOT_APPLICABLE)) {
                ret = responseString(args[0], str);
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=1,0,5", "Pass"));
            } else {
                ret = responseNA();
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=1,0,5", "Fail - Not available"));
            }
        } else if (checkArgu(args, new String[] { "1", "0", "6" })) {
            String str;
            String str_f = Support.Kernel.getFilePath("SECEFS_PATH_TDMB_COUNTER");
            str = loadFileCounter(str_f);

            if (!str.equalsIgnoreCase(NOT_APPLICABLE)) {
                ret = responseString(args[0], str);
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=1,0,6", "Pass"));
            } else {
                ret = responseNA();
                FtUtil.log_d(CLASS_NAME, "handleCommand",
                        FtUtil.setMspSeqMessage(3, CMD_NAME + "=1,0,6", "Fail - Not available"));
            }
        } else {
            // Any pattern outside 0,0,0–6 and 1,0,0–6 ends up here, including a first argument
            // that is neither 0 nor 1.
            ret = responseNA();
            FtUtil.log_d(CLASS_NAME, "handleCommand",
                    FtUtil.setMspSeqMessage(3, CMD_NAME, "Fail - NOT registerd index"));
        }

        return ret;
    }

    /**
     * Reads only the first line of the file and returns it trimmed. Outcomes: empty file (readLine
     * gives null) returns "0"; missing file returns NA, or "0" for the EPEN path when
     * isSpenInsertSupported is true; a read error or a null pathName leaves the initial NA in
     * place.
     */
    private String loadFileCounter(String pathName) {
        String tempValue = RESET_VALUE;
        // Stays at NA unless the try block or the FileNotFoundException handler replaces it, so
        // each of the other catch branches returns NA.
        String returnValue = "NA";
        FileReader fr = null;
        BufferedReader br = null;

        try {
            fr = new FileReader(pathName);
            br = new BufferedReader(fr, 8096);
            String message = br.readLine();

            if (message != null) {
                // No number parsing happens, so the trimmed text is returned whatever it contains.
                tempValue = message.trim();
            }

            returnValue = tempValue;
        }
        catch (FileNotFoundException fnfe) {
            FtUtil.log_e(CLASS_NAME, "loadFileCounter", "FileNotFoundException");

            // With an insertable S Pen, a missing pen counter file reads as zero
            if (pathName.equals(Support.Kernel.getFilePath("SECEFS_PATH_EPEN_COUNTER"))
                    && isSpenInsertSupported()) {
                tempValue = RESET_VALUE;
            } else {
                tempValue = NOT_APPLICABLE;
            }

            returnValue = tempValue;
        }
        catch (IOException ioe) {
            // FileNotFoundException is a subclass of IOException, so it has to be caught first to
            // get its own handling; this branch covers read failures on a file that did open.
            FtUtil.log_e(CLASS_NAME, "loadFileCounter", "IOException");
        }
        catch (NullPointerException npe) {
            // new FileReader throws this when pathName is null, which happens if getFilePath
            // returns null for a key.
            FtUtil.log_e(CLASS_NAME, "loadFileCounter", "NullPointerException");
        }
        catch (NumberFormatException nfe) {
            FtUtil.log_e(CLASS_NAME, "loadFileCounter", "NumberFormatException");
        }
        finally {
            // Runs on every path, including the catch branches; each reader is closed only if it
            // was created, so a failure in the FileReader constructor closes nothing.
            try {
                if (fr != null) {
                    fr.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                FtUtil.log_e(CLASS_NAME, "loadFileCounter", "IOException");
            }
        }

        return returnValue;
    }

    /**
     * Checks for the file before writing, and returns false when it is absent instead of calling
     * writeToPathNsync. Otherwise it returns whatever writeToPathNsync reports. It is protected,
     * so a subclass can replace the reset behaviour.
     */
    protected boolean resetFileCounter(String fname) {
        if (Support.Kernel.isExistFilePath(fname)) {
            FtUtil.log_d(CLASS_NAME, "resetFileCounter", "write and sync routine, filepath:" + fname + ", value:" + RESET_VALUE);
            // RESET_VALUE is written as text, the same form loadFileCounter reads back.
            return Support.Kernel.writeToPathNsync(fname, RESET_VALUE);
        } else {
            FtUtil.log_d(CLASS_NAME, "resetFileCounter", "File does not exist, filepath:" + fname);
            return false;
        }
    }

    /**
     * True only when SUPPORT_EPEN is on and SUPPORT_EPEN_WITHOUT_INSERT is off; both flags are
     * read on every call rather than cached.
     */
    private boolean isSpenInsertSupported() {
        boolean spenSupported = Support.Feature.getBoolean("SUPPORT_EPEN");
        boolean spenNotInsertSupported = Support.Feature.getBoolean("SUPPORT_EPEN_WITHOUT_INSERT");

        return (spenSupported && !spenNotInsertSupported);
    }
}
