package app.render;

public class RegionLoader2 {
}
