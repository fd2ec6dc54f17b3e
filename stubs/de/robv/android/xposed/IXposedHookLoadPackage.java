// Stands in for the Xposed framework's API.
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

public interface IXposedHookLoadPackage {
    /**
     * Xposed declares throws Throwable here; this stub does not.
     */
    void handleLoadPackage(XC_LoadPackage.LoadPackageParam loadPackageParam);
}
