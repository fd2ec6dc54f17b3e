// Stands in for the host's SandHook Xposed bridge: the host Context, set by the host.
package com.swift.sandhook.xposedcompat;

public class XposedCompat {
    public static android.content.Context context;
}
