// Stand-in for the TrueType library's builder of a table it has no own builder for (carried as
// fonttable.GenericTableBuilder).
package fonttable;

import fontdata.TableSource;

public class GenericTableBuilder extends TableBuilder {
	public GenericTableBuilder(TableKey header, TableSource source, int kind) {
		super(header, source, kind);
	}
}
