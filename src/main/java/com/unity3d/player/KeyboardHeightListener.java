/*
 * Estimates the on-screen keyboard height. On each global layout pass it compares the window's
 * visible frame with the root view height measured at construction. Callers poll getKeyboardHeight
 * for the latest value.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardHeightListener {
    private final String TAG = "Android_KeyboardHeightListener";

    private Activity activity;
    private View rootView;

    private int screenHeight;
    /**
     * Stays 0 until the listener fires on the first layout pass.
     */
    private int keyboardHeight;

    public KeyboardHeightListener(Activity act) {
        activity = act;
        rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Measured only once. If the root view has not been laid out yet, getHeight returns 0.
        screenHeight = rootView.getRootView().getHeight();

        final ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor registers it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    rootView.getWindowVisibleDisplayFrame(r);
                    // For example, a screenHeight of 2400 and a visible bottom of 1600 give 800.
                    // With no keyboard shown, the difference is near 0.
                    keyboardHeight = screenHeight - r.bottom;
                }
            };

    public int getKeyboardHeight() {
        return keyboardHeight;
    }
}
