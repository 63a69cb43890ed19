package com.sec.factory.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.sec.factory.host.FactoryLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UIFactoryTagTest {

    @Test
    public void tagScreenOpensWithItsLayoutAndClosesWithoutATag() throws Exception {
        FactoryLauncher.setUpHost();
        UIFactoryTag activity = Robolectric.buildActivity(UIFactoryTag.class).setup().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertTrue(activity.isFinishing());
    }
}
