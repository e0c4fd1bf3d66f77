package app.render;

public class ItemDefinition {
}
