package app.render;

public class Effects {
}
