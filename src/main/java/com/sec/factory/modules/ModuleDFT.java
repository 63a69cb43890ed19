package com.sec.factory.modules;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.sec.factory.support.FtUtil;

public class ModuleDFT extends ModuleObject {
    private static final String CLASS_NAME = "ModuleDFT";
    private static ModuleDFT mInstance = null;

    private ModuleDFT(Context context) {
        super(context, CLASS_NAME);
    }

    /**
     * Only the first call's context builds the instance.
     */
    public static synchronized ModuleDFT instance(Context context) {
        if (mInstance == null) {
            mInstance = new ModuleDFT(context);
        }
        return mInstance;
    }

    /**
     * Down time of the touch gesture in progress; the moves and the up carry it.
     */
    private long mTouchDownTime = 0;

    /**
     * Presses and releases the key, given by name ("HOME", "KEYCODE_HOME") or by number ("3").
     */
    public void DftKey(String key) {
        DftKeyHold(key, true);
        DftKeyHold(key, false);
    }

    /**
     * Presses the key and holds it down (true) or releases it (false).
     */
    public void DftKeyHold(String key, boolean down) {
        long now = SystemClock.uptimeMillis();
        injectEvent(new KeyEvent(now, now, down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP,
                KeyEvent.keyCodeFromString(key), 0));
    }

    /**
     * "1" when a microSD card is in and mounted, "0" otherwise.
     */
    public String DftMicsd() {
        ModuleDevice device = ModuleDevice.instance(mContext);
        boolean mounted = device.isExternalMemoryExist() && device.isMountedStorage(1);
        return "\r\n+MICSD:" + (mounted ? "1" : "0") + "\r\n\r\nOK\r\n";
    }

    public void DftTouchDown(String x, String y) {
        mTouchDownTime = SystemClock.uptimeMillis();
        injectTouch(MotionEvent.ACTION_DOWN, x, y);
    }

    public void DftTouchUp(String x, String y) {
        injectTouch(MotionEvent.ACTION_UP, x, y);
    }

    public void DftTouchMove(String x, String y) {
        injectTouch(MotionEvent.ACTION_MOVE, x, y);
    }

    /**
     * Touches down and lifts after twice the long press timeout.
     */
    public void DftTouchLong(String x, String y) {
        DftTouchDown(x, y);
        SystemClock.sleep(ViewConfiguration.getLongPressTimeout() * 2);
        DftTouchUp(x, y);
    }

    private void injectTouch(int action, String x, String y) {
        MotionEvent event = MotionEvent.obtain(mTouchDownTime, SystemClock.uptimeMillis(), action,
                Float.parseFloat(x), Float.parseFloat(y), 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        injectEvent(event);
    }

    private void injectEvent(InputEvent event) {
        InputManager inputManager = mContext.getSystemService(InputManager.class);
        if (!inputManager.injectInputEvent(event, InputManager.INJECT_INPUT_EVENT_MODE_ASYNC)) {
            FtUtil.log_e(CLASS_NAME, "injectEvent", "fail : " + event);
        }
    }
}
