package app.render;

/**
 * Holds the client's variable table (values by id, strings, persistent flags); logout drops the
 * values not marked persistent and clears the strings.
 */
public final class ConstantRegistry {
   public static Constants table;
}
