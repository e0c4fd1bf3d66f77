// Stand-in for the TrueType library's horizontal metrics (hmtx) builder (carried as truetype.GlyphTableBuilder).
package truetype;

import fontdata.TableSource;
import fonttable.Table;
import fonttable.TableBuilder;
import fonttable.TableKey;

public class GlyphTableBuilder extends TableBuilder {
	public GlyphTableBuilder(TableKey header, TableSource source) {
		super(header, source, 0);
	}

	@Override
	public Table config() {
		return new TableConfig(header, source);
	}
}
