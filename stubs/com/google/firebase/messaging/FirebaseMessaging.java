/*
 * Stand-in for Firebase Cloud Messaging (it needs Google Play services and Google's servers):
 * issues this install's registration token and logs the topics subscribed to
 * (a topic name FCM would refuse fails its task).
 */
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.UUID;
import java.util.regex.Pattern;

public class FirebaseMessaging {
    private static final Pattern TOPIC = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static FirebaseMessaging instance;
    private String token;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) token = UUID.randomUUID().toString().replace("-", "");
        Log.d("FirebaseMessaging", "getToken " + token);
        return new Task<>(token, null);
    }

    public Task<Void> subscribeToTopic(String topic) {
        return topic(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return topic(topic, false);
    }

    private Task<Void> topic(String topic, boolean subscribe) {
        Log.d("FirebaseMessaging", (subscribe ? "subscribe " : "unsubscribe ") + topic);
        if (topic == null || !TOPIC.matcher(topic).matches()) {
            return new Task<>(null, new IllegalArgumentException("Invalid topic name: " + topic));
        }
        return new Task<>(null, null);
    }
}
