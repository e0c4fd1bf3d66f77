package app.keyboard;

import app.handlers.MessageHandler;

import android.view.View;

import com.dralerex.mobile.DralerexActivity;

import java.util.HashMap;

/**
 * Global-layout listener that detects whether the soft keyboard is shown
 * and stores the result in {@link DralerexActivity#keyboardVisible}.
 */
public final class KeyboardVisibilityListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {

    public static final HashMap registry = new HashMap<>();

    /** Handler that must be set for changes to be reported. */
    public MessageHandler listener;

    /** View whose visible display frame is measured. */
    public View rootView;

    /** Display density used to convert the hidden height to dp. */
    public float density;

    /** Last reported state, or null before the first report. */
    public Boolean wasOpen;

    public KeyboardVisibilityListener() {
    }

    /**
     * Treats the keyboard as open when more than 150 dp of the root view's
     * height lies outside the visible display frame, and reports the state
     * when it changes or on the first layout.
     */
    @Override
    public final void onGlobalLayout() {
        android.graphics.Rect r  = new android.graphics.Rect();
        android.view.View v      = rootView;
        v.getWindowVisibleDisplayFrame(r);
        // This is the part of the root view's height not covered by the visible frame, in dp so
        // the threshold does not depend on density. For example, a 2400 px root with 1500 px
        // visible at density 3 gives 300 dp, so the keyboard counts as open.
        double d     = (v.getRootView().getHeight() - (r.bottom - r.top)) / density;
        boolean open = d > 150d;

        MessageHandler al = listener;
        // Until a handler is set, nothing is stored and wasOpen stays null, so the first layout
        // after setting it always reports.
        if (al == null) return;

        Boolean prev = wasOpen;
        if ((prev == null) || (open != prev.booleanValue())) {
            wasOpen = Boolean.valueOf(open);
            DralerexActivity.keyboardVisible = open;
        }
    }
}
