// Stand-in for Firebase App Check's AppCheckProviderFactory (firebase-appcheck is not served): the type that
// com.melrinor.safetynet.playintegrity implements.
package com.google.firebase.appcheck;

import com.google.firebase.FirebaseApp;

/** Creates the App Check provider for a Firebase app. */
public interface AppCheckProviderFactory {
  AppCheckProvider create(FirebaseApp firebaseApp);
}
