/*
 * Lacks the library's getId().
 */
package com.google.firebase.iid;

/**
 * Stand-in for firebase-iid's instance id result (see FirebaseInstanceId).
 */
public final class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
