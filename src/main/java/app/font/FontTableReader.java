/*
 * Serves as a general-purpose record whose untyped data field and two ints, start and end, take a
 * different meaning for each use. One use is a text range over a TextBuffer, with getText and
 * getBounds. Another is a little-endian bit reader over a byte array. A third is a font builder
 * that holds a version and a map of table builders, which the static directory, table-data and
 * builder helpers fill and buildFont consumes. A fourth is a sound effect of up to ten tones plus
 * loop bounds, created by parseSynthData and rendered by build. Each instance method casts data to
 * the type it expects, so it must only be called on an instance set up for that use.
 */
package app.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import bitmaptables.LongTableBuilder;
import bitmaptables.ShortTableBuilder;
import app.ui.LoggerConfig;
import coretables.ArrayTableBuilder;
import coretables.RawTableBuilder;
import enums.Codes;
import fontdata.ByteStream;
import fontdata.Sink;
import fontdata.TableSource;
import fontfile.FontFile;
import fontfile.TableType;
import fonttable.GenericTableBuilder;
import fonttable.Table;
import fonttable.TableBuilder;
import fonttable.TableKey;
import app.compat.bridge.TaggedHolder;
import layout.LayoutApplier;
import layout.Styleable;
import app.render.text.TextAppender;
import app.render.CacheFileNames;
import app.render.ViewportController;
import app.render.CryptoKeys;
import app.render.CurveMath;
import app.render.DownloadChunk;
import app.render.Font;
import app.render.Client;
import app.render.GameClient;
import app.render.Glyph;
import app.render.GlyphRun;
import app.render.IntPair;
import app.render.InterfaceLoader;
import app.render.World;
import app.render.MapRegion2;
import app.render.MessageFactory;
import app.render.MusicTrack;
import app.render.ObjectDef2;
import app.render.PacketBuffer;
import app.render.PathNode;
import app.render.PlayerPreferences;
import app.render.RangeModel;
import app.render.Raster;
import app.render.SampleBuffer;
import app.render.ScriptState;
import app.render.SortMode;
import app.render.CacheRegistry2;
import app.render.SpriteBank;
import app.render.SpriteFrame;
import app.render.RegionLoader;
import app.render.CursorHelper;
import app.render.Synthesizer;
import app.render.TextBuffer;
import app.render.TextEditor;
import app.render.TileView;
import app.render.AudioFilter;
import app.render.ToneState;
import app.render.ValueType;
import texttables.StringTableBuilder;
import truetype.DeferredTableBuilder;
import truetype.GlyphTableBuilder;
import truetype.HeadConfig;
import truetype.LocaTableBuilder;
import truetype.MetricsTableBuilder;
import truetype.Os2Config;
import truetype.OsTableBuilder;
import truetype.TableConfig;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;

public final class FontTableReader {
	public static Raster sharedRaster;
	public static String[] sharedNames;
	public static MusicTrack sharedTrack;
	public static TileView[] sharedTiles;
	public static int sharedValue;
	public static int sharedIndex;
	// The running client script's string locals (Widget2 swaps them per call frame).
	public static String[] stringTable;
	// Fetches the web content of text components (kind 11); its thread starts on the first fetch.
	public static MessageFactory cachedStyle = new MessageFactory();
	/**
	 * Methods cast this field to what they need: a TextBuffer, a HashMap of table builders, a
	 * ToneState[10], a byte array or an int[][]. The constructors can also store an ArrayList, a
	 * FontTableReader[256] or null.
	 */
	public Object data;
	/**
	 * Means the range start for text, the font version for buildFont, the byte position for the
	 * bit readers, the loop start in milliseconds for sounds, and the divisor in mapOffset.
	 */
	public int start;
	/**
	 * Means the exclusive range end for text, the table count after readTableDirectory, the bit
	 * offset inside the current byte for the bit readers, the loop end in milliseconds for sounds,
	 * and the multiplier in mapOffset.
	 */
	public int end;

	/**
	 * The range covers indices start up to but not including end, as getText and getBounds read
	 * it, so equal values mean an empty range.
	 */
	public FontTableReader(TextBuffer buffer, int start, int end) {
		this.data = buffer;
		this.start = start;
		this.end = end;
	}

	/**
	 * Reads the styled attributes of the current XML element; start and end keep their defaults (0
	 * and -1) when their attribute is absent.
	 */
	public FontTableReader(Context paramContext, XmlResourceParser paramXmlResourceParser) {
		this.data = new ArrayList();
		this.end = -1;
		TypedArray localTypedArray = paramContext.obtainStyledAttributes(Xml.asAttributeSet(paramXmlResourceParser), Styleable.attributes);
		int i = localTypedArray.getIndexCount();
		for (int j = 0; j < i; j++) {
			int k = localTypedArray.getIndex(j);
			if (k == 0) {
				// Attribute index 0 supplies a resource id, which is kept in start.
				this.start = localTypedArray.getResourceId(k, this.start);
			}
			else if (k == 1) {
				// Attribute index 1 supplies a resource id whose type name decides whether it is
				// inflated below.
				this.end = localTypedArray.getResourceId(k, this.end);
				String str1 = paramContext.getResources().getResourceTypeName(this.end);
				paramContext.getResources().getResourceName(this.end);
				// Only a resource of type layout is inflated and handed to LayoutApplier; any
				// other type just keeps its id in end.
				if ("layout".equals(str1)) {
					LayoutApplier localLayoutApplier = new LayoutApplier();
					ConstraintLayout localConstraintLayout = (ConstraintLayout)LayoutInflater.from(paramContext).inflate(this.end, null);
					localLayoutApplier.apply(localConstraintLayout);
				}
			}
		}
		// TypedArray must be recycled once all attribute reads are done, so this call has to stay
		// after the loop.
		localTypedArray.recycle();
	}

	/**
	 * Mode 1 prepares a font builder with the default version and an empty builder map, mode 5
	 * leaves everything empty, and any other mode creates an empty table of 256 child readers.
	 */
	public FontTableReader(int mode) {
		switch (mode) {
			case 1:
				this.start = FontFile.defaultVersion;
				this.data = new HashMap();
				return;
			case 5:
				this.data = null;
				this.start = 0;
				this.end = 0;
				return;
			default:
				this.data = new FontTableReader[256];
				this.start = 0;
				this.end = 0;
				return;
		}
	}

	/**
	 * parseSynthData uses this constructor and then sets data, start and end itself.
	 */
	public FontTableReader() {}

	/**
	 * Creates one builder for each table key, choosing the builder class by the key's type, and
	 * stores it under the boxed type. Two keys of the same type therefore leave only the builder
	 * created last. Builders that depend on each other are cross-linked by validateTables before
	 * the map is returned.
	 */
	public static HashMap createTableBuilders(HashMap sources) {
		HashMap localHashMap = new HashMap();
		Iterator localIterator = sources.keySet().iterator();
		while (localIterator.hasNext()) {
			TableKey localTableKey = (TableKey)localIterator.next();
			TableSource localTableSource = (TableSource)sources.get(localTableKey);
			TableBuilder localTableBuilder;
			// ArrayTableBuilder is used for several types, and each type passes a different
			// trailing argument: 0, 1, 2, 3 or 4.
			if (localTableKey.type == TableType.TYPE_B) {
				localTableBuilder = new ArrayTableBuilder(localTableKey, localTableSource, 2);
			}
			else if (localTableKey.type == TableType.TYPE_C) {
				// Both TYPE_C and TYPE_A_ALT get a DeferredTableBuilder with adjusted cleared and
				// a zero length. buildFont builds these two types last, after the others, and sets
				// that length from their combined size.
				DeferredTableBuilder deferredBuilder = new DeferredTableBuilder(localTableKey, localTableSource);
				localTableBuilder = deferredBuilder;
				deferredBuilder.adjusted = false;
				deferredBuilder.totalLength = 0L;
				localTableSource.fill(0, 8, 12);
			}
			else if (localTableKey.type == TableType.TYPE_D) {
				localTableBuilder = new MetricsTableBuilder(localTableKey, localTableSource);
			}
			else if (localTableKey.type == TableType.TYPE_E) {
				localTableBuilder = new GlyphTableBuilder(localTableKey, localTableSource);
			}
			else if (localTableKey.type == TableType.TYPE_F) {
				localTableBuilder = new LocaTableBuilder(localTableKey, localTableSource);
			}
			else if (localTableKey.type == TableType.TYPE_G) {
				localTableBuilder = new ArrayTableBuilder(localTableKey, localTableSource, 3);
			}
			else if (localTableKey.type == TableType.TYPE_H) {
				localTableBuilder = new GenericTableBuilder(localTableKey, localTableSource, 1);
			}
			else if (localTableKey.type == TableType.TYPE_I) {
				localTableBuilder = new GenericTableBuilder(localTableKey, localTableSource, 2);
			}
			else if (localTableKey.type == TableType.TYPE_J) {
				localTableBuilder = new ShortTableBuilder(localTableKey, localTableSource, 1);
			}
			else if (localTableKey.type == TableType.TYPE_L) {
				localTableBuilder = new ArrayTableBuilder(localTableKey, localTableSource, 4);
			}
			else if (localTableKey.type == TableType.TYPE_M) {
				// The format and glyph count set here are placeholders; validateTables overwrites
				// them when the tables they depend on are present.
				LongTableBuilder longBuilder = new LongTableBuilder(localTableKey, localTableSource);
				localTableBuilder = longBuilder;
				longBuilder.format = 2;
				longBuilder.numGlyphs = -1;
			}
			else if (localTableKey.type == TableType.TYPE_N) {
				localTableBuilder = new ShortTableBuilder(localTableKey, localTableSource, 0);
			}
			else if (localTableKey.type == TableType.TYPE_P) {
				localTableBuilder = new ArrayTableBuilder(localTableKey, localTableSource, 0);
			}
			else if (localTableKey.type == TableType.TYPE_Q) {
				localTableBuilder = new ArrayTableBuilder(localTableKey, localTableSource, 1);
			}
			else if (localTableKey.type == TableType.TYPE_R) {
				localTableBuilder = new RawTableBuilder(localTableKey, localTableSource);
			}
			else if (localTableKey.type == TableType.TYPE_S) {
				localTableBuilder = new StringTableBuilder(localTableKey, localTableSource);
			}
			else if (localTableKey.type == TableType.TYPE_V) {
				localTableBuilder = new OsTableBuilder(localTableKey, localTableSource);
			}
			else if (localTableKey.type == TableType.TYPE_A_ALT) {
				DeferredTableBuilder deferredBuilder = new DeferredTableBuilder(localTableKey, localTableSource);
				localTableBuilder = deferredBuilder;
				deferredBuilder.adjusted = false;
				deferredBuilder.totalLength = 0L;
				localTableSource.fill(0, 8, 12);
			}
			else if (localTableKey.type == TableType.TYPE_B_ALT) {
				localTableBuilder = new ArrayTableBuilder(localTableKey, localTableSource, 0);
			}
			else if (localTableKey.type == TableType.TYPE_C_ALT) {
				localTableBuilder = new ArrayTableBuilder(localTableKey, localTableSource, 1);
			}
			else {
				localTableBuilder = new GenericTableBuilder(localTableKey, localTableSource, 0);
			}
			// The key is the boxed type, which is what validateTables and buildFont look builders
			// up by.
			localHashMap.put(Integer.valueOf(localTableKey.type), localTableBuilder);
		}
		// Validation has to run after the loop, because it reads values that come from other
		// tables' builders.
		validateTables(localHashMap);
		return localHashMap;
	}

	/**
	 * Looks up the builders it needs by type; a missing builder just skips the checks that involve
	 * it. Glyph counts are read at offset 4 of the TYPE_F data and the metrics count at offset 34
	 * of the TYPE_D data, and a negative count throws IllegalArgumentException.
	 */
	public static void validateTables(HashMap builders) {
		// The casts hold for maps made by createTableBuilders, because each of these types is
		// always given the builder class cast to here.
		DeferredTableBuilder headBuilder = (DeferredTableBuilder)builders.get(TableType.TYPE_C);
		MetricsTableBuilder metricsBuilder = (MetricsTableBuilder)builders.get(TableType.TYPE_D);
		LocaTableBuilder locaBuilder = (LocaTableBuilder)builders.get(TableType.TYPE_F);
		LongTableBuilder longBuilder = (LongTableBuilder)builders.get(TableType.TYPE_M);
		GlyphTableBuilder glyphBuilder = (GlyphTableBuilder)builders.get(TableType.TYPE_E);
		OsTableBuilder osBuilder = (OsTableBuilder)builders.get(TableType.TYPE_V);
		int i;
		int j;
		if (glyphBuilder != null) {
			if (locaBuilder != null) {
				i = locaBuilder.data().readAt(4);
				if (i >= 0) {
					TableConfig glyphConfig = (TableConfig)glyphBuilder.config();
				}
				else {
					throw new IllegalArgumentException("Number of glyphs can't be negative.");
				}
			}
			if (metricsBuilder != null) {
				j = metricsBuilder.data().readAt(34);
				if (j >= 0) {
					TableConfig glyphConfig = (TableConfig)glyphBuilder.config();
				}
				else {
					throw new IllegalArgumentException("Number of metrics can't be negative.");
				}
			}
		}
		if (longBuilder != null) {
			if (locaBuilder != null) {
				// Copies the glyph count from the TYPE_F data into the TYPE_M builder, replacing
				// the -1 placeholder.
				longBuilder.numGlyphs = locaBuilder.data().readAt(4);
			}
			if (headBuilder != null) {
				int k = ((HeadConfig)headBuilder.config()).reader.readValueAt(50);
				// The stored value k is compared with codeOf of each candidate. If the second
				// candidate's code equals k, the loop stops there and format becomes that
				// candidate itself, not its code.
				int[] candidates = Codes.candidates(2);
				int count = candidates.length;
				i = 0;
				j = 0;
				// pick the format whose code matches the stored value, 0 if none does
				while (i < count) {
					int m = candidates[i];
					if (k == Codes.codeOf(m)) {
						j = m;
						break;
					}
					i++;
				}
				longBuilder.format = j;
			}
		}
		if (osBuilder != null) {
			if (locaBuilder != null) {
				i = locaBuilder.data().readAt(4);
				if (i >= 0) {
					Os2Config osConfig = (Os2Config)osBuilder.config();
				}
				else {
					throw new IllegalArgumentException("Number of glyphs can't be negative.");
				}
			}
		}
	}

	/**
	 * Copies each table's bytes into a TableSource sized to its length, visiting the keys in the
	 * set's order. The result maps each key to its filled source.
	 */
	public static HashMap readTableData(TreeSet keys, ByteStream stream)
			throws IOException {
		HashMap localHashMap = new HashMap(keys.size());
		FontFile.logger.fine("########  Reading Table Data");
		Iterator localIterator = keys.iterator();
		while (localIterator.hasNext()) {
			TableKey localTableKey = (TableKey)localIterator.next();
			// Skips forward from the current stream position to the table's offset, so each table
			// is read from where the previous read ended.
			stream.skip(localTableKey.offset - stream.position);
			Logger logger = FontFile.logger;
			logger.finer("\t" + localTableKey);
			logger.finest("\t\tStream Position = " + Integer.toHexString((int)stream.position));
			ByteStream tableStream = new ByteStream(stream, localTableKey.length);
			// Each table gets its own source, and the bytes are written to it through its sink at
			// increasing offsets.
			TableSource localTableSource = TableSource.forSize(localTableKey.length);
			Sink localSink = localTableSource.sink;
			byte[] arrayOfByte = new byte[8192];
			// Reads in chunks of up to 8192 bytes. A 10000-byte table is read as 8192 bytes at
			// offset 0 and then 1808 bytes at offset 8192, after which the requested size is 0.
			int i = Math.min(8192, localTableKey.length);
			int j = 0;
			while (true) {
				int k = tableStream.read(arrayOfByte, 0, i);
				// A sink that accepts fewer bytes than it was given aborts the whole read with
				// IOException. A read that yields no bytes ends the table and stores its source.
				if (k > 0) {
					if (localSink.write(j, k, arrayOfByte) != k) {
						throw new IOException("Error writing bytes.");
					}
					j += k;
					i = Math.min(8192, localTableKey.length - j);
				}
				else {
					localHashMap.put(localTableKey, localTableSource);
					break;
				}
			}
		}
		return localHashMap;
	}

	/**
	 * Evaluates the curve at a position outside its key span, using startMode when before is true
	 * and endMode otherwise. The span runs from the first node's kind f1 to the last node's kind
	 * f2. With no sections the result is 0, and with a zero-width span it is the first node's x.
	 */
	public static float evaluateCurve(PlayerPreferences curve, float position, boolean before) {
		if (curve.getSectionCount() != 0) {
			PathNode[] nodes = curve.sections;
			float f1 = nodes[0].kind;
			float f2 = nodes[curve.getSectionCount() - 1].kind;
			float f3 = f2 - f1;
			if (0.0D == f3) {
				return curve.sections[0].x;
			}
			// Folds the position into the span. For f1=0, f2=10 and position 25: scaled is 1.5,
			// cycles is 1, f4 is 5, repeats is 2, and f5 is 0 because repeats is even. An odd
			// repeats gives f5 = 0.5.
			float scaled = (position > f2 ? position - f2 : position - f1) / f3;
			double cycles = (int)scaled;
			float f4 = Math.abs((float)(scaled - cycles)) * f3;
			double repeats = Math.abs(cycles + 1.0D);
			double half = repeats / 2.0D;
			float f5 = (float)(half - (int)half);
			SortMode linearMode = SortMode.byCombat;
			SortMode repeatMode = SortMode.byLevel;
			SortMode mirrorMode = SortMode.byName;
			SortMode offsetMode = SortMode.byNone;
			// The mirror mode uses the parity in f5 to pick a forward or a reversed copy, with the
			// parity test swapped between the two ends. Repeat and offset place the folded value
			// from the far end before the span and from f1 after it. Any other mode leaves f4 as
			// an unshifted offset inside the span.
			if (before) {
				SortMode mode = curve.startMode;
				if (mode == mirrorMode) {
					if (0.0D != f5) {
						f4 += f1;
					}
					else {
						f4 = f2 - f4;
					}
				}
				else if ((mode == repeatMode) || (mode == offsetMode)) {
					f4 = f2 - f4;
				}
				else if (mode == linearMode) {
					// Linear extrapolation before the span uses the first node: x minus vx times
					// the distance before f1, divided by y. A zero y gives a flat result.
					PathNode firstNode = curve.sections[0];
					float f6 = firstNode.y;
					float f7 = firstNode.vx;
					float f8 = firstNode.x;
					return 0.0D != f6 ? f8 - f7 * (f1 - position) / f6 : f8;
				}
			}
			else {
				SortMode mode = curve.endMode;
				if (mode == mirrorMode) {
					if (0.0D == f5) {
						f4 += f1;
					}
					else {
						f4 = f2 - f4;
					}
				}
				else if ((mode == repeatMode) || (mode == offsetMode)) {
					f4 += f1;
				}
				else if (mode == linearMode) {
					// Linear extrapolation after the span uses the last node: the distance past f2
					// times heading, divided by vy, plus x. For the numbers above, with heading 2,
					// vy 1 and x 4, the result is 15*2/1+4 = 34.
					float f9 = position - f2;
					float f10 = curve.sections[(curve.getSectionCount() - 1)].vy;
					float f11 = curve.sections[(curve.getSectionCount() - 1)].heading;
					float f12 = curve.sections[(curve.getSectionCount() - 1)].x;
					if (0.0D != f10) {
						return f9 * f11 / f10 + f12;
					}
					return f12;
				}
			}
			// Only the non-linear modes reach this point. The offset mode then shifts the result
			// by repeats times the total rise from the first x to the last x; with repeats 2 and a
			// rise of 3, 6 is added after the span or subtracted before it.
			float f13 = CurveMath.evaluate(curve, f4);
			if (before && (curve.startMode == offsetMode)) {
				return (float)(f13 - repeats * (curve.sections[(curve.getSectionCount() - 1)].x - curve.sections[0].x));
			}
			if (!before && (curve.endMode == offsetMode)) {
				return (float)(repeats * (curve.sections[(curve.getSectionCount() - 1)].x - curve.sections[0].x) + f13);
			}
			return f13;
		}
		return 0.0F;
	}

	// Handles component property opcodes 2600-2634; returns 1 when handled, 2 otherwise.
	public static int executeOpcode(int opcode) {
		// The spriteIds array serves as the script's int stack, indexed by
		// ScriptState.stackPointer, and string results go to RegionLoader.labels at
		// CursorHelper.frameIndex. The component id is popped before the opcode is examined, for
		// every opcode.
		InterfaceLoader loader = World.interfaceLoader;
		int[] spriteIds = RegionLoader.spriteIds;
		SpriteFrame component = loader.getComponentById(spriteIds[--ScriptState.stackPointer]);
		if (opcode == 2600) {
			spriteIds[ScriptState.stackPointer++] = component.bufferSize;
			return 1;
		}
		if (opcode == 2601) {
			spriteIds[ScriptState.stackPointer++] = component.zOrder;
			return 1;
		}
		if (opcode == 2602) {
			RegionLoader.labels[CursorHelper.frameIndex++] = component.textBefore;
			return 1;
		}
		if (opcode == 2603) {
			spriteIds[ScriptState.stackPointer++] = component.brightness;
			return 1;
		}
		if (opcode == 2604) {
			spriteIds[ScriptState.stackPointer++] = component.contrast;
			return 1;
		}
		if (opcode == 2605) {
			spriteIds[ScriptState.stackPointer++] = component.maxWidth;
			return 1;
		}
		if (opcode == 2606) {
			spriteIds[ScriptState.stackPointer++] = component.marginBottom;
			return 1;
		}
		if (opcode == 2607) {
			spriteIds[ScriptState.stackPointer++] = component.autoSize;
			return 1;
		}
		if (opcode == 2608) {
			spriteIds[ScriptState.stackPointer++] = component.spacing;
			return 1;
		}
		if (opcode == 2609) {
			spriteIds[ScriptState.stackPointer++] = component.columns;
			return 1;
		}
		if (opcode == 2610) {
			spriteIds[ScriptState.stackPointer++] = component.rows;
			return 1;
		}
		if (opcode == 2611) {
			spriteIds[ScriptState.stackPointer++] = component.hueShift;
			return 1;
		}
		if (opcode == 2612) {
			spriteIds[ScriptState.stackPointer++] = component.blurRadius;
			return 1;
		}
		if (opcode == 2613) {
			// Pushes the numeric code of the fill style rather than the style object.
			spriteIds[ScriptState.stackPointer++] = component.fillStyle.code;
			return 1;
		}
		if (opcode == 2614) {
			spriteIds[ScriptState.stackPointer++] = component.needsLayout ? 1 : 0;
			return 1;
		}
		if (opcode == 2617) {
			ViewportController bounds = component.getLayout();
			// The three layout opcodes push one field each and push 0 when the component has no
			// layout.
			spriteIds[ScriptState.stackPointer++] = bounds != null ? bounds.javaMajorVersion : 0;
			return 1;
		}
		if (opcode == 2618) {
			ViewportController bounds = component.getLayout();
			spriteIds[ScriptState.stackPointer++] = bounds != null ? bounds.javaMinorVersion : 0;
			return 1;
		}
		if (opcode == 2619) {
			TextEditor textInput = component.getSettings();
			// String opcodes push an empty string when the component has no text editor, so the
			// string stack grows by one in every case.
			RegionLoader.labels[CursorHelper.frameIndex++] = textInput != null ? textInput.setText.getText() : "";
			return 1;
		}
		if (opcode == 2620) {
			ViewportController bounds = component.getLayout();
			spriteIds[ScriptState.stackPointer++] = bounds != null ? bounds.javaPatchVersion : 0;
			return 1;
		}
		if (opcode == 2621) {
			TextEditor textInput = component.getSettings();
			spriteIds[ScriptState.stackPointer++] = textInput != null ? textInput.buffer.maxWidth : 0;
			return 1;
		}
		if (opcode == 2622) {
			TextEditor textInput = component.getSettings();
			spriteIds[ScriptState.stackPointer++] = textInput != null ? textInput.buffer.wrapMode : 0;
			return 1;
		}
		if (opcode == 2623) {
			TextEditor textInput = component.getSettings();
			spriteIds[ScriptState.stackPointer++] = textInput != null ? textInput.maxSize : 0;
			return 1;
		}
		if (opcode == 2624) {
			TextEditor textInput = component.getSettings();
			spriteIds[ScriptState.stackPointer++] = textInput != null && textInput.active ? 1 : 0;
			return 1;
		}
		if (opcode == 2625) {
			TextEditor textInput = component.getSettings();
			spriteIds[ScriptState.stackPointer++] = textInput != null && textInput.enabled ? 1 : 0;
			return 1;
		}
		// Pushes the text between scrollX and caret, as the buffer's getGlyphs returns it.
		if (opcode == 2626) {
			TextEditor textInput = component.getSettings();
			String[] labels = RegionLoader.labels;
			int index = CursorHelper.frameIndex++;
			String str = "";
			if (textInput != null) {
				int scrollX = textInput.scrollX;
				int caret = textInput.caret;
				str = textInput.buffer.getGlyphs(scrollX, caret).getText();
			}
			labels[index] = str;
			return 1;
		}
		if (opcode == 2627) {
			TextEditor textInput = component.getSettings();
			// Pushes the two selection ends in order, smaller first. With scrollX 7 and caret 3 it
			// pushes 3 and then 7, leaving two new entries.
			int i = textInput != null ? textInput.scrollX : 0;
			int k = textInput != null ? textInput.caret : 0;
			spriteIds[ScriptState.stackPointer++] = Math.min(i, k);
			spriteIds[ScriptState.stackPointer++] = Math.max(i, k);
			return 1;
		}
		if (opcode == 2628) {
			TextEditor textInput = component.getSettings();
			spriteIds[ScriptState.stackPointer++] = textInput != null ? textInput.caret : 0;
			return 1;
		}
		if (opcode == 2629) {
			TextEditor textInput = component.getSettings();
			spriteIds[ScriptState.stackPointer++] = textInput != null ? textInput.buffer.wordWrap : 0;
			return 1;
		}
		if (opcode == 2630) {
			TextEditor textInput = component.getSettings();
			spriteIds[ScriptState.stackPointer++] = textInput != null ? textInput.dragAnchor : 0;
			return 1;
		}
		if (opcode == 2631) {
			TextEditor textInput = component.getSettings();
			spriteIds[ScriptState.stackPointer++] = textInput != null ? textInput.acceptsChar : 0;
			return 1;
		}
		if (opcode == 2632) {
			TextEditor textInput = component.getSettings();
			spriteIds[ScriptState.stackPointer++] = textInput != null ? textInput.buffer.widthMode : 0;
			return 1;
		}
		if (opcode == 2633) {
			TaggedHolder holder = component.getCanvas();
			// After the id is popped, the top entry is the key code. It is replaced in place by
			// the looked-up value, so the stack is one entry shorter overall.
			int i = ScriptState.stackPointer - 1;
			int k = 0;
			if (holder != null) {
				int code = spriteIds[i];
				// The value is read from the primary table only when the key code is valid and a
				// holder exists; otherwise 0 is written.
				if (TaggedHolder.isValidKeyCode(code)) {
					k = ((int[])holder.primary)[code];
				}
			}
			spriteIds[i] = k;
			return 1;
		}
		if (opcode == 2634) {
			TaggedHolder holder = component.getCanvas();
			int i = ScriptState.stackPointer - 1;
			int k = 0;
			if (holder != null) {
				// The top entry is narrowed to a char before validation and indexing into the
				// secondary table.
				char keyChar = (char)spriteIds[i];
				if (TaggedHolder.isValidKeyChar(keyChar)) {
					k = ((int[])holder.secondary)[keyChar];
				}
			}
			spriteIds[i] = k;
			return 1;
		}
		return 2;
	}

	/**
	 * Decodes a sound effect from an archive file into up to ten ToneState slots and two loop
	 * bounds, and returns null when the file cannot be fetched. A missing tone is a single zero
	 * byte.
	 */
	public static FontTableReader parseSynthData(DownloadChunk archive, int group, int file) {
		byte[] arrayOfByte = archive.getFileDecoded(group, file, null);
		if (arrayOfByte == null) {
			return null;
		}
		PacketBuffer buffer = new PacketBuffer(arrayOfByte);
		FontTableReader reader = new FontTableReader();
		reader.data = new ToneState[10];
		for (int i = 0; i < 10; i++) {
			if (buffer.readUnsignedByte() != 0) {
				// A non-zero flag byte is also the first byte of the pitch envelope header, so the
				// position is stepped back before that header is read.
				buffer.position--;
				ToneState[] tones = (ToneState[])reader.data;
				ToneState created = new ToneState();
				created.harmonicVolumes = new int[] { 0, 0, 0, 0, 0 };
				created.harmonicSemitones = new int[] { 0, 0, 0, 0, 0 };
				created.harmonicDelays = new int[] { 0, 0, 0, 0, 0 };
				created.delayTime = 0;
				created.delayDecay = 100;
				created.duration = 500;
				created.offset = 0;
				tones[i] = created;
				ToneState tone = ((ToneState[])reader.data)[i];
				(tone.pitchEnvelope = new RangeModel()).readHeader(buffer);
				(tone.volumeEnvelope = new RangeModel()).readHeader(buffer);
				// Each optional envelope pair is present only when the next byte is non-zero, and
				// that byte is handed back to the envelope reader in the same way.
				if (buffer.readUnsignedByte() != 0) {
					buffer.position--;
					(tone.pitchModEnvelope = new RangeModel()).readHeader(buffer);
					(tone.pitchModAmpEnvelope = new RangeModel()).readHeader(buffer);
				}
				if (buffer.readUnsignedByte() != 0) {
					buffer.position--;
					(tone.volumeModEnvelope = new RangeModel()).readHeader(buffer);
					(tone.volumeModAmpEnvelope = new RangeModel()).readHeader(buffer);
				}
				if (buffer.readUnsignedByte() != 0) {
					buffer.position--;
					(tone.gateOnEnvelope = new RangeModel()).readHeader(buffer);
					(tone.gateOffEnvelope = new RangeModel()).readHeader(buffer);
				}
				// Harmonics are read until a zero volume; each later one carries a volume, a
				// signed semitone offset and a delay.
				for (int j = 0; j < 10; j++) {
					int k = buffer.readSmartUnsigned();
					if (k == 0) {
						break;
					}
					tone.harmonicVolumes[j] = k;
					tone.harmonicSemitones[j] = buffer.readSmartNegative();
					tone.harmonicDelays[j] = buffer.readSmartUnsigned();
				}
				// The delay time, delay decay, duration and start offset read here replace the
				// defaults assigned when the tone was created.
				tone.delayTime = buffer.readSmartUnsigned();
				tone.delayDecay = buffer.readSmartUnsigned();
				tone.duration = buffer.readUnsignedShort();
				tone.offset = buffer.readUnsignedShort();
				AudioFilter filter = new AudioFilter();
				filter.sectionCounts = new int[2];
				int[] dimensions = new int[3];
				dimensions[2] = 4;
				dimensions[1] = 2;
				dimensions[0] = 2;
				Class intType = int.class;
				filter.amplitudeTables = (int[][][])Array.newInstance(intType, dimensions);
				int[] dimensions2 = new int[3];
				dimensions2[2] = 4;
				dimensions2[1] = 2;
				dimensions2[0] = 2;
				filter.frequencyTables = (int[][][])Array.newInstance(intType, dimensions2);
				filter.offsets = new int[2];
				tone.filter = filter;
				RangeModel envelope = tone.filterEnvelope = new RangeModel();
				AudioFilter current = tone.filter;
				// high nibble: pair count of the first side, low nibble: of the second
				int packed = buffer.readUnsignedByte();
				// For example, a packed value of 0x21 gives two pairs on side 0 and one on side 1.
				int[] counts = current.sectionCounts;
				counts[0] = packed >> 4;
				counts[1] = packed & 0xF;
				int[] unity = current.offsets;
				// A packed value of 0 means no filter data follows, and both offsets are cleared.
				if (packed != 0) {
					unity[0] = buffer.readUnsignedShort();
					unity[1] = buffer.readUnsignedShort();
					int migrated = buffer.readUnsignedByte();
					int[][][] phases = current.amplitudeTables;
					int[][][] magnitudes = current.frequencyTables;
					// The first set of values for each pair is always read, in order side 0 then
					// side 1.
					for (int side = 0; side < 2; side++) {
						for (int pair = 0; pair < counts[side]; pair++) {
							phases[side][0][pair] = buffer.readUnsignedShort();
							magnitudes[side][0][pair] = buffer.readUnsignedShort();
						}
					}
					for (int side = 0; side < 2; side++) {
						for (int pair = 0; pair < counts[side]; pair++) {
							// Bit side*4+pair of migrated says whether a pair has its own second
							// set of values; otherwise the second set copies the first. With
							// migrated 0x12, only side 0 pair 1 and side 1 pair 0 read new values.
							if ((1 << side * 4 << pair & migrated) != 0) {
								phases[side][1][pair] = buffer.readUnsignedShort();
								magnitudes[side][1][pair] = buffer.readUnsignedShort();
							}
							else {
								int[][] phasePair = phases[side];
								phasePair[1][pair] = phasePair[0][pair];
								int[][] magnitudePair = magnitudes[side];
								magnitudePair[1][pair] = magnitudePair[0][pair];
							}
						}
					}
					// The filter envelope table is read only when some pair has its own second
					// values or the two offsets differ.
					if (migrated != 0 || unity[1] != unity[0]) {
						envelope.readTable(buffer);
					}
				}
				else {
					unity[1] = 0;
					unity[0] = 0;
				}
			}
		}
		// The two shorts after the tones are the loop start and end, in the same milliseconds as
		// the tone offsets.
		reader.start = buffer.readUnsignedShort();
		reader.end = buffer.readUnsignedShort();
		return reader;
	}

	/**
	 * Stores the value in Client.cookieValue first. Everything after that runs inside a catch-all,
	 * so any exception while reading configuration or formatting is swallowed and does not reach
	 * the caller.
	 */
	public static void setSettingsCookie(String value) {
		Client.cookieValue = value;
		try {
			// Reads the entries keyed "18" and "13" from the client's configuration table; the
			// casts assume the client is a GameClient whose values are a HashMap.
			LoggerConfig settingsTable = ((GameClient)GlyphRun.sharedSlot).config;
			String str1 = Integer.toString(18);
			String str2 = (String)((HashMap)settingsTable.values).get(str1);
			LoggerConfig settingsTable2 = ((GameClient)GlyphRun.sharedSlot).config;
			String str3 = Integer.toString(13);
			String str4 = (String)((HashMap)settingsTable2.values).get(str3);
			new StringBuilder().append(str2).append("settings=").append(value).append("; version=1; path=/; domain=").append(str4);
			// The date fields are computed only for a non-empty value.
			if (value.length() != 0)
			{
				long l = ObjectDef2.monotonicMillis() + 94608000000L;
				Calendar localCalendar = RegionLoader.calendar;
				localCalendar.setTime(new Date(l));
				int i = localCalendar.get(7);
				localCalendar.get(5);
				int k = localCalendar.get(2);
				localCalendar.get(1);
				localCalendar.get(11);
				localCalendar.get(12);
				localCalendar.get(13);
				String str5 = RegionLoader.dayNames[(i - 1)];
				String str6 = RegionLoader.monthNames[k];
			}
		}
		catch (Throwable localThrowable) {}
	}

	/**
	 * Sets the music volume preference and updates playback to match. Nothing happens when the
	 * clamped level equals the current one.
	 */
	public static final void applyVolume(int level) {
		// Clamps the level to 0..255, so 300 becomes 255 and -5 becomes 0.
		level = Math.min(Math.max(level, 0), 255);
		int current = TileView.preferences.volume;
		if (level != current)
		{
			// Raising the volume from 0 while ready slots exist resets entries with the new level
			// instead of touching the active channels.
			if ((current == 0) && (!CacheRegistry2.readySlots.isEmpty()))
			{
				CryptoKeys.resetEntries(level, ValueType.registry);
				GameClient.needsRedraw = false;
			} else if (level == 0)
			{
				// Setting the volume to 0 reinitialises with (0, 0) rather than writing a volume
				// into each channel.
				MapRegion2.initScene(0, 0);
				GameClient.needsRedraw = false;
			}
			else
			{
				// In every other case each non-null active channel takes the new volume. Only the
				// first channel's synthesizer is adjusted immediately, and only if it is playing
				// and not muted.
				ArrayList channels = CacheRegistry2.activeSlots;
				if (!channels.isEmpty())
				{
					Iterator localIterator = channels.iterator();
					while (localIterator.hasNext())
					{
						MusicTrack channel = (MusicTrack)localIterator.next();
						if (channel != null) {
							channel.volume = level;
						}
					}
					MusicTrack first = (MusicTrack)CacheRegistry2.activeSlots.get(0);
					if (first != null)
					{
						Synthesizer synthesizer = first.filter;
						if ((synthesizer != null) && (synthesizer.isPlaying()) && (!first.muted)) {
							first.filter.setVolume(level);
							first.gain = level;
						}
					}
				}
			}
			// The preference is updated and saved after whichever branch ran.
			TileView.preferences.volume = level;
			SpriteBank.saveState();
		}
	}

	/**
	 * Turns the builder map in data into a FontFile whose tables are sorted by type in a TreeMap.
	 * An empty map gives a null table map, and data is set to null afterwards, so the instance
	 * cannot build again.
	 */
	public FontFile buildFont() {
		FontFile font = new FontFile(this.start);
		TreeMap tables;
		if (((HashMap)data).size() > 0) {
			HashMap builders = (HashMap)data;
			tables = new TreeMap();
			// Runs the same cross-table validation as createTableBuilders, so changes made to the
			// builders since then are checked too.
			validateTables(builders);
			long totalLength = 0L;
			boolean changed = false;
			DeferredTableBuilder deferredBuilder = null;
			for (TableBuilder builder : (Collection<TableBuilder>)builders.values()) {
				int type = builder.header.type;
				// Every builder except TYPE_C and TYPE_A_ALT is built here, adding its data length
				// to the total and noting whether it changed.
				if (type != TableType.TYPE_C && type != TableType.TYPE_A_ALT) {
					changed |= builder.isChanged();
					Table table = (Table)builder.build();
					if (table == null) {
						throw new RuntimeException("Unable to build table - " + builder);
					}
					totalLength += table.data.length();
					tables.put(table.header.type, table);
					continue;
				}
				// Keeps the deferred builder aside, and it is built only after this loop has
				// finished.
				deferredBuilder = (DeferredTableBuilder)builder;
			}
			// the deferred table is built last, once the size of all others is known
			if (deferredBuilder != null) {
				// The total length is handed over only once: the first time a build sees a change
				// in some other table.
				if (changed && !deferredBuilder.adjusted) {
					deferredBuilder.adjusted = true;
					deferredBuilder.totalLength = totalLength;
				}
				deferredBuilder.prepare();
				Table table = deferredBuilder.config();
				// When the deferred builder changed, its table gets a new key that carries the
				// current data length.
				if (deferredBuilder.isChanged()) {
					table.header = new TableKey(deferredBuilder.header.type, table.data.dataLength());
				}
				if (table == null) {
					throw new RuntimeException("Unable to build table - " + deferredBuilder);
				}
				table.data.length();
				tables.put(table.header.type, table);
			}
		}
		else {
			tables = null;
		}
		font.tables = tables;
		data = null;
		return font;
	}

	/**
	 * Shifts all tone offsets, and the loop bounds when start < end, earlier by the largest
	 * multiple of 20 ms that keeps every one of them non-negative, and returns that multiple. Tone
	 * offsets 45 and 130 with no loop give 2, so the offsets become 5 and 90. With no tones and no
	 * loop the sentinel stays, and 0 is returned.
	 */
	public int normalizeOffsets() {
		int shift = 9999999;
		ToneState[] tones = (ToneState[])data;
		for (int i = 0; i < 10; i++) {
			ToneState tone = tones[i];
			if (tone != null) {
				int offset = tone.offset;
				if (offset / 20 < shift) {
					shift = offset / 20;
				}
			}
		}
		int loopStart = this.start;
		// A loop counts only when start < end; a loop starting at 0 forces a shift of 0.
		if (loopStart < this.end && loopStart / 20 < shift) {
			shift = loopStart / 20;
		}
		if (shift != 9999999 && shift != 0) {
			for (int i = 0; i < 10; i++) {
				ToneState tone = tones[i];
				if (tone != null) {
					tone.offset -= shift * 20;
				}
			}
			int currentStart = this.start;
			int currentEnd = this.end;
			if (currentStart < currentEnd) {
				int delta = shift * 20;
				this.start = currentStart - delta;
				this.end = currentEnd - delta;
			}
			return shift;
		}
		return 0;
	}

	// Reads bits least significant first; start is the byte position, end the bit offset within it.
	public int readBits(int count) {
		// With end=3 and count=7, the loop first takes the upper 5 bits of the current byte. It
		// then moves to the next byte, and the final step adds that byte's low 2 bits shifted left
		// by 5, leaving end=2.
		int value = 0;
		int shift = 0;
		int bitOffset;
		while (true) {
			bitOffset = this.end;
			// When count exactly equals the bits left in the byte, the loop consumes the byte and
			// ends with count 0, so no partial read follows.
			if (count < 8 - bitOffset) {
				break;
			}
			int available = 8 - bitOffset;
			byte[] bytes = (byte[])data;
			int position = this.start;
			// Masking after the shift discards the sign extension of the Java byte.
			value += (bytes[position] >> bitOffset & (1 << available) - 1) << shift;
			this.end = 0;
			this.start = position + 1;
			shift += available;
			count -= available;
		}
		if (count > 0) {
			value += ((1 << count) - 1 & ((byte[])data)[this.start] >> bitOffset) << shift;
			this.end = bitOffset + count;
		}
		return value;
	}

	public int readBit() {
		byte[] bytes = (byte[])data;
		int position = this.start;
		byte current = bytes[position];
		int bitOffset = this.end;
		int next = bitOffset + 1;
		// The bit offset wraps at 8 into the next byte: an offset of 7 moves start forward by one
		// and resets end to 0.
		this.start = position + (next >> 3);
		this.end = next & 7;
		return current >> bitOffset & 1;
	}

	/**
	 * Renders the tones into 8-bit signed samples at 22050 Hz and returns them with the loop
	 * bounds converted to samples. Each tone is synthesised into the shared 16-bit mix buffer and
	 * then added into the output at its own offset.
	 */
	public SampleBuffer build()
	{
		int length = 0;
		ToneState[] tones = (ToneState[])data;
		// The output length is the latest tone end in milliseconds. A tone with duration 500 and
		// offset 100 gives 600 ms, which is 13230 samples.
		for (int n = 0; n < 10; n++)
		{
			ToneState tone = tones[n];
			if (tone != null)
			{
				int toneEnd = tone.duration + tone.offset;
				if (toneEnd > length) {length = toneEnd;}
			}
		}
		byte[] samples;
		if (length == 0) {
			samples = new byte[0];
		} else {
			samples = new byte[length * 22050 / 1000];
			for (int n = 0; n < 10; n++)
			{
				ToneState tone = tones[n];
				if (tone != null)
				{
					int duration = tone.duration;
					int sampleCount = duration * 22050 / 1000;
					int sampleOffset = tone.offset * 22050 / 1000;
					int[] buffer = ToneState.mixBuffer;
					// The shared mix buffer is cleared first, so a tone shorter than 10 ms adds
					// silence instead of leftovers from an earlier tone.
					CacheFileNames.clearSamples(sampleCount, buffer);
					if (duration >= 10)
					{
						double samplesPerMs = sampleCount / (duration + 0.0D);
						tone.pitchEnvelope.reset();
						tone.volumeEnvelope.reset();
						RangeModel pitchMod = tone.pitchModEnvelope;
						int pitchModStep;
						int pitchModBase;
						if (pitchMod != null)
						{
							pitchMod.reset();
							tone.pitchModAmpEnvelope.reset();
							RangeModel envelope = tone.pitchModEnvelope;
							int endPos = envelope.endPos;
							int startPos = envelope.startPos;
							// Modulation step and base are converted from envelope units into
							// phase increments per sample.
							pitchModStep = (int)((endPos - startPos) * 32.768D / samplesPerMs);
							pitchModBase = (int)(startPos * 32.768D / samplesPerMs);
						} else {
							pitchModStep = 0;
							pitchModBase = 0;
						}
						RangeModel volumeMod = tone.volumeModEnvelope;
						int volumeModStep;
						int volumeModBase;
						if (volumeMod != null)
						{
							volumeMod.reset();
							tone.volumeModAmpEnvelope.reset();
							RangeModel envelope = tone.volumeModEnvelope;
							int endPos = envelope.endPos;
							int startPos = envelope.startPos;
							volumeModStep = (int)((endPos - startPos) * 32.768D / samplesPerMs);
							volumeModBase = (int)(startPos * 32.768D / samplesPerMs);
						} else {
							volumeModStep = 0;
							volumeModBase = 0;
						}
						int[] pitchBases = ToneState.pitchBases;
						int[] pitchSteps = ToneState.pitchSteps;
						int[] volumes = ToneState.volumes;
						int[] delays = ToneState.delays;
						int[] phases = ToneState.phases;
						int[] harmonicVolumes = tone.harmonicVolumes;
						for (int h = 0; h < 5; h++) {
							if (harmonicVolumes[h] != 0)
							{
								phases[h] = 0;
								delays[h] = (int)(tone.harmonicDelays[h] * samplesPerMs);
								// A harmonic volume of 100 becomes 16384, which the later volume *
								// >>15 scaling halves against a full-scale envelope value.
								volumes[h] = (harmonicVolumes[h] << 14) / 100;
								RangeModel pitch = tone.pitchEnvelope;
								double range = (pitch.endPos - pitch.startPos) * 32.768D;
								pitchSteps[h] = (int)(Math.pow(1.0057929410678534D, tone.harmonicSemitones[h]) * range / samplesPerMs);
								pitchBases[h] = (int)(tone.pitchEnvelope.startPos * 32.768D / samplesPerMs);
							}
						}
						int pitchModPhase = 0;
						int volumeModPhase = 0;
						// Each harmonic writes delays[h] samples later than the current position,
						// and its writes are dropped once they would pass the end of the tone.
						for (int s = 0; s < sampleCount; s++)
						{
							int pitch = tone.pitchEnvelope.decode(sampleCount);
							int volume = tone.volumeEnvelope.decode(sampleCount);
							RangeModel pitchModEnvelope = tone.pitchModEnvelope;
							if (pitchModEnvelope != null)
							{
								int modulation = pitchModEnvelope.decode(sampleCount);
								pitch += ToneState.mix(pitchModPhase, tone.pitchModAmpEnvelope.decode(sampleCount), tone.pitchModEnvelope.numFrames) >> 1;
								pitchModPhase = pitchModPhase + pitchModBase + (modulation * pitchModStep >> 16);
							}
							RangeModel volumeModEnvelope = tone.volumeModEnvelope;
							if (volumeModEnvelope != null)
							{
								int modulation = volumeModEnvelope.decode(sampleCount);
								// Volume modulation scales the volume by (modulator/2 + 32768) /
								// 32768, around unity.
								volume = ((ToneState.mix(volumeModPhase, tone.volumeModAmpEnvelope.decode(sampleCount), tone.volumeModEnvelope.numFrames) >> 1) + 32768) * volume >> 15;
								volumeModPhase = volumeModPhase + volumeModBase + (modulation * volumeModStep >> 16);
							}
							for (int h = 0; h < 5; h++) {
								if (harmonicVolumes[h] != 0)
								{
									int target = delays[h] + s;
									if (target < sampleCount)
									{
										int previous = buffer[target];
										buffer[target] = ToneState.mix(phases[h], volumes[h] * volume >> 15, tone.pitchEnvelope.numFrames) + previous;
										int phase = phases[h];
										phases[h] = (pitchSteps[h] * pitch >> 16) + pitchBases[h] + phase;
									}
								}
							}
						}
						// gate: alternately silences and passes stretches of samples
						RangeModel gateOn = tone.gateOnEnvelope;
						// The gate starts silent and adds 256 per sample. It toggles and restarts
						// each time the counter reaches a threshold interpolated between the
						// gate-on envelope's start and end positions.
						if (gateOn != null)
						{
							gateOn.reset();
							tone.gateOffEnvelope.reset();
							int silent = 1;
							int counter = 0;
							for (int s = 0; s < sampleCount; s++)
							{
								int on = tone.gateOnEnvelope.decode(sampleCount);
								int off = tone.gateOffEnvelope.decode(sampleCount);
								int threshold;
								if (silent != 0) {
									RangeModel envelope = tone.gateOnEnvelope;
									int endPos = envelope.endPos;
									int startPos = envelope.startPos;
									threshold = ((endPos - startPos) * on >> 8) + startPos;
								} else {
									RangeModel envelope = tone.gateOnEnvelope;
									int endPos = envelope.endPos;
									int startPos = envelope.startPos;
									threshold = startPos + ((endPos - startPos) * off >> 8);
								}
								counter += 256;
								if (counter >= threshold)
								{
									silent ^= 1;
									counter = 0;
								}
								if (silent != 0) {
									buffer[s] = 0;
								}
							}
						}
						int delayTime = tone.delayTime;
						if (delayTime > 0 && tone.delayDecay > 0)
						{
							int s;
							// The echo starts one delay length in. From there each sample is
							// interpolated with the sample one delay earlier, weighted by
							// delayDecay out of 100.
							int delay = s = (int)(delayTime * samplesPerMs);
							for (; s < sampleCount; s++)
							{
								int currentSample = buffer[s];
								buffer[s] = TextAppender.interpolate(buffer[s - delay], tone.delayDecay, 100, currentSample);
							}
						}
						int[] counts = tone.filter.sectionCounts;
						// The filter runs in place. Forward taps read indices from s upward, which
						// are not yet overwritten, and backward taps read indices below s, which
						// already hold output.
						if (counts[0] > 0 || counts[1] > 0)
						{
							tone.filterEnvelope.reset();
							RangeModel filterEnvelope = tone.filterEnvelope;
							int frames = sampleCount + 1;
							int envelopeValue = filterEnvelope.decode(frames);
							AudioFilter filter = tone.filter;
							float position = envelopeValue / 65536.0F;
							int forwardOrder = filter.computeCoefficients(0, position);
							int backwardOrder = tone.filter.computeCoefficients(1, position);
							// The filter is skipped when the tone is shorter than the two filter
							// orders combined.
							if (sampleCount >= forwardOrder + backwardOrder)
							{
								int limit = sampleCount - forwardOrder;
								if (backwardOrder <= limit) {
									limit = backwardOrder;
								}
								int s;
								// In the first samples only s earlier outputs exist, so the
								// backward taps are limited to s.
								for (s = 0; s < limit; s++)
								{
									int source = s + forwardOrder;
									int accumulator = (int)((long)buffer[source] * AudioFilter.gainFixed >> 16);
									for (int k = 0; k < forwardOrder; k++) {
										accumulator += (int)((long)buffer[source - 1 - k] * AudioFilter.coefficientTable[0][k] >> 16);
									}
									for (int k = 0; k < s; k++) {
										accumulator -= (int)((long)buffer[s - 1 - k] * AudioFilter.coefficientTable[1][k] >> 16);
									}
									buffer[s] = accumulator;
									envelopeValue = tone.filterEnvelope.decode(frames);
								}
								// coefficients are recomputed every 128 samples
								int chunkEnd = 128;
								// Coefficients are recomputed from the current envelope value at
								// each 128-sample boundary, until the forward taps would reach
								// past the end.
								while (true)
								{
									int lastFull = sampleCount - forwardOrder;
									if (chunkEnd > lastFull) {
										chunkEnd = lastFull;
									}
									for (; s < chunkEnd; s++)
									{
										int source = s + forwardOrder;
										int accumulator = (int)((long)buffer[source] * AudioFilter.gainFixed >> 16);
										for (int k = 0; k < forwardOrder; k++) {
											accumulator += (int)((long)buffer[source - 1 - k] * AudioFilter.coefficientTable[0][k] >> 16);
										}
										for (int k = 0; k < backwardOrder; k++) {
											accumulator -= (int)((long)buffer[s - 1 - k] * AudioFilter.coefficientTable[1][k] >> 16);
										}
										buffer[s] = accumulator;
										envelopeValue = tone.filterEnvelope.decode(frames);
									}
									if (s >= lastFull)
									{
										for (; s < sampleCount; s++)
										{
											int source = s + forwardOrder;
											int accumulator = 0;
											// In the tail, the forward taps start at source -
											// sampleCount, so every index read stays below
											// sampleCount, and the gain term is left out.
											for (int k = source - sampleCount; k < forwardOrder; k++) {
												accumulator += (int)((long)buffer[source - 1 - k] * AudioFilter.coefficientTable[0][k] >> 16);
											}
											for (int k = 0; k < backwardOrder; k++) {
												accumulator -= (int)((long)buffer[s - 1 - k] * AudioFilter.coefficientTable[1][k] >> 16);
											}
											buffer[s] = accumulator;
											tone.filterEnvelope.decode(frames);
										}
										break;
									}
									AudioFilter nextFilter = tone.filter;
									float nextPosition = envelopeValue / 65536.0F;
									forwardOrder = nextFilter.computeCoefficients(0, nextPosition);
									backwardOrder = tone.filter.computeCoefficients(1, nextPosition);
									chunkEnd += 128;
								}
							}
						}
						// Clamps to the 16-bit range before the >>8 conversion below.
						for (int s = 0; s < sampleCount; s++)
						{
							if (buffer[s] < -32768) {
								buffer[s] = -32768;
							}
							if (buffer[s] > 32767) {
								buffer[s] = 32767;
							}
						}
					}
					for (int s = 0; s < sampleCount; s++) {
						int sample = buffer[s] >> 8;
						int target = s + sampleOffset;
						int mixed = sample + samples[target];
						// A sum outside -128..127 saturates: mixed >> 31 ^ 0x7F gives 127 for
						// positive overflow and -128 for negative overflow.
						if ((mixed + 128 & ~0xFF) != 0) {
							mixed = mixed >> 31 ^ 0x7F;
						}
						samples[target] = (byte)mixed;
					}
				}
			}
		}
		// Converts the loop bounds from milliseconds to samples, so a start of 100 ms becomes
		// 2205.
		int loopStart = start * 22050 / 1000;
		int loopEnd = end * 22050 / 1000;
		SampleBuffer sampleBuffer = new SampleBuffer();
		sampleBuffer.sampleRate = 22050;
		sampleBuffer.samples = samples;
		sampleBuffer.startOffset = loopStart;
		sampleBuffer.endOffset = loopEnd;
		return sampleBuffer;
	}

	/**
	 * Collects the characters of the glyphs from start to end - 1; an empty range gives the empty
	 * string.
	 */
	public String getText() {
		if (isEmpty()) {
			return "";
		}
		StringBuilder localStringBuilder = new StringBuilder(end - start);
		for (int i = start; i < end; i++) {
			localStringBuilder.append(((TextBuffer)data)
					.charAt(i).ch);
		}
		return localStringBuilder.toString();
	}

	public boolean isEmpty() {
		return this.end == this.start;
	}

	/**
	 * Returns the pen position just after the last glyph of the range: its x plus its advance, and
	 * its y. An empty range gives (0, 0).
	 */
	public IntPair getBounds() {
		boolean bool = isEmpty();
		int advance = 0;
		Integer zero = 0;
		if (bool) {
			return new IntPair(zero, zero);
		}
		int last = end - 1;
		TextBuffer text = (TextBuffer)data;
		Glyph glyph = text.charAt(last);
		int left = glyph.x;
		if (!isEmpty()) {
			Glyph lastGlyph = text.charAt(last);
			// A trailing newline adds no advance.
			if (lastGlyph.ch != '\n') {
				int mode = text.widthMode;
				// Width mode 2 measures every glyph as '*'.
				if (mode != 2) {
					boolean notTrailing = false;
					// Mode 0 always uses the real width. Any other mode uses the real width only
					// when this glyph is the buffer's last character, and '*' otherwise, including
					// when the buffer is empty.
					if (mode != 0) {
						ArrayList chars = (ArrayList)text.chars;
						notTrailing = (chars.size() == 0 ? null : (Glyph)chars.get(chars.size() - 1)) != lastGlyph;
					}
					if (notTrailing) {
						advance = ((Font)text.metrics).charWidths['*'];
					}
					else {
						int[] widths = ((Font)text.metrics).charWidths;
						char value = lastGlyph.ch;
						int width = widths[value];
						// A zero-width character advances by one space, or by three spaces for a
						// tab; with a space width of 4 a tab advances 12.
						if (width == 0) {
							advance = value == '\t' ? widths[' '] * 3 : widths[' '];
						} else {
							advance = width;
						}
					}
				}
				else {
					advance = ((Font)text.metrics).charWidths['*'];
				}
			}
		}
		Integer x = left + advance;
		Integer y = glyph.y;
		return new IntPair(x, y);
	}

	/**
	 * Reads the font header: a 4-byte version into start and a 2-byte table count into end, then
	 * skips three shorts.
	 */
	public TreeSet readTableDirectory(ByteStream stream) throws IOException {
		TreeSet localTreeSet = new TreeSet(TableKey.ORDER);
		start = stream.readInt();
		end = stream.readShort();
		stream.readShort();
		stream.readShort();
		stream.readShort();
		// Each record is four ints, with the second widened to an unsigned long. The set is
		// ordered by TableKey.ORDER, which is also the order readTableData visits the tables in.
		for (int i = 0; i < end; i++) {
			localTreeSet.add(new TableKey(stream.readInt(), stream.readInt() & 0xFFFFFFFFL, stream.readInt(), stream.readInt()));
		}
		return localTreeSet;
	}

	public int mapOffset(int offset) {
		if ((int[][])data != null) {
			// Scales the offset by end/start in long arithmetic, so the product cannot overflow,
			// and then adds 6. With start 100, end 150 and offset 40 the result is 66. start must
			// be non-zero whenever data is set.
			offset = (int)((long)offset * end / start) + 6;
		}
		return offset;
	}
}
