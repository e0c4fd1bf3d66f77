package app.anim;

import app.listener.AnimatorAdapter;
import app.ui.NameRecord;

import android.view.View;
import android.view.animation.BaseInterpolator;

import java.util.ArrayList;

/**
 * Group of {@link NameRecord} animations that are started and cancelled
 * together, with a shared duration, interpolator and listener.
 */
public final class AnimationGroup {

    /** Duration applied to every animation; negative keeps each animation's own. */
    public long duration;

    /** Listener set on every animation when {@link #listener} is present. */
    public final AnimatorListener listenerAdapter;

    /** The animations of this group. */
    public final ArrayList views;

    /** Interpolator applied to every animation, if not null. */
    public BaseInterpolator interpolator;

    /** Listener told when the group starts and when all its animations have ended. */
    public AnimatorAdapter listener;

    /** True while the group is running. */
    public boolean started;

    public AnimationGroup() {
        // -1 leaves each animation's own duration in place, because start2 only applies values of
        // 0 or more.
        this.duration = -1L;
        this.listenerAdapter = new AnimatorListener(this);
        this.views = new ArrayList();
    }

    /** Cancels every animation of a running group. */
    public final void cancel() {
        // Cancelling an idle group does nothing; clearing started afterwards lets start2 run
        // again.
        if (!this.started) {
            return;
        }
        ArrayList<NameRecord> views = this.views;
        for (NameRecord youHandle : views) {
            youHandle.cancel();
        }
        this.started = false;
    }

    /**
     * Starts every animation of the group, first applying the group's
     * duration, interpolator and listener where set. Does nothing if the
     * group is already running.
     */
    public final void start2() {
        if (this.started) {
            return;
        }
        ArrayList<NameRecord> views = this.views;
        for (NameRecord youHandle : views) {
            long duration = this.duration;
            if (duration >= 0L) {
                youHandle.setDuration(duration);
            }
            BaseInterpolator interpolator = this.interpolator;
            if (interpolator != null) {
                // A view that is no longer available is skipped rather than failing the start.
                View view = (View) youHandle.view.get();
                if (view != null) {
                    view.animate().setInterpolator(interpolator);
                }
            }
            // The shared counting listener is attached only when a group listener is set. Without
            // one, nothing clears started when the animations end, so only cancel() lets the group
            // start again.
            if (this.listener != null) {
                youHandle.setListener(this.listenerAdapter);
            }
            View view = (View) youHandle.view.get();
            if (view != null) {
                view.animate().start();
            }
        }
        // Set only after every animation of the group has been started.
        this.started = true;
    }
}
