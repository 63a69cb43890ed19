package com.sec.factory.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;

import com.sec.xmldata.support.Support;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSettings;

/**
 * Host stand-in for the system that the system, log and security jobs ask: what DeviceInfoHost
 * gives (system properties among it), and global settings, installed packages and recent tasks,
 * filled into Robolectric's shadows from stubs/device/host; the system's factory reset
 * (MASTER_CLEAR), which here is only recorded, never carried out; and the display's refresh rate
 * modes: the panel has a mode for each refresh rate (Hz) in host/display_modes, the first the one
 * it starts in, and gives those that the refresh rate mode setting allows (normal, 0: 60 Hz and
 * less; adaptive or always high speed: all); {@link RefreshRateMode} reports a change of the
 * setting to the display listeners (register it as a shadow, robolectric.properties shadows=).
 * The display's state (size, refresh rate, modes) is kept in host/display for the device's shell.
 */
public final class SystemHost {
    /**
     * Every MASTER_CLEAR that reached the host, in order.
     */
    public static final List<Intent> RESET_REQUESTS = new ArrayList<>();
    private static final String REFRESH_RATE_MODE = "refresh_rate_mode";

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
        applyRefreshRateMode();
    }

    private static void applyRefreshRateMode() {
        List<String> rates;
        try {
            rates = lines("display_modes");
        } catch (IOException e) {
            return;
        }
        boolean normal = Settings.Secure.getInt(RuntimeEnvironment.getApplication().getContentResolver(),
                REFRESH_RATE_MODE, 0) == 0;
        Display.Mode first = ShadowDisplay.getDefaultDisplay().getMode();
        List<Display.Mode> modes = new ArrayList<>();
        for (int i = 0; i < rates.size(); i++) {
            float rate = Float.parseFloat(rates.get(i));
            if (!normal || rate <= 60) {
                modes.add(new Display.Mode(first.getModeId() + i, first.getPhysicalWidth(),
                        first.getPhysicalHeight(), rate));
            }
        }
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, modes.toArray(new Display.Mode[0]));
        Display display = ShadowDisplay.getDefaultDisplay();
        StringBuilder state = new StringBuilder("size " + first.getPhysicalWidth() + "x" + first.getPhysicalHeight()
                + "\nrefresh rate " + display.getRefreshRate() + "\nmodes");
        for (Display.Mode mode : display.getSupportedModes()) {
            state.append(' ').append(mode.getRefreshRate());
        }
        try {
            Files.writeString(Paths.get(System.getProperty(Support.Kernel.DEVICE_ROOT), "host", "display"), state + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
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

    /**
     * The display service's side of the secure settings: once the refresh rate mode is written,
     * the display takes the modes it allows and reports the change, as a posted message.
     */
    @Implements(Settings.Secure.class)
    public static class RefreshRateMode extends ShadowSettings.ShadowSecure {
        @Implementation
        protected static boolean putStringForUser(ContentResolver resolver, String name, String value, int user) {
            boolean put = ShadowSettings.ShadowSecure.putStringForUser(resolver, name, value, user);
            if (REFRESH_RATE_MODE.equals(name)) {
                new Handler(Looper.getMainLooper()).post(SystemHost::applyRefreshRateMode);
            }
            return put;
        }
    }
}
