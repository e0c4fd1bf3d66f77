// Stand-in for the TrueType library's font (carried as fontfile.FontFile): its version and its tables.
package fontfile;

import java.util.TreeMap;
import java.util.logging.Logger;

public class FontFile {
	public static final Logger logger = Logger.getLogger(FontFile.class.getName());
	// sfnt version 1.0 (0x00010000), that of TrueType outlines.
	public static final int defaultVersion = 0x00010000;

	public final int version;
	// Built tables (fonttable.Table) by tag; null when the font was built from no tables.
	public TreeMap tables;

	public FontFile(int version) {
		this.version = version;
	}
}
