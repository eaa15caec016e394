package com.unity3d.player.fcm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static final int custom_app_icon = 0x7f08011b;
  }

  public static final class string {
    private string() {}

    public static final int custom_default_notification_channel_id = 0x7f120098;
  }
}
