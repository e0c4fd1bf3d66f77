/*
 * Three predicates saying whether an index, a code or a character is allowed.
 */
package app.render;

public interface CharFilter2 {

    boolean isIndexAllowed(int index);

    boolean isCodeAllowed(int code);

    boolean isCharAllowed(char ch);
}
