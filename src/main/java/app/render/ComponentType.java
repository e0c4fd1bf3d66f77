/*
 * Holds fixed index/value pairs in three numbered tables with named aliases, together with static
 * helpers for the client's buffers, menus, actors and interface scripts. The script helpers share
 * two global stacks: ints in ScriptStack.intStack under ScriptState.stackPointer, and strings in
 * RegionLoader.labels under CursorHelper.frameIndex. Every pop decrements the pointer and then
 * reads, so operands must already be pushed in the order each opcode reads them. Component setters
 * change fields on an interface component and usually finish with Renderer.markDirty so it is
 * redrawn. The buffer helper hands out pooled arrays under one shared lock, and the loading helper
 * keeps a running total of step weights.
 */
package app.render;

import app.compat.bridge.TaggedHolder;
import app.font.FontTableReader;
import app.text.StringBuilderUtil;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Instances are immutable index/value pairs, and equals is not overridden, so two entries match
 * only when they are the same object. Each named alias below refers to a table entry rather than a
 * copy, so comparing an alias with == against its table entry is true. Index numbers repeat across
 * the three tables, so an index alone does not identify an entry.
 */
public final class ComponentType {
	// First set, keyed by index with the associated value.
	public static final ComponentType SET1_ID0 = new ComponentType(0, 5);
	public static final ComponentType SET1_ID1 = new ComponentType(1, 3);
	public static final ComponentType SET1_ID2 = new ComponentType(2, 3);
	public static final ComponentType SET1_ID3 = new ComponentType(3, 0);
	public static final ComponentType SET1_ID4 = new ComponentType(4, -1);
	public static final ComponentType SET1_ID5 = new ComponentType(5, 8);
	public static final ComponentType SET1_ID6 = new ComponentType(6, 11);
	public static final ComponentType SET1_ID7 = new ComponentType(7, 0);
	public static final ComponentType SET1_ID8 = new ComponentType(8, -1);
	public static final ComponentType SET1_ID9 = new ComponentType(9, 4);
	public static final ComponentType SET1_ID10 = new ComponentType(10, -1);
	public static final ComponentType SET1_ID11 = new ComponentType(11, -1);
	public static final ComponentType SET1_ID12 = new ComponentType(12, 9);
	public static final ComponentType SET1_ID13 = new ComponentType(13, 3);
	public static final ComponentType SET1_ID14 = new ComponentType(14, 16);
	public static final ComponentType SET1_ID15 = new ComponentType(15, 3);
	public static final ComponentType SET1_ID16 = new ComponentType(16, 11);
	public static final ComponentType SET1_ID17 = new ComponentType(17, 8);
	public static final ComponentType SET1_ID18 = new ComponentType(18, 3);
	public static final ComponentType SET1_ID19 = new ComponentType(19, 8);
	public static final ComponentType SET1_ID20 = new ComponentType(20, 8);
	public static final ComponentType SET1_ID21 = new ComponentType(21, 8);
	public static final ComponentType SET1_ID22 = new ComponentType(22, 7);
	public static final ComponentType SET1_ID23 = new ComponentType(23, 3);
	public static final ComponentType SET1_ID24 = new ComponentType(24, -1);
	public static final ComponentType SET1_ID25 = new ComponentType(25, -2);
	public static final ComponentType SET1_ID26 = new ComponentType(26, 1);
	public static final ComponentType SET1_ID27 = new ComponentType(27, 8);
	public static final ComponentType SET1_ID28 = new ComponentType(28, 0);
	public static final ComponentType SET1_ID29 = new ComponentType(29, 3);
	public static final ComponentType SET1_ID30 = new ComponentType(30, 7);
	public static final ComponentType SET1_ID31 = new ComponentType(31, 8);
	public static final ComponentType SET1_ID32 = new ComponentType(32, -2);
	public static final ComponentType SET1_ID34 = new ComponentType(34, 3);
	public static final ComponentType SET1_ID35 = new ComponentType(35, 0);
	public static final ComponentType SET1_ID36 = new ComponentType(36, 16);
	public static final ComponentType SET1_ID37 = new ComponentType(37, 7);
	public static final ComponentType SET1_ID38 = new ComponentType(38, 15);
	public static final ComponentType SET1_ID39 = new ComponentType(39, 6);
	public static final ComponentType SET1_ID40 = new ComponentType(40, 7);
	public static final ComponentType SET1_ID41 = new ComponentType(41, 3);
	public static final ComponentType SET1_ID42 = new ComponentType(42, -1);
	public static final ComponentType SET1_ID44 = new ComponentType(44, -1);
	public static final ComponentType SET1_ID45 = new ComponentType(45, 15);
	public static final ComponentType SET1_ID46 = new ComponentType(46, 2);
	public static final ComponentType SET1_ID47 = new ComponentType(47, 4);
	public static final ComponentType SET1_ID48 = new ComponentType(48, -1);
	public static final ComponentType SET1_ID49 = new ComponentType(49, 8);
	public static final ComponentType SET1_ID50 = new ComponentType(50, 7);
	public static final ComponentType SET1_ID51 = new ComponentType(51, 3);
	public static final ComponentType SET1_ID52 = new ComponentType(52, -1);
	public static final ComponentType SET1_ID53 = new ComponentType(53, 4);
	public static final ComponentType SET1_ID54 = new ComponentType(54, -1);
	public static final ComponentType SET1_ID55 = new ComponentType(55, 2);
	public static final ComponentType SET1_ID56 = new ComponentType(56, 3);
	public static final ComponentType SET1_ID57 = new ComponentType(57, 4);
	public static final ComponentType SET1_ID58 = new ComponentType(58, -1);
	public static final ComponentType SET1_ID59 = new ComponentType(59, 2);
	public static final ComponentType SET1_ID60 = new ComponentType(60, -1);
	public static final ComponentType SET1_ID61 = new ComponentType(61, 15);
	public static final ComponentType SET1_ID62 = new ComponentType(62, 7);
	public static final ComponentType SET1_ID63 = new ComponentType(63, 4);
	public static final ComponentType SET1_ID64 = new ComponentType(64, 3);
	public static final ComponentType SET1_ID65 = new ComponentType(65, 1);
	public static final ComponentType SET1_ID66 = new ComponentType(66, -1);
	public static final ComponentType SET1_ID67 = new ComponentType(67, -1);
	public static final ComponentType SET1_ID69 = new ComponentType(69, 6);
	public static final ComponentType SET1_ID70 = new ComponentType(70, 8);
	public static final ComponentType SET1_ID71 = new ComponentType(71, 1);
	public static final ComponentType SET1_ID72 = new ComponentType(72, -1);
	public static final ComponentType SET1_ID73 = new ComponentType(73, 11);
	public static final ComponentType SET1_ID74 = new ComponentType(74, 11);
	public static final ComponentType SET1_ID75 = new ComponentType(75, 13);
	public static final ComponentType SET1_ID76 = new ComponentType(76, 6);
	public static final ComponentType SET1_ID77 = new ComponentType(77, -2);
	public static final ComponentType SET1_ID78 = new ComponentType(78, -1);
	public static final ComponentType SET1_ID79 = new ComponentType(79, 8);
	public static final ComponentType SET1_ID80 = new ComponentType(80, 7);
	public static final ComponentType SET1_ID81 = new ComponentType(81, -1);
	public static final ComponentType SET1_ID82 = new ComponentType(82, 15);
	public static final ComponentType SET1_ID83 = new ComponentType(83, 0);
	public static final ComponentType SET1_ID84 = new ComponentType(84, 3);
	public static final ComponentType SET1_ID85 = new ComponentType(85, -1);
	public static final ComponentType SET1_ID87 = new ComponentType(87, -1);
	public static final ComponentType SET1_ID88 = new ComponentType(88, 7);
	public static final ComponentType SET1_ID89 = new ComponentType(89, -1);
	public static final ComponentType SET1_ID90 = new ComponentType(90, 2);
	public static final ComponentType SET1_ID91 = new ComponentType(91, 4);
	public static final ComponentType SET1_ID92 = new ComponentType(92, 22);
	public static final ComponentType SET1_ID94 = new ComponentType(94, 7);
	public static final ComponentType SET1_ID95 = new ComponentType(95, 3);
	public static final ComponentType SET1_ID96 = new ComponentType(96, 10);
	public static final ComponentType SET1_ID97 = new ComponentType(97, 7);
	// Second set.
	public static final ComponentType SET2_ID0 = new ComponentType(0, -2);
	public static final ComponentType SET2_ID1 = new ComponentType(1, 6);
	public static final ComponentType SET2_ID2 = new ComponentType(2, -2);
	public static final ComponentType SET2_ID3 = new ComponentType(3, 6);
	public static final ComponentType SET2_ID4 = new ComponentType(4, 6);
	public static final ComponentType SET2_ID5 = new ComponentType(5, 20);
	public static final ComponentType SET2_ID6 = new ComponentType(6, 8);
	public static final ComponentType SET2_ID7 = new ComponentType(7, 6);
	public static final ComponentType SET2_ID8 = new ComponentType(8, 4);
	public static final ComponentType SET2_ID9 = new ComponentType(9, 10);
	public static final ComponentType SET2_ID10 = new ComponentType(10, -2);
	public static final ComponentType SET2_ID11 = new ComponentType(11, 9);
	public static final ComponentType SET2_ID12 = new ComponentType(12, 2);
	public static final ComponentType SET2_ID13 = new ComponentType(13, -2);
	public static final ComponentType SET2_ID14 = new ComponentType(14, 2);
	public static final ComponentType SET2_ID15 = new ComponentType(15, 5);
	public static final ComponentType SET2_ID16 = new ComponentType(16, 1);
	public static final ComponentType SET2_ID17 = new ComponentType(17, -1);
	public static final ComponentType SET2_ID18 = new ComponentType(18, 2);
	public static final ComponentType SET2_ID19 = new ComponentType(19, 4);
	public static final ComponentType SET2_ID20 = new ComponentType(20, 8);
	public static final ComponentType SET2_ID21 = new ComponentType(21, 3);
	public static final ComponentType SET2_ID22 = new ComponentType(22, 19);
	public static final ComponentType SET2_ID23 = new ComponentType(23, 10);
	public static final ComponentType SET2_ID24 = new ComponentType(24, -2);
	public static final ComponentType SET2_ID25 = new ComponentType(25, 5);
	public static final ComponentType SET2_ID26 = new ComponentType(26, -2);
	public static final ComponentType SET2_ID27 = new ComponentType(27, 3);
	public static final ComponentType SET2_ID28 = new ComponentType(28, 6);
	public static final ComponentType SET2_ID29 = new ComponentType(29, 6);
	public static final ComponentType SET2_ID30 = new ComponentType(30, 1);
	public static final ComponentType SET2_ID31 = new ComponentType(31, 20);
	public static final ComponentType SET2_ID32 = new ComponentType(32, 0);
	public static final ComponentType SET2_ID33 = new ComponentType(33, 6);
	public static final ComponentType SET2_ID34 = new ComponentType(34, 4);
	public static final ComponentType SET2_ID35 = new ComponentType(35, -1);
	public static final ComponentType SET2_ID36 = new ComponentType(36, 5);
	public static final ComponentType SET2_ID37 = new ComponentType(37, 7);
	public static final ComponentType SET2_ID38 = new ComponentType(38, -2);
	public static final ComponentType SET2_ID39 = new ComponentType(39, 14);
	public static final ComponentType SET2_ID40 = new ComponentType(40, 4);
	public static final ComponentType SET2_ID41 = new ComponentType(41, 6);
	public static final ComponentType SET2_ID42 = new ComponentType(42, 1);
	public static final ComponentType SET2_ID43 = new ComponentType(43, 14);
	public static final ComponentType SET2_ID44 = new ComponentType(44, 0);
	public static final ComponentType SET2_ID45 = new ComponentType(45, 8);
	public static final ComponentType SET2_ID46 = new ComponentType(46, 5);
	public static final ComponentType SET2_ID47 = new ComponentType(47, 7);
	public static final ComponentType SET2_ID48 = new ComponentType(48, 8);
	public static final ComponentType SET2_ID49 = new ComponentType(49, -2);
	public static final ComponentType SET2_ID50 = new ComponentType(50, 8);
	public static final ComponentType SET2_ID51 = new ComponentType(51, 4);
	public static final ComponentType SET2_ID52 = new ComponentType(52, 4);
	public static final ComponentType SET2_ID53 = new ComponentType(53, 5);
	public static final ComponentType SET2_ID54 = new ComponentType(54, -2);
	public static final ComponentType SET2_ID55 = new ComponentType(55, 7);
	public static final ComponentType SET2_ID56 = new ComponentType(56, 0);
	public static final ComponentType SET2_ID57 = new ComponentType(57, -2);
	public static final ComponentType SET2_ID58 = new ComponentType(58, 6);
	public static final ComponentType SET2_ID59 = new ComponentType(59, 0);
	public static final ComponentType SET2_ID60 = new ComponentType(60, -1);
	public static final ComponentType SET2_ID61 = new ComponentType(61, 0);
	public static final ComponentType SET2_ID62 = new ComponentType(62, 1);
	public static final ComponentType SET2_ID63 = new ComponentType(63, -2);
	public static final ComponentType SET2_ID64 = new ComponentType(64, 8);
	public static final ComponentType SET2_ID65 = new ComponentType(65, -2);
	public static final ComponentType SET2_ID66 = new ComponentType(66, 5);
	public static final ComponentType SET2_ID67 = new ComponentType(67, 4);
	public static final ComponentType SET2_ID68 = new ComponentType(68, 12);
	public static final ComponentType SET2_ID69 = new ComponentType(69, 7);
	public static final ComponentType SET2_ID70 = new ComponentType(70, 6);
	public static final ComponentType SET2_ID71 = new ComponentType(71, -1);
	public static final ComponentType SET2_ID72 = new ComponentType(72, -2);
	public static final ComponentType SET2_ID73 = new ComponentType(73, -1);
	public static final ComponentType SET2_ID74 = new ComponentType(74, -2);
	public static final ComponentType SET2_ID75 = new ComponentType(75, 4);
	public static final ComponentType SET2_ID76 = new ComponentType(76, 28);
	public static final ComponentType SET2_ID77 = new ComponentType(77, 19);
	public static final ComponentType SET2_ID78 = new ComponentType(78, 2);
	public static final ComponentType SET2_ID79 = new ComponentType(79, 2);
	public static final ComponentType SET2_ID80 = new ComponentType(80, -2);
	public static final ComponentType SET2_ID81 = new ComponentType(81, 9);
	public static final ComponentType SET2_ID82 = new ComponentType(82, 5);
	public static final ComponentType SET2_ID83 = new ComponentType(83, -2);
	public static final ComponentType SET2_ID84 = new ComponentType(84, -2);
	public static final ComponentType SET2_ID85 = new ComponentType(85, 17);
	public static final ComponentType SET2_ID86 = new ComponentType(86, -2);
	public static final ComponentType SET2_ID87 = new ComponentType(87, 2);
	public static final ComponentType SET2_ID88 = new ComponentType(88, 0);
	public static final ComponentType SET2_ID89 = new ComponentType(89, 9);
	public static final ComponentType SET2_ID90 = new ComponentType(90, 2);
	public static final ComponentType SET2_ID91 = new ComponentType(91, 0);
	public static final ComponentType SET2_ID92 = new ComponentType(92, 16);
	public static final ComponentType SET2_ID93 = new ComponentType(93, -2);
	public static final ComponentType SET2_ID94 = new ComponentType(94, 11);
	public static final ComponentType SET2_ID95 = new ComponentType(95, 4);
	public static final ComponentType SET2_ID96 = new ComponentType(96, 6);
	public static final ComponentType SET2_ID97 = new ComponentType(97, 5);
	public static final ComponentType SET2_ID98 = new ComponentType(98, -1);
	public static final ComponentType SET2_ID99 = new ComponentType(99, 0);
	public static final ComponentType SET2_ID100 = new ComponentType(100, 1);
	public static final ComponentType SET2_ID101 = new ComponentType(101, 8);
	public static final ComponentType SET2_ID102 = new ComponentType(102, 10);
	public static final ComponentType SET2_ID103 = new ComponentType(103, 0);
	public static final ComponentType SET2_ID104 = new ComponentType(104, -1);
	public static final ComponentType SET2_ID105 = new ComponentType(105, -1);
	public static final ComponentType SET2_ID106 = new ComponentType(106, 7);
	public static final ComponentType SET2_ID107 = new ComponentType(107, -2);
	public static final ComponentType SET2_ID108 = new ComponentType(108, 6);
	public static final ComponentType SET2_ID109 = new ComponentType(109, -2);
	public static final ComponentType SET2_ID110 = new ComponentType(110, -1);
	public static final ComponentType SET2_ID111 = new ComponentType(111, 12);
	public static final ComponentType SET2_ID112 = new ComponentType(112, -2);
	public static final ComponentType SET2_ID113 = new ComponentType(113, 10);
	public static final ComponentType SET2_ID114 = new ComponentType(114, 6);
	public static final ComponentType SET2_ID115 = new ComponentType(115, 2);
	public static final ComponentType SET2_ID116 = new ComponentType(116, 0);
	public static final ComponentType SET2_ID117 = new ComponentType(117, -2);
	public static final ComponentType SET2_ID118 = new ComponentType(118, 2);
	public static final ComponentType SET2_ID119 = new ComponentType(119, 2);
	public static final ComponentType SET2_ID120 = new ComponentType(120, 8);
	public static final ComponentType SET2_ID121 = new ComponentType(121, -2);
	public static final ComponentType SET2_ID122 = new ComponentType(122, 6);
	public static final ComponentType SET2_ID123 = new ComponentType(123, -2);
	public static final ComponentType SET2_ID124 = new ComponentType(124, 2);
	public static final ComponentType SET2_ID125 = new ComponentType(125, 7);
	public static final ComponentType SET2_ID126 = new ComponentType(126, -2);
	// Third set.
	public static final ComponentType SET3_ID0 = new ComponentType(0, 4);
	public static final ComponentType SET3_ID1 = new ComponentType(1, 2);
	public static final ComponentType SET3_ID2 = new ComponentType(2, 0);


	public static final ComponentType SET3_ID16 = new ComponentType(16, 16);
	public static final ComponentType SET3_ID40 = new ComponentType(40, 40);
	// Names the senders use for first-set entries; each entry's size matches the bytes its sender writes.
	public static final ComponentType DEFAULT = SET1_ID3;
	/**
	 * These aliases share the table entries' objects. For example, opcode 1121 below sends
	 * SET1_ID76, whose value 6 equals the 4-byte int plus the 2-byte short it writes.
	 */
	public static final ComponentType defaultMode = SET1_ID7;
	public static final ComponentType overlayComponent = SET1_ID28;
	public static final ComponentType ACTION_1002 = SET1_ID46;
	public static final ComponentType ACTION_1003 = SET1_ID55;
	public static final ComponentType CHAT_MESSAGE = SET1_ID48;
	public static final ComponentType SET_INT_B = SET1_ID90;
	public static final ComponentType ACTION_9 = SET1_ID1;
	public static final ComponentType ACTION_10 = SET1_ID2;
	public static final ComponentType ACTION_11 = SET1_ID13;
	public static final ComponentType ACTION_12 = SET1_ID15;
	public static final ComponentType ACTION_13 = SET1_ID18;
	public static final ComponentType ACTION_44 = SET1_ID23;
	public static final ComponentType ACTION_45 = SET1_ID29;
	public static final ComponentType ACTION_46 = SET1_ID34;
	public static final ComponentType ACTION_47 = SET1_ID41;
	public static final ComponentType ACTION_48 = SET1_ID51;
	public static final ComponentType ACTION_49 = SET1_ID56;
	public static final ComponentType ACTION_50 = SET1_ID64;
	public static final ComponentType ACTION_51 = SET1_ID84;
	public static final ComponentType MODE_UPDATE = SET1_ID95;
	public static final ComponentType ACTION_BUTTON = SET1_ID9;
	public static final ComponentType CLICK_OP = SET1_ID47;
	public static final ComponentType SET_INT_A = SET1_ID53;
	public static final ComponentType rootComponent = SET1_ID57;
	public static final ComponentType messageType = SET1_ID0;
	// Minimap walk (TaggedHolder.sendCursorPosition), byte-sized body. No code names its entry; this
	// is the first variable-size one nothing else sends.
	public static final ComponentType minimapWalk = SET1_ID52;
	public static final ComponentType ACTION_1004 = SET1_ID39;
	public static final ComponentType ACTION_30 = SET1_ID69;
	public static final ComponentType ACTION_1001 = SET1_ID22;
	public static final ComponentType ACTION_18 = SET1_ID30;
	public static final ComponentType ACTION_19 = SET1_ID37;
	public static final ComponentType ACTION_20 = SET1_ID40;
	public static final ComponentType ACTION_21 = SET1_ID50;
	public static final ComponentType ACTION_22 = SET1_ID62;
	public static final ComponentType ACTION_3 = SET1_ID80;
	public static final ComponentType ACTION_4 = SET1_ID88;
	public static final ComponentType ACTION_5 = SET1_ID94;
	public static final ComponentType ACTION_6 = SET1_ID97;
	public static final ComponentType OP_1 = SET1_ID5;
	public static final ComponentType OP_2 = SET1_ID17;
	public static final ComponentType OP_3 = SET1_ID19;
	public static final ComponentType OP_4 = SET1_ID20;
	public static final ComponentType OP_5 = SET1_ID21;
	public static final ComponentType OP_6 = SET1_ID27;
	public static final ComponentType OP_7 = SET1_ID31;
	public static final ComponentType OP_8 = SET1_ID49;
	public static final ComponentType OP_9 = SET1_ID70;
	public static final ComponentType OP_10 = SET1_ID79;
	public static final ComponentType cameraPositionPacket = SET1_ID12;
	public static final ComponentType ACTION_14 = SET1_ID6;
	public static final ComponentType ACTION_15 = SET1_ID16;
	public static final ComponentType ACTION_7 = SET1_ID73;
	public static final ComponentType ACTION_8 = SET1_ID74;
	public static final ComponentType ACTION_1 = SET1_ID38;
	public static final ComponentType ACTION_16 = SET1_ID45;
	public static final ComponentType ACTION_17 = SET1_ID61;
	public static final ComponentType ACTION_2 = SET1_ID82;
	public static final ComponentType ACTION_58 = SET1_ID14;
	public static final ComponentType ACTION_A = SET1_ID4;
	public static final ComponentType ACTION_B = SET1_ID8;
	public static final ComponentType ACTION_C = SET1_ID10;
	public static final ComponentType COMMAND_TEXT = SET1_ID11;
	public static final ComponentType NAME_REPORT = SET1_ID24;
	public static final ComponentType SET_TEXT_A = SET1_ID42;
	public static final ComponentType SET_TEXT_B = SET1_ID44;
	public static final ComponentType SET_TEXT_PAIR = SET1_ID25;
	public static final ComponentType TEXT_TO_NAME = SET1_ID32;
	// First-set ids 33, 43, 68, 86 and 93, which the table above lacks.
	public static final ComponentType SET_SLOT = new ComponentType(33, 3);
	/**
	 * These entries are new objects that no table holds, so they compare equal by identity only
	 * with themselves.
	 */
	public static final ComponentType SET_FLAG_A = new ComponentType(43, 3);
	public static final ComponentType SET_FLAG_B = new ComponentType(68, 3);
	public static final ComponentType SET_FLAG_C = new ComponentType(86, 3);
	public static final ComponentType PICK_OP = new ComponentType(93, 6);
	// World-map label fonts: index is the element's font id, value the least zoom that shows it.
	public static final ComponentType SMALL_FONT = SET3_ID0;
	public static final ComponentType MEDIUM_FONT = SET3_ID1;
	public static final ComponentType LARGE_FONT = SET3_ID2;
	/**
	 * Each key alias is the same object as the font entry it names, so either name passes an
	 * identity check against the other.
	 */
	public static final ComponentType FONT_KEY_11 = SMALL_FONT;
	public static final ComponentType FONT_KEY_13 = MEDIUM_FONT;
	public static final ComponentType FONT_KEY_15 = LARGE_FONT;
	/**
	 * Unlike the three font entries, these two have the same number as index and value.
	 */
	public static final ComponentType primary = SET3_ID16;
	public static final ComponentType secondary = SET3_ID40;
	// Set by the game loop before each tick.
	public static boolean tickFlag;

	// The greys of the player's models that its five colour slots replace (Orientation.lookupTable).
	public static short[] shortBuffers = {10, 20, 30, 40, 50};
	/**
	 * Starts null, and nothing in this class assigns it.
	 */
	public static int[] intBuffers;



	/**
	 * Starts false, and nothing in this class reads or changes it.
	 */
	public static boolean initialized = false;

	/**
	 * Position of the entry within its table. In the first table this is the number each named
	 * alias stands for.
	 */
	public final int index;

	/**
	 * Number paired with the index. For first-table entries the existing comments tie it to the
	 * size of what the sender writes.
	 */
	public final int value;

	public ComponentType(int index, int value) {
		this.index = index;
		this.value = value;
	}



	// Hands out a pooled buffer of the requested size (or a larger one when allowed), else allocates a new one.
	public static byte[] takeBuffer(int size, boolean allowLarger) {
		// Every pool counter and slot is read and changed inside this lock, so taking a buffer and
		// clearing its slot happen as one step.
		synchronized (GameStateReset.lock) {
			// Four fixed tiers come first: 100, 5000, 10000 and 30000. A tier matches on an exact
			// size, or on any smaller size when allowLarger is set. For example, takeBuffer(80,
			// true) is served from the 100 tier if that pool is not empty, but takeBuffer(80,
			// false) matches no fixed tier.
			if (size == 100 || size < 100 && allowLarger)
				if (GameStateReset.pendingCount > 0) {
					// Pops the top of the pool and nulls its slot, so the pool no longer holds the
					// array it has handed out.
					byte[] buffer = GameStateReset.chunkBuffers1000[--GameStateReset.pendingCount];
					GameStateReset.chunkBuffers1000[GameStateReset.pendingCount] = null;
					return buffer;
				}
			if (size == 5000 || size < 5000 && allowLarger)
				if (GameStateReset.pendingIndex > 0) {
					byte[] buffer = GameStateReset.chunkBuffers250[--GameStateReset.pendingIndex];
					GameStateReset.chunkBuffers250[GameStateReset.pendingIndex] = null;
					return buffer;
				}
			if (size == 10000 || size < 10000 && allowLarger)
				if (GameStateReset.lastCode > 0) {
					byte[] buffer = GameStateReset.chunkBuffers100[--GameStateReset.lastCode];
					GameStateReset.chunkBuffers100[GameStateReset.lastCode] = null;
					return buffer;
				}
			if (size == 30000 || size < 30000 && allowLarger)
				if (GameStateReset.retryCount > 0) {
					byte[] buffer = GameStateReset.chunkBuffers50[--GameStateReset.retryCount];
					GameStateReset.chunkBuffers50[GameStateReset.retryCount] = null;
					return buffer;
				}
			// Configured tiers come next, and their sizes come from CacheFiles.bufferSizes. They
			// are only searched once the byte tables exist, using the same exact-or-larger rule
			// and a per-tier count in ReleaseChannel.sizes.
			byte[][][] tables = WorkerTask2.byteTables;
			int slot;
			if (tables != null) {
				for (slot = 0; slot < CacheFiles.bufferSizes.length; ++slot) {
					if (CacheFiles.bufferSizes[slot] == size || size < CacheFiles.bufferSizes[slot] && allowLarger) {
						if (ReleaseChannel.sizes[slot] > 0) {
							byte[] buffer = WorkerTask2.byteTables[slot][--ReleaseChannel.sizes[slot]];
							WorkerTask2.byteTables[slot][ReleaseChannel.sizes[slot]] = null;
							return buffer;
						}
					}
				}
			}
			// No pooled buffer was free. When a larger buffer is allowed, this allocates a new
			// array of the first tier size that fits, but only for a tier whose count is below its
			// table length.
			if (allowLarger && CacheFiles.bufferSizes != null) {
				for (int sizeSlot = 0; sizeSlot < CacheFiles.bufferSizes.length; ++sizeSlot) {
					if (size <= CacheFiles.bufferSizes[sizeSlot] && ReleaseChannel.sizes[sizeSlot] < WorkerTask2.byteTables[sizeSlot].length) {
						byte[] buffer = new byte[CacheFiles.bufferSizes[sizeSlot]];
						return buffer;
					}
				}
			}
			// Last resort is a fresh array of exactly the requested size. This is also what every
			// call with allowLarger false and a size that matches no tier gets.
			slot = size;
			byte[] buffer = new byte[slot];
			return buffer;
		}
	}

	/**
	 * Returns true only when the text is a signed decimal number that fits in an int. An empty
	 * string or a lone sign has no digits and returns false.
	 */
	public static boolean isBase36Integer(String text) {
		NodeCache cache = SpriteSet.cache;
		int length = text.length();
		boolean negative = false;
		boolean hasDigits = false;
		int result = 0;
		// Whitespace and any other character outside 0-9 and A-Z/a-z end the loop with false.
		for (int position = 0; position < length; ++position) {
			int digit = text.charAt(position);
			// A '-' or '+' is only skipped at position 0. A sign anywhere else falls through to
			// the range checks and fails.
			if (position == 0) {
				if (digit == 45) {
					negative = true;
					continue;
				}
				if (digit == 43) {
					continue;
				}
			}
			// Letters are mapped to 10..35 here, but the next check rejects every value of 10 or
			// more, so only 0-9 can pass.
			if (digit >= 48 && digit <= 57) {
				digit -= 48;
			} else if (digit >= 65 && digit <= 90) {
				digit -= 55;
			} else {
				if (digit < 97 || digit > 122) {
					return false;
				}
				digit -= 87;
			}
			if (digit >= 10) {
				return false;
			}
			// Digits of a negative number are added as negatives. This lets the result reach
			// Integer.MIN_VALUE without first passing through +2147483648.
			if (negative) {
				digit = -digit;
			}
			int next = result * 10 + digit;
			// Detects int overflow by undoing the step. For "2147483648", 214748364*10+8 wraps to
			// -2147483648, and dividing by 10 gives -214748364, which is not 214748364, so the
			// text is rejected. "-2147483648" passes, because -214748364*10-8 divides back
			// exactly.
			if (next / 10 != result) {
				return false;
			}
			result = next;
			hasDigits = true;
		}
		return hasDigits;
	}

	/**
	 * Adds right-click entries for one world object, each tagged with the same identifier and the
	 * two arguments that WorldMapSectionType.showMessage receives. Nothing is added if the
	 * object's definition resolves to null, is not interactable, or is special while
	 * Client.activeTarget differs from identifier.
	 */
	public static final void addExamineMenuEntries(WidgetNode node, int identifier, int firstArg, int secondArg) {
		ObjectDefinition definition = node.definition;
		// Nothing is added once the menu holds 400 entries.
		if (Client.menuOptionCount < 400) {
			// A definition with transforms is swapped for its resolved target, and that target
			// decides interactability, level and actions.
			if (definition.transforms != null) {
				definition = definition.resolveTarget();
			}
			if (definition != null && definition.interactable && (!definition.special || Client.activeTarget == identifier)) {
				String name;
				// A non-empty node label overrides the name. Otherwise the name comes from the
				// resolved definition, or from the base definition when resolving gives null.
				if (!node.label.isEmpty()) {
					name = node.label;
				} else {
					ObjectDefinition nameSource = node.definition;
					if (nameSource.transforms != null) {
						nameSource = nameSource.resolveTarget();
						if (nameSource == null)
							nameSource = node.definition;
					}
					name = nameSource.name;
				}
				int level = definition.combatLevel;
				// The level suffix is shown only when both the definition's level and the node
				// override are non-zero, and an override of -1 keeps the definition's level. For
				// example, level 50 with override 70 produces "name  (level-70)" after the colour
				// tag from levelColorTag.
				if (level != 0 && node.levelOverride != 0) {
					if (node.levelOverride != -1)
						level = node.levelOverride;
					name = StringBuilderUtil.create(name).append(CacheFiles.levelColorTag(level, SessionData.viewState.combatLevel)).append("  (level-").append(level).append(")").toString();
				}
				int actionOffset;
				// For special objects with examine enabled, Examine (type 1003) is added before
				// the other options. In every other case it is added at the end, at the check near
				// the bottom.
				if (definition.special && Client.examineEnabled)
					WorldMapSectionType.showMessage("Examine", ColourTag.colorTag(16776960) + name, 1003, identifier, firstArg, secondArg);
				// While an item or spell is selected, the only option added is "target -> name"
				// with type 8, and only when bit 2 of Config.debugLevel is set.
				if (Client.selectionActive) {
					if ((Config.debugLevel & 0x2) == 2)
						WorldMapSectionType.showMessage(Client.targetName, Client.targetText + " -> " + ColourTag.colorTag(16776960) + name, 8, identifier, firstArg, secondArg);
				} else {
					// An offset of 2000 moves every action of a special, examinable object into
					// the 2009..2013 range rather than 9..13.
					if (definition.special && Client.examineEnabled) {
						actionOffset = 2000;
					} else {
						actionOffset = 0;
					}
					String[] actions = definition.actions;
					int actionIndex;
					// The actions are indexed 0..4, so when present the array must hold at least
					// five entries. Slots are visited from 4 down to 0, and a slot is skipped
					// unless its bit is set in node.tickCount; for example, a mask of 5 enables
					// slots 0 and 2 only.
					if (actions != null)
						for (actionIndex = 4; actionIndex >= 0; --actionIndex) {
							if (actionIndex < 0 || actionIndex > 4 || (node.tickCount & 1 << actionIndex) != 0) {
								String action = actions[actionIndex];
								// The first pass adds every enabled action except Attack. The
								// second pass below adds Attack on its own, with its own offset.
								if (action != null && (!action.equalsIgnoreCase("Attack"))) {
									int menuType = 0;
									if (actionIndex == 0)
										menuType = actionOffset + 9;
									if (actionIndex == 1)
										menuType = actionOffset + 10;
									if (actionIndex == 2)
										menuType = actionOffset + 11;
									if (actionIndex == 3)
										menuType = actionOffset + 12;
									if (actionIndex == 4)
										menuType = actionOffset + 13;
									WorldMapSectionType.showMessage(actions[actionIndex], ColourTag.colorTag(16776960) + name, menuType, identifier, firstArg, secondArg);
								}
							}
						}
					if (actions != null)
						for (actionIndex = 4; actionIndex >= 0; --actionIndex) {
							if (actionIndex < 0 || actionIndex > 4 || (node.tickCount & 1 << actionIndex) != 0) {
								String action = actions[actionIndex];
								if (action != null && action.equalsIgnoreCase("Attack")) {
									int attackOffset = 0;
									// When Attack is hidden, its entry is skipped altogether.
									if (Client.attackOption == AttackOption.AttackOption_hidden)
										continue;
									// Attack gets the 2000 offset when it is always right-click,
									// or when it depends on levels and the definition's own level
									// is higher than the player's. This compares the definition's
									// level, not the override shown in the name.
									if ((GameClient.attackOption == AttackOption.AttackOption_alwaysRightClick) || (GameClient.attackOption == AttackOption.AttackOption_dependsOnCombatLevels && definition.combatLevel > SessionData.viewState.combatLevel))
										attackOffset = 2000;
									int menuType = 0;
									if (actionIndex == 0)
										menuType = attackOffset + 9;
									if (actionIndex == 1)
										menuType = attackOffset + 10;
									if (actionIndex == 2)
										menuType = attackOffset + 11;
									if (actionIndex == 3)
										menuType = attackOffset + 12;
									if (actionIndex == 4)
										menuType = attackOffset + 13;
									WorldMapSectionType.showMessage(actions[actionIndex], ColourTag.colorTag(16776960) + name, menuType, identifier, firstArg, secondArg);
								}
							}
						}
					// Examine is added last, with type 1003, whenever it was not already added
					// first above.
					if (!definition.special || !Client.examineEnabled)
						WorldMapSectionType.showMessage("Examine", ColourTag.colorTag(16776960) + name, 1003, identifier, firstArg, secondArg);
				}
			}
		}
	}

	/**
	 * Pops one value from the stack that matches the type found for typeId. Type code 0 pops the
	 * int stack and 2 pops the string stack. Any other code, or an id that matches none of the
	 * three listed types, throws IllegalStateException without popping anything.
	 */
	public static Object popValueOfType2(int typeId) {
		ValueType valueType = (ValueType) TlsSocket.findByCode(new ValueType[] { ValueType.INTEGER, ValueType.LONG, ValueType.STRING }, typeId);
		if (valueType == null) {
			throw new IllegalStateException("popValueOfType() failure - null baseVarType");
		} else {
			switch (valueType.typeCode) {
				case 0: {
					return ScriptStack.intStack[--ScriptState.stackPointer];
				}
				case 2: {
					return RegionLoader.labels[--CursorHelper.frameIndex];
				}
				default: {
					throw new IllegalStateException("popValueOfType() failure - unsupported type");
				}
			}
		}
	}

	public static void updateHoverTarget(Actor actor, int animationId, int initialValue) {
		// When the requested animation is already playing, its restart mode decides what happens:
		// mode 1 rewinds the position, layer and mode, mode 2 resets only cursorMode, and any
		// other mode changes nothing. A different animation replaces the current one only if one
		// of the two is -1, or if the new one's priority is at least as high. For example,
		// priority 3 does not interrupt priority 5.
		if (actor.cursorState == animationId && animationId != -1) {
			int animType = DefinitionArchive.getDefinition(animationId).restartMode;
			if (animType == 1) {
				actor.cursorX = 0;
				actor.cursorY = 0;
				actor.cursorLayer = initialValue;
				actor.cursorMode = 0;
			}
			if (animType == 2) {
				actor.cursorMode = 0;
			}
		} else if (animationId == -1 || actor.cursorState == -1 || DefinitionArchive.getDefinition(animationId).priority >= DefinitionArchive.getDefinition(actor.cursorState).priority) {
			actor.cursorState = animationId;
			actor.cursorX = 0;
			actor.cursorY = 0;
			actor.cursorLayer = initialValue;
			actor.cursorMode = 0;
			// A replacement also records the current scriptStackTop as scriptArgDepth, which an
			// in-place restart leaves untouched.
			actor.scriptArgDepth = actor.scriptStackTop;
		}
	}


	// Runs one component-setter opcode; returns 2 when the opcode is not handled here.
	public static int executeComponentOp(int opcode, boolean useCurrent) {
		SpriteFrame component;
		int componentId;
		int value;
		// Opcodes of 2000 and above take their target from a component id popped off the int
		// stack, and are shifted down by 1000, so 2100 runs the 1100 handler. The id is popped
		// before the opcode is checked, so an unhandled opcode in this range still consumes it.
		if (opcode >= 2000) {
			componentId = ScriptStack.intStack[--ScriptState.stackPointer];
			component = World.interfaceLoader.getComponentById(componentId);
			opcode -= 1000;

		} else {
			// Lower opcodes act on one of two fixed components, chosen by useCurrent. componentId
			// stays -1, which stops the sprite collection in 1120 from running.
			if (useCurrent) {
				component = RegionLoader.primaryFont;

			} else {
				component = RegionLoader.secondaryFont;

			}
			componentId = -1;
		}
		// Pops two values. For components other than kind 12, each is clamped to [0, limit], where
		// the limit is brightness - scaleX for bufferSize and contrast - scaleY for zOrder. For
		// example, brightness 200, scaleX 150 and a request of 80 store 50. The lower clamp runs
		// second, so a negative limit stores 0.
		if (opcode == 1100) {
			ScriptState.stackPointer -= 2;
			if (component.kind != 12) {
				component.bufferSize = ScriptStack.intStack[ScriptState.stackPointer];
				if (component.bufferSize > component.brightness - component.scaleX) {
					component.bufferSize = component.brightness - component.scaleX;
				}
				if (component.bufferSize < 0) {
					component.bufferSize = 0;
				}
				component.zOrder = ScriptStack.intStack[ScriptState.stackPointer + 1];
				if (component.zOrder > component.contrast - component.scaleY) {
					component.zOrder = component.contrast - component.scaleY;
				}
				if (component.zOrder < 0) {
					component.zOrder = 0;
				}
				Renderer.markDirty(component);
			} else {
				// Kind 12 passes the pair to the editor's scroll, reading RegionLoader.spriteIds
				// at the same positions as the popped int pointer. It only redraws when setScroll
				// reports a change.
				TextEditor editor = component.getSettings();
				if (editor != null && editor.setScroll(RegionLoader.spriteIds[ScriptState.stackPointer], RegionLoader.spriteIds[ScriptState.stackPointer + 1])) {
					Renderer.markDirty(component);
				}
			}
		} else if (opcode == 1101) {
			component.hueShift = ScriptStack.intStack[--ScriptState.stackPointer];
			Renderer.markDirty(component);
		} else if (opcode == 1102) {
			component.pressed = ScriptStack.intStack[--ScriptState.stackPointer] == 1;
			Renderer.markDirty(component);
		} else if (opcode == 1103) {
			component.columns = ScriptStack.intStack[--ScriptState.stackPointer];
			Renderer.markDirty(component);
		} else if (opcode == 1104) {
			component.opacity = ScriptStack.intStack[--ScriptState.stackPointer];
			Renderer.markDirty(component);
		} else if (opcode == 1105) {
			component.frameIndex = ScriptStack.intStack[--ScriptState.stackPointer];
			Renderer.markDirty(component);
		} else if (opcode == 1106) {
			component.spriteAngle = RegionLoader.spriteIds[--ScriptState.stackPointer];
			Renderer.markDirty(component);
		} else if (opcode == 1107) {
			component.wrapText = ScriptStack.intStack[--ScriptState.stackPointer] == 1;
			Renderer.markDirty(component);
		} else if (opcode == 1108) {
			component.primaryType = 1;
			component.primaryId = ScriptStack.intStack[--ScriptState.stackPointer];
			Renderer.markDirty(component);
		} else if (opcode == 1109) {
			// Pops six ints and assigns them in push order, from marginTop through maxWidth.
			ScriptState.stackPointer -= 6;
			component.marginTop = ScriptStack.intStack[ScriptState.stackPointer];
			component.marginRight = ScriptStack.intStack[ScriptState.stackPointer + 1];
			component.marginBottom = ScriptStack.intStack[ScriptState.stackPointer + 2];
			component.spacing = ScriptStack.intStack[ScriptState.stackPointer + 3];
			component.autoSize = ScriptStack.intStack[ScriptState.stackPointer + 4];
			component.maxWidth = ScriptStack.intStack[ScriptState.stackPointer + 5];
			Renderer.markDirty(component);
		} else if (opcode == 1110) {
			value = ScriptStack.intStack[--ScriptState.stackPointer];
			// Setting the same anchorX again does nothing. A new value also zeroes bottomBound and
			// gapSize before the redraw.
			if (value != component.anchorX) {
				component.anchorX = value;
				component.bottomBound = 0;
				component.gapSize = 0;
				Renderer.markDirty(component);
			}
		} else if (opcode == 1111) {
			component.focused = ScriptStack.intStack[--ScriptState.stackPointer] == 1;
			Renderer.markDirty(component);
		} else if (opcode == 1112) {
			// For kind 12, the text goes through the editor's replaceText when the editor exists
			// and handleTouch is set; otherwise it goes straight to textBefore. Kind 12 always
			// redraws, but other kinds redraw only when the text actually changed.
			String text = RegionLoader.labels[--CursorHelper.frameIndex];
			if (component.kind == 12) {
				TextEditor editor = component.getSettings();
				if (editor != null && editor.handleTouch) {
					editor.replaceText(text);
				} else {
					component.textBefore = text;
				}
				Renderer.markDirty(component);
			} else if (!text.equals(component.textBefore)) {
				component.textBefore = text;
				Renderer.markDirty(component);
			}
		} else if (opcode == 1113) {
			component.imageId = ScriptStack.intStack[--ScriptState.stackPointer];
			// For kind 12, setting the image also clears the editor's handleTouch, so the next
			// 1112 writes textBefore directly.
			if (component.kind == 12) {
				TextEditor editor = component.getSettings();
				if (editor != null) {
					editor.handleTouch = false;
				}
			}
			Renderer.markDirty(component);
		} else if (opcode == 1114) {
			// Pops three ints. On kind 12 they mean alignment, justify mode and line height; on
			// any other kind they mean scrollY, scrollStep and scrollX.
			ScriptState.stackPointer -= 3;
			if (component.kind == 12) {
				TextEditor editor = component.getSettings();
				if (editor != null) {
					int alignment = ScriptStack.intStack[ScriptState.stackPointer];
					int justifyMode = ScriptStack.intStack[ScriptState.stackPointer + 1];
					boolean validAlignment = false;
					// Alignment and justify mode are applied only when both are within 0..2, and a
					// text reflow runs only when one of them changes. Line height is checked and
					// applied on its own.
					if (justifyMode >= 0 && justifyMode <= 2) {
						if (alignment >= 0 && alignment <= 2) {
							validAlignment = true;
						}
					}
					TextBuffer buffer = editor.buffer;
					if (validAlignment && (buffer.alignment != alignment || justifyMode != buffer.justifyMode)) {
						buffer.alignment = alignment;
						buffer.justifyMode = justifyMode;
						buffer.reflowAll();
					}
					int lineHeight = ScriptStack.intStack[ScriptState.stackPointer + 2];
					if (buffer.lineHeight != lineHeight) {
						buffer.lineHeight = lineHeight;
						buffer.reflowAll();
					}
				}
			} else {
				component.scrollY = ScriptStack.intStack[ScriptState.stackPointer];
				component.scrollStep = ScriptStack.intStack[ScriptState.stackPointer + 1];
				component.scrollX = ScriptStack.intStack[ScriptState.stackPointer + 2];
			}
			Renderer.markDirty(component);
		} else if (opcode == 1115) {
			component.isHidden = ScriptStack.intStack[--ScriptState.stackPointer] == 1;
			Renderer.markDirty(component);
		} else if (opcode == 1116) {
			component.outlineWidth = RegionLoader.spriteIds[--ScriptState.stackPointer];
			Renderer.markDirty(component);
		} else if (opcode == 1117) {
			component.tintColor = ScriptStack.intStack[--ScriptState.stackPointer];
			Renderer.markDirty(component);
		} else if (opcode == 1118) {
			component.rotated = ScriptStack.intStack[--ScriptState.stackPointer] == 1;
			Renderer.markDirty(component);
		} else if (opcode == 1119) {
			component.mirrored = ScriptStack.intStack[--ScriptState.stackPointer] == 1;
			Renderer.markDirty(component);
		} else if (opcode == 1120) {
			// Pops brightness and contrast. These are also the bases of the 1100 clamps, so later
			// scroll positions are limited by the new values.
			ScriptState.stackPointer -= 2;
			component.brightness = ScriptStack.intStack[ScriptState.stackPointer];
			component.contrast = ScriptStack.intStack[ScriptState.stackPointer + 1];
			Renderer.markDirty(component);
			// Only runs when the component was addressed by id and is kind 0. The id's upper 16
			// bits (componentId >> 16) pick the group in World.interfaceLoader.components whose
			// sprites are collected.
			if (componentId != -1 && component.kind == 0) {
				SpriteLayer.collectSprites(World.interfaceLoader.components[componentId >> 16], component, false);
			}
		} else if (opcode == 1121) {
			// Takes nothing from the script stacks. It sends the component's current and previous
			// frame to the mode controller as an int plus a short, six bytes in all, and records
			// the component as Client.lastSelected.
			value = component.currentFrame;
			int previousFrame = component.previousFrame;
			ComponentType type = SET1_ID76;
			ModeController controller = Client.modeController;
			Envelope envelope = MessageFactory.create(type, controller.cipher);
			envelope.buffer.writeIntBigEndian(value);
			envelope.buffer.writeShortOrderA(previousFrame);
			controller.enqueue(envelope);
			Client.lastSelected = component;
			Renderer.markDirty(component);
		} else if (opcode == 1122) {
			component.altFrameIndex = ScriptStack.intStack[--ScriptState.stackPointer];
			Renderer.markDirty(component);
		} else if (opcode == 1123) {
			component.blurRadius = ScriptStack.intStack[--ScriptState.stackPointer];
			Renderer.markDirty(component);
		} else if (opcode == 1124) {
			component.rows = ScriptStack.intStack[--ScriptState.stackPointer];
			Renderer.markDirty(component);
		} else if (opcode == 1125) {
			// Pops a style code. A code that matches none of the three fill styles leaves the
			// style and the redraw state unchanged.
			value = ScriptStack.intStack[--ScriptState.stackPointer];
			FillStyle fillStyle = (FillStyle) TlsSocket.findByCode(new FillStyle[] { FillStyle.SOLID, FillStyle.DASHED, FillStyle.DOTTED }, value);
			if (fillStyle != null) {
				component.fillStyle = fillStyle;
				Renderer.markDirty(component);
			}
		} else if (opcode == 1126) {
			// Returns 1 at once, which is the same result as the end of the method, but skips the
			// redraw that most setters do.
			component.dismissed = ScriptStack.intStack[--ScriptState.stackPointer] == 1;
			return 1;
		} else if (opcode == 1127) {
			component.needsLayout = ScriptStack.intStack[--ScriptState.stackPointer] == 1;
			return 1;
		} else if (opcode == 1129) {
			component.sourceUrl = RegionLoader.labels[--CursorHelper.frameIndex];
			Renderer.markDirty(component);
		} else if (opcode == 1130) {
			// The URL template is always popped, even when nothing uses it. The request is only
			// built for kind 11 components and when a user id is known, meaning it is not -1.
			String urlTemplate = RegionLoader.labels[--CursorHelper.frameIndex];
			MessageFactory factory = FontTableReader.cachedStyle;
			long userId = Client.userId;
			if ((component.kind == 11) && (-1L != userId)) {
				// Every "%userid%" in the template becomes the decimal user id. For example,
				// ".../%userid%/cfg" with id 42 becomes ".../42/cfg".
				String url = urlTemplate.replaceAll("%userid%", Long.toString(userId));
				TextTemplate request = new TextTemplate();
				component.textData = request;
				// An empty URL or a missing factory clears textData instead of starting a fetch.
				if (url != null && (!url.isEmpty()) && factory != null) {
					request.reset();
					try {
						request.url = url;
						request.pending = factory.fetchConfig(new URL(request.url));
						request.state = 0;
					} catch (MalformedURLException exception) {
						// A URL that fails to parse leaves the request reset with state 100 and
						// detaches it from the component before returning.
						request.reset();
						request.state = 100;
						component.textData = null;
						return 1;
					}
					// If either lookup map is missing, both are replaced with new empty maps, so a
					// map that existed before is discarded too.
					if (component.extraMap == null || component.indexByName == null) {
						component.extraMap = new HashMap<>();
						component.indexByName = new HashMap<>();
					}
				} else {
					component.textData = null;
				}
			}
		} else if (opcode == 1131) {
			// Pops an int key and an int value into extraMap. On any kind other than 11, both are
			// popped and dropped.
			ScriptState.stackPointer -= 2;
			int key = ScriptStack.intStack[ScriptState.stackPointer];
			int entry = ScriptStack.intStack[ScriptState.stackPointer + 1];
			if (component.kind == 11) {
				if (component.extraMap == null) {
					component.extraMap = new HashMap<>();
					component.indexByName = new HashMap<>();
				}
				component.extraMap.put(key, entry);
			}
		} else if (opcode == 1132) {
			String key = RegionLoader.labels[--CursorHelper.frameIndex];
			int entry = ScriptStack.intStack[--ScriptState.stackPointer];
			if (component.kind == 11) {
				// Checks only indexByName. A missing one also replaces extraMap, which drops any
				// int-keyed entries already stored.
				if (component.indexByName == null) {
					component.extraMap = new HashMap<>();
					component.indexByName = new HashMap<>();
				}
				component.indexByName.put(key, entry);
			}
		} else if (opcode == 1133) {
			// The pointer is lowered first and then read in place, which is the same as a pop. The
			// value is used only when the component has a layout.
			ScriptState.stackPointer--;
			ViewportController layout = component.getLayout();
			if (layout != null) {
				layout.javaMajorVersion = ScriptStack.intStack[ScriptState.stackPointer];
				Renderer.markDirty(component);
			}
		} else if (opcode == 1134) {
			ScriptState.stackPointer--;
			ViewportController layout = component.getLayout();
			if (layout != null) {
				layout.javaMinorVersion = ScriptStack.intStack[ScriptState.stackPointer];
				Renderer.markDirty(component);
			}
		} else if (opcode == 1135) {
			// The string is consumed even when there is no editor, in which case it is discarded.
			CursorHelper.frameIndex--;
			TextEditor editor = component.getSettings();
			if (editor != null) {
				component.textAfter = RegionLoader.labels[CursorHelper.frameIndex];
			}
		} else if (opcode == 1136) {
			ScriptState.stackPointer--;
			ViewportController layout = component.getLayout();
			if (layout != null) {
				layout.javaPatchVersion = ScriptStack.intStack[ScriptState.stackPointer];
				Renderer.markDirty(component);
			}
		} else if (opcode == 1137) {
			ScriptState.stackPointer--;
			TextEditor editor = component.getSettings();
			if (editor != null) {
				int requestedWidth = ScriptStack.intStack[ScriptState.stackPointer];
				// A negative width means no limit.
				if (requestedWidth < 0) {
					requestedWidth = Integer.MAX_VALUE;
				}
				TextBuffer buffer = editor.buffer;
				// Whether to redraw is first decided by comparing the raw request with the main
				// buffer's old maxWidth, before the adjustment below.
				boolean changed = requestedWidth != buffer.maxWidth;
				value = requestedWidth;
				// A width under twice the font spacing is treated as no limit. For example,
				// spacing 6 and a request of 10 give Integer.MAX_VALUE, because 10 < 12. The same
				// rule is then applied to the setText buffer.
				if (buffer.metrics != null && requestedWidth < ((Font) buffer.metrics).spacing * 2) {
					value = Integer.MAX_VALUE;
				}
				if (buffer.maxWidth != value) {
					buffer.maxWidth = value;
					buffer.reflowAll();
				}
				buffer = editor.setText;
				value = requestedWidth;
				if (buffer.metrics != null && requestedWidth < ((Font) buffer.metrics).spacing * 2) {
					value = Integer.MAX_VALUE;
				}
				if (buffer.maxWidth != value) {
					buffer.maxWidth = value;
					buffer.reflowAll();
				}
				// If the text no longer fits and clampSize trims it, the editor fires a redraw and
				// the component is marked dirty.
				if (editor.clampSize()) {
					editor.fireRedraw();
					changed = true;
				}
				if (changed) {
					Renderer.markDirty(component);
				}
			}
		} else if (opcode == 1138) {
			ScriptState.stackPointer--;
			TextEditor editor = component.getSettings();
			if (editor != null) {
				int wrapMode = ScriptStack.intStack[ScriptState.stackPointer];
				// A change of wrap mode reflows the text, but the component is marked dirty only
				// when clampSize reports a change.
				boolean changed = false;
				TextBuffer buffer = editor.buffer;
				if (buffer.wrapMode != wrapMode) {
					buffer.wrapMode = wrapMode;
					buffer.reflowAll();
				}
				if (editor.clampSize()) {
					editor.fireRedraw();
					changed = true;
				}
				if (changed) {
					Renderer.markDirty(component);
				}
			}
		} else if (opcode == 1139) {
			ScriptState.stackPointer--;
			TextEditor editor = component.getSettings();
			if (editor != null) {
				// The new maximum size is read from spriteIds at the popped position, then
				// enforced at once through clampSize.
				editor.maxSize = RegionLoader.spriteIds[ScriptState.stackPointer];
				boolean changed = false;
				if (editor.clampSize()) {
					editor.fireRedraw();
					changed = true;
				}
				if (changed) {
					Renderer.markDirty(component);
				}
			}
		} else if (opcode == 1140) {
			value = ScriptStack.intStack[--ScriptState.stackPointer];
			boolean activate = value == 1;
			KeyboardHandler keyboard = Client.keyboardHandler;
			// The keyboard target is cleared first, so after an activate only this component holds
			// focus. Any value other than 1 deactivates.
			keyboard.deselect();
			TextEditor editor = component.getSettings();
			if (editor != null) {
				int activeFlag = activate ? 1 : 0;
				// Focus moves to this component only when activating changed the editor's state.
				// Deactivating just redraws.
				if (editor.updateActive(activeFlag != 0)) {
					if (activeFlag != 0) {
						keyboard.select(component);
					}
					Renderer.markDirty(component);
				}
			}
		} else if (opcode == 1141) {
			value = ScriptStack.intStack[--ScriptState.stackPointer];
			boolean enabled = value == 1;
			// Disabling gives up keyboard focus only when this component holds it. An editor that
			// is not enabled can never stay active.
			if (!enabled) {
				KeyboardHandler keyboard = Client.keyboardHandler;
				if (keyboard.target == component) {
					keyboard.deselect();
					Renderer.markDirty(component);
				}
			}
			TextEditor editor = component.getSettings();
			if (editor != null) {
				editor.enabled = enabled;
				editor.active = enabled && editor.active;
			}
		} else if (opcode == 1142) {
			// Two values from spriteIds set the start and end of the selection. The redraw happens
			// only when the selection changed.
			ScriptState.stackPointer -= 2;
			TextEditor editor = component.getSettings();
			if (editor != null
					&& editor.setSelection(RegionLoader.spriteIds[ScriptState.stackPointer], RegionLoader.spriteIds[ScriptState.stackPointer + 1])) {
				Renderer.markDirty(component);
			}
		} else if (opcode == 1143) {
			ScriptState.stackPointer--;
			TextEditor editor = component.getSettings();
			if (editor != null) {
				value = ScriptStack.intStack[ScriptState.stackPointer];
				// Passing the same value as start and end collapses the selection to a caret at
				// that position.
				if (editor.setSelection(value, value)) {
					Renderer.markDirty(component);
				}
			}
		} else if (opcode == 1144) {
			// Changing the buffer's wordWrap reflows the text, but the component is redrawn even
			// when the value is unchanged.
			ScriptState.stackPointer--;
			TextEditor editor = component.getSettings();
			if (editor != null) {
				value = ScriptStack.intStack[ScriptState.stackPointer];
				TextBuffer buffer = editor.buffer;
				if (buffer.wordWrap != value) {
					buffer.wordWrap = value;
					buffer.reflowAll();
				}
				Renderer.markDirty(component);
			}
		} else if (opcode == 1145) {
			ScriptState.stackPointer--;
			TextEditor editor = component.getSettings();
			if (editor != null) {
				editor.dragAnchor = ScriptStack.intStack[ScriptState.stackPointer];
			}
		} else if (opcode == 1146) {
			// Stores the filter setting, then runs the current text through filterString.
			ScriptState.stackPointer--;
			TextEditor editor = component.getSettings();
			if (editor != null) {
				editor.filterText = ScriptStack.intStack[ScriptState.stackPointer];
				TextBuffer buffer = editor.buffer;
				String current = buffer.getText();
				int currentLength = current.length();
				String filtered = editor.filterString(current);
				// Only a change in length counts as a change. When it differs, the characters are
				// cleared and the filtered text is inserted again, then scroll, size and the
				// redraw are refreshed.
				if (filtered.length() != currentLength) {
					ArrayList chars = (ArrayList) buffer.chars;
					chars.clear();
					buffer.insert(chars.size(), 0, filtered);
					editor.setScroll(editor.scrollX, editor.scrollY);
					editor.clampSize();
					editor.fireRedraw();
				}
			}
		} else if (opcode == 1147) {
			ScriptState.stackPointer--;
			TextEditor editor = component.getSettings();
			if (editor != null) {
				value = ScriptStack.intStack[ScriptState.stackPointer];
				TextBuffer buffer = editor.buffer;
				if (buffer.widthMode != value) {
					buffer.widthMode = value;
					buffer.reflowAll();
				}
				Renderer.markDirty(component);
			}
		} else if (opcode == 1148) {
			// Pops a code and a mode and applies them to the canvas, if the component has one.
			// 1149 does the same, but converts the first int to a char.
			ScriptState.stackPointer -= 2;
			TaggedHolder canvas = component.getCanvas();
			if (canvas != null) {
				canvas.setModeForCode(ScriptStack.intStack[ScriptState.stackPointer], ScriptStack.intStack[ScriptState.stackPointer + 1]);
			}
		} else if (opcode == 1149) {
			ScriptState.stackPointer -= 2;
			TaggedHolder canvas = component.getCanvas();
			if (canvas != null) {
				canvas.setModeForChar((char) ScriptStack.intStack[ScriptState.stackPointer], ScriptStack.intStack[ScriptState.stackPointer + 1]);
			}
		} else {
			// Any opcode not handled above returns 2 without touching either stack, apart from the
			// id already popped for opcodes of 2000 and above.
			if (opcode != 1150)
				return 2;
			final String content = RegionLoader.labels[--CursorHelper.frameIndex];
			final MessageFactory factory = FontTableReader.cachedStyle;
			// Only kind 11 components take the content. Its bytes, in the platform's default
			// charset, are parsed by the cached factory.
			if ((component.kind == 11) && (content != null)) {
				TextTemplate request = new TextTemplate();
				component.textData = request;
				try {
					request.parse(new SessionData(content.getBytes()), factory);
					// State 1 means the parse produced at least one entry, and state 2 means it
					// produced none. An encoding failure sets 102 instead.
					request.state = request.entries.size() > 0 ? 1 : 2;
				} catch (UnsupportedEncodingException exception) {
					request.state = 102;
				}
			}
		}
		// 1 means the opcode was handled, including opcodes whose target lacked the editor, layout
		// or canvas they needed.
		return 1;
	}

	/**
	 * Adds one loading step for the archive. loadingTotalWeight grows by that step's weight, keeping
	 * it the sum of weights added here.
	 */
	public static void addPendingEntry(DownloadChunk chunk) {
		// A new step is created for each call, so registering the same chunk twice adds two steps
		// and counts its weight twice.
		ChatMessages entry = new ChatMessages(chunk);
		GameClient.loadingSteps.add(entry);
		GameClient.loadingTotalWeight += entry.weight;
	}
}
