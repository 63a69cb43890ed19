package com.sec.factory.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IActivityTaskManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemProperties;

import com.sec.factory.aporiented.FtClient;
import com.sec.factory.dummy.FactoryTest;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host stand-in: starts the app as Android does on the stand-ins and plays the AT daemon. The
 * commands come from -Dat, separated by '|' (commands joined by ';' go in one line); each is
 * printed with all that the app wrote for it, and with what opened or closed meanwhile:
 *   mvn -q test -Dtest=FactoryLauncher -Dat='AT+VERSNAME=1,0,0|AT+BATTTEST=1,0'
 * -Dbinary=user starts a user binary instead of a factory binary.
 * -Dbroadcast='ACTION [KEY=VALUE ...] [DATA]|...' are delivered after boot, -Dopen='CLASS|...'
 * opens screens of the app (".sysdump.FactoryReset" as in the manifest) or starts its services,
 * -Dtag='MIME TEXT|...' taps NDEF tags (one record of that type holding the text) after them,
 * before the commands.
 * -Dclient=usb plays the daemon on UsbFtClient's socket instead of FtClient's.
 * -Dwait=SECONDS (10): after the last command, the run waits for the answers still to come until
 * each command has its answer or the app has been silent for so long.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FactoryLauncher {
    public static final String USB_SOCKET_NAME = "/data/.socket_stream";

    private static final Map<String, ServiceController<? extends Service>> sServices = new HashMap<>();
    private static final List<ActivityController<? extends Activity>> sScreens = new ArrayList<>();
    private static int sStartId;
    private static int sResets;
    private static int sShutdowns;
    private static int sReboots;
    private static Consumer<String> sNote = System.out::println;

    /**
     * The host's state: the device copy, the system properties of a factory binary running the
     * factory app at debug level LOW, the cameras, the sensors, radios, power, audio, touch IC
     * and system services, and the other apps that the jobs ask.
     */
    public static Application setUpHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        sServices.clear();
        sScreens.clear();
        sResets = 0;
        sShutdowns = 0;
        sReboots = 0;
        DeviceRoot.create();
        SystemProperties.set(FactoryTest.PROP_FACTORY_BINARY, System.getProperty("binary", "factory"));
        SystemProperties.set(FactoryTest.PROP_RUNNING_FACTORY_APP, "true");
        SystemProperties.set("persist.sys.factory.debug_level", "LOW");
        CameraManager cameras = app.getSystemService(CameraManager.class);
        for (String id : new String[] { "0", "1" }) {
            shadowOf(cameras).addCamera(id, ShadowCameraCharacteristics.newCameraCharacteristics());
        }
        OtherAppsHost.setUp(app);
        SystemHost.setUp(app);
        SensorHost.setUp(app);
        RadioHost.setUp(app);
        PowerHost.setUp(app);
        AudioHost.setUp(app);
        TouchHost.setUp(app);
        VendorAppsHost.setUp(app);
        AccessoryHost.setUp(app);
        return app;
    }

    /**
     * Delivers the boot broadcasts to the manifest's receivers, then builds the services that the
     * app asked to start (those that it has), as poll does.
     */
    public static void boot(Application app) throws Exception {
        for (String action : new String[] { Intent.ACTION_PRE_BOOT_COMPLETED, Intent.ACTION_BOOT_COMPLETED }) {
            app.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
        }
        poll(app);
    }

    /**
     * Does what Android does with what the app asked since the last call: builds each service
     * started (a running one gets the start command again), destroys each stopped (also by
     * itself), opens each screen started over the one in front (which pauses) and destroys each
     * finished one (the one below comes back to the front). Prints one line for each, and for
     * each factory reset, shutdown and reboot that reached the host.
     */
    public static synchronized void poll(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            stop(intent.getComponent().getShortClassName());
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            start(intent);
        }
        for (String name : new ArrayList<>(sServices.keySet())) {
            if (shadowOf(sServices.get(name).get()).isStoppedBySelf()) {
                stop(name);
            }
        }
        OtherAppsHost.poll(app, FactoryLauncher::open);
        for (ActivityController<? extends Activity> screen : new ArrayList<>(sScreens)) {
            if (screen.get().isFinishing()) {
                boolean front = screen == sScreens.get(sScreens.size() - 1);
                sScreens.remove(screen);
                screen.close();
                sNote.accept("finished " + screen.get().getComponentName().getShortClassName());
                if (front && !sScreens.isEmpty() && !sScreens.get(sScreens.size() - 1).get().isFinishing()) {
                    sScreens.get(sScreens.size() - 1).resume();
                }
            }
        }
        while (sResets < SystemHost.RESET_REQUESTS.size()) {
            Intent reset = SystemHost.RESET_REQUESTS.get(sResets++);
            sNote.accept("factory reset requested: " + reset.getAction() + " " + reset.getExtras());
        }
        while (sShutdowns < PowerHost.SHUTDOWNS.size()) {
            sNote.accept("shutdown requested: reason " + PowerHost.SHUTDOWNS.get(sShutdowns++));
        }
        List<String> reboots = shadowOf(app.getSystemService(PowerManager.class)).getRebootReasons();
        while (sReboots < reboots.size()) {
            sNote.accept("reboot requested: reason " + reboots.get(sReboots++));
        }
    }

    private static void start(Intent intent) {
        String name = intent.getComponent().getShortClassName();
        ServiceController<? extends Service> running = sServices.get(name);
        try {
            if (running != null) {
                running.withIntent(intent).startCommand(0, ++sStartId);
                sNote.accept("started again " + name);
                return;
            }
            Class<? extends Service> service = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Service.class);
            sServices.put(name, Robolectric.buildService(service, intent).create().startCommand(0, ++sStartId));
            sNote.accept("started " + name);
        } catch (ClassNotFoundException e) {
            // The phone service's bind, which Robolectric records as a start, is the host's.
            if (!VendorAppsHost.PHONE_SERVICE.equals(intent.getComponent())) {
                sNote.accept("no such service: " + intent.getComponent().getClassName());
            }
        }
    }

    private static void stop(String name) {
        ServiceController<? extends Service> running = sServices.remove(name);
        if (running != null) {
            running.destroy();
            sNote.accept("stopped " + name);
        }
    }

    /**
     * Opens a screen as Android does: a start with FLAG_ACTIVITY_SINGLE_TOP for the screen on top
     * goes to its onNewIntent; FLAG_ACTIVITY_CLEAR_TOP finishes the screens above one of that
     * class already open, and that one too unless the start is SINGLE_TOP (then it takes it).
     */
    private static void open(Intent intent) {
        if (PowerHost.takes(intent)) {
            return;
        }
        Class<? extends Activity> screen;
        try {
            screen = Class.forName(intent.getComponent() == null ? "" : intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            sNote.accept("no such screen: " + intent);
            return;
        }
        int open = sScreens.size() - 1;
        while (open >= 0 && (sScreens.get(open).get().getClass() != screen || sScreens.get(open).get().isFinishing())) {
            open--;
        }
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        if (open >= 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = open + 1; i < sScreens.size(); i++) {
                sScreens.get(i).get().finish();
            }
            if (!singleTop) {
                sScreens.get(open).get().finish();
            }
        }
        if (open >= 0 && singleTop && !sScreens.get(open).get().isFinishing()
                && (open == sScreens.size() - 1 || sScreens.get(sScreens.size() - 1).get().isFinishing())) {
            sScreens.get(open).newIntent(intent);
            sNote.accept("new intent to " + intent.getComponent().getShortClassName());
            return;
        }
        if (!sScreens.isEmpty()) {
            sScreens.get(sScreens.size() - 1).pause();
        }
        sScreens.add(Robolectric.buildActivity(screen, intent).setup());
        sNote.accept("opened " + intent.getComponent().getShortClassName());
    }

    /**
     * A broadcast from the command line, "ACTION [KEY=VALUE ...] [DATA]", delivered as the system
     * does to each receiver that the manifest names for it.
     */
    private static void deliver(Application app, String broadcast) throws Exception {
        String[] parts = broadcast.trim().split("\\s+");
        Intent intent = new Intent(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            String[] extra = parts[i].split("=", 2);
            if (extra.length == 2) {
                intent.putExtra(extra[0], extra[1]);
            } else {
                intent.setData(Uri.parse(parts[i]));
            }
        }
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers.isEmpty()) {
            sNote.accept("no receiver for " + broadcast.trim());
        }
        for (ResolveInfo receiver : receivers) {
            sNote.accept("delivered " + broadcast.trim() + " to " + receiver.activityInfo.name);
            Class.forName(receiver.activityInfo.name).asSubclass(BroadcastReceiver.class)
                    .getDeclaredConstructor().newInstance().onReceive(app, intent);
            settle(app);
        }
    }

    /**
     * Lets what the app started go on a few turns of the main looper before the commands.
     */
    private static void settle(Application app) {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            poll(app);
        }
    }

    /**
     * Android's activity task service, as Robolectric gives it, save that a start from an app
     * thread returns once the launcher has opened it (while it runs), as on Android, where the
     * screen is up within the app's short waits after a start.
     */
    @Implements(className = "android.app.ActivityTaskManager", isInAndroidSdk = false)
    public static class ActivityStarts {
        private static volatile Application sOpener;

        @Implementation
        protected static IActivityTaskManager getService() {
            IActivityTaskManager service = ReflectionHelpers.createDeepProxy(IActivityTaskManager.class);
            return (IActivityTaskManager) Proxy.newProxyInstance(IActivityTaskManager.class.getClassLoader(),
                    new Class<?>[] { IActivityTaskManager.class }, (proxy, method, args) -> {
                        Application app = sOpener;
                        long end = System.currentTimeMillis() + 2000;
                        while (app != null && method.getName().equals("startActivity")
                                && !Looper.getMainLooper().isCurrentThread() && System.currentTimeMillis() < end) {
                            synchronized (FactoryLauncher.class) {
                                if (shadowOf(app).peekNextStartedActivity() == null) {
                                    break;
                                }
                            }
                            Thread.sleep(10);
                        }
                        return method.invoke(service, args);
                    });
        }
    }

    /**
     * Lets the app work, the clock going, while what was opened is open (at most the wait).
     */
    private static void workWhile(AtDaemon daemon, Application app, BooleanSupplier open) {
        long end = System.currentTimeMillis() + waitMs();
        while (open.getAsBoolean() && System.currentTimeMillis() < end) {
            daemon.step(() -> poll(app));
        }
    }

    private static long waitMs() {
        return Long.parseLong(System.getProperty("wait", "10")) * 1000;
    }

    private static boolean isService(String name) {
        try {
            return Service.class.isAssignableFrom(Class.forName(name));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static String[] option(String name, String otherwise) {
        String value = System.getProperty(name, otherwise);
        return value.isEmpty() ? new String[0] : value.split("\\|");
    }

    @Test
    public void run() throws Exception {
        Application app = setUpHost();
        String socket = "usb".equals(System.getProperty("client")) ? USB_SOCKET_NAME : FtClient.SOCKET_NAME;
        try (AtDaemon daemon = new AtDaemon(socket)) {
            sNote = daemon::note;
            try {
                boot(app);
                daemon.accept();
                for (String broadcast : option("broadcast", "")) {
                    deliver(app, broadcast);
                }
                int services = sServices.size();
                for (String name : option("open", "")) {
                    Intent open = new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
                    if (isService(open.getComponent().getClassName())) {
                        app.startService(open);
                    } else {
                        app.startActivity(open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
                ActivityStarts.sOpener = app;
                settle(app);
                // A service started so works, the clock going, until it stops (at most the wait).
                workWhile(daemon, app, () -> sServices.size() > services);
                for (String tag : option("tag", "")) {
                    String[] record = tag.trim().split("\\s+", 2);
                    int screens = sScreens.size();
                    sNote.accept("tapped tag " + tag.trim());
                    RadioHost.tap(app, record[0], record.length > 1 ? record[1] : "");
                    settle(app);
                    // A screen that the tag opened works on it until it closes (at most the wait).
                    workWhile(daemon, app, () -> sScreens.size() > screens);
                }
                for (String command : option("at", "AT+VERSNAME=1,0,0")) {
                    daemon.send(command, () -> poll(app));
                }
                daemon.waitForLateAnswers(waitMs(), () -> poll(app));
            } finally {
                ActivityStarts.sOpener = null;
                daemon.print();
                sNote = System.out::println;
            }
        }
    }
}
