// Stand-in for the TrueType library's builder of a table kept as plain bytes (carried as coretables.RawTableBuilder).
package coretables;

import fontdata.TableSource;
import fonttable.TableBuilder;
import fonttable.TableKey;

public class RawTableBuilder extends TableBuilder {
	public RawTableBuilder(TableKey header, TableSource source) {
		super(header, source, 0);
	}
}
