package com.samsung.android.feature;

import com.sec.xmldata.support.Support;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the vendor's CSC (carrier) feature store: a feature is the text of its element in
 * the carrier's feature file, /system/csc/feature.xml; "" when the file or the element is missing.
 */
public class SemCscFeature {
    private static final String FEATURE_FILE = "/system/csc/feature.xml";
    private static SemCscFeature sInstance;

    public static synchronized SemCscFeature getInstance() {
        if (sInstance == null) {
            sInstance = new SemCscFeature();
        }
        return sInstance;
    }

    public String getString(String tag) {
        String features = Support.Kernel.readAllFromPath(FEATURE_FILE, true);
        if (features == null) {
            return "";
        }
        Matcher m = Pattern.compile("<" + Pattern.quote(tag) + ">([^<]*)</" + Pattern.quote(tag) + ">").matcher(features);
        return m.find() ? m.group(1).trim() : "";
    }
}
