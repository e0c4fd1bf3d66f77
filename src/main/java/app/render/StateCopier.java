/*
 * Holds a fixed x and y pair; apply copies the size, the animation ids and the rotation of a
 * widget's definition onto the widget's own fields.
 */
package app.render;

public final class StateCopier {
    public final int x;
    public final int y;

    public StateCopier(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * widget.definition must not be null; the values are copied once, so a later change to the
     * definition needs another call.
     */
    public static void apply(WidgetNode widget) {
        ObjectDefinition def = widget.definition;

        widget.loginStage = def.size;
        widget.lastWorldId = def.idleAnimation;
        widget.nextWorldId = def.turnLeftAnimation;
        widget.selectedWorld = def.turnRightAnimation;
        widget.pendingWorld = def.walkAnimation;
        widget.worldLoadState = def.walkBackAnimation;
        widget.worldPingState = def.walkLeftAnimation;
        widget.worldCount = def.walkRightAnimation;
        widget.maxWorldCount = def.runAnimation;
        widget.currentWorld = def.runBackAnimation;
        widget.currentPlayerCount = def.runLeftAnimation;
        widget.currentWorldType = def.runRightAnimation;
        widget.currentWorldFlags = def.crawlAnimation;
        widget.currentWorldRegion = def.crawlBackAnimation;
        widget.currentWorldSlot = def.crawlLeftAnimation;
        widget.currentWorldLocation = def.crawlRightAnimation;
        widget.scriptStackLimit = def.rotation;
    }
}
