package app.ui2;

import android.view.ScaleGestureDetector;

import com.dralerex.mobile.DralerexActivity;

/**
 * Pinch gestures: scrolling is locked while two fingers are down, and a pinch that closes sets
 * the activity's zoomingOut until the fingers lift.
 */
public final class ZoomListener implements ScaleGestureDetector.OnScaleGestureListener {

    public final DralerexActivity activity;

    public ZoomListener(DralerexActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        DralerexActivity.scrollLocked = true;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        DralerexActivity.zoomingOut = detector.getScaleFactor() < 1.0f;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        DralerexActivity.scrollLocked = false;
        DralerexActivity.zoomingOut = false;
    }
}
