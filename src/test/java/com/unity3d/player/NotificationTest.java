/*
 * Robolectric tests that feed RemoteMessages straight into CustomService.onMessageReceived, read
 * what was posted from the shadow NotificationManager, and replay the newest notification's saved
 * content intent into the CustomActivity started by Unity.launch. Each test calls Unity.settle
 * after delivering intents and before it asserts on Unity.received or Unity.messages. Firebase
 * forwarding is seen only as entries logged under MessageForwardingService.TAG. The activity's
 * getters are called directly for the launch id, the notification permission and the keyboard
 * height.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import com.google.firebase.messaging.MessageForwardingService;
import com.google.firebase.messaging.RemoteMessage;
import com.kw.unisdk.Unity;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Push messages become notifications, taps reach Unity, the activity answers Unity. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A null title together with a null body sends no notification part at all, and a null id
     * sends an empty data map with no notifiId key.
     */
    private static void push(String title, String body, String notifiId) {
        CustomService service = Robolectric.buildService(CustomService.class).create().get();
        RemoteMessage.Notification notification = title == null && body == null ? null : new RemoteMessage.Notification(title, body);
        service.onMessageReceived(new RemoteMessage("sender", "m-1",
                notifiId == null ? Collections.emptyMap() : Collections.singletonMap("notifiId", notifiId), notification));
    }

    /**
     * Replays the content intent of the last posted notification as a new intent, taking the last
     * one to be the newest; the controller passed in must already hold a launched activity.
     */
    private static void tap(ActivityController<CustomActivity> controller) {
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        controller.newIntent(shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent());
        Unity.settle();
    }

    /**
     * Reads the arguments as key, value pairs: ("a", "1", "b", "2") puts a=1 and b=2, and an odd
     * count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Intent extras(String... keysAndValues) {
        Intent intent = new Intent();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        return intent;
    }

    /**
     * Counts every entry under the forwarding tag since the test began, so the checks on it are
     * running totals.
     */
    private static long forwarded() {
        return ShadowLog.getLogsForTag(MessageForwardingService.TAG).size();
    }

    @Test
    public void aPushWithANotificationShowsItAndItsTapReachesUnity() {
        ActivityController<CustomActivity> controller = Unity.launch();
        // A push with no notification part and one with a title but no body are both expected to
        // post nothing; only the third push, which has both, shows.
        push(null, null, "7");
        push("Hi", null, "7");
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        push("Hi", "Sale", "7");
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Hi", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Sale", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        tap(controller);
        // The payload is compared as an exact string, so the key order notifiId, title, body is
        // part of what is tested.
        assertEquals(Collections.singletonList("{\"notifiId\":\"7\",\"title\":\"Hi\",\"body\":\"Sale\"}"),
                Unity.received("FirebasePush", "OnClickNotification"));
    }

    @Test
    public void aTapOnTheNewestNotificationCarriesItsOwnData() {
        ActivityController<CustomActivity> controller = Unity.launch();
        push("Castle", "Defend", "42");
        push("Guild war", "Round 2", "1044");
        tap(controller);
        assertEquals(Collections.singletonList("{\"notifiId\":\"1044\",\"title\":\"Guild war\",\"body\":\"Round 2\"}"),
                Unity.received("FirebasePush", "OnClickNotification"));
    }

    @Test
    public void firebasesIntentsAreForwardedAfterTheCustomExtrasReachUnity() {
        ActivityController<CustomActivity> controller = Unity.launch();
        // An intent with from and google.message_id but no custom extras is forwarded and sends
        // Unity nothing.
        controller.newIntent(extras("from", "sender", "google.message_id", "m-2"));
        Unity.settle();
        assertEquals(1, forwarded());
        assertTrue(Unity.messages().isEmpty());

        controller.newIntent(extras("from", "sender", "google.message_id", "m-3",
                "customTitle", "T", "customBody", "B", "customNotifiId", "4"));
        Unity.settle();
        assertEquals(2, forwarded());
        assertEquals(1, Unity.received("FirebasePush", "OnClickNotification").size());

        // A bare message_id also marks the intent as Firebase's, so the count goes from 2 to 3.
        controller.newIntent(extras("from", "sender", "message_id", "m-4"));
        Unity.settle();
        assertEquals(3, forwarded());

        // Neither intent is forwarded: the first has no from, the second no message id; the first
        // also lacks customTitle and sends no click, so the counts stay at 3 and 1.
        controller.newIntent(extras("customBody", "B", "customNotifiId", "5"));
        controller.newIntent(extras("from", "sender"));
        Unity.settle();
        assertEquals(3, forwarded());
        assertEquals(1, Unity.received("FirebasePush", "OnClickNotification").size());
    }

    @Test
    public void aNotificationWithAnEmptyIdShowsButItsTapSendsNothing() {
        ActivityController<CustomActivity> controller = Unity.launch();
        controller.get().showNotification("T", "B", "");
        assertEquals("T", shadowOf(notifications()).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        tap(controller);
        assertTrue(Unity.received("FirebasePush", "OnClickNotification").isEmpty());
    }

    @Test
    public void theLaunchNotificationIdIsAnsweredOnce() {
        CustomActivity activity = Unity.launch(extras("customTitle", "Welcome", "customBody", "Reward",
                "customNotifiId", "12", "from", "sender", "google.message_id", "m-4")).get();
        // The first call gives 12 from customNotifiId and the second gives 0; a launch without
        // customNotifiId gives 0 at once.
        assertEquals(12, activity.getLaunchNotifiId());
        assertEquals(0, activity.getLaunchNotifiId());
        assertEquals(0, Unity.launch(extras("customTitle", "Welcome", "customBody", "Reward")).get().getLaunchNotifiId());
    }

    @Test
    public void notificationPermissionAndKeyboardHeightAreAnswered() {
        CustomActivity activity = Unity.launch().get();
        // The second check follows the shadow's change without a relaunch, so the value is read
        // afresh on each call.
        assertEquals(1, activity.getNotificationsEnabled());
        shadowOf(notifications()).setNotificationsEnabled(false);
        assertEquals(0, activity.getNotificationsEnabled());

        KeyboardHeightListener listener = new KeyboardHeightListener(activity);
        View content = activity.findViewById(android.R.id.content);
        int screenHeight = content.getRootView().getHeight();
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        // The expected height is the root view's height minus the visible frame's bottom, e.g. a
        // root of 800 and a bottom of 800 give 0.
        assertEquals(screenHeight - visible.bottom, listener.getKeyboardHeight());
    }
}
