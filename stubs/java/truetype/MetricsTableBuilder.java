// Stand-in for the TrueType library's horizontal header (hhea) builder (carried as truetype.MetricsTableBuilder).
package truetype;

import fontdata.TableSource;
import fonttable.TableBuilder;
import fonttable.TableKey;

public class MetricsTableBuilder extends TableBuilder {
	public MetricsTableBuilder(TableKey header, TableSource source) {
		super(header, source, 0);
	}
}
