/*
 * Reads a slot number and a string from a ByteReader, then stores that string as a TextValue under
 * the slot in a config cache's attribute table, creating the table on first use.
 */
package app.render;

public final class NameUpdate extends Component {
    public int slot;
    public String name;

    @Override
    public final void apply(ConfigDefinition2 cache) {
        int slot = this.slot;
        String str = this.name;

        // Null becomes the empty string, and anything longer than 80 characters is cut to its
        // first 80.
        if (str == null) {
            str = "";
        } else if (str.length() > 80) {
            str = str.substring(0, 80);
        }

        NodeHashTable hash = cache.attributes;

        if (hash != null) {
            LinkNode node = hash.findNode(slot);

            if (node != null) {
                if ((node instanceof TextValue)) {
                    TextValue value = (TextValue) node;

                    if (value.text != null) {
                        // An equal string is left in place. A different one is swapped for a new
                        // node under the found node's key.
                        if (str.equals(value.text)) {
                            return;
                        }

                        value.unlink();
                        cache.attributes.addNode(new TextValue(str), value.key);
                        return;
                    }
                }

                node.unlink();
            }
        } else {
            cache.attributes = new NodeHashTable(4);
        }

        cache.attributes.addNode(new TextValue(str), slot);
    }

    @Override
    public final void read(ByteReader buf) {
        this.slot = buf.readInt();
        this.name = buf.readStringRaw();
    }
}
