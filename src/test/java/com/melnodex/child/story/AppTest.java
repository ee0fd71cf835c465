package com.melnodex.child.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void manifestApplicationStartsAndReadsAppInfo() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        assertSame(app, App.getInstance());
        // Filled in App.onCreate from the package manager, before any consent.
        assertEquals("com.melnodex.child.story", AppConfig.PACKAGE_NAME);
        assertEquals("1260", AppConfig.VERSION_CODE);
    }
}
