/*
 * Checks which socket-proxy switch the module sets for a range of host preferences, and how it
 * reads host preferences through the provider and RxApi. Each test prepares host state with host()
 * and runs the module with load(). Both helpers change static state: the preferences, the RxApi
 * singleton, NativeEngine's switch and XposedCompat.context. The @After method resets all of it
 * between tests.
 */
package com.telrenix.module.proxyswitch;

import static com.telrenix.module.proxyswitch.ProxySwitchExample.host;
import static com.telrenix.module.proxyswitch.ProxySwitchExample.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.swift.sandhook.xposedcompat.XposedCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProxySwitchCtlTest {

    @After
    public void resetHost() {
        // Null preferences remove both keys, and the native switch goes back to null, so no value
        // carries over into the next test.
        host(null, 0, null, null, null);
        // host() has just set the context again, so it is cleared afterwards to leave it null.
        XposedCompat.context = null;
    }

    @Test
    public void handleLoadPackageTakesUserEntryOnlyWhileGlobalSwitchIsOn() throws Exception {
        // Per-package, per-user flags; here only user 10 of "game" has an entry, and that entry is
        // false.
        String gameOff = "{'appSpeedInfo':{'game':{'10':false}}}";
        assertEquals("enableSocketProxy(false)", load(host("game", 10, "web", gameOff, null)));
        // There is no entry for user 0, and the expected result is true.
        assertEquals("enableSocketProxy(true)", load(host("game", 0, "web", gameOff, null)));
        // The global isOpen is false, and the expected result is false even though the user's own
        // entry is true.
        assertEquals("enableSocketProxy(false)", load(host("game", 10, "web", "{'normalSpeedInfo':{'isOpen':false},'appSpeedInfo':{'game':{'10':true}}}", null)));
        // The loaded package is the web view package, so the expected result is the entry under
        // the quick-app package "quick", which is false.
        assertEquals("enableSocketProxy(false)", load(host("web", 10, "web", "{'appSpeedInfo':{'quick':{'10':false}}}", "quick")));
        for (String appSpeedInfo : new String[]{null, "", "{not json"}) {
            // Missing, empty or malformed preferences must leave the switch untouched.
            assertEquals("enableSocketProxy not called", load(host("game", 10, "web", appSpeedInfo, null)));
        }
    }

    @Test
    public void hostIsReadThroughProviderAndRxApi() {
        var param = host("game", 10, "web", "{}", null);
        var module = new ProxySwitchCtl();
        assertEquals("{}", module.getHostPreference(param, "appSpeedInfo", "def"));
        // The key was stored as null and so removed; the expected result is null, not the default
        // "def".
        assertNull(module.getHostPreference(param, "quickAppPackageName", "def"));
        assertEquals(10, ProxySwitchCtl.invokeRxApi(param.classLoader, "getMyUserId"));
        // An unknown method name must give null rather than throw.
        assertNull(ProxySwitchCtl.invokeRxApi(param.classLoader, "getNothing"));
        XposedCompat.context = null;
        // Without a context the lookup gives null.
        assertNull(module.getHostPreference(param, "appSpeedInfo", "def"));
    }
}
