package com.sec.factory;

import com.sec.xmldata.support.Support;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Copies stubs/device to a fresh folder and points the device root at it, as the launcher does.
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
