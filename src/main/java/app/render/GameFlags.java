/*
 * Holds a global boolean switch, enabled, which stays false until some code sets it.
 */
package app.render;

import java.util.HashMap;

public abstract class GameFlags {
    public static boolean enabled;

    static {
        new HashMap<>();
    }
}
