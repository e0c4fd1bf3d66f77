package app.render;

/** Told by the game shell about the running client; nothing implements it in this build. */
public interface ShellCallback {
}
