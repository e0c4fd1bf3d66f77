package app.render;

/**
 * A Vorbis mapping from the setup header: the floor and residue of each submap, and the submap
 * the channel uses.
 */
public final class VorbisMapping {
   public int submapCount;
   public int submap;
   public int[] floors;
   public int[] residues;
}
