// Stand-in for the TrueType library's builder of a table of sub-tables (carried as coretables.ArrayTableBuilder).
package coretables;

import fontdata.TableSource;
import fonttable.TableBuilder;
import fonttable.TableKey;

public class ArrayTableBuilder extends TableBuilder {
	public ArrayTableBuilder(TableKey header, TableSource source, int kind) {
		super(header, source, kind);
	}
}
