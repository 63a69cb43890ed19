/*
 * Drives a serial link to an accessory cover for factory path and short tests through a single
 * shared instance. A static block picks the UART path, power key and power on/off bytes from the
 * chipset feature string. initialize opens read and write ports and moves INITIATING to WAITING,
 * and startRead then runs a thread that reads while the state is READING. pathTest or shortTest
 * writes a power value and sends TESTCMD, and the reply is filtered to letters, gathered in
 * mResult and pushed to listeners. terminate closes the ports and returns the state to INITIATING
 * so initialize can run again.
 */
package com.sec.factory.modules;

import android.content.Context;
import android.hardware.SerialManager;
import android.hardware.SerialPort;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class AccCoverManager {
    /**
     * Lifecycle used by initialize, startRead, stopRead and terminate; each method acts only in
     * the state it expects and otherwise just logs.
     */
    public enum STATE {
        INITIATING,
        WAITING,
        READING
    }

    private static String CLASS_NAME = AccCoverManager.class.getSimpleName();

    private static AccCoverManager mInstance = null;
    private static Context mContext;
    private static SerialManager mSerialManager;
    private static readThread rThread;

    public static int NG = 0;
    public static int PASS_ = 1;
    public static int PATH_FAIL = 2;
    public static int SHORT_FAIL = 3;

    /**
     * Set once in the static block and null for a chipset string that matches neither known value.
     */
    public static String UART_PATH;
    public static String PWR_PATH;
    public static byte[] VAL_ON;
    public static byte[] VAL_OFF;
    /**
     * Shared with the read thread, whose loop tests it before each read; stopRead works only by
     * changing this value.
     */
    public static STATE CURRENT_STATE = STATE.INITIATING;

    private static final int BAUD_RATE = 115200;
    private static final int MAX_BUFFER = 128;
    private static final String S_LSI = "S.LSI";
    private static final String QUALCOMM = "Qualcomm";

    /**
     * Sent after the power write in both pathTest and shortTest; the cover's answer comes back
     * through the read thread, not as a return value.
     */
    public static final byte[] TESTCMD = new byte[] { 72, 69, 65, 76, 84, 72, 13, 10 };

    /**
     * Collects letters across several reads; writeData clears it so an answer starts fresh, and
     * sendData clears it after each delivery.
     */
    private String mResult = "";

    private static SerialPort mWritePort = null;
    private static SerialPort mReadPort = null;

    /**
     * Only the first caller's context is kept; later calls return the same instance and ignore
     * their argument.
     */
    public static AccCoverManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AccCoverManager();
            mContext = context;
        }

        return mInstance;
    }

    static {
        // The match ignores case, so a feature value such as "s.lsi" still selects the second
        // branch.
        String CHIPSET = Support.Feature.getString("CHIPSET_MANUFACTURE");

        if (QUALCOMM.equalsIgnoreCase(CHIPSET)) {
            FtUtil.log_d("UIAccCover", "Static Block", "Chipset = QUALCOMM");
            UART_PATH = Support.Kernel.getFilePath("ACC_COVER_UART_QCOM");
            // UART_PATH is resolved to a file path here, but PWR_PATH stays a key that
            // Support.Kernel.write resolves when the power value is written.
            PWR_PATH = "ACC_COVER_PWR_QCOM";
            VAL_ON = new byte[] { 111, 32, 50, 32, 49 };
            VAL_OFF = new byte[] { 111, 32, 50, 32, 48 };
        } else if (S_LSI.equalsIgnoreCase(CHIPSET)) {
            FtUtil.log_d("UIAccCover", "Static Block", "Chipset = S.LSI");
            UART_PATH = Support.Kernel.getFilePath("ACC_COVER_UART_LSI");
            PWR_PATH = "ACC_COVER_PWR_LSI";
            VAL_ON = new byte[] { 118, 97, 108, 95, 111, 110 };
            VAL_OFF = new byte[] { 118, 97, 108, 95, 111, 102, 102 };
        } else {
            UART_PATH = null;
            PWR_PATH = null;
            VAL_ON = null;
            VAL_OFF = null;
        }
    }

    /**
     * Also the lock for writeData and sendData, so the reset of mResult before a write cannot
     * interleave with letters being appended.
     */
    private static final ArrayList<onReceiveListener> mListeners = new ArrayList<>();

    /**
     * Null and already registered listeners are ignored, so each listener receives a result at
     * most once.
     */
    public void registerListener(onReceiveListener listener) {
        synchronized (mListeners) {
            if (listener != null && !mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void unregisterListener(onReceiveListener listener) {
        synchronized (mListeners) {
            if (listener != null && mListeners.contains(listener)) {
                mListeners.remove(listener);
            }
        }
    }

    /**
     * Waits 250 ms after writing VAL_ON before sending the command; the result arrives later on
     * the read thread.
     */
    public void pathTest() {
        Support.Kernel.write(PWR_PATH, VAL_ON);

        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        writeData(TESTCMD);
    }

    /**
     * Same sequence as pathTest but with the power value VAL_OFF.
     */
    public void shortTest() {
        Support.Kernel.write(PWR_PATH, VAL_OFF);
        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        writeData(TESTCMD);
    }

    /**
     * The 100 ms sleep happens while the lock is held, so sendData from the read thread waits
     * until it ends. Write errors are only logged, never rethrown to the caller.
     */
    public void writeData(byte[] cmdBuff) {
        synchronized (mListeners) {
            FtUtil.log_d(CLASS_NAME, "writeData", "Writing... " + String.valueOf(cmdBuff.length));
            mResult = "";
            try {
                if (mWritePort != null) {
                    mWritePort.write(ByteBuffer.wrap(cmdBuff), cmdBuff.length);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    FtUtil.log_d(CLASS_NAME, "writeData", "Write data : " + new String(cmdBuff));
                } else {
                    FtUtil.log_d(CLASS_NAME, "writeData", "WritePort isn't opened");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only WAITING starts a reader, and each start creates a new thread because a finished Thread
     * cannot be restarted.
     */
    public void startRead() {
        switch (CURRENT_STATE) {
            case INITIATING:
                FtUtil.log_d(CLASS_NAME, "startRead", "Didn't Initialized");
                break;
            case WAITING:
                CURRENT_STATE = STATE.READING;
                rThread = new readThread();
                rThread.start();
                FtUtil.log_d(CLASS_NAME, "startRead", "Switched to START");
                break;
            case READING:
                FtUtil.log_d(CLASS_NAME, "startRead", "already started");
                break;

        }
    }

    /**
     * The reader is not interrupted: it leaves its loop only after its current read returns, and
     * the bytes from that read are still passed to sendData.
     */
    public void stopRead() {
        switch (CURRENT_STATE) {
            case INITIATING:
                FtUtil.log_d(CLASS_NAME, "stopRead", "Didn't Initialized");
                break;
            case WAITING:
                FtUtil.log_d(CLASS_NAME, "stopRead", "already stopped");
                break;
            case READING:
                CURRENT_STATE = STATE.WAITING;
                FtUtil.log_d(CLASS_NAME, "stopRead", "Switched to STOP");
                break;
        }
    }

    /**
     * Acts only in INITIATING. The read and write ports are opened separately on the same
     * UART_PATH, and an open failure is logged but the state still becomes WAITING, leaving a null
     * port that the writer and reader later report as not opened.
     */
    public void initialize() {
        switch (CURRENT_STATE) {
            case INITIATING:
                if (mSerialManager == null) {
                    mSerialManager = (SerialManager) mContext.getSystemService(Context.SERIAL_SERVICE);
                }

                String[] serialPorts = mSerialManager.getSerialPorts();

                for (String port : serialPorts) {
                    FtUtil.log_d(CLASS_NAME, "onCreate", "Port : " + port);
                }

                try {
                    // Any port left over is closed before reopening so the old handle is released.
                    if (mReadPort != null) {
                        mReadPort.close();
                    }
                    mReadPort = mSerialManager.openSerialPort(UART_PATH, BAUD_RATE);

                    if (mWritePort != null) {
                        mWritePort.close();
                    }
                    mWritePort = mSerialManager.openSerialPort(UART_PATH, BAUD_RATE);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                CURRENT_STATE = STATE.WAITING;
                FtUtil.log_d(CLASS_NAME, "initialize", "Initialized");
                break;
            case WAITING:
                FtUtil.log_d(CLASS_NAME, "initialize", "Already Initialized");
                break;
            case READING:
                FtUtil.log_d(CLASS_NAME, "initialize", "Already Initialized");
                break;
        }
    }

    /**
     * An inner, non-static class so the loop can call the instance's sendData.
     */
    private class readThread extends Thread {
        @Override
        public void run() {
            try {
                if (mReadPort != null) {
                    while (CURRENT_STATE == STATE.READING) {
                        FtUtil.log_d(CLASS_NAME, "readThread", "read Start");
                        // A new zeroed buffer is taken for each read, so bytes from an earlier
                        // read are never carried over.
                        ByteBuffer bBuffer = ByteBuffer.allocateDirect(MAX_BUFFER);

                        int readCount = mReadPort.read(bBuffer);
                        FtUtil.log_d(CLASS_NAME, "readThread", "bBuffer = " + readCount);

                        sendData(bBuffer);
                    }
                } else {
                    FtUtil.log_d(CLASS_NAME, "readThread", "ReadPort isn't opened");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            FtUtil.log_d(CLASS_NAME, "readThread", "read End");
            // This thread was created without a Runnable, so Thread.run has nothing further to do.
            super.run();
        }
    }

    /**
     * Keeps only ASCII letters, so a read of "OK\r\n" adds "OK". Results go out once more than
     * five letters are gathered: reads "AB", "CD", "EF" give 2, 4, then 6 letters and "ABCDEF" is
     * delivered, while exactly five letters keep waiting.
     */
    private void sendData(ByteBuffer bBuffer) {
        synchronized (mListeners) {
            byte[] data = bBuffer.array();
            String dataString = new String(data);
            String returnVal = dataString.replaceAll("[^a-zA-Z]", "");
            FtUtil.log_d(CLASS_NAME, "sendData", "read : " + returnVal);

            mResult += returnVal;
            if (mResult.length() > 5) {
                FtUtil.log_d(CLASS_NAME, "sendData", "send to Listener : " + mResult);
                // Listeners run on the read thread while mListeners is locked.
                for (onReceiveListener listener : mListeners) {
                    listener.onReceive(mResult);
                }

                mResult = "";
            } else {
                FtUtil.log_d(CLASS_NAME, "sendData", "Stacking : " + mResult);
            }
        }
    }

    /**
     * Order: power on, send break, close ports, reset to INITIATING, power off. An IOException
     * skips every later step. A null mWritePort skips the break and its close.
     */
    public void terminate() {
        try {
            Support.Kernel.write(PWR_PATH, VAL_ON);
            if (mWritePort != null) {
                mWritePort.sendBreak();
            }
            mSerialManager = null;

            if (mReadPort != null) {
                mReadPort.close();
                mReadPort = null;
            }

            if (mWritePort != null) {
                mWritePort.close();
                mWritePort = null;
            }
            // The read loop also sees this change and ends after its current read returns.
            CURRENT_STATE = STATE.INITIATING;
            Support.Kernel.write(PWR_PATH, VAL_OFF);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Private so instances come only from getInstance.
     */
    private AccCoverManager() {
    }

    /**
     * Receives the letter-only text from sendData, always longer than five characters.
     */
    public interface onReceiveListener {
        void onReceive(String str);
    }
}
