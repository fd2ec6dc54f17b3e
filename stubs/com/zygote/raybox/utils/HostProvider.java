// Stands in for the host's provider: reads the host's SharedPreferences. SliceProvider is taken only as
// a ContentProvider whose query, insert, update, delete and getType are already written.
package com.zygote.raybox.utils;

import android.app.slice.SliceProvider;
import android.os.Bundle;

public class HostProvider extends SliceProvider {

    public static final String PREFERENCES_NAME = "host";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        result.putString("_RX_|_data_", getContext().getSharedPreferences(PREFERENCES_NAME, 0).getString(extras.getString("_RX_|_Key_"), null));
        return result;
    }
}
