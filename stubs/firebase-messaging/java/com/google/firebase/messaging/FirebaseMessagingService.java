// Stand-in for com.google.firebase:firebase-messaging's FirebaseMessagingService (push; the
// library is served only from Google's repository). A plain Service: nothing delivers pushes or
// tokens here, so the two callbacks run only when called directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(@NonNull RemoteMessage message) {
    }

    public void onNewToken(@NonNull String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
