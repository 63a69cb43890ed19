package com.sec.factory.aporiented.athandler;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.modules.ModuleAudio;
import com.sec.factory.modules.ModuleCommon;
import com.sec.factory.modules.ModuleCommunication;
import com.sec.factory.modules.ModuleDFT;
import com.sec.factory.modules.ModuleDevice;
import com.sec.factory.modules.ModuleForceTouch;
import com.sec.factory.modules.ModulePower;
import com.sec.factory.modules.ModuleSensor;
import com.sec.factory.modules.ModuleTouchScreen;
import com.sec.factory.support.FtUtil;

/**
 * Base of every AT command handler. A subclass sets CMD_NAME (the command without "AT+"),
 * CLASS_NAME and NUM_ARGS, and answers in handleCommand through the response forms below:
 * "\r\n+CMD_NAME:body\r\n\r\nOK\r\n".
 */
public abstract class AtCommandHandler {
    /**
     * True while the parallel stage runs (AtParallel): each command then carries one more
     * argument, its index, after its own.
     */
    public static boolean STAGE_PARALLEL = false;
    public static String PARALLEL_CMD_INDEX = null;

    public String CMD_NAME = "";
    public String CLASS_NAME = "AtCommandHandler";
    public int NUM_ARGS = 0;

    protected Context context;
    protected ResponseWriter writer;
    /**
     * 1 for a command that the connection echoes before its answer.
     */
    protected int mCommandType = 0;
    protected int mResultType = 0;

    protected ModuleCommon mModuleCommon;
    protected ModuleDevice mModuleDevice;
    protected ModulePower mModulePower;
    protected ModuleSensor mModuleSensor;
    protected ModuleAudio mModuleAudio;
    protected ModuleTouchScreen mModuleTouchScreen;
    protected ModuleCommunication mModuleCommunication;
    protected ModuleDFT mModuleDFT;
    protected ModuleForceTouch mModuleForceTouch;

    public AtCommandHandler(Context context) {
        this.context = context;
        mModuleCommon = ModuleCommon.instance(context);
        mModuleDevice = ModuleDevice.instance(context);
        mModulePower = ModulePower.instance(context);
        mModuleSensor = ModuleSensor.instance(context);
        mModuleAudio = ModuleAudio.instance(context);
        mModuleTouchScreen = ModuleTouchScreen.instance(context);
        mModuleCommunication = ModuleCommunication.instance(context);
        mModuleDFT = ModuleDFT.instance(context);
        mModuleForceTouch = ModuleForceTouch.instance(context);
    }

    public abstract String handleCommand(String[] argu);

    /**
     * True when the arguments start with the pattern, compared without case; arguments past the
     * pattern (the parallel index among them) are not looked at.
     */
    protected boolean checkArgu(String[] argu, String[] pattern) {
        return checkArgu(argu, pattern, true);
    }

    protected boolean checkArgu(String[] argu, String[] pattern, boolean ignoreCase) {
        if (argu == null || pattern == null || argu.length < pattern.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (ignoreCase ? !pattern[i].equalsIgnoreCase(argu[i]) : !pattern[i].equals(argu[i])) {
                return false;
            }
        }
        return true;
    }

    protected String responseString(String argu, String result) {
        return "\r\n+" + CMD_NAME + ":" + argu + "," + result + "\r\n\r\nOK\r\n";
    }

    protected String responseOK(String argu) {
        return responseString(argu, "OK");
    }

    protected String responseNG(String argu) {
        return responseString(argu, "NG");
    }

    protected String responseNA() {
        return "\r\n+" + CMD_NAME + ":NA\r\n\r\nOK\r\n";
    }

    /**
     * The command line as it came in, written back before its answer.
     */
    protected String echoString(String[] argu) {
        return "AT+" + CMD_NAME + "=" + String.join(",", argu) + "\r\n";
    }

    public int getCmdType() {
        return mCommandType;
    }

    public void setResultType(int type) {
        mResultType = type;
    }

    protected void startReceiver() {
    }

    public void stopReceiver(BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            FtUtil.log_e(CLASS_NAME, "stopReceiver", e.getMessage());
        }
    }
}
