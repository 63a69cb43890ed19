package com.sec.factory.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Host stand-in for the audio side of the device: the audio HAL behind AudioManager's parameters
 * (shadow {@link Hal}, registered in robolectric.properties), the media decoder (the media info
 * that ShadowMediaPlayer needs for each sound, read off its WAV header), the microphones
 * (ShadowAudioRecord's source). Its input is the device
 * root: vendor/audio_hal/&lt;key&gt; holds what the HAL answers for that key (spk_calibration and
 * rcv_calibration: the amp's measurement, given when calibration ends), vendor/audio_hal/mic_input
 * "frequency leftAmplitude rightAmplitude" (the tone that reaches the two mics), efs/audio/&lt;key&gt;
 * the calibration stored on a pass. The SD card with the test media is DeviceInfoHost's.
 */
public final class AudioHost {
    /** Status polls that a calibration stays busy for. */
    private static final int CALIBRATION_POLLS = 2;
    private static int sBusyPolls = 0;
    private static long sMicFrame = 0;

    private AudioHost() {
    }

    public static void setUp(Application app) {
        sBusyPolls = 0;
        sMicFrame = 0;
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String name = ReflectionHelpers.getField(source, "dataSource");
            try (InputStream in = name.startsWith("android.resource:")
                    ? app.getResources().openRawResource(Integer.parseInt(Uri.parse(name).getLastPathSegment()))
                    : Files.newInputStream(Paths.get(name))) {
                byte[] data = in.readAllBytes();
                // Duration from the WAV header: data bytes over the byte rate at offset 28.
                int byteRate = ByteBuffer.wrap(data, 28, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                return new ShadowMediaPlayer.MediaInfo((int) ((data.length - 44) * 1000L / byteRate), 0);
            } catch (IOException | RuntimeException e) {
                return null;
            }
        });
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean isBlocking) {
                String[] input = read("vendor/audio_hal/mic_input").trim().split("\\s+");
                double w = 2 * Math.PI * Double.parseDouble(input[0]) / 16000;
                ByteBuffer out = ByteBuffer.wrap(buffer, offset, size).order(ByteOrder.LITTLE_ENDIAN);
                while (out.remaining() >= 4) {
                    double s = Math.sin(w * sMicFrame++);
                    out.putShort((short) Math.round(Integer.parseInt(input[1]) * s));
                    out.putShort((short) Math.round(Integer.parseInt(input[2]) * s));
                }
                return size - out.remaining();
            }
        });
    }

    private static Path device(String path) {
        return Paths.get(System.getProperty("factory.device.root"), path);
    }

    private static String read(String path) {
        try {
            return Files.readString(device(path)).trim();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The audio HAL: "x_calibration=on..." starts a calibration that reports "Enabled" for a few
     * status polls, "=off" ends it with the amp's measurement, "=pass..." stores that measurement
     * and "=read..." gives what is stored. Any other key is answered from its node. Every pair set
     * is also kept as Robolectric's ShadowAudioManager keeps it (getParameter).
     */
    @Implements(AudioManager.class)
    public static class Hal extends ShadowAudioManager {
        @Override
        @Implementation
        protected void setParameters(String keyValuePairs) {
            for (String pair : keyValuePairs.split(";")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && kv[0].endsWith("_calibration")) {
                    if (kv[1].startsWith("on")) {
                        sBusyPolls = CALIBRATION_POLLS;
                    } else if (kv[1].startsWith("pass")) {
                        try {
                            Files.createDirectories(device("efs/audio"));
                            Files.writeString(device("efs/audio/" + kv[0]), read("vendor/audio_hal/" + kv[0]));
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
            super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
        }

        @Override
        @Implementation
        protected String getParameters(String keys) {
            String[] kv = keys.split("=", 2);
            if (kv.length == 2 && kv[0].endsWith("_calibration")) {
                if ("status".equals(kv[1])) {
                    return sBusyPolls-- > 0 ? "Enabled" : "Disabled";
                }
                return read((kv[1].startsWith("read") ? "efs/audio/" : "vendor/audio_hal/") + kv[0]);
            }
            return read("vendor/audio_hal/" + keys);
        }
    }
}
