package com.sec.factory.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.sec.xmldata.support.Support;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Host stand-in for the system that the system, log and security jobs ask: what DeviceInfoHost
 * gives (system properties among it), and global settings, installed packages and recent tasks,
 * filled into Robolectric's shadows from stubs/device/host; and the system's factory reset
 * (MASTER_CLEAR), which here is only recorded, never carried out.
 */
public final class SystemHost {
    /**
     * Every MASTER_CLEAR that reached the host, in order.
     */
    public static final List<Intent> RESET_REQUESTS = new ArrayList<>();

    private SystemHost() {
    }

    public static void setUp(Application app) throws IOException {
        DeviceInfoHost.setUp(app);
        for (String line : lines("settings_global")) {
            String[] kv = line.split("=", 2);
            Settings.Global.putString(app.getContentResolver(), kv[0], kv[1]);
        }
        for (String name : lines("installed_packages")) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<>();
        for (String name : lines("recent_tasks")) {
            ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
            task.baseIntent = new Intent().setComponent(new ComponentName(name, name + ".Main"));
            tasks.add(task);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setRecentTasks(tasks);

        RESET_REQUESTS.clear();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                RESET_REQUESTS.add(intent);
            }
        }, new IntentFilter("android.intent.action.MASTER_CLEAR"));
    }

    private static List<String> lines(String name) throws IOException {
        Path path = Paths.get(System.getProperty(Support.Kernel.DEVICE_ROOT), "host", name);
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(path)) {
            if (!line.isBlank()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }
}
