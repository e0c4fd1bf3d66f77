package app.render;

public class CacheFileNames {
}
