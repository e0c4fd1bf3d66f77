package app.render;

/**
 * Entry describing a widget action: target component, display text, action index and script
 * arguments.
 */
public final class MenuEntry extends LinkedNode {
    public SpriteFrame target;
    public boolean hasTarget;
    public int sceneX;
    public int sceneY;
    public int group;
    public int slotIndex;
    public SpriteFrame secondaryTarget;
    public int type;
    public String text;
    public int action;
    // Values put in for the first two argument markers when the script runs.
    public int valueA;
    public int valueB;
    /**
     * ClientHelper.queueAction assigns the widget's own scriptArgs array here, so both refer to
     * the same array.
     */
    public Object[] params;

    public int priority = 76;
}
