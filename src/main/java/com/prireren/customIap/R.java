package com.prireren.customIap;

public final class R {
  private R() {}
}
