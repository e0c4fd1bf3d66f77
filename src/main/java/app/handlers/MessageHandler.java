package app.handlers;

import app.render.Call;

import tasks.CompletionListener;

/**
 * A handler of one kind: 8 is the soft-keyboard listener's handler (KeyboardVisibilityListener
 * reports only while one is set), 9 closes the in-app review flow when its task completes.
 */
public final class MessageHandler implements CompletionListener {

    public final int kind;

    public MessageHandler(int kind) {
        this.kind = kind;
    }

    /** The review's outcome, success or failure, asks nothing more of the game. */
    @Override
    public void onComplete(Call task) {
    }
}
