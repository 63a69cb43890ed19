/*
 * Answers configuration lookups from XMLDataStorage and does the file I/O of the nodes it names.
 * Every lookup goes through attribute(), which gives null when the item or the attribute is
 * absent, and each nested class turns that null into its own default: "Unknown", 0, false or null.
 * Kernel maps an id to its path attribute, resolves it under the device root, and reads or writes
 * the file, answering null or false instead of throwing. The path "Unknown" counts as no path, so
 * getFilePath's answer for an unconfigured id also reads as missing when it is passed back.
 */
package com.sec.xmldata.support;

import android.os.SystemProperties;

import com.sec.factory.support.FtUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.StringJoiner;

import org.w3c.dom.Element;

/**
 * Reads the model's factory XML (XMLDataStorage): node paths (Kernel), features, specs, test cases,
 * system property keys and the factory test menu.
 */
public class Support {
    private static final String CLASS_NAME = "Support";
    private static final String UNKNOWN = "Unknown";

    /**
     * hasAttribute keeps an absent attribute apart from one that is present, so only a present one
     * yields a string.
     */
    private static String attribute(String section, String id, String name) {
        Element item = XMLDataStorage.instance().getItem(section, id);
        return (item == null || !item.hasAttribute(name)) ? null : item.getAttribute(name);
    }

    /**
     * A missing, blank or non-integer value, such as "1.5", gives 0, the same as a configured 0;
     * surrounding spaces are trimmed, so " 12 " gives 12.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    public static class Kernel {
        /**
         * Java system property naming the folder every node path is read and written under;
         * unset on a device, where the paths are used as they are.
         */
        public static final String DEVICE_ROOT = "factory.device.root";

        /**
         * The path under the device root; null for no path, "Unknown" (an id not configured)
         * included.
         */
        private static String resolve(String path) {
            // Read on each call, so a change of the property applies to the next lookup.
            String root = System.getProperty(DEVICE_ROOT, "");
            if (path == null || UNKNOWN.equals(path)) {
                return null;
            }
            // A path already under the root is kept, so a resolved path passed back in isn't
            // prefixed twice.
            if (root.isEmpty() || path.startsWith(root)) {
                return path;
            }
            // Example: root "/tmp/dev" turns both "/sys/a" and "sys/a" into "/tmp/dev/sys/a".
            return root + (path.startsWith("/") ? "" : "/") + path;
        }

        private static String path(String id) {
            return resolve(attribute("Kernel", id, "path"));
        }

        /**
         * The node's path under the device root, or "Unknown" when the id is not configured.
         */
        public static String getFilePath(String id) {
            String path = path(id);
            return path == null ? UNKNOWN : path;
        }

        public static boolean isExistFileID(String id) {
            // Only checks that the id has a path in the XML, not that the file exists; isExistFile
            // checks both.
            return path(id) != null;
        }

        public static boolean isExistFile(String id) {
            return isExistFilePath(path(id));
        }

        public static boolean isExistFilePath(String path) {
            // An unconfigured "Unknown" path resolves to null, so this answers false without
            // touching the file system.
            return resolve(path) != null && new File(resolve(path)).exists();
        }

        public static boolean mkDir(String path) {
            // Also false when the folder already exists, because mkdirs creates nothing then.
            return resolve(path) != null && new File(resolve(path)).mkdirs();
        }

        public static boolean deleteFile(String id) {
            String path = path(id);
            // path() has already resolved the path, so it goes to File as is.
            return path != null && new File(path).delete();
        }

        public static boolean setPermission(String path, boolean readable, boolean readOwnerOnly,
                boolean writable, boolean writeOwnerOnly, boolean executable, boolean execOwnerOnly) {
            if (!isExistFilePath(path)) {
                return false;
            }
            File file = new File(resolve(path));
            // Stops at the first setter that fails, so the file may be left with only some of its
            // permissions changed.
            return file.setReadable(readable, readOwnerOnly) && file.setWritable(writable, writeOwnerOnly)
                    && file.setExecutable(executable, execOwnerOnly);
        }

        /**
         * The file's permission in octal, e.g. "664"; null when it can't be read.
         */
        public static String getFilePermission(String path) {
            try {
                int mode = 0;
                // A path that resolves to null makes Paths.get throw; that is caught below along
                // with the I/O errors, giving null.
                for (PosixFilePermission permission : Files.getPosixFilePermissions(Paths.get(resolve(path)))) {
                    // PosixFilePermission's ordinals run owner read, write and execute, then
                    // group, then others, so shifting 0400 right by the ordinal gives the bit:
                    // group write, ordinal 4, gives 020, and others read, ordinal 6, gives 04.
                    mode |= 0400 >> permission.ordinal();
                }
                // There is no leading zero, so owner-read-only prints as "400" and a file with no
                // owner bits, such as 044, prints as "44".
                return Integer.toOctalString(mode);
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }

        public static String read(String id) {
            return read(id, false);
        }

        /**
         * The first line of the node, trimmed; null when the id or the node is missing.
         */
        public static String read(String id, boolean silent) {
            return readFromPath(path(id), silent);
        }

        public static String readFromPath(String path, boolean silent) {
            // The file is read silently here, so a non-silent call logs only once, with the first
            // line.
            String all = readAllFromPath(path, true);
            // The split always yields at least one element, so an empty file gives "" rather than
            // null.
            String value = all == null ? null : all.split("\n", -1)[0].trim();
            if (!silent) {
                FtUtil.log_d(CLASS_NAME, "read", path + " : " + value);
            }
            return value;
        }

        public static String readAllLine(String id, boolean silent) {
            return readAllFromPath(path(id), silent);
        }

        /**
         * Every line of the node; empty when it is missing, as after a clear.
         */
        public static String readNsyncContinuous(String id, boolean silent) {
            String all = readAllFromPath(path(id), silent);
            // A read failure also gives "", so callers can't tell it from an empty node.
            return all == null ? "" : all;
        }

        /**
         * Every line of the file, joined by "\n"; null when it is missing or unreadable.
         */
        public static String readAllFromPath(String path, boolean silent) {
            if (resolve(path) == null) {
                return null;
            }
            // Lines are joined without a trailing newline, so "a\nb\n" comes back as "a\nb".
            StringJoiner builder = new StringJoiner("\n");
            try (BufferedReader reader = new BufferedReader(new FileReader(resolve(path)))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.add(line);
                }
            } catch (IOException e) {
                // Errors are logged even when silent.
                FtUtil.log_e(CLASS_NAME, "readAllFromPath", path + " : " + e.getMessage());
                return null;
            }
            if (!silent) {
                FtUtil.log_d(CLASS_NAME, "readAllFromPath", path + " : " + builder);
            }
            return builder.toString();
        }

        public static boolean write(String id, String value) {
            return writeToPath(path(id), value);
        }

        public static boolean write(String id, byte[] value) {
            // Replaces the content and doesn't sync, like writeToPath.
            return writeBytes(path(id), value, false, false);
        }

        public static boolean writeNsync(String id, String value) {
            return writeToPathNsync(path(id), value);
        }

        /**
         * Appends to the node instead of replacing it.
         */
        public static boolean writeNsyncContinuous(String id, String value) {
            return value != null && writeBytes(path(id), value.getBytes(), true, true);
        }

        public static boolean writeToPath(String path, String value) {
            return value != null && writeBytes(path, value.getBytes(), false, false);
        }

        public static boolean writeToPathNsync(String path, String value) {
            return writeToPathNsync(path, value, false);
        }

        public static boolean writeToPathNsync(String path, String value, boolean silent) {
            if (!silent) {
                FtUtil.log_d(CLASS_NAME, "writeToPathNsync", path + " : " + value);
            }
            // The value is logged before the null check, so a null is logged and then refused.
            return value != null && writeBytes(path, value.getBytes(), false, true);
        }

        private static boolean writeBytes(String path, byte[] value, boolean append, boolean sync) {
            if (resolve(path) == null || value == null) {
                FtUtil.log_e(CLASS_NAME, "write", "no path or value : " + path);
                return false;
            }
            // Without append the file is truncated first, so the value replaces what was there.
            try (FileOutputStream out = new FileOutputStream(resolve(path), append)) {
                out.write(value);
                out.flush();
                // flush() only hands the bytes to the OS; sync() waits until they reach storage.
                if (sync) {
                    out.getFD().sync();
                }
                return true;
            } catch (IOException e) {
                FtUtil.log_e(CLASS_NAME, "write", path + " : " + e.getMessage());
                return false;
            }
        }

        /**
         * The storage's unique number, from the UFS node where the device has one.
         */
        public static String getUniqueNumber() {
            String un = read("UFS_UN");
            // The legacy node is read only when the first read gives null, that is, when its id
            // isn't configured or the node can't be read.
            return un != null ? un : read("UFS_UN_LEGACY");
        }
    }

    public static class Feature {
        public static String getString(String id) {
            String value = attribute("Feature", id, "value");
            return value == null ? UNKNOWN : value;
        }

        public static boolean getBoolean(String id) {
            return getBoolean(id, false);
        }

        public static boolean getBoolean(String id, boolean defaultValue) {
            String value = attribute("Feature", id, "value");
            // The default applies only when the value is absent; any present text other than
            // "true", in any case, gives false.
            return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
        }

        public static int getInt(String id) {
            return toInt(attribute("Feature", id, "value"));
        }
    }

    public static class Spec {
        public static String getString(String id) {
            String value = attribute("Spec", id, "value");
            return value == null ? UNKNOWN : value;
        }

        public static int getInt(String id) {
            return toInt(attribute("Spec", id, "value"));
        }

        public static float getFloat(String id) {
            try {
                // A missing value throws NullPointerException here and, like unparsable text,
                // gives 0.
                return Float.parseFloat(attribute("Spec", id, "value").trim());
            } catch (NullPointerException | NumberFormatException e) {
                return 0f;
            }
        }
    }

    public static class TestCase {
        public static boolean getEnabled(String id) {
            // A missing enable attribute parses as false, so an unconfigured test case is
            // disabled.
            return Boolean.parseBoolean(attribute("TestCase", id, "enable"));
        }

        public static String getString(String id) {
            String value = attribute("TestCase", id, "value");
            return value == null ? UNKNOWN : value;
        }

        public static int getInt(String id) {
            return toInt(attribute("TestCase", id, "value"));
        }

        public static int getIntValue(String id) {
            return getInt(id);
        }

        public static String getKeyType(String id) {
            // Unlike getString, this getter and the two below it give the raw attribute with no
            // "Unknown" default, so an absent attribute gives null.
            return attribute("TestCase", id, "keytype");
        }

        public static String getParam(String id) {
            return attribute("TestCase", id, "param");
        }

        public static String getOption(String id) {
            return attribute("TestCase", id, "option");
        }
    }

    public static class Properties {
        /**
         * The system property that the id names, or "Unknown" when the id or the property is unset.
         */
        public static String get(String id) {
            String key = attribute("Properties", id, "key");
            return key == null ? UNKNOWN : getProp(key);
        }

        public static String getProp(String key) {
            return SystemProperties.get(key, UNKNOWN);
        }

        public static boolean set(String id, String value) {
            String key = attribute("Properties", id, "key");
            if (key == null) {
                FtUtil.log_e(CLASS_NAME, "Properties.set", "unknown id " + id);
                return false;
            }
            SystemProperties.set(key, value);
            return true;
        }
    }

    public static class FactoryTestMenu {
        public static String getEnable(String id) {
            // Raw attribute text, null when absent; callers interpret it.
            return attribute("FactoryTestMenu", id, "enable");
        }

        public static String getTestCase(String id) {
            return attribute("FactoryTestMenu", id, "testcase");
        }
    }
}
