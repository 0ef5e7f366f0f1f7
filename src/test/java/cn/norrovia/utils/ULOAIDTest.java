/*
 * Checks ULOAID.getOAID against an openid service bound through the shadow application. The first
 * read comes from the service; a later one comes from OpenIdCache even when the service would now
 * return a different id. An unbindable service action gives an empty string. Each test clears the
 * cache first so results don't carry over between tests.
 */
package cn.norrovia.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import app.cache.OpenIdCache;
import device.OpenIdDeviceService;

@RunWith(RobolectricTestRunner.class)
public class ULOAIDTest {
    private final ShadowApplication device = shadowOf(RuntimeEnvironment.getApplication());
    private final ComponentName service = new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService");

    @Test
    public void openIdComesFromTheDeviceServiceThenFromTheCache() {
        OpenIdCache.cache.clear();
        device.setComponentNameAndServiceForBindService(service, new OpenIdDeviceService("oaid-1"));
        assertEquals("oaid-1", ULOAID.getOAID());

        device.setComponentNameAndServiceForBindService(service, new OpenIdDeviceService("oaid-2"));
        // The service now offers oaid-2, but the value cached by the first call is returned.
        assertEquals("oaid-1", ULOAID.getOAID());
    }

    @Test
    public void noOpenIdServiceGivesEmpty() {
        OpenIdCache.cache.clear();
        device.declareActionUnbindable("action.com.heytap.openid.OPEN_ID_SERVICE");
        assertEquals("", ULOAID.getOAID());
    }
}
