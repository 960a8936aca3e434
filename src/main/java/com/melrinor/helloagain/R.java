package com.melrinor.helloagain;

public final class R {
    private R() {
    }
}
