package com.sec.factory.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;

import com.sec.xmldata.support.Support;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * Host stand-in: what Android and its services tell the app about the device, read from the device
 * root (DeviceRoot):
 * - system/build.prop: each key=value line is a system property (the property service);
 *   ro.serialno is also Build's serial, and persist.radio.multisim.config the number of active
 *   modems (dsds, dsda: 2; tsts: 3; else 1), as the telephony service counts them;
 * - vendor/etc/permissions/*.xml: each feature named there is a system feature (PackageManager);
 * - storage/emulated/0 is the primary volume and each other folder under storage/ a removable SD
 *   card, all mounted (StorageManager);
 * - the NFC service: it answers the NFC test request for the firmware version (id 9) with the
 *   vendor and version that data/vendor/nfc/fw_version holds ("vendor version"), read per request.
 */
public final class DeviceInfoHost {
    private static final int NFC_CHECK_FIRMWARE_VERSION = 9;

    private DeviceInfoHost() {
    }

    public static void setUp(Application app) throws IOException {
        Path root = Paths.get(System.getProperty(Support.Kernel.DEVICE_ROOT));

        int modems = 1;
        for (String line : Files.readAllLines(root.resolve("system/build.prop"))) {
            int equals = line.indexOf('=');
            if (line.startsWith("#") || equals < 0) {
                continue;
            }
            String key = line.substring(0, equals).trim();
            String value = line.substring(equals + 1).trim();
            ShadowSystemProperties.override(key, value);
            if ("ro.serialno".equals(key)) {
                ShadowBuild.setSerial(value);
            } else if ("persist.radio.multisim.config".equals(key)) {
                modems = "tsts".equals(value) ? 3 : ("dsds".equals(value) || "dsda".equals(value)) ? 2 : 1;
            }
        }
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setActiveModemCount(modems);

        Pattern feature = Pattern.compile("<feature\\s+name=\"([^\"]+)\"");
        File[] permissions = root.resolve("vendor/etc/permissions").toFile().listFiles();
        for (File file : permissions == null ? new File[0] : permissions) {
            Matcher matcher = feature.matcher(Files.readString(file.toPath()));
            while (matcher.find()) {
                shadowOf(app.getPackageManager()).setSystemFeature(matcher.group(1), true);
            }
        }

        StorageManager storageManager = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storageManager).resetStorageVolumeList();
        File[] volumes = root.resolve("storage").toFile().listFiles(File::isDirectory);
        for (File volume : volumes == null ? new File[0] : volumes) {
            boolean primary = "emulated".equals(volume.getName());
            File path = primary ? new File(volume, "0") : volume;
            shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder(volume.getName(), path,
                    volume.getName(), Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                    .setIsPrimary(primary).setIsRemovable(!primary).setIsEmulated(primary).build());
        }

        final Path nfcFirmware = root.resolve("data/vendor/nfc/fw_version");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent request) {
                if (request.getIntExtra("com.samsung.android.nfc.test.extra.ID", -1) != NFC_CHECK_FIRMWARE_VERSION) {
                    return;
                }
                String[] firmware;
                try {
                    firmware = Files.readString(nfcFirmware).trim().split(" ", 2);
                } catch (IOException e) {
                    return;
                }
                Intent response = new Intent("com.samsung.android.nfc.test.action.RESPONSE");
                response.putExtra("com.samsung.android.nfc.test.extra.ID", NFC_CHECK_FIRMWARE_VERSION);
                response.putExtra("com.samsung.android.nfc.test.extra.VENDOR", firmware[0]);
                response.putExtra("com.samsung.android.nfc.test.extra.VERSION", firmware.length > 1 ? firmware[1] : "");
                context.sendBroadcast(response);
            }
        }, new IntentFilter("com.samsung.android.nfc.test.action.REQUEST"), Context.RECEIVER_EXPORTED);
    }
}
