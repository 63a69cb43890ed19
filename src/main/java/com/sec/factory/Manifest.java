/*
 * Holds the package's two custom permission names as constants, so code can refer to them without
 * repeating the strings.
 */
package com.sec.factory;

public final class Manifest {
    public static final class permission {
        public static final String ALLOWFTCLIENTCPOBIND =  "com.sec.factory.permission.ALLOWFTCLIENTCPOBIND";
        public static final String KEYSTRING =  "com.sec.factory.permission.KEYSTRING";
    }
}
