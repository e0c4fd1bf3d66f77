package app.render;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * One reflection check from the server: per entry a kind (0 read field, 1 write field, 2 field
 * modifiers, 3 invoke method, 4 method modifiers), the resolved member and a load error code.
 */
public final class ReflectionEntries extends LinkNode {
   public int count;
   public int signature;
   public int[] kinds;
   public int[] errors;
   public Field[] fields;
   public int[] offsets;
   public Method[] methods;
   public byte[][][] bytes;
}
