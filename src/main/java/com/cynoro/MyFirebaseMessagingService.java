/*
 * Stores the latest Firebase Cloud Messaging token in a static field and vibrates the device for
 * 500 ms whenever a message arrives. LoginPresenter reads that field as a fallback when
 * LoginActivity has no token of its own.
 */
package com.cynoro;

import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Stays null until onNewToken runs in this process, and being static it does not survive a
     * process restart.
     */
    public static String token;

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d("NEW_TOKEN", s);
        token = s;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FCM Service", "From: " + remoteMessage.getFrom());

        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);

// Vibrate for 500 milliseconds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Both API branches check for a null Vibrator from getSystemService before vibrating.
            if (v != null) {
                v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            }
        } else {
            //deprecated in API 26
            if (v != null) {
                v.vibrate(500);
            }
        }
    }
}
