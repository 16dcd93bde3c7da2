/*
 * Stand-in for Google Cloud Messaging (push sign-up service), which Maven Central does not serve.
 * No server is reached: register gives a registration id made on this machine.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        return UUID.randomUUID().toString();
    }
}
