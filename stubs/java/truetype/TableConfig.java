// Stand-in for the TrueType library's horizontal metrics (hmtx) table (carried as truetype.TableConfig).
package truetype;

import fontdata.TableSource;
import fonttable.Table;
import fonttable.TableKey;

public class TableConfig extends Table {
	public TableConfig(TableKey header, TableSource data) {
		super(header, data);
	}
}
