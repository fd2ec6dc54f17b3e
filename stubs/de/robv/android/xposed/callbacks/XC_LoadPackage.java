// Stands in for the Xposed framework's API.
package de.robv.android.xposed.callbacks;

public class XC_LoadPackage {

    public static class LoadPackageParam {
        public String packageName;
        public ClassLoader classLoader;
    }
}
