/*
 * Enumerates sort modes with numeric codes. It also sorts SceneHelper.overlays in place with a
 * recursive quicksort, ordering by a primary column and breaking ties with an optional secondary
 * column.
 */
package app.render;

public enum SortMode implements CodedEnum {

   byName(0),
   byLevel(1),
   byCombat(2),
   byTotal(3),
   byNone(4);

   public static boolean sorted;
   public final int id;

   private SortMode(int id) {
      this.id = id;
   }

   @Override
   public final int getCode() {
      return this.id;
   }

   /**
    * low and high are inclusive indices; a range with fewer than two elements returns at once.
    */
   public static void quickSort(int low, int high, int primaryColumn, boolean primaryDescending, int secondaryColumn, boolean secondaryDescending) {
      if(low < high) {
         // The middle element is swapped to the end as the pivot; for example, low 0 and high 4
         // pick index 2.
         int middle = (low + high) / 2;
         ScriptCommands pivot = SceneHelper.overlays[middle];
         SceneHelper.overlays[middle] = SceneHelper.overlays[high];
         SceneHelper.overlays[high] = pivot;
         int store = low;

         int index;
         for(index = low; index < high; ++index) {
            ScriptCommands current = SceneHelper.overlays[index];
            int order = SortColumn.compareBySort(current, pivot, primaryColumn, primaryDescending);
            // A primary tie falls through to the secondary column, or counts as equal when
            // secondaryColumn is -1. Each result is negated when its column is descending.
            if(order != 0) {
               if(primaryDescending) {
                  order = -order;
               }
            } else if(secondaryColumn == -1) {
               order = 0;
            } else {
               order = SortColumn.compareBySort(current, pivot, secondaryColumn, secondaryDescending);
               if(secondaryDescending) {
                  order = -order;
               }
            }

            // Elements that order at or before the pivot are packed to the front, so store ends at
            // the pivot's final index.
            if(order <= 0) {
               ScriptCommands swap = SceneHelper.overlays[index];
               SceneHelper.overlays[index] = SceneHelper.overlays[store];
               SceneHelper.overlays[store] = swap;
               ++store;
            }
         }

         // Moves the pivot into place, then sorts each side without it.
         SceneHelper.overlays[high] = SceneHelper.overlays[store];
         SceneHelper.overlays[store] = pivot;
         quickSort(low, store - 1, primaryColumn, primaryDescending, secondaryColumn, secondaryDescending);
         quickSort(store + 1, high, primaryColumn, primaryDescending, secondaryColumn, secondaryDescending);
      }
   }
}
