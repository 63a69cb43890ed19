package com.sec.factory.modules;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.KeyEvent;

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
     * Sensitivity of the touch key of the key code (KEYCODE_BACK, KEYCODE_APP_SWITCH), or null when
     * it can't be read.
     */
    public Integer readTSKSensitivity(int keyCode) {
        String value = Support.Kernel.read(keyCode == KeyEvent.KEYCODE_BACK
                ? "TOUCHKEY_BACK_SENSITIVITY" : "TOUCHKEY_RECENT_SENSITIVITY");
        try {
            return Integer.valueOf(value.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    /**
     * Switches the pen input off (true) or back on (false).
     */
    public boolean setEPenDisableMode(boolean disable) {
        return Support.Kernel.write("EPEN_DISABLE_MODE", disable ? "1" : "0");
    }

    /**
     * Storage 0 is the internal one, 1 the microSD card.
     */
    public String getStoragePath(int storage) {
        StorageVolume volume = getStorageVolume(storage);
        return (volume == null || volume.getDirectory() == null) ? null : volume.getDirectory().getPath();
    }

    public boolean isExternalMemoryExist() {
        return getStorageVolume(1) != null;
    }

    public boolean isMountedStorage(int storage) {
        StorageVolume volume = getStorageVolume(storage);
        return volume != null && Environment.MEDIA_MOUNTED.equals(volume.getState());
    }

    private StorageVolume getStorageVolume(int storage) {
        StorageManager storageManager = mContext.getSystemService(StorageManager.class);
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            if (storage == 0 ? volume.isPrimary() : volume.isRemovable()) {
                return volume;
            }
        }
        return null;
    }
}
