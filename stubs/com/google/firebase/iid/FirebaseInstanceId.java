// Stand-in for Firebase's FirebaseInstanceId: no instance id is available here, so the id is empty.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getId() {
        return "";
    }
}
