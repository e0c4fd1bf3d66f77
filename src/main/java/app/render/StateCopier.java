package app.render;

public final class StateCopier {
    public final int x;
    public final int y;

    public StateCopier(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Overwrites the widget's fields with the definition's values, replacing any per-widget
     * changes. A null definition throws.
     */
    public static void copyState(WidgetNode widget) {
        ObjectDefinition def = widget.definition;

        widget.flagsA = def.flagsA;
        widget.flagsB = def.flagsB;
        widget.sizeA = def.sizeA;
        widget.sizeB = def.sizeB;
        widget.sizeC = def.sizeC;
        widget.sizeD = def.sizeD;
        widget.offsetA = def.offsetA;
        widget.offsetB = def.offsetB;
        widget.offsetC = def.offsetC;
        widget.valueA = def.valueA;
        widget.valueB = def.valueB;
        widget.valueC = def.valueC;
        widget.valueD = def.valueD;
        widget.valueE = def.valueE;
        widget.valueF = def.valueF;
        widget.valueG = def.valueG;
        widget.valueH = def.valueH;
    }
}
