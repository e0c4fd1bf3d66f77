package app.render;

public class TileData2 {
}
