// Stand-in for the TrueType library's builder of a table of 16-bit values (carried as bitmaptables.ShortTableBuilder).
package bitmaptables;

import fontdata.TableSource;
import fonttable.TableBuilder;
import fonttable.TableKey;

public class ShortTableBuilder extends TableBuilder {
	public ShortTableBuilder(TableKey header, TableSource source, int kind) {
		super(header, source, kind);
	}
}
