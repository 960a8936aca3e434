package com.dorvolor.BrisalorConnect;

public final class R {
    private R() {
    }
}
