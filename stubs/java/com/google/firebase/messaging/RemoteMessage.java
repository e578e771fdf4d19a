// Stand-in for Firebase's push message (the real SDK needs Google Play services and Google's servers).
package com.google.firebase.messaging;

public class RemoteMessage {
  private final String from;

  public RemoteMessage(String from) {
    this.from = from;
  }

  public String getFrom() {
    return from;
  }
}
