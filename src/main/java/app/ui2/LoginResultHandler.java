package app.ui2;

import app.common.ReviewManager;
import app.render.Call;

import com.dralerex.mobile.DralerexActivity;

import tasks.CompletionListener;

/** Launches the review flow once the review request has succeeded; a failed request ends it. */
public final class LoginResultHandler implements CompletionListener {

    public final ReviewManager manager;
    public final DralerexActivity activity;

    public LoginResultHandler(ReviewManager manager, DralerexActivity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onComplete(Call task) {
        if (task.isSuccessful()) {
            manager.launchReviewFlow(activity, task.getResult());
        }
    }
}
