// Stand-in for the TrueType library's font header (head, bhed) builder (carried as
// truetype.DeferredTableBuilder): built after the other tables.
package truetype;

import fontdata.TableSource;
import fonttable.Table;
import fonttable.TableBuilder;
import fonttable.TableKey;

public class DeferredTableBuilder extends TableBuilder {
	// Set once the font builder has handed over totalLength, the length of the other tables.
	public boolean adjusted;
	public long totalLength;
	private HeadConfig prepared;

	public DeferredTableBuilder(TableKey header, TableSource source) {
		super(header, source, 0);
	}

	// Builds the table from the bytes as they are now; config() then returns it.
	public void prepare() {
		Table built = build();
		prepared = new HeadConfig(built.header, built.data);
	}

	@Override
	public Table config() {
		return prepared != null ? prepared : new HeadConfig(header, source);
	}
}
