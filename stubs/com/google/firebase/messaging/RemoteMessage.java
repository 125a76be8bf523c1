/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (see FirebaseMessaging). The push service
 * makes it from a message's data map; such a data message has no notification part.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }

    /** The notification part, which a message made from a data map does not carry. */
    public Notification getNotification() {
        return null;
    }

    public static class Notification {
    }
}
