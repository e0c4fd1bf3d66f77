package app.render;

/**
 * A var's stored value in a var list (NodeList.values by var id): Integer, Long or String after
 * the var's base type.
 */
public final class VarValue {
    public Object value;
}
