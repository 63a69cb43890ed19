package com.sec.factory.host;

import android.os.Environment;

import com.sec.xmldata.support.Support;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host stand-in: the device under test. Copies stubs/device to a fresh folder under target/ and
 * points the device root (Support.Kernel.DEVICE_ROOT) at it, so no run touches /sys or /efs. Its
 * storage/emulated/0 is the external storage that Environment gives, mounted.
 */
public final class DeviceRoot {
    private DeviceRoot() {
    }

    private static final String[] MODULES = { "ModuleCommon", "ModuleDevice", "ModulePower",
            "ModuleSensor", "ModuleAudio", "ModuleTouchScreen", "ModuleCommunication", "ModuleDFT",
            "ModuleForceTouch" };

    public static Path create() throws Exception {
        Path source = Paths.get("stubs/device").toAbsolutePath();
        // One folder a JVM, laid anew each time: paths that the app keeps in static fields stay
        // valid from one test to the next.
        Path root = Paths.get("target", "device-" + ProcessHandle.current().pid()).toAbsolutePath();
        if (Files.exists(root)) {
            try (Stream<Path> old = Files.walk(root)) {
                old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = root.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        System.setProperty(Support.Kernel.DEVICE_ROOT, root.toString());
        ShadowEnvironment.setExternalStorageDirectory(root.resolve("storage/emulated/0"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A new device: the modules are built again, on this run's application.
        for (String module : MODULES) {
            ReflectionHelpers.setStaticField(Class.forName("com.sec.factory.modules." + module), "mInstance", null);
        }
        return root;
    }
}
