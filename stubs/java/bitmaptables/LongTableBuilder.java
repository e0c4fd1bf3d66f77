// Stand-in for the TrueType library's glyph location (loca) builder (carried as bitmaptables.LongTableBuilder).
package bitmaptables;

import fontdata.TableSource;
import fonttable.TableBuilder;
import fonttable.TableKey;

public class LongTableBuilder extends TableBuilder {
	// Offset format: 1 short offsets, 2 long offsets (enums.Codes ids), 0 unknown.
	public int format;
	public int numGlyphs;

	public LongTableBuilder(TableKey header, TableSource source) {
		super(header, source, 0);
	}
}
