package app.render;

public interface Scene {

   void setClipper(WorldMapArea area);

   boolean isInside(int x, int y, int z);

   boolean isVisible(int x, int y);

   void writeTo(PacketBuffer buffer);

   PackedPosition getTile(int x, int y);

   int[] getFaceIndices(int x, int y, int z);
}
