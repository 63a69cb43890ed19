/*
 * Reads and writes single NV bytes at a byte offset in that file. getNV answers 'N' for any index
 * it can't read, and setNV pads the file with 'N' up to the index before it writes and syncs. Both
 * lock the class, so calls from this process don't interleave.
 */
package com.sec.xmldata.support;

import com.sec.factory.support.FtUtil;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Factory NV items, one byte an index ('P' pass, 'F' fail, 'N' not tested, 'E' error), kept in
 * the file that the Kernel id FACTORY_NV names so that they persist.
 */
public class NVAccessor {
    private static final String CLASS_NAME = "NVAccessor";
    private static final String NV_ID = "FACTORY_NV";
    public static final byte NV_VALUE_NOT_TESTED = 'N';

    private static String path() {
        return Support.Kernel.isExistFileID(NV_ID) ? Support.Kernel.getFilePath(NV_ID) : null;
    }

    public static synchronized byte getNV(int index) {
        String path = path();
        // With no NV file the path is null, the constructor throws NullPointerException, and the
        // item reads as not tested.
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            if (index >= 0 && index < file.length()) {
                file.seek(index);
                return file.readByte();
            }
        } catch (IOException | NullPointerException e) {
            FtUtil.log_e(CLASS_NAME, "getNV", index + " : " + e.getMessage());
        }
        return NV_VALUE_NOT_TESTED;
    }

    public static synchronized boolean setNV(int index, byte value) {
        String path = path();
        if (path == null || index < 0) {
            FtUtil.log_e(CLASS_NAME, "setNV", "wrong index or no NV file : " + index);
            return false;
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            // Example: a 3-byte file and index 6 get 'N' at offsets 3 to 5, then the value at 6.
            for (long i = file.length(); i < index; i++) {
                file.seek(i);
                file.writeByte(NV_VALUE_NOT_TESTED);
            }
            file.seek(index);
            file.writeByte(value);
            // Success is reported only after the byte reaches storage.
            file.getFD().sync();
            return true;
        } catch (IOException e) {
            FtUtil.log_e(CLASS_NAME, "setNV", index + " : " + e.getMessage());
            return false;
        }
    }
}
