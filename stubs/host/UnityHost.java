// The host's part, run by Robolectric: Android creates the application and launches the main
// activity of the manifest, then Unity's scripts (not rebuilt) are played from the file named by
// -Dscript, one JSON array a line, as README.md describes. After each line the main looper and the
// SDK's background work finish what is due, and what Unity receives and the device shows is printed.
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Vibrator;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.kw.unisdk.Unity;
import com.kw.unisdk.servicebasic.misc.UniUtility;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class UnityHost {
    private final Context app = RuntimeEnvironment.getApplication();
    private final Set<Notification> shownNotifications = Collections.newSetFromMap(new IdentityHashMap<>());
    private ActivityController<? extends Activity> activity;
    private Object last;
    private int unityMessages;
    private int toasts;

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script", "");
        if (script.isEmpty()) {
            throw new IllegalArgumentException("name the script: -Dscript=FILE");
        }
        List<JSONArray> steps = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(script))) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                steps.add(new JSONArray(line));
            }
        }
        JSONObject launchExtras = !steps.isEmpty() && "launch".equals(steps.get(0).optString(0))
                ? steps.remove(0).optJSONObject(1) : null;
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        putExtras(launch, launchExtras);
        activity = Robolectric.buildActivity(activityClass(launch), launch).setup();
        settle();
        for (JSONArray step : steps) {
            perform(step);
            settle();
        }
    }

    private void perform(JSONArray step) throws Exception {
        String first = step.getString(0);
        if (("new".equals(first) ? step.getString(1) : first).startsWith("com.android.billingclient.")) {
            throw new IllegalArgumentException("refused: " + step + ": the store's answers are not Unity's to set");
        }
        switch (first) {
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step.getLong(1)));
                return;
            case "push":
                push(step.getJSONObject(1));
                return;
            case "tap":
                List<Notification> all = shadowOf(notificationManager()).getAllNotifications();
                deliver(shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent());
                return;
            case "intent":
                Intent intent = new Intent(app, activity.get().getClass());
                putExtras(intent, step.optJSONObject(1));
                deliver(intent);
                return;
            case "new":
                last = construct(Class.forName(step.getString(1)), args(step, 2));
                return;
            case "@activity":
                call(UnityPlayer.currentActivity.getClass(), UnityPlayer.currentActivity, step.getString(1), args(step, 2));
                return;
            case "@last":
                call(last.getClass(), last, step.getString(1), args(step, 2));
                return;
            default:
                call(Class.forName(first), null, step.getString(1), args(step, 2));
        }
    }

    private void push(JSONObject message) throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(event, 0);
        Class<?> serviceClass = Class.forName(services.get(0).serviceInfo.name);
        FirebaseMessagingService service =
                (FirebaseMessagingService) Robolectric.buildService(serviceClass.asSubclass(android.app.Service.class)).create().get();
        JSONObject data = message.has("data") ? message.getJSONObject("data") : new JSONObject();
        RemoteMessage.Notification notification = message.has("title") || message.has("body")
                ? new RemoteMessage.Notification(message.optString("title", null), message.optString("body", null)) : null;
        service.onMessageReceived(new RemoteMessage(message.optString("from", null),
                message.optString("messageId", null), UniUtility.convertJsonToValueStrMap(data), notification));
    }

    private void deliver(Intent intent) {
        if (activity.get().getClass().getName().equals(intent.getComponent().getClassName())) {
            activity.newIntent(intent);
        } else {
            activity = Robolectric.buildActivity(activityClass(intent), intent).setup();
        }
    }

    private void call(Class<?> type, Object target, String name, List<Object> args) throws Exception {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.size()) {
                Object result = method.invoke(target, convert(method.getParameterTypes(), args));
                if (method.getReturnType() != void.class) {
                    System.out.println("<- " + result);
                }
                return;
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " with " + args.size() + " arguments");
    }

    private Object construct(Class<?> type, List<Object> args) throws Exception {
        for (Constructor<?> constructor : type.getConstructors()) {
            if (constructor.getParameterCount() == args.size()) {
                return constructor.newInstance(convert(constructor.getParameterTypes(), args));
            }
        }
        throw new NoSuchMethodException(type.getName() + " constructor with " + args.size() + " arguments");
    }

    private static List<Object> args(JSONArray step, int from) {
        List<Object> args = new ArrayList<>();
        for (int i = from; i < step.length(); i++) {
            args.add(step.isNull(i) ? null : step.opt(i));
        }
        return args;
    }

    private static Object[] convert(Class<?>[] types, List<Object> args) {
        Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++) {
            Object arg = args.get(i);
            Class<?> type = types[i];
            if ("@activity".equals(arg)) {
                values[i] = UnityPlayer.currentActivity;
            } else if (arg instanceof Number && (type == int.class || type == Integer.class)) {
                values[i] = ((Number) arg).intValue();
            } else if (arg instanceof Number && (type == long.class || type == Long.class)) {
                values[i] = ((Number) arg).longValue();
            } else if (arg instanceof Number && (type == float.class || type == Float.class)) {
                values[i] = ((Number) arg).floatValue();
            } else if (arg instanceof Number && (type == double.class || type == Double.class)) {
                values[i] = ((Number) arg).doubleValue();
            } else if (arg != null && type == String.class) {
                values[i] = arg.toString();
            } else {
                values[i] = arg;
            }
        }
        return values;
    }

    /** Lets the main looper and the SDK's background executor finish what is due, then prints. */
    private void settle() {
        Unity.settle();
        report();
    }

    private void report() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        for (; unityMessages < logs.size(); unityMessages++) {
            System.out.println("UnitySendMessage " + logs.get(unityMessages).msg);
        }
        for (Notification notification : shadowOf(notificationManager()).getAllNotifications()) {
            if (shownNotifications.add(notification)) {
                System.out.println("notification " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        for (; toasts < ShadowToast.shownToastCount(); toasts++) {
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
        ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));
        if (vibrator.getEffectId() != 0) {
            System.out.println("vibrate effect " + vibrator.getEffectId());
        } else if (vibrator.getPattern() != null) {
            System.out.println("vibrate pattern " + java.util.Arrays.toString(vibrator.getPattern()) + " repeat " + vibrator.getRepeat());
        } else if (vibrator.isVibrating()) {
            System.out.println("vibrate " + vibrator.getMilliseconds() + " ms");
        } else {
            return;
        }
        ShadowVibrator.reset();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void putExtras(Intent intent, JSONObject extras) {
        if (extras != null) {
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                intent.putExtra(key, extras.optString(key));
            }
        }
    }
}
