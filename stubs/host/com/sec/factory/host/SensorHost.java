package com.sec.factory.host;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.sec.factory.sensors.SensorUV;

import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Host stand-in: the device's sensors as Android's SensorManager gives them. Adds to Robolectric's
 * SensorManager one sensor for each file in host/sensors under the device root (the file's name
 * gives the sensor) and, as a running device does, sends each sensor's listeners an event every
 * 20 ms whose values are the file's first line, read again each time (comma separated). A second
 * line is the sensor's maximum range. A sensor without a file is one the device lacks.
 * On the same tick the light sensor's driver answers its calibration node
 * (sys/class/sensors/light_sensor/light_cal): a 0 written there clears the calibration ("0,0,0");
 * after a 1 it reads "passed,lux,adc", the lux of the light sensor's file and the first ADC value
 * of raw_data beside the node, passed 1 when both are above 0 (the sensor sees the screen).
 */
public final class SensorHost {
    private static final Map<String, Integer> TYPES = new LinkedHashMap<>();
    private static Timer sTimer = null;

    static {
        TYPES.put("accelerometer", Sensor.TYPE_ACCELEROMETER);
        TYPES.put("magnetic_field", Sensor.TYPE_MAGNETIC_FIELD);
        TYPES.put("gyroscope", Sensor.TYPE_GYROSCOPE);
        TYPES.put("light", Sensor.TYPE_LIGHT);
        TYPES.put("pressure", Sensor.TYPE_PRESSURE);
        TYPES.put("proximity", Sensor.TYPE_PROXIMITY);
        TYPES.put("grip", 65575);
        TYPES.put("uv", SensorUV.TYPE_UV);
        TYPES.put("bia", 69680);
        TYPES.put("hrm_raw", 69682);
        TYPES.put("hrm_raw_fac", 69683);
        TYPES.put("hrm_raw_fac2", 69684);
    }

    private SensorHost() {
    }

    public static synchronized void setUp(Application app) throws IOException {
        if (sTimer != null) {
            sTimer.cancel();
        }
        final ShadowSensorManager shadow = Shadows.shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Path root = Paths.get(System.getProperty("factory.device.root"));
        final Path folder = root.resolve("host/sensors");
        final Path light = root.resolve("sys/class/sensors/light_sensor");
        final Map<Sensor, Path> sensors = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> type : TYPES.entrySet()) {
            Path file = folder.resolve(type.getKey());
            if (!Files.exists(file)) {
                continue;
            }
            Sensor sensor = ShadowSensor.newInstance(type.getValue());
            ShadowSensor shadowSensor = Shadows.shadowOf(sensor);
            shadowSensor.setName(type.getKey());
            List<String> lines = Files.readAllLines(file);
            if (lines.size() > 1) {
                shadowSensor.setMaximumRange(Float.parseFloat(lines.get(1).trim()));
            }
            shadow.addSensor(sensor);
            sensors.put(sensor, file);
        }
        sTimer = new Timer("SensorHost", true);
        sTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                for (Map.Entry<Sensor, Path> entry : sensors.entrySet()) {
                    try {
                        String[] fields = Files.readAllLines(entry.getValue()).get(0).split(",");
                        float[] values = new float[fields.length];
                        for (int i = 0; i < fields.length; i++) {
                            values[i] = Float.parseFloat(fields[i].trim());
                        }
                        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(entry.getKey(), values)
                                .setTimestamp(System.nanoTime()).build(), entry.getKey());
                    } catch (IOException | RuntimeException e) {
                        // A file taken away or a listener list changing under us: the next tick
                        // sends again.
                    }
                }
                calibrateLight(light, folder.resolve("light"));
            }
        }, 0, 20);
    }

    private static void calibrateLight(Path node, Path sensor) {
        try {
            String request = Files.readString(node.resolve("light_cal")).trim();
            String result;
            if ("0".equals(request)) {
                result = "0,0,0";
            } else if ("1".equals(request)) {
                int lux = Math.round(Float.parseFloat(Files.readAllLines(sensor).get(0).split(",")[0].trim()));
                int adc = Integer.parseInt(Files.readString(node.resolve("raw_data")).split(",")[0].trim());
                result = (lux > 0 && adc > 0 ? 1 : 0) + "," + lux + "," + adc;
            } else {
                return;
            }
            Files.writeString(node.resolve("light_cal"), result);
        } catch (IOException | RuntimeException e) {
            // a device without the node or the light sensor
        }
    }
}
