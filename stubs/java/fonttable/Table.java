// Stand-in for the TrueType library's table (carried as fonttable.Table): a header and the table's bytes.
package fonttable;

import fontdata.TableSource;

public class Table {
	public TableKey header;
	public final TableSource data;

	public Table(TableKey header, TableSource data) {
		this.header = header;
		this.data = data;
	}
}
