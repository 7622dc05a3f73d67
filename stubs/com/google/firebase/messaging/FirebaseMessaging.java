// Stand-in for Firebase cloud messaging, which these machines cannot reach: send hands the
// message's "json" entry to the server stand-in with this device's token. Each message the server
// sends this device arrives as the real one does: through the main thread (where the system
// delivers Firebase's broadcast), then off it, to the service that the manifest registers for
// MESSAGING_EVENT.
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.provider.FirebaseInitProvider;
import com.renvovan.server.LocatorServer;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private FirebaseMessagingService service;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void send(RemoteMessage message) {
        final String token = FirebaseInstanceId.getInstance().getToken();
        // Only the "json" entry is passed on, where Firebase would send every data entry.
        final String json = message.getData().get("json");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LocatorServer.getInstance().receive(token, new LocatorServer.Device() {
                    @Override
                    public void deliver(final Map<String, String> data) {
                        mainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        service().onMessageReceived(new RemoteMessage(data));
                                    }
                                });
                            }
                        });
                    }
                }, json);
            }
        });
    }

    private synchronized FirebaseMessagingService service() {
        if (service == null) {
            service = (FirebaseMessagingService) FirebaseInitProvider.createService("com.google.firebase.MESSAGING_EVENT");
        }
        return service;
    }
}
