/*
 * Interprets compiled client scripts and handles their interface and client-data operations, next
 * to a small mutable rectangle type. executeScript seeds locals from a MenuEntry, then steps
 * through the parallel opcode and operand arrays of a SpriteSet. It handles core ops inline,
 * passes opcodes of 100 and above to ScriptOps2.executeScriptOp, and saves or restores caller
 * frames in RegionLoader.frames on call and return. All ops exchange values through two global
 * stacks: ints in RegionLoader.spriteIds, indexed by ScriptState.stackPointer, and strings in
 * RegionLoader.labels, indexed by CursorHelper.frameIndex, so each op must pop and push exactly
 * the counts it defines. executeInterfaceOp and executeClientOp return the codes executeScript
 * reads back, 1 for handled and 2 for unknown. loadSprites builds Raster arrays from static tables
 * filled by an archive decode, then clears those tables.
 */
package app.render;

import app.font.FontTableReader;

/**
 * A rectangle (x, y, width, height) that also hosts static script execution helpers.
 */
public final class Widget2 {

	public static int nextId;
	public static boolean enabled;

	/**
	 * Records which constructor built the object: 1 for explicit bounds, 2 for a copy, or whatever
	 * the caller passed otherwise; toString branches on it.
	 */
	public final int type; 
	public int x;
	public int y;
	public int width;
	public int height;

	/**
	 * Only the type tag is set; all four bounds stay at zero.
	 */
	public Widget2(int type) {
		this.type = type;
	}

	public Widget2(int x, int y, int width, int height) 
	{
		this.type = 1;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	/**
	 * Copies only the geometry; the new object's type is 2 whatever the source's type was.
	 */
	public Widget2(Widget2 copyFrom) 
	{
		this.type = 2;
		this.x = copyFrom.x;
		this.y = copyFrom.y;
		this.width = copyFrom.width;
		this.height = copyFrom.height;
	}

	/**
	 * Runs one script to completion, to a return at depth zero, or to a failure. Failures are
	 * reported rather than rethrown, and cleanup of the pending region queue and the MIDI session
	 * follows every exit. opcodeLimit caps the number of executed ops, and opcodeWarningLimit
	 * triggers a warning for runs that succeed but come close to that cap.
	 */
	public static void executeScript(MenuEntry menuEntry, SpriteSet set, int opcodeLimit, int opcodeWarningLimit) {
		// Both shared stacks start empty for each run; nested calls reuse them instead of getting
		// fresh ones.
		ScriptState.stackPointer = 0;
		CursorHelper.frameIndex = 0;
		int opcode = -1;
		int operandIdx = -1;
		int opcodeCount = 0;
		// opcodes and intOperands are parallel arrays indexed by operandIdx; both are swapped
		// whenever a call or return changes activeSet.
		Object[] params = menuEntry.params;
		int[] opcodes = set.widths;
		int[] intOperands = set.heights;
		SpriteSet activeSet = set;
		// labelCount is the call depth into RegionLoader.frames; at zero, opcode 21 ends the whole
		// script.
		RegionLoader.labelCount = 0;
		RegionLoader.ready = false;
		boolean errored = false;

		try {
			try {
				// Fresh locals are sized from the script's frames and baseWidth counts, and the
				// arguments below fill them from index 0.
				RegionLoader.tileIndices = new int[set.frames];
				FontTableReader.stringTable = new String[set.baseWidth];
				int intStackIdx = 0;
				int stringStackIdx = 0;
				
				// Special marker values in the arguments are replaced by data of the menu entry
				for (int j = 1; j < params.length; j++) {
					// Index 0 of params is skipped. Ints and strings fill the two local arrays
					// independently, so params [x, 5, "a", 7] give int locals {5, 7} and string
					// locals {"a"}.
					Object o = params[j];
					if (o instanceof Integer) {
						int value = ((Integer) o).intValue();
						// Each marker is tested in turn. A value matching none passes through
						// unchanged, and a null target or secondaryTarget yields -1 instead of a
						// frame.
						if (value == -2147483647) {
							value = menuEntry.valueA;
						}
						if (value == -2147483646) {
							value = menuEntry.valueB;
						}
						if (value == -2147483645) {
							value = menuEntry.target != null ? menuEntry.target.currentFrame : -1;
						}
						if (value == -2147483644) {
							value = menuEntry.action;
						}
						if (value == -2147483643) {
							value = menuEntry.target != null ? menuEntry.target.previousFrame : -1;
						}
						if (value == -2147483642) {
							value = menuEntry.secondaryTarget != null ? menuEntry.secondaryTarget.currentFrame : -1;
						}
						if (value == -2147483641) {
							value = menuEntry.secondaryTarget != null ? menuEntry.secondaryTarget.previousFrame : -1;
						}
						if (value == -2147483640) {
							value = menuEntry.sceneX;
						}
						if (value == -2147483639) {
							value = menuEntry.sceneY;
						}
						RegionLoader.tileIndices[intStackIdx++] = value;
					} else if (o instanceof String) {
						String stringValue = (String) o;
						// Only this exact string is replaced, by the entry's text; other strings
						// pass through.
						if (stringValue.equals("event_opbase")) {
							stringValue = menuEntry.text;
						}
						FontTableReader.stringTable[stringStackIdx++] = stringValue;
					}
				}
				RegionLoader.pendingCount = menuEntry.type;
				// Starts at -1 because the loop pre-increments, so the first op read is index 0.
				operandIdx = -1;
				while (true) {
					opcodeCount++;
					// Every executed op counts toward opcodeLimit, including jumps, calls and
					// returns. Passing the limit throws, which lands in the catch below and
					// suppresses the warning.
					if (opcodeCount <= opcodeLimit) {
						++operandIdx;
						opcode = opcodes[operandIdx];
						int intOperand;
						// A delegated result of 0 ends the script, 2 is turned into a failure, and
						// any other value goes on to the next op.
						if (opcode >= 100) {
							// For delegated ops, the operand slot serves as a flag that is true
							// only when it holds exactly 1.
							boolean isLongOperand = activeSet.heights[operandIdx] == 1;
							int executionFlag = ScriptOps2.executeScriptOp(opcode, isLongOperand);
							if (executionFlag == 0) {
								break;
							}
							if (executionFlag == 2) {
								throw new IllegalStateException();
							}
							continue;
						}
						if (opcode == 0) {
							// Pushes the operand itself as a constant.
							RegionLoader.spriteIds[ScriptState.stackPointer++] = intOperands[operandIdx];
							continue;
						}
						if (opcode == 1) {
							intOperand = intOperands[operandIdx];
							// Pushes the buf2 entry selected by the operand.
							RegionLoader.spriteIds[ScriptState.stackPointer++] = BitMasks.buf2[intOperand];
							continue;
						}
						if (opcode == 2) {
							intOperand = intOperands[operandIdx];
							BitMasks.buf2[intOperand] = RegionLoader.spriteIds[--ScriptState.stackPointer];
							// After the store, applyConfig is given the index that changed.
							Projectile.applyConfig(intOperand);
							continue;
						}
						if (opcode == 3) {
							RegionLoader.labels[CursorHelper.frameIndex++] = activeSet.labels[operandIdx];
							continue;
						}
						if (opcode == 6) {
							// Relative jump: the offset is added to the current index, and the
							// loop's pre-increment then moves one further, so at index 5 an offset
							// of 3 resumes at 9.
							operandIdx += intOperands[operandIdx];
							continue;
						}
						if (opcode == 7) {
							// Each conditional branch pops two values, and spriteIds[sp] is the
							// one pushed first. So opcode 7 jumps when left != right and otherwise
							// falls through to the next op.
							ScriptState.stackPointer -= 2;
							if (RegionLoader.spriteIds[ScriptState.stackPointer] != RegionLoader.spriteIds[ScriptState.stackPointer + 1]) {
								operandIdx += intOperands[operandIdx];
							}
						} else if (opcode == 8) {
							ScriptState.stackPointer -= 2;
							if (RegionLoader.spriteIds[ScriptState.stackPointer] == RegionLoader.spriteIds[ScriptState.stackPointer + 1]) {
								operandIdx += intOperands[operandIdx];
							}
						} else if (opcode == 9) {
							ScriptState.stackPointer -= 2;
							if (RegionLoader.spriteIds[ScriptState.stackPointer] < RegionLoader.spriteIds[ScriptState.stackPointer + 1]) {
								operandIdx += intOperands[operandIdx];
							}
						} else if (opcode == 10) {
							ScriptState.stackPointer -= 2;
							if (RegionLoader.spriteIds[ScriptState.stackPointer] > RegionLoader.spriteIds[ScriptState.stackPointer + 1]) {
								operandIdx += intOperands[operandIdx];
							}
						} else if (opcode == 21) {
							// Return: at depth zero this ends the whole script. Otherwise the
							// caller's script, locals and op index are restored, and the
							// pre-increment resumes just after the call op.
							if (RegionLoader.labelCount == 0) {
								break;
							}
							FrameSet.Frame animationFrame = RegionLoader.frames[--RegionLoader.labelCount];
							activeSet = (SpriteSet) animationFrame.script;
							opcodes = activeSet.widths;
							intOperands = activeSet.heights;
							operandIdx = animationFrame.opIndex;
							RegionLoader.tileIndices = animationFrame.intStack;
							FontTableReader.stringTable = animationFrame.stringStack;
						} else if (opcode == 25) {
							intOperand = intOperands[operandIdx];
							RegionLoader.spriteIds[ScriptState.stackPointer++] = CacheNode2.readBitField(intOperand);
						} else if (opcode == 27) {
							DataType.setVarbit(intOperands[operandIdx], RegionLoader.spriteIds[--ScriptState.stackPointer]);
						} else if (opcode == 31) {
							ScriptState.stackPointer -= 2;
							if (RegionLoader.spriteIds[ScriptState.stackPointer] <= RegionLoader.spriteIds[ScriptState.stackPointer + 1]) {
								operandIdx += intOperands[operandIdx];
							}
						} else if (opcode == 32) {
							ScriptState.stackPointer -= 2;
							if (RegionLoader.spriteIds[ScriptState.stackPointer] >= RegionLoader.spriteIds[ScriptState.stackPointer + 1]) {
								operandIdx += intOperands[operandIdx];
							}
						} else if (opcode == 33) {
							// Opcodes 33 and 34 move ints between the stack and the current int
							// locals, using the operand as the local index.
							RegionLoader.spriteIds[ScriptState.stackPointer++] = RegionLoader.tileIndices[intOperands[operandIdx]];
						} else if (opcode == 34) {
							RegionLoader.tileIndices[intOperands[operandIdx]] = RegionLoader.spriteIds[--ScriptState.stackPointer];
						} else if (opcode == 35) {
							// Opcodes 35 and 36 do the same for string locals.
							RegionLoader.labels[CursorHelper.frameIndex++] = FontTableReader.stringTable[intOperands[operandIdx]];
						} else if (opcode == 36) {
							FontTableReader.stringTable[intOperands[operandIdx]] = RegionLoader.labels[--CursorHelper.frameIndex];
						} else if (opcode == 37) {
							intOperand = intOperands[operandIdx];
							// The top intOperand strings are handed to StringUtils.joinStrings
							// starting at the lowered frameIndex, and its one result replaces
							// them. With an operand of 3, the string stack shrinks by two.
							CursorHelper.frameIndex -= intOperand;
							String joinedString = StringUtils.joinStrings(RegionLoader.labels, CursorHelper.frameIndex, intOperand);
							RegionLoader.labels[CursorHelper.frameIndex++] = joinedString;
						} else if (opcode == 38) {
							--ScriptState.stackPointer;
						} else if (opcode == 39) {
							--CursorHelper.frameIndex;
						} else if (opcode == 40) {
							intOperand = intOperands[operandIdx];
							// Call: the callee is looked up in SpriteSet.cache by id and, on a
							// miss, decoded from Protocol.source, parsed and cached under that id.
							SpriteSet calledSet = (SpriteSet) SpriteSet.cache.get(intOperand);
							if (calledSet == null) {
								byte[] rawScript = Protocol.source.getFileDecoded(intOperand, 0, null);
								if (rawScript != null) {
									calledSet = ChatState.parse(rawScript);
									SpriteSet.cache.put(calledSet, intOperand);
								}
							}
							
							int[] newIntLocals = new int[calledSet.frames];
							String[] newStringLocals = new String[calledSet.baseWidth];
							int k;
							// The callee's baseHeight int arguments and pieceCount string
							// arguments are copied from the tops of the two stacks, in push order,
							// into its first locals and then popped. With baseHeight 2 and a stack
							// ending 4, 9, local 0 is 4 and local 1 is 9.
							for (k = 0; k < calledSet.baseHeight; k++) {
								newIntLocals[k] = RegionLoader.spriteIds[ScriptState.stackPointer - calledSet.baseHeight + k];
							}
							for (k = 0; k < calledSet.pieceCount; k++) {
								newStringLocals[k] = RegionLoader.labels[CursorHelper.frameIndex - calledSet.pieceCount + k];
							}
							ScriptState.stackPointer -= calledSet.baseHeight;
							CursorHelper.frameIndex -= calledSet.pieceCount;

							// The caller's position is pushed at the current depth so that opcode
							// 21 can restore it.
							FrameSet.Frame animationFrameSaved = new FrameSet.Frame();
							animationFrameSaved.script = activeSet;
							animationFrameSaved.opIndex = operandIdx;
							animationFrameSaved.intStack = RegionLoader.tileIndices;
							animationFrameSaved.stringStack = FontTableReader.stringTable;
							RegionLoader.frames[RegionLoader.labelCount++] = animationFrameSaved;
							
							activeSet = calledSet;
							opcodes = activeSet.widths;
							intOperands = activeSet.heights;
							// Set to -1 so that the callee's first op, index 0, runs next.
							operandIdx = -1;
							RegionLoader.tileIndices = newIntLocals;
							FontTableReader.stringTable = newStringLocals;
							continue;
						} else if (opcode == 42) {
							RegionLoader.spriteIds[ScriptState.stackPointer++] = SlotRegistry.instance.readInt(intOperands[operandIdx]);
						} else if (opcode == 43) {
							SlotRegistry.instance.writeInt(intOperands[operandIdx], RegionLoader.spriteIds[--ScriptState.stackPointer]);
						} else {
							int fillChar;
							if (opcode == 44) {
								intOperand = intOperands[operandIdx];
								// The operand packs the array slot in its upper 16 bits and an
								// element type in its lower 16. The operand (2 << 16) | 105 =
								// 131177 gives slot 2 and type 105, so the array fills with 0
								// instead of -1.
								int slot = intOperand >> 16;
								int type = intOperand & 0xFFFF;
								int arraySize = RegionLoader.spriteIds[--ScriptState.stackPointer];
								// Sizes outside 0..5000 are rejected; the size kept in slotCounts
								// is what opcodes 45 and 46 check indices against.
								if (arraySize < 0 || arraySize > 5000) {
									throw new RuntimeException();
								}
								RegionLoader.slotCounts[slot] = arraySize;
								fillChar = type == 105 ? 0 : -1;
								for (int k = 0; k < arraySize; k++) {
									RegionLoader.rowBuffers[slot][k] = fillChar;
								}
							} else if (opcode == 45) {
								intOperand = intOperands[operandIdx];
								fillChar = RegionLoader.spriteIds[--ScriptState.stackPointer];
								// The index is popped and checked against the slot's recorded size
								// before the read.
								if (fillChar < 0 || fillChar >= RegionLoader.slotCounts[intOperand]) {
									throw new RuntimeException();
								}
								RegionLoader.spriteIds[ScriptState.stackPointer++] = RegionLoader.rowBuffers[intOperand][fillChar];
							} else if (opcode == 46) {
								intOperand = intOperands[operandIdx];
								// Pops index and value together; the index was pushed first and
								// the value sits above it.
								ScriptState.stackPointer -= 2;
								int intValc = RegionLoader.spriteIds[ScriptState.stackPointer];
								if (intValc < 0 || intValc >= RegionLoader.slotCounts[intOperand]) {
									throw new RuntimeException();
								}
								RegionLoader.rowBuffers[intOperand][intValc] = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
							} else if (opcode == 47) {
								String s = SlotRegistry.instance.readText(intOperands[operandIdx]);
								// A null text is pushed as the literal string "null", unlike
								// opcode 49, which pushes whatever readTextOrNull returns
								// unchanged.
								if (s == null) {
									s = "null";
								}
								RegionLoader.labels[CursorHelper.frameIndex++] = s;
							} else if (opcode == 48) {
								SlotRegistry.instance.writeNamed(intOperands[operandIdx], RegionLoader.labels[--CursorHelper.frameIndex]);
							} else if (opcode == 49) {
								String s = SlotRegistry.instance.readTextOrNull(intOperands[operandIdx]);
								RegionLoader.labels[CursorHelper.frameIndex++] = s;
							} else if (opcode == 50) {
								SlotRegistry.instance.writeText(intOperands[operandIdx], RegionLoader.labels[--CursorHelper.frameIndex]);
							} else if (opcode == 60) {
								// Switch: the popped value is looked up in the table chosen by the
								// operand. A hit jumps by the node's value, and a miss falls
								// through to the next op.
								IntNode node = (IntNode) activeSet.images[intOperands[operandIdx]].findNode(RegionLoader.spriteIds[--ScriptState.stackPointer]);
								if (node != null) {
									operandIdx += node.value;
								}
							} else if (opcode == 74) {
								Integer intVal = ConfigState.current.getIntValue(intOperands[operandIdx]);
								// A missing value is pushed as -1 so that the stack still grows by
								// one.
								if (intVal == null) {
									RegionLoader.spriteIds[ScriptState.stackPointer++] = -1;
								} else {
									RegionLoader.spriteIds[ScriptState.stackPointer++] = intVal.intValue();
								}
							} else {
								// Any opcode below 100 that is not handled above is rejected as a
								// failure.
								if (opcode != 76) {
									throw new IllegalStateException();
								}
								int stat = GameClient.statProvider.getStat(intOperands[operandIdx]);
								RegionLoader.spriteIds[ScriptState.stackPointer++] = stat;
							}
						}
					} else {
						throw new RuntimeException();
					}
				}
			} catch (Exception e) {
				// Marks the run as failed so that the op-count warning below is skipped.
				errored = true;
				// Report the running script followed by its callers
				StringBuilder builder = new StringBuilder(30);
				builder.append("");
				builder.append(activeSet.key);
				builder.append(" ");
				// Walks the saved frames from the innermost caller outward, after the key of the
				// script that was running.
				for (int i = RegionLoader.labelCount - 1; i >= 0; i--) {
					builder.append("");
					builder.append(((SpriteSet) RegionLoader.frames[i].script).key);
					builder.append(" ");
				}
				ErrorReporter.reportError(builder.append("").append(-1).toString(), e);
			}
		} catch (Throwable throwable) {
			// Reached only when something escapes the handler above; the same cleanup as on the
			// normal exit runs before the throwable is rethrown.
			while (RegionLoader.pendingQueue.size() > 0) {
				MapRegion3 mapRegion3 = (MapRegion3) RegionLoader.pendingQueue.remove(0);
				ClientHelper.queueAction("", mapRegion3.level, mapRegion3.x, mapRegion3.y, mapRegion3.z);
			}
			if (RegionLoader.ready) {
				RegionLoader.ready = false;
				MidiUtil.clearSession();
			}
			if (!errored && opcodeWarningLimit > 0 && opcodeCount >= opcodeWarningLimit) {
				ErrorReporter.reportError((new StringBuilder()).append("Warning: Script ").append(activeSet.name).append(" finished at op count ").append(opcodeCount).append(" of max ").append(opcodeLimit).toString(), null);
			}
			throw throwable;
		}
		// Drains the queued regions in order, turning each into a queued action with its level and
		// coordinates.
		while (RegionLoader.pendingQueue.size() > 0) {
			MapRegion3 mapRegion3 = (MapRegion3) RegionLoader.pendingQueue.remove(0);
			ClientHelper.queueAction("", mapRegion3.level, mapRegion3.x, mapRegion3.y, mapRegion3.z);
		}
		// If the run set the ready flag, MidiUtil.clearSession is called once and the flag is
		// cleared for the next run.
		if (RegionLoader.ready) {
			RegionLoader.ready = false;
			MidiUtil.clearSession();
		}
		// Warns only for runs that ended without error yet used at least opcodeWarningLimit ops; a
		// non-positive limit turns the warning off.
		if (!errored && opcodeWarningLimit > 0 && opcodeCount >= opcodeWarningLimit) {
			ErrorReporter.reportError((new StringBuilder()).append("Warning: Script ").append(activeSet.name).append(" finished at op count ").append(opcodeCount).append(" of max ").append(opcodeLimit).toString(), null);
		}
	}
	/**
	 * Handles interface component ops and returns 1 when the op is handled or 2 when it is
	 * unknown. Ops from 2000 up are shifted down by 1000 and act on a component whose id is popped
	 * first, so 2302 behaves as 1302 on that component. Lower ops act on primaryFont or
	 * secondaryFont, chosen by runScript.
	 */
	public static int executeInterfaceOp(int op, boolean runScript) {
		int opcode = op;
		SpriteFrame iface;
		boolean basicOp;
		if (opcode >= 2000) {
			opcode -= 1000;
			iface = World.interfaceLoader.getComponentById(RegionLoader.spriteIds[--ScriptState.stackPointer]);
			basicOp = false;
		} else {
			iface = runScript ? RegionLoader.primaryFont : RegionLoader.secondaryFont;
			basicOp = true;
		}
		if (opcode == 1300) {
			int interfaceId = RegionLoader.spriteIds[--ScriptState.stackPointer] - 1;
			// The popped index is 1-based, and only 1..10 stores a name. Any other value still
			// pops and drops the string so that the string stack stays balanced.
			if (interfaceId >= 0 && interfaceId <= 9) {
				String s = RegionLoader.labels[--CursorHelper.frameIndex];
				// The names array grows to exactly index + 1 and keeps its old entries, so an
				// index of 3 on a length-1 array gives length 3, with entry 0 kept.
				if (iface.fileNames == null || iface.fileNames.length <= interfaceId) {
					String[] newNames = new String[interfaceId + 1];
					if (iface.fileNames != null) {
						for (int i = 0; i < iface.fileNames.length; i++) {
							newNames[i] = iface.fileNames[i];
						}
					}
					iface.fileNames = newNames;
				}
				iface.fileNames[interfaceId] = s;
				return 1;
			}
			CursorHelper.frameIndex--;
			return 1;
		}
		if (opcode == 1301) {
			ScriptState.stackPointer -= 2;
			int arg1 = RegionLoader.spriteIds[ScriptState.stackPointer];
			int arg2 = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
			iface.parent = World.interfaceLoader.getChildComponent(arg1, arg2);
			return 1;
		}
		if (opcode == 1302) {
			iface.ready = RegionLoader.spriteIds[--ScriptState.stackPointer] == 1;
			return 1;
		}
		if (opcode == 1303) {
			iface.leftBound = RegionLoader.spriteIds[--ScriptState.stackPointer];
			return 1;
		}
		if (opcode == 1304) {
			iface.topBound = RegionLoader.spriteIds[--ScriptState.stackPointer];
			return 1;
		}
		if (opcode == 1305) {
			iface.hint = RegionLoader.labels[--CursorHelper.frameIndex];
			return 1;
		}
		if (opcode == 1306) {
			iface.tooltip = RegionLoader.labels[--CursorHelper.frameIndex];
			return 1;
		}
		if (opcode == 1307) {
			iface.fileNames = null;
			return 1;
		}
		if (opcode == 1308) {
			iface.armed = RegionLoader.spriteIds[--ScriptState.stackPointer] == 1;
			return 1;
		}
		if (opcode == 1309) {
			--ScriptState.stackPointer;
			return 1;
		}
		if (opcode == 1350) {
			byte[] activeAction;
			byte[] inactiveAction;
			// Component ops take one pair from the stack. The font-based form reads a fixed window
			// of ten ints and always pops all ten.
			if (!basicOp) {
				activeAction = new byte[1];
				ScriptState.stackPointer -= 2;
				activeAction[0] = (byte) RegionLoader.spriteIds[ScriptState.stackPointer];
				inactiveAction = new byte[] { (byte) RegionLoader.spriteIds[ScriptState.stackPointer + 1] };
			} else {
				// Up to five pairs, terminated by the first negative value
				int actionCount;
				// Counts in steps of two until the first value of a pair is negative or all ten
				// are seen. A window starting 5, 1, 7, 2, -1 gives actionCount 4, so the two pairs
				// are (5,1) and (7,2).
				for (actionCount = 0; actionCount < 10 && RegionLoader.spriteIds[(ScriptState.stackPointer - 10 + actionCount)] >= 0; actionCount += 2) {
				}
				// A window whose first value is negative yields null arrays, which are still
				// passed to setKeyBinding.
				if (actionCount > 0) {
					activeAction = new byte[actionCount / 2];
					inactiveAction = new byte[actionCount / 2];
					for (; actionCount - 2 >= 0; actionCount -= 2) {
						activeAction[(actionCount - 2) / 2] = (byte) RegionLoader.spriteIds[(ScriptState.stackPointer - 10 + actionCount - 2)];
						inactiveAction[(actionCount - 2) / 2] = (byte) RegionLoader.spriteIds[(ScriptState.stackPointer - 10 + actionCount - 1)];
					}
				} else {
					activeAction = null;
					inactiveAction = null;
				}
				ScriptState.stackPointer -= 10;
			}
			// The slot sits below the pair or window and is 1-based; 1..10 map to 0..9, and
			// anything else throws.
			int slot = RegionLoader.spriteIds[--ScriptState.stackPointer] - 1;
			if (slot < 0 || slot > 9) {
				throw new RuntimeException();
			}
			SlotRegistry.setKeyBinding(iface, slot, activeAction, inactiveAction);
			return 1;
		}
		if (opcode == 1351) {
			ScriptState.stackPointer -= 2;
			byte selectCategory = (byte) RegionLoader.spriteIds[ScriptState.stackPointer];
			byte selectAction = (byte) RegionLoader.spriteIds[ScriptState.stackPointer + 1];
			// Index 10, one past the numbered slots, holds this single binding.
			SlotRegistry.setKeyBinding(iface, 10, new byte[] { selectCategory }, new byte[] { selectAction });
			return 1;
		}
		if (opcode == 1352) {
			// Pops slot (1-based), category and id in push order. Both arrays are written at the
			// same index, so sequenceIds must already exist.
			ScriptState.stackPointer -= 3;
			int actionSlot = RegionLoader.spriteIds[ScriptState.stackPointer] - 1;
			int actionCategory = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
			int actionId = RegionLoader.spriteIds[2 + ScriptState.stackPointer];
			if (actionSlot < 0 || actionSlot > 9) {
				throw new RuntimeException();
			}
			if (iface.sequenceIds == null) {
				throw new RuntimeException();
			}
			iface.sequenceIds[actionSlot] = actionCategory;
			iface.frameIndices[actionSlot] = actionId;
			return 1;
		}
		if (opcode == 1353) {
			// Unlike 1352, the top value is taken as the category and the one beneath it as the
			// id.
			int actionCategory = RegionLoader.spriteIds[--ScriptState.stackPointer];
			int actionId = RegionLoader.spriteIds[--ScriptState.stackPointer];
			if (iface.sequenceIds == null) {
				throw new RuntimeException();
			}
			iface.sequenceIds[10] = actionCategory;
			iface.frameIndices[10] = actionId;
			return 1;
		}
		if (opcode == 1354) {
			int actionSlot = RegionLoader.spriteIds[--ScriptState.stackPointer] - 1;
			if (actionSlot < 0 || actionSlot > 9) {
				throw new RuntimeException();
			}

			if (iface.frameBytes == null) {
				throw new RuntimeException();
			}
			// regionWidths is created on first use with frameBytes' length, which is why
			// frameBytes must be present.
			if (iface.regionWidths == null) {
				iface.regionWidths = new int[iface.frameBytes.length];
			}
			iface.regionWidths[actionSlot] = Integer.MAX_VALUE;
			return 1;
		}
		if (opcode == 1355) {
			if (iface.frameBytes == null) {
				throw new RuntimeException();
			}
			if (iface.regionWidths == null) {
				iface.regionWidths = new int[iface.frameBytes.length];
			}
			iface.regionWidths[10] = Integer.MAX_VALUE;
			return 1;
		}
		return 2;
	}

	/**
	 * Handles client-data ops on the shared stacks and returns 1 when the op is handled or 2
	 * otherwise. Ops 3800 to 3822 read ConfigState.current, which 3800 and 3801 select, pushing 1
	 * or 0 for success. Ops 3850 to 3861 read ByteArrayWrapper.current, selected by 3850 and 3851.
	 * 3819, 3821 and 3859 queue outgoing messages.
	 */
	public static int executeClientOp(int op) {
		if (op == 3800) {
			if (ColorPalette2.loginState != null) {
				RegionLoader.spriteIds[ScriptState.stackPointer++] = 1;
				// The selection changes only on success, so a 0 result leaves the previous
				// ConfigState.current in place.
				ConfigState.current = ColorPalette2.loginState;
			} else {
				RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
			}
			return 1;
		}
		if (op == 3801) {
			int arg = RegionLoader.spriteIds[--ScriptState.stackPointer];
			ConfigDefinition2 t = GameClient.nodeTable[arg];
			if (t != null) {
				RegionLoader.spriteIds[ScriptState.stackPointer++] = 1;
				ConfigState.current = t;
			} else {
				RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
			}
			return 1;
		}
		if (op == 3802) {
			RegionLoader.labels[CursorHelper.frameIndex++] = ConfigState.current.name;
			return 1;
		}
		if (op == 3803) {
			RegionLoader.spriteIds[ScriptState.stackPointer++] = ConfigState.current.flag ? 1 : 0;
			return 1;
		}
		if (op == 3804) {
			RegionLoader.spriteIds[ScriptState.stackPointer++] = ConfigState.current.typeA;
			return 1;
		}
		if (op == 3805) {
			RegionLoader.spriteIds[ScriptState.stackPointer++] = ConfigState.current.typeB;
			return 1;
		}
		if (op == 3806) {
			RegionLoader.spriteIds[ScriptState.stackPointer++] = ConfigState.current.typeC;
			return 1;
		}
		if (op == 3807) {
			RegionLoader.spriteIds[ScriptState.stackPointer++] = ConfigState.current.typeD;
			return 1;
		}
		if (op == 3809) {
			RegionLoader.spriteIds[ScriptState.stackPointer++] = ConfigState.current.count;
			return 1;
		}
		if (op == 3810) {
			int arg = RegionLoader.spriteIds[--ScriptState.stackPointer];
			RegionLoader.labels[CursorHelper.frameIndex++] = ConfigState.current.stringValues[arg];
			return 1;
		}
		if (op == 3811) {
			int arg = RegionLoader.spriteIds[--ScriptState.stackPointer];
			RegionLoader.spriteIds[ScriptState.stackPointer++] = ConfigState.current.bytes[arg];
			return 1;
		}
		if (op == 3812) {
			RegionLoader.spriteIds[ScriptState.stackPointer++] = ConfigState.current.extraCount;
			return 1;
		}
		if (op == 3813) {
			int arg = RegionLoader.spriteIds[--ScriptState.stackPointer];
			RegionLoader.labels[CursorHelper.frameIndex++] = ConfigState.current.extraStrings[arg];
			return 1;
		}
		if (op == 3814) {
			// Pops three values and pushes one: the index into offsets, the shift, and the highest
			// bit kept.
			ScriptState.stackPointer -= 3;
			int arg1 = RegionLoader.spriteIds[ScriptState.stackPointer];
			int arg2 = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
			int arg3 = RegionLoader.spriteIds[2 + ScriptState.stackPointer];
			ScriptState.stackPointer++;
			ConfigDefinition2 t = ConfigState.current;
			// Keeps bits 0..arg3, then shifts right by arg2
			int mask = arg3 == 31 ? -1 : (1 << arg3 + 1) - 1;
			RegionLoader.spriteIds[ScriptState.stackPointer - 1] = (t.offsets[arg1] & mask) >>> arg2;
			return 1;
		}
		if (op == 3815) {
			RegionLoader.spriteIds[ScriptState.stackPointer++] = ConfigState.current.defaultIndex;
			return 1;
		}
		if (op == 3816) {
			RegionLoader.spriteIds[ScriptState.stackPointer++] = ConfigState.current.secondaryIndex;
			return 1;
		}
		if (op == 3817) {
			String name = RegionLoader.labels[--CursorHelper.frameIndex];
			RegionLoader.spriteIds[ScriptState.stackPointer++] = ConfigState.current.indexOfName(name);
			return 1;
		}
		if (op == 3818) {
			ConfigDefinition2 t = ConfigState.current;
			// Sorted order is built lazily from the lower-cased names
			if (t.intValues == null) {
				// Built once per definition: names are copied and lower-cased where present,
				// intValues starts as 0..count-1, and both go to SessionData.sortByKey.
				int count = t.count;
				String[] names = new String[count];
				t.intValues = new int[t.count];
				for (int i = 0; i < t.count; i++) {
					names[i] = t.stringValues[i];
					if (names[i] != null) {
						names[i] = names[i].toLowerCase();
					}
					t.intValues[i] = i;
				}
				SessionData.sortByKey(names, t.intValues, 0, count - 1);
			}
			// Replaces the top value i in place with intValues[i], leaving the stack depth
			// unchanged.
			RegionLoader.spriteIds[ScriptState.stackPointer - 1] = t.intValues[RegionLoader.spriteIds[ScriptState.stackPointer - 1]];
			return 1;
		}
		if (op == 3819) {
			ScriptState.stackPointer -= 2;
			int arg1 = RegionLoader.spriteIds[ScriptState.stackPointer];
			int arg2 = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
			ConfigDefinition t = GameClient.definitions[arg2];
			// A missing definition or an out-of-range entry index sends nothing, but the op still
			// reports handled.
			if (t != null && arg1 >= 0 && arg1 < t.entries.size()) {
				EntryRecord e = (EntryRecord) GameClient.definitions[arg2].entries.get(arg1);
				// Only entries whose kind is -1 produce the message.
				if (e.kind == -1) {
					Envelope e2 = MessageFactory.create(ComponentType.ACTION_A, GameClient.controller.cipher);
					// The leading byte is 3 plus the name's encoded length and is written before
					// the definition index, the entry index and the name.
					e2.buffer.writeByte(3 + ConfigDefinition.encodedLength(e.nameKey.rawName));
					e2.buffer.writeByte(arg2);
					e2.buffer.writeShortOrderA(arg1);
					e2.buffer.writeCString(e.nameKey.rawName);
					GameClient.controller.enqueue(e2);
				}
			}
			return 1;
		}
		if (op == 3820) {
			int arg = RegionLoader.spriteIds[--ScriptState.stackPointer];
			RegionLoader.spriteIds[ScriptState.stackPointer++] = ConfigState.current.offsets[arg];
			return 1;
		}
		if (op == 3821) {
			ScriptState.stackPointer -= 3;
			int arg1 = RegionLoader.spriteIds[ScriptState.stackPointer];
			boolean arg2 = RegionLoader.spriteIds[ScriptState.stackPointer + 1] == 1;
			int arg3 = RegionLoader.spriteIds[ScriptState.stackPointer + 2];
			ConfigDefinition t = GameClient.definitions[arg3];
			if (t != null && arg1 >= 0 && arg1 < t.entries.size()) {
				EntryRecord e = (EntryRecord) GameClient.definitions[arg3].entries.get(arg1);
				Envelope e2 = MessageFactory.create(ComponentType.ACTION_C, GameClient.controller.cipher);
				// The extra flag byte makes the leading count 4 rather than the 3 used by 3819 and
				// 3859, and this op makes no kind check.
				e2.buffer.writeByte(4 + ConfigDefinition.encodedLength(e.nameKey.rawName));
				e2.buffer.writeByte(arg3);
				e2.buffer.writeShortOrderA(arg1);
				e2.buffer.writeByte(arg2 ? 1 : 0);
				e2.buffer.writeCString(e.nameKey.rawName);
				GameClient.controller.enqueue(e2);
			}
			return 1;
		}
		if (op == 3822) {
			int arg = RegionLoader.spriteIds[--ScriptState.stackPointer];
			RegionLoader.spriteIds[ScriptState.stackPointer++] = ConfigState.current.enabledFlags[arg] ? 1 : 0;
			return 1;
		}
		if (op == 3850) {
			if (DataArchive.archive != null) {
				RegionLoader.spriteIds[ScriptState.stackPointer++] = 1;
				// Selecting the archive leaves CacheFileNames.selected unchanged, while 3851
				// records the chosen index there.
				ByteArrayWrapper.current = DataArchive.archive;
			} else {
				RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
			}
			return 1;
		}
		if (op == 3851) {
			int arg = RegionLoader.spriteIds[--ScriptState.stackPointer];
			ConfigDefinition t = GameClient.definitions[arg];
			if (t != null) {
				RegionLoader.spriteIds[ScriptState.stackPointer++] = 1;
				ByteArrayWrapper.current = t;
				CacheFileNames.selected = arg;
			} else {
				RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
			}
			return 1;
		}
		if (op == 3852) {
			RegionLoader.labels[CursorHelper.frameIndex++] = ByteArrayWrapper.current.label;
			return 1;
		}
		if (op == 3853) {
			RegionLoader.spriteIds[ScriptState.stackPointer++] = ByteArrayWrapper.current.sizeCode;
			return 1;
		}
		if (op == 3854) {
			RegionLoader.spriteIds[ScriptState.stackPointer++] = ByteArrayWrapper.current.typeCode;
			return 1;
		}
		if (op == 3855) {
			RegionLoader.spriteIds[ScriptState.stackPointer++] = ByteArrayWrapper.current.entries.size();
			return 1;
		}
		if (op == 3856) {
			int arg = RegionLoader.spriteIds[--ScriptState.stackPointer];
			RegionLoader.labels[CursorHelper.frameIndex++] = ((EntryRecord) ByteArrayWrapper.current.entries.get(arg)).nameKey.rawName;
			return 1;
		}
		if (op == 3857) {
			int arg = RegionLoader.spriteIds[--ScriptState.stackPointer];
			RegionLoader.spriteIds[ScriptState.stackPointer++] = ((EntryRecord) ByteArrayWrapper.current.entries.get(arg)).kind;
			return 1;
		}
		if (op == 3858) {
			int arg = RegionLoader.spriteIds[--ScriptState.stackPointer];
			RegionLoader.spriteIds[ScriptState.stackPointer++] = ((EntryRecord) ByteArrayWrapper.current.entries.get(arg)).index;
			return 1;
		}
		if (op == 3859) {
			int arg = RegionLoader.spriteIds[--ScriptState.stackPointer];
			// A negative selected index means the archive, and that same index is written into the
			// message.
			ConfigDefinition t = CacheFileNames.selected >= 0 ? GameClient.definitions[CacheFileNames.selected] : DataArchive.archive;
			if (t != null && arg >= 0 && arg < t.entries.size()) {
				EntryRecord e = (EntryRecord) t.entries.get(arg);
				if (e.kind == -1) {
					String name = e.nameKey.rawName;
					Envelope e2 = MessageFactory.create(ComponentType.ACTION_B, GameClient.controller.cipher);
					e2.buffer.writeByte(3 + ConfigDefinition.encodedLength(name));
					e2.buffer.writeByte(CacheFileNames.selected);
					e2.buffer.writeShortOrderA(arg);
					e2.buffer.writeCString(name);
					GameClient.controller.enqueue(e2);
				}
			}
			return 1;
		}
		if (op == 3860) {
			// The result slot is reserved before the name is popped and filled at the end; a
			// definition without names throws instead.
			int resultSlot = ScriptState.stackPointer++;
			ConfigDefinition t = ByteArrayWrapper.current;
			String name = RegionLoader.labels[--CursorHelper.frameIndex];
			if (!t.hasNames) {
				throw new RuntimeException("Displaynames not available");
			}
			int result = -1;
			// Case-insensitive linear search for the first matching raw name, giving -1 when none
			// matches.
			for (int i = 0; i < t.entries.size(); i++) {
				EntryRecord e = (EntryRecord) t.entries.get(i);
				if (e.nameKey.rawName.equalsIgnoreCase(name)) {
					result = i;
					break;
				}
			}
			RegionLoader.spriteIds[resultSlot] = result;
			return 1;
		}
		if (op == 3861) {
			ConfigDefinition t = ByteArrayWrapper.current;
			// Same lazy pattern as 3818, but it uses each entry's nameKey.key without lower-casing
			// and caches the order in values.
			if (t.values == null) {
				int count = t.entries.size();
				String[] names = new String[count];
				t.values = new int[t.entries.size()];
				for (int i = 0; i < t.entries.size(); i++) {
					EntryRecord e = (EntryRecord) t.entries.get(i);
					names[i] = e.nameKey.key;
					t.values[i] = i;
				}
				SessionData.sortByKey(names, t.values, 0, count - 1);
			}
			RegionLoader.spriteIds[ScriptState.stackPointer - 1] = t.values[RegionLoader.spriteIds[ScriptState.stackPointer - 1]];
			return 1;
		}
		if (op == 3890) {
			RegionLoader.spriteIds[ScriptState.stackPointer++] = GameClient.statProvider != null ? 1 : 0;
			return 1;
		}
		return 2;
	}

	/**
	 * Stores the chunk as WorldSelectScreen.sprite and changes nothing else.
	 */
	public static void setListener(DownloadChunk downloadChunk) {
		WorldSelectScreen.sprite = downloadChunk;
	}
	/**
	 * Decodes one sprite-pack file into rasters and returns null when the file bytes are
	 * unavailable. The tables read below are static state that the loop reads right after
	 * TileOverlay.decodeArchive(b), so the two steps must stay together and in this order.
	 */
	public static Raster[] loadSprites(DownloadChunk downloader, int spritePackId, int fileId) {
		byte[] b = downloader.getFileDecoded(spritePackId, fileId, null);
		if (b == null) {
			return null;
		}
		TileOverlay.decodeArchive(b);
		Raster[] raster = new Raster[CacheFileNames.spriteCount];
		for (int k = 0; k < CacheFileNames.spriteCount; k++) {
			Raster h = (raster[k] = new Raster());
			h.fullWidth = CacheFileNames.maxWidth;
			// The full size is shared by every sprite of the pack, while the offsets and trimmed
			// size are per sprite.
			h.fullHeight = ErrorReporter.maxHeight;
			h.offsetX = CacheFileNames.xOffsets[k];
			h.offsetY = CacheFileNames.yOffsets[k];
			h.width = CacheFileNames.widths[k];
			h.height = MidiUtil.scratch[k];
			// The pixel count is width times height. Each byte indexes the palette and is masked
			// with 255, so byte -1 picks entry 255.
			int pix = h.width * h.height;
			byte[] b2 = CacheFiles.spritePixels[k];
			h.pixels = new int[pix];
			for (int p = 0; p < pix; p++) {
				h.pixels[p] = CacheFileNames.palette[b2[p] & 255];
			}
		}
		// The per-sprite tables are nulled after use, so a later call must decode again; the
		// shared maxima and count are left as they are.
		CacheFileNames.xOffsets = null;
		CacheFileNames.yOffsets = null;
		CacheFileNames.widths = null;
		MidiUtil.scratch = null;
		CacheFileNames.palette = null;
		CacheFiles.spritePixels = null;
		return raster;
	}

	/**
	 * Tests if a given screen coordinate falls inside this widget's boundaries.
	 * @param px The X coordinate of the click.
	 * @param py The Y coordinate of the click.
	 * @return true if inside the bounds, false otherwise.
	 */
	public boolean contains(int px, int py) {
		// Bounds are half-open: with x 10 and width 5, px 10 through 14 is inside and 15 is not,
		// and the same holds vertically.
		if (px >= this.x && px < this.x + this.width) {
			if (py >= this.y && py < this.y + this.height) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		// Rectangles built from explicit bounds (type 1) print as null; every other type uses
		// Object's default text.
		switch (this.type) {
		case 1:
			return null;
		default:
			return super.toString();
		}
	}
}
