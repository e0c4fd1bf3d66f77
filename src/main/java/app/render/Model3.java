package app.render;

public class Model3 {
}
