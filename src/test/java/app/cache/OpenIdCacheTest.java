package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class OpenIdCacheTest {

    @Test
    public void entryIsServedUntilItsDayRunsOutThenDropped() {
        OpenIdCache.putCachedValue("oaid", null);
        assertEquals("", OpenIdCache.getCachedValue("oaid"));

        OpenIdCache.putCachedValue("oaid", "device-id");
        assertEquals("device-id", OpenIdCache.getCachedValue("oaid"));

        OpenIdCache.cache.get("oaid").timestamp -= 24 * 60 * 60 * 1000L;
        assertNull(OpenIdCache.getCachedValue("oaid"));
        assertFalse(OpenIdCache.cache.containsKey("oaid"));
    }
}
