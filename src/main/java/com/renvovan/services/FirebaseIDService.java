package com.renvovan.services;

import com.renvovan.utils.PreferenceStore;
import com.renvovan.utils.SessionManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.iid.c;

/**
 * Reacts to a new instance token by publishing it to the session and to stored preferences.
 */
public class FirebaseIDService extends FirebaseInstanceIdService {

    @Override
    public final void a() {
        FirebaseInstanceId id = FirebaseInstanceId.a();
        c token = id.d();
        if (token == null || token.b(id.c.b()))
            id.b();
        String deviceToken = token != null ? token.a : null;
        SessionManager.getInstance().setDeviceToken(deviceToken);
        // Reset here; only the add_device push in MyFirebaseMessagingService sets this back to
        // true.
        SessionManager.getInstance().setDeviceRegistered(false);
        PreferenceStore.saveDeviceToken(deviceToken);
    }
}
