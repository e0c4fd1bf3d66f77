package app.window;

import android.os.Build;
import android.view.WindowManager;

/** Window attributes of the immersive game view. */
public final class WindowUtil {

    /** The game draws into the display cutout area as well (API 28 and later). */
    public static void applyAttributes(WindowManager.LayoutParams attributes) {
        if (Build.VERSION.SDK_INT >= 28) {
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }
}
