/*
 * Pairs decoding a value from a ByteReader with encoding one into it.
 */
package app.render;

public interface Codec {

   Object decode(ByteReader reader);

   void encode(Object value, ByteReader writer);
}
