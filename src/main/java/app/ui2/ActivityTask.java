package app.ui2;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.dralerex.mobile.DralerexActivity;

/**
 * View work the activity posts to the UI thread: 0 resets the touch scale to the display, 1 shows
 * the frame bitmap in the image view, 2 redraws the image view.
 */
public final class ActivityTask implements Runnable {

    public final DralerexActivity activity;
    public final int kind;

    public ActivityTask(DralerexActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // The frame is stretched over the whole display, so screen pixels per game pixel
                // follow the display's current size.
                DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                activity.scaleX = (double) metrics.widthPixels / activity.width;
                activity.scaleY = (double) metrics.heightPixels / activity.height;
                return;
            }
            case 1:
                activity.imageView.setImageBitmap(activity.frameBitmap);
                return;
            default:
                activity.imageView.invalidate();
                return;
        }
    }
}
