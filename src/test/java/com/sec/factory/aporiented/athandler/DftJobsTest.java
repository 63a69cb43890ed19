/*
 * Tests the key, key-hold, touch and SD card AT handlers by sending input to a real activity that
 * Robolectric builds, with TouchHost.InputDispatch as an extra shadow. setUp makes a focused view
 * the content and records every key and touch it receives in mKeys and mTouches. Events are copied
 * on arrival because the platform may recycle the originals after dispatch. Each input test calls
 * TouchHost.setUp before creating its handler. The SD card test moves the card directory out of
 * the fake tree and back, setting up DeviceInfoHost again each time.
 */
package com.sec.factory.aporiented.athandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.sec.factory.host.DeviceRoot;
import com.sec.factory.host.DeviceInfoHost;
import com.sec.factory.host.TouchHost;
import com.sec.xmldata.support.XMLDataStorage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TouchHost.InputDispatch.class)
public class DftJobsTest {
    private final List<KeyEvent> mKeys = new ArrayList<>();
    private final List<MotionEvent> mTouches = new ArrayList<>();
    private Application mApp;
    private Path mRoot;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mRoot = DeviceRoot.create();
        XMLDataStorage.instance().parseXML(mApp);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        // In touch mode, requestFocus succeeds only for a view that is focusable in touch mode,
        // and without focus this view would receive no key events.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener((v, keyCode, event) -> mKeys.add(new KeyEvent(event)));
        view.setOnTouchListener((v, event) -> mTouches.add(MotionEvent.obtain(event)));
        activity.setContentView(view);
        view.requestFocus();
        // Runs the pending layout and focus work so the view holds focus before any test sends
        // keys.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keyIsPressedAndReleased() {
        TouchHost.setUp(mApp);
        // A key name sends a down and then an up, and the reply is OK\r\n without the + prefix
        // used by the other handlers.
        assertEquals("OK\r\n", new AtKey(mApp).handleCommand(new String[] {"VOLUME_DOWN"}));
        assertEquals(2, mKeys.size());
        assertEquals(KeyEvent.KEYCODE_VOLUME_DOWN, mKeys.get(0).getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, mKeys.get(0).getAction());
        assertEquals(KeyEvent.ACTION_UP, mKeys.get(1).getAction());

        // An extra argument is refused with this reply and sends no key.
        assertEquals("wrong", new AtKey(mApp).handleCommand(new String[] {"VOLUME_DOWN", "1"}));
        // With the automation property at 1 the handler returns null and sends no key. The
        // property is set back to 0 afterwards.
        SystemProperties.set("sys.factory.automation_test", "1");
        assertNull(new AtKey(mApp).handleCommand(new String[] {"VOLUME_DOWN"}));
        assertEquals(2, mKeys.size());
        SystemProperties.set("sys.factory.automation_test", "0");
    }

    @Test
    public void keyHoldPressesUntilReleased() {
        TouchHost.setUp(mApp);
        AtKeyhold handler = new AtKeyhold(mApp);
        // The arguments are a raw keycode and a state: 24 is volume up, 1 presses and 0 releases,
        // so each call adds exactly one event.
        assertEquals("OK\r\n", handler.handleCommand(new String[] {"24", "1"}));
        assertEquals(1, mKeys.size());
        assertEquals(KeyEvent.KEYCODE_VOLUME_UP, mKeys.get(0).getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, mKeys.get(0).getAction());
        assertEquals("OK\r\n", handler.handleCommand(new String[] {"24", "0"}));
        assertEquals(KeyEvent.ACTION_UP, mKeys.get(1).getAction());
    }

    @Test
    public void touchIsSentWhereTheCommandSays() {
        TouchHost.setUp(mApp);
        AtTouch handler = new AtTouch(mApp);
        // Mode 0 sends down, 2 sends move and 1 sends up, each at the given raw screen x and y.
        assertEquals("OK\r\n", handler.handleCommand(new String[] {"100", "200", "0"}));
        assertEquals("OK\r\n", handler.handleCommand(new String[] {"150", "250", "2"}));
        assertEquals("OK\r\n", handler.handleCommand(new String[] {"150", "250", "1"}));
        assertEquals(3, mTouches.size());
        assertEquals(MotionEvent.ACTION_DOWN, mTouches.get(0).getAction());
        assertEquals(100f, mTouches.get(0).getRawX(), 0f);
        assertEquals(200f, mTouches.get(0).getRawY(), 0f);
        assertEquals(MotionEvent.ACTION_MOVE, mTouches.get(1).getAction());
        assertEquals(150f, mTouches.get(1).getRawX(), 0f);
        assertEquals(MotionEvent.ACTION_UP, mTouches.get(2).getAction());

        // A long touch is a down and an up after the long press timeout; mode 4 sends nothing.
        assertEquals("OK\r\n", handler.handleCommand(new String[] {"100", "300", "3"}));
        assertEquals("OK\r\n", handler.handleCommand(new String[] {"100", "300", "4"}));
        assertEquals(5, mTouches.size());
        assertEquals(MotionEvent.ACTION_DOWN, mTouches.get(3).getAction());
        assertEquals(MotionEvent.ACTION_UP, mTouches.get(4).getAction());
        // The gap is measured from the down time to the up event's time and must exceed 500 ms.
        assertEquals(true, mTouches.get(4).getEventTime() - mTouches.get(3).getDownTime() > 500);
    }

    @Test
    public void micsdAnswersWhetherTheCardIsMounted() throws Exception {
        Path card = mRoot.resolve("storage/3A41-1F07");
        // Moving the volume away and running DeviceInfoHost.setUp again makes the card read as
        // unmounted (0). Moving it back and setting up again makes it read as mounted (1).
        Files.move(card, mRoot.resolve("card"));
        DeviceInfoHost.setUp(mApp);
        assertEquals("\r\n+MICSD:0\r\n\r\nOK\r\n", new AtMicsd(mApp).handleCommand(new String[0]));

        Files.move(mRoot.resolve("card"), card);
        DeviceInfoHost.setUp(mApp);
        assertEquals("\r\n+MICSD:1\r\n\r\nOK\r\n", new AtMicsd(mApp).handleCommand(new String[0]));
    }
}
