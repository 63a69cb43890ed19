package com.sec.factory.dummy;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for the vendor addition requestSystemKeyEvent of android.view.IWindowManager, which
 * android-all lacks: the request is only logged.
 */
public interface IWindowManager {
    boolean requestSystemKeyEvent(int keyCode, ComponentName componentName, boolean request)
            throws RemoteException;

    class Stub {
        public static IWindowManager asInterface(IBinder binder) {
            return (keyCode, componentName, request) -> {
                GedDummyMonitor.warnLog("IWindowManager", "requestSystemKeyEvent",
                        keyCode + " " + componentName + " " + request);
                return true;
            };
        }
    }
}
