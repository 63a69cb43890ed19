package com.sec.factory.modules;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.sec.xmldata.support.Support;

public class ModuleDevice extends ModuleObject {
    private static final String CLASS_NAME = "ModuleDevice";
    private static ModuleDevice mInstance = null;

    private ModuleDevice(Context context) {
        super(context, CLASS_NAME);
    }

    /**
     * Only the first call's context builds the instance.
     */
    public static synchronized ModuleDevice instance(Context context) {
        if (mInstance == null) {
            mInstance = new ModuleDevice(context);
        }
        return mInstance;
    }

    /**
     * The warranty bit that the boot loader reports: "0" while intact, "1" once blown.
     */
    public String checkWarrnatyBit() {
        return Support.Properties.get("WARRANTY_BIT");
    }

    private static final int TYPE_STORAGE_INTERNAL = 0;
    private static final int TYPE_STORAGE_EXTERNAL = 1;

    /** The primary (internal) volume for type 0, the first removable one (SD card) for type 1. */
    private StorageVolume getStorageVolume(int type) {
        for (StorageVolume volume : ((StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE)).getStorageVolumes()) {
            if (type == TYPE_STORAGE_INTERNAL ? volume.isPrimary() : volume.isRemovable()) {
                return volume;
            }
        }
        return null;
    }

    /** The volume's folder; null when the device has no such volume. */
    public String getStoragePath(int type) {
        StorageVolume volume = getStorageVolume(type);
        return (volume == null || volume.getDirectory() == null) ? null : volume.getDirectory().getPath();
    }

    public boolean isMountedStorage(int type) {
        StorageVolume volume = getStorageVolume(type);
        return volume != null && Environment.MEDIA_MOUNTED.equals(volume.getState());
    }

    public boolean isExternalMemoryExist() {
        return getStorageVolume(TYPE_STORAGE_EXTERNAL) != null;
    }
}
