package com.sec.factory.host;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
 * The other apps that these jobs ask by broadcast:
 * - the hardware module test app (OQCSBFTT): keeps whether the OQC test runs, as asked by a start
 *   or end request, and gives it back to both and to a status read (item 400);
 * - the connectivity module app (FACMTEST): answers each request in the AT form for the command
 *   and index that it names, OK unless the request carries an empty value.
 */
public final class PowerHost {
    private static final String BATTERY = "/sys/class/power_supply/battery/";

    private static final String OQCSBFTT_RESPONSE = "com.sec.factory.OQCSBFTT.RESPONSE";
    private static boolean sOqcStarted = false;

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

        sOqcStarted = false;
        IntentFilter oqc = new IntentFilter("com.sec.android.app.hwmoduletest.OQCSBFTT");
        oqc.addAction("com.sec.factory.OQCSBFTT.READ_DATA");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent request) {
                if (request.hasExtra("start")) {
                    sOqcStarted = request.getBooleanExtra("start", false);
                } else if (request.getIntExtra("item", 0) != 400) {
                    return;
                }
                context.sendBroadcast(new Intent(OQCSBFTT_RESPONSE).putExtra("OQCSBFTT", sOqcStarted));
            }
        }, oqc);

        IntentFilter facm = new IntentFilter();
        for (String action : new String[] {"START_WIFI_DELAYED", "START_BT_DELAYED", "CLEAR_WIFI_PASSWORD",
                "SET_WIFI_ADDRESS", "SET_BT_ADDRESS", "SET_WIFI_SSID", "START_WIFI_SOCKET_ONESHOT", "SET_WIFI_PASSWORD",
                "START_WIFI_AP_ONESHOT", "START_WIFI_CONTINUOUSLY", "START_BT_SERVER", "STOP_WIFI_CONNECT",
                "STOP_BT_CONNECT", "START_WIFI_SOCKET_CONNECT", "START_WIFI_AP_CONNECT"}) {
            facm.addAction("com.sec.android.facm." + action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent request) {
                String data = request.getStringExtra("data");
                String result = (data != null && data.isEmpty()) ? "NG" : "OK";
                context.sendBroadcast(new Intent("com.sec.android.facm.FACMTEST_RESULT").putExtra("result",
                        "\r\n+" + request.getStringExtra("CMD_NAME") + ":" + request.getStringExtra("argu") + "," + result + "\r\n\r\nOK\r\n"));
            }
        }, facm);
    }

    private static String node(String name) throws IOException {
        return Files.readString(Paths.get(System.getProperty("factory.device.root") + BATTERY + name)).trim();
    }
}
