/*
 * Runs the module off a device. host() stores the host state: preferences behind a content
 * provider, the user id and the web view package. load() then instantiates the class named in the
 * xposed_init asset, calls handleLoadPackage and reports the resulting native switch. host() must
 * run before load(), because load() reads the switch that host() has just reset.
 */
package com.telrenix.module.proxyswitch;

import com.swift.sandhook.xposedcompat.XposedCompat;
import com.zygote.raybox.utils.HostProvider;
import com.zygote.raybox.utils.RxApi;
import com.zygote.raybox.utils.hook.jni.NativeEngine;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.callbacks.XC_LoadPackage.LoadPackageParam;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The start: plays the host's and the Xposed framework's part for one loaded package.
@RunWith(RobolectricTestRunner.class)
public class ProxySwitchExample {

    @Test
    public void run() throws Exception {
        // Inputs come from system properties; with no appSpeedInfo or quickAppPackageName given,
        // those keys are removed.
        System.out.println(load(host(System.getProperty("packageName", "com.demo.game"), Integer.getInteger("userId", 0),
                System.getProperty("webViewPackageName", "com.google.android.webview"),
                System.getProperty("appSpeedInfo"), System.getProperty("quickAppPackageName"))));
    }

    // The host's part; a null preference is removed.
    static LoadPackageParam host(String packageName, int userId, String webViewPackageName, String appSpeedInfo, String quickAppPackageName) {
        // host() uses this context to write the preferences below, and the tests show that a null
        // context makes preference lookups give null.
        XposedCompat.context = RuntimeEnvironment.getApplication();
        // Registers the provider under the authority that RxApi's content URI uses.
        Robolectric.setupContentProvider(HostProvider.class, RxApi.HOST_PROVIDER_AUTHORITY);
        // commit writes synchronously, so the values are stored before load() runs the module.
        XposedCompat.context.getSharedPreferences(HostProvider.PREFERENCES_NAME, 0).edit()
                .putString("appSpeedInfo", appSpeedInfo).putString("quickAppPackageName", quickAppPackageName).commit();
        // RxApi is a singleton, so these values persist until the next host() call.
        RxApi.get().myUserId = userId;
        RxApi.get().appConfig.defaultWebViewPackageName = webViewPackageName;
        // Cleared so that load() can tell "not called" apart from a value left by an earlier run.
        NativeEngine.socketProxyEnabled = null;
        LoadPackageParam param = new LoadPackageParam();
        param.packageName = packageName;
        // The test's class loader is handed to the module; with it the module resolves the stub
        // RxApi on the test classpath.
        param.classLoader = ProxySwitchExample.class.getClassLoader();
        return param;
    }

    // The framework's part: creates the class that xposed_init names and hands it the package.
    static String load(LoadPackageParam param) throws Exception {
        // The path is relative to the working directory, so the project root must be the working
        // directory; trim drops the trailing newline.
        String entry = Files.readString(Paths.get("src/main/assets/xposed_init")).trim();
        ((IXposedHookLoadPackage) Class.forName(entry).getDeclaredConstructor().newInstance()).handleLoadPackage(param);
        Boolean enabled = NativeEngine.socketProxyEnabled;
        // A null value means the module never called enableSocketProxy.
        return enabled == null ? "enableSocketProxy not called" : "enableSocketProxy(" + enabled + ")";
    }
}
