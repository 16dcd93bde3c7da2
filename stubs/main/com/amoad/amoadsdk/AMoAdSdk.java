/*
 * Stand-in for the AMoAd ad SDK. No ad server is reached: sendUUID makes this install's UUID once,
 * keeps it in the SDK's preferences and logs it as sent.
 */
package com.amoad.amoadsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class AMoAdSdk {
    public static void sendUUID(Activity activity) {
        SharedPreferences pref = activity.getSharedPreferences("amoadsdk", Context.MODE_PRIVATE);
        String uuid = pref.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            pref.edit().putString("uuid", uuid).commit();
        }
        Log.i("AMoAdSdk", "sendUUID " + uuid);
    }
}
