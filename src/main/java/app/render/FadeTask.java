/*
 * Fades a music track's gain in or out, one increment per call to isReady. isReady returns false
 * while the gain is still moving and true once it is done or cannot run. The constructors choose
 * the track from CacheRegistry2's pending queue or active slots and set the step count, and the
 * mode decides the direction. The class also has three static helpers that do not touch the fade
 * state. loadEntry decodes an opcode stream from the script archive into a cached ScriptState.
 * blurAt takes a weighted 3x3 average, and selectUnit records a tile selection in client-wide
 * fields.
 */
package app.render;

/**
 * A task that fades the volume of a music track in or out, one step per run.
 */
public final class FadeTask extends TextNode {

    public static ModelSprite sprite;
    /**
     * The track whose volume is faded.
     */
    public MusicTrack target = null;

    /**
     * Number of steps the fade takes; 0 changes the volume in a single step.
     */
    public int step;

    /**
     * 0 for a fade-in task, 1 for a fade-out task.
     */
    public final int mode;

    /**
     * The constructor for fading in a track.
     *
     * @param index     The index of the track in its list.
     * @param step      The number of fade steps.
     * @param isPending Whether to take the track from the pending queue or the active list.
     */
    public FadeTask(int index, int step, boolean isPending) {
        // A fade-in task passes no peer to its parent.
        super(null);
        this.mode = 0;
        // Step stays 0 and target stays null when index is negative, so isReady then returns true
        // on its first call.
        this.step = 0;
        this.hint = "FadeInTask";

        if (index >= 0) {
            // The pending queue is used only when isPending is set and index is within its size.
            // The active slots are used only when isPending is clear and index is within theirs.
            // An out-of-range index leaves target null, but step is still stored.
            if (!isPending || index >= CacheRegistry2.pendingQueue.size()) {
                if (!isPending && index < CacheRegistry2.activeSlots.size()) {
                    this.target = (MusicTrack) CacheRegistry2.activeSlots.get(index);
                }
            } else {
                this.target = (MusicTrack) CacheRegistry2.pendingQueue.get(index);
            }

            this.step = step;
        }
    }

    /**
     * The constructor for fading out the first active track.
     *
     * @param defaultPeer The task passed to the parent.
     * @param step        The number of fade steps.
     */
    public FadeTask(ConcurrentTask defaultPeer, int step) {
        super(defaultPeer);
        this.mode = 1;
        this.step = 0;
        this.hint = "FadeOutTask";
        // An empty active list leaves target null, so this fade-out ends on its first isReady
        // call.
        if (CacheRegistry2.activeSlots.size() > 0) {
            this.target = (MusicTrack) CacheRegistry2.activeSlots.get(0);
        }

        this.step = step;
    }

    /**
     * Loads the entry with the given id from the script archive, caching it by id.
     */
    public static ScriptState loadEntry(int id) {
        // The cache is keyed by the id widened to long, which matches the key used by put below.
        ScriptState entry = (ScriptState) ScriptState.scratchCache.get((long) id);
        if (entry != null) {
            return entry;
        } else {
            // Missing data still produces an empty ScriptState, and that empty entry is cached
            // like any other.
            byte[] data = ScriptState.scriptArchive.getFileDecoded(39, id, null);
            entry = new ScriptState();
            if (data != null) {
                PacketBuffer buf = new PacketBuffer(data);

                // Opcode 0 ends the stream and opcode 1 carries the stacks. Any other opcode byte
                // is read and skipped with no payload.
                readLoop:
                while (true) {
                    while (true) {
                        int opcode = buf.readUnsignedByte();
                        if (opcode == 0) {
                            break readLoop;
                        }

                        if (opcode == 1) {
                            opcode = buf.readUnsignedByte();
                            if (entry.intStacks == null) {
                                // The count byte after opcode 1 sizes the array only the first
                                // time. A later opcode 1 writes into the existing array.
                                entry.intStacks = new int[opcode][];
                            }

                            while ((opcode = buf.readUnsignedByte()) != 255) {
                                // The low seven bits give the slot and the high bit says object
                                // rows follow; for example byte 0x83 means slot 3 with objects.
                                int slot = opcode & 127;
                                boolean hasObjects = (opcode & 128) != 0;
                                int length = buf.readUnsignedByte();
                                int[] codes = new int[length];

                                for (int i = 0; i < length; ++i) {
                                    codes[i] = buf.readSmartUnsigned();
                                }

                                entry.intStacks[slot] = codes;
                                if (hasObjects) {
                                    if (entry.objectStacks == null) {
                                        // The object array gets the same number of slots as the
                                        // int array, so one slot index addresses both.
                                        entry.objectStacks = new Object[entry.intStacks.length][];
                                    }

                                    int rows = buf.readSmartUnsigned();
                                    // Objects are stored row by row. With length 2 and 3 rows
                                    // there are 6 objects, and row 1, column 0 sits at index 2.
                                    Object[] objects = new Object[length * rows];

                                    for (int row = 0; row < rows; ++row) {
                                        for (int column = 0; column < length; ++column) {
                                            // Each column's code selects the codec, and every
                                            // decode consumes bytes from the same buffer, so the
                                            // order of reads matters.
                                            objects[length * row + column] = ModeResolver.fromCode(codes[column]).codec.decode(buf);
                                        }
                                    }

                                    entry.objectStacks[slot] = objects;
                                }
                            }
                        }
                    }
                }
            }

            ScriptState.scratchCache.put(entry, (long) id);
            return entry;
        }
    }

    /**
     * Smooths the value at (x, y) with a weighted 3x3 average of its neighbours.
     */
    public static final int blurAt(int x, int y) {
        // Each group is summed before its integer division, so rounding happens once per group.
        // The weights 1/4, 4/8 and 4/16 add to 1: if all nine values are 16, the result is 4 + 8 +
        // 4 = 16.
        int corners = 0;
        corners += WidgetNode.hashBits(x - 1, y - 1);
        corners += WidgetNode.hashBits(x + 1, y - 1);
        corners += WidgetNode.hashBits(x - 1, y + 1);
        corners += WidgetNode.hashBits(x + 1, y + 1);
        int sides = 0;
        sides += WidgetNode.hashBits(x - 1, y);
        sides += WidgetNode.hashBits(x + 1, y);
        sides += WidgetNode.hashBits(x, y - 1);
        sides += WidgetNode.hashBits(x, y + 1);
        int center = WidgetNode.hashBits(x, y);
        return center / 4 + (sides / 8 + corners / 16);
    }

    public static void selectUnit(int x, int y, int level, int cursorMode) {
        // If this component has a layer cache, it is wrapped in a MenuEntry and passed to the
        // handler.
        SpriteFrame frame = World.interfaceLoader.getChildComponent(x, y);
        if (frame != null) {
            Object[] layers = frame.layerCache;
            if (layers != null) {
                MenuEntry entry = new MenuEntry();
                entry.target = frame;
                entry.params = layers;
                WorkerTask2.invokeHandler(entry, 500000, 475000);
            }
        }

        // These fields are written whether or not a component was found.
        GameClient.cursorMode = cursorMode;
        GameClient.selectionActive = true;
        CacheFileNames.tileX = x;
        GameClient.selectedTileY = y;
        Config.debugLevel = level;
        Renderer.markDirty(frame);
    }

    /**
     * Advances the fade by one step.
     *
     * @return Whether the fade has finished or cannot run.
     */
    @Override
    public final boolean isReady() {
        // true is the result whenever no step is taken, including when there is no track or no
        // synthesizer.
        boolean done = true;
        MusicTrack track;
        Synthesizer synth;
        float fadeOutStep;
        float fadeInStep;
        switch (this.mode) {
            case 0:
                track = this.target;
                if (track != null) {
                    synth = track.filter;
                    if (synth != null) {
                        // The track is marked muted while the fade runs, and the mark is cleared
                        // once the fade stops.
                        track.muted = true;

                        try {
                            // Fading in continues only while the gain is below the target volume
                            // and the synthesizer is still playing.
                            if (track.gain < (float) track.volume && synth.isPlaying()) {
                                // A step count of 0 gives an increment of 0, and the branch below
                                // then adds the whole volume at once.
                                if (this.step == 0) {
                                    fadeInStep = this.step;
                                } else {
                                    // The increment is the volume divided by the step count. With
                                    // volume 100 and 4 steps, each call adds 25.
                                    fadeInStep = (float) track.volume / (float) this.step;
                                }

                                if (fadeInStep == 0.0F) {
                                    track.gain = track.gain + track.volume;
                                } else {
                                    track.gain = track.gain + fadeInStep;
                                }

                                // Clamping stops an overshoot. With volume 100, 4 steps and a
                                // start of 10, the gain goes 35, 60, 85, then 110, which is cut to
                                // 100.
                                if (track.gain > (float) track.volume) {
                                    track.gain = track.volume;
                                }

                                // The synthesizer takes an integer, so the gain is truncated here
                                // while the float keeps its fraction for the next step.
                                synth.setVolume((int) track.gain);
                                return false;
                            }
                        } catch (Exception e) {
                            // The exception message becomes this task's text and the task reports
                            // itself finished.
                            this.setText(e.getMessage());
                            return done;
                        }

                        track.muted = false;
                    }
                }

                return done;
            // Every mode other than 0 fades out; only the second constructor sets mode 1.
            default:
                track = this.target;
                if (track != null) {
                    synth = track.filter;
                    if (synth != null) {
                        track.muted = true;

                        try {
                            if (track.gain > 0.0F && synth.isPlaying()) {
                                if (this.step == 0) {
                                    fadeOutStep = this.step;
                                } else {
                                    // The increment comes from the full volume, not the current
                                    // gain, so a fade-out from full volume takes about step calls.
                                    fadeOutStep = (float) track.volume / (float) this.step;
                                }

                                if (fadeOutStep == 0.0F) {
                                    track.gain = track.gain - track.volume;
                                } else {
                                    track.gain = track.gain - fadeOutStep;
                                }

                                // The gain is clamped at zero so that the last decrement cannot
                                // make it negative.
                                if (track.gain < 0.0F) {
                                    track.gain = 0.0F;
                                }

                                synth.setVolume((int) track.gain);
                                return false;
                            }
                        } catch (Exception e) {
                            this.setText(e.getMessage());
                            return done;
                        }

                        track.muted = false;
                    }
                }

                return done;
        }
    }
}
