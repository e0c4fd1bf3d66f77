// Stand-in for the TrueType library's horizontal device metrics (hdmx) table (carried as truetype.Os2Config).
package truetype;

import fontdata.TableSource;
import fonttable.Table;
import fonttable.TableKey;

public class Os2Config extends Table {
	public Os2Config(TableKey header, TableSource data) {
		super(header, data);
	}
}
