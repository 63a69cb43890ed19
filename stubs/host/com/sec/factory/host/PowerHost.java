package com.sec.factory.host;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IPowerManager;
import android.os.Looper;
import android.os.Vibrator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * Host stand-in: what Android's battery service would give. Keeps the sticky ACTION_BATTERY_CHANGED,
 * computed from the power supply nodes under the device root (status, online: the charger type,
 * 3 a travel adapter, 4 USB, 10 wireless, 1 none; capacity), and sends it to the receivers already
 * registered; {@link StickyBattery} hands it to those that register later (register it as a
 * shadow, robolectric.properties shadows=).
 * The PowerManager (reboot, wake locks) and the Vibrator are Robolectric's shadows, which record
 * what the app asked of them. A shutdown asked without confirmation (the REQUEST_SHUTDOWN screen)
 * or of the power manager service (IPowerManager.shutdown) is recorded with its reason and, as
 * Android does before it powers off, ACTION_SHUTDOWN is broadcast; nothing is shut down.
 * The other apps that these jobs ask by broadcast:
 * - the hardware module test app (OQCSBFTT): keeps whether the OQC test runs, as asked by a start
 *   or end request, and gives it back to both and to a status read (item 400); an item read runs
 *   that item's test and writes its result to the item's file in efs/FactoryApp/oqcsbftt (when
 *   the OQC test made that folder): 401 the touch screen drawing and 406 the keys, OK when the
 *   touch screen is enabled (sys/class/sec/tsp/enabled 1) or the key node is there
 *   (sys/class/sec/sec_key), else NG; 405 runs the motor for the time asked and writes OK, NG
 *   without a motor (sys/class/sec/motor); 407 the proximity, 408 the light and 410 the
 *   accelerometer write the sensor's values now (host/sensors, as SensorHost gives them);
 * - the connectivity module app (FACMTEST): answers each request in the AT form for the command
 *   and index that it names, OK unless the request carries an empty value.
 */
public final class PowerHost {
    private static final String BATTERY = "/sys/class/power_supply/battery/";

    /**
     * The reason of every shutdown that reached the host, in order.
     */
    public static final List<String> SHUTDOWNS = new ArrayList<>();
    private static final String OQCSBFTT_RESPONSE = "com.sec.factory.OQCSBFTT.RESPONSE";
    private static boolean sOqcStarted = false;
    private static Application sApp;
    private static Intent sBattery;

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
        sApp = app;
        sBattery = battery;
        app.sendBroadcast(battery);

        ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                if (!takes(intent)) {
                    return null;
                }
                powerOff(intent.getStringExtra(Intent.EXTRA_REASON));
                return new Instrumentation.ActivityResult(Activity.RESULT_OK, null);
            }
        });
        SHUTDOWNS.clear();
        ShadowServiceManager.addBinderService(Context.POWER_SERVICE, IPowerManager.class, new IPowerManager.Default() {
            @Override
            public void shutdown(boolean confirm, String reason, boolean wait) {
                powerOff(reason);
            }
        });

        sOqcStarted = false;
        IntentFilter oqc = new IntentFilter("com.sec.android.app.hwmoduletest.OQCSBFTT");
        oqc.addAction("com.sec.factory.OQCSBFTT.READ_DATA");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent request) {
                int item = request.getIntExtra("item", 0);
                if (request.hasExtra("start")) {
                    sOqcStarted = request.getBooleanExtra("start", false);
                } else if (item != 400) {
                    oqcItem(context, item, request.getIntExtra("time", 0));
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

    /**
     * A shutdown asked without confirmation, which the host takes instead of a screen.
     */
    static boolean takes(Intent intent) {
        return "com.android.internal.intent.action.REQUEST_SHUTDOWN".equals(intent.getAction())
                && !intent.getBooleanExtra("android.intent.extra.KEY_CONFIRM", false);
    }

    private static void powerOff(String reason) {
        SHUTDOWNS.add(reason);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
    }

    private static String node(String name) throws IOException {
        return Files.readString(Paths.get(System.getProperty("factory.device.root") + BATTERY + name)).trim();
    }

    private static void oqcItem(Context context, int item, int time) {
        Path root = Paths.get(System.getProperty("factory.device.root"));
        String result;
        try {
            switch (item) {
                case 401:
                    result = "1".equals(Files.readString(root.resolve("sys/class/sec/tsp/enabled")).trim()) ? "OK" : "NG";
                    break;
                case 405:
                    context.getSystemService(Vibrator.class).vibrate(time);
                    result = Files.isDirectory(root.resolve("sys/class/sec/motor")) ? "OK" : "NG";
                    break;
                case 406:
                    result = Files.isDirectory(root.resolve("sys/class/sec/sec_key")) ? "OK" : "NG";
                    break;
                case 407:
                case 408:
                case 410:
                    String sensor = item == 407 ? "proximity" : item == 408 ? "light" : "accelerometer";
                    result = Files.readAllLines(root.resolve("host/sensors/" + sensor)).get(0).replace(" ", "");
                    break;
                default:
                    return;
            }
            Files.writeString(root.resolve("efs/FactoryApp/oqcsbftt/" + item), result);
        } catch (IOException e) {
            // a part the device lacks, or no OQC folder: nothing written
        }
    }

    /**
     * Android's delivery of a sticky broadcast to a receiver that registers: registerReceiver
     * gives the battery state back at once, and the receiver gets it later on the main thread
     * (Robolectric would hand it over inside registerReceiver).
     */
    @Implements(className = "android.app.ContextImpl")
    public static class StickyBattery extends ShadowContextImpl {
        @RealObject
        private Context mContext;

        @Implementation
        @Override
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            Intent registered = super.registerReceiver(receiver, filter);
            Intent battery = RuntimeEnvironment.getApplication() == sApp ? sBattery : null;
            if (battery == null || !filter.hasAction(Intent.ACTION_BATTERY_CHANGED)) {
                return registered;
            }
            if (receiver != null) {
                new Handler(Looper.getMainLooper()).post(() -> receiver.onReceive(mContext, battery));
            }
            return battery;
        }
    }
}
