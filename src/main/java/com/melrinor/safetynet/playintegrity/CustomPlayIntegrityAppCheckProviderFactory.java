/*
 * Exposes one shared factory. Its create method builds a new CustomPlayIntegrityAppCheckProvider
 * for the given Firebase app.
 */
package com.melrinor.safetynet.playintegrity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.AppCheckProvider;
import com.google.firebase.appcheck.AppCheckProviderFactory;

import java.util.concurrent.Executors;

public class CustomPlayIntegrityAppCheckProviderFactory implements AppCheckProviderFactory {
  private static final CustomPlayIntegrityAppCheckProviderFactory instance =
      new CustomPlayIntegrityAppCheckProviderFactory();

  public static CustomPlayIntegrityAppCheckProviderFactory getInstance() {
    return instance;
  }

  @Override
  public AppCheckProvider create(FirebaseApp firebaseApp) {
    // Each call makes a fresh cached thread pool, which the new provider uses for its success
    // callbacks.
    return new CustomPlayIntegrityAppCheckProvider(firebaseApp, Executors.newCachedThreadPool());
  }
}
