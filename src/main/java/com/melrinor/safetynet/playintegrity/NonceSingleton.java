/*
 * Holds one process-wide nonce, null until setNonce runs, which the provider reads on every token
 * request.
 */
package com.melrinor.safetynet.playintegrity;

public class NonceSingleton {
  private static final NonceSingleton instance = new NonceSingleton();

  public static NonceSingleton getInstance() {
    return instance;
  }

  private String nonce;

  public String getNonce() {
    return nonce;
  }

  public void setNonce(String nonce) {
    this.nonce = nonce;
  }
}
