// Stand-in for the TrueType library's font header (head) table (carried as truetype.HeadConfig).
package truetype;

import fontdata.TableSource;
import fonttable.Table;
import fonttable.TableKey;

public class HeadConfig extends Table {
	// The bytes the header's fields are read from.
	public final TableSource reader;

	public HeadConfig(TableKey header, TableSource data) {
		super(header, data);
		this.reader = data;
	}
}
