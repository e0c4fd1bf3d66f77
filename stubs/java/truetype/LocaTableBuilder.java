// Stand-in for the TrueType library's maximum profile (maxp) builder (carried as truetype.LocaTableBuilder).
package truetype;

import fontdata.TableSource;
import fonttable.TableBuilder;
import fonttable.TableKey;

public class LocaTableBuilder extends TableBuilder {
	public LocaTableBuilder(TableKey header, TableSource source) {
		super(header, source, 0);
	}
}
