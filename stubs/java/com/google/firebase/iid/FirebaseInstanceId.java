// Stand-in for Firebase's FirebaseInstanceId: no Firebase; the instance id task succeeds at once
// with the fixed push token "standin-device-token".
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() { return instance; }

    public Task<InstanceIdResult> getInstanceId() {
        return new Task<>(() -> "standin-device-token");
    }
}
