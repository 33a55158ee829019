package com.vivo.speechsdk.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The speech SDK's network state receiver and its system property reader. */
@RunWith(RobolectricTestRunner.class)
public class BaseUtilsTest {

    @Test
    public void destroyWithoutTheReceiverOrTwice() {
        Application app = RuntimeEnvironment.getApplication();
        NetworkUtil util = NetworkUtil.getInstance();
        util.destroy();
        util.init(app);
        util.destroy();
        util.init(app);
        util.registerReceiver();
        util.destroy();
        util.destroy();
    }

    @Test
    public void intAndBooleanPropertiesAreRead() {
        assertEquals(Build.VERSION.SDK_INT, SystemPropertiesUtil.getSystemProperty("ro.build.version.sdk", 0));
        // Robolectric's build.prop has persist.debug.new_insets=0
        assertFalse(SystemPropertiesUtil.getSystemProperty("persist.debug.new_insets", true));
    }
}
