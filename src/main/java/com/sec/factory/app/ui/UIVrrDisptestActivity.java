/*
 * Shows a test image or a solid color full-screen while forcing a refresh-rate mode and a display
 * mode at a requested rate, then restores the earlier settings. TEST_RATE, TEST_SPEED and
 * TEST_FILENAME extras are applied by changeSettingFromIntent, first from onAttachedToWindow after
 * the original refresh-rate mode and display mode are saved, and again for each new intent. When
 * the requested speed needs another refresh-rate mode, the secure setting is written and a display
 * listener picks the matching mode once the display reports a change; otherwise the mode is
 * applied at once. The test ends on a VRRDISPTEST_END broadcast or a long volume-up press, and
 * onDestroy puts back the saved modes and brightness.
 */
package com.sec.factory.app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sec.factory.R;
import com.sec.factory.modules.ModuleDevice;
import com.sec.factory.modules.ModulePower;
import com.sec.factory.support.FtUtil;

import java.io.File;
import java.lang.reflect.Field;

public class UIVrrDisptestActivity extends Activity {
    private static final String TAG = "UIVrrDisptestActivity";
    private LinearLayout mBgLayout;
    private ImageView mImageView;
    private int mOriginalBrightness;
    private int mDefaultRefreshMode;
    /**
     * Codes received in TEST_SPEED; they select among the refresh-rate mode values below, which
     * getSettingsFields may replace with the platform's constants.
     */
    private static final int NORMAL_SPEED = 0;
    private static final int ADAPTIVE_HIGH_SPEED = 1;
    private static final int ALWAYS_HIGH_SPEED = 2;
    private static final int BRIGHTNESS_MAX = 255;
    private Display.Mode mDefaultDisplayMode = null ;
    private String mImgFileName = null ;
    /**
     * Defaults used when getSettingsFields cannot read the constants from Settings.Secure.
     */
    private String mRefreshRateMode = "refresh_rate_mode";
    private int mRefreshRateModeNormal = 0;
    private int mRefreshRateModeAdaptive = 1;
    private int mRefreshRateModeAlways = 2;
    /**
     * Non-null only while a refresh-rate mode switch waits for a display change;
     * unRegisterDisplayListener removes it and resets it to null.
     */
    DisplayManager.DisplayListener mDisplayListener = null ;
    DisplayManager mDisplayManager = null;

    public static final String VRRDISPTEST_END = "android.intent.action.VRRDISPTEST_END";
    /**
     * Registered in onResume and unregistered in onPause, so the end broadcast closes the test
     * only while it is in the foreground.
     */
    private BroadcastReceiver testEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(VRRDISPTEST_END)) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FtUtil.log_d(TAG, "onCreate","onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_vrrdisptestactivity);
        mBgLayout = findViewById(R.id.background);
        mOriginalBrightness = ModulePower.instance(this).getBrightness();
        FtUtil.setRemoveSystemUI(getWindow(), true);
        FtUtil.setRemoveStatusBar(getWindow());
        FtUtil.disableDisplayCutOutMode(getWindow(), true);
        mDisplayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);

        //get refresh rate mode value
        getSettingsFields();
    }

    /**
     * getDeclaredField throws when a constant is absent, which skips every assignment and leaves
     * all four defaults in place.
     */
    private void getSettingsFields() {
        FtUtil.log_d(TAG, "getSettingsFields", "start");

        try {
            Field RefreshRateMode = Settings.Secure.class.getDeclaredField("REFRESH_RATE_MODE");
            Field RefreshRateModeAlways = Settings.Secure.class.getDeclaredField("REFRESH_RATE_MODE_ALWAYS");
            Field RefreshRateModeAdaptive = Settings.Secure.class.getDeclaredField("REFRESH_RATE_MODE_ADAPTIVE");
            Field RefreshRateModeNormal = Settings.Secure.class.getDeclaredField("REFRESH_RATE_MODE_NORMAL");

            if (RefreshRateMode != null && RefreshRateModeAlways != null && RefreshRateModeAdaptive != null && RefreshRateModeNormal != null) {

                mRefreshRateMode = (String) RefreshRateMode.get(Settings.Secure.class);
                mRefreshRateModeAlways = (Integer) RefreshRateModeAlways.get(Settings.Secure.class);
                mRefreshRateModeAdaptive = (Integer) RefreshRateModeAdaptive.get(Settings.Secure.class);
                mRefreshRateModeNormal = (Integer) RefreshRateModeNormal.get(Settings.Secure.class);

                FtUtil.log_d(TAG, "getSettingsFields", "REFRESH_RATE_MODE=" + mRefreshRateMode
                        + " REFRESH_RATE_MODE_ALWAYS=" + mRefreshRateModeAlways
                        + " REFRESH_RATE_MODE_ADAPTIVE=" + mRefreshRateModeAdaptive
                        + " REFRESH_RATE_MODE_NORMAL=" + mRefreshRateModeNormal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachedToWindow() {
        FtUtil.log_d(TAG, "onAttachedToWindow", "onAttachedToWindow");
        // Saved before the intent is applied so onDestroy can restore the state from before the
        // test; applying the intent here means the decor view is attached when setDisplayMode
        // updates its layout.
        mDefaultRefreshMode = getRefreshRateMode();
        FtUtil.log_d(TAG, "onAttachedToWindow", "mDefaultRefreshMode = " + mDefaultRefreshMode);

        mDefaultDisplayMode = getCurrentDisplayMode();
        changeSettingFromIntent(getIntent());
    }

    @Override
    protected void onResume() {
        FtUtil.log_d(TAG, "onResume", "onResume");
        super.onResume();
        // Stops air command monitoring while the test is in the foreground; onPause sends the
        // matching start broadcast.
        sendBroadcast(new Intent("com.samsung.android.aircommandmanager.STOP_MONITORING"));
        registerReceiver(testEndReceiver, new IntentFilter(VRRDISPTEST_END));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        FtUtil.log_d(TAG, "onNewIntent", "onNewIntent");
        super.onNewIntent(intent);
        // Applies a new request without saving the defaults again, so onDestroy still restores the
        // state from before the first request.
        changeSettingFromIntent(intent);
    }

    private void changeSettingFromIntent(Intent intent) {
        FtUtil.log_d(TAG, "changeSettingFromIntent", "change setting");
        // Missing extras give -1: an unknown speed keeps the current refresh-rate mode, and rate
        // -1 matches no display mode. For example, TEST_SPEED 2 while the setting holds the normal
        // value selects mRefreshRateModeAlways, so displaySetting writes it and waits for a
        // display change before choosing a mode that rounds to TEST_RATE, such as 120.
        int rate = intent.getIntExtra("TEST_RATE", -1);
        int speed = intent.getIntExtra("TEST_SPEED", -1);
        mImgFileName = intent.getStringExtra("TEST_FILENAME");
        // A missing TEST_FILENAME takes the file branch, raises brightness, finds no match and
        // leaves the background as it was.
        displayBackground(mImgFileName);
        FtUtil.log_d(TAG, "changeSettingFromIntent", "rate: " + rate + " speed: " + speed + " filename: " + mImgFileName);

        int refreshRateModeU = getRefreshRateMode();
        int inputRefreshRateMode = -1;
        if (speed == NORMAL_SPEED) {
            inputRefreshRateMode = mRefreshRateModeNormal;
        } else if (speed == ADAPTIVE_HIGH_SPEED) {
            inputRefreshRateMode = mRefreshRateModeAdaptive;
        } else if (speed == ALWAYS_HIGH_SPEED) {
            inputRefreshRateMode = mRefreshRateModeAlways;
        } else {
            inputRefreshRateMode = refreshRateModeU;
        }

        // When the mode already matches, only the display mode changes, immediately; otherwise the
        // mode choice is deferred until the setting change is reported by the display.
        if (refreshRateModeU == inputRefreshRateMode) {
            displayModeSetting(rate);
        } else {
            displaySetting(inputRefreshRateMode, rate);
        }

        FtUtil.setRemoveStatusBar(getWindow());
        FtUtil.disableDisplayCutOutMode(getWindow(), true);
    }

    @Override
    protected void onPause() {
        FtUtil.log_d(TAG, "onPause", "onPause");
        super.onPause();
        sendBroadcast(new Intent("com.samsung.android.aircommandmanager.START_MONITORING"));
        unregisterReceiver(testEndReceiver);
        // Dropping the listener here means a mode switch still waiting for a display change is
        // abandoned when the activity leaves the foreground.
        unRegisterDisplayListener();
    }

    @Override
    protected void onDestroy() {
        FtUtil.log_d(TAG, "onDestroy", "onDestroy");
        super.onDestroy();
        // Writes the saved refresh-rate mode first, then sets the display mode captured in
        // onAttachedToWindow.
        displaySetting(mDefaultRefreshMode, mDefaultDisplayMode);
        ModulePower.instance(this).setBrightness(mOriginalBrightness);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key, including back, so only a long volume-up press leaves
        // the test.
        if (event.isLongPress()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                FtUtil.log_d(TAG, "onKeyDown", "VOLUME UP key long press");
                finish();
            }
        }
        return true;
    }

    /**
     * Takes the first supported mode whose refresh rate rounds to rate, so 119.88 matches 120 and
     * list order decides between resolutions with the same rate. When nothing matches, no mode is
     * set and a registered listener stays in place to try again on the next display change.
     */
    private void displayModeSetting(int rate) {
        FtUtil.log_d(TAG, "displayModeSetting", "display mode setting");
        Display.Mode[] displayModes = getSupportedDisplayMode();
        try {
            for (Display.Mode displayMode : displayModes) {
                FtUtil.log_d(TAG, "displaySetting", "width = " + displayMode.getPhysicalWidth() + " height = " + displayMode.getPhysicalHeight() + " rate = " + displayMode.getRefreshRate());
                if(Math.round(displayMode.getRefreshRate()) == rate)
                {
                    setDisplayMode(displayMode);
                    break;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is registered before the setting is written so the display change caused by the
     * new mode triggers displayModeSetting with the requested rate; with a null handler, callbacks
     * run on the calling thread's looper. setDisplayMode removes the listener after the first
     * match.
     */
    private void displaySetting(int refreshRateMode, int rate) {
        FtUtil.log_d(TAG, "displaySetting", "support mode checking");
        unRegisterDisplayListener();
        mDisplayListener = new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int displayId) {
            }

            @Override
            public void onDisplayRemoved(int displayId) {
            }

            @Override
            public void onDisplayChanged(int displayId) { displayModeSetting(rate);
            }
        };

        mDisplayManager.registerDisplayListener(mDisplayListener, null);
        updateRefreshRateMode(refreshRateMode);
    }

    /**
     * Restore path: writes the mode and sets the saved display mode directly, without waiting for
     * a display change.
     */
    private void displaySetting(int refreshRateMode, Display.Mode displayMode) {
        FtUtil.log_d(TAG, "displaySetting", "display setting start");
        updateRefreshRateMode(refreshRateMode);
        setDisplayMode(displayMode);
    }

    private int getRefreshRateMode() {
        FtUtil.log_d(TAG, "getRefreshRateMode", "start");
        // Reads the setting for user 0, giving the normal mode value when it is unset.
        return Settings.Secure.getIntForUser(getContentResolver(), mRefreshRateMode, mRefreshRateModeNormal, 0);
    }

    private void updateRefreshRateMode(int refreshRateMode) {
        FtUtil.log_d(TAG, "updateRefreshRateMode", "refreshRateMode " + refreshRateMode);
        Settings.Secure.putIntForUser(getContentResolver(), mRefreshRateMode, refreshRateMode, 0);
    }

    private void setDisplayMode(Display.Mode displayMode) {
        FtUtil.log_d(TAG, "setDisplayMode", "start");
        View tornadoView = getWindow().getDecorView();
        if (tornadoView != null) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // The preferred mode is a window attribute, applied to the decor view through
            // updateViewLayout, so it affects the display while this window is shown.
            attrs.preferredDisplayModeId = displayMode.getModeId();
            getWindowManager().updateViewLayout(tornadoView, attrs);
            FtUtil.log_d(TAG, "setDisplayMode", "update view done");
        }
        unRegisterDisplayListener();
    }

    /**
     * Does nothing when no listener is set, so onPause, displaySetting and setDisplayMode can each
     * call it in any order.
     */
    private void unRegisterDisplayListener() {
        FtUtil.log_d(TAG, "unRegisterDisplayListener", "");
        try {
            if (mDisplayManager != null && mDisplayListener != null) {
                mDisplayManager.unregisterDisplayListener(mDisplayListener);
                mDisplayListener = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    Display.Mode[] getSupportedDisplayMode() {
        FtUtil.log_d(TAG, "getSupportedDisplayMode", "start");
        Display display = getWindowManager().getDefaultDisplay();
        return display.getSupportedModes();
    }

    Display.Mode getCurrentDisplayMode() {
        FtUtil.log_d(TAG, "getCurrentDisplayMode", "start");
        Display display = getWindowManager().getDefaultDisplay();
        Display.Mode mMode = display.getMode();
        FtUtil.log_d(TAG, "getCurrentDisplayMode", "width = " + mMode.getPhysicalWidth() + " height = " + mMode.getPhysicalHeight() + " rate = " + mMode.getRefreshRate());
        return mMode;
    }

    /**
     * "WHITE" and "BLACK" fill the image view with a solid color at the current brightness; any
     * other name is searched for as an image file and shown on the background layout at maximum
     * brightness.
     */
    private void displayBackground(String filename) {
        FtUtil.log_d(TAG, "displayBackground", "file name: " + filename);
        if("WHITE".equals(filename)) {
            mImageView = findViewById(R.id.disptest_imageview);
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageView.setBackgroundColor(Color.WHITE);
        }
        else if("BLACK".equals(filename)) {
            mImageView = findViewById(R.id.disptest_imageview);
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageView.setBackgroundColor(Color.BLACK);
        }
        else {
            ModulePower.instance(this).setBrightness(BRIGHTNESS_MAX);
            OpenFileForDisplayTest(filename);
        }
    }

    private void OpenFileForDisplayTest(String mFileName) {
        String fPath = null;
        FtUtil.log_d(TAG, "OpenFileForDisplayTest", "file name: " + mFileName);
        // Search order: testmedia on the external SD card when it exists and is mounted, then on
        // primary external storage, then a system path when SDK is above 28 or the data directory
        // otherwise; the first directory holding a match is used.
        String SD_PATH = Environment.getExternalStorageDirectory().getPath() + "/testmedia/";
        String EXTERNAL_SD_PATH = ModuleDevice.instance(this).getStoragePath(1) + "/testmedia/";
        String DATA_PATH = Build.VERSION.SDK_INT > 28 ? "/system/factory/testmedia/" : Environment.getDataDirectory().getPath() + "/testmedia/";

        FtUtil.log_d(TAG, "OpenFileForDisplayTest", "DATA_PATH : " + DATA_PATH);

        String ExternalSDFileName = getFullName(EXTERNAL_SD_PATH, mFileName);
        FtUtil.log_d(TAG, "OpenFileForDisplayTest", "Check Externel SD Card");
        if (ModuleDevice.instance(this).isExternalMemoryExist() && ModuleDevice.instance(this).isMountedStorage(1) && ExternalSDFileName != null) {
            FtUtil.log_d(TAG, "OpenFileForDisplayTest", "Get file from Externel SD Card");
            fPath = EXTERNAL_SD_PATH + ExternalSDFileName;
        }
        else {
            String SDFileName = getFullName(SD_PATH,mFileName);
            FtUtil.log_d(TAG, "OpenFileForDisplayTest", "Check SD Card");
            if (SDFileName != null) {
                FtUtil.log_d(TAG, "OpenFileForDisplayTest", "Get file from SD Card");
                fPath = SD_PATH + SDFileName;
            }
            else {
                String DataFileName = getFullName(DATA_PATH,mFileName);
                FtUtil.log_d(TAG, "OpenFileForDisplayTest", "Check data path");
                if (DataFileName != null) {
                    FtUtil.log_d(TAG, "OpenFileForDisplayTest", "Get file from data path");
                    fPath = DATA_PATH + DataFileName;
                }
            }
        }

        FtUtil.log_d(TAG, "OpenFileForDisplayTest", "path: " + fPath);
        if(fPath != null) {
            File f= new File(fPath);
            // The background changes only when a matching file was found and still exists.
            if (f.exists()) {
                Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
                BitmapDrawable bitmapDrawable = new BitmapDrawable(b);
                mBgLayout.setBackgroundDrawable(bitmapDrawable);
                FtUtil.log_d(TAG, "OpenFileForDisplayTest", "background drawing done");
            }
        }
    }

    /**
     * Matches by base name, ignoring the extension: fileName "red" returns "red.png". Names
     * without a dot, or whose last dot is the first character, are skipped; a missing or
     * unreadable directory gives null, and the first match in listing order is returned.
     */
    private String getFullName(String path,String fileName) {
        String ret = null;
        int extIndex;
        String currFileName = null;
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if(files[i].isFile()) {
                    currFileName = files[i].getName();
                    FtUtil.log_d(TAG, "getFullName", currFileName);
                    extIndex = currFileName.lastIndexOf(".");
                    if (extIndex > 0) {
                        currFileName = currFileName.substring(0, extIndex);
                        FtUtil.log_d(TAG, "getFullName", files[i].getName());
                        if (currFileName.equals(fileName)) {
                            ret = files[i].getName();
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }
}
