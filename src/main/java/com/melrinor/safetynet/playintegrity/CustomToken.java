/*
 * Wraps a raw Play Integrity token string as an App Check token.
 */
package com.melrinor.safetynet.playintegrity;

import com.google.firebase.appcheck.AppCheckToken;

class CustomToken extends AppCheckToken {
  private String token;

  public CustomToken(String token) {
    this.token = token;
  }

  @Override
  public String getToken() {
    return token;
  }

  @Override
  public long getExpireTimeMillis() {
    return 0;
  }
}
