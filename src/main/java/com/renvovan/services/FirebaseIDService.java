/*
 * On each push-token refresh, saves the new token, marks it unregistered and sends it to be added.
 * An add_device push, handled by the messaging service, marks it registered again.
 */
package com.renvovan.services;

import com.renvovan.utils.PreferenceStore;
import com.renvovan.utils.SessionManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseIDService extends FirebaseInstanceIdService {

    @Override
    public final void onTokenRefresh() {
        String deviceToken = FirebaseInstanceId.getInstance().getToken();
        SessionManager.getInstance().setDeviceId(deviceToken);
        SessionManager.getInstance().setDeviceIdAdded(false);
        PreferenceStore.sendAddDevice(deviceToken);
    }
}
