package com.sec.factory.dummy;

/**
 * Key event type that adds extra key codes to android.view.KeyEvent. It adds no fields, so its
 * instances carry only the state of the platform event.
 */
public final class KeyEvent extends android.view.KeyEvent {

    /**
     * Base offset for every extra key code below. Each code is this base plus a fixed step.
     */
    private static final int SAMSUNG_INPUTKEYCODE = 1000;

    /**
     * Example: 1000 + 23 gives 1023. Changing the base shifts every code here, so any code matched
     * by value elsewhere would stop matching.
     */
    public static final int KEYCODE_DUMMY_MENU = SAMSUNG_INPUTKEYCODE+23;
    public static final int KEYCODE_DUMMY_HOME = SAMSUNG_INPUTKEYCODE+24;
    public static final int KEYCODE_DUMMY_BACK = SAMSUNG_INPUTKEYCODE+25;
    public static final int KEYCODE_DUMMY_HOME1 = SAMSUNG_INPUTKEYCODE+26;
    public static final int KEYCODE_DUMMY_HOME2 = SAMSUNG_INPUTKEYCODE+27;
    public static final int KEYCODE_3G = SAMSUNG_INPUTKEYCODE+36;
    public static final int KEYCODE_NETWORK_SEL = SAMSUNG_INPUTKEYCODE+47;
    public static final int KEYCODE_SIM = SAMSUNG_INPUTKEYCODE+48;
    /**
     * These two use smaller steps (1014, 1015) than the constants above them, so the list is not
     * in numeric order.
     */
    public static final int SEM_KEYCODE_QUESTION = SAMSUNG_INPUTKEYCODE+14;
    public static final int SEM_KEYCODE_USER = SAMSUNG_INPUTKEYCODE+15;

    public static final int KEYCODE_MESSAGE = SAMSUNG_INPUTKEYCODE+72;
    public static final int KEYCODE_APPSELECT = SAMSUNG_INPUTKEYCODE+73;
    public static final int KEYCODE_EMERGENCY = SAMSUNG_INPUTKEYCODE+79;  // for emergency key support
    public static final int KEYCODE_WINK = SAMSUNG_INPUTKEYCODE+82;

    /**
     * Constructor for key presses and other simple events.
     *
     * @param action Action code: either {@link #ACTION_DOWN},
     * {@link #ACTION_UP}, or {@link #ACTION_MULTIPLE}.
     * @param code The key code.
     */
    public KeyEvent(int action, int code) {
        super(action, code);
    }

    /**
     * Each constructor only passes its arguments to the android.view.KeyEvent constructor with the
     * same parameters and adds nothing.
     */
    public KeyEvent(long downTime, long eventTime, int action,
                    int code, int repeat) {
        super(downTime, eventTime, action, code, repeat);
    }

    public KeyEvent(long downTime, long eventTime, int action,
                    int code, int repeat, int metaState) {
        super(downTime, eventTime, action, code, repeat, metaState);
    }

    public KeyEvent(long downTime, long eventTime, int action,
                    int code, int repeat, int metaState,
                    int deviceId, int scancode) {
        super(downTime, eventTime, action, code, repeat, metaState, deviceId, scancode);
    }

    public KeyEvent(long downTime, long eventTime, int action,
                    int code, int repeat, int metaState,
                    int deviceId, int scancode, int flags) {
        super(downTime, eventTime, action, code, repeat, metaState, deviceId, scancode, flags);
    }

    public KeyEvent(long downTime, long eventTime, int action,
                    int code, int repeat, int metaState,
                    int deviceId, int scancode, int flags, int source) {
        super(downTime, eventTime, action, code, repeat, metaState, deviceId, scancode, flags, source);
    }

    /**
     * Create a new key event.
     *
     * @param time The time (in {@link SystemClock#uptimeMillis}) at which this
     * event occurred.
     * @param characters The string of characters.
     * @param deviceId The device ID that generated the events.
     * @param flags The flags for this key event.
     */
    public KeyEvent(long time, String characters, int deviceId, int flags) {
        super(time, characters, deviceId, flags);
    }

    /**
     * Copy an existing key event.
     * @param origEvent The existing event to be copied.
     */
    public KeyEvent(android.view.KeyEvent origEvent) {
        super(origEvent);
    }

    /**
     * Copy an existing key event, modifying its time and repeat count.
     * @param origEvent The existing event to be copied.
     * @param eventTime The new event time
     * (in {@link SystemClock#uptimeMillis}) of the event.
     * @param newRepeat The new repeat count of the event.
     */
    public KeyEvent(android.view.KeyEvent origEvent, long eventTime, int newRepeat) {
        super(origEvent, eventTime, newRepeat);
    }
}
