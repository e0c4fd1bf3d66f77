/*
 * A ClientState2 node that shows one ObjectDefinition as a posed, optionally tinted model and
 * keeps a short history of movement steps. getModel picks animation definitions from cursorState
 * and keyboardState, builds the model through SessionData.viewState.model or the definition's
 * buildSprite, and passes it through combineModels. addStep pushes the next position onto the
 * arrays that hold the history, and setOverride writes one entry into a lazily created
 * TaggedHolder. The static helpers are separate utilities: a byte-valued int hash, a recursive
 * flag reset over CacheNode trees and a radix parser.
 */
package app.render;

import app.compat.bridge.TaggedHolder;
import app.ui.ViewHelper;

public final class WidgetNode extends ClientState2 {


    /**
     * Mixes flags and index into a value from 0 to 255, taken from bits 19 to 26 of a polynomial
     * in the shifted hash; int products wrap silently. Example: flags 0 and index 0 give combined
     * 1376312589, which >> 19 is 2625, whose low byte is 65.
     */
    public static final int hashBits(int flags, int index) {
        int hash = flags + index * 57;
        hash = hash << 13 ^ hash;

        int combined = (hash * hash * 15731 + 789221) * hash + 1376312589;
        return combined >> 19 & 255;
    }

    /**
     * Pushes one step in direction i. The new position is the head (scriptIntStack[0],
     * scriptIntSlots[0]) moved by i, where 0 to 7 mean (-1,+1), (0,+1), (+1,+1), (-1,0), (+1,0),
     * (-1,-1), (0,-1), (+1,-1), and other values keep the head. Older entries shift one slot back,
     * and scriptStackTop stops at 9, so the oldest drops once ten are held; the arrays need at
     * least ten slots. Example: head (50, 60) with i 2 pushes (51, 61).
     */
    public final void addStep(int i, MoveMode model) {
        int orientX = this.scriptIntStack[0];
        int orientY = this.scriptIntSlots[0];
        if (i == 0) {
            orientX--;
            orientY++;
        }
        if (i == 1) {
            orientY++;
        }
        if (i == 2) {
            orientX++;
            orientY++;
        }
        if (i == 3) {
            orientX--;
        }
        if (i == 4) {
            orientX++;
        }
        if (i == 5) {
            orientX--;
            orientY--;
        }
        if (i == 6) {
            orientY--;
        }
        if (i == 7) {
            orientX++;
            orientY--;
        }
        // cursorState is cleared when its definition's scaleY is 1, before the step is recorded.
        if (this.cursorState != -1 && DefinitionArchive.getDefinition(this.cursorState).scaleY == 1)
            this.cursorState = -1;
        if (this.scriptStackTop < 9)
            this.scriptStackTop++;
        for (int counter = this.scriptStackTop; counter > 0; counter--) {
            this.scriptIntStack[counter] = this.scriptIntStack[counter - 1];
            this.scriptIntSlots[counter] = this.scriptIntSlots[counter - 1];
            this.scriptObjectStack[counter] = this.scriptObjectStack[counter - 1];
        }

        this.scriptObjectStack[0] = model;
        this.scriptIntStack[0] = orientX;
        this.scriptIntSlots[0] = orientY;
    }

    /**
     * Returns the posed model, or null when there is no definition or the model is not ready. The
     * cursor definition applies only on layer 0. The keyboard definition is used when it differs
     * from lastWorldId or when no cursor definition was picked. The model's height goes into
     * maxEntries and its offsetY is kept as a light level before combineModels runs.
     */
    @Override
    public final AnimatedModel getModel() {
        if (this.definition == null) {
            return null;
        }
        Model2 cursorModel = null;
        if (this.cursorState != -1 && this.cursorLayer == 0) {
            cursorModel = DefinitionArchive.getDefinition(this.cursorState);
        }
        Model2 headModel = null;
        if (this.keyboardState != -1) {
            if (this.keyboardState != this.lastWorldId || cursorModel == null) {
                headModel = DefinitionArchive.getDefinition(this.keyboardState);
            }
        }
        AnimatedModel fullMask;
        if (this.primaryTarget != null && this.primaryTarget.enabled) {
            fullMask = SessionData.viewState.model.getModel(cursorModel, this.cursorX, headModel, this.animFrame);
        } else {
            fullMask = this.definition.buildSprite(cursorModel, this.cursorX, headModel, this.animFrame, this.primaryTarget);
        }
        if (fullMask == null) {
            return null;
        }
        fullMask.prepare();
        this.maxEntries = fullMask.height;
        int rawLevel = fullMask.offsetY;

        AnimatedModel spriteDef = this.combineModels(fullMask);
        // modelKind 1 marks the result as flipped.
        if (this.definition.modelKind == 1) {
            spriteDef.flipped = true;
        }
        // Tint values apply only while GameClient.currentTile lies in [lastActionId,
        // pendingActionId) and worldRegion is non-zero; in every other case tintMode is reset to
        // 0.
        if (this.worldRegion != 0) {
            int lightLevel = GameClient.currentTile;
            if (lightLevel >= this.lastActionId && lightLevel < this.pendingActionId) {
                spriteDef.tintA = this.worldFlags;
                spriteDef.tintB = this.worldFlagsMask;
                spriteDef.tintC = this.worldPlayerType;
                spriteDef.tintMode = this.worldRegion;
                spriteDef.lightLevel = (short) rawLevel;
                return spriteDef;
            }
        }
        spriteDef.tintMode = 0;
        return spriteDef;
    }

    /**
     * True as soon as a definition is assigned; its files may still be loading, in which case
     * getModel returns null.
     */
    @Override
    public final boolean isReady() {
        return this.definition != null;
    }

    /**
     * Stores color and the short value at index, creating the holder from the definition on first
     * use; index must lie within both of the holder's arrays.
     */
    public final void setOverride(int index, int color, short string) {
        if (this.colorCache == null) {
            this.colorCache = new TaggedHolder(this.definition);
        }
        TaggedHolder holder = this.colorCache;
        ((int[]) holder.primary)[index] = color;
        ((short[]) holder.secondary)[index] = string;
    }

    public static int defaultLevel;
    public static int defaultMode;

    public ObjectDefinition definition;

    public TaggedHolder colorCache;
    public int tickCount;
    // Combat level shown instead of the definition's; -1 keeps the definition's.
    public int levelOverride = -1;
    public Constants primaryTarget;
    public Constants secondaryTarget;
    public String label;

    static {
        WidgetNode.defaultMode = 1;
        WidgetNode.defaultLevel = 1;
    }

    /**
     * Clears linked on the node, zeroes its owner's load, and repeats this for every child reached
     * through firstChild and nextSibling, so the whole subtree is reset. Recursion depth grows
     * with the depth of the tree.
     */
    public static final void clearVisited(CacheNode linkedList) {
        linkedList.linked = false;
        if (linkedList.owner != null) {
            linkedList.owner.load = 0;
        }
        for (CacheNode subNode = linkedList.firstChild(); subNode != null; subNode = linkedList.nextSibling()) {
            clearVisited(subNode);
        }
    }

    /**
     * Parses string in the given radix, accepting one leading '-' or '+', digits and letters of
     * either case. Letters are mapped by subtracting '7' or 'W', so 'A' and 'a' both become 10.
     * Digits are added with the sign already applied, so values down to Integer.MIN_VALUE parse
     * without negating at the end. A radix outside 2 to 36 throws IllegalArgumentException; an
     * empty or sign-only string, a bad digit or overflow throws NumberFormatException.
     */
    public static int parseRadix(int radix, String string) {
        if (radix < 2 || radix > 36) {
            throw new IllegalArgumentException(ViewHelper.appendInt(radix, ""));
        }
        int length = string.length();
        boolean negative = false;
        boolean hasDigits = false;
        int result = 0;
        int radixCounter = 0;
        while (radixCounter < length) {
            int tChar = string.charAt(radixCounter);
            if (radixCounter == 0 && tChar == '-') {
                negative = true;
                radixCounter++;
                continue;
            }
            if (radixCounter == 0 && tChar == '+') {
                radixCounter++;
                continue;
            }
            if (tChar >= '0' && tChar <= '9') {
                tChar -= '0';
            } else if (tChar >= 'A' && tChar <= 'Z') {
                tChar -= '7';
            } else if (tChar >= 'a' && tChar <= 'z') {
                tChar -= 'W';
            } else {
                throw new NumberFormatException();
            }
            if (tChar >= radix) {
                throw new NumberFormatException();
            }
            if (negative) {
                tChar = -tChar;
            }
            // If the multiply-add wrapped, dividing back by radix no longer gives result. Example:
            // "80000000" in radix 16 wraps to Integer.MIN_VALUE at the last digit, and that
            // divided by 16 is -134217728, not 134217728, so it throws.
            int resultVal = radix * result + tChar;
            if (resultVal / radix != result) {
                throw new NumberFormatException();
            }
            radixCounter++;
            result = resultVal;
            hasDigits = true;
        }

        if (!hasDigits) {
            throw new NumberFormatException();
        } else {
            return result;
        }
    }
}
