package app.render;

/**
 * A map element that shows a sprite chosen through its definition.
 */
public final class TileView extends MapElement {

    public static UserPreferences preferences;

    /**
     * The sprite created by the factory.
     */
    public MapLabel sprite;

    /**
     * The factory used for creating the sprite.
     */
    public final MapTileRenderer factory;

    /**
     * The id of the definition this element shows.
     */
    public final int kind;

    /**
     * The sprite id taken from the definition.
     */
    public int index;

    /**
     * The raster width (0 without a raster).
     */
    public int width;

    /**
     * The raster height (0 without a raster).
     */
    public int height;

    /**
     * @param position The element position.
     * @param size     The element size.
     * @param data     The id of the definition to show.
     * @param factory  The factory used to create sprites.
     */
    public TileView(
        PackedPosition position,
        PackedPosition size,
        int data,
        MapTileRenderer factory
    ) {
        super(position, size);

        // Both fields are set before init, which reads them.
        this.kind = data;
        this.factory = factory;
        init();
    }

    public static void setLevel(int level) {
        GameClient.layoutMode = level;
    }

    /**
     * @return The sprite id.
     */
    @Override
    public final int getKey() {
        return this.index;
    }

    /**
     * @return The stored raster height.
     */
    @Override
    public final int getWidth() {
        return this.height;
    }

    /**
     * @return The stored raster width.
     */
    @Override
    public final int getHeight() {
        return this.width;
    }

    /**
     * Obtains the sprite to render.
     *
     * @return The sprite.
     */
    @Override
    public final MapLabel getOutline() {
        return this.sprite;
    }

    /**
     * Initialises the element properties and components.
     */
    public final void init() {
        //  Select the sprite to render from the element's definition.
        this.index = MapZone2.loadDefinition(this.kind).resolveChild().mapIconId;

        // The sprite comes from the factory, built from the entry for the definition's sprite id.
        this.sprite = this.factory.createLabelStyle(ScriptOps2.getOrCreateDef(this.index));

        // Width and height are taken from that same entry's raster.
        Raster raster = ScriptOps2.getOrCreateDef(this.index).getSprite();
        // Without a raster both sizes are 0.
        if (raster != null) {
            this.width = raster.width;
            this.height = raster.height;
        } else {
            this.width = 0;
            this.height = 0;
        }

    }
}
