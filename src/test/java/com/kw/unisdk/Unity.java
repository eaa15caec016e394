/*
 * Launching, settling and message queries work together. Launch creates the activity and replays
 * the app's creation step. Settle pumps the main looper and counts background tasks until both are
 * quiet. The readers split the log entries tagged "Unity" into object, method and payload. Queries
 * only see what earlier settles let through, so tests settle before they assert.
 */
package com.kw.unisdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.kw.unisdk.servicebasic.misc.UniExecutors;
import com.kw.unisdk.servicebasic.open.UniServiceApi;
import com.unity3d.player.CustomActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's side in tests: launches the main activity as Android does, lets the main looper and
 * the SDK's background work run, and reads what Unity received.
 */
public final class Unity {
    private Unity() {
    }

    /**
     * The app registers its activity callbacks on the first Application of the process only, and
     * Robolectric makes a new one for each test: a later test's main activity is handed to the same
     * step that those callbacks run.
     */
    public static ActivityController<CustomActivity> launch(Intent intent) {
        // setup() drives the activity through create, start and resume before the SDK hook runs.
        ActivityController<CustomActivity> controller = Robolectric.buildActivity(CustomActivity.class, intent).setup();
        mainActivityCreated(controller.get());
        // Settles so that work posted by the creation step is done before the caller continues.
        settle();
        return controller;
    }

    /** What the app's activity callbacks do when a main activity is created. */
    public static void mainActivityCreated(Activity activity) {
        try {
            Method created = UniServiceApi.class.getDeclaredMethod("onMainActivityCreate", Activity.class);
            created.setAccessible(true);
            // The method is static and private, which is why the receiver is null and
            // setAccessible is needed; any reflective failure becomes an unchecked exception that
            // fails the test.
            created.invoke(null, activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ActivityController<CustomActivity> launch() {
        return launch(new Intent());
    }

    /** The SDK's background executor, counting the tasks handed to it that have not ended. */
    private static final class Counting implements Executor {
        final Executor executor;
        final AtomicInteger pending = new AtomicInteger();

        Counting(Executor executor) {
            this.executor = executor;
        }

        @Override
        public void execute(Runnable command) {
            // The task is counted before it is handed off, so settle can never see zero between
            // submission and start.
            pending.incrementAndGet();
            executor.execute(() -> {
                try {
                    command.run();
                } finally {
                    pending.decrementAndGet();
                }
            });
        }
    }

    /** Lets the main looper and the SDK's background executor finish what is due. */
    public static void settle() {
        try {
            Field field = UniExecutors.class.getDeclaredField("bgExecutor");
            field.setAccessible(true);
            Object executor = field.get(UniExecutors.getInstance());
            // The executor is wrapped only once, and later calls find the wrapper and reuse its
            // count. Only tasks handed over after the first settle are counted.
            if (!(executor instanceof Counting)) {
                executor = new Counting((Executor) executor);
                field.set(UniExecutors.getInstance(), executor);
            }
            AtomicInteger pending = ((Counting) executor).pending;
            // Runs at most 2000 rounds of 5 ms, about ten seconds, then returns without failing
            // even if work remains.
            for (int i = 0; i < 2000; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                // Both checks are needed because a background task may post to the main looper,
                // and a main task may start background work.
                if (pending.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                    return;
                }
                Thread.sleep(5);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void advance(long millis) {
        // Moving the clock runs delayed main-looper tasks, such as retry timers, and settle then
        // finishes the work they start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** Every message Unity received so far, each "object method payload". */
    public static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The methods through which Unity's object heard of the ad unit, in order. */
    public static List<String> events(String object, String adUnitId) {
        List<String> events = new ArrayList<>();
        for (String message : messages()) {
            // The limit of 3 keeps spaces inside the payload, so "applovin OnAdLoaded {...}"
            // splits into the object, the method and the whole JSON. Every message needs all three
            // parts.
            String[] parts = message.split(" ", 3);
            // The match is on raw text including the closing quote, so unit "placer" does not
            // match "placer-extra". The payload must have no space around the colon.
            if (parts[0].equals(object) && parts[2].contains("\"adUnitId\":\"" + adUnitId + "\"")) {
                events.add(parts[1]);
            }
        }
        return events;
    }

    /** The newest payload that Unity's object received through the method for the ad unit, or null. */
    public static JSONObject lastPayload(String object, String method, String adUnitId) throws JSONException {
        List<String> payloads = received(object, method);
        for (int i = payloads.size() - 1; i >= 0; i--) {
            JSONObject payload = new JSONObject(payloads.get(i));
            // optString gives "" for a missing key, so a payload without adUnitId matches the
            // empty unit id.
            if (payload.optString("adUnitId").equals(adUnitId)) {
                return payload;
            }
        }
        return null;
    }

    /** The first view of the type in the tree, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        return find(root, type, view -> true);
    }

    /** The first view of the type in the tree that matches, or null. */
    public static <T extends View> T find(View root, Class<T> type, Predicate<T> matches) {
        // The search is depth-first and pre-order: the root is tested before its children, and the
        // first match in child order is returned.
        if (type.isInstance(root) && matches.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The payloads that Unity's object received through the method, in order. */
    public static List<String> received(String object, String method) {
        List<String> payloads = new ArrayList<>();
        // The trailing space stops one method name from matching a longer one that starts with it,
        // and substring then leaves just the payload.
        String prefix = object + " " + method + " ";
        for (String message : messages()) {
            if (message.startsWith(prefix)) {
                payloads.add(message.substring(prefix.length()));
            }
        }
        return payloads;
    }
}
