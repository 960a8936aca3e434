// Stand-in for Firebase App Check's AppCheckProvider (firebase-appcheck is not served): the type that
// com.melrinor.safetynet.playintegrity implements.
package com.google.firebase.appcheck;

import com.google.android.gms.tasks.Task;

/** Gives App Check tokens that attest this app. */
public interface AppCheckProvider {
  Task<AppCheckToken> getToken();
}
