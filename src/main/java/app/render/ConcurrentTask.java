/*
 * Runs a list of sub-tasks as one task and reports through isReady when the group is done; the
 * mode picks both the hint and the branch isReady takes. In mode 0 each poll checks every TextNode
 * in the list, drops finished ones, appends each finished task's parent as a follow-up, and fails
 * the group with an error text if a finished task carries text. In any other mode the list holds
 * MusicTrack entries, and one poll stops each that is still active.
 */
package app.render;

import java.util.ArrayList;
import java.util.Iterator;

public final class ConcurrentTask extends TextNode {

    public final ArrayList tasks;
    public final int mode;

    public ConcurrentTask(ArrayList tasks, int mode) {
        super((TextNode) null);
        this.mode = mode;
        // Mode 1 is labelled a clear request and every other mode a MIDI task; the hint appears in
        // the error text isReady builds.
        switch (mode) {
            case 1:
                hint = "ClearRequestTask";
                this.tasks = tasks;
                return;
            default:
                this.tasks = tasks;
                hint = "ConcurrentMidiTask";
                return;
        }
    }

    @Override
    public final boolean isReady() {
        switch (mode) {
            case 0: {
                boolean flag = false;

            i_loop:
                for (int i = 0; i < tasks.size(); i++) {
                    TextNode task = (TextNode) tasks.get(i);
                    if (task == null) {
                        // Stepping i back keeps the loop from skipping the element that slides
                        // into the removed slot.
                        tasks.remove(i--);
                    } else if (task.isReady()) {
                        if (task.hasText) {
                            this.setText("Error in task: " + task.hint + ", Error message: " + task.text);
                            tasks.clear();
                            break i_loop;
                        }
                        // Since size() is re-read on every pass, the appended follow-up is checked
                        // in this same poll.
                        TextNode next = task.parent;
                        if (next != null) {
                            tasks.add(next);
                        }
                        // The last task to finish in a poll decides the group's visible flag.
                        this.visible = task.visible;
                        tasks.remove(i--);
                    }
                }

                // Also true after an error, because that branch empties the list.
                if (tasks.isEmpty()) {
                    return true;
                } else {
                    return flag;
                }
            }

            default: {
                if (!tasks.isEmpty()) {
                    Iterator it = tasks.iterator();

                    try {
                        while (it.hasNext()) {
                            MusicTrack track = (MusicTrack) it.next();

                            // Tracks already removed from activeSlots are skipped, so a track
                            // listed twice is stopped once.
                            if (CacheRegistry2.activeSlots.contains(track)) {
                                if (track == null) {
                                    CacheRegistry2.activeSlots.remove(track);
                                } else {
                                    // activeCount is decremented but never below zero, and the
                                    // filter is stopped, cleared and muted only once it reaches
                                    // zero.
                                    if (track.filter.activeCount > 0) {
                                        track.filter.activeCount--;
                                    }

                                    if (track.filter.activeCount == 0) {
                                        track.filter.stop();
                                        track.filter.clearRegions();
                                        track.filter.setVolume(0);
                                    }

                                    int trackId = track.trackId;

                                    for (Observer f : (ArrayList<Observer>) CacheRegistry2.listeners) {
                                        GameClient client = (GameClient) f;
                                        client.onTrackStopped(trackId);
                                    }

                                    CacheRegistry2.activeSlots.remove(track);
                                }
                            }
                        }
                        return true;
                    } catch (Exception ex) {
                        // A failure is printed, its message becomes this task's text, every active
                        // slot is dropped, and the task still reports ready.
                        ex.printStackTrace();
                        this.setText(ex.getMessage());
                        CacheRegistry2.activeSlots.clear();
                        return true;
                    }
                }
                // An empty list is ready at once.
                return true;
            }
        }
    }
}
