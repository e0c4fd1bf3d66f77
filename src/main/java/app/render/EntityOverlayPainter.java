/*
 * Draws one actor's overhead decorations for one frame: it queues the name label, then draws timed
 * bars, the title line, head icons, hint arrows and up to four hit splats. Every stage first calls
 * ValueType.projectToScreen, which writes the shared GameClient.screenX and screenY, and each
 * stage reads those values right away, so a stage must not reuse a position projected earlier. The
 * local yOffset builds up as each stacked item is placed, so the name label, bars, title and icons
 * stack upward from the anchor in that order. The name label is only queued in GameClient's
 * overhead arrays; all other items are drawn here.
 */
package app.render;

import app.ui.ViewHelper;

import app.compat.bridge.TaggedHolder;

public abstract class EntityOverlayPainter extends LinkedNode {

	public static final NodeCache cache = new NodeCache(64, 0);

	/**
	 * Paints the decorations shown above an actor: the queued name label, the
	 * health bars, the title line, head icons, hint arrows and hit splats.
	 */
	public static final void drawOverlay(ClientState2 actor, int entityIndex, int worldX, int worldY, int width, int height) {
		// A null actor or one that is not ready draws nothing.
		if (actor == null || !actor.isReady()) {
			return;
		}
		// A WidgetNode with transforms whose resolveTarget gives null draws nothing; without
		// transforms the definition itself is tested.
		if (actor instanceof WidgetNode) {
			ObjectDefinition d = ((WidgetNode) actor).definition;
			if ((d.transforms != null ? d.resolveTarget() : d) == null) {
				return;
			}
		}
		int entityCount = EntityTables.entityCount;
		int[] entityIndices = EntityTables.entityIndices;
		// indices below the entity count belong to players, the rest to npcs
		boolean isPlayer = entityIndex < entityCount;
		// Stays -2 only if no label is queued and no bar draws, and the check further down then
		// turns it into 5.
		int yOffset = -2;
		if (actor.text != null) {
			// Npcs always qualify. The Actor cast runs only when isPlayer is true, because || and
			// && short-circuit. Mode 4 shows even restricted names, modes 0 and 3 show
			// unrestricted ones, and mode 1 needs a marker.
			boolean showName = !isPlayer || !actor.isPrivate
					&& (GameClient.sceneMode == 4 || !actor.filtered
							&& (GameClient.sceneMode == 0 || GameClient.sceneMode == 3
									|| GameClient.sceneMode == 1 && ((Actor) actor).hasMarker()));
			if (showName) {
				// maxEntries is the height handed to the projection; the label is anchored at that
				// height, while bars, titles, icons and arrows use maxEntries + 15.
				int overlayY = actor.maxEntries;
				ValueType.projectToScreen(actor.lastMouseX, actor.lastMouseY, overlayY);
				// A negative projected screenX skips the label, as does a full queue
				// (overheadTextCount reached overlayCapacity).
				if (GameClient.screenX > -1 && GameClient.overheadTextCount < GameClient.overlayCapacity) {
					// The nine GameClient arrays are parallel: each is written at the same index
					// before the count goes up, and that slot describes one queued label.
					GameClient.overheadTextHalfWidth[GameClient.overheadTextCount] = Fonts.main.stringWidth(actor.text) / 2;
					GameClient.overheadTextHeight[GameClient.overheadTextCount] = Fonts.main.ascent;
					GameClient.overheadTextX[GameClient.overheadTextCount] = GameClient.screenX;
					GameClient.overheadTextY[GameClient.overheadTextCount] = GameClient.screenY + 2;
					GameClient.overheadTextColors[GameClient.overheadTextCount] = actor.textMode;
					GameClient.overheadTextEffects[GameClient.overheadTextCount] = actor.textTimeout;
					GameClient.overheadTextCycles[GameClient.overheadTextCount] = actor.textTicks;
					GameClient.overheadTextCharColors[GameClient.overheadTextCount] = actor.textIndices;
					GameClient.overheadTexts[GameClient.overheadTextCount] = actor.text;
					GameClient.overheadTextCount++;
					// With a label queued, the first bar sits 10 pixels up instead of at the -2
					// start.
					yOffset = 10;
				}
			}
		}
		NodeList2 queue = actor.slotQueue;
		LinkNode sentinel = queue.sentinel;
		// A list whose sentinel points to itself is empty, so no bars are projected or drawn.
		if (sentinel.next != sentinel) {
			int overlayY = actor.maxEntries + 15;
			ValueType.projectToScreen(actor.lastMouseX, actor.lastMouseY, overlayY);
			CacheNode2 element = (CacheNode2) queue.removeFirst();
			while (element != null) {
				// Entry keys are start cycles and are compared against this cycle value.
				int gameState = GameClient.cycle;
				NodeList2 engine = element.entries;
				CacheEntry squares = (CacheEntry) engine.removeFirst();
				Key renderEntry = element.primary;
				// An entry whose start cycle is still in the future counts as no entry for this
				// frame.
				if (squares != null && squares.key <= gameState) {
					// keep only the latest entry that has already started
					CacheEntry recalculatePlayerState = (CacheEntry) engine.nextNode();
					while (recalculatePlayerState != null && recalculatePlayerState.key <= gameState) {
						squares.unlink();
						squares = recalculatePlayerState;
						recalculatePlayerState = (CacheEntry) engine.nextNode();
					}
					// The entry ends once the cycle reaches key + size + endTick; for example key
					// 100, size 10 and endTick 30 unlink it at cycle 140.
					if (squares.key + renderEntry.endTick + squares.size <= gameState) {
						squares.unlink();
						squares = null;
					}
				} else {
					squares = null;
				}

				// With no live entry the bar node is unlinked only when its entry list is empty,
				// so a bar with entries still to start stays queued.
				if (squares == null) {
					LinkNode outerSentinel = engine.sentinel;
					if (outerSentinel.next == outerSentinel) {
						element.unlink();
					}
				} else {
					Raster frontModel;
					// A negative model id means no sprite. On a cache miss the sprite is loaded
					// from the archive and cached under its id; a failed load is not cached, so
					// the load is tried again next frame.
					if (renderEntry.primaryModelId < 0) {
						frontModel = null;
					} else {
						NodeCache iconModelCache = Key.modelCache;
						frontModel = (Raster) iconModelCache.get(renderEntry.primaryModelId);
						if (frontModel == null) {
							Archive archive = FontTableReaderContext.context;
							frontModel = RecordTable.loadFromArchive(renderEntry.primaryModelId, archive);
							if (frontModel != null) {
								iconModelCache.put(frontModel, renderEntry.primaryModelId);
							}
						}
					}

					Raster backModel;
					if (renderEntry.secondaryModelId < 0) {
						backModel = null;
					} else {
						NodeCache iconModelCache = Key.modelCache;
						backModel = (Raster) iconModelCache.get(renderEntry.secondaryModelId);
						if (backModel == null) {
							Archive archive = FontTableReaderContext.context;
							backModel = RecordTable.loadFromArchive(renderEntry.secondaryModelId, archive);
							if (backModel != null) {
								iconModelCache.put(backModel, renderEntry.secondaryModelId);
							}
						}
					}

					int queueDif;
					int shadowPixels;
					// With both sprites, the padding is taken off each side of the back sprite,
					// unless twice the padding would use the whole width, in which case it is 0.
					// For example, backWidth 30 and padding 2 give shadowPixels 26, while padding
					// 15 gives 0 and 30.
					if (frontModel != null && backModel != null) {
						queueDif = renderEntry.padding;
						int backWidth = backModel.width;
						if (queueDif * 2 >= backWidth) {
							queueDif = 0;
						}
						shadowPixels = backWidth - queueDif * 2;
					} else {
						shadowPixels = renderEntry.width;
						queueDif = 0;
					}

					int progress = (int) (GameClient.cycle - squares.key);
					// Scales the target value from renderEntry.width units to pixels; width 30,
					// shadowPixels 26 and tag 15 give 13.
					int filledPixels = shadowPixels * squares.tag / renderEntry.width;
					int alphaValue;
					if (squares.size > progress) {
						// still animating from the start value towards the target value
						int partialPixels = squares.value * shadowPixels / renderEntry.width;
						// Linear step from start to target; start 26 px, target 13 px, progress 5
						// of size 10 gives (13-26)*5/10+26 = -6+26 = 20.
						filledPixels = (filledPixels - partialPixels) * progress / squares.size + partialPixels;
						alphaValue = 255;
					} else {
						// Cycles left before expiry, scaled by 256 over the fade window; endTick
						// 30, fadeStart 20 and 5 cycles left give alpha 128, and any result of 255
						// or more draws opaque.
						int barLength = squares.size + renderEntry.endTick - progress;
						if (renderEntry.fadeStart >= 0) {
							alphaValue = (barLength << 8) / (renderEntry.endTick - renderEntry.fadeStart);
						} else {
							alphaValue = 255;
						}
					}

					// A nonzero value never rounds down to an empty bar.
					if (squares.tag > 0 && filledPixels < 1) {
						filledPixels = 1;
					}

					if (frontModel != null && backModel != null) {
						int clipWidth;
						// The back sprite is drawn only inside this clip, so it covers the filled
						// part plus the left padding, or both paddings when the bar is full.
						if (filledPixels == shadowPixels) {
							clipWidth = queueDif * 2 + filledPixels;
						} else {
							clipWidth = filledPixels + queueDif;
						}
						int barHeight = frontModel.height;
						// The height is added before barY is computed, so each bar sits above the
						// previous one.
						yOffset += barHeight;
						int barX = GameClient.screenX + worldX - (shadowPixels >> 1);
						int barY = GameClient.screenY + worldY - yOffset;
						int drawX = barX - queueDif;
						if (alphaValue >= 0 && alphaValue < 255) {
							frontModel.drawAlpha(drawX, barY, alphaValue);
							Canvas.intersectClip(drawX, barY, clipWidth + drawX, barHeight + barY);
							backModel.drawAlpha(drawX, barY, alphaValue);
						} else {
							frontModel.draw(drawX, barY);
							Canvas.intersectClip(drawX, barY, clipWidth + drawX, barHeight + barY);
							backModel.draw(drawX, barY);
						}
						// Restores the clip to the viewport rectangle that was passed in;
						// otherwise later drawing would stay clipped to this bar's box.
						Canvas.setClip(worldX, worldY, worldX + width, worldY + height);
						yOffset += 2;
					} else {
						// Without both sprites the bar is two 5-pixel-high rectangles: the filled
						// length, then the remaining length in the other colour. It then steps 7
						// pixels, 5 for the bar and 2 for the gap.
						int barTop = yOffset + 5;
						if (GameClient.screenX > -1) {
							int barX = GameClient.screenX + worldX - (shadowPixels >> 1);
							int barY = GameClient.screenY + worldY - barTop;
							Canvas.fillRect(barX, barY, filledPixels, 5, 65280);
							Canvas.fillRect(barX + filledPixels, barY, shadowPixels - filledPixels, 5, 16711680);
						}
						yOffset += 7;
					}
				}
				element = (CacheNode2) queue.nextNode();
			}
		}
		// Nothing was stacked, so the title and icons start at 5.
		if (yOffset == -2) {
			yOffset += 7;
		}
		// The title line is drawn only on the cycle in which the player's lastUpdateTick matches
		// the current cycle.
		if (isPlayer && actor.lastUpdateTick == GameClient.cycle) {
			Actor player = (Actor) actor;
			int followMode = GameClient.followMode;
			int cfAnd;
			// For other players, bit 4 shows every title, bit 1 shows marked players and bit 2
			// shows players where isInsideArea is true; for SessionData.viewState only bit 8
			// matters. For example, mode 3 shows an unmarked player who is inside the area.
			if (followMode != 0) {
				if (player != SessionData.viewState) {
					if ((followMode & 4) != 0 || (followMode & 1) != 0 && player.hasMarker()) {
						cfAnd = 1;
					} else {
						cfAnd = 0;
					}
					if (cfAnd == 0) {
						if ((GameClient.followMode & 2) == 0 || !player.isInsideArea()) {
							cfAnd = 0;
						} else {
							cfAnd = 1;
						}
					}
				} else if ((followMode & 8) == 0) {
					cfAnd = 0;
				} else {
					cfAnd = 1;
				}
			} else {
				cfAnd = 0;
			}
			if (cfAnd != 0 && isPlayer) {
				int overlayHeight = actor.maxEntries + 15;
				ValueType.projectToScreen(actor.lastMouseX, actor.lastMouseY, overlayHeight);
				Font wiki = (Font) GameClient.fontCache.get(SessionData.fontP12Full);
				int heightOffset = yOffset + 4;
				// Each of the three codes is looked up in the info table. An icon tag is added
				// when its id is not -1, and the second and third are left out when they equal the
				// first icon; then the raw name follows.
				ObjectInfo first = (ObjectInfo) TlsSocket.findByCode(QueuedNote.getInfoTable(), player.facing);
				ObjectInfo second = (ObjectInfo) TlsSocket.findByCode(QueuedNote.getInfoTable(), player.spotAnimId);
				ObjectInfo third = (ObjectInfo) TlsSocket.findByCode(QueuedNote.getInfoTable(), player.spotAnimHeight);
				StringBuilder builder = new StringBuilder();
				int firstIcon = first.iconId;
				builder.append(firstIcon != -1 ? PolynomialSolver.formatImgTag(firstIcon) : "");
				int secondIcon = second.iconId;
				builder.append(secondIcon != -1 && secondIcon != firstIcon ? PolynomialSolver.formatImgTag(secondIcon) : "");
				int thirdIcon = third.iconId;
				builder.append(thirdIcon != -1 && thirdIcon != firstIcon ? PolynomialSolver.formatImgTag(thirdIcon) : "");
				builder.append(player.position.rawName);
				// The string's baseline is 4 pixels above the current yOffset, and the next item
				// goes 22 pixels higher.
				wiki.drawString(builder.toString(), worldX + GameClient.screenX, GameClient.screenY + worldY - heightOffset, 16777215, 0);
				yOffset += 22;
			}
		}
		if (isPlayer) {
			Actor usina = (Actor) actor;
			// A player with showName set returns here, so no head icons, hint arrow or hit splats
			// are drawn for it.
			if (usina.showName) {
				return;
			}
			// Each present icon raises yOffset by 25 before drawing, so the second icon stacks
			// above the first; both are shifted 12 pixels left of the anchor.
			if (usina.idleAnimId != -1 || usina.walkAnimId != -1) {
				int overlayHeight = actor.maxEntries + 15;
				ValueType.projectToScreen(actor.lastMouseX, actor.lastMouseY, overlayHeight);
				int projectedX = GameClient.screenX;
				if (projectedX > -1) {
					if (usina.idleAnimId != -1) {
						yOffset += 25;
						HeadIcons.sprites[usina.idleAnimId].draw(worldX + projectedX - 12, GameClient.screenY + worldY - yOffset);
					}
					if (usina.walkAnimId != -1) {
						yOffset += 25;
						PoolState.markers[usina.walkAnimId].draw(worldX + GameClient.screenX - 12, GameClient.screenY + worldY - yOffset);
					}
				}
			}
			// Hint type 10 marks a player whose entityIndices entry equals hintActor; the arrow
			// sits its own height above the stacked items.
			if (entityIndex >= 0 && GameClient.hintType == 10 && entityIndices[entityIndex] == GameClient.hintActor) {
				int offset = actor.maxEntries + 15;
				ValueType.projectToScreen(actor.lastMouseX, actor.lastMouseY, offset);
				int projectedX = GameClient.screenX;
				if (projectedX > -1) {
					Raster selell = HintArrows.Sprites.frames[1];
					int arrowOffset = yOffset + selell.height;
					selell.draw(worldX + projectedX - 12, GameClient.screenY + worldY - arrowOffset);
				}
			}
		} else {
			// A colorCache override supplies both arrays, primary as int groups and secondary as
			// short indices; otherwise they come from the definition, and an entry with a negative
			// index or group is skipped.
			WidgetNode npc = (WidgetNode) actor;
			TaggedHolder override = npc.colorCache;
			int[] groups;
			if (override != null) {
				groups = (int[]) override.primary;
			} else {
				groups = npc.definition.headIconArchives;
			}
			short[] indices;
			if (override != null) {
				indices = (short[]) override.secondary;
			} else {
				indices = npc.definition.headIconIndices;
			}
			if (indices != null && groups != null) {
				for (int k = 0; k < indices.length; k++) {
					short index = indices[k];
					if (index >= 0) {
						int group = groups[k];
						if (group >= 0) {
							// Packs the group above the 8 low bits that hold the index; group 3
							// and index 5 give key 773.
							long key = (long) group << 8 | index;
							NodeCache headIconCache = GameClient.headIconCache;
							Raster headIcon = (Raster) headIconCache.get(key);
							if (headIcon == null) {
								// On a miss the group's sprites are loaded; an index past the
								// array's end leaves the icon null and uncached.
								Raster[] sprites = Widget2.loadSprites(SortComparator.cacheSource, groups[k], 0);
								if (sprites != null) {
									short spriteIndex = indices[k];
									if (spriteIndex < sprites.length) {
										headIcon = sprites[spriteIndex];
										headIconCache.put(headIcon, key);
									}
								}
							}
							if (headIcon != null) {
								int overlayHeight = actor.maxEntries + 15;
								ValueType.projectToScreen(actor.lastMouseX, actor.lastMouseY, overlayHeight);
								int projectedX = GameClient.screenX;
								if (projectedX > -1) {
									int iconX = worldX + projectedX - (headIcon.width >> 1);
									int projectedY = GameClient.screenY;
									// Centred across the anchor with its bottom 4 pixels above it;
									// yOffset is not used here, so every head icon is drawn at
									// this same spot.
									headIcon.draw(iconX, worldY - headIcon.height + projectedY - 4);
								}
							}
						}
					}
				}
			}
			// blinking hint arrow above the targeted npc
			if (GameClient.hintType == 1 && GameClient.npcIndices[entityIndex - entityCount] == GameClient.hintIndex
					&& GameClient.cycle % 20 < 10) {
				int overlayHeight = actor.maxEntries + 15;
				ValueType.projectToScreen(actor.lastMouseX, actor.lastMouseY, overlayHeight);
				int projectedX = GameClient.screenX;
				if (projectedX > -1) {
					HintArrows.Sprites.frames[0].draw(worldX + projectedX - 12, GameClient.screenY + worldY - 28);
				}
			}
		}
		// slotCounts holds each slot's end cycle, slotKeys and slotFlags hold the two definition
		// ids, and slotTimes and slotExtras hold the values they format.
		for (int slot = 0; slot < 4; slot++) {
			int[] icons = actor.slotCounts;
			int endCycle = icons[slot];
			int iconId = actor.slotKeys[slot];
			Message icon;
			int cycle;
			if (iconId >= 0) {
				// A slot with an id is over once its end cycle has passed; one without an id is
				// ignored while its end cycle is negative.
				if (endCycle <= GameClient.cycle) {
					continue;
				}
				icon = ScriptOps2.loadDefinition(iconId);
				// The definition's duration: the splat shows only from endCycle - duration on, so
				// endCycle 200 and duration 70 show it over cycles 130 to 199. A duration of 0
				// never reaches the drawing code, because such a slot was already skipped above.
				cycle = icon.iconId;
				if (icon.offsets != null) {
					// Definitions with offsets resolve to an alternate; with none, the slot's end
					// cycle is set to -1 so it is cleared.
					icon = icon.getAlternate();
					if (icon == null) {
						icons[slot] = -1;
						continue;
					}
				}
			} else {
				if (endCycle < 0) {
					continue;
				}
				icon = null;
				cycle = 0;
			}
			int hitId = actor.slotFlags[slot];
			Message hitId2;
			if (hitId >= 0) {
				hitId2 = ScriptOps2.loadDefinition(hitId);
				if (hitId2.offsets != null) {
					hitId2 = hitId2.getAlternate();
				}
			} else {
				hitId2 = null;
			}
			if (endCycle - cycle <= GameClient.cycle) {
				// A slot without a main definition is cleared once its window starts.
				if (icon == null) {
					icons[slot] = -1;
				} else {
					// Splats are anchored at half the actor's height, not above it.
					int overlayHeight = actor.maxEntries / 2;
					ValueType.projectToScreen(actor.lastMouseX, actor.lastMouseY, overlayHeight);
					if (GameClient.screenX > -1) {
						// spread the four hit slots around the anchor point
						if (slot == 1) {
							// Slot 0 stays at the anchor, slot 1 moves 20 up, and slots 2 and 3
							// move 15 left or right and 10 up.
							GameClient.screenY -= 20;
						}
						if (slot == 2) {
							GameClient.screenX -= 15;
							GameClient.screenY -= 10;
						}
						if (slot == 3) {
							GameClient.screenX += 15;
							GameClient.screenY -= 10;
						}
						// Each of the four optional pieces has a width and offsetX; a missing
						// piece counts as 0 for both.
						Raster bitmap3 = icon.getTertiaryObject();
						int iconWidth;
						int iconOffset;
						if (bitmap3 != null) {
							iconWidth = bitmap3.width;
							iconOffset = bitmap3.offsetX;
						} else {
							iconWidth = 0;
							iconOffset = 0;
						}
						Raster bitmap4 = icon.getFirstObject();
						int firstWidth;
						int firstOffset;
						if (bitmap4 != null) {
							firstWidth = bitmap4.width;
							firstOffset = bitmap4.offsetX;
						} else {
							firstWidth = 0;
							firstOffset = 0;
						}
						Raster bitmap = icon.getSecondaryObject();
						int secondWidth;
						int secondOffset;
						if (bitmap != null) {
							secondWidth = bitmap.width;
							secondOffset = bitmap.offsetX;
						} else {
							secondWidth = 0;
							secondOffset = 0;
						}
						Raster bitmap6 = icon.getQuaternaryObject();
						int bottomWidth;
						int bottomOffset;
						if (bitmap6 != null) {
							bottomWidth = bitmap6.width;
							bottomOffset = bitmap6.offsetX;
						} else {
							bottomOffset = 0;
							bottomWidth = 0;
						}
						Raster fragTertiaryObject;
						Raster fragFirstObject;
						Raster fragSecondaryObject;
						Raster fragQuaternaryObject;
						int fragTertiaryWidth;
						int fragTertiaryOffset;
						int fragFirstWidth;
						int fragFirstOffset;
						int fragSecondWidth;
						int fragSecondOffset;
						int fragQuaternaryWidth;
						int fragQuaternaryOffset;
						if (hitId2 != null) {
							fragTertiaryObject = hitId2.getTertiaryObject();
							if (fragTertiaryObject != null) {
								fragTertiaryWidth = fragTertiaryObject.width;
								fragTertiaryOffset = fragTertiaryObject.offsetX;
							} else {
								fragTertiaryOffset = 0;
								fragTertiaryWidth = 0;
							}
							fragFirstObject = hitId2.getFirstObject();
							if (fragFirstObject != null) {
								fragFirstWidth = fragFirstObject.width;
								fragFirstOffset = fragFirstObject.offsetX;
							} else {
								fragFirstOffset = 0;
								fragFirstWidth = 0;
							}
							fragSecondaryObject = hitId2.getSecondaryObject();
							if (fragSecondaryObject != null) {
								fragSecondWidth = fragSecondaryObject.width;
								fragSecondOffset = fragSecondaryObject.offsetX;
							} else {
								fragSecondOffset = 0;
								fragSecondWidth = 0;
							}
							fragQuaternaryObject = hitId2.getQuaternaryObject();
							if (fragQuaternaryObject != null) {
								fragQuaternaryWidth = fragQuaternaryObject.width;
								fragQuaternaryOffset = fragQuaternaryObject.offsetX;
							} else {
								fragQuaternaryWidth = 0;
								fragQuaternaryOffset = 0;
							}
						} else {
							fragSecondaryObject = null;
							fragQuaternaryObject = null;
							fragTertiaryObject = null;
							fragFirstObject = null;
							fragQuaternaryOffset = 0;
							fragTertiaryOffset = 0;
							fragFirstWidth = 0;
							fragTertiaryWidth = 0;
							fragFirstOffset = 0;
							fragSecondWidth = 0;
							fragSecondOffset = 0;
							fragQuaternaryWidth = 0;
						}
						Font font = icon.getBitmap();
						if (font == null) {
							font = CacheEntry.defaultFont;
						}
						Font engine;
						if (hitId2 != null) {
							engine = hitId2.getBitmap();
							if (engine == null) {
								engine = CacheEntry.defaultFont;
							}
						} else {
							engine = CacheEntry.defaultFont;
						}
						String text = icon.formatWithIndex(actor.slotTimes[slot]);
						int textWidth = font.stringWidth(text);
						int secondTextWidth;
						String secondText;
						if (hitId2 != null) {
							secondText = hitId2.formatWithIndex(actor.slotExtras[slot]);
							secondTextWidth = engine.stringWidth(secondText);
						} else {
							secondText = null;
							secondTextWidth = 0;
						}
						int firstCount;
						// The middle piece repeats enough times to span the text, or once when
						// neither side piece exists; text width 20 with an 8-pixel piece gives 3
						// copies (24 px).
						if (firstWidth > 0) {
							if (bitmap == null && bitmap6 == null) {
								firstCount = 1;
							} else {
								firstCount = textWidth / firstWidth + 1;
							}
						} else {
							firstCount = 0;
						}
						int fragFirstCount;
						if (hitId2 != null && fragFirstWidth > 0) {
							if (fragSecondaryObject == null && fragQuaternaryObject == null) {
								fragFirstCount = 1;
							} else {
								fragFirstCount = secondTextWidth / fragFirstWidth + 1;
							}
						} else {
							fragFirstCount = 0;
						}
						if (iconWidth <= 0) {
							iconWidth = 0;
						}
						// X positions are relative to drawX: the tertiary piece sits at 0 with a
						// 2-pixel gap, then the secondary piece, then the repeated middle pieces
						// with the text placed by divideOffset, then the quaternary piece.
						iconWidth += 2;
						int firstStart;
						if (secondWidth > 0) {
							firstStart = iconWidth + secondWidth;
						} else {
							firstStart = iconWidth;
						}
						int bottomStart;
						int textX;
						if (firstWidth > 0) {
							int firstSpan = firstWidth * firstCount;
							bottomStart = firstStart + firstSpan;
							textX = ViewHelper.divideOffset(firstSpan, textWidth, 2, firstStart);
						} else {
							bottomStart = firstStart + textWidth;
							textX = firstStart;
						}
						int totalWidth;
						if (bottomWidth > 0) {
							totalWidth = bottomStart + bottomWidth;
						} else {
							totalWidth = bottomStart;
						}
						int fragSecondStart;
						int fragTertiaryStart;
						int fragBottomStart;
						int secondTextX;
						int fragFirstStart;
						// The second definition is laid out after the first with 2-pixel gaps;
						// totalWidth then covers both and is used to centre the whole splat.
						if (hitId2 != null) {
							fragTertiaryStart = totalWidth + 2;
							fragSecondStart = (fragTertiaryWidth > 0 ? fragTertiaryStart + fragTertiaryWidth : fragTertiaryStart) + 2;
							if (fragSecondWidth > 0) {
								fragFirstStart = fragSecondStart + fragSecondWidth;
							} else {
								fragFirstStart = fragSecondStart;
							}
							if (fragFirstWidth > 0) {
								int fragFirstSpan = fragFirstWidth * fragFirstCount;
								fragBottomStart = fragFirstStart + fragFirstSpan;
								secondTextX = ViewHelper.divideOffset(fragFirstSpan, secondTextWidth, 2, fragFirstStart);
							} else {
								fragBottomStart = secondTextWidth + fragFirstStart;
								secondTextX = fragFirstStart;
							}
							totalWidth = fragQuaternaryWidth > 0 ? fragBottomStart + fragQuaternaryWidth : fragBottomStart;
						} else {
							secondTextX = 0;
							fragFirstStart = 0;
							fragSecondStart = 0;
							fragTertiaryStart = 0;
							fragBottomStart = 0;
						}
						// the splat drifts by its shift distances over its lifetime
						int remaining = icons[slot] - GameClient.cycle;
						int shiftX = icon.seqNumber;
						int span = icon.iconId;
						int moveX = shiftX - remaining * shiftX / span;
						int shiftY = icon.flagsValue;
						int moveY = remaining * shiftY / span + -shiftY;
						int drawX = worldX + GameClient.screenX - (totalWidth >> 1) + moveX;
						int drawY = worldY + GameClient.screenY - 12 + moveY;
						int textY = icon.scriptOffset + drawY + 15;
						int secondTextY;
						if (hitId2 != null) {
							secondTextY = hitId2.scriptOffset + drawY + 15;
							int baseline = engine.ascent;
						} else {
							secondTextY = 0;
						}
						// A non-negative fadeStart fades over the last span - fadeStart cycles;
						// span 70, fadeStart 20 and 25 cycles left give 6400/50 = 128.
						int fadeStart = icon.counter;
						int alpha;
						if (fadeStart >= 0) {
							alpha = (remaining << 8) / (span - fadeStart);
						} else {
							alpha = 255;
						}
						// Translucent drawing sets Font's colour and alpha before drawTextPlain;
						// the opaque branch passes the colour directly. In both, the pieces are
						// drawn before their text so the text stays on top.
						if (alpha >= 0 && alpha < 255) {
							if (bitmap3 != null) {
								bitmap3.drawAlpha(drawX - iconOffset, drawY, alpha);
							}
							if (bitmap != null) {
								bitmap.drawAlpha(iconWidth + drawX - secondOffset, drawY, alpha);
							}
							if (bitmap4 != null) {
								for (int i = 0; i < firstCount; i++) {
									bitmap4.drawAlpha(firstStart + drawX - firstOffset + i * firstWidth, drawY, alpha);
								}
							}
							if (bitmap6 != null) {
								bitmap6.drawAlpha(drawX + bottomStart - bottomOffset, drawY, alpha);
							}
							int textDrawX = textX + drawX;
							Font.setColor(icon.textId, 0);
							Font.alpha = alpha;
							font.drawTextPlain(textDrawX, textY, text);
							if (hitId2 != null) {
								if (fragTertiaryObject != null) {
									fragTertiaryObject.drawAlpha(fragTertiaryStart + drawX - fragTertiaryOffset, drawY, alpha);
								}
								if (fragSecondaryObject != null) {
									fragSecondaryObject.drawAlpha(drawX + fragSecondStart - fragSecondOffset, drawY, alpha);
								}
								if (fragFirstObject != null) {
									for (int i = 0; i < fragFirstCount; i++) {
										fragFirstObject.drawAlpha(fragFirstStart + drawX - fragFirstOffset + i * fragFirstWidth, drawY, alpha);
									}
								}
								if (fragQuaternaryObject != null) {
									fragQuaternaryObject.drawAlpha(fragBottomStart + drawX - fragQuaternaryOffset, drawY, alpha);
								}
								int secondTextDrawX = secondTextX + drawX;
								int secondColor = hitId2.textId;
								if (secondText != null) {
									Font.setColor(secondColor, 0);
									Font.alpha = alpha;
									engine.drawTextPlain(secondTextDrawX, secondTextY, secondText);
								}
							}
						} else {
							if (bitmap3 != null) {
								bitmap3.draw(drawX - iconOffset, drawY);
							}
							if (bitmap != null) {
								bitmap.draw(drawX + iconWidth - secondOffset, drawY);
							}
							if (bitmap4 != null) {
								for (int i = 0; i < firstCount; i++) {
									bitmap4.draw(firstStart + drawX - firstOffset + i * firstWidth, drawY);
								}
							}
							if (bitmap6 != null) {
								bitmap6.draw(drawX + bottomStart - bottomOffset, drawY);
							}
							// ORing in 0xff000000 fills the colour's top byte.
							font.drawTextColored(text, drawX + textX, textY, icon.textId | 0xff000000, 0);
							if (hitId2 != null) {
								if (fragTertiaryObject != null) {
									fragTertiaryObject.draw(drawX + fragTertiaryStart - fragTertiaryOffset, drawY);
								}
								if (fragSecondaryObject != null) {
									fragSecondaryObject.draw(fragSecondStart + drawX - fragSecondOffset, drawY);
								}
								if (fragFirstObject != null) {
									for (int i = 0; i < fragFirstCount; i++) {
										fragFirstObject.draw(fragFirstStart + drawX - fragFirstOffset + i * fragFirstWidth, drawY);
									}
								}
								if (fragQuaternaryObject != null) {
									fragQuaternaryObject.draw(fragBottomStart + drawX - fragQuaternaryOffset, drawY);
								}
								engine.drawTextColored(secondText, drawX + secondTextX, secondTextY, hitId2.textId | 0xff000000, 0);
							}
						}
					}
				}
			}
		}
	}
}
