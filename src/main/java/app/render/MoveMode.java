/*
 * Defines four step speeds, each with a byte code, and a per-tick update that moves one
 * ClientState2, turns it and advances its sequences. moveActor picks one of three movement modes:
 * a timed slide toward a tile while dragStartY is ahead of GameClient.cycle, a linear blend
 * between two tiles while selectedIndex is ahead, or else one step along the waypoint queue held
 * in scriptIntStack, scriptIntSlots and scriptObjectStack, with scriptStackTop as its length.
 * After moving, it clamps the position, updates facing, and then advances the main sequence, the
 * effect table and the cursorState sequence, in that order.
 */
package app.render;

import app.ui.ViewHelper;

public enum MoveMode implements CodedEnum {
	NONE((byte) -1),
	SLOW((byte) 0),
	NORMAL((byte) 1),
	FAST((byte) 2);

	/**
	 * Returned by getCode; NONE carries -1.
	 */
	public final byte code;

	public static String label;
	public static ModelSprite[] stepTypes;

	MoveMode(byte code) {
		this.code = code;
	}

	/**
	 * Positions are fine units of 128 per tile, and a tile maps to tile*128 + loginStage*64, so
	 * tile 5 with loginStage 1 gives 704. Angles use 2048 units kept in range with & 2047, and
	 * fontSize is moved toward tickCounter each tick.
	 */
	public static final void moveActor(ClientState2 actor) {
		int[] pathYs = actor.scriptIntSlots;
		int[] pathXs = actor.scriptIntStack;
		if (actor.dragStartY >= GameClient.cycle) {
			// Clamped to at least 1 so divideOffset is never given zero ticks left.
			int elapsed = Math.max(1, actor.dragStartY - GameClient.cycle);
			int baseX = actor.scrollOffsetX * 128;
			int adjustX = actor.loginStage * 64;
			int baseY = actor.frameCounter * 128;
			int adjustY = actor.loginStage * 64;
			actor.lastMouseX = ViewHelper.divideOffset(baseX + adjustX, actor.lastMouseX, elapsed, actor.lastMouseX);
			actor.lastMouseY = ViewHelper.divideOffset(baseY + adjustY, actor.lastMouseY, elapsed, actor.lastMouseY);
			actor.scriptLocalDepth = 0;
			actor.tickCounter = actor.pageIndex;

		} else if (actor.selectedIndex >= GameClient.cycle) {
			// On the final tick (selectedIndex == cycle) the blend always runs; before that, a
			// layer-0 cursorState sequence whose current frame still has ticks left holds the
			// blend back, unless its definition isCached.
			boolean heldConversion = actor.selectedIndex != GameClient.cycle && actor.cursorState != -1 && actor.cursorLayer == 0;
			boolean readyForConversion = !heldConversion;
			if (heldConversion) {
				Model2 definition = DefinitionArchive.getDefinition(actor.cursorState);
				readyForConversion = definition.isCached() || (actor.cursorY + 1) > definition.vertexZ[actor.cursorX];
			}
			if (readyForConversion) {
				// Here dragStartY < cycle <= selectedIndex, so halfTime is positive and savedTime
				// lies in 1..halfTime. Example: start 1344, target 1600, halfTime 40, savedTime 10
				// gives (1344*30 + 1600*10)/40 = 1408.
				int halfTime = actor.selectedIndex - actor.dragStartY;
				int savedTime = GameClient.cycle - actor.dragStartY;
				int startBlockX = actor.scrollOffsetX * 128;
				int startOffsetX = actor.loginStage * 64;
				int startBlockY = actor.frameCounter * 128;
				int startOffsetY = actor.loginStage * 64;
				int targetBlockX = actor.dragStartX * 128;
				int targetOffsetX = actor.loginStage * 64;
				int targetBlockY = actor.scrollOffsetY * 128;
				int targetOffsetY = actor.loginStage * 64;
				actor.lastMouseX = ((startBlockX + startOffsetX) * (halfTime - savedTime) + (targetBlockX + targetOffsetX) * savedTime) / halfTime;
				actor.lastMouseY = ((startBlockY + startOffsetY) * (halfTime - savedTime) + (targetBlockY + targetOffsetY) * savedTime) / halfTime;
			}
			actor.scriptLocalDepth = 0;
			actor.fontSize = actor.tickCounter = actor.pageIndex;

		} else {
			// The idle sequence is the default; a walk step below replaces it.
			actor.keyboardState = actor.lastWorldId;

			// The label lets the stall and jump cases leave the step with break step and still
			// reach the bounds checks below.
			step: if (actor.scriptStackTop != 0) {
				int oldMouseY;
				if (actor.cursorLayer == 0 && actor.cursorState != -1) {
					Model2 definition = DefinitionArchive.getDefinition(actor.cursorState);
					// A stall is chosen by scaleX while scriptArgDepth is positive and by scaleY
					// otherwise; stalled ticks are counted in scriptLocalDepth and later let the
					// actor catch up at speed 8.
					if (actor.scriptArgDepth > 0 && definition.scaleX == 0) {
						actor.scriptLocalDepth++;
						break step;
					}
					if (actor.scriptArgDepth <= 0 && definition.scaleY == 0) {
						actor.scriptLocalDepth++;
						break step;
					}
				}

				int oldMouseX = actor.lastMouseX;
				oldMouseY = actor.lastMouseY;
				// The waypoint at scriptStackTop - 1 is walked first, so the queue is consumed
				// from its top down toward index 0.
				int nextX = pathXs[actor.scriptStackTop - 1] * 128 + actor.loginStage * 64;
				int nextY = pathYs[actor.scriptStackTop - 1] * 128 + actor.loginStage * 64;

				// Eight headings spaced 256 apart; if both axes already match, no branch runs and
				// tickCounter keeps its old value.
				if (oldMouseX < nextX) {
					if (oldMouseY < nextY) {
						actor.tickCounter = 1280;
					} else if (oldMouseY > nextY) {
						actor.tickCounter = 1792;
					} else {
						actor.tickCounter = 1536;
					}
				} else if (oldMouseX > nextX) {
					if (oldMouseY < nextY) {
						actor.tickCounter = 768;
					} else if (oldMouseY > nextY) {
						actor.tickCounter = 256;
					} else {
						actor.tickCounter = 512;
					}
				} else if (oldMouseY < nextY) {
					actor.tickCounter = 1024;
				} else if (oldMouseY > nextY) {
					actor.tickCounter = 0;
				}

				MoveMode stepType = actor.scriptObjectStack[actor.scriptStackTop - 1];
				// A gap of more than 256 units (two tiles) on either axis is not walked: the actor
				// jumps there and the waypoint is popped.
				if (nextX - oldMouseX > 256 || nextX - oldMouseX < -256 || nextY - oldMouseY > 256 || nextY - oldMouseY < -256) {
					actor.lastMouseX = nextX;
					actor.lastMouseY = nextY;
					actor.scriptStackTop--;
					if (actor.scriptArgDepth > 0) {
						actor.scriptArgDepth--;
					}
					break step;
				}

				// Signed turn still needed, in -1023..1024. Example: tickCounter 1536, fontSize 0
				// gives 1536, then -512, which selects worldPingState below.
				int turnAmount = actor.tickCounter - actor.fontSize & 2047;
				if (turnAmount > 1024) {
					turnAmount -= 2048;
				}

				int walkSequence = actor.worldLoadState;
				int runSequence;
				int turnLeftSequence;
				// An angle of exactly 256 matches this first test, so the next branch only takes
				// 257..767.
				if (turnAmount >= -256 && turnAmount <= 256) {
					walkSequence = actor.pendingWorld;

				} else if (turnAmount >= 256 && turnAmount < 768) {
					walkSequence = actor.worldCount;
				} else if (turnAmount >= -768 && turnAmount <= -256) {
					walkSequence = actor.worldPingState;
				}

				// A directional walk sequence of -1 falls back to the forward one.
				if (walkSequence == -1) {
					walkSequence = actor.pendingWorld;
				}

				actor.keyboardState = walkSequence;
				int moveDelta = 4;
				// Actors that are not a WidgetNode always use the first speed table.
				boolean runSeqCheck = actor instanceof WidgetNode ? ((WidgetNode) actor).definition.clickable : true;
				if (runSeqCheck) {
					// Example: a clickable actor with four queued waypoints gets 8; with one
					// waypoint, while still turning, with no focus target and a nonzero turn rate,
					// it gets 2.
					if (actor.fontSize != actor.tickCounter && actor.focusedField == -1 && actor.scriptStackLimit != 0) {
						moveDelta = 2;
					}
					if (actor.scriptStackTop > 2) {
						moveDelta = 6;
					}

					if (actor.scriptStackTop > 3) {
						moveDelta = 8;
					}

					if (actor.scriptLocalDepth > 0 && actor.scriptStackTop > 1) {
						actor.scriptLocalDepth--;
						moveDelta = 8;
					}

				} else {
					if (actor.scriptStackTop > 1) {
						moveDelta = 6;
					}
					if (actor.scriptStackTop > 2) {
						moveDelta = 8;
					}

					if (actor.scriptLocalDepth > 0 && actor.scriptStackTop > 1) {
						actor.scriptLocalDepth--;
						moveDelta = 8;
					}
				}

				// FAST doubles and SLOW halves the speed, so 8 becomes 16 and 4 becomes 2; NONE
				// and NORMAL leave it unchanged.
				if (stepType == MoveMode.FAST) {
					moveDelta <<= 1;
				} else if (stepType == MoveMode.SLOW) {
					moveDelta >>= 1;
				}

				// Speeds of 8 or more swap to run variants, and 2 or less to slow variants,
				// matched by which walk sequence was chosen; 3 to 7 keep that walk sequence, and a
				// variant of -1 is never used.
				if (moveDelta >= 8) {
					runSequence = actor.maxWorldCount;

					if (actor.pendingWorld == walkSequence && runSequence != -1) {
						actor.keyboardState = runSequence;
					} else {
						turnLeftSequence = actor.currentWorld;

						if (walkSequence == actor.worldLoadState && turnLeftSequence != -1) {
							actor.keyboardState = turnLeftSequence;
						} else {
							int turnRightSequence = actor.currentPlayerCount;

							if (actor.worldPingState == walkSequence && turnRightSequence != -1) {
								actor.keyboardState = turnRightSequence;
							} else if (actor.worldCount == walkSequence) {
								turnRightSequence = actor.currentWorldType;
								if (turnRightSequence != -1) {
									actor.keyboardState = turnRightSequence;
								}
							}
						}
					}
				} else if (moveDelta <= 2) {
					runSequence = actor.currentWorldFlags;
					if (actor.pendingWorld == walkSequence && runSequence != -1) {
						actor.keyboardState = runSequence;
					} else {
						turnLeftSequence = actor.currentWorldRegion;

						if (walkSequence == actor.worldLoadState && turnLeftSequence != -1) {
							actor.keyboardState = turnLeftSequence;
						} else {
							int turnRightSequence = actor.currentWorldSlot;

							if (actor.worldPingState == walkSequence && turnRightSequence != -1) {
								actor.keyboardState = turnRightSequence;
							} else if (actor.worldCount == walkSequence) {
								turnRightSequence = actor.currentWorldLocation;
								if (turnRightSequence != -1) {
									actor.keyboardState = turnRightSequence;
								}
							}
						}
					}
				}
				// Already standing on the waypoint, so it is popped without moving.
				if (nextX == oldMouseX && nextY == oldMouseY) {
					actor.scriptStackTop--;
					if (actor.scriptArgDepth > 0) {
						actor.scriptArgDepth--;
					}
				} else {
					// Each axis moves moveDelta on its own and is clamped to the waypoint so it
					// never overshoots; a diagonal step therefore covers moveDelta on both axes.
					if (oldMouseX < nextX) {
						actor.lastMouseX = oldMouseX + moveDelta;
						if (actor.lastMouseX > nextX) {
							actor.lastMouseX = nextX;
						}
					} else if (oldMouseX > nextX) {
						actor.lastMouseX = oldMouseX - moveDelta;
						if (actor.lastMouseX < nextX) {
							actor.lastMouseX = nextX;
						}
					}
					if (oldMouseY < nextY) {
						actor.lastMouseY = oldMouseY + moveDelta;
						if (actor.lastMouseY > nextY) {
							actor.lastMouseY = nextY;
						}
					} else if (oldMouseY > nextY) {
						actor.lastMouseY = oldMouseY - moveDelta;
						if (actor.lastMouseY < nextY) {
							actor.lastMouseY = nextY;
						}
					}
					// scriptArgDepth counts down with the queue but never below zero.
					if (nextX == actor.lastMouseX && nextY == actor.lastMouseY) {
						actor.scriptStackTop--;
						if (actor.scriptArgDepth > 0) {
							actor.scriptArgDepth--;
						}
					}
				}
			} else {
				// An empty queue clears the stall count.
				actor.scriptLocalDepth = 0;
			}
		}
		// Outside 128..13183 (tiles 1 to 102) the actor is reset: cursorState and both timers are
		// cleared, the effect table is emptied, the queue is dropped, and the position snaps to
		// waypoint 0.
		if (actor.lastMouseX < 128 || actor.lastMouseY < 128 || actor.lastMouseX >= 13184 || actor.lastMouseY >= 13184) {
			actor.cursorState = -1;
			actor.dragStartY = 0;
			actor.selectedIndex = 0;
			NodeHashTable cache = actor.entryCache;
			for (int bucket = 0; bucket < cache.capacity; bucket++) {
				LinkNode sentinel = cache.buckets[bucket];
				// The next node is read before unlink so the walk can continue along the bucket.
				for (LinkNode node = sentinel.next; node != sentinel; ) {
					LinkNode following = node.next;
					node.unlink();
					node = following;
				}
			}
			actor.entryCount = 0;
			actor.lastMouseX = pathXs[0] * 128 + actor.loginStage * 64;
			actor.lastMouseY = pathYs[0] * 128 + actor.loginStage * 64;
			actor.scriptStackTop = 0;
			actor.scriptArgDepth = 0;
		}

		// The viewState actor has a tighter box, 1536..11775, which is tiles 12 to 91.
		if (SessionData.viewState == actor) {
			if (actor.lastMouseX < 1536 || actor.lastMouseY < 1536 || actor.lastMouseX >= 11776 || actor.lastMouseY >= 11776) {
				actor.cursorState = -1;
				actor.dragStartY = 0;
				actor.selectedIndex = 0;
				NodeHashTable cache = actor.entryCache;
				for (int bucket = 0; bucket < cache.capacity; bucket++) {
					LinkNode sentinel = cache.buckets[bucket];
					for (LinkNode node = sentinel.next; node != sentinel; ) {
						LinkNode following = node.next;
						node.unlink();
						node = following;
					}
				}
				actor.entryCount = 0;
				actor.lastMouseX = pathXs[0] * 128 + actor.loginStage * 64;
				actor.lastMouseY = pathYs[0] * 128 + actor.loginStage * 64;
				actor.scriptStackTop = 0;
				actor.scriptArgDepth = 0;
			}
		}
		if (actor.focusedField != -1) {
			// Ids of 65536 and up index npcs after subtracting 65536, so 65540 reads npcs[4]; a
			// null slot is skipped.
			ClientState2 e = actor.focusedField < 65536 ? GameClient.actors[actor.focusedField] : GameClient.npcs[actor.focusedField - 65536];
			if (e != null) {
				int targetDx = actor.lastMouseX - e.lastMouseX;
				int targteDy = actor.lastMouseY - e.lastMouseY;
				if (targetDx != 0 || targteDy != 0) {
					// 325.949... is 2048 / (2π), which turns atan2's radians into 2048-unit
					// angles; a zero offset leaves tickCounter unchanged.
					actor.tickCounter = (int) (Math.atan2(targetDx, targteDy) * 325.94932345220167) & 2047;
				}
			}
		}
		// Face requests apply only with an empty queue or while stalled, and they are cleared
		// afterwards whether or not they produced an angle.
		if (actor.scriptStackTop == 0 || actor.scriptLocalDepth > 0) {
			int dstAngle;
			if (actor.hoveredField != -1 && actor.clickedField != -1) {
				int x = actor.hoveredField * 128;
				int oldX = ViewHelper.subtractProductAdd(Constants.mapBaseX, 128, x, 64);
				int y = actor.clickedField * 128;
				int oldY = ViewHelper.subtractProductAdd(CacheFiles.mapBaseY, 128, y, 64);
				int xDt = actor.lastMouseX - oldX;
				int yDt = actor.lastMouseY - oldY;
				if (xDt == 0 && yDt == 0) {
					dstAngle = -1;
				} else {
					dstAngle = (int) (Math.atan2(xDt, yDt) * 325.94932345220167) & 2047;
				}
			} else {
				dstAngle = actor.pendingFaceDir;
				if (dstAngle == -1) {
					dstAngle = -1;
				}
			}
			if (dstAngle != -1) {
				actor.tickCounter = dstAngle;
				// With loginPending, the current facing snaps to the new angle instead of turning
				// over several ticks.
				if (actor.loginPending) {
					actor.fontSize = dstAngle;
				}
			}

			actor.loginPending = false;
			actor.pendingFaceDir = -1;
			actor.hoveredField = -1;
			actor.clickedField = -1;
		}
		int angleDt = actor.tickCounter - actor.fontSize & 2047;

		// only change direction if its changed
		if (angleDt == 0) {
			actor.turnCounter = 0;

		} else {
			int turnTicks = ++actor.turnCounter;
			int direction;
			// Above 1024 the shorter way is negative.
			if (angleDt > 1024) {
				direction = -1;
			} else {
				direction = 1;
			}
			int turnDelta = actor.scriptStackLimit;
			actor.fontSize += direction * turnDelta;
			boolean y;
			// When the remaining angle is less than one step, facing snaps to the target. Example:
			// turn rate 32 and angleDt 20 snaps.
			if (angleDt >= turnDelta && angleDt <= 2048 - turnDelta) {
				y = true;
			} else {
				y = false;
				actor.fontSize = actor.tickCounter;
			}
			// Turn sequences replace only the idle sequence, never a walk; they apply after more
			// than 25 turning ticks or while the turn is still unfinished, and pendingWorld is
			// used when the chosen one is -1.
			if (turnDelta > 0 && actor.keyboardState == actor.lastWorldId && (turnTicks > 25 || y)) {
				if (direction == -1 && actor.nextWorldId != -1) {
					actor.keyboardState = actor.nextWorldId;
				} else if (direction == 1 && actor.selectedWorld != -1) {
					actor.keyboardState = actor.selectedWorld;
				} else {
					actor.keyboardState = actor.pendingWorld;
				}
			}
			actor.fontSize &= 2047;
		}

		// Reset every tick; only the layer-0 frame-list branch for cursorState sets it again.
		actor.connectionOpen = false;
		if (actor.keyboardState != -1) {
			Model2 def = DefinitionArchive.getDefinition(actor.keyboardState);
			// There are two sequence kinds: a frame list whose per-frame tick lengths are in
			// vertexZ, and isCached ones that advance one frame per tick up to size().
			if (!def.isCached() && def.vertexX != null) {
				++actor.animTicks;
				if (actor.animFrame < def.vertexX.length && actor.animTicks > def.vertexZ[actor.animFrame]) {
					actor.animTicks = 1;
					++actor.animFrame;
					DefinitionArchive.applyFrame(def, actor.animFrame, actor.lastMouseX, actor.lastMouseY, actor);
				}
				if (actor.animFrame >= def.vertexX.length) {
					// A positive vertexCount rewinds that many frames; with isLoaded, passes are
					// counted in animLoops and everything restarts at frame 0 once boundRadius is
					// reached or the rewind leaves the range.
					if (def.vertexCount > 0) {
						actor.animFrame -= def.vertexCount;
						if (def.isLoaded) {
							++actor.animLoops;
						}
						if (actor.animFrame < 0 || actor.animFrame >= def.vertexX.length || def.isLoaded && actor.animLoops >= def.boundRadius) {
							actor.animFrame = 0;
							actor.animTicks = 0;
							actor.animLoops = 0;
						}
					} else {
						actor.animFrame = 0;
						actor.animTicks = 0;
					}
					DefinitionArchive.applyFrame(def, actor.animFrame, actor.lastMouseX, actor.lastMouseY, actor);
				}
			} else if (def.isCached()) {
				++actor.animFrame;
				if (actor.animFrame < def.size()) {
					SceneEffect.queueAction(def, actor.animFrame, actor.lastMouseX, actor.lastMouseY, actor);
				} else {
					if (def.vertexCount > 0) {
						actor.animFrame -= def.vertexCount;
						if (def.isLoaded) {
							++actor.animLoops;
						}
						if (actor.animFrame < 0 || actor.animFrame >= def.size() || def.isLoaded && actor.animLoops >= def.boundRadius) {
							actor.animFrame = 0;
							actor.animTicks = 0;
							actor.animLoops = 0;
						}
					} else {
						actor.animTicks = 0;
						actor.animFrame = 0;
					}
					SceneEffect.queueAction(def, actor.animFrame, actor.lastMouseX, actor.lastMouseY, actor);
				}
			} else {
				// A definition of neither kind ends the sequence.
				actor.keyboardState = -1;
			}
		}

		// walk every bucket of the effect table; the next node is taken before the current one may be released
		NodeHashTable effects = actor.entryCache;
		for (int bucket = 0; bucket < effects.capacity; bucket++) {
			LinkNode sentinel = effects.buckets[bucket];
			for (LinkNode node = sentinel.next; node != sentinel; ) {
				LinkNode following = node.next;
				SceneBounds effect = (SceneBounds) node;
				// An effect waits until cycle reaches maxY, and entries whose minX is -1 are left
				// in place; each unlink decrements entryCount to keep it equal to the table size.
				if (effect.minX != -1 && GameClient.cycle >= effect.maxY) {
					int frames;
					int defId = CacheFiles.getDefinition(effect.minX).definitionGroup;
					if (defId == -1) {
						effect.unlink();
						--actor.entryCount;
					} else {
						Model2 def;
						effect.minY = Math.max(effect.minY, 0);
						def = DefinitionArchive.getDefinition(defId);
						if (def.vertexX != null && !def.isCached()) {
							++effect.maxX;
							if (effect.minY < def.vertexX.length && effect.maxX > def.vertexZ[effect.minY]) {
								effect.maxX = 1;
								++effect.minY;
								DefinitionArchive.applyFrame(def, effect.minY, actor.lastMouseX, actor.lastMouseY, actor);
							}
							if (effect.minY >= def.vertexX.length) {
								effect.unlink();
								--actor.entryCount;
							}
						} else if (def.isCached()) {
							++effect.minY;
							frames = def.size();
							if (effect.minY < frames) {
								SceneEffect.queueAction(def, effect.minY, actor.lastMouseX, actor.lastMouseY, actor);
							} else {
								effect.unlink();
								--actor.entryCount;
							}
						} else {
							effect.unlink();
							--actor.entryCount;
						}
					}
				}
				node = following;
			}
		}
		// This early return also skips the cursorState advance and the cursorLayer countdown for
		// this tick.
		if (actor.cursorState != -1 && actor.cursorLayer <= 1) {
			Model2 mask = DefinitionArchive.getDefinition(actor.cursorState);
			if (mask.scaleX == 1 && actor.scriptArgDepth > 0 && actor.dragStartY <= GameClient.cycle && actor.selectedIndex < GameClient.cycle) {
				actor.cursorLayer = 1;
				return;
			}
		}

		// Unlike the main sequence, this one ends by setting cursorState to -1 once cursorMode
		// reaches boundRadius or the rewind goes out of range.
		if (actor.cursorState != -1 && actor.cursorLayer == 0) {
			Model2 mask = DefinitionArchive.getDefinition(actor.cursorState);
			if (!mask.isCached() && mask.vertexX != null) {
				++actor.cursorY;
				if (actor.cursorX < mask.vertexX.length && actor.cursorY > mask.vertexZ[actor.cursorX]) {
					actor.cursorY = 1;
					++actor.cursorX;
					DefinitionArchive.applyFrame(mask, actor.cursorX, actor.lastMouseX, actor.lastMouseY, actor);
				}
				if (actor.cursorX >= mask.vertexX.length) {
					actor.cursorX -= mask.vertexCount;
					++actor.cursorMode;
					if (actor.cursorMode >= mask.boundRadius) {
						actor.cursorState = -1;
					} else if (actor.cursorX < 0 || actor.cursorX >= mask.vertexX.length) {
						actor.cursorState = -1;
					} else {
						DefinitionArchive.applyFrame(mask, actor.cursorX, actor.lastMouseX, actor.lastMouseY, actor);
					}
				}
				actor.connectionOpen = mask.actorFlag;
			} else if (mask.isCached()) {
				++actor.cursorX;
				if (actor.cursorX < mask.size()) {
					SceneEffect.queueAction(mask, actor.cursorX, actor.lastMouseX, actor.lastMouseY, actor);
				} else {
					actor.cursorX -= mask.vertexCount;
					++actor.cursorMode;
					if (actor.cursorMode >= mask.boundRadius) {
						actor.cursorState = -1;
					} else if (actor.cursorX < 0 || actor.cursorX >= mask.size()) {
						actor.cursorState = -1;
					} else {
						SceneEffect.queueAction(mask, actor.cursorX, actor.lastMouseX, actor.lastMouseY, actor);
					}
				}
			} else {
				actor.cursorState = -1;
			}
		}
		// A positive cursorLayer holds the cursorState sequence back for that many ticks.
		if (actor.cursorLayer > 0) {
			--actor.cursorLayer;
		}
	}

	/**
	 * Scans type records in file order and writes the first match, as fileId + 256, into
	 * reloadKits at equipSlots[slot]; with no match the array is left unchanged.
	 */
	public static void assignSlot(int gender, int slot, int[] reloadKits) {
		for (int fileId = 0; fileId < CacheFileNames.count; fileId++) {
			TileData kit = WorkerTask2.loadTypeRecord(fileId);
			// Gender 1 shifts the wanted value by 7, so gender 1 with slot 2 matches tileSize 9,
			// and records marked dirty are never chosen.
			if (!kit.dirty && kit.tileSize == slot + (gender == 1 ? 7 : 0)) {
				reloadKits[EntityModel.equipSlots[slot]] = fileId + 256;
				return;
			}
		}
	}

	@Override
	public final int getCode() {
		return code;
	}
}
