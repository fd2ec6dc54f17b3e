// Stands in for the host's native engine: keeps the socket proxy switch, null until it is called.
package com.zygote.raybox.utils.hook.jni;

public class NativeEngine {

    public static Boolean socketProxyEnabled;

    public static void enableSocketProxy(boolean enable) {
        socketProxyEnabled = enable;
    }
}
