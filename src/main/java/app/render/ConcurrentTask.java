package app.render;

import java.util.ArrayList;
import java.util.Iterator;

public final class ConcurrentTask extends TextNode {

    public final ArrayList tasks;
    public final int mode;

    public ConcurrentTask(ArrayList tasks, int mode) {
        super((TextNode) null);
        this.mode = mode;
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
    public final boolean execute() {
        switch (mode) {
            case 0: {
                boolean flag = false;

            i_loop:
                for (int i = 0; i < tasks.size(); i++) {
                    TextNode task = (TextNode) tasks.get(i);
                    if (task == null) {
                        tasks.remove(i--);
                    } else if (task.execute()) {
                        if (task.hasText) {
                            this.setText("Error in task: " + task.hint + ", Error message: " + task.text);
                            tasks.clear();
                            break i_loop;
                        }
                        TextNode next = task.parent;
                        if (next != null) {
                            tasks.add(next);
                        }
                        this.visible = task.visible;
                        tasks.remove(i--);
                    }
                }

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

                            if (Updates.activeTracks.contains(track)) {
                                if (track == null) {
                                    Updates.activeTracks.remove(track);
                                } else {
                                    if (track.filter.activeCount > 0) {
                                        track.filter.activeCount--;
                                    }

                                    if (track.filter.activeCount == 0) {
                                        track.filter.stop();
                                        track.filter.clearRegions();
                                        track.filter.setVolume(0);
                                    }

                                    int trackId = track.trackId;

                                    for (Observer f : (ArrayList<Observer>) Updates.listeners) {
                                        GameClient client = (GameClient) f;
                                        client.onTrackStopped(trackId);
                                    }

                                    Updates.activeTracks.remove(track);
                                }
                            }
                        }
                        return true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        this.setText(ex.getMessage());
                        Updates.activeTracks.clear();
                        return true;
                    }
                }
                return true;
            }
        }
    }
}
