package com.sec.factory.host;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Host stand-in: what Android's battery service would give. Sends the sticky ACTION_BATTERY_CHANGED
 * that the battery service keeps, computed from the power supply nodes under the device root
 * (status, online: the charger type, 3 a travel adapter, 4 USB, 10 wireless, 1 none; capacity).
 * The PowerManager (reboot, wake locks) and the Vibrator are Robolectric's shadows, which record
 * what the app asked of them.
 */
public final class PowerHost {
    private static final String BATTERY = "/sys/class/power_supply/battery/";

    private PowerHost() {
    }

    public static void setUp(Application app) throws IOException {
        int online = Integer.parseInt(node("online"));
        String status = node("status");
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_STATUS, "Charging".equals(status) ? BatteryManager.BATTERY_STATUS_CHARGING
                : "Full".equals(status) ? BatteryManager.BATTERY_STATUS_FULL
                : "Not charging".equals(status) ? BatteryManager.BATTERY_STATUS_NOT_CHARGING
                : BatteryManager.BATTERY_STATUS_DISCHARGING);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, online == 3 ? BatteryManager.BATTERY_PLUGGED_AC
                : online == 4 ? BatteryManager.BATTERY_PLUGGED_USB
                : online == 10 ? BatteryManager.BATTERY_PLUGGED_WIRELESS : 0);
        battery.putExtra("online", online);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(node("capacity")));
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendStickyBroadcast(battery);
    }

    private static String node(String name) throws IOException {
        return Files.readString(Paths.get(System.getProperty("factory.device.root") + BATTERY + name)).trim();
    }
}
