package app.render;

/**
 * One sounding MIDI note: its channel and key, the patch and sample it plays, its oscillator, and
 * the envelope/vibrato/glide state the synthesizer steps once per tick.
 */
public final class Voice extends LinkNode {
   /** ids found by the last entity-name search, sorted with the names */
   public static short[] matchIndices;

   public int channel;
   public ModelLoader loader;
   public SampleBuffer sample;
   public TextBuffer envelope;
   public Oscillator osc;
   public int noteIndex;
   public int groupSlot;
   public int velocity;
   public int keyRange;
   public int pitchOffset;
   /** glide start pitch and its remaining weight (4096 = all of it) */
   public int rate;
   public int rateScale;
   public int age;
   public int ageSum;
   public int phaseA;
   public int phaseB;
   public int indexB;
   public int indexC;
   /** -1 while the key is held; counts up once released */
   public int releasePhase;
   /** negative while the channel's retrigger (flag 4) applies to this voice */
   public int stepCount = -1;
   /** samples left until the synthesizer's next per-voice tick */
   public int tickBudget;
   /** 20-bit retrigger phase */
   public int fraction;
}
