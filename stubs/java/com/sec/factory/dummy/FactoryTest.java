package com.sec.factory.dummy;

import android.content.Context;
import android.os.SystemProperties;

/**
 * Stand-in for the vendor additions to android.os.FactoryTest, which android-all lacks. Answers
 * from the host's system properties, which the launcher sets.
 */
public class FactoryTest {
    public static final String PROP_FACTORY_BINARY = "ro.factory.factory_binary";
    public static final String PROP_RUNNING_FACTORY_APP = "sys.factory.running_factory_app";
    /**
     * Bits of the automation test options that the line has switched on.
     */
    public static final String PROP_AUTOMATION_TEST = "sys.factory.automation_test";
    public static final String PROP_FACTORY_MODE = "ro.factory.factory_mode";

    public static boolean isFactoryBinary() {
        return "factory".equals(SystemProperties.get(PROP_FACTORY_BINARY, ""));
    }

    public static boolean isRunningFactoryApp() {
        return SystemProperties.getBoolean(PROP_RUNNING_FACTORY_APP, false);
    }

    public static boolean isFactoryMode() {
        return SystemProperties.getBoolean(PROP_FACTORY_MODE, false);
    }

    public static boolean setRunningFactoryApp(Context context, boolean running) {
        SystemProperties.set(PROP_RUNNING_FACTORY_APP, String.valueOf(running));
        return isRunningFactoryApp() == running;
    }

    public static boolean checkAutomationTestOption(Context context, int option) {
        return (SystemProperties.getInt(PROP_AUTOMATION_TEST, 0) & option) != 0;
    }
}
