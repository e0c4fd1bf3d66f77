// Stand-in for the TrueType library's table builder (carried as fonttable.TableBuilder): holds one
// table's header and bytes and builds the table from them.
package fonttable;

import fontdata.TableSource;

public abstract class TableBuilder {
	public final TableKey header;
	public final TableSource source;
	// Which of the library's builders for the table's type this one stands for.
	public final int kind;

	public TableBuilder(TableKey header, TableSource source, int kind) {
		this.header = header;
		this.source = source;
		this.kind = kind;
	}

	public TableSource data() {
		return source;
	}

	public boolean isChanged() {
		return source.changed;
	}

	// The table over the bytes as they are now, to read values from before the build.
	public Table config() {
		return new Table(header, source);
	}

	// A table of its own: a copy of the bytes, with the length and checksum they have now.
	public Table build() {
		TableSource bytes = source.copy();
		return new Table(new TableKey(header.type, bytes.checksum(), header.offset, bytes.dataLength()), bytes);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + header + "]";
	}
}
