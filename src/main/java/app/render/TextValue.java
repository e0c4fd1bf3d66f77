package app.render;

/** Node holding a string. */
public final class TextValue extends LinkNode {

    /**
     * Set once in the constructor; null is stored as given.
     */
    public final String text;

    public TextValue(String t) {
        this.text = t;
    }
}
