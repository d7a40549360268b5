/*
 * Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage, which no registry here
 * serves: a push message with its data pairs, as the push service (or a test playing it) builds it.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> m_data;

    public RemoteMessage(Map<String, String> data) {
        m_data = new HashMap<String, String>(data);
    }

    public Map<String, String> getData() {
        return m_data;
    }
}
