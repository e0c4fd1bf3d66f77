package app.render;

public class AnimatedModel {
}
