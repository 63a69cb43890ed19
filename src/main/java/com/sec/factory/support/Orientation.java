/*
 * Maps an orientation identifier string to an Android screen-orientation constant for an Activity.
 * Each constant pairs its identifier with an int. The static lookup scans the constants for a
 * case-insensitive identifier match and falls back to portrait, and the two-argument variant wraps
 * that same lookup in rotation logging.
 */
package com.sec.factory.support;

import android.content.pm.ActivityInfo;
import android.view.Surface;

/**
 * Orientation.java <br>
 * This constant class handles an orientation of the Activity.
 */
public enum Orientation {
    /**
     * Each int is handed to callers unchanged; REVERSE_PORTRAIT carries the literal 9 rather than
     * a named ActivityInfo field.
     */
    REVERSE_PORTRAIT("reversePortrait", 9), PORTRAIT("portrait", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT), LANDSCAPE(
            "landscape", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE), REVERSE_LANDSCAPE("reverseLandscape",
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

    private static final String CLASS_NAME = "Orientation";
    private String mId;
    private int mOrientation;

    private Orientation(String id, int oritentation) {
        mId = id;
        mOrientation = oritentation;
    }

    public int getOrientation() {
        return mOrientation;
    }

    /**
     * This overload takes a String, so it does not override Object.equals; a null id yields false
     * and so falls through to the portrait default.
     */
    private boolean equals(String id) {
        return mId.equalsIgnoreCase(id);
    }

    public static int getOrientation(String id) {
        for (Orientation o : Orientation.values()) {
            if (o.equals(id)) {
                FtUtil.log_d(CLASS_NAME, "getOrientation", "id: " + id + ", orientation: " + o.getOrientation());
                return o.getOrientation();
            }
        }

        FtUtil.log_d(CLASS_NAME, "getOrientation", "Not found id: " + id);
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * The rotation only chooses which log line is written, so the result is always the identifier
     * lookup. For example, "LANDSCAPE" with ROTATION_90 still returns the landscape constant.
     */
    public static int getOrientation(String id, int rotation) {
        int requestedOrientation = Orientation.getOrientation(id);

        switch (rotation) {
        case Surface.ROTATION_0:
            FtUtil.log_i(CLASS_NAME, "getOrientation", "ROTATION_0");
            break;
        case Surface.ROTATION_90:
            FtUtil.log_i(CLASS_NAME, "getOrientation", "ROTATION_90");
            break;
        case Surface.ROTATION_180:
            FtUtil.log_i(CLASS_NAME, "getOrientation", "ROTATION_180");
            break;
        case Surface.ROTATION_270:
            FtUtil.log_i(CLASS_NAME, "getOrientation", "ROTATION_270");
            break;

        default:
            break;
        }
        FtUtil.log_d(CLASS_NAME, "getOrientation", "requestedOrientation: " + requestedOrientation
                + ", convertOrientation: " + requestedOrientation);
        return requestedOrientation;
    }

    @Override
    public String toString() {
        // Returns the identifier, such as reversePortrait, rather than the enum name
        // REVERSE_PORTRAIT.
        return mId;
    }

}
