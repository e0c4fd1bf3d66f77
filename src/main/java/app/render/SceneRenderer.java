package app.render;

public class SceneRenderer {
}
