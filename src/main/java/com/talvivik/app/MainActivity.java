/*
 * Keeps the device id a scan hands back in one shared static field.
 */
package com.talvivik.app;

import android.app.Activity;

public class MainActivity extends Activity {
    static String deviceId;

    public static void setDeviceId(String id) {
        deviceId = id;
    }
}
