/*
 * Mutable holder for a notification's title, body and notifiId, plus the FCM sender and message
 * id. Clear resets only the first three of these.
 */
package com.unity3d.player;

public class NotifiData {
    public String from;
    public String messageId;//推送消息id
    public String title;//标题
    public String body;//内容
    /**
     * Kept as text; CustomActivity parses it as an int.
     */
    public String notifiId;

    public NotifiData() {

    }

    public NotifiData(String title, String body, String notifiId) {
        this.title = title;
        this.body = body;
        this.notifiId = notifiId;
    }

    public void Clear() {
        title = null;
        body = null;
        notifiId = null;
    }
}
