package com.melrinor.safetynet;

public final class R {
    private R() {
    }
}
