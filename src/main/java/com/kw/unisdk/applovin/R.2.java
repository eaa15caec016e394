package com.kw.unisdk.applovin;

public final class R {

    private R() { }
}
