/*
 * Sends JSON payloads upstream through Firebase Cloud Messaging: each send builds a RemoteMessage
 * for a fixed sender address and puts the payload under the data key "json". The send methods are
 * static and keep no state, and getInstance lazily creates one instance without synchronization.
 */
package com.renvovan.network;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public final class ApiClient {
    private static ApiClient instance;

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }


    /**
     * Send data to fcm.
     *
     * @param json json to be send to the server.
     */
    public static void sendJson(final String json) {
        FirebaseMessaging fcm = FirebaseMessaging.getInstance();
        // The message id is the current time in milliseconds plus a random 2–101; for example,
        // 1000 ms with nextInt 5 gives id "1007".
        RemoteMessage.Builder builder = new RemoteMessage.Builder("YOUR_SENDER_ID@gcm.googleapis.com");
        // A TTL of 5 seconds means the message is dropped if it cannot be delivered within that
        // time.
        builder.setTtl(5);
        fcm.send(builder.setMessageId(String.valueOf(System.currentTimeMillis() + new Random().nextInt(100) + 2)).addData("json",
                json).build());
    }

    // Same as sendJson, without a time to live
    public static void sendJsonWithoutTtl(final String json) {
        // No TTL is set, so the FCM default lifetime applies; sendLocationUpdate uses this
        // variant.
        FirebaseMessaging fcm = FirebaseMessaging.getInstance();
        RemoteMessage.Builder builder = new RemoteMessage.Builder("YOUR_SENDER_ID@gcm.googleapis.com");
        fcm.send(builder.setMessageId(String.valueOf(System.currentTimeMillis() + new Random().nextInt(100) + 2)).addData("json",
                json).build());
    }
}
