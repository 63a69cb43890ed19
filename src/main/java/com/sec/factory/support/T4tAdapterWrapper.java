/*
 * Reaches a Type 4 Tag NFC adapter class through reflection only, naming it by string rather than
 * by a compile-time type. The static initializer copies the adapter's constants when this class
 * first loads. getDefaultAdapter stores the platform adapter object in a shared static field and
 * returns the one shared wrapper. Each instance method then looks up its platform counterpart by
 * name and parameter types and invokes it on that stored object, so getDefaultAdapter must succeed
 * first. Reflection failures, including exceptions thrown inside the platform method, are rethrown
 * as UnsupportedOperationException with the original as cause.
 */
package com.sec.factory.support;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class T4tAdapterWrapper {
    private static final String TAG = T4tAdapterWrapper.class.getSimpleName();
    /**
     * Every method resolves the platform class again from this string on each call.
     */
    private static final String CLASS_NAME = "com.samsung.android.nfc.t4t.T4tAdapter";
    private static final T4tAdapterWrapper uniqueInstance = new T4tAdapterWrapper();
    /**
     * All instance methods invoke on this object; it is null until getDefaultAdapter succeeds and
     * is replaced on each later call, affecting every holder of the shared wrapper.
     */
    private static Object mT4tAdapter = null;

    // Lock mode
    public final static boolean STATE_LOCK;

    // Unlock mode
    public final static boolean STATE_UNLOCK;

    // File ID of NDEF file for T4t
    public final static byte[] FILE_ID_NDEF;

    // File ID of 1st Proprietary file for T4t
    public final static byte[] FILE_ID_PROP1;

    // File ID of 2nd Proprietary file for T4t
    public final static byte[] FILE_ID_PROP2;

    // File ID of 3rd Proprietary file for T4t
    public final static byte[] FILE_ID_PROP3;

    // File ID of 4th Proprietary file for T4t
    public final static byte[] FILE_ID_PROP4;
    public final static int ERROR_UNKNOWN;

    // Constants are copied from the platform adapter class via reflection
    static {
        // Each final static field must be assigned exactly once here, so any failure has to throw.
        // An exception leaving a static initializer surfaces as ExceptionInInitializerError, and
        // later uses of this class fail with NoClassDefFoundError.
        try {
            Class<?> myClass = Class.forName(CLASS_NAME);
            // The boxed values are cast and unboxed, so a field of another type throws
            // ClassCastException, which none of these catches handle.
            STATE_LOCK = (Boolean) myClass.getDeclaredField("STATE_LOCK").get(null);
            STATE_UNLOCK = (Boolean) myClass.getDeclaredField("STATE_UNLOCK").get(null);
            FILE_ID_NDEF = (byte[]) myClass.getDeclaredField("FILE_ID_NDEF").get(null);
            FILE_ID_PROP1 = (byte[]) myClass.getDeclaredField("FILE_ID_PROP1").get(null);
            FILE_ID_PROP2 = (byte[]) myClass.getDeclaredField("FILE_ID_PROP2").get(null);
            FILE_ID_PROP3 = (byte[]) myClass.getDeclaredField("FILE_ID_PROP3").get(null);
            FILE_ID_PROP4 = (byte[]) myClass.getDeclaredField("FILE_ID_PROP4").get(null);
            ERROR_UNKNOWN = (Integer) myClass.getDeclaredField("ERROR_UNKNOWN").get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        }
    }

    /**
     * Synchronized on the class so concurrent callers do not interleave writes to the shared
     * adapter field; the context goes unchanged to the platform's static getDefaultAdapter.
     */
    public static synchronized T4tAdapterWrapper getDefaultAdapter(Context context) throws IllegalArgumentException,
            UnsupportedOperationException {
        try {
            Class<?> myClass = Class.forName(CLASS_NAME);
            Method method = myClass.getDeclaredMethod("getDefaultAdapter", Context.class);

            Object[] args = new Object[1];
            args[0] = context;
            // The receiver is null because the platform method is static; its result is stored
            // rather than returned, and the same wrapper comes back every time.
            mT4tAdapter = method.invoke(null, args);
            return uniqueInstance;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        }
    }

    /**
     * Forwards the file ID and data arrays as given and returns the platform's int result
     * unchanged.
     */
    public int writeT4tData(byte[] fileId, byte[] value) {
        try {
            Class<?> myClass = Class.forName(CLASS_NAME);
            Method method = myClass.getDeclaredMethod("writeT4tData", byte[].class, byte[].class);

            Object[] args = new Object[2];
            args[0] = fileId;
            args[1] = value;
            // If getDefaultAdapter has not run, the receiver is null, and invoking an instance
            // method this way throws NullPointerException, which none of these catches handle.
            return (Integer) method.invoke(mT4tAdapter, args);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        } catch (InvocationTargetException e) {
            // InvocationTargetException carries what the platform method itself threw, so that
            // exception stays reachable through the cause chain.
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        }
    }

    /**
     * fileId selects the file to read, such as FILE_ID_NDEF or a FILE_ID_PROP array; the
     * platform's byte array is returned as is.
     */
    public byte[] readT4tData(byte[] fileId) {
        try {
            Class<?> myClass = Class.forName(CLASS_NAME);
            Method method = myClass.getDeclaredMethod("readT4tData", byte[].class);

            Object[] args = new Object[1];
            args[0] = fileId;
            return (byte[]) method.invoke(mT4tAdapter, args);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        }
    }

    public boolean lockT4tNdefData(boolean mode) {
        try {
            Class<?> myClass = Class.forName(CLASS_NAME);
            Method method = myClass.getDeclaredMethod("lockT4tNdefData", boolean.class);

            Object[] args = new Object[1];
            // The primitive is autoboxed for invoke, which unboxes it again to match the
            // boolean.class parameter.
            args[0] = mode;
            return (Boolean) method.invoke(mT4tAdapter, args);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        }
    }

    public boolean isLockedT4tNdefData() {
        try {
            Class<?> myClass = Class.forName(CLASS_NAME);
            // A null parameter-type array means no parameters, and invoke treats a null argument
            // array as empty, so this finds and calls the no-argument method.
            Method method = myClass.getDeclaredMethod("isLockedT4tNdefData", null);
            return (Boolean) method.invoke(mT4tAdapter, null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        }
    }

    /**
     * Follows the same no-argument pattern, returning the platform's boolean result unboxed.
     */
    public boolean clearT4tNdefData() {
        try {
            Class<?> myClass = Class.forName(CLASS_NAME);
            Method method = myClass.getDeclaredMethod("clearT4tNdefData", null);
            return (Boolean) method.invoke(mT4tAdapter, null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        }
    }

    /**
     * Even this capability check needs the stored adapter, so it too requires a prior successful
     * getDefaultAdapter.
     */
    public boolean hasT4tCeFeature() {
        try {
            Class<?> myClass = Class.forName(CLASS_NAME);
            Method method = myClass.getDeclaredMethod("hasT4tCeFeature", null);
            return (Boolean) method.invoke(mT4tAdapter, null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        }
    }

}
