/*
 * Gives factory test code control over power and thermal state. Screen brightness and its mode go
 * through Settings.System, screen on and off and reboots through PowerManager, and alarm and DVFS
 * requests through broadcasts. Battery and thermistor readings come from kernel nodes through
 * Support.Kernel, some converted to volts or whole degrees and some returned raw. The only state
 * kept between calls is the three wake-lock references. Each one changes only through setWakeLock,
 * so a doX(true) followed by doX(false) acquires once and releases once.
 */
package com.sec.factory.modules;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.util.Locale;

public class ModulePower extends ModuleObject {
    private static final String CLASS_NAME = "ModulePower";
    private static ModulePower mInstance = null;

    private ModulePower(Context context) {
        super(context, CLASS_NAME);
    }

    /**
     * Only the first call's context builds the instance.
     */
    public static synchronized ModulePower instance(Context context) {
        if (mInstance == null) {
            mInstance = new ModulePower(context);
        }
        return mInstance;
    }

    public int getScreenBrightnessMode() {
        // Falls back to manual mode when the setting has never been written.
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    public void setScreenBrightnessMode(int mode) {
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
    }

    /**
     * Reboot reasons by the type the callers pass: 0 a normal reboot, 1 download mode, 2 recovery.
     */
    private static final String[] REBOOT_REASON = {null, "download", "recovery"};
    private static final String ACTION_ALARM_OFF = "android.intent.action.START_FACTORY_TEST";
    private static final String ACTION_ALARM_ON = "android.intent.action.STOP_FACTORY_TEST";
    private static final String ACTION_DVFS_LOCK = "com.sec.factory.intent.action.DVFS_LOCK";
    /**
     * Each lock is a separate object. Releasing the partial lock leaves the media-scan lock held,
     * even though both use the same level.
     */
    private PowerManager.WakeLock mWakeLock = null;
    private PowerManager.WakeLock mPartialWakeLock = null;
    private PowerManager.WakeLock mMediaScanWakeLock = null;

    private PowerManager getPowerManager() {
        return (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
    }

    public void reboot(byte type) {
        // type indexes REBOOT_REASON, so only 0, 1 and 2 are valid. Any other value, including a
        // negative byte, throws ArrayIndexOutOfBoundsException here, before the reboot call. The
        // log comes first because PowerManager.reboot does not return when the reboot succeeds.
        FtUtil.log_i(CLASS_NAME, "reboot", "reason=" + REBOOT_REASON[type]);
        getPowerManager().reboot(REBOOT_REASON[type]);
    }

    /**
     * Acquires the lock (made on first use) or releases and drops it; gives what to keep.
     */
    private PowerManager.WakeLock setWakeLock(PowerManager.WakeLock lock, boolean acquire, int levelAndFlags, String tag) {
        FtUtil.log_i(CLASS_NAME, tag, "acquire=" + acquire);
        if (acquire) {
            if (lock == null) {
                // The lock is created on first acquire, with the tag "ModulePower:" plus the
                // caller's tag.
                lock = getPowerManager().newWakeLock(levelAndFlags, CLASS_NAME + ":" + tag);
            }
            // Wake locks are reference-counted by default. Without this check, two doX(true) calls
            // would need two releases, and a single doX(false) would leave the lock held.
            if (!lock.isHeld()) {
                lock.acquire();
            }
            return lock;
        }
        // Releasing a null or unheld lock does nothing. Returning null makes the caller drop its
        // reference, so the next acquire builds a fresh lock.
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
        return null;
    }

    public void doWakeLock(boolean wake) {
        // FULL_WAKE_LOCK keeps the screen on. ACQUIRE_CAUSES_WAKEUP turns it on at acquire.
        // ON_AFTER_RELEASE restarts the user-activity timer on release, so the screen stays lit a
        // while longer.
        mWakeLock = setWakeLock(mWakeLock, wake, PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "doWakeLock");
    }

    public void doPartialWakeLock(boolean wake) {
        mPartialWakeLock = setWakeLock(mPartialWakeLock, wake, PowerManager.PARTIAL_WAKE_LOCK, "doPartialWakeLock");
    }

    public void doMediaScanWakeLock(boolean wake) {
        mMediaScanWakeLock = setWakeLock(mMediaScanWakeLock, wake, PowerManager.PARTIAL_WAKE_LOCK, "doMediaScanWakeLock");
    }

    public boolean isHeldWakeLock() {
        // Reports only the full lock from doWakeLock; the two partial locks are not checked.
        return mWakeLock != null && mWakeLock.isHeld();
    }

    public boolean isScreenOn() {
        return getPowerManager().isInteractive();
    }

    public void gotosleep() {
        getPowerManager().goToSleep(SystemClock.uptimeMillis());
    }

    public void setScreenState(boolean on) {
        if (on) {
            getPowerManager().wakeUp(SystemClock.uptimeMillis());
        } else {
            gotosleep();
        }
    }

    public void setBrightness(int level) {
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, level);
    }

    public boolean setTouchLedTime(int time) {
        // The time is written as decimal text, e.g. 1500 becomes "1500".
        return Support.Kernel.write("TOUCHKEY_LED_TIME", String.valueOf(time));
    }

    public boolean setFactoryModeAtBatteryNode(boolean on) {
        return Support.Kernel.write("BATT_FACTORY_MODE", on ? "1" : "0");
    }

    /**
     * The RTC alarms stay off while the factory test runs (START_FACTORY_TEST) and come back after
     * it (STOP_FACTORY_TEST).
     */
    public void sendAlarmManagerOnOff(boolean on) {
        mContext.sendBroadcast(new Intent(on ? ACTION_ALARM_ON : ACTION_ALARM_OFF));
    }

    public void sendDvfsLockIntent() {
        mContext.sendBroadcast(new Intent(ACTION_DVFS_LOCK));
    }

    public boolean resetFuelGaugeIC() {
        return Support.Kernel.write("FUEL_GAUGE_RESET", "1");
    }

    /**
     * A voltage node in microvolts as volts with three decimals, e.g. 3862000 gives "3.862".
     */
    private String readVolt(String id) {
        String microVolt = Support.Kernel.read(id);
        // Integer.parseInt accepts only a plain integer, so any other text throws
        // NumberFormatException. Locale.US keeps the decimal point a dot whatever the device
        // locale.
        return microVolt == null ? null : String.format(Locale.US, "%.3f", Integer.parseInt(microVolt) / 1000000f);
    }

    /**
     * A temperature node in tenths of a degree as whole degrees Celsius, e.g. 285 gives "28".
     */
    private String readCelsius(String id) {
        String tenths = Support.Kernel.read(id);
        // Integer division truncates toward zero, so -15 gives "-1", not "-2". Non-integer text
        // throws NumberFormatException, as in readVolt.
        return tenths == null ? null : String.valueOf(Integer.parseInt(tenths) / 10);
    }

    public String readBatteryVoltage() {
        return readVolt("BATTERY_VOLT");
    }

    public String readInBatteryVoltage() {
        return readVolt("BATTERY_VOLT_OCV");
    }

    public String readBatteryTemp() {
        return readCelsius("BATTERY_TEMP");
    }

    public String readBatteryTempAdc() {
        return Support.Kernel.read("BATTERY_TEMP_ADC");
    }

    /**
     * As the node gives it; AtTemptest scales it by the model's features.
     */
    public String readApChipTemp() {
        return Support.Kernel.read("AP_THERMISTOR_TEMP");
    }

    public String readApChipTemp_MultiThermistor() {
        return Support.Kernel.read("AP_THERMISTOR_TEMP_MULTI");
    }

    public String readExternalApChipTemp() {
        return readCelsius("AP_EX_THERMISTOR_TEMP");
    }

    public String readWifiTemp() {
        return readCelsius("WIFI_THERMISTOR_TEMP");
    }

    public String readCamFlashTemp() {
        return readCelsius("FLASH_THERMISTOR_TEMP");
    }

    public String readCamFlashTempAdc() {
        return Support.Kernel.read("FLASH_THERMISTOR_ADC");
    }

    public String readAFChargerTemp() {
        return readCelsius("CHG_THERMISTOR_TEMP");
    }

    public String readAFChargerTempAdc() {
        return Support.Kernel.read("CHG_THERMISTOR_ADC");
    }

    public String readXoOscTemp() {
        return readCelsius("XO_THERMISTOR_TEMP");
    }

    /**
     * In tenths of a degree, as the node gives it; AtTemptest divides it.
     */
    public String read_humitemp_thermistor_PAM() {
        return Support.Kernel.read("HUMITEMP_THERMISTER_PAM");
    }

    public int getBrightness() {
        // Gives 0 when the brightness setting has never been written.
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }
}
