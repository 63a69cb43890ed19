/*
 * Keeps a bounded record of recent command strings and log lines plus the last failure, and joins
 * them with a kernel-read failure history into one debug report. A single shared instance is
 * created lazily. The add methods push entries to the front of a deque and the get methods drain
 * it, so each report empties both histories. The failure fields are static and shared by every
 * instance.
 */
package com.sec.factory.aporiented;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.util.concurrent.LinkedBlockingDeque;

public class AtCommandInfo
{
    /**
     * The deque capacity is 10, but addCommandHistory evicts at size 9, so at most 9 commands are
     * ever kept.
     */
    private static final int N_HISTORY_COMMAND_SIZE = 10;
    private static final int N_HISTORY_LOG_SIZE = 30;
    private static final String CLASS_NAME = "AtCommandInfo";
    private static AtCommandInfo mInstance = null;

    /**
     * Static, so the last failure set through any instance stays until it is overwritten.
     */
    private static String mFailCommand = null;
    private static String mFailReason = null;
    private LinkedBlockingDeque<String> mHistoryCommandStack = null;
    private LinkedBlockingDeque<String> mHistoryLogStack = null;

    public AtCommandInfo()
    {
        mHistoryCommandStack = new LinkedBlockingDeque<>(N_HISTORY_COMMAND_SIZE);
        mHistoryLogStack = new LinkedBlockingDeque<>(N_HISTORY_LOG_SIZE);
    }

    public static AtCommandInfo getInstance()
    {
        // Created on the first call and then reused.
        if(mInstance == null)
            mInstance = new AtCommandInfo();

        return mInstance;
    }

    public String getFailHistroy()
    {
        return Support.Kernel.read("FACTORY_FAILHIST");
    }

    public boolean addCommandHistory(String strCommand)
    {
        if(mHistoryCommandStack == null)
        {
            FtUtil.log_e(CLASS_NAME, "addCommandHistory", "mHistoryCommandStack is null");
            return false;
        }

        // Trace: at size 8 nothing is evicted and the push brings the size to 9; at size 9 the
        // oldest (tail) entry is dropped, giving 8, and the push brings it back to 9. This keeps
        // push below capacity, so it does not throw.
        if(mHistoryCommandStack.size() >= (N_HISTORY_COMMAND_SIZE - 1))
        {
            mHistoryCommandStack.removeLast();
        }

        // Every CR LF pair is stripped, then exactly one is appended, so each entry takes one line
        // in the report; lone CR or LF characters stay.
        strCommand = strCommand.replaceAll("\r\n", "") + "\r\n";
        mHistoryCommandStack.push(strCommand);
        return true;
    }

    public String getCommandHistory()
    {
        if(mHistoryCommandStack == null)
        {
            FtUtil.log_e(CLASS_NAME, "getCommandHistory", "mHistoryCommandStack is null");
            return null;
        }

        StringBuilder builder = new StringBuilder();
        // Entries are popped from the head, so the newest comes first; the deque is emptied, and a
        // second call returns an empty string.
        while(!mHistoryCommandStack.isEmpty())
        {
            builder.append(mHistoryCommandStack.pop());
        }
        return builder.toString();
    }

    public boolean addLogHistory(String strLog)
    {
        if(mHistoryLogStack == null)
        {
            FtUtil.log_e(CLASS_NAME, "AddCommandHistory", "mHistoryLogStack is null");
            return false;
        }

        // The same eviction rule as for commands caps the log at 29 entries.
        if(mHistoryLogStack.size() >= (N_HISTORY_LOG_SIZE - 1))
        {
            mHistoryLogStack.removeLast();
        }

        try
        {
            // Unlike commands, log text is not stripped of embedded CR LF; a failed push is only
            // logged, and the method still returns true.
            mHistoryLogStack.push(strLog + "\r\n");
        } catch(IllegalStateException e)
        {
            FtUtil.log_e(e);
        }

        return true;
    }

    public String getLogHistory()
    {
        if(mHistoryLogStack == null)
        {
            FtUtil.log_e(CLASS_NAME, "getLogHistory", "mHistoryLogStack is null");
            return null;
        }

        StringBuilder builder = new StringBuilder();
        while(!mHistoryLogStack.isEmpty())
        {
            builder.append(mHistoryLogStack.pop());
        }
        return builder.toString();
    }

    public boolean setFailInfo(String strCommand, String strReason)
    {
        FtUtil.log_w(CLASS_NAME, "setFailInfo", "Command : " + strCommand + ", Reason : " + strReason);

        // Only the latest failure is kept; earlier values are overwritten.
        mFailCommand = strCommand;
        mFailReason = strReason;
        return true;
    }

    public String getFailInfo()
    {
        StringBuilder builder = new StringBuilder();
        // If no failure was set, both fields print as "null".
        builder.append("Command : " + mFailCommand + ", Reason : " + mFailReason);
        return builder.toString();
    }

    /**
     * Building the report drains both histories.
     */
    public String getInformation()
    {
        FtUtil.log_d(CLASS_NAME, "getInformation");

        StringBuilder builder = new StringBuilder();
        builder.append("\r\n================== MSP Debug Information Start ==================");
        builder.append("\r\n\r\n=> FailHist info : \r\n" + getFailHistroy());
        builder.append("\r\n\r\n=> Failed command info : \r\n" + getFailInfo());
        builder.append("\r\n\r\n=> Histroy command info : \r\n" + getCommandHistory());
        builder.append("\r\n=> Histroy Log info : \r\n" + getLogHistory());
        builder.append("================== MSP Debug Information End ==================");

        FtUtil.log_d(CLASS_NAME, builder.toString());

        return builder.toString();
    }
}
