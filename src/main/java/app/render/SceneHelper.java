/*
 * Holds a static overlays array and looks up a sprite's height in a shared override table.
 */
package app.render;

public abstract class SceneHelper {
    public static ScriptCommands[] overlays;

    static {
        int size;
        // The maxima are computed here but not stored anywhere.
        int maxIndex = 0;
        int maxValue = 0;

        for (ComponentType comp : new ComponentType[] {ComponentType.primary, ComponentType.secondary}) {
            size = comp.index;

            if (size > maxIndex) {
                maxIndex = size;
            }

            size = comp.value;

            if (size > maxValue) {
                maxValue = size;
            }
        }
    }

    public static int heightOf(SpriteFrame sprite) {
        // The key is currentFrame in the high 32 bits plus previousFrame. With no override node,
        // selectedIndex is returned.
        IntNode node = (IntNode) GameClient.overrides.findNode(((long) sprite.currentFrame << 32) + (long) sprite.previousFrame);
        return node != null ? node.value : sprite.selectedIndex;
    }
}
