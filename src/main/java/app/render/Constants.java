package app.render;

public class Constants {
}
