package com.kw.unisdk.ironsource;

public final class R {
    private R() { }
}
