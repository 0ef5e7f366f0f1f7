package cn.norrovia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebViewFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import cn.norrovia.module.application.ApplicationULAdvTopon;

@RunWith(RobolectricTestRunner.class)
public class ApplicationHooksTest {

    static String suffix() {
        return ReflectionHelpers.callStaticMethod(WebViewFactory.class, "getDataDirectorySuffix");
    }

    // The ads module's application hook, run by ULApplication, gives a process other than the
    // app's main one its own WebView data directory.
    @Test
    public void otherProcessGetsWebViewDataDirectorySuffix() {
        ULApplication app = (ULApplication) RuntimeEnvironment.getApplication();
        assertTrue(ULApplication.applicationCallbacks.get(0) instanceof ApplicationULAdvTopon);
        // Started in the main process (named like the package): no suffix.
        assertNull(suffix());

        ShadowApplication.setProcessName("cn.norrovia:ads");
        app.onCreate();
        assertEquals("cn.norrovia:ads", suffix());
    }
}
