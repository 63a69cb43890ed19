package com.sec.factory.host;


import android.app.Application;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;

import com.sec.xmldata.support.Support;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.shadows.ShadowUiAutomation;

/**
 * Host stand-in for the touch IC's command interface and for the Android input that the DFT
 * jobs use.
 * <ul>
 * <li>Touch IC: a command written to its cmd node is answered as its driver does, before a read
 * of cmd_status or cmd_result returns (a hook on file reads). The answer to "name,params" is the
 * file cmd_answers/"name,params", or else cmd_answers/name, beside the nodes under the device
 * root: the result node reads "name:answer", the status node FAIL for an answer NG,
 * NOT_APPLICABLE for NA and OK for any other. A command with no answer leaves the nodes as they
 * are.</li>
 * <li>Input: an event injected through InputManager reaches the app's focused window (a key) or
 * the window under it (a touch), as Robolectric's UiAutomation delivers it, on the main looper as
 * Android's input dispatch does: injected from another thread, it is queued there. Register
 * {@link InputDispatch} as a shadow (robolectric.properties shadows=, or @Config).</li>
 * </ul>
 */
public final class TouchHost {
    private static final String TSP_NODES = "sys/class/sec/tsp/";

    private TouchHost() {
    }

    public static void setUp(Application app) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkRead(String file) {
                if (file.endsWith(TSP_NODES + "cmd_status") || file.endsWith(TSP_NODES + "cmd_result")) {
                    answer(Paths.get(file).getParent());
                }
            }
        });
    }

    /**
     * Answers the command in nodes/cmd. The nodes may lie under an earlier device root (a path
     * that a module read once); the answers come from the current one.
     */
    private static void answer(Path nodes) {
        try {
            String command = Files.readString(nodes.resolve("cmd")).trim();
            String name = command.split(",")[0];
            Path answers = Paths.get(System.getProperty(Support.Kernel.DEVICE_ROOT), TSP_NODES, "cmd_answers");
            Path answer = Files.exists(answers.resolve(command)) ? answers.resolve(command) : answers.resolve(name);
            if (command.isEmpty() || !Files.exists(answer)) {
                return;
            }
            String value = Files.readString(answer).trim();
            Files.writeString(nodes.resolve("cmd_result"), name + ":" + value);
            Files.writeString(nodes.resolve("cmd_status"),
                    "NG".equals(value) ? "FAIL" : "NA".equals(value) ? "NOT_APPLICABLE" : "OK");
        } catch (IOException | RuntimeException e) {
            System.err.println("TouchHost: " + e);
        }
    }

    /**
     * Android's input dispatch: the injected event reaches the app's windows.
     */
    @Implements(InputManager.class)
    public static class InputDispatch extends ShadowInputManager {
        @Implementation
        @Override
        protected boolean injectInputEvent(InputEvent event, int mode) {
            if (Looper.getMainLooper().isCurrentThread()) {
                return ShadowUiAutomation.injectInputEvent(event);
            }
            return new Handler(Looper.getMainLooper()).post(() -> ShadowUiAutomation.injectInputEvent(event));
        }
    }
}
