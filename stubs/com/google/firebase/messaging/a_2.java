package com.google.firebase.messaging;

import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Stand-in for the push service's topic messaging (com.google.firebase.messaging.a_2), used by
 * com.tencent.gcloud.msdk.push.FirebasePush: keeps this device's topic subscriptions. Topic names
 * are checked as the service checks them: an old "/topics/" prefix is dropped, then the name must
 * match [a-zA-Z0-9-_.~%]{1,900}, else IllegalArgumentException.
 */
public class a_2 {
    private static final String TAG = "FirebaseMessaging";
    private static final String TOPIC_PREFIX = "/topics/";
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static final a_2 INSTANCE = new a_2();

    private final Set<String> topics = new LinkedHashSet<>();

    public static a_2 a() {
        return INSTANCE;
    }

    /** Subscribes to a topic. */
    public void a(String topic) {
        String name = checkTopic(topic);
        synchronized (topics) {
            topics.add(name);
            Log.d(TAG, "subscribed to topic " + name + ", topics: " + topics);
        }
    }

    /** Unsubscribes from a topic. */
    public void b(String topic) {
        String name = checkTopic(topic);
        synchronized (topics) {
            topics.remove(name);
            Log.d(TAG, "unsubscribed from topic " + name + ", topics: " + topics);
        }
    }

    private static String checkTopic(String topic) {
        if (topic != null && topic.startsWith(TOPIC_PREFIX)) {
            Log.w(TAG, "Format /topics/topic-name is deprecated. Only 'topic-name' should be used");
            topic = topic.substring(TOPIC_PREFIX.length());
        }
        if (topic == null || !TOPIC_NAME.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic
                + " does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}");
        }
        return topic;
    }
}
