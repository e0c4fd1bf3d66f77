package app.anim;

import app.listener.AnimatorAdapter;
import app.ui.AnimationCallback;
import app.widget.ViewHolder;

import android.view.View;

/**
 * Animation listener with two modes.
 *
 * <ul>
 *   <li>Mode 0 belongs to an {@link AnimationGroup}: it reports the start
 *       once and reports the end when every animation of the group has
 *       ended.</li>
 *   <li>Mode 1 belongs to a {@link ViewHolder}: it shows the view on start
 *       and applies a stored visibility on end unless the animation was
 *       cancelled.</li>
 * </ul>
 */
public final class AnimatorListener extends AnimatorAdapter {

    /** Listener mode: 0 for a group, 1 for a view holder. */
    public final int kind;

    /** The {@link AnimationGroup} (mode 0) or {@link ViewHolder} (mode 1). */
    public final Object target;

    /** Mode 0: the start has been reported. Mode 1: the animation was cancelled. */
    public boolean ended;

    /**
     * Mode 0: number of the group's animations that have ended.
     * Mode 1: visibility applied to the view when the animation ends.
     */
    public int value;

    /** Creates a listener that reports to the given group. */
    public AnimatorListener(AnimationGroup group) {
        kind = 0;
        target = group;
        ended = false;
        value = 0;
    }

    /** Creates a listener that sets the holder's view to {@code visibility} on end. */
    public AnimatorListener(ViewHolder group, int visibility) {
        kind = 1;
        target = group;
        value = visibility;
        ended = false;
    }

    /**
     * Mode 0: reports the start to the group's listener the first time.
     * Mode 1: makes the view visible.
     */
    @Override
    public final void onAnimationStart() {
        switch (kind) {
            case 0: {
                AnimatorListener self = this;
                // Only the first start of a run is reported, however many of the group's
                // animations start; the flag is cleared again once all of them have ended.
                if (!self.ended) {
                    self.ended = true;
                    AnimationCallback callback = ((AnimationGroup)self.target).listener;
                    if (callback != null) {
                        callback.onAnimationStart();
                    }
                }
                return;
            }
            // Any mode other than 0 is handled as a view holder.
            default: {
                ((ViewHolder)this.target).view.setVisibility(View.VISIBLE);
                return;
            }
        }
    }

    /**
     * Mode 0: counts the ended animation; once all of the group's animations
     * have ended, reports the end to the group's listener and resets the
     * group's state. Mode 1: applies the stored visibility unless cancelled.
     */
    @Override
    public final void onAnimationEnd() {
        switch (kind) {
            case 0: {
                AnimatorListener self = this;
                // One listener is shared by all the group's animations, so this counts ends across
                // the whole group. With three views, the end is reported on the third call.
                int finished = ++self.value;
                AnimationGroup group = (AnimationGroup) self.target;
                if (finished == group.views.size()) {
                    AnimationCallback callback = group.listener;
                    if (callback != null) {
                        callback.onAnimationEnd();
                    }
                    // Resetting the count, the start flag and the group's started flag lets the
                    // group be started and reported again.
                    self.value = 0;
                    self.ended = false;
                    group.started = false;
                }
                break;
            }
            default: {
                AnimatorListener self = this;
                // A cancelled animation keeps whatever visibility the view has. The flag is never
                // cleared, so once cancelled this listener never applies the visibility again.
                if (!self.ended) {
                    ((ViewHolder)self.target).view.setVisibility(self.value);
                }
                break;
            }
        }
    }

    /**
     * Mode 0: does nothing. Mode 1: marks the animation as cancelled so that
     * {@link #onAnimationEnd()} leaves the visibility unchanged.
     */
    @Override
    public void onAnimationCancel() {
        switch (kind) {
            case 1: {
                // Only mode 1 records a cancel; a cancelled group animation still counts toward
                // the group's end in onAnimationEnd.
                this.ended = true;
                return;
            }
            default: {
                return;
            }
        }
    }
}
