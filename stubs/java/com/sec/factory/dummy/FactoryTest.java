package com.sec.factory.dummy;

import android.os.SystemProperties;

/**
 * Stand-in for the vendor additions to android.os.FactoryTest, which android-all lacks. Answers
 * from the host's system properties, which the launcher sets.
 */
public class FactoryTest {
    public static final String PROP_FACTORY_BINARY = "ro.factory.factory_binary";

    public static boolean isFactoryBinary() {
        return "factory".equals(SystemProperties.get(PROP_FACTORY_BINARY, ""));
    }
}
