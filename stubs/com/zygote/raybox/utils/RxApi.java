// Stands in for the virtual-app host's API, with state that the host sets.
package com.zygote.raybox.utils;

public class RxApi {

    public static final String HOST_PROVIDER_AUTHORITY = "com.zygote.raybox.host";
    private static final RxApi INSTANCE = new RxApi();

    public final AppConfig appConfig = new AppConfig();
    public int myUserId;

    public static RxApi get() {
        return INSTANCE;
    }

    public String getHostAppProvider() {
        return "content://" + HOST_PROVIDER_AUTHORITY;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public int getMyUserId() {
        return myUserId;
    }

    public static class AppConfig {
        public String defaultWebViewPackageName;

        public String getDefaultWebViewPackageName() {
            return defaultWebViewPackageName;
        }
    }
}
