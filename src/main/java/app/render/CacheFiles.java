package app.render;

public abstract class CacheFiles {
}
