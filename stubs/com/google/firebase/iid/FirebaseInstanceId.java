// Stand-in for Firebase's instance id: the device token is made once and kept in preferences;
// when it is made, the service registered for INSTANCE_ID_EVENT gets onTokenRefresh.
package com.google.firebase.iid;

import android.content.SharedPreferences;

import com.google.firebase.provider.FirebaseInitProvider;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null here; Firebase's getToken returns null until a token has been made.
     */
    public synchronized String getToken() {
        SharedPreferences prefs = FirebaseInitProvider.applicationContext
                .getSharedPreferences("com.google.android.gms.appid", 0);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
            ((FirebaseInstanceIdService) FirebaseInitProvider.createService("com.google.firebase.INSTANCE_ID_EVENT")).onTokenRefresh();
        }
        return token;
    }
}
