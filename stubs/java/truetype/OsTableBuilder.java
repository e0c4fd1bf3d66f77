// Stand-in for the TrueType library's horizontal device metrics (hdmx) builder (carried as truetype.OsTableBuilder).
package truetype;

import fontdata.TableSource;
import fonttable.Table;
import fonttable.TableBuilder;
import fonttable.TableKey;

public class OsTableBuilder extends TableBuilder {
	public OsTableBuilder(TableKey header, TableSource source) {
		super(header, source, 0);
	}

	@Override
	public Table config() {
		return new Os2Config(header, source);
	}
}
