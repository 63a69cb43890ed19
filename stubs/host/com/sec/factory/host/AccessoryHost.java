package com.sec.factory.host;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.ISerialManager;
import android.hardware.SerialPort;
import android.os.ParcelFileDescriptor;

import com.sec.xmldata.support.Support;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * Host stand-in: the accessory cover as the IDCHIPTT jobs reach it.
 * <ul>
 * <li>The serial service (Context.SERIAL_SERVICE): its ports are the tty nodes under the device
 * root's dev/; any other name opens nothing (the app gets an IOException).</li>
 * <li>The cover on a serial port ({@link CoverPort}, a shadow of SerialPort): it echoes what it is
 * sent while its power node sys/class/sec/acc_cover/power reads val_on, and is silent while off.</li>
 * <li>The accessory manager: a START_AUTHENTICATION or AUTHENTICATION_STATE_REQUEST is answered
 * from host/cover ("serial number,id" of the attached cover): OK with both; NG with no cover.</li>
 * </ul>
 */
public final class AccessoryHost {
    private static final String ACCESSORY = "com.samsung.accessory.manager.";
    private static final String PERMISSION = ACCESSORY + "permission.AUTHENTICATION_CONTROL";
    /** What the cover sends back on each port, by port name. */
    private static final Map<String, LinkedBlockingQueue<byte[]>> sLines = new ConcurrentHashMap<>();

    private AccessoryHost() {
    }

    public static void setUp(Application app) {
        sLines.clear();
        ShadowServiceManager.addBinderService(Context.SERIAL_SERVICE, ISerialManager.class, new ISerialManager.Stub() {
            @Override
            public String[] getSerialPorts() {
                File[] nodes = device("dev").listFiles((dir, name) -> name.startsWith("tty"));
                return nodes == null ? new String[0] : Arrays.stream(nodes).map(File::getPath).toArray(String[]::new);
            }

            @Override
            public ParcelFileDescriptor openSerialPort(String name) {
                if (!Arrays.asList(getSerialPorts()).contains(name)) {
                    return null;
                }
                try {
                    return ParcelFileDescriptor.open(new File(name), ParcelFileDescriptor.MODE_READ_WRITE);
                } catch (FileNotFoundException e) {
                    return null;
                }
            }
        });

        IntentFilter requests = new IntentFilter(ACCESSORY + "action.START_AUTHENTICATION");
        requests.addAction(ACCESSORY + "action.AUTHENTICATION_STATE_REQUEST");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent request) {
                Intent reply = new Intent(ACCESSORY + (request.getAction().endsWith("START_AUTHENTICATION")
                        ? "action.AUTHENTICATION_RESULT" : "action.AUTHENTICATION_STATE_REPLY"));
                try {
                    String[] cover = Files.readString(device("host/cover").toPath()).trim().split(",");
                    reply.putExtra("result_factory", "OK");
                    reply.putExtra("serial_factory", cover[0]);
                    reply.putExtra("id_factory", cover[1]);
                } catch (IOException | ArrayIndexOutOfBoundsException e) {
                    reply.putExtra("result_factory", "NG");
                }
                context.sendBroadcast(reply, PERMISSION);
            }
        }, requests, PERMISSION, null);
    }

    private static File device(String path) {
        return Paths.get(System.getProperty(Support.Kernel.DEVICE_ROOT, ""), path).toFile();
    }

    /** The cover at the other end of a serial port. */
    @Implements(value = SerialPort.class, isInAndroidSdk = false)
    public static class CoverPort {
        @RealObject
        private SerialPort mPort;
        private volatile boolean mClosed;

        private LinkedBlockingQueue<byte[]> line() {
            return sLines.computeIfAbsent(mPort.getName(), name -> new LinkedBlockingQueue<>());
        }

        @Implementation
        protected void native_open(FileDescriptor descriptor, int speed) {
            mClosed = false;
        }

        /**
         * Closes the port. Its descriptor is left open: Robolectric can't release a real one on
         * Java 17 (java.io is not open to it), and the close would throw.
         */
        @Implementation
        protected void close() {
            mClosed = true;
        }

        @Implementation
        protected void native_write_array(byte[] buffer, int length) throws IOException {
            if ("val_on".equals(Files.readString(device("sys/class/sec/acc_cover/power").toPath()).trim())) {
                line().add(Arrays.copyOf(buffer, length));
            }
        }

        /** Waits for what the cover sends, as a read of the port's node does, until it is closed. */
        @Implementation
        protected int native_read_direct(ByteBuffer buffer, int length) throws IOException {
            try {
                while (!mClosed) {
                    byte[] data = line().poll(100, TimeUnit.MILLISECONDS);
                    if (data != null) {
                        int count = Math.min(length, data.length);
                        for (int i = 0; i < count; i++) {
                            buffer.put(buffer.position() + i, data[i]);
                        }
                        return count;
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            throw new IOException("port closed");
        }

        @Implementation
        protected void native_send_break() {
        }
    }
}
