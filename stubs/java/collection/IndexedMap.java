// Stand-in for androidx collection's SimpleArrayMap (package collection): a map whose entries can
// also be reached by index; hands on to the platform's ArrayMap.
package collection;

import android.util.ArrayMap;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

public class IndexedMap extends AbstractMap<Object, Object> {

   private final ArrayMap<Object, Object> map;

   public IndexedMap(int capacity) {
      map = new ArrayMap<>(capacity);
   }

   @Override
   public Set<Map.Entry<Object, Object>> entrySet() {
      return map.entrySet();
   }

   @Override
   public Object get(Object key) {
      return map.get(key);
   }

   @Override
   public Object put(Object key, Object value) {
      return map.put(key, value);
   }

   @Override
   public Object remove(Object key) {
      return map.remove(key);
   }

   /** The index of the key, or a negative value when it is absent. */
   public int indexOfKey(Object key) {
      return map.indexOfKey(key);
   }

   public Object valueAt(int index) {
      return map.valueAt(index);
   }

   public Object removeAt(int index) {
      return map.removeAt(index);
   }
}
