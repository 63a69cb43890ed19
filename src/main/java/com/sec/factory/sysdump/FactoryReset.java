/*
 * Runs a factory reset from an activity that starts work as soon as it is created. It reads the
 * sales code, keeps the screen awake, and loads a read-only contents database that lists /sdcard
 * files which must survive the reset. If the internal card can be formatted and that list has
 * entries, it tries to unmount the external card and restarts other running packages. It then
 * polls the card state through a handler and deletes /sdcard on a worker thread, sparing listed
 * files and preload folders. Otherwise it formats the external card volume, or skips straight to
 * the reset. Each path ends in phoneReset, which either broadcasts a master-clear request or
 * starts ModemReset.
 */
package com.sec.factory.sysdump;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.widget.Toast;

import com.sec.factory.R;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;
import com.sec.xmldata.support.XMLDataStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

public class FactoryReset extends Activity {
    private static final String CLASS_NAME 							  = "FactoryReset";
   
    private static final String SETUP_WIZARD_PACKAGE_NAME             = "com.google.android.setupwizard";
    private static final String MY_ACTIVITY_PACKAGE_NAME              = "com.sec.android.app.sysdump";
    private static final String LOCAL_FOLDER_NAME                     = "/sdcard/";
	private static final String EXTERNAL_SD_MOUNT_POINT               = "/mnt/extSdCard";
	private static final String PRE_LOAD_NAVI         				  = "/sdcard/autonavidata50";
	private static final String PRE_LOAD_DIC          				  = "/sdcard/DioDict3B";
	private static final String PRE_LOAD_RETAIL         			  = "/sdcard/RetailMedia";	
	private static final String CONTENTS_LIST_DB_TABLE_NAME           = "contents";
	
	private static final String FUSE_SDCARD_PROPERTY = "ro.crypto.fuse_sdcard";
	
    /**
     * Set once in onCreate. init uses it to find a per-sales-code database, and phoneReset uses it
     * to decide on the customer partition wipe.
     */
    private static       String salesCode                             = "";
    
    /**
     * Absolute paths of protected /sdcard files. The list is built only when the database opens.
     * isDeleteFile reads it without a null check; it is reached only on the path that
     * isOPContentsExist guards, which requires that database.
     */
    private static ArrayList<String> mProtectFileNameArray            = null;
    
    /**
     * Accumulator for the static countExistFile. isFileDeleteComplete zeroes it before each count.
     */
    private static int mExistFileCount                                = 0;
    /**
     * Number of /sdcard rows in the database. Zero sends sdcardFormatAndPhoneReset to the format
     * branch instead of the selective delete.
     */
    private static int mDBOPContentsCount = 0;
    /**
     * Cleared by init when the card is FUSE-backed or emulated; startFactoryReset then skips all
     * card handling.
     */
    private        boolean mSupportInternalSDFormat                   = true;
    
    /**
     * checkDelay is the gap in milliseconds between unmount checks. checkRetry is static, so a
     * later instance in the same process starts from whatever value the previous one left.
     */
    private static int checkDelay = 1000;
    private static int checkRetry = 10;
    
    /**
     * Used as the message code (what) for the unmount poll, not as a delay; the actual delay is
     * checkDelay.
     */
    private static final int UNMOUNT_WAIT_DELAY = 1999;
    
    private Handler mDialogHandler = new Handler();
    private String mModelCommunicationMode = "Unknown";
    
    /**
     * Filled by makeActivityList and read by killAllActivity. It is never cleared, so repeated
     * calls append duplicates.
     */
    private ArrayList<String> mActivityPackageNameList = new ArrayList<String>();
 
    private PowerManager.WakeLock mWakeLock;
    private static final int MINUTES = 60000;
    
    private boolean mDBIsExist = false;
    private String CONTENTS_LIST_DB = "/system/csc/contents.db";
    
    private SQLiteDatabase mDB;
   
    /**
     * Assigned only in init's formatting branch. While it is null, chekExtSDUnmounted returns
     * false and both the unmount and the format steps are skipped.
     */
    private StorageManager mStorageManager = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.factory_reset);
        // Prefers the trimmed, upper-cased persist.omc.sales_code. If that is empty or "NONE", it
        // takes ro.csc.sales_code exactly as read.
        salesCode = SystemProperties.get("persist.omc.sales_code", "NONE").trim().toUpperCase(Locale.ENGLISH);
        if ("".equals(salesCode) || "NONE".equals(salesCode)) {
            salesCode = SystemProperties.get("ro.csc.sales_code");
        }
        powerSavingOff();
        // init must run before startFactoryReset, because it sets mSupportInternalSDFormat,
        // mStorageManager and the protected list that the reset path reads.
        init();
        startFactoryReset();
    }

    public void powerSavingOff()
    {
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);

        // keep the screen fully on and wake the device when acquired
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, CLASS_NAME);

        // A new lock is created on every call, so it is not yet held. It is acquired without a
        // timeout and stays held until powerSavingOn runs at the start of phoneReset.
        if ( mWakeLock.isHeld() == false ) {
            FtUtil.log_i(CLASS_NAME,"powerSavingOff", "wake lock acquire!!!!!");
            mWakeLock.acquire();
        } else {
            FtUtil.log_i(CLASS_NAME,"powerSavingOff", "wake lock isHeld!!!!!!!!");
        }
    }
    
    public void powerSavingOn()
    {
        if ( mWakeLock.isHeld() ) {
            mWakeLock.release();
        }   
    }
    
    public void init()
    {
        if (!"NONE".equals(salesCode))
        {
            // The full default path is appended to the code folder. For example, sales code "XAS"
            // probes "/system/csc/XAS/system/csc/contents.db", and the default path is kept if
            // that file is absent.
            String markerContentsPath = "/system/csc/" + salesCode + CONTENTS_LIST_DB;
            if (new File(markerContentsPath).exists())
                CONTENTS_LIST_DB = markerContentsPath;
        }
        FtUtil.log_d(CLASS_NAME, "init", "contents.db path : " + CONTENTS_LIST_DB);
        try 
        {
            // fails if the contents database is missing
            mDB = SQLiteDatabase.openDatabase(CONTENTS_LIST_DB, null, SQLiteDatabase.OPEN_READONLY);
            // On success the protected list is built and the database is closed before returning.
            // On SQLiteException mDBIsExist stays false, so isOPContentsExist later returns false.
            mDBIsExist = true;
            countOPContentsAndMakeContentList();
        } 
        catch (SQLiteException e) 
        {
            mDBIsExist = false;
            FtUtil.log_e(CLASS_NAME, "init", "DB for contents NOT found!");
        }
 	
	//fuse_sdcard does not support format option. Skip format() 
	if (!SystemProperties.get(FUSE_SDCARD_PROPERTY, "none").equals("true") 
		&& !Environment.isExternalStorageEmulated()) {
            // This is the only place mStorageManager is set, and only when the card supports
            // formatting.
            if ( mStorageManager == null )
            {
                mStorageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
                if ( mStorageManager == null )
                {
                    FtUtil.log_d(CLASS_NAME, "init", "Failed to get StorageManager");                   
                }
            }
	} else {
	    // do not support format option.
	    mSupportInternalSDFormat = false;
	    FtUtil.log_i(CLASS_NAME, "init", "fuse_sdcard true. Skip formatting sdcard");
	}
    }
        
    void launchDialLogForAbnormal() 
    {
        mDialogHandler.postDelayed(new Runnable() 
        {
            public void run()
            {
                // showDialog(0) leads to onCreateDialog, which ignores the id.
                showDialog(0);
            }
        }, 600000); // shown after 10 minutes
    }
    
    public Dialog onCreateDialog(int id) 
    {    
        return new AlertDialog.Builder(FactoryReset.this)
        .setTitle("Abnormal factory reset!\nRestart factory reset plz!")
        .setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Dismissing with Ok ends the activity; nothing else is undone.
                finish();
                FtUtil.log_i(CLASS_NAME, "onCreateDialog", "FactoryReset: close Dialog");
            } 
        }).create();
    }
    
    private void startFactoryReset()
    {
        // The format-capable path may delete or format cards before resetting. The other path
        // resets immediately.
        if (mSupportInternalSDFormat) {
            sdcardFormatAndPhoneReset();
        } else {
            phoneReset();
        }        
    }
    
    private boolean isOPContentsExist() 
    {
        // True only when the database opened and at least one row pointed under sdcard.
        if (mDBIsExist && mDBOPContentsCount != 0)
        {
            FtUtil.log_i(CLASS_NAME, "isOPContentsExist", "Opeartor's ContentsDB is exits!!");
            return true;
        }
        else
        {
            FtUtil.log_i(CLASS_NAME, "isOPContentsExist", "Opeartor's ContentsDB is not exits!!");
            return false;
        }
    }
    
    private void countOPContentsAndMakeContentList()
    {
        mDBOPContentsCount = 0;
        Cursor curse;

        // Reads every row of the contents table but uses only the filePath column. Rows outside
        // sdcard are ignored.
        curse = mDB.rawQuery("SELECT * from " + CONTENTS_LIST_DB_TABLE_NAME, null);
        curse.moveToFirst();
        int index = curse.getColumnIndex("filePath");
        String tmpStorage;
        mProtectFileNameArray = new ArrayList<String>();
        while (!curse.isAfterLast()) {
            tmpStorage = curse.getString(index);
            // only count and save sdcard files that are wrote in contents.db
            if (tmpStorage.startsWith("/sdcard") || tmpStorage.startsWith("sdcard")) {
                mDBOPContentsCount++;
                
                // add "/" in string for making Full path
                if(tmpStorage.startsWith("sdcard"))
                {                	
                    tmpStorage = "/" + tmpStorage;
                }
                mProtectFileNameArray.add(tmpStorage);
                FtUtil.log_i(CLASS_NAME, "countOPContentsAndMakeContentList", "FilePath: " + tmpStorage
                    + " -> add filepath to list");
            }
            curse.moveToNext();
        }
        FtUtil.log_i(CLASS_NAME, "countOPContentsAndMakeContentList", "SDCardContent Count " + mDBOPContentsCount);
        
        curse.close();
        // The database is closed here, so mDB cannot be used after init.
        mDB.close();
    }
    
    private boolean isFileDeleteComplete()
    {
        mExistFileCount = 0;
        countExistFile(new File(LOCAL_FOLDER_NAME));
        
        FtUtil.log_i(CLASS_NAME, "isFileDeleteComplete", "SDcard :Exists File:" + mExistFileCount
            + " / OP's Contents File:" + mDBOPContentsCount);
        
        // Succeeds when exactly as many files remain as there are protected rows. For example, 3
        // rows and 3 surviving files gives true. Files in the kept preload folders also count
        // toward the remaining total.
        if (mDBOPContentsCount == mExistFileCount) {
            return true;
        } else {            
            return false;
        }
    }
    
    /**
     * Recurses through directories and counts only non-directory entries. Unreadable directories
     * (listFiles returning null) are skipped. It adds to a static counter, so the caller must zero
     * the counter first, and the return value is always true.
     */
    public static boolean countExistFile(File file)
    {
        if(file.exists())
        {
            File[]  childFile = file.listFiles();
            if(childFile != null)
            {
                for(int i=0; i<childFile.length; i++)
                {
                    if(childFile[i].isDirectory())
                    {
                        countExistFile(childFile[i]);
                    }
                    else
                    {
                        mExistFileCount++;
                    }
                }
            }
        }
        return true;
    }
    
    public void phoneReset()
    {
        powerSavingOn();
        
        // Support.Feature lookups below need the XML data parsed first.
        if(!XMLDataStorage.instance().wasCompletedParsing()) 
        {
            XMLDataStorage.instance().parseXML(this);
        }
        
        mModelCommunicationMode = Support.Feature.getString("MODEL_COMMUNICATION_MODE");
                
        FtUtil.log_d(CLASS_NAME, "phoneReset", "mModelCommunicationMode= "
            + mModelCommunicationMode);
        
        // Only the exact lowercase "none" resets directly. Any other value, including null, goes
        // through the modem reset service.
        if ("none".equals(mModelCommunicationMode))
        {
            Intent resetIntent = new Intent("android.intent.action.MASTER_CLEAR");
            resetIntent.putExtra("FactoryResetByCommand", true);
            resetIntent.putExtra(Intent.EXTRA_REASON, "FactoryApp");
            resetIntent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
            
            // these sales codes also wipe the customer partition
            if ("/SPR/BST/VMU/XAS/".contains("/" + salesCode + "/")) {
            	resetIntent.putExtra("WipeCustomerPartiotion", true);
            }
            FtUtil.log_i(CLASS_NAME, "phoneReset", "phoneReset");

            sendBroadcast(resetIntent);
        }
        else
        {
            // Handshake ModemReset
            FtUtil.log_i(CLASS_NAME, "phoneReset", "phoneReset : call Modem Reset");
            Context context = getApplicationContext();
            
            Intent intent = new Intent(context, ModemReset.class);
            // ModemReset.onStart does nothing unless FACTORY is true.
            context.startService(intent.putExtra("FACTORY", true));
        }
    }
    
    public void sdcardFormatAndPhoneReset()
    {
        FtUtil.log_i(CLASS_NAME, "sdcardFormatAndPhoneReset", "SDCARD_format : start");
        // With protected content the card is wiped file by file. Without it, the external volume
        // is formatted and the reset follows at once.
        if (isOPContentsExist()) 
        {
            try
            {
                // Unmount is attempted only while the card does not already read as unmounted or
                // removed. Any exception here is swallowed, so the package kill and the polling
                // still run.
                if (mStorageManager != null && chekExtSDUnmounted() != true)
                {
                    StorageVolume externalSdCardVolume = getExternalSdCardStorageVolume();
                    
                    if (externalSdCardVolume != null)
                    {
                        FtUtil.log_d(CLASS_NAME, "sdcardFormatAndPhoneReset",
                            "unmount sdCardVolume");
                        /* storage manager unmount function */
                        mStorageManager.unmount(externalSdCardVolume.getId());
                    }
                    else
                    {
                        FtUtil.log_e(CLASS_NAME, "sdcardFormatAndPhoneReset",
                            "sdCardVolume is null");
                    }
                }
            }
            catch (Exception ex) { }
            Toast.makeText(FactoryReset.this, "Killing all activities which is running!!", 
                Toast.LENGTH_SHORT).show();
            makeActivityList();
            killAllActivity();
            // Starts the unmount poll. The first check runs after checkDelay, and the handler
            // takes over from there.
            mHandlerSDUnmounted.sendEmptyMessageDelayed(UNMOUNT_WAIT_DELAY, checkDelay);
        } 
        else 
        {
            if (mStorageManager != null )
            {
                StorageVolume externalSdCardVolume = getExternalSdCardStorageVolume();
                
                if (externalSdCardVolume != null)
                {
                    FtUtil.log_d(CLASS_NAME, "sdcardFormatAndPhoneReset",
                        "format sdCardVolume");
                    /* storage manager format function */
                    mStorageManager.format(externalSdCardVolume.getId());
                }
                else
                {
                    FtUtil.log_e(CLASS_NAME, "sdcardFormatAndPhoneReset",
                        "sdCardVolume is null");
                }
            }
            else
            {
                FtUtil.log_d(CLASS_NAME, "sdcardFormatAndPhoneReset",
                    "Unable to locate IMountService");
            }
            FtUtil.log_i(CLASS_NAME, "sdcardFormatAndPhoneReset", "SDCard_format : end");
            // Runs right after the format call, on the main thread.
            phoneReset();
        }
    }
    
    private StorageVolume[] getVolumeList()
    {
        StorageManager storageManager = null;
        StorageVolume volumeList[] = null;
        
        try
        {
            storageManager = (StorageManager)getSystemService(Context.STORAGE_SERVICE);
        }
        catch (Exception e)
        {
            FtUtil.log_i(CLASS_NAME, "Exception:: unable to get Storage Service");
            e.printStackTrace();
        }
        if (storageManager != null)
        {
            // Stays null when the storage service cannot be obtained;
            // getExternalSdCardStorageVolume then returns null.
            volumeList = storageManager.getVolumeList();
        }
        
        return volumeList;
    }
    
    /**
     * Stand-in for semGetSubSystem, which is not available here.
     */
    private String semGetSubSystem(StorageVolume volume)
    {
        FtUtil.log_e(CLASS_NAME, "semGetSubSystem", "Cannot use this function");
        return "";   
    }
    
    private StorageVolume getExternalSdCardStorageVolume() 
    {
        StorageVolume sdCardVolume = null;
        
        StorageVolume volumeList[] = getVolumeList();
        
        if (volumeList == null)
            return null;
        
        // Picks the first volume whose subsystem is "sd" and that is removable. It returns null
        // when none matches.
        for (int i = 0; i < volumeList.length; i++)
        {
            StorageVolume tempVolume = volumeList[i];
            String subsystem = semGetSubSystem(tempVolume);
            if (subsystem != null && subsystem.equals("sd")
                && tempVolume.isRemovable())
            {
                sdCardVolume = tempVolume;
                break;
            }
        }
        
        return sdCardVolume;
    }
    
    public boolean deleteDirectory(File deleteDir) 
    {
        FtUtil.log_i(CLASS_NAME, "deleteDirectory", "deleteDirectory()");
        if (deleteDir.exists()) 
        {
            File[] files = deleteDir.listFiles();            
            if(files != null)
            {
                try
                {
                    for (int i = 0; i < files.length; i++) 
                    {
                        if (files[i].isDirectory()) 
                        {
                            // The navigation and dictionary folders are always kept. The retail
                            // folder is kept only when LIVE_DEMO_MODEL is "true", ignoring case.
                            // Kept folders are not entered at all.
                            if ( (files[i].getPath().equals(PRE_LOAD_NAVI)) || 
                                    (files[i].getPath().equals(PRE_LOAD_DIC)) ||
                                    ((files[i].getPath().equals(PRE_LOAD_RETAIL)) && 
                                    "true".equalsIgnoreCase(Support.Feature.getString("LIVE_DEMO_MODEL"))) )
                            {
                                // preloaded folders are kept
                            }
                            else
                            {
                                deleteDirectory(files[i]);
                            }
                        } 
                        else 
                        {               
                        	// Only files missing from the protected list are deleted; a failed
                        	// delete is not checked.
                        	if (isDeleteFile(files[i]))
                        		files[i].delete();
                        }
                    }
                }
                catch (NullPointerException e)
                {
                    // A NullPointerException abandons the rest of this directory and reports
                    // failure to the caller.
                    return false;
                }
            }
        }
        // A directory is removed only if it is empty by now. Any protected file or kept folder
        // inside makes this return false, and that includes the /sdcard/ root itself.
        return deleteDir.delete();
    }
    
    boolean isDeleteFile(File f)
    {
        String srcString = f.getAbsolutePath();
        
        for (int i = 0; i < mProtectFileNameArray.size(); i++)
        {
            String tempString = mProtectFileNameArray.get(i);
            // Compares full paths without regard to case. For example, "/SDCARD/Music/A.mp3"
            // matches a list entry "/sdcard/music/a.mp3" and is kept.
            if (tempString != null && srcString.toUpperCase(Locale.ENGLISH).equals(tempString.toUpperCase(Locale.ENGLISH)))
            {
                FtUtil.log_i(CLASS_NAME, "isDeleteFile", "protected file! : " + srcString);
                return false;
            }
        }
        FtUtil.log_i(CLASS_NAME, "isDeleteFile", "delete file! : " + srcString);
        return true;
    }
    
    private void makeActivityList() 
    {
        PackageManager pm = getPackageManager();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager act = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        act.getMemoryInfo(mi);
        try 
        {
            // Looks at up to 30 tasks. A SecurityException is logged, and whatever was collected
            // before it is kept.
            List<ActivityManager.RunningTaskInfo> services = act.getRunningTasks(30);
            for (ListIterator<ActivityManager.RunningTaskInfo> iterator1 = services.listIterator(); iterator1
                .hasNext(); ) 
            {
                ActivityManager.RunningTaskInfo runningTaskInfo = iterator1.next();
                Intent taskIntent = getNewIntent(runningTaskInfo.baseActivity
                    .getClassName());
                List<ResolveInfo> apps = pm.queryIntentActivities(taskIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
                for (ListIterator<ResolveInfo> iterator2 = apps.listIterator(); iterator2
                    .hasNext(); ) 
                {
                    ResolveInfo info = iterator2.next();
                    String className = info.activityInfo.packageName;
                    // Adds the package of every activity that resolves the intent built from the
                    // task's base activity.
                    mActivityPackageNameList.add(className);
                }
            }
        } 
        catch (SecurityException se) 
        {
            FtUtil.log_e(CLASS_NAME, "makeActivityList", "Exception: [" + se.toString()
                + "] encountered while getting process and task info");
        }
    }
    
    private void killAllActivity() 
    {        
        for (int start = 0; start < mActivityPackageNameList.size(); start++) 
        {
            FtUtil.log_i(CLASS_NAME, "killAllActivity", "PackageName: "
                + mActivityPackageNameList.get(start));
            // Skips anything whose package starts with this app's package name, and skips the
            // setup wizard, so neither is restarted.
            if ((mActivityPackageNameList.get(start).startsWith(MY_ACTIVITY_PACKAGE_NAME))
                    || (mActivityPackageNameList.get(start).equals(SETUP_WIZARD_PACKAGE_NAME)))
                continue;            
            ActivityManager activity = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            activity.restartPackage(mActivityPackageNameList.get(start));
        }
    }
    
    protected Intent getNewIntent(String className)
    {
        // The package is everything before the last dot. For example, "a.b.Main" gives "a.b". A
        // name with no dot makes substring(0, -1) throw.
        String packageName = className.substring(0, className.lastIndexOf("."));
        Intent newIntent = new Intent(Intent.ACTION_MAIN);
        newIntent.setComponent(new ComponentName(packageName, className));
        return newIntent;
    }
    
    private Handler mHandlerSDUnmounted = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {    
            switch (msg.what) {
                case UNMOUNT_WAIT_DELAY:
                    FtUtil.log_i(CLASS_NAME, "handleMessage", "UNMOUNT_WAIT_DELAY!!");
                    
                    // With checkRetry starting at 10, the checks run about 1 second apart. Each
                    // miss decrements the counter until it reaches -1, and the twelfth check
                    // deletes anyway. Deletion begins at most about 12 seconds after the first
                    // post.
                    if(chekExtSDUnmounted() != true)
                    {
                        if (checkRetry < 0)
                        {
                            mHandlerSDUnmounted.removeMessages(UNMOUNT_WAIT_DELAY);
                            StartThreadDeleteAllFiles();
                        }
                        else
                        {
                            checkRetry--;
                            FtUtil.log_i(CLASS_NAME, "handleMessage",
                                "UNMOUNT_WAIT_DELAY!! (checkRetry : "+checkRetry+")");
                            mHandlerSDUnmounted.sendEmptyMessageDelayed(UNMOUNT_WAIT_DELAY, checkDelay);
                        }
                    }
                    else
                    {
                        // The pending check is removed so deletion starts only once.
                        mHandlerSDUnmounted.removeMessages(UNMOUNT_WAIT_DELAY);
                        StartThreadDeleteAllFiles();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    // Check whether the external SD card is unmounted
    boolean chekExtSDUnmounted()
    {
        // The default of "removed" stays in place if getVolumeState throws, so a failed lookup
        // counts as unmounted.
        String statusExternal = "removed";
        
        try {
            if (mStorageManager != null)
            {
                statusExternal = mStorageManager.getVolumeState(EXTERNAL_SD_MOUNT_POINT);
            }
            else
            {
                FtUtil.log_i(CLASS_NAME, "chekExtSDUnmounted", "Cannot get mountservice");
                return false;
            }
        }
        catch (Exception ex) { }
        FtUtil.log_i(CLASS_NAME, "chekExtSDUnmounted", "statusExternal : " + statusExternal);
        
        // Only unmounted and removed count as unmounted. Mounted and every other state return
        // false and keep the poll going.
        if (statusExternal.equals(Environment.MEDIA_UNMOUNTED)) {            
            return true;
        } else if (statusExternal.equals(Environment.MEDIA_REMOVED)) {
            return true;
        } else if (statusExternal.equals(Environment.MEDIA_MOUNTED)) {  
            return false;
        }
        else {
            return false;
        }
    }
    
    void StartThreadDeleteAllFiles() {
        // Deletion runs off the main thread. phoneReset then runs on this worker as well.
        Thread t = new Thread(new Runnable() {
            public void run() {
                deleteDirectory(new File(LOCAL_FOLDER_NAME));
                // The result is only logged; the reset proceeds either way.
                if (isFileDeleteComplete()) {
                    FtUtil.log_i(CLASS_NAME, "StartThreadDeleteAllFiles", "recursive deletion completed");
                } else {
                    FtUtil.log_i(CLASS_NAME, "StartThreadDeleteAllFiles", "recursive deletion failed");
                }
                phoneReset();
            }
        });

        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }
}
