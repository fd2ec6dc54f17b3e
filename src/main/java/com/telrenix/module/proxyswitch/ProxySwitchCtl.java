/*
 * Decides whether socket proxying should be on for the app being loaded, and passes that choice to
 * a native switch. The host app's content provider supplies an appSpeedInfo JSON string. Its
 * normalSpeedInfo.isOpen flag sets the global default, which is true when missing. While that
 * default is on, an appSpeedInfo entry for the package and user can override it. getHostPreference
 * relies on invokeRxApi to find the provider URI.
 */
package com.telrenix.module.proxyswitch;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class ProxySwitchCtl implements IXposedHookLoadPackage {

    public static final String TAG = ProxySwitchCtl.class.getSimpleName();

    // Reads a shared preference value of the host app through its content provider.
    public final String getHostPreference(XC_LoadPackage.LoadPackageParam loadPackageParam, String key, String def) {
        // The context stays null if the class or its static field cannot be found, and then the
        // method returns null without contacting the provider.
        Context context = null;
        try {
            Class xposedCompatClass = loadPackageParam.classLoader.loadClass("com.swift.sandhook.xposedcompat.XposedCompat");
            context = (Context) XposedHelpers.getStaticObjectField(xposedCompatClass, "context");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (context != null) {
                // If getHostAppProvider yields null, toString throws, and the outer catch turns
                // that into a null result.
                Uri uri = Uri.parse(invokeRxApi(loadPackageParam.classLoader, "getHostAppProvider").toString());
                ContentResolver resolver = context.getContentResolver();
                // try-with-resources releases the client. acquireContentProviderClient returns
                // null when no provider matches the URI.
                try (ContentProviderClient client = resolver.acquireContentProviderClient(uri)) {
                    if (client != null) {
                        Bundle extras = new Bundle();
                        extras.putString("_RX_|_Key_", key);
                        // The method string picks the provider-side handler, and the extras carry
                        // the key. A missing data entry makes getString return null.
                        Bundle bundle = client.call("_RX_|_getSharedPreferences_", "", extras);
                        if (bundle != null) {
                            return bundle.getString("_RX_|_data_");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets the RxApi instance through its static no-argument get(), then calls the named method on
     * it with the arguments; findMethodBestMatch matches by argument types. Any failure returns
     * null.
     */
    public static Object invokeRxApi(ClassLoader classLoader, String name, Object... args) {
        try {
            Class rxApiClass = classLoader.loadClass("com.zygote.raybox.utils.RxApi");
            Method get = XposedHelpers.findMethodBestMatch(rxApiClass, "get");
            Method method = XposedHelpers.findMethodBestMatch(rxApiClass, name, args);
            Object api = get.invoke(null);
            return method.invoke(api, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void handleLoadPackage(XC_LoadPackage.LoadPackageParam loadPackageParam) {
        try {
            // If nothing is stored, enableSocketProxy is never called and the native state is left
            // as it was.
            String appSpeedInfoJson = getHostPreference(loadPackageParam, "appSpeedInfo", null);
            if (!TextUtils.isEmpty(appSpeedInfoJson)) {
                boolean open = true;
                JSONObject jStatus = new JSONObject(appSpeedInfoJson);
                JSONObject jNormal = jStatus.optJSONObject("normalSpeedInfo");
                if (jNormal != null && jNormal.has("isOpen")) {
                    open = jNormal.optBoolean("isOpen");
                }
                JSONObject jApp = jStatus.optJSONObject("appSpeedInfo");
                // Overrides are only read while the global flag is on. For example, isOpen false
                // keeps open false whatever appSpeedInfo holds.
                if (jApp != null && open) {
                    String pkgName = loadPackageParam.packageName;
                    Object appConfig = invokeRxApi(loadPackageParam.classLoader, "getAppConfig");
                    // A null appConfig throws here, and the catch at the end skips
                    // enableSocketProxy.
                    Method defaultWebViewPackageNameMethod = XposedHelpers.findMethodBestMatch(appConfig.getClass(), "getDefaultWebViewPackageName");
                    String defaultWebViewPackageName = (String) defaultWebViewPackageNameMethod.invoke(appConfig);
                    // The user id is turned into a string because JSON keys are strings. For
                    // example, {"com.x":{"0":false}} for package com.x and user 0 sets open to
                    // false.
                    String userId = invokeRxApi(loadPackageParam.classLoader, "getMyUserId").toString();
                    // Per-app, per-user override of the proxy switch
                    if (pkgName.equals(defaultWebViewPackageName)) {
                        // For the default WebView package, the entry is looked up under the stored
                        // quick-app package name. If no name is stored, the global value stands.
                        String quickAppPackageName = getHostPreference(loadPackageParam, "quickAppPackageName", null);
                        if (!TextUtils.isEmpty(quickAppPackageName)) {
                            jNormal = jApp.optJSONObject(quickAppPackageName);
                            if (jNormal != null && jNormal.has(userId)) {
                                open = jNormal.optBoolean(userId);
                            }
                        }
                    } else {
                        jNormal = jApp.optJSONObject(pkgName);
                        if (jNormal != null && jNormal.has(userId)) {
                            open = jNormal.optBoolean(userId);
                        }
                    }
                }

                Class nativeEngineClass = loadPackageParam.classLoader.loadClass("com.zygote.raybox.utils.hook.jni.NativeEngine");
                Method enableSocketProxy = XposedHelpers.findMethodBestMatch(nativeEngineClass, "enableSocketProxy", new Class[]{boolean.class});
                // The method is static, hence the null receiver, and it receives the final open
                // value.
                enableSocketProxy.invoke(null, open);
            }
        } catch (Exception e) {
            // Any exception before this point means the proxy switch is not changed.
            e.printStackTrace();
        }
    }
}
