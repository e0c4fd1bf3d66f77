package app.ui2;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.dralerex.mobile.DralerexActivity;

/** Resets the activity's view when the display's rotation changes. */
public final class RotationListener extends OrientationEventListener {

    public final DralerexActivity activity;
    public final WindowManager windowManager;

    /** The last rotation seen; -1 before the first report. */
    public int rotation = -1;

    public RotationListener(Context context, DralerexActivity activity, WindowManager windowManager) {
        super(context);
        this.activity = activity;
        this.windowManager = windowManager;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // The sensor reports every small tilt; only a change of the display's rotation matters.
        int current = windowManager.getDefaultDisplay().getRotation();
        if (current != rotation) {
            rotation = current;
            activity.postReset();
        }
    }
}
