/*
 * Handles the FAILDUMP factory AT command: handleCommand matches the two arguments and then
 * gathers AP/CP dumps through FailDumpService, forces a kernel crash, copies log trees to storage,
 * or broadcasts log requests to other components. Every path that starts the dump service calls
 * startReceiver first. mReceiver then turns the service's completion broadcast, or an AT command
 * response broadcast, into the final reply on the shared ResponseWriter and unregisters itself.
 * Log copies run on background threads that recursively copy directories, ask for a media scan,
 * and post QUERY_COPY_LOG_DONE to the main-thread handler, which shows a toast. Zipping a named
 * dump and writing a loglist summary file happen inside the receiver callback.
 */
package com.sec.factory.aporiented.athandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.widget.Toast;

import com.sec.factory.aporiented.AtCommandInfo;
import com.sec.factory.aporiented.FailDumpService;
import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AtFaildump extends AtCommandHandler {

    /**
     * Set to the constructor's context. It is used for toasts and media-scan calls made from the
     * handler and from background copy threads.
     */
    private Context mContext;

    /**
     * Action that mReceiver listens for to learn a dump request has finished. Its extras carry the
     * original "argu" string and a "result" value.
     */
    private static final String FAILDUMP_DONE = "com.android.sec.FAILDUMP.DONE";

    static final String STAGE_PROPERTY = "ril.factory_mode";

    /**
     * Extra key passed to FailDumpService. getAPCPDump sets it to false when
     * MODEL_COMMUNICATION_MODE is "none" and to true otherwise.
     */
    private static final String HAS_MODEM = "has_modem";

    /**
     * These request actions are only sent, by the 0,5 to 0,8 branches of handleCommand. None of
     * them is in the receiver's filter.
     */
    private static final String ACTION_REQUEST_RDM_FUNCTION_LOG = "com.sec.factory.entry.REQUEST_RDM_FUNCTION_LOG";
    private static final String ACTION_REQUEST_RDM_PGM_LOG = "com.sec.factory.entry.REQUEST_RDM_PGM_LOG";
    private static final String ACTION_REQUEST_RDM_CP_RAMDUMP_LOG = "com.sec.factory.entry.REQUEST_RDM_CP_RAMDUMP_LOG";
    private static final String ACTION_REQUEST_AT_COMMAND = "com.android.rdm.action.REQUEST_AT_COMMAND";
    /**
     * Registered in startReceiver. A broadcast with this action carries "command" and "data"
     * extras, which decide between an NG and an OK reply.
     */
    private static final String ACTION_RESPONSE_AT_COMMAND = "com.android.rdm.action.RESPONSE_AT_COMMAND";

    /**
     * Message code posted by both copy threads once copying and the scan request are done.
     */
    private static final int QUERY_COPY_LOG_DONE = 1;

    /**
     * Bound to the main looper so that the Toast requested by a background copy thread is shown on
     * the UI thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUERY_COPY_LOG_DONE:
                    Toast.makeText(mContext, "Get Copy log done - success", Toast.LENGTH_SHORT).show();
                    FtUtil.log_d(CLASS_NAME, "QUERY_COPY_LOG_DONE", "");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles both registered actions, writes exactly one reply per delivery through the
     * ResponseWriter, and unregisters itself at the end.
     */
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            FtUtil.log_d(CLASS_NAME, "onReceive", action);

            if (FAILDUMP_DONE.equals(action)) {
                String targetName;
                Bundle bundle = intent.getExtras();
                // This is the same string getAPCPDump passed to the service, for example "0,0",
                // "0,4" or "3,name".
                final String argu = bundle.getString("argu");
                String[] subArgu = argu.split(",");

                // The first field is echoed back in the reply. For argu "0,4" it is "0", so the
                // reply reads "0,OK".
                String checkArgu = subArgu[0];
                // Only the 0,4 request writes a loglist summary file before replying.
                if ("0,4".equals(argu)) {
                    File dir = null;
                    String logListDir = null;
                    String filename;
                    try {
                        // The canonical path is used so the directory and the later file name
                        // agree. Any exception leaves dir null, which counts as zero existing
                        // files.
                        logListDir = Environment.getExternalStorageDirectory().getCanonicalPath() + "/log/LogList/";
                        File folder = new File(logListDir);
                        dir = folder;
                        if (!folder.exists()) {
                            FtUtil.log_d(CLASS_NAME, "onReceive", action + " : Create " + logListDir);
                            folder.mkdirs();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    FtUtil.log_d(CLASS_NAME, "onReceive", action + " : getinfo");
                    String model = Support.Properties.get("PRODUCT_NAME");
                    String un = Support.Kernel.getUniqueNumber();
                    String rdm = Support.Properties.get("FACTORYAPP_FAILHIST_RDMKEY");
                    String FailItem = Support.Properties.get("FACTORYAPP_FAILHIST_FAILITEM");
                    String Result = intent.getExtras().getString("result");

                    File[] files;
                    if (dir == null) {
                        files = null;
                    } else {
                        files = dir.listFiles();
                    }
                    int file_count = 0;

                    if (files != null) {
                        file_count = files.length;
                    }

                    // The index is the count of entries already in the LogList folder, so each
                    // call gets the next number. Example: 7 existing files and RDM key "K1" give
                    // "loglist_0007_K1", written as loglist_0007_K1.txt.
                    filename = "loglist_" + String.format("%04d", file_count) + "_" + rdm;

                    FtUtil.log_d(CLASS_NAME, "onReceive", action + " : filename : " + filename);

                    File logListFile = new File(logListDir + filename + ".txt");
                    FileWriter writer = null;
                    try {
                        writer = new FileWriter(logListFile);

                        // The six numbered lines hold model, unique number, RDM key, fail history,
                        // dump file name from the service result, and the log path label.
                        writer.write("1.MODEL : " + model + "\n");
                        writer.write("2.UN : " + un + "\n");
                        writer.write("3.RDM KEY : " + rdm + "\n");
                        writer.write("4.FAIL HIST : " + FailItem + "\n");
                        writer.write("5.DUMP FILE : " + Result + "\n");
                        writer.write("6.LOG PATH : " + "log" + "\n");
                        FtUtil.log_d(CLASS_NAME, "onReceive", action + " : loglist file success");
                    } catch (IOException ioe) {
                        FtUtil.log_e(ioe);
                    } finally {
                        try {
                            if (writer != null) {
                                writer.close();
                            }
                        } catch (IOException ioe) {
                            FtUtil.log_e(ioe);
                        }
                    }

                    // The qualifier is needed because the local FileWriter named writer shadows
                    // the ResponseWriter field. The reply carries the loglist file name without
                    // its .txt extension.
                    AtFaildump.this.writer.write(responseString(checkArgu + ",OK", filename));
                } else if (argu.startsWith("3")) {
                    // For the "3,name" request, result names a file inside the external-storage
                    // /log/ folder, which is compressed next to itself.
                    targetName = intent.getExtras().getString("result");
                    String targetDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/log/";
                    String sourceName = targetName;
                    if (sourceName.length() >= 4) {
                        // The last four characters are swapped for ".zip". Example: "dump_01.bin"
                        // becomes "dump_01.zip".
                        targetName = sourceName.substring(0, sourceName.length() - 4) + ".zip";
                        // Both the source and the archive must resolve inside the log folder after
                        // canonicalisation. A result such as "../x.bin" is answered with NG and
                        // nothing is zipped.
                        if (!isInsideDirectory(targetDir, targetDir + sourceName)
                                || !isInsideDirectory(targetDir, targetDir + targetName)) {
                            FtUtil.log_d(CLASS_NAME, "onReceive", "targetName is outside of log directory");
                            writer.write(responseString(checkArgu + ",NG", targetName));
                        } else if (zip(targetDir + sourceName, targetDir + targetName)) {
                            writer.write(responseString(checkArgu + ",OK", targetName));
                        } else {
                            writer.write(responseString(checkArgu + ",NG", targetName));
                        }
                    } else {
                        // Names shorter than four characters cannot have the suffix cut off. The
                        // reply is the bare first field plus "NG".
                        FtUtil.log_d(CLASS_NAME, "onReceive", "targetName length < 4");
                        writer.write(responseString(checkArgu, "NG"));
                    }
                } else {
                    // Any other request, such as 0,0, reports OK together with whatever result the
                    // service returned.
                    String Result = intent.getExtras().getString("result");
                    writer.write(responseString(checkArgu + ",OK", Result));
                }

            } else if (ACTION_RESPONSE_AT_COMMAND.equals(action)) {
                String cmd = intent.getStringExtra("command");
                String data = intent.getStringExtra("data");
                FtUtil.log_d(CLASS_NAME, "onReceive", action + " : " + cmd + " : " + data);
                // An NG command gives "NG" alone when data is empty, or "NG_" plus data otherwise.
                // Any other command gives "OK_" plus data.
                if ("NG".equalsIgnoreCase(cmd)) {
                    if ("".equalsIgnoreCase(data)) {
                        writer.write(responseString("0", "NG"));
                    } else {
                        writer.write(responseString("0", "NG" + "_" + data));
                    }
                } else {
                    writer.write(responseString("0", "OK" + "_" + data));
                    // After a successful response, the stored RDM key is reset to "NONE" and the
                    // FLS fail-history file is deleted. A failed delete is only logged.
                    Support.Properties.set("FACTORYAPP_FAILHIST_RDMKEY", "NONE");
                    String mFLSPath = Support.Kernel.getFilePath("FACTORY_FAILHIST_FLS");
                    File fls = new File(mFLSPath);
                    if (fls.delete()) {
                        FtUtil.log_d(CLASS_NAME, "FAILDUMP04", "FLS file delete");
                    } else {
                        FtUtil.log_d(CLASS_NAME, "FAILDUMP04", "FLS file delete fail");
                    }
                }
            }

            // Unregistering after every handled broadcast means each getAPCPDump registration
            // serves a single reply.
            stopReceiver(mReceiver);
        }
    };

    static final String FACTORY_CMD_PROPERTY = "ril.factory_cmd";

    /**
     * NUM_ARGS of 2 makes handleCommand answer NA to any command with fewer than two arguments.
     */
    public AtFaildump(Context context, ResponseWriter writer) {
        super(context);
        CMD_NAME = "FAILDUMP";
        CLASS_NAME = "AtFaildump";
        NUM_ARGS = 2;
        this.writer = writer;
        mContext = context;
    }

    @Override
    public synchronized String handleCommand(String[] args) {

        String response = null;

        if (args.length < NUM_ARGS) {
            return responseNA();
        }

        // 0,0 starts the dump service and the silent log service. The outcome is written later by
        // the receiver's default branch.
        if (checkArgu(args, new String[]{"0", "0"})) {
            getAPCPDump("0,0");
            mModuleCommon.startSilentLogService();
            response = AtCommandInfo.getInstance().getInformation();

        } else if (checkArgu(args, new String[]{"0", "1"})) {
            // 0,1 only reports OK on a factory binary whose model has a modem. It starts nothing.
            if (FtUtil.isFactoryBinary()) {
                if ("none".equalsIgnoreCase(Support.Feature.getString("MODEL_COMMUNICATION_MODE"))) {
                    response = responseNA();
                } else {
                    FtUtil.log_d(CLASS_NAME, " CP Crash", "Done");
                    response = responseOK(args[0]);
                }
            } else {
                response = responseNA();
            }
        } else if (checkArgu(args, new String[]{"0", "2"})) {
            if (FtUtil.isFactoryBinary()) {
                // The reply is prepared before the thread starts. Excuete_Faildump waits 3 seconds
                // before triggering the crash.
                Runnable r = new Excuete_Faildump();
                Thread Compress_Thread = new Thread(r);
                response = responseOK(args[0]);
                Compress_Thread.start();
            } else {
                response = responseNA();
            }
        } else if (checkArgu(args, new String[]{"0", "3"})) {
            if (FtUtil.isFactoryBinary()) {
                getCopyLog();
                response = responseOK(args[0]);
            } else {
                response = responseNA();
            }
        } else if (checkArgu(args, new String[]{"0", "4"})) {

            // 0,4 needs a recorded fail item. The value "Unknown" gives NG. On a non-factory
            // binary, response stays null and null is returned.
            if (FtUtil.isFactoryBinary()) {
                if (!"Unknown".equals(Support.Properties.get("FACTORYAPP_FAILHIST_FAILITEM"))) {
                    getAPCPDump("0,4");
                    mModuleCommon.startSilentLogService();
                    response = AtCommandInfo.getInstance().getInformation();
                } else {
                    response = responseNG(args[0]);
                }
            }

        } else if (checkArgu(args, new String[]{"0", "5"})) {

            if (FtUtil.isFactoryBinary()) {
                // 0,5 starts the silent log service and blocks this call for 6 seconds before
                // broadcasting the function-log request.
                mModuleCommon.startSilentLogService();
                FtUtil.Sleep.sleep(6000);

                FtUtil.log_d(CLASS_NAME, "FAILDUMP05", "ACTION_REQUEST_RDM_FUNCTION_LOG");
                Intent intentFV = new Intent(ACTION_REQUEST_RDM_FUNCTION_LOG);
                intentFV.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
                context.sendBroadcast(intentFV);

                response = responseOK(args[0]);
            }

        } else if (checkArgu(args, new String[]{"0", "6"})) {

            if (FtUtil.isFactoryBinary()) {
                FtUtil.log_d(CLASS_NAME, "FAILDUMP05", "ACTION_REQUEST_RDM_PGM_LOG");
                Intent intentFV = new Intent(ACTION_REQUEST_RDM_PGM_LOG);
                intentFV.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
                context.sendBroadcast(intentFV);

                response = responseOK(args[0]);
            }

        } else if (checkArgu(args, new String[]{"0", "7"})) {

            // 0,7 combines 0,5 and 0,6: it starts the silent log, waits 6 seconds, then sends both
            // the function-log and the PGM-log requests.
            if (FtUtil.isFactoryBinary()) {
                mModuleCommon.startSilentLogService();
                FtUtil.Sleep.sleep(6000);

                FtUtil.log_d(CLASS_NAME, "FAILDUMP07", "ACTION_REQUEST_RDM_FUNCTION_LOG");
                Intent intentFV = new Intent(ACTION_REQUEST_RDM_FUNCTION_LOG);
                intentFV.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
                context.sendBroadcast(intentFV);

                FtUtil.log_d(CLASS_NAME, "FAILDUMP07", "ACTION_REQUEST_RDM_PGM_LOG");
                intentFV = new Intent(ACTION_REQUEST_RDM_PGM_LOG);
                intentFV.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
                context.sendBroadcast(intentFV);

                response = responseOK(args[0]);
            }

        } else if (checkArgu(args, new String[]{"0", "8"})) {
            if (FtUtil.isFactoryBinary()) {
                FtUtil.log_d(CLASS_NAME, "FAILDUMP08", "ACTION_REQUEST_RDM_CP_RAMDUMP_LOG");
                Intent intentFV = new Intent(ACTION_REQUEST_RDM_CP_RAMDUMP_LOG);
                intentFV.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
                context.sendBroadcast(intentFV);
                response = responseOK(args[0]);
            }

        } else if (checkArgu(args, new String[]{"0", "9"})) {
            if (FtUtil.isFactoryBinary()) {
                // OK here only means the copy thread was started. The copy itself finishes later
                // and is reported by a toast.
                if (copyLogToExternalSD()) {
                    response = responseOK(args[0]);
                } else {
                    response = responseNG(args[0]);
                }
            }

        } else if (checkArgu(args, new String[]{"3"})) {
            if (FtUtil.isFactoryBinary()) {
                // Each entry is a regex escape for one character, so the loop removes backslash,
                // slash, colon, asterisk, question mark, double quote, angle brackets and pipe.
                // Example: "\"a:b*\"" becomes "ab".
                String[] FilterParam = {"\\\\", "\\/", "\\:", "\\*", "\\?", "\\\"", "\\>", "\\<", "\\|"};
                String filter_name = args[1];
                // Filtering runs only when the name contains a double quote. Names without one
                // reach the service unchanged.
                if (args[1].indexOf("\"") != -1) {
                    for (int i = 0; i < FilterParam.length; i++) {
                        filter_name = filter_name.replaceAll(FilterParam[i], "");
                    }
                }
                getAPCPDump("3" + "," + filter_name);
                mModuleCommon.startSilentLogService();
                response = AtCommandInfo.getInstance().getInformation();

            }

        } else {
            response = responseNA();
        }

        return response;
    }

    /**
     * Runs only when external storage reports "mounted". Otherwise it shows a long toast and
     * copies nothing.
     */
    private void getCopyLog() {
        FtUtil.log_d(CLASS_NAME, "getCopyLog");
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            Toast.makeText(mContext, "External SD Card UnMounted!!\n" +
                    "please check if USB cable is connected or SD card is not inserted", Toast.LENGTH_LONG).show();
            return;
        }
        Thread copyLogThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The DEVICE_ROOT system property, or an empty string, prefixes every device path.
                File src = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/log");
                File srcError = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/log/err");
                File srcCP = new File(Support.Kernel.getFilePath("SECEFS_CPLOG_DIRECTORY"));
                File srcTombStone = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/tombstones/mdm");
                File srcSDcardLogDirectory = new File(Environment.getExternalStorageDirectory().getPath() + "/log");
                File srcSDcardCPLogDirectory = new File(Environment.getExternalStorageDirectory().getPath() + "/log/cp");
                File btlog = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/app/bt.log");

                copyDirectory(src, srcSDcardLogDirectory);
                copyDirectory(srcTombStone, srcSDcardCPLogDirectory);

                // The error and CP directories are copied separately only when their paths do not
                // already contain the /data/log path. Otherwise the first copyDirectory call has
                // already covered them.
                if (!srcError.getPath().contains(src.getPath())) {
                    copyDirectory(srcError, srcSDcardLogDirectory);
                }
                if (!srcCP.getPath().contains(src.getPath())) {
                    copyDirectory(srcCP, srcSDcardLogDirectory);
                }

                if (btlog.exists()) {
                    FtUtil.log_d(CLASS_NAME, "btlog.exists == true");
                    WriteToSDcard(btlog.getPath(), srcSDcardLogDirectory + "/bt.log", "bt.log");
                }
                FtUtil.log_d(CLASS_NAME, "broadcast media mounted = ", Environment.getExternalStorageDirectory().getPath());

                // On API 24 and later, a scan method is looked up by reflection. If it is missing,
                // only a log line is written. Older releases broadcast ACTION_MEDIA_MOUNTED for
                // the storage root instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FtUtil.log_d(CLASS_NAME, "broadcast media mounted = ", Environment.getExternalStorageDirectory().getPath());
                    try {
                        Method method = android.media.MediaScannerConnection.class.getMethod("semScanDirectories", new Class[]{Context.class, String[].class, android.media.MediaScannerConnection.OnScanCompletedListener.class});
                        FtUtil.log_d(CLASS_NAME, "getCopyLog", "request to scan");
                        method.invoke(null, mContext, new String[]{Environment.getExternalStorageDirectory().getPath()}, new MediaScanCompletedListner());

                    } catch (NoSuchMethodException ne) {
                        FtUtil.log_d(CLASS_NAME, "getCopyLog", "Can not find the method semScanDirectories()");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://" + Environment.getExternalStorageDirectory().getPath()));
                    mContext.sendBroadcast(intent);
                }
                // Posted after the scan request, not after the scan completes. The scan listener
                // only logs.
                mHandler.sendEmptyMessage(QUERY_COPY_LOG_DONE);
            }
        });
        copyLogThread.start();
    }

    private class MediaScanCompletedListner implements android.media.MediaScannerConnection.OnScanCompletedListener {
        public void onScanCompleted(String path, Uri uri) {
            FtUtil.log_d(CLASS_NAME, "onScanCompleted", "onScanCompleted");
        }
    }

    /**
     * Starts a background copy of device logs under the root returned by getMountedSDRoot. It
     * returns false only when that root is null, and true as soon as the thread starts.
     */
    private boolean copyLogToExternalSD() {
        String strMountedSDRoot = getMountedSDRoot(mContext);
        if (strMountedSDRoot == null) {
            FtUtil.log_d(CLASS_NAME, "getExternalCopyLog", "nothing to mounted SD");
            return false;
        }
        final File fileSDCard = new File(strMountedSDRoot);
        Thread copyLogThread = new Thread(new Runnable() {
            @Override
            public void run() {
                File src = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/log");
                File srcSlog = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/slog");
                File srcError = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/log/err");
                File srcCP = new File(Support.Kernel.getFilePath("SECEFS_CPLOG_DIRECTORY"));
                File srcTombStone = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/tombstones/mdm");
                File srcExternalSDcardLogDirectory = new File(strMountedSDRoot + "/log");
                File srcExternalSDcardCPLogDirectory = new File(strMountedSDRoot + "/log/cp");
                File btlog = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/app/bt.log");
                File cp_log = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/cp_log");
                File srcCpNvm = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/NVM");
                File srcNvm = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/log/NVM");
                File dstNvm = new File(strMountedSDRoot + "/log/NVM");

                // Finds the first "Flog_" subfolder in the internal-storage log directory. That
                // folder is mirrored into the destination log directory further down.
                String FlogDir = getFlogDirectory(Environment.getExternalStorageDirectory().getPath() + "/log");
                File srcFlog = new File(Environment.getExternalStorageDirectory().getPath() + "/log/" + FlogDir);
                File dstFlog = new File(srcExternalSDcardLogDirectory + "/" + FlogDir);

                File bootup_log = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/mdlog/bootupLog");

                // mkdir creates a single level, so the parent of the root/log path must already
                // exist.
                if (!srcExternalSDcardLogDirectory.exists()) {
                    srcExternalSDcardLogDirectory.mkdir();
                }

                File usersService = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/system/users/service/data");
                // Source groups are copied one after another. A failure inside one group is logged
                // by copyDirectory and does not stop the following groups.
                copyDirectory(usersService, srcExternalSDcardLogDirectory);
                File dropbox = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/system/dropbox");
                File dropboxDst = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/storage/extSdCard/log/dropbox");
                copyDirectory(dropbox, dropboxDst);

                File file = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/radio");
                copyDirectory(file, srcExternalSDcardLogDirectory);

                copyDirectory(src, srcExternalSDcardLogDirectory);
                copyDirectory(srcSlog, srcExternalSDcardLogDirectory);
                copyDirectory(srcTombStone, srcExternalSDcardCPLogDirectory);
                copyDirectory(cp_log, srcExternalSDcardCPLogDirectory);

                if ("MTK".equals("CMC")) {
                    copyDirectory(bootup_log, srcExternalSDcardCPLogDirectory);
                }

                // The NVM directories are copied only when the trimmed board platform property
                // equals the checked name, ignoring case.
                String ro_board_platform = SystemProperties.get("ro.board.platform", "UnKnown");
                if ("mrvl".equalsIgnoreCase(ro_board_platform.trim())) {
                    copyDirectory(srcCpNvm, dstNvm);
                    copyDirectory(srcNvm, dstNvm);
                }

                if (!srcError.getPath().contains(src.getPath())) {
                    copyDirectory(srcError, srcExternalSDcardLogDirectory);
                }
                if (!srcCP.getPath().contains(src.getPath())) {
                    copyDirectory(srcCP, srcExternalSDcardLogDirectory);
                }


                if (btlog.exists()) {
                    FtUtil.log_d(CLASS_NAME, "copyLogToExternalSD", "btlog.exists == true");
                    WriteToSDcard(btlog.getPath(), strMountedSDRoot + "/log/bt.log", "bt.log");
                }

                // The destination Flog folder is deleted before the copy, so files that no longer
                // exist in the source do not survive.
                if (srcFlog.exists()) {
                    deleteDirectory(srcExternalSDcardLogDirectory + "/" + FlogDir);
                    copyDirectory(srcFlog, dstFlog);
                }

                FtUtil.log_d(CLASS_NAME, "copyLogToExternalSD", "broadcast media mounted = " + fileSDCard.getPath());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        Method method = android.media.MediaScannerConnection.class.getMethod("semScanDirectories", new Class[]{Context.class, String[].class, android.media.MediaScannerConnection.OnScanCompletedListener.class});

                        FtUtil.log_i(CLASS_NAME, "mCopyToExternal - request to scan");
                        method.invoke(null, mContext, new String[]{srcExternalSDcardLogDirectory.getPath()}, new MediaScanCompletedListner());

                    } catch (NoSuchMethodException ne) {
                        FtUtil.log_e(CLASS_NAME, "Can not find the method semScanDirectories()");
                    } catch (Exception e) {
                        FtUtil.log_e(e);
                    }
                } else {
                    // Before API 24, a custom scan broadcast is sent for the SD root instead of
                    // the reflective scan call.
                    Intent intent = new Intent("com.samsung.MEDIA_SCAN",
                            Uri.parse("file://" + fileSDCard.getPath()));
                    context.sendBroadcast(intent);
                }
                mHandler.sendEmptyMessage(QUERY_COPY_LOG_DONE);
            }
        });
        copyLogThread.start();

        return true;
    }

    /**
     * Both paths are canonicalised, which resolves ".." and symbolic links, and the base gets a
     * trailing separator before the prefix test. Example: base "/s/log" accepts "/s/log/a.zip" but
     * rejects "/s/logs/a.zip". An IOException counts as outside.
     */
    private static boolean isInsideDirectory(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the DEVICE_ROOT property, or an empty string when it is unset. It logs an error on
     * every call and ignores its argument.
     */
    public String getMountedSDRoot(Context c) {
        FtUtil.log_e(CLASS_NAME, "getMountedSDRoot", "Cannot use this function");
        return System.getProperty(Support.Kernel.DEVICE_ROOT, "");
    }

    /**
     * Returns the first name that starts with "Flog_", or null when there is none or Dir is not a
     * directory. File.list gives no defined order, so when several match, which one is found is
     * not fixed.
     */
    private String getFlogDirectory(String Dir) {
        FtUtil.log_d(CLASS_NAME, "getFlogDirectory", "");
        File file = new File(Dir);
        if (file.isDirectory()) {
            String[] filelist = file.list();
            if (filelist != null && filelist.length > 0) {
                for (int i = 0; i < filelist.length; i++) {
                    if (filelist[i].startsWith("Flog_")) {
                        return filelist[i];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Deletes each child. A child directory whose direct delete fails, for example because it is
     * not empty, is emptied recursively and then removed by that recursive call. The folder itself
     * is kept only when the path is exactly "/data/log". Exceptions are logged and stop the walk.
     */
    public void deleteDirectory(String filePath) {
        FtUtil.log_d(CLASS_NAME, "deleteDirectory", "deleteDirectory : " + filePath);
        try {

            File file = new File(filePath);
            String[] filelist = file.list();

            if (filelist != null && filelist.length != 0) {
                for (int i = 0; i < filelist.length; i++) {
                    File readfile = new File(filePath + File.separator + filelist[i]);
                    if (readfile.isDirectory()) {
                        if (!readfile.delete()) {
                            deleteDirectory(filePath + File.separator + filelist[i]);
                        }
                    } else {
                        readfile.delete();
                    }
                }
            }
            if (!filePath.equals("/data/log"))
                file.delete();
        } catch (NullPointerException e) {
            FtUtil.log_d(CLASS_NAME, "deleteDirectory", "NullPointerException");
        } catch (Exception e) {
            FtUtil.log_d(CLASS_NAME, "deleteDirectory", "Unexpected " + e);
        }
    }

    /**
     * Mirrors srcDir into dstDir recursively. Destination folders are made one level at a time,
     * which works because parents are created before their children. Empty or unreadable
     * directories end the call once their destination folder exists. A source that does not exist
     * is treated as a file, and the resulting FileNotFoundException is only logged.
     */
    private void copyDirectory(File srcDir, File dstDir) {

        FtUtil.log_d(CLASS_NAME, "copyDirectory : ", srcDir + " / " + dstDir);

        if (srcDir.isDirectory()) {
            if (!dstDir.exists()) {
                dstDir.mkdir();
            }

            String[] children = srcDir.list();
            if (children == null || children.length <= 0) {
                return;
            }

            for (int i = 0; i < children.length; i++) {
                copyDirectory(new File(srcDir, children[i]), new File(dstDir, children[i]));
            }
        } else {
            FileInputStream in = null;
            FileOutputStream out = null;

            try {

                in = new FileInputStream(srcDir);
                out = new FileOutputStream(dstDir);

                int read = 0;
                byte[] buf = new byte[1024];
                // Copies in 1 KB chunks. An exception part way through leaves a partial
                // destination file and moves on to the next sibling.
                while ((read = in.read(buf)) > 0) {
                    out.write(buf, 0, read);
                }
                out.flush();

            } catch (FileNotFoundException fne) {
                // Just continue state..
                System.err.println("// Exception from");

                FtUtil.log_d(CLASS_NAME, "FileNotFoundException : ", Log.getStackTraceString(fne));

            } catch (Exception e) {
                FtUtil.log_d(CLASS_NAME, "Exception : ", Log.getStackTraceString(e));

            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        FtUtil.log_d(CLASS_NAME, "Exception : ", Log.getStackTraceString(e));
                    }
                }

                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        FtUtil.log_d(CLASS_NAME, "Exception : ", Log.getStackTraceString(e));
                    }
                }
            }
        }
    }

    /**
     * Copies one file and returns true only when the whole copy ran without exception. The
     * descriptor is synced before closing so the data reaches storage. The DumpType argument is
     * used only for logging.
     */
    private boolean WriteToSDcard(String Srcfile, String Dstfile, String DumpType) {

        FtUtil.log_i(CLASS_NAME, "write to sdcard DumpType : ", DumpType);
        FileInputStream in = null;
        FileOutputStream out = null;
        boolean bRtn = false;

        try {

            in = new FileInputStream(Srcfile);
            out = new FileOutputStream(Dstfile);

            int read = 0;
            byte[] buf = new byte[1024];
            while ((read = in.read(buf)) > -1) {
                out.write(buf, 0, read);
            }
            out.flush();

            bRtn = true;

        } catch (FileNotFoundException fne) {
            FtUtil.log_e(CLASS_NAME, "fnfe : ", fne.getMessage());
            // Just continue state..
            System.err.println("// Exception from");

            FtUtil.log_e(CLASS_NAME, "Exception : ", Log.getStackTraceString(fne));

        } catch (Exception ce) {
            FtUtil.log_e(CLASS_NAME, "Exception : ", Log.getStackTraceString(ce));

        } finally {

            if (out != null) {
                try {
                    out.getFD().sync(); // out as FileOutputStream
                } catch (Exception e) {
                    FtUtil.log_e(CLASS_NAME, "Exception : ", Log.getStackTraceString(e));
                }

                try {
                    out.close();
                } catch (Exception e) {
                    FtUtil.log_e(CLASS_NAME, "Exception : ", Log.getStackTraceString(e));
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    FtUtil.log_e(CLASS_NAME, "Exception : ", Log.getStackTraceString(e));
                }
            }
        }

        return bRtn;
    }

    private void getAPCPDump(String argu) {

        FtUtil.log_d(CLASS_NAME, "getAPCPDump", "...");

        // The receiver is registered before the service starts, so a completion broadcast sent
        // right away is not missed.
        startReceiver();

        Intent intent = new Intent(context, FailDumpService.class);
        intent.putExtra("argu", argu);

        if ("none".equalsIgnoreCase(Support.Feature.getString("MODEL_COMMUNICATION_MODE"))) {
            // Tells the service whether a modem exists, using the same "none" test as
            // handleCommand's 0,1 branch.
            intent.putExtra(HAS_MODEM, false);
        } else {
            intent.putExtra(HAS_MODEM, true);
        }

        context.startService(intent);
    }

    /**
     * Adds both FAILDUMP_DONE and the AT response action to one receiver. Each getAPCPDump call
     * registers it again, and the receiver unregisters itself after each delivery.
     */
    @Override
    public void startReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FAILDUMP_DONE);
        intentFilter.addAction(ACTION_RESPONSE_AT_COMMAND);
        context.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Runs cmd through the device shell with "-c" and waits for the process to exit. Two Reader
     * threads then drain stderr and stdout into the log. Returns 1 on success, or -1 on
     * IOException, SecurityException or interruption.
     */
    int DoShellCmd(String cmd) {

        FtUtil.log_d(CLASS_NAME, "DoShellCmd", "cmd = " + cmd);

        String[] command = {System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/system/bin/sh", "-c", cmd};

        try {
            FtUtil.log_d(CLASS_NAME, "DoShellCmd", "exec command");
            Process p = Runtime.getRuntime().exec(command);
            p.waitFor();
            Reader errorReader = new Reader(p.getErrorStream());
            Reader outReader = new Reader(p.getInputStream());

            errorReader.start();
            outReader.start();
            FtUtil.log_d(CLASS_NAME, "DoShellCmd", "exec done");
        } catch (IOException e) {
            FtUtil.log_e(CLASS_NAME, "DoShellCmd", "DoShellCmd - IOException" + e);
            return -1;
        } catch (SecurityException e) {
            FtUtil.log_e(CLASS_NAME, "DoShellCmd", "SecurityException" + e);
            return -1;
        } catch (InterruptedException e) {
            FtUtil.log_e(CLASS_NAME, "DoShellCmd", "InterruptedException" + e);
            return -1;
        }

        FtUtil.log_d(CLASS_NAME, "DoShellCmd", "DoShellCmd done");
        return 1;
    }

    /**
     * Waits 3 seconds, then writes "c" to the Linux sysrq trigger, which makes the kernel crash so
     * that a dump is produced. An interrupt during the wait skips the crash.
     */
    class Excuete_Faildump implements Runnable {

        public void run() {
            try {
                Thread.currentThread().sleep(3000);
                DoShellCmd("echo c > /proc/sysrq-trigger");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs each line of one process stream until it ends, then closes both readers.
     */
    class Reader extends Thread {
        InputStream is;
        InputStreamReader inStreamReader = null;
        BufferedReader br = null;

        Reader(InputStream is) {
            this.is = is;
        }

        public void run() {

            try {
                inStreamReader = new InputStreamReader(is);
                br = new BufferedReader(inStreamReader);
                String out;
                while ((out = br.readLine()) != null) {
                    FtUtil.log_d(CLASS_NAME, "Reader", "out = " + out);
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                try {
                    if (inStreamReader != null) {
                        inStreamReader.close();
                    }
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException ioe) {
                    FtUtil.log_e(ioe);
                }
            }
        }
    }

    /**
     * Writes the archive at compression level 8. It returns true only if the source is an existing
     * file or directory and every entry was handed to the stream and finish completed without an
     * IOException. The streams close outermost first.
     */
    public boolean zip(String sourcePath, String destinationPath) {

        boolean zipcheck = false;
        ZipOutputStream zos = null;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        FtUtil.log_d(CLASS_NAME, "zip", "sourcePath : " + sourcePath + "," + "destinationPath : " + destinationPath);

        File source = new File(sourcePath);
        try {
            if (source.isFile() || source.isDirectory()) {
                fos = new FileOutputStream(destinationPath);
                bos = new BufferedOutputStream(fos);
                zos = new ZipOutputStream(bos);
                zos.setLevel(8);
                zipEntry(source, sourcePath, zos);
                zos.finish();
                zipcheck = true;
            } else {
                FtUtil.log_d(CLASS_NAME, "zip", "source is not File of Directory");
            }
        } catch (IOException e) {
            FtUtil.log_e(e);
        } finally {
            try {
                if (zos != null) {
                    zos.close();
                }
                if (bos != null) {
                    bos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                FtUtil.log_e(e);
            }
        }

        return zipcheck;
    }


    /**
     * Builds a flat archive. Directories are walked recursively, and each file becomes one entry
     * named after its last path segment. Because ZipOutputStream rejects duplicate entry names
     * with an IOException subclass, a second file with an already used name is logged and left
     * out.
     */
    private void zipEntry(File sourceFile, String sourcePath, ZipOutputStream zos) {

        BufferedInputStream bis = null;
        if (sourceFile.isDirectory()) {
            if (sourceFile.getName().equalsIgnoreCase(".metadata")) {// .metadata 디렉터리는 zip에서 제외
                return;
            }
            File[] fileArray = sourceFile.listFiles(); // sourceFile 의 하위 파일 리스트
            for (int i = 0; i < fileArray.length; i++) {
                zipEntry(fileArray[i], sourcePath, zos); // 재귀 호출
            }
        } else { // 하위 파일이 디렉터리가 아닌 경우

            try {
                String sFilePath = sourceFile.getPath();
                FtUtil.log_d(CLASS_NAME, "zipEntry", "sFilePath : " + sFilePath);
                // 경로의 마지막 요소(파일 이름)를 zip엔트리의 이름으로한다.
                StringTokenizer tok = new StringTokenizer(sFilePath, "/");
                int token = tok.countTokens();
                String zipEntryName = tok.toString();
                for (int i = 0; i < token; i++) {
                    zipEntryName = tok.nextToken();
                }

                bis = new BufferedInputStream(new FileInputStream(sourceFile));
                ZipEntry zentry = new ZipEntry(zipEntryName);
                // The entry keeps the file's own modification time instead of the time the archive
                // was made.
                zentry.setTime(sourceFile.lastModified());
                zos.putNextEntry(zentry);
                byte[] buffer = new byte[2048];
                int cnt = 0;
                // Copies in 2 KB chunks until end of stream. closeEntry then finishes the entry
                // before the next file starts.
                while ((cnt = bis.read(buffer, 0, 2048)) != -1) {
                    zos.write(buffer, 0, cnt);
                }
                zos.closeEntry();
            } catch (IOException e) {
                FtUtil.log_e(e);
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        FtUtil.log_e(e);
                    }
                }
            }
        }
    }
}
