package com.sec.factory.aporiented;

import android.content.Context;

import com.sec.factory.aporiented.athandler.AtCommandHandler;
import com.sec.factory.aporiented.athandler.AtParallel;
import com.sec.factory.support.FtUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * FtClient's parser: every handler of the binary, and AT+PARALLEL. While the parallel stage runs,
 * commands are queued into their ParallelCommandsParser categories; the end command (0,1) runs the
 * queued categories on ProcessThreads, highest priority first, and the stage ends when all of them
 * are done and the RIL has sent its END.
 */
public class AtParser extends UsbAtParser implements CommandListener {
    public static final String CLASS_NAME = "AtParser";
    private static final String PARALLEL = "AT+PARALLEL";

    /**
     * A command of the parallel stage that waits for its answer: its thread's ID wakes up when
     * an answer for the command arrives.
     */
    public static class WaitingNodeInfo {
        private final String mCMD;
        private final int mID;
        private final String mIndex;

        WaitingNodeInfo(String cmd, int id, String index) {
            mCMD = cmd;
            mID = id;
            mIndex = index;
        }

        public String getCMD() {
            return mCMD;
        }

        public int getID() {
            return mID;
        }

        public String getIndex() {
            return mIndex;
        }
    }

    private final ConcurrentLinkedQueue<WaitingNodeInfo> mWaitingList = new ConcurrentLinkedQueue<>();
    private final Set<String> mRunningCommands = ConcurrentHashMap.newKeySet();
    private final AtomicInteger mRunningThreads = new AtomicInteger();
    private ProcessThread[] mProcessThread;
    private ParallelCommandsParser mParallelParser;
    private AtParallel mAtParallel;
    private volatile String mLastCommand;

    @Override
    public void registerAllHandler(Context context, ResponseWriter writer) {
        FtUtil.log_d(CLASS_NAME, "registerAllHandler", "Register AT command handler");
        mWriter = writer;

        if (FtUtil.isFactoryBinary()) {
            new RegisterFactoryBinHandler(atHandlers, context, writer).registerHandler();
        } else {
            new RegisterUserBinHandler(atHandlers, context, writer).registerHandler();
        }

        List<ParallelCommandsParser.Category> categories = ParallelCommandsParser.CommandAttr.getCommandAttr();
        mProcessThread = new ProcessThread[categories == null ? 0 : categories.size()];
        mAtParallel = new AtParallel(context, writer, mProcessThread, mWaitingList, this);
        atHandlers.put(PARALLEL, mAtParallel);
        writer.setResponseListener(this::onResponse);
    }

    @Override
    public boolean runCmd(String cmd, ResponseWriter resp) {
        if (cmd != null && AtCommandInfo.getInstance().addCommandHistory(cmd)) {
            mLastCommand = cmd.trim();
        }
        if (!AtCommandHandler.STAGE_PARALLEL || cmd.toUpperCase().startsWith(PARALLEL)) {
            boolean result = super.runCmd(cmd, resp);
            if (AtCommandHandler.STAGE_PARALLEL && cmd.toUpperCase().startsWith(PARALLEL + "=0,1")) {
                runParallelCommands();
            }
            return result;
        }

        if (mParallelParser == null) {
            mParallelParser = new ParallelCommandsParser();
        }
        return mParallelParser.add(cmd.trim());
    }

    private synchronized void runParallelCommands() {
        if (mParallelParser == null) {
            mAtParallel.onCompleted("no command");
            return;
        }
        List<ParallelCommandsParser.Category> hit = new ArrayList<>(mParallelParser.getHitCommandsList());
        mParallelParser = null;
        Collections.sort(hit, (a, b) -> b.getPriority() - a.getPriority());
        Arrays.fill(mProcessThread, null);
        int count = Math.min(hit.size(), mProcessThread.length);
        mRunningThreads.set(count);
        if (count == 0) {
            mAtParallel.onCompleted("no command");
            return;
        }
        for (int id = 0; id < hit.size() && id < mProcessThread.length; id++) {
            mProcessThread[id] = new ProcessThread(this, hit.get(id), mProcessThread, id);
        }
        for (ProcessThread thread : mProcessThread) {
            if (thread != null) {
                thread.start();
            }
        }
    }

    /**
     * Runs one command of a category; false when its answer comes later. An answer that the
     * command wrote itself while it ran (one that it sends before its work) is its answer.
     */
    @Override
    public boolean onRunCommand(String command) {
        if (command == null) {
            return false;
        }
        String name = nameOf(command);
        mRunningCommands.add(name);
        boolean answered = super.runCmd(command, mWriter);
        return !mRunningCommands.remove(name) || answered;
    }

    @Override
    public boolean onWaitingResponse(String command, int id) {
        String[] args = splitArgu(command);
        return mWaitingList.add(new WaitingNodeInfo(nameOf(command), id,
                args.length > 0 ? args[args.length - 1] : null));
    }

    private static String nameOf(String command) {
        String name = command.contains("=") ? command.substring(0, command.indexOf("=")) : command;
        return name.trim().toUpperCase();
    }

    @Override
    public boolean onFinishAllCommand(String command, int itemIndex) {
        FtUtil.log_d(CLASS_NAME, "onFinishAllCommand", command + " : " + itemIndex);
        if (mRunningThreads.decrementAndGet() == 0) {
            mAtParallel.onCompleted(command);
        }
        return true;
    }

    /**
     * An answer "+NAME:..." wakes the thread that waits for AT+NAME, or is taken by AT+NAME while
     * it runs. An NG answer is kept, with its command, as the last failure of the debug dump.
     */
    private boolean onResponse(String resp) {
        if (resp == null || !resp.contains("+") || !resp.contains(":")) {
            return false;
        }
        String name = "AT" + resp.substring(resp.indexOf("+"), resp.indexOf(":", resp.indexOf("+")));
        if (resp.matches("(?s)[^:]*:[^,]*,NG.*")) {
            String command = mLastCommand;
            AtCommandInfo.getInstance().setFailInfo(command != null && command.toUpperCase().startsWith(name) ? command : name,
                    resp.trim().split("\r\n")[0]);
        }
        for (WaitingNodeInfo node : mWaitingList) {
            if (node.getCMD().equals(name) && mWaitingList.remove(node)) {
                ProcessThread thread = mProcessThread[node.getID()];
                if (thread != null) {
                    thread.active = true;
                }
                return true;
            }
        }
        return mRunningCommands.remove(name);
    }
}
