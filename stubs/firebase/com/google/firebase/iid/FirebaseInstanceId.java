/*
 * Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (the push service's
 * instance id), which no registry here serves. It holds the one token of this install: there is
 * none until the host (or a test playing the push service) sets one.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private volatile String m_token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The registration token, or null while the push service has given none. */
    public String getToken() {
        return m_token;
    }

    /** Set by the host (the push service) when it hands out a token. */
    public void setToken(String token) {
        m_token = token;
    }
}
