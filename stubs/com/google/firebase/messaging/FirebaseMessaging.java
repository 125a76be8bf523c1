/*
 * Stand-in for Firebase Cloud Messaging, a push service that is not rebuilt here. It keeps the
 * topics this device is subscribed to in the app's preferences; getTopics is the service's side.
 */
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final String TOPICS = "topics";

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging();
    }

    public void subscribeToTopic(String topic) {
        Set<String> topics = new HashSet<>(getTopics());
        topics.add(topic);
        store().edit().putStringSet(TOPICS, topics).commit();
    }

    public void unsubscribeFromTopic(String topic) {
        Set<String> topics = new HashSet<>(getTopics());
        topics.remove(topic);
        store().edit().putStringSet(TOPICS, topics).commit();
    }

    /** The topics that the push service would deliver to this device. */
    public Set<String> getTopics() {
        return Collections.unmodifiableSet(store().getStringSet(TOPICS, Collections.<String>emptySet()));
    }

    private static SharedPreferences store() {
        return ActivityThread.currentApplication().getSharedPreferences("firebase_messaging", 0);
    }
}
