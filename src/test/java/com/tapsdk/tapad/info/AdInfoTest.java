/*
 * Robolectric tests check the device-information classes: installed-package listing, location with
 * a fallback, the device OAID, the uninstalled-ad store and the signed-in profile JSON. Package,
 * permission, location and service state are set up through Robolectric shadows of the
 * application's PackageManager and services. fresh builds a class through its private constructor,
 * so each instance starts with nothing in memory; some tests also store it in the class's holder
 * so singleton lookups reach it. PreferenceStore is initialised in setUp because the OAID is
 * persisted there.
 */
package com.tapsdk.tapad.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import com.tapsdk.tapad.AppContextHolder;
import com.tapsdk.tapad.TapAdLocation;
import com.tapsdk.tapad.internal.AdDownloadFiles;
import com.tapsdk.tapad.internal.prefs.PreferenceStore;
import com.tapsdk.tapad.model.entities.UninstalledAdInfo;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdInfoTest {
    private Application app;
    private PackageManager pm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pm = app.getPackageManager();
        AppContextHolder.context = app;
        PreferenceStore.init(app);
    }

    /**
     * Two fresh instances share only what was persisted, which is how the OAID tests tell memory
     * from preferences.
     */
    private static <T> T fresh(Class<T> type) throws Exception {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /**
     * flags decides the kind of app: 0 gives a user app, FLAG_SYSTEM a system one.
     */
    private void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(pm).installPackage(info);
    }

    @Test
    public void installedPackagesAreTheNonSystemOnes() throws Exception {
        InstalledPackageCache cache = InstalledPackageCache.PackageCacheHolder.instance = fresh(InstalledPackageCache.class);
        install("com.example.game", 0);
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);

        // Until the app's own PackageInfo records QUERY_ALL_PACKAGES as granted, the list is empty
        // and the permission check is false; the record is reinstalled so the package manager
        // reports the grant.
        assertTrue(cache.observePackages(false).blockingFirst().isEmpty());
        assertFalse(cache.hasQueryAllPermission());
        PackageInfo self = pm.getPackageInfo(app.getPackageName(), 0);
        self.requestedPermissions = new String[]{Manifest.permission.QUERY_ALL_PACKAGES};
        self.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(pm).installPackage(self);
        // With the grant, the list holds the user app and leaves out the system one.
        List<String> names = cache.observePackages(true).blockingFirst();
        assertTrue(cache.hasQueryAllPermission());
        assertTrue(names.contains("com.example.game"));
        assertFalse(names.contains("com.example.system"));
    }

    @Test
    public void withOnlySystemPackagesTheLauncherActivitiesGiveTheList() throws Exception {
        InstalledPackageCache cache = fresh(InstalledPackageCache.class);
        PackageInfo self = pm.getPackageInfo(app.getPackageName(), 0);
        // Marking the app itself as system leaves no user app installed, so the list must come
        // from the activities resolved for the MAIN/LAUNCHER intent.
        self.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        shadowOf(pm).installPackage(self);
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.system";
        launcher.activityInfo.name = "com.example.system.Main";
        shadowOf(pm).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);

        assertTrue(cache.observePackages(true).blockingFirst().contains("com.example.system"));
    }

    @Test
    public void aLocationFixIsReturnedAndTheFallbackStandsInUntilThen() throws Exception {
        LocationProvider provider = LocationProvider.LocationHolder.instance = fresh(LocationProvider.class);
        TapAdLocation fallback = new TapAdLocation(1, 2, 3);
        provider.setFallbackLocation(fallback);
        provider.startLocating();
        // No location permission is granted yet, so the fallback object itself comes back.
        assertSame(fallback, provider.getLocationWithDuration().first);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(121.25);
        // After granting fine location, enabling GPS and posting a fix, a second startLocating
        // returns the fix's exact coordinates.
        shadowOf(manager).simulateLocation(fix);
        provider.startLocating();
        assertEquals(31.5, provider.getLocationWithDuration().first.latitude, 0);
        assertEquals(121.25, provider.getLocationWithDuration().first.longitude, 0);
    }

    @Test
    public void oaidFromTheDeviceServiceIsKeptInMemoryAndPreferences() throws Exception {
        // Binding to this component yields a binder that answers any call with an AIDL-style
        // reply: a no-exception header, then the id string.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        reply.writeNoException();
                        reply.writeString("device-oaid");
                        return true;
                    }
                });
        OaidProvider provider = fresh(OaidProvider.class);
        String oaid = provider.fetchOaid();
        // The binding completes asynchronously, so fetchOaid returns empty at first; each pass
        // idles the main looper, where service connections are delivered, for up to 3000 × 10 ms =
        // 30 s.
        for (int i = 0; i < 3000 && oaid.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            oaid = provider.fetchOaid();
        }
        assertEquals("device-oaid", oaid);
        // The lookup keeps the value in memory first and in preferences just after.
        for (int i = 0; i < 3000 && PreferenceStore.getInstance("OaidModel").getString("sp_oaid", "").isEmpty(); i++) {
            Thread.sleep(10);
        }
        // A new instance has nothing in memory, so the value must come from preferences.
        assertEquals("device-oaid", fresh(OaidProvider.class).fetchOaid());
    }

    @Test
    public void setOaidPersistsAndIgnoresEmpty() throws Exception {
        fresh(OaidProvider.class).setOaid("set-oaid");
        OaidProvider provider = fresh(OaidProvider.class);
        // An empty value is ignored, so the one saved by the other instance is still read.
        provider.setOaid("");
        assertEquals("set-oaid", provider.fetchOaid());
    }

    @Test
    public void savedUninstalledAdIsReturnedOnlyWhileItsPackageIsNotInstalled() throws Exception {
        // The ad's download path gets a real archive, and its parent directory may not exist yet.
        File apk = AdDownloadFiles.getFile(app, "ad-1");
        apk.getParentFile().mkdirs();
        // the build's resources apk declares the package cn.norrovia
        Files.copy(Paths.get("target/aapt/resources.ap_"), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        PackageInfo self = pm.getPackageInfo(app.getPackageName(), 0);
        // The stored ad is returned while the app's own package record is removed, and is gone
        // once the saved record is reinstalled.
        shadowOf(pm).removePackage(app.getPackageName());

        UninstalledAdStore.saveUninstalledAdInfo(new UninstalledAdInfo("ad-1"));
        assertEquals("ad-1", UninstalledAdStore.getUninstalledAdInfo().adInfo);

        shadowOf(pm).installPackage(self);
        assertNull(UninstalledAdStore.getUninstalledAdInfo());
    }

    @Test
    public void profileJsonIsTheSignedInUsersElseEmpty() {
        // Starting signed out gives an empty string; the device user is then signed in, the
        // callbacks need no body, and idling the main looper delivers the login.
        TapTapLogin.logout();
        assertEquals("", ProfileReader.getProfileJson());

        TapTapLogin.setDeviceUser("open-1", "Ann");
        TapTapLogin.login(null, new TapTapLogin.LoginCallback() {
            @Override
            public void onSuccess(TapTapAccount account) {
            }

            @Override
            public void onFail(String message) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ProfileReader.getProfileJson().contains("\"openid\":\"open-1\""));
        // Login state is static, so signing out keeps later tests independent.
        TapTapLogin.logout();
    }
}
