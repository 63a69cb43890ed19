/*
 * Service-name string constants under the names the rest of the program uses; the class holds no
 * state or methods.
 */
package com.sec.factory.dummy;

public class Context {
    public static final String LAYOUT_INFLATER_SERVICE = "layout_inflater";
    public static final String TELEPHONY_SERVICE_2 = "phone2";

    public static final String CONTEXT_AWARE_SERVICE = "context_aware";
    public static final String POWER_SERVICE = "power";
    public static final String SENSORHUB_SERVICE = "sensorhub";
}
