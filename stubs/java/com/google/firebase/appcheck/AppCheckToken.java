// Stand-in for Firebase App Check's AppCheckToken (firebase-appcheck is not served): the type that
// com.melrinor.safetynet.playintegrity extends.
package com.google.firebase.appcheck;

/** An App Check token and the time it expires, in epoch milliseconds. */
public abstract class AppCheckToken {
  public abstract String getToken();

  public abstract long getExpireTimeMillis();
}
