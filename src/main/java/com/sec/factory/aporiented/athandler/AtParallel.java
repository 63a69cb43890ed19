/*
 * Runs the PARALLEL command that controls a parallel command session. Start sets STAGE_PARALLEL
 * and the base index. Stop clears the waiting queue and kills the worker threads. A sequential
 * command is rebuilt as an AT string and passed to the CommandListener. END and STOP notifications
 * set RIL flags, and onCompleted sets the MSP end flag. An OK is written straight through the
 * writer only when both the RIL and the MSP flag of the same kind are set, so the two sides can
 * report in either order.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.aporiented.AtParser;
import com.sec.factory.aporiented.CommandListener;
import com.sec.factory.aporiented.ProcessThread;
import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.support.FtUtil;

import java.util.concurrent.ConcurrentLinkedQueue;

public class AtParallel extends AtCommandHandler {

    private static final String PARALLEL_BASE_INDEX = "00000";
    /**
     * These four flags are static, so every AtParallel instance and the static isRILCommandDone
     * share one set of session flags.
     */
    private static boolean mReceivedEndNotification_RIL = false;
    private static boolean mReceivedStopNotification_RIL = false;
    private static boolean mReceivedEndNotification_MSP = false;
    private static boolean mReceivedStopNotification_MSP = false;

    private ProcessThread mProcessThread[];
    private ConcurrentLinkedQueue<AtParser.WaitingNodeInfo> mWaitingList;
    private CommandListener mCommandListener;

    public AtParallel(Context context, ResponseWriter outWriter, ProcessThread[] mThread, ConcurrentLinkedQueue<AtParser.WaitingNodeInfo> waiting, CommandListener cmdListener) {
        super(context);
        CMD_NAME = "PARALLEL";
        CLASS_NAME = "AtParallel";
        NUM_ARGS = 2;
        writer = outWriter;
        mProcessThread = mThread;
        mWaitingList = waiting;
        mCommandListener = cmdListener;
    }

    public boolean onCompleted(String result) {
        FtUtil.log_d(CLASS_NAME, "onCompleted", "Parallel Commands are working done : "+ result);
        // This is the MSP half of the end handshake. If the RIL END has already arrived, the
        // session closes here. Otherwise it closes when END arrives in handleCommand.
        mReceivedEndNotification_MSP = true;
        if (checkEND()) {
            writer.write(responseOK("0"));
            // Only the RIL end flag is cleared here. The MSP end flag stays true until the next
            // Start clears it.
            STAGE_PARALLEL = false;
            mReceivedEndNotification_RIL = false;
            PARALLEL_CMD_INDEX = null;
        }
        return true;
    }

    @Override
    public synchronized String handleCommand(String[] argu) {
        String resData = null;

        // Start Parallel Commands : AT+PARALLEL=0,0,00000
        if (checkArgu(argu, new String[]{ "0", "0", PARALLEL_BASE_INDEX })) {
            FtUtil.log_d(CLASS_NAME, "handleCommand", "Start CMD");
            STAGE_PARALLEL = true;
            PARALLEL_CMD_INDEX = PARALLEL_BASE_INDEX;
            // Start also clears the RIL end flag, so an END left from an earlier session is not
            // counted.
            mReceivedEndNotification_RIL = false;
            mReceivedStopNotification_RIL = false;
            mReceivedEndNotification_MSP = false;
            mReceivedStopNotification_MSP = false;
        }

        // End Parallel Commands : AT+PARALLEL=0,1
        else if (checkArgu(argu, new String[]{ "0", "1" })) {
            // End only logs. The session actually closes once both END notifications have arrived.
            FtUtil.log_d(CLASS_NAME, "handleCommand", "End CMD");
        }

        // Stop Parallel Commands : AT+PARALLEL=0,2
        else if (checkArgu(argu, new String[]{ "0", "2" }, false)) {
            FtUtil.log_d(CLASS_NAME, "handleCommand", "Stop CMD");

            // Clean WaitingList
            if (mWaitingList != null && !mWaitingList.isEmpty()) {
                for (AtParser.WaitingNodeInfo mNode : mWaitingList) {
                    if (mNode != null)
                        FtUtil.log_d(CLASS_NAME, "handleCommand", "Clean Waiting List : CMD=" + mNode.getCMD() + ", Index=" + mNode.getIndex() + ", ID=" + mNode.getID());
                }
                mWaitingList.clear();
            }

            // Stop all of thread
            if (mProcessThread != null) {
                for (ProcessThread mThread : mProcessThread) {
                    if (mThread != null && mThread.isAlive()) {
                        FtUtil.log_d(CLASS_NAME, "handleCommand", "Stop Thread : " + mThread.getCategoryName());
                        mThread.kill();
                    }
                }
                // The array reference is dropped after the threads are killed. A later Stop on
                // this instance skips the thread loop.
                mProcessThread = null;
            }

            STAGE_PARALLEL = false;
            mReceivedEndNotification_RIL = false;
            PARALLEL_CMD_INDEX = null;

            // The OK for Stop is written only if the RIL STOP has already arrived, or later when
            // it does. Neither stop flag is reset here; Start resets them.
            mReceivedStopNotification_MSP = true;
            if (checkSTOP()) {
                writer.write(responseOK("0"));
            }
        }

        // Sequential Command : AT+PARALLEL=2,0,<string>
        else if (checkArgu(argu, new String[]{ "2", "0" }, false)) {
            FtUtil.log_d(CLASS_NAME, "handleCommand", "Received Sequential command = " + argu[2]);
            // The first and last characters of argu[2] are removed and "AT+" is put in front. For
            // example, "\"ABC=1\"" becomes AT+ABC=1. An argument shorter than two characters makes
            // substring throw.
            String mCommand = "AT+" + argu[2].substring(1, argu[2].length()-1);
            // The rebuilt command is passed to the listener. This branch returns null, so the
            // handler itself sends no response.
            mCommandListener.onRunCommand(mCommand);
        }

        // End Notification : END
        else if (checkArgu(argu, new String[]{ "END" }, false)) {
            FtUtil.log_d(CLASS_NAME, "handleCommand", "Received End Notification from RIL");
            mReceivedEndNotification_RIL = true;
            if (checkEND()) {
                writer.write(responseOK("0"));
                STAGE_PARALLEL = false;
                mReceivedEndNotification_RIL = false;
                PARALLEL_CMD_INDEX = null;
            }
        }

        // Stop Notification : STOP
        else if (checkArgu(argu, new String[]{ "STOP" }, false)) {
            FtUtil.log_d(CLASS_NAME, "handleCommand", "Received Stop Notification from RIL");
            mReceivedStopNotification_RIL = true;
            if (checkSTOP())
                writer.write(responseOK("0"));
        }

        else {
            // Any argument pattern that is not recognised gets the NA response.
            resData = responseNA();
        }

        // Every recognised branch returns null. The OK responses for END and STOP go out through
        // writer.write instead.
        return resData;
    }

    public boolean checkEND() {
        FtUtil.log_d(CLASS_NAME, "checkEND", "RIL = "+mReceivedEndNotification_RIL + ", MSP = "+ mReceivedEndNotification_MSP);
        return mReceivedEndNotification_RIL && mReceivedEndNotification_MSP;
    }

    public boolean checkSTOP() {
        FtUtil.log_d(CLASS_NAME, "checkSTOP", "RIL = "+mReceivedStopNotification_RIL + ", MSP = "+ mReceivedStopNotification_MSP);
        return mReceivedStopNotification_RIL && mReceivedStopNotification_MSP;
    }

    /**
     * Lets other code read the shared RIL end flag without holding an instance.
     */
    public static boolean isRILCommandDone() {
        return mReceivedEndNotification_RIL;
    }

}
