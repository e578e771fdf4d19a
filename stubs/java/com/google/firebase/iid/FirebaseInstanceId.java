// Stand-in for Firebase's instance id (the real SDK needs Google Play services and Google's servers):
// issues a random token of its own, kept in the app's preferences for the install.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
  public static FirebaseInstanceId getInstance() {
    return new FirebaseInstanceId();
  }

  public Task<InstanceIdResult> getInstanceId() {
    final String token = getToken();
    return Tasks.forResult(() -> token);
  }

  public String getToken() {
    SharedPreferences prefs = ActivityThread.currentApplication()
        .getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
    String token = prefs.getString("token", null);
    if (token == null) {
      token = UUID.randomUUID().toString();
      prefs.edit().putString("token", token).apply();
    }
    return token;
  }
}
