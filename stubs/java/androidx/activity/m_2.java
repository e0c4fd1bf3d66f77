// Stand-in for androidx.activity's default edge-to-edge scrim colours (carried as m_2).
package androidx.activity;

import android.graphics.Color;

public final class m_2 {

   /** Scrim behind the navigation bar in light mode: mostly opaque white. */
   public static final int a = Color.argb(0xe6, 0xff, 0xff, 0xff);

   /** Scrim behind the navigation bar in dark mode: half-transparent dark grey. */
   public static final int b = Color.argb(0x80, 0x1b, 0x1b, 0x1b);
}
