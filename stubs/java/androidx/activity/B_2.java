// Stand-in for androidx.activity's SystemBarStyle (carried as B_2): the scrims of one system bar.
package androidx.activity;

import kotlin.jvm.functions.Function1;

public final class B_2 {

   public final int lightScrim;
   public final int darkScrim;

   /** Function1 from Resources to Boolean: true while the dark theme is on. */
   public final Function1 detector;

   public B_2(int lightScrim, int darkScrim, Function1 detector) {
      this.lightScrim = lightScrim;
      this.darkScrim = darkScrim;
      this.detector = detector;
   }

   /** The bar colour for the theme; 0 leaves the bar transparent. */
   public int scrim(boolean dark) {
      return dark ? darkScrim : lightScrim;
   }
}
