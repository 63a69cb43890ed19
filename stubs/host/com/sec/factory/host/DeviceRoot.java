package com.sec.factory.host;

import com.sec.xmldata.support.Support;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Host stand-in: the device under test. Copies stubs/device to a fresh folder under target/ and
 * points the device root (Support.Kernel.DEVICE_ROOT) at it, so no run touches /sys or /efs.
 */
public final class DeviceRoot {
    private DeviceRoot() {
    }

    public static Path create() throws IOException {
        Path source = Paths.get("stubs/device").toAbsolutePath();
        Path root = Files.createTempDirectory(Paths.get("target"), "device").toAbsolutePath();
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
        return root;
    }
}
