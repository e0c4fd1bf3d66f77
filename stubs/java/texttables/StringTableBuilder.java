// Stand-in for the TrueType library's naming table builder (carried as texttables.StringTableBuilder).
package texttables;

import fontdata.TableSource;
import fonttable.TableBuilder;
import fonttable.TableKey;

public class StringTableBuilder extends TableBuilder {
	public StringTableBuilder(TableKey header, TableSource source) {
		super(header, source, 0);
	}
}
