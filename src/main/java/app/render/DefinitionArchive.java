package app.render;

public class DefinitionArchive {
}
