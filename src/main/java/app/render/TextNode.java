/*
 * An abstract node with a parent link fixed at construction. setText sets hasText and stores its
 * argument in text, leaving the hint field as it was.
 */
package app.render;

public abstract class TextNode {

    public abstract boolean isReady();

    public final void setText(String hint) {
        this.hasText = true;
        this.text = hint;
    }

    public boolean hasText;
    public String text;
    public String hint;

    final public TextNode parent;

    public TextNode(TextNode node) {
        parent = node;
    }

    public boolean visible;

}
