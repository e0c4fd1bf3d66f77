package app.render;

import java.util.ArrayList;

/**
 * Listeners registered with the client; the reset forgets them.
 */
public final class Listeners {
   public static final ArrayList list = new ArrayList();
}
