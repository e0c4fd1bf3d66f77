package app.render;

public class Definition {
}
