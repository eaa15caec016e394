package com.prireren.customIap;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}
}
