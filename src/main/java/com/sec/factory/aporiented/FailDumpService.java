/*
 * Collects a diagnostic dump on request. onStartCommand builds a log file name from two system
 * properties and a timestamp, requests a modem log (from a bound phone service, or through a
 * system property on some platforms) and runs bugreport into /data/log on a worker thread. Each
 * step reports back by posting a message to mHandler, which sets one of three completion flags.
 * Three seconds after bugreport ends, the handler starts getCopyLog, which copies several log
 * directories to external storage on another thread and later reports its own completion. Once the
 * needed flags are set, the handler broadcasts a done intent with the file name, releases the wake
 * lock a second later and stops the service.
 */
package com.sec.factory.aporiented;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.util.Log;
import android.widget.Toast;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Calendar;

public class FailDumpService extends Service {
    private static final String CLASS_NAME = "FailDumpService";
    /**
     * The device-root property is prepended with an empty default, so without it this is
     * "/data/log"; generateAPDumpFileName creates it and bugreport writes into it.
     */
    private final String DUMP_DESTPATH = System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/log";
    /**
     * Message codes handled by mHandler; the modem-log request to the phone service also carries
     * QUERY_MODEMLOG_DONE as its what.
     */
    private static final int ACQUIRE_WAKE_LOCK = 1005;
    private static final int RELEASE_WAKE_LOCK = 1006;
    private static final int QUERY_COPY_LOG_DONE = 1007;
    private static final int DO_COPY_DUMPFILES = 1008;
    private static final int ISEOS2_MODEMLOG_DONE = 1013;
    private static final int QUERY_MODEMLOG_DONE = 1014;
    private static final int QUERY_APLOG_DONE_SUCCESS = 1015;
    private static final int QUERY_APLOG_DONE_FAIL = 1016;
    private Messenger mServiceMessenger = null;
    /**
     * These flags are set by mHandler, and mCPLogsDoneFlag also by the worker thread when no modem
     * log is requested; all three are cleared at the start of each valid onStartCommand run.
     */
    private boolean mAPLogsDoneFlag = false;
    private boolean mCPLogsDoneFlag = false;
    private boolean mCopyLogDoneFlag = false;
    private String currentStage;
    /**
     * Read from FACTORY_CMD_PROPERTY in onStartCommand; together with currentStage it must be
     * alphanumeric before a dump starts, and both become part of the file name.
     */
    private String PastMainCMD = "00";
    private String sysdump_time;
    /**
     * Base name without extension; bugreport writes to this name plus ".log", and the done
     * broadcast reports the same name.
     */
    private String filename = "NONE";
    /**
     * Taken from the "argu" intent extra and may be null; it is returned unchanged in the done
     * broadcast.
     */
    private String argu = "NONE";
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Result of bindService; when false, the handler finishes without waiting for the modem log
     * flag.
     */
    private boolean mConnectionSuccess = false;
    static final String STAGE_PROPERTY = "ril.factory_mode";
    static final String FACTORY_CMD_PROPERTY = "ril.factory_cmd";
    private boolean isEOS2;

    public FailDumpService() {
        // The platform check runs once, at construction; with the "Unknown" default neither prefix
        // matches, so the modem log then goes through the phone service message.
        this.isEOS2 = SystemProperties.get("ro.board.platform", "Unknown").trim().startsWith("EOS2")
                || SystemProperties.get("ro.board.platform", "Unknown").trim().startsWith("u2");
    }

    /**
     * sendMessage waits for the Messenger built here; it stays null until binding completes and
     * again after a disconnect.
     */
    private ServiceConnection mSecPhoneServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder binder) {
            FtUtil.log_d(CLASS_NAME, "onServiceConnected()", "");
            mServiceMessenger = new Messenger(binder);
        }

        public void onServiceDisconnected(ComponentName className) {
            FtUtil.log_d(CLASS_NAME, "onServiceDisconnected()", "");
            mServiceMessenger = null;
        }
    };

    /**
     * Built without an explicit Looper, so it runs on the main thread that constructs the service,
     * which also lets the Toasts here be shown.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle rec;
            // Each log-result case sets its flag and then reaches the completion check below; the
            // wake lock cases return early and skip that check.
            switch (msg.what) {
                case ISEOS2_MODEMLOG_DONE:
                    FtUtil.log_d(CLASS_NAME, "MODEMLOG_DONE Success, ", "isEOS2=true");
                    Toast.makeText(FailDumpService.this, "Get modem log done - success", Toast.LENGTH_SHORT).show();
                    mCPLogsDoneFlag = true;
                    break;
                case QUERY_MODEMLOG_DONE:
                    rec = msg.getData();
                    // A zero "error" value means success; sendMessage posts -1 when it cannot
                    // deliver the request. Either way the modem step counts as done, so a failed
                    // modem log never blocks completion.
                    if (rec.getInt("error") == 0) {
                        FtUtil.log_d(CLASS_NAME, "MODEMLOG_DONE Success ", "");
                        Toast.makeText(FailDumpService.this, "Get modem log done - success", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(FailDumpService.this, "Get modem log done - fail", Toast.LENGTH_SHORT).show();
                        FtUtil.log_d(CLASS_NAME, "MODEMLOG_DONE Fail ", "");
                    }
                    mCPLogsDoneFlag = true;
                    break;

                case QUERY_APLOG_DONE_SUCCESS:
                    Toast.makeText(FailDumpService.this, "Get AP log done - success", Toast.LENGTH_SHORT).show();
                    FtUtil.log_d(CLASS_NAME, "AP LOG Success", "");
                    mAPLogsDoneFlag = true;
                    break;

                case QUERY_APLOG_DONE_FAIL:
                    Toast.makeText(FailDumpService.this, "Get AP log done - fail", Toast.LENGTH_SHORT).show();
                    FtUtil.log_d(CLASS_NAME, "AP LOG Fail", "");
                    mAPLogsDoneFlag = true;
                    break;
                /*
                 * mAPLogsDoneFlag is to indicate the AP log (bugreport) is
                 * saved in "/data/log". mCPLogsDoneFlag is to indicate the
                 * modem log request is done. mCopyLogDoneFlag is to
                 * indicate all log files under "/data/log" are copied to
                 * "/mnt/sdcard/log"
                 */
                case QUERY_COPY_LOG_DONE:
                    Toast.makeText(FailDumpService.this, "Get Copy log done - success", Toast.LENGTH_SHORT).show();
                    FtUtil.log_d(CLASS_NAME, "QUERY_COPY_LOG_DONE", "");
                    mCopyLogDoneFlag = true;
                    break;
                case DO_COPY_DUMPFILES:
                    getCopyLog();
                    FtUtil.log_d(CLASS_NAME, "DO_COPY_DUMPFILES", "");
                    break;
                case ACQUIRE_WAKE_LOCK:
                    FtUtil.log_d(CLASS_NAME, "faildumphandler : ACQUIRE_WAKE_LOCK ", "");
                    doWakeLock(true);
                    return;
                case RELEASE_WAKE_LOCK:
                    FtUtil.log_d(CLASS_NAME, "faildumphandler : RELEASE_WAKE_LOCK ", "");
                    doWakeLock(false);
                    return;
            }

            // Without a phone service binding, completion needs only the AP log and copy flags.
            // Clearing mAPLogsDoneFlag keeps a later modem result from repeating the broadcast.
            if (mAPLogsDoneFlag && (mCopyLogDoneFlag) && !mConnectionSuccess) {
                // The release is delayed by one second and comes back through this handler, which
                // returns early for it.
                sendEmptyMessageDelayed(FailDumpService.RELEASE_WAKE_LOCK, 1000);
                mAPLogsDoneFlag = false;
                Intent doneIntent = new Intent("com.android.sec.FAILDUMP.DONE");
                // For example, a base name ending in "_dumpState_" plus the timestamp is reported
                // with ".log" appended, the same file bugreport wrote.
                doneIntent.putExtra("result", filename + ".log");
                doneIntent.putExtra("argu", argu);
                FailDumpService svc = FailDumpService.this;
                if (svc != null) {
                    svc.sendBroadcast(doneIntent);
                    FailDumpService.this.stopSelf();
                }
            } else if (mAPLogsDoneFlag && mCPLogsDoneFlag && mCopyLogDoneFlag) {
                sendEmptyMessageDelayed(FailDumpService.RELEASE_WAKE_LOCK, 1000);
                mAPLogsDoneFlag = false;
                mCPLogsDoneFlag = false;
                mCopyLogDoneFlag = false;
                Intent doneIntent = new Intent("com.android.sec.FAILDUMP.DONE");
                doneIntent.putExtra("result", filename + ".log");
                doneIntent.putExtra("argu", argu);
                FailDumpService svc = FailDumpService.this;
                if (svc != null) {
                    svc.sendBroadcast(doneIntent);
                    FailDumpService.this.stopSelf();
                }
            }
        }
    };

    /**
     * Passed as replyTo on the modem request, so any reply sent through it is handled by mHandler.
     */
    private Messenger mSvcModeMessenger = new Messenger(mHandler);

    /**
     * Runs on the worker thread from onStartCommand. The request bytes go into the message data
     * under "request", and the message keeps the what set by the caller.
     */
    private void sendMessage(byte[] request, Message msg) {
        Bundle bundle = msg.getData();
        bundle.putByteArray("request", request);

        msg.setData(bundle);
        msg.replyTo = mSvcModeMessenger;
        // try up to ten times while the service messenger is not set yet
        for (int i = 0; i < 10; i++) {
            try {
                // While binding is pending, each pass sleeps 200 ms and continues, so this waits
                // at most about two seconds before bugreport can start.
                if (mServiceMessenger == null) {
                    try {
                        FtUtil.log_d(CLASS_NAME, "mServiceMessenger is NULL ", "");
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                } else {
                    // Returns after one successful send; a RemoteException leaves the try and
                    // reaches the break, so the send is not retried.
                    mServiceMessenger.send(msg);
                    return;
                }
            } catch (RemoteException e) {
            }
            break;
        }
        // Reached after ten null checks or a RemoteException; posting error -1 lets the handler
        // mark the modem step done so the dump can still finish.
        Message fail = mHandler.obtainMessage(QUERY_MODEMLOG_DONE);
        fail.getData().putInt("error", -1);
        mHandler.sendMessage(fail);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        FtUtil.log_d(CLASS_NAME, "onCreate()", "");
        // Binding starts here, ahead of the first onStartCommand, so the Messenger can be ready by
        // the time the modem request is sent.
        connectToRilService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FtUtil.log_d(CLASS_NAME, "onStartCommand()", "");
        // A null intent keeps the default of requesting the modem log and leaves argu at its
        // previous value.
        boolean includeCP = true;

        if (intent != null) {
            includeCP = intent.getBooleanExtra("has_modem", true);
            argu = intent.getStringExtra("argu");
        }

        // The wake lock is taken before the properties are checked; on the success path it is
        // released by the delayed RELEASE_WAKE_LOCK from mHandler.
        doWakeLock(true);
        currentStage = SystemProperties.get(STAGE_PROPERTY, "none");
        PastMainCMD = SystemProperties.get(FACTORY_CMD_PROPERTY, "00");
        // Both properties must be one or more ASCII letters or digits; anything else, such as an
        // underscore or a dash, stops the service without a dump. The "none" default passes this
        // test.
        if (currentStage.matches("[0-9a-zA-Z]+") && PastMainCMD.matches("[0-9a-zA-Z]+")) {
            filename = generateAPDumpFileName();

            // The text after the first "3," in argu becomes a bracketed prefix, with path
            // separators turned into underscores, e.g. argu "1,3,a/b" gives "[a_b]factory_...". An
            // argu of "13,x" also matches and gives "[x]".
            if (argu != null && argu.indexOf("3,") != -1) {
                String tempargu = argu;
                tempargu = tempargu.substring(tempargu.indexOf("3,") + 2).replace(File.separatorChar, '_');
                filename = "[" + tempargu + "]" + filename;
            }
            // The flags are cleared before the worker starts, so results from an earlier run
            // cannot finish this one early.
            mAPLogsDoneFlag = false;
            mCPLogsDoneFlag = false;
            mCopyLogDoneFlag = false;
            notifyStartDumpstate();

            final boolean hasCP = includeCP;
            (new Thread(new Runnable() {
                public void run() {
                    // On EOS2 or u2 platforms, setting the trace property serves as the modem log
                    // request and is reported done at once; elsewhere the request goes to the
                    // phone service and may block here for about two seconds.
                    if (hasCP) {
                        if (isEOS2) {
                            SystemProperties.set("sys.trace.control", "path=dump");
                            mHandler.sendEmptyMessage(ISEOS2_MODEMLOG_DONE);
                        } else {
                            sendMessage(getModemLogIPC(), mHandler.obtainMessage(QUERY_MODEMLOG_DONE));
                        }
                    } else {
                        // Without a modem the CP flag is set directly instead of through a
                        // message.
                        mCPLogsDoneFlag = true;
                        FtUtil.log_d(CLASS_NAME, "onStartCommand(), No CP");
                    }
                    // the file name can carry text from the intent, so quote it for the shell
                    String logPath = DUMP_DESTPATH + "/" + filename + ".log";
                    // Each single quote in the path becomes '\'' (close, escaped quote, reopen),
                    // so a name a'b is passed as 'a'\''b'. The call blocks until bugreport exits,
                    // so the AP result message follows the finished file.
                    if (DoShellCmd("bugreport > '" + logPath.replace("'", "'\\''") + "'"))
                        mHandler.sendEmptyMessage(QUERY_APLOG_DONE_SUCCESS);
                    else
                        mHandler.sendEmptyMessage(QUERY_APLOG_DONE_FAIL);
                    // The copy starts three seconds after the AP result, so the new .log file is
                    // already in /data/log when Step1 copies it.
                    mHandler.sendEmptyMessageDelayed(DO_COPY_DUMPFILES, 3000);
                }
            })).start();
        } else {
            FtUtil.log_d(CLASS_NAME, "generateAPDumpFileName", "Invalid Input");
            stopSelf();
        }
        // Not sticky: if the process is killed, the service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    /**
     * Runs on mHandler's thread through DO_COPY_DUMPFILES; the storage check and Toast stay on
     * that thread, and the file work moves to a new thread.
     */
    private void getCopyLog() {
        FtUtil.log_d(CLASS_NAME, "getCopyLog");
        // Without mounted external storage nothing is copied, but QUERY_COPY_LOG_DONE is still
        // posted so the service can finish.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(
                    FailDumpService.this,
                    "External SD Card UnMounted!!\n"
                            + "please check if USB cable is connected or SD card is not inserted", Toast.LENGTH_LONG)
                    .show();
            mHandler.sendEmptyMessage(QUERY_COPY_LOG_DONE);
            return;
        }

        (new Thread(new Runnable() {
            public void run() {
                // Every source path takes the device-root prefix; every destination is under the
                // "log" folder of the external storage directory.
                File SrcLogDir = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/log");
                File SrcErrorDir = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/log/err");
                // The CP log directory is looked up by key from Support.Kernel and decides whether
                // Step5 runs.
                String cp_path = Support.Kernel.getFilePath("SECEFS_CPLOG_DIRECTORY");
                File SrcCpLogDir = new File(cp_path);
                File SrcTombstonesDir = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/tombstones/mdm");
                File SrcAboxDir = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/vendor/log/abox");
                File TestpathSDLog = new File(Environment.getExternalStorageDirectory().getPath() + "/log");
                File TestpathCpLog = new File(Environment.getExternalStorageDirectory().getPath() + "/log/cp");
                // copyDirectory makes only one directory level with mkdir, so log/cp and log/abox
                // can be created only after Step1 has made log.
                File TestpathAboxLog = new File(TestpathSDLog + "/abox");

                final File btLogfile = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/app/bt.log");

                // Step1. Copy whole /data/log folder to /mnt/sdcard/log
                copyDirectory(SrcLogDir, TestpathSDLog);

                // Step2. copy SrcTombstonesDir to /mnt/sdcard/log/cp
                copyDirectory(SrcTombstonesDir, TestpathCpLog);

                // Step3. copy SrcAboxDir
                copyDirectory(SrcAboxDir, TestpathAboxLog);

                // Step4. Copy Error log only if /data/log/err is not included
                // in /data/log
                if (!SrcErrorDir.getPath().contains(SrcLogDir.getPath()))
                    copyDirectory(SrcErrorDir, TestpathSDLog);

                // Step5. Copy cpLog only if the CP log directory is not
                // included in /data/log
                if (!SrcCpLogDir.getPath().contains(SrcLogDir.getPath())) {
                    // Steps 4 and 5 use a substring test on the paths. The error directory is
                    // built under the log path, so Step4 is skipped and its files arrive through
                    // Step1's recursion; a CP directory under /data/log is skipped the same way.
                    copyDirectory(SrcCpLogDir, TestpathSDLog);
                }

                // bt.log lies outside /data/log, so it is copied on its own when present.
                if (btLogfile.exists()) {
                    FtUtil.log_d(CLASS_NAME, "btlog.exists == true");
                    WriteToSDcard(btLogfile.getPath(), TestpathSDLog + "/bt.log", "bt.log");
                }

                // Step6. Request a media scan of the copied logs
                FtUtil.log_d(CLASS_NAME, "broadcast media mounted = ", Environment.getExternalStorageDirectory()
                        .getPath());
                // From API 24 the scan method is looked up by reflection, since not every
                // MediaScannerConnection has it; a missing method is only logged, and the copy
                // still counts as done.
                if (Build.VERSION.SDK_INT >= 24) {
                    try {
                        Method semScanDirectories = MediaScannerConnection.class.getMethod("semScanDirectories",
                                Context.class, String[].class,
                                MediaScannerConnection.OnScanCompletedListener.class);
                        FtUtil.log_d(CLASS_NAME, "getCopyLog", "request to scan");
                        String[] scanPath = new String[1];
                        scanPath[0] = Environment.getExternalStorageDirectory().getPath() + "/log";
                        // The method is static, so invoke gets a null receiver; completion goes to
                        // MediaScanCompletedListner, which only logs.
                        semScanDirectories.invoke(null, getApplicationContext(), scanPath,
                                new MediaScanCompletedListner());
                    } catch (NoSuchMethodException nsme) {
                        FtUtil.log_d(CLASS_NAME, "getCopyLog", "Can not find the method semScanDirectories()");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Before API 24, a broadcast with a file URI of the storage root asks for the
                    // scan instead.
                    Intent intent = new Intent("com.samsung.MEDIA_SCAN", Uri.parse("file://"
                            + Environment.getExternalStorageDirectory().getPath()));
                    sendBroadcast(intent);
                }
                // Completion is posted ten seconds later whatever the scan outcome, and that
                // message sets mCopyLogDoneFlag.
                mHandler.sendEmptyMessageDelayed(QUERY_COPY_LOG_DONE, 10000);
            }
        })).start();
    }

    @Override
    public void onDestroy() {
        FtUtil.log_d(CLASS_NAME, "onDestroy()", "");
        // Undoes the bind made in onCreate.
        unbindService(mSecPhoneServiceConnection);
        mSecPhoneServiceConnection = null;
    }

    private void connectToRilService() {
        FtUtil.log_d(CLASS_NAME, "connectToRilService", "");
        Intent intent = new Intent();
        // The explicit component makes the bind target only that service; BIND_AUTO_CREATE starts
        // it if it is not running.
        intent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService");
        mConnectionSuccess = bindService(intent, mSecPhoneServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Builds the modem request as two single bytes, a two-byte big-endian short and one more byte,
     * five bytes in all. On an IOException it returns null, and sendMessage then stores null as
     * the request.
     */
    private byte[] getModemLogIPC() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeByte(0x07);
            dos.writeByte(0x12);
            dos.writeShort(0x05);
            dos.writeByte(0x00);
        } catch (IOException e) {
            FtUtil.log_d(CLASS_NAME, "IOException in getModemLogIPC: ", "e");
            return null;
        } finally {
            try {
                dos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bos.toByteArray();
    }

    /**
     * Runs cmd through the device-root sh with -c, so redirections such as "> file" work. True
     * means the command ran to completion without an exception, whatever its exit value.
     */
    private boolean DoShellCmd(String cmd) {
        FtUtil.log_d(CLASS_NAME, "DoShellCmd : ", "cmd");
        String[] script = {
                System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/system/bin/sh", "-c", cmd
        };
        boolean ret = false;

        try {
            FtUtil.log_i(CLASS_NAME, "exec command");
            // waitFor blocks the caller until the shell exits; the only caller is the worker
            // thread from onStartCommand, so mHandler's thread is not held.
            Runtime.getRuntime().exec(script).waitFor();
            ret = true;

            FtUtil.log_i(CLASS_NAME, "exec done");
        } catch (IOException e) {
            ret = false;
            FtUtil.log_e(CLASS_NAME, "DoShellCmd - IOException");
        } catch (SecurityException e) {
            ret = false;
            FtUtil.log_e(CLASS_NAME, "DoShellCmd - SecurityException");
        } catch (InterruptedException e) {
            ret = false;
            FtUtil.log_e(CLASS_NAME, "DoShellCmd - InterruptedException");
            e.printStackTrace();
        }
        FtUtil.log_i(CLASS_NAME, "DoShellCmd done");
        return ret;
    }

    /***
     * Recursively copies the source file or directory to dest.
     ***/

    private void copyDirectory(File source, File dest) {
        FtUtil.log_d(CLASS_NAME, "copyDirectory : ", source + " / " + dest);

        // For a directory, dest is created with mkdir (one level) and each entry is copied
        // recursively under the same name.
        if (source.isDirectory()) {
            if (!dest.exists()) {
                dest.mkdir();
            }

            String[] fileList = source.list();
            // list() returns null if the directory cannot be read, so an unreadable source copies
            // nothing.
            if (fileList == null) {
                return;
            }
            if (fileList.length > 0) {
                for (int i = 0; i < fileList.length; i++) {
                    copyDirectory(new File(source, fileList[i]), new File(dest, fileList[i]));
                }
            }
        } else {
            // Any non-directory, including a path that does not exist, takes this branch; a
            // missing source throws in FileInputStream before the output is opened, so no empty
            // dest file is created.
            byte[] data = new byte[1024];
            int len;
            FileInputStream fileInputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                fileInputStream = new FileInputStream(source);
                fileOutputStream = new FileOutputStream(dest);
                // Copies in 1024-byte chunks until read reports end of file with -1.
                while ((len = fileInputStream.read(data)) > 0) {
                    fileOutputStream.write(data, 0, len);
                }
                fileOutputStream.flush();
            } catch (FileNotFoundException fe) {
                System.err.println("// Exception from");
                FtUtil.log_d(CLASS_NAME, "FileNotFoundException : ", Log.getStackTraceString(fe));
            } catch (Exception e) {
                FtUtil.log_d(CLASS_NAME, "Exception : ", Log.getStackTraceString(e));
            } finally {
                try {
                    if (fileInputStream != null)
                        fileInputStream.close();
                } catch (Exception e) {
                    FtUtil.log_d(CLASS_NAME, "Exception : ", Log.getStackTraceString(e));
                }
                try {
                    if (fileOutputStream != null)
                        fileOutputStream.close();
                } catch (Exception e) {
                    FtUtil.log_d(CLASS_NAME, "Exception : ", Log.getStackTraceString(e));
                }
            }
        }
    }

    /***
     * FUNCTION: WriteToSDcard PARAM:srcLoc, destLoc, dumpType RETURN: boolean
     * this function will write given file at destLoc(SD card), from
     * existing(internal/external memory)
     ***/
    private boolean WriteToSDcard(String srcLoc, String destLoc, String dumpType) {
        // Unlike copyDirectory, this returns false on any failure and syncs the output descriptor
        // before closing, so the data reaches storage.
        FileInputStream in = null;
        FileOutputStream out = null;
        boolean ret = true;

        FtUtil.log_i(CLASS_NAME, "write to sdcard DumpType : ", dumpType);
        try {

            in = new FileInputStream(srcLoc);
            out = new FileOutputStream(destLoc);

            byte[] data = new byte[1024];

            int len;
            // With a 1024-byte buffer, read does not return 0, so the loop ends only at -1, end of
            // file.
            while ((len = in.read(data)) > -1) {
                out.write(data, 0, len);
            }
            out.flush();
        } catch (FileNotFoundException fnfe) {
            ret = false;
            FtUtil.log_e(CLASS_NAME, "fnfe : ", fnfe.getMessage());
            System.err.println("// Exception from");
            FtUtil.log_e(CLASS_NAME, "Exception : ", Log.getStackTraceString(fnfe));
        } catch (Exception e) {
            ret = false;
            FtUtil.log_e(CLASS_NAME, "Exception : ", Log.getStackTraceString(e));
        } finally {
            if (out != null) {
                try {
                    // The sync runs even after a failed copy, pushing whatever was written to
                    // storage before the close.
                    out.getFD().sync();
                } catch (Exception e) {
                    FtUtil.log_e(CLASS_NAME, "Exception : ", Log.getStackTraceString(e));
                }
                try {
                    out.close();
                } catch (Exception e) {
                    FtUtil.log_e(CLASS_NAME, "Exception : ", Log.getStackTraceString(e));
                }
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                FtUtil.log_e(CLASS_NAME, "Exception : ", Log.getStackTraceString(e));
            }
        }
        return ret;
    }

    /**
     * True acquires the lock and false releases it; both are driven by onStartCommand and by
     * mHandler's wake lock messages.
     */
    private void doWakeLock(boolean wake_flag) {
        FtUtil.log_i(CLASS_NAME, "doWakeLock : ", "wake=" + wake_flag);

        if (wake_flag == true) {
            // The lock is created once and reused while held; acquire is skipped if the lock is
            // already held, so repeated acquire requests do not stack.
            if (mWakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // A full wake lock keeps the screen and CPU on, ACQUIRE_CAUSES_WAKEUP turns the
                // screen on when acquired, and ON_AFTER_RELEASE keeps it lit briefly after
                // release.
                mWakeLock = pm
                        .newWakeLock(PowerManager.FULL_WAKE_LOCK
                                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                                | PowerManager.ON_AFTER_RELEASE, CLASS_NAME);
            }
            if (mWakeLock.isHeld() == false) {
                mWakeLock.acquire();
                FtUtil.log_i(CLASS_NAME, "doWakeLock : ", "FULL WAKELOCK ON");
            }
        } else {
            if (mWakeLock != null) {
                if (mWakeLock.isHeld() == true) {
                    mWakeLock.release();
                    FtUtil.log_i(CLASS_NAME, "doWakeLock : ", "FULL WAKELOCK OFF");
                }
                // The field is cleared after release, so the next acquire builds a new lock.
                mWakeLock = null;
            }
        }
    }

    /**
     * Also sets sysdump_time and creates DUMP_DESTPATH if it is missing, so bugreport has a folder
     * to write into.
     */
    private String generateAPDumpFileName() {
        final Calendar cal = Calendar.getInstance();
        FtUtil.log_d(CLASS_NAME, "generateAPDumpFileName", "getFailDump() : " + currentStage);
        final DecimalFormat nf;

        nf = new DecimalFormat("00");
        // Calendar months start at 0, so January gives 0+1 = 1, which "00" formats as "01"; every
        // field here is two digits.
        String month = nf.format(cal.get(Calendar.MONTH) + 1);
        String day = nf.format(cal.get(Calendar.DATE));
        String hour = nf.format(cal.get(Calendar.HOUR_OF_DAY));
        String min = nf.format(cal.get(Calendar.MINUTE));
        String sec = nf.format(cal.get(Calendar.SECOND));
        // A four-digit year followed by month, day, hour, minute and second gives fourteen digits.
        sysdump_time = cal.get(Calendar.YEAR) + "" + month + day + hour + min + sec;

        // factory_<stage>_<maincmd>_dumpState_<date><time>
        String filename = "factory_" + currentStage + "_" + PastMainCMD + "_" + "dumpState" + "_" + sysdump_time;

        File file = new File(DUMP_DESTPATH);
        if (!file.exists()) {
            // mkdir creates only the last level, so this works only when the parent folder already
            // exists.
            file.mkdir();
        }
        FtUtil.log_d(CLASS_NAME, "generateAPDumpFileName", filename);
        return filename;
    }

    private class MediaScanCompletedListner implements MediaScannerConnection.OnScanCompletedListener {

        @Override
        public void onScanCompleted(String path, Uri uri) {
            FtUtil.log_d(CLASS_NAME, "onScanCompleted", "onScanCompleted");
        }
    }

    private void notifyStartDumpstate() {
        // The start broadcast is sent only on factory binaries; on other builds the dump runs
        // without it.
        if (FtUtil.isFactoryBinary()) {
            FtUtil.log_d(CLASS_NAME, "notifyStartDumpstate", "");

            Intent intent = new Intent("com.sec.factory.app.ui.DumpStart");
            sendBroadcast(intent);
        }
    }
}
