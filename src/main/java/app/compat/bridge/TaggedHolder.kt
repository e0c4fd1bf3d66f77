package app.compat.bridge

import viewsupport.InsetsListener
import viewsupport.InsetsRequester
import viewsupport.InsetsWrapper
import viewsupport.HolderInfo
import viewsupport.ViewSupport

import recycler.BoundsCallback
import recycler.BoundsFlags
import recycler.HolderRecord
import recycler.ItemHolder
import recycler.SpanItem

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.content.res.XmlResourceParser
import android.os.Handler
import android.provider.FontsContract
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.util.SparseArray
import android.util.SparseIntArray
import android.util.Xml
import android.view.ActionMode
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.EditText

import androidx.emoji2.text.ActionModeCallbackWrapper
import androidx.emoji2.text.EmojiProcessCallback
import androidx.emoji2.text.TypefaceEmojiRasterizer
import androidx.emoji2.text.TypefaceEmojiSpan
import androidx.emoji2.text.UnprecomputeTextOnModificationSpannable
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.NewInstanceFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

import app.ui.ViewHelper
import app.ui.LoggerConfig
import app.render.BitMasks
import app.render.GameClient
import app.render.ComponentType
import app.render.CacheFiles
import app.render.DataArchive
import app.render.Actor
import app.render.SceneState
import app.render.EntityModel
import app.render.SpriteFrame
import app.render.MinimapDrawer
import app.render.ViewportController
import app.render.RasterTables
import app.render.SessionData
import app.render.FetchTask
import app.render.DataType
import app.render.MessageFactory
import app.render.HttpResponse
import app.render.SpriteCache
import app.render.ObjectDefinition
import app.render.Call
import app.render.CacheNode2
import app.render.World
import app.render.ChatState
import app.render.Constants
import app.render.DownloadChunk

import actionmode.ModeBase
import cancel.CancelListener
import collection.IndexedMap
import collection.LongKeyedArray
import collection.Sentinels
import constraints.ConstraintEntry
import layout.LayoutApplier as ConstraintSpec
import constraints.CustomAttributeParser
import emojiwidget.EmojiEditableFactory
import emojiwidget.EmojiWatcher
import layout.ViewDirection
import listeners.TaskQueue
import loaders.LoaderStore
import menu.MenuAdapterWrapper
import menu.MenuModel
import messages.MessageCatalog
import nodes.ProviderNode
import registry.ProviderMap
import registry.RegistrationAware
import review.ReviewResultReceiver
import app.review.ReviewService
import review.ReviewTicket
import review.ReviewTicketImpl
import reviewtasks.PendingRequests
import sequences.ValueSequence
import sheet.InsetsCallbackState
import solver.GoalRow
import solver.Variable
import tasks.CompletionListener
import tasks.TaskSource
import textsearch.DelimitedRangeIterator
import textsearch.RangeMatcher
import viewmodelextras.EmptyExtras
import delegate.AnimationEndListener
import delegate.DelegateImpl

import com.dralerex.mobile.DralerexActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity

import java.io.IOException
import java.io.PrintWriter
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Future

import org.xmlpull.v1.XmlPullParserException

/**
 * Each overridden callback reads the slots that one particular constructor stores: `handleEmoji`
 * and `getResult` build and share a spannable in `primary`, `applyWindowInsets` expects an
 * `InsetsCallbackState` and a `ViewportController`, `onComplete` expects pending requests and a
 * `TaskSource`, and `cancelAnimation` expects an `Animator` in `primary`.
 */
class TaggedHolder : CompletionListener, EmojiProcessCallback, CancelListener, ValueSequence, InsetsListener {

    companion object {
        @JvmField var mode: Int = 0
        var sharedCounter: Int = 0
        var sharedLimit: Int = 0

        /**
         * Counts how many complete groups of `size` steps fit in `total` steps. The counter
         * `built` resets to 0 each time it reaches `size`, so for any size of at least 1 the
         * result is `total / size` rounded down. For example, total 7 and size 3 gives 2, and the
         * single leftover step is not counted.
         */
        fun countBlocks(total: Int, size: Int): Int {
            var built = 0
            var blocks = 0
            for (step in 0 until total) {
                built++
                if (built == size) {
                    blocks++
                    built = 0
                } else if (built > size) {
                    blocks++
                    built = 1
                }
            }
            // For size of at least 1, `built` leaves the loop between 0 and size - 1, so `built +
            // 1` never exceeds `size` and this extra block is not added in that range.
            return if (built + 1 > size) blocks + 1 else blocks
        }

        /**
         * Publishes the chunk through a static field, so every later reader of
         * `SpriteCache.spriteArchive` sees this archive and no longer sees the one stored before.
         */
        fun installHandler(archive: DownloadChunk) {
            SpriteCache.spriteArchive = archive
        }

        /**
         * Gives `frame` its own `EntityModel` built from copies of the source's colour, body-part
         * and recolour arrays, so later edits to the frame's model leave `source` untouched. With
         * `isFinal` false, the copy's colour ids are then replaced by a copy of its body-part ids
         * and the model is reapplied.
         */
        fun copyLayoutState(frame: SpriteFrame, source: EntityModel, isFinal: Boolean) {
            frame.primaryType = 7
            val copy = EntityModel(0)
            copy.animFrame = -1
            copy.gender = 0
            copy.dirty = false
            // `copyOf` makes new arrays. Passing these copies, instead of the source arrays, to
            // `setParts` is what keeps the two models independent.
            val colorCopy = source.colorIds.copyOf()
            val bodyCopy = source.bodyPartIds.copyOf()
            val overrides = source.recolorOverrides
            // A null override array stays null in the copy instead of being replaced by an empty
            // array.
            val overridesCopy = if (overrides != null) overrides.copyOf() else null
            val recolorCopy = source.recolors.copyOf()
            val gender = source.gender
            val overrideId = source.overrideId
            val animFrame = source.animFrame
            copy.recolorOverrides = overridesCopy
            copy.dirty = false
            copy.animFrame = animFrame
            copy.setParts(bodyCopy, colorCopy, recolorCopy, gender, overrideId)
            frame.entityData = copy
            // Runs after `frame.entityData` is assigned, because `reapply` is called through the
            // frame's reference to the new copy.
            if (!isFinal) {
                val bodyParts = copy.bodyPartIds
                copy.colorIds = bodyParts.copyOf()
                frame.entityData.reapply()
            }
        }

        /**
         * Turns a click on the minimap, whose top-left corner is at (x, y), into a queued walk
         * message and records the target tile in `GameClient.destinationX/Y`. Nothing happens
         * unless the render mode is 0 or 3, no menu is open, the click type is 1 (or 4 while
         * `FetchTask.loaded` is false), and the click falls inside the minimap's row mask.
         */
        fun sendCursorPosition(frame: SpriteFrame, x: Int, y: Int) {
            val state = GameClient.renderMode
            if ((state == 0 || state == 3) && !GameClient.menuOpen) {
                val clickType = DataType.clickType
                var mode = 1
                if (clickType == 1 || !FetchTask.loaded && clickType == 4) {
                    // The mask gives, for each pixel row, a start offset and a width. Clicks in
                    // the blank corners around the minimap shape fall outside every row and are
                    // ignored.
                    val mask = frame.buildSpanMask(World.interfaceLoader, true)
                    if (mask != null) {
                        // Converts the global click position to coordinates relative to the
                        // minimap's corner. A click above or left of the corner gives negative
                        // values, which the checks below reject.
                        val localX = DataType.clickX - x
                        val localY = DataType.clickY - y
                        // The row index must be inside the offsets array, and the column must lie
                        // between that row's start and start plus advance, both ends included.
                        if (localY >= 0 && localY < mask.offsets.size) {
                            val rowStart = mask.offsets[localY]
                            if (localX >= rowStart && localX <= rowStart + mask.advances[localY]) {
                                // Re-centres the offsets on the middle of the mask, so a click on
                                // the centre pixel gives (0, 0) and moves nothing away from the
                                // current position.
                                val offsetX = localX - mask.glyphCount / 2
                                val offsetY = localY - mask.lineCount / 2
                                // Masking with 2047 keeps the angle in 0..2047, so a large or
                                // negative yaw still indexes the sin and cos tables within bounds.
                                val angle = GameClient.cameraYaw and 2047
                                val sin = RasterTables.sinTable[angle]
                                val cos = RasterTables.cosTable[angle]
                                val position = SessionData.viewState
                                // rotate the clicked minimap offset by the camera angle into world tiles
                                val destX = (offsetY * sin + offsetX * cos shr 11) + position.lastMouseX shr 7
                                // Here `shr` binds looser than `+` and `-`, so the rotated product
                                // is shifted right by 11 first, the result is taken from
                                // `lastMouseY`, and the total is then shifted right by 7 (divided
                                // by 128) to give a tile. With a rotated term of 0 and
                                // `lastMouseY` 6464, destY is 50. `destX` above follows the same
                                // pattern but adds its term to `lastMouseX`.
                                val destY = position.lastMouseY - (cos * offsetY - sin * offsetX shr 11) shr 7
                                val connection = GameClient.controller
                                // Each write below appends to the message buffer in order, so the
                                // sequence of writes is the layout of the message and must not be
                                // reordered. The tile coordinates are sent with the map base
                                // values added.
                                val env = MessageFactory.create(ComponentType.minimapWalk, connection.cipher)
                                env.buffer.writeByte(18)
                                env.buffer.writeShortOrderA(Constants.mapBaseX + destX)
                                env.buffer.writeShortLittleEndian(CacheFiles.mapBaseY + destY)
                                val buffer = env.buffer
                                val keyboard = GameClient.inputBuffer
                                // Movement mode starts at 1. It becomes 0 when key 82 is up, stays
                                // 1 when only key 82 is down, and becomes 2 when keys 82 and 81
                                // are both down.
                                if (keyboard.isDown(82)) {
                                    if (keyboard.isDown(81)) {
                                        mode = 2
                                    }
                                } else {
                                    mode = 0
                                }
                                buffer.writeByteC(mode)
                                env.buffer.writeByte(offsetX)
                                env.buffer.writeByte(offsetY)
                                env.buffer.writeShortOrderA(GameClient.cameraYaw)
                                env.buffer.writeByte(57)
                                env.buffer.writeByte(0)
                                env.buffer.writeByte(0)
                                env.buffer.writeByte(89)
                                env.buffer.writeShortOrderA(SessionData.viewState.lastMouseX)
                                env.buffer.writeShortOrderA(SessionData.viewState.lastMouseY)
                                env.buffer.writeByte(63)
                                // The message is only queued here. The destination fields are
                                // updated after queuing, so they change only when a message was
                                // actually built.
                                connection.enqueue(env)
                                GameClient.destinationX = destX
                                GameClient.destinationY = destY
                            }
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun isValidKeyChar(c2: Char): Boolean {
            // Accepts character codes 0 to 191. `setModeForChar` indexes `secondary` directly with
            // the code, so that array needs at least 192 entries.
            if (c2 >= '\u0000' && c2 < '\u00c0') {
                return true
            }
            println("Invalid keychar: $c2")
            return false
        }

        @JvmStatic
        fun isValidKeyCode(code: Int): Boolean {
            // Accepts codes 0 to 111. `setModeForCode` indexes `primary` with the code, so that
            // array needs at least 112 entries.
            if (code >= 0 && code < 112) {
                return true
            }
            println("Invalid keycode: $code")
            return false
        }

        fun countMatching(key: Int, value: Int): Int {
            // Returns 0 when no archive node is cached under `key`, and also when `value` is -1,
            // without scanning anything.
            val archive = DataArchive.cache.findNode(key.toLong()) as DataArchive? ?: return 0
            if (value == -1) {
                return 0
            }
            var total = 0
            // Sums the `colorIndices` entries at positions whose `vertexIndices` entry equals
            // `value`. For example, vertex indices [5, 7, 5], colour indices [2, 3, 4] and value 5
            // give 2 + 4 = 6. The loop runs over `colorIndices`, so `vertexIndices` must be at
            // least as long.
            for (index in archive.colorIndices.indices) {
                if (archive.vertexIndices[index] == value) {
                    total += archive.colorIndices[index]
                }
            }
            return total
        }

        @JvmStatic
        fun dispatchPendingTiles(priority: Boolean) {
            // Walks the active NPC slots and queues each visible NPC with the minimap renderer.
            // Only NPCs whose definition's `prioritized` flag equals `priority` are queued, so
            // calling once with false and once with true splits the work into two passes.
            for (index in 0 until GameClient.npcCount) {
                val indices = GameClient.npcIndices
                // Empty slots and instances that are not ready are skipped before their definition
                // is read.
                val instance = GameClient.npcs[indices[index]] ?: continue
                if (!instance.isReady()) {
                    continue
                }
                val definition = instance.definition
                if (definition.prioritized != priority) {
                    continue
                }
                val transforms = definition.transforms
                if (transforms != null) {
                    // The transform index comes from the varbit when one is set, otherwise from
                    // the varp buffer, otherwise it is -1.
                    val transformIndex = if (definition.transformVarbit != -1) {
                        CacheNode2.readBitField(definition.transformVarbit)
                    } else if (definition.transformVarp != -1) {
                        BitMasks.buf2[definition.transformVarp]
                    } else {
                        -1
                    }
                    // a transform of -1 means the object is hidden in its current state
                    if (transformIndex >= 0 && transformIndex < transforms.size) {
                        // An index outside the transform table falls back to the table's last
                        // entry. For example, with three transforms and an index of -1, the NPC is
                        // skipped only if `transforms[2]` is -1.
                        if (transforms[transformIndex] == -1) {
                            continue
                        }
                    } else if (transforms[transforms.size - 1] == -1) {
                        continue
                    }
                }
                // Positions are in 128ths of a tile, so shifting right by 7 gives the tile. For
                // example, x 6464 is tile 50. Only tiles 0 to 103 on each axis are drawn.
                val x = instance.lastMouseX
                val tileX = x shr 7
                val y = instance.lastMouseY
                val tileY = y shr 7
                if (tileX < 0 || tileX >= 104 || tileY < 0 || tileY >= 104) {
                    continue
                }
                // For loginStage 1 actors standing exactly at a tile centre (the low 7 bits equal
                // 64), the frame counter is written into the tile's collision cell. A second such
                // actor on the same tile in the same frame sees the matching token and is skipped.
                if (instance.loginStage == 1 && (x and 127) == 64 && (y and 127) == 64) {
                    val column = GameClient.collisionFlags[tileX]
                    val token = GameClient.frameCounter
                    if (column[tileY] == token) {
                        continue
                    }
                    column[tileY] = token
                }
                // Packs the slot index from `indices` into the tag, with a flag set when the
                // definition is not clickable, so the renderer can link the drawn actor back to
                // this NPC slot.
                val tag = Actor.packInfo(0, 0, 1, !instance.definition.clickable, indices[index])
                instance.lastUpdateTick = GameClient.cycle
                val renderer = MinimapDrawer.minimapSprite
                val plane = SceneState.seed
                val drawX = instance.lastMouseX
                val drawY = instance.lastMouseY
                // The light sample is taken at an offset of loginStage*64 - 64 from the actor's
                // position, which is 0 for loginStage 1 and 64 for loginStage 2. The height passed
                // in is loginStage*64 - 4.
                val offset = instance.loginStage * 64 - 64
                renderer.enqueueActor(
                    plane,
                    drawX,
                    drawY,
                    ViewHelper.sampleLightmap(offset + drawX, offset + drawY, plane),
                    instance.loginStage * 64 - 4,
                    instance,
                    instance.fontSize,
                    tag,
                    instance.connectionOpen
                )
            }
        }

        fun getInstance(owner: LifecycleOwner): TaggedHolder {
            // Throws `ClassCastException` if the owner is not also a `ViewModelStoreOwner`.
            return TaggedHolder(owner, (owner as ViewModelStoreOwner).viewModelStore)
        }
    }

    /**
     * Sets only `kind`. Both slots stay null and `flag` is not used.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(first: Any?, kind: Int, second: Any?) {
        this.kind = kind
        primary = first
        secondary = second
    }

    /**
     * Takes its arguments in the opposite order to the three-argument constructor, with the
     * secondary value first.
     */
    constructor(second: Any?, first: Any?, kind: Int, flag: Boolean) {
        this.kind = kind
        secondary = second
        primary = first
    }

    /**
     * `launchReviewFlow` reads this main-looper Handler back out of `secondary` and passes it to
     * the result receiver.
     */
    constructor(service: ReviewService) {
        kind = 2
        secondary = Handler(Looper.getMainLooper())
        primary = service
    }

    /**
     * Fills a fixed eight-slot id array in `primary` and a matching short array in `secondary`
     * from the definition's head icon data, and pads the unused slots with -1. For example, three
     * source ids fill slots 0 to 2 and slots 3 to 7 become -1. More than eight source ids would
     * overflow the arrays in `arraycopy`.
     */
    constructor(definition: ObjectDefinition) {
        kind = 19
        val ids = IntArray(8)
        primary = ids
        secondary = ShortArray(8)
        val sourceIds = definition.headIconArchives
        val sourceColors = definition.headIconIndices
        var index = 0
        // If either source array is null, nothing is copied and all eight slots of both arrays are
        // set to -1. The colour array must be at least as long as the id array.
        if (sourceIds != null && sourceColors != null) {
            index = sourceIds.size
            System.arraycopy(sourceIds, 0, ids, 0, index)
            System.arraycopy(sourceColors, 0, (secondary as ShortArray), 0, index)
        }
        while (index < 8) {
            (primary as IntArray)[index] = -1
            (secondary as ShortArray)[index] = (-1).toShort()
            index++
        }
    }

    /**
     * Only `secondary` is set, so `toString` for kind 20 finds `primary` null and prints "[ ]
     * null".
     */
    constructor(row: GoalRow) {
        kind = 20
        secondary = row
    }

    /**
     * Fetches the `LoaderStore` view model from `store`, or creates one. It is keyed by the same
     * default-key prefix that `ViewModelProvider` uses plus the class's canonical name, so
     * repeated calls with the same store share one `LoaderStore`.
     */
    constructor(owner: LifecycleOwner, store: ViewModelStore) {
        kind = 5
        primary = owner
        val extras = EmptyExtras.instance
        // Classes without a canonical name, such as local and anonymous classes, are rejected
        // before any lookup.
        val canonicalName = LoaderStore::class.java.canonicalName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName
        val modelClass = LoaderStore::class.java
        val models = store.map
        var model = models[key]
        // The stored model is reused only if it is already a `LoaderStore`. A missing entry, or an
        // entry of another type, is replaced.
        if (!modelClass.isInstance(model)) {
            val extrasMap = LinkedHashMap<Any?, Any?>()
            extrasMap.putAll(extras.values)
            extrasMap[NewInstanceFactory.VIEW_MODEL_KEY] = key
            model = try {
                LoaderStore()
            } catch (error: AbstractMethodError) {
                LoaderStore()
            }
            // Any model displaced by the `put` is cleared, so it releases its resources instead of
            // being silently dropped.
            val previous = models.put(key, model) as ViewModel?
            previous?.clear()
        }
        secondary = model as LoaderStore
    }

    constructor(fragmentManager: FragmentManager) {
        kind = 14
        // The dispatch methods iterate this list. A `CopyOnWriteArrayList` iterator works on a
        // snapshot, so adding or removing entries during a dispatch cannot throw
        // `ConcurrentModificationException`.
        primary = CopyOnWriteArrayList<Any>()
        secondary = fragmentManager
    }

    constructor(callback: BoundsCallback) {
        kind = 8
        primary = callback
        // One `BoundsFlags` is created here and reused by `isViewWithinParent` and
        // `findViewInRange`, which overwrite its fields on every check instead of allocating.
        val flags = BoundsFlags()
        flags.flags = 0
        secondary = flags
    }

    constructor(animation: Animation?) {
        kind = 13
        // Kind 13 holds either a view `Animation` in `primary` or an `Animator` in `secondary`,
        // with the other slot null. `cancelAnimation` reads `primary` as an `Animator`.
        primary = animation
        secondary = null
    }

    constructor(animator: Animator?) {
        kind = 13
        primary = null
        secondary = animator
    }

    constructor(list: ArrayList<Int>, list1: ArrayList<Float>) {
        kind = 24
        // Builds parallel arrays of gradient colours and stop positions. `list1` must have at
        // least as many entries as `list`.
        val size = list.size
        primary = IntArray(size)
        secondary = FloatArray(size)
        for (index in 0 until size) {
            (primary as IntArray)[index] = list[index]
            (secondary as FloatArray)[index] = list1[index]
        }
    }

    constructor(startColor: Int, endColor: Int) {
        kind = 24
        // Two stops at 0 and 1 place the colours at the two ends of the gradient.
        primary = intArrayOf(startColor, endColor)
        secondary = floatArrayOf(0.0f, 1.0f)
    }

    constructor(startColor: Int, centerColor: Int, endColor: Int) {
        kind = 24
        // The centre colour is pinned at the midpoint (0.5), between the two end colours.
        primary = intArrayOf(startColor, centerColor, endColor)
        secondary = floatArrayOf(0.0f, 0.5f, 1.0f)
    }

    constructor(editText: EditText) {
        kind = 4
        primary = editText
        // The watcher is stored in `secondary` and added to the text field before the editable
        // factory is swapped in below.
        val watcher = EmojiWatcher(editText)
        secondary = watcher
        editText.addTextChangedListener(watcher)
        // Double-checked locking creates one factory shared by all text fields. The inner check
        // stops two threads that both passed the outer check from each creating a factory.
        if (EmojiEditableFactory.instance == null) {
            synchronized(EmojiEditableFactory.LOCK) {
                if (EmojiEditableFactory.instance == null) {
                    val factory = EmojiEditableFactory()
                    try {
                        // Failure to load this framework class is swallowed. The factory is still
                        // published, but without a watcher class.
                        EmojiEditableFactory.watcherClass = Class.forName(
                            "android.text.DynamicLayout\$ChangeWatcher",
                            false,
                            EmojiEditableFactory::class.java.classLoader
                        )
                    } catch (th: Throwable) {
                    }
                    EmojiEditableFactory.instance = factory
                }
            }
        }
        // Runs after the lock is released, so every `EditText` gets the same shared factory
        // instance.
        editText.setEditableFactory(EmojiEditableFactory.instance)
    }

    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            // Kind 9 pairs a map from holder to record with a long-keyed array. `putCallback`,
            // `consumeCallback`, `clearCallbackFlag` and `removeEntry` rely on this pairing.
            9 -> {
                primary = IndexedMap(0)
                secondary = LongKeyedArray()
            }

            else -> {
                // Every other kind gets two `SparseIntArray`s. `clearValues` empties only
                // `primary`.
                primary = SparseIntArray()
                secondary = SparseIntArray()
            }
        }
    }

    constructor(input: CharSequence, matcher: RangeMatcher) {
        kind = 21
        // `iterator()` passes this holder to `DelimitedRangeIterator`, which gets the input text
        // and matcher through it.
        primary = input
        secondary = matcher
    }

    /**
     * Fixed by the constructor and never changed afterwards. `toString` chooses its output from
     * this value (1, 5 or 20).
     */
    val kind: Int
    /**
     * Untyped slot whose real type depends on the constructor. Casting it to the wrong type throws
     * `ClassCastException` at the call site.
     */
    @JvmField var primary: Any? = null
    @JvmField var secondary: Any? = null
    /**
     * Needs an instance whose `primary` is a `SparseIntArray`, as made by the `Int` constructor
     * for kinds other than 9.
     */
    fun clearValues() {
        (primary as SparseIntArray).clear()
    }

    /**
     * Loads the parent's and the child's start and end edges into the shared `BoundsFlags`, then
     * tests them against one fixed flag mask through `matches()`. The previous flags are
     * overwritten, so two threads must not check through the same holder at once.
     */
    fun isViewWithinParent(view: View): Boolean {
        val callback = primary as BoundsCallback
        val parentStart = callback.parentStart()
        val parentEnd = callback.parentEnd()
        val childStart = callback.childStart(view)
        val childEnd = callback.childEnd(view)
        val flags = secondary as BoundsFlags
        flags.parentStart = parentStart
        flags.parentEnd = parentEnd
        flags.childStart = childStart
        flags.childEnd = childEnd
        flags.flags = 24579
        return flags.matches()
    }

    /**
     * Needs the kind 2 instance, whose `secondary` holds the main-looper Handler. A no-op ticket
     * returns a `Call` that is already complete with a null result, without showing any UI.
     */
    fun launchReviewFlow(activity: DralerexActivity, ticket: ReviewTicket): Call {
        val ticketImpl = ticket as ReviewTicketImpl
        if (ticketImpl.noOp) {
            val call = Call()
            // The completed flag and the null result are set under the call's lock. The listeners
            // are flushed only after the lock is released.
            synchronized(call.call) {
                call.checkNotComplete()
                call.complete = true
                call.codec = null
            }
            (call.finder as TaskQueue).flush(call)
            return call
        }
        // Otherwise the confirmation intent is shown through the Play Core dialog wrapper
        // activity. The current system UI visibility is passed along with it.
        val intent = Intent(activity, PlayCoreDialogWrapperActivity::class.java)
        intent.putExtra("confirmation_intent", ticketImpl.pendingIntent)
        intent.putExtra("window_flags", activity.window.decorView.windowSystemUiVisibility)
        val source = TaskSource()
        // The receiver is tied to the Handler and to a fresh `TaskSource`. The returned task
        // belongs to that source, so its outcome arrives through the receiver.
        intent.putExtra(
            "result_receiver",
            ReviewResultReceiver(secondary as Handler, source)
        )
        activity.startActivity(intent)
        return source.task
    }

    /**
     * Polls a request without blocking. `primary` holds the `Future` and `secondary` holds an
     * error message once one occurs. Returns null while the future is still running, and the
     * stored reply once it is done.
     */
    fun awaitReply(): HttpResponse? {
        if ((secondary as String?) == null && (primary as Future<*>?) != null) {
            if (!(primary as Future<*>).isDone) {
                return null
            }
            try {
                return (primary as Future<*>).get() as HttpResponse?
            } catch (exception: Exception) {
                // On failure, the error text is stored in `secondary`, the future is cancelled and
                // `primary` is dropped. Later calls then skip the polling branch and get an empty
                // `HttpResponse`.
                System.err.println("Error retrieving REST request reply" + "\r\n" + exception)
                secondary = "Error retrieving REST request reply"
                if ((primary as Future<*>?) != null) {
                    ((primary as Future<*>?)!!).cancel(true)
                    primary = null
                }
                return HttpResponse()
            }
        }
        // This point is reached once an error has been recorded or no future is held. The caller
        // gets a new empty response.
        return HttpResponse()
    }

    /**
     * An invalid code is reported by `isValidKeyCode` and otherwise ignored. A valid code with a
     * mode outside 0 to 3 is printed and leaves the array unchanged.
     */
    fun setModeForCode(code: Int, mode: Int) {
        if (isValidKeyCode(code)) {
            if (!(mode < 0 || mode >= 4)) {
                (primary as IntArray)[code] = mode
            } else {
                println("Invalid mode: $mode")
            }
        }
    }

    /**
     * Same rules as `setModeForCode`, but indexed by the character's code and stored in
     * `secondary`.
     */
    fun setModeForChar(c2: Char, mode: Int) {
        if (isValidKeyChar(c2)) {
            if (!(mode < 0 || mode >= 4)) {
                (secondary as IntArray)[c2.code] = mode
            } else {
                println("Invalid mode: $mode")
            }
        }
    }

    /**
     * Opens `count` empty slots at `index`, shifting later entries up by `count`. Entries pushed
     * past the end are dropped. The call does nothing when there is no array or `index` is beyond
     * it.
     */
    fun insertGap(index: Int, count: Int) {
        if ((primary as IntArray?) != null && index < (primary as IntArray).size) {
            val end = index + count
            // The array may be replaced here. The lines below cast `primary` again instead of
            // using a saved reference, so they act on the grown array.
            ensureCapacity(end)
            // `ensureCapacity` leaves the array longer than `end`, so the copy length is positive.
            // For example, with size 10, index 2 and count 3, old entries 2 to 6 move to positions
            // 5 to 9 and old entries 7 to 9 are lost.
            System.arraycopy(
                primary as IntArray,
                index,
                primary as IntArray,
                end,
                (primary as IntArray).size - index - count
            )
            // Positions index to end - 1 are marked -1, the same empty marker `ensureCapacity`
            // uses.
            Arrays.fill(primary as IntArray, index, end, -1)
            if ((secondary as ArrayList<*>?) != null) {
                // Span items at or after `index` move up by `count` to stay lined up with the
                // array. Items before `index` keep their positions.
                for (item in (secondary as ArrayList<*>).size - 1 downTo 0) {
                    val spanItem = (secondary as ArrayList<*>)[item] as SpanItem
                    val position = spanItem.position
                    if (position >= index) {
                        spanItem.position = position + count
                    }
                }
            }
        }
    }

    /**
     * Deletes `count` entries starting at `index` by shifting the tail down. The freed slots at
     * the end are marked -1, and span items are removed or shifted to match.
     */
    fun removeRange(index: Int, count: Int) {
        if ((primary as IntArray?) != null && index < (primary as IntArray).size) {
            val end = index + count
            ensureCapacity(end)
            // For example, with size 10, index 2 and count 3, old entries 5 to 9 move to positions
            // 2 to 6 and positions 7 to 9 become -1.
            System.arraycopy(
                (primary as IntArray),
                end,
                (primary as IntArray),
                index,
                (primary as IntArray).size - index - count
            )
            Arrays.fill(
                primary as IntArray,
                (primary as IntArray).size - count,
                (primary as IntArray).size,
                -1
            )
            if ((secondary as ArrayList<*>?) != null) {
                // The list is walked from the end so that `removeAt` does not shift items that
                // have not been visited yet.
                for (item in (secondary as ArrayList<*>).size - 1 downTo 0) {
                    val spanItem = (secondary as ArrayList<*>)[item] as SpanItem
                    val position = spanItem.position
                    if (position >= index) {
                        // Items inside the removed range are dropped. Items after it move down by
                        // `count`, so an item at position 6 becomes 3 when index is 2 and count is
                        // 3.
                        if (position < end) {
                            (secondary as ArrayList<*>).removeAt(item)
                        } else {
                            spanItem.position = position - count
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs `primary` to hold an `ActionModeCallbackWrapper` and `secondary` to hold a
     * `DelegateImpl`. The wrapped framework callback is told first, and then the delegate's action
     * mode UI is torn down.
     */
    fun onActionModeDestroy(mode: ModeBase) {
        val callbackWrapper = primary as ActionModeCallbackWrapper
        val wrapper = callbackWrapper.getActionModeWrapper(mode)
        (callbackWrapper.wrappedCallback as ActionMode.Callback).onDestroyActionMode(wrapper)
        val delegate = secondary as DelegateImpl
        // Removes any pending runnable that would still show the popup after the mode has ended.
        if (delegate.actionModePopup != null) {
            delegate.window.decorView.removeCallbacks(delegate.showActionModePopup)
        }
        if (delegate.actionModeView != null) {
            // Cancels a fade that is already running before starting a new one, so only one fade
            // animation at a time is stored in `fadeAnim`.
            val running = delegate.fadeAnim
            if (running != null) {
                running.cancel()
            }
            val fade = ViewSupport.animate(delegate.actionModeView)
            fade.alpha(0.0f)
            delegate.fadeAnim = fade
            // The listener built with this holder and code 2 handles the end of the fade-out.
            fade.setListener(AnimationEndListener(this, 2))
        }
        // The mode is cleared before insets are requested and the back callback is refreshed, so
        // both steps see that no action mode is active.
        delegate.actionMode = null
        InsetsRequester.requestApplyInsets(delegate.subDecor)
        delegate.refreshBackCallback()
    }

    /**
     * Returns whatever the wrapped framework callback answers for preparing the menu.
     */
    fun prepareActionMenu(mode: ModeBase, menu: MenuModel): Boolean {
        InsetsRequester.requestApplyInsets((secondary as DelegateImpl).subDecor)
        val callbackWrapper = primary as ActionModeCallbackWrapper
        val wrapper = callbackWrapper.getActionModeWrapper(mode)
        // Wrapped menus are cached per `MenuModel` in the callback wrapper's map, so repeated
        // prepares pass the same `Menu` object to the framework callback.
        val menus = callbackWrapper.menus as IndexedMap
        var wrappedMenu = menus[menu] as Menu?
        if (wrappedMenu == null) {
            wrappedMenu = MenuAdapterWrapper(callbackWrapper.context as Context, menu)
            menus[menu] = wrappedMenu
        }
        return (callbackWrapper.wrappedCallback as ActionMode.Callback).onPrepareActionMode(wrapper, wrappedMenu)
    }


    /**
     * Reports a font fetch result on the executor held in `secondary`. Result code 0 delivers the
     * typeface through a `ResultRunnable`, and any other code is passed to `Archive` along with
     * the callback.
     */
    fun postMessage(result: FetchResult) {
        val resultCode = result.resultCode
        val executor = (secondary) as ChatMessages
        val callback = primary as FontsContract.FontRequestCallback
        if (resultCode == 0) {
            executor.execute(ResultRunnable(callback, 0, result.typeface))
        } else {
            executor.execute(Archive(resultCode, 0, callback))
        }
    }

    /**
     * Reads the first `id` attribute of the current tag, parses the whole constraint set body into
     * a new `ConstraintSpec`, and stores that spec in the `SparseArray` in `secondary` under the
     * resolved id. Attributes other than `id` are skipped.
     */
    fun parseConstraintSetXml(context: Context, parser: XmlResourceParser) {
        val constraintSet = ConstraintSpec()

        val attributeCount = parser.attributeCount
        var index = 0
        while (index < attributeCount) {
            val attributeName = parser.getAttributeName(index)
            val attributeValue = parser.getAttributeValue(index)
            if (attributeName == null || attributeValue == null || "id" != attributeName) {
                index++
                continue
            }
            var identifier: Int
            // A value containing a slash is looked up as an id resource using the name after the
            // slash, in the app's own package.
            if (attributeValue.contains("/")) {
                val idName = attributeValue.substring(attributeValue.indexOf('/') + 1)
                identifier = context.resources.getIdentifier(idName, "id", context.packageName)
            } else {
                identifier = -1
            }
            if (identifier == -1) {
                // A value without a slash (identifier -1) is parsed as an integer from its second
                // character on. For example, "a17" gives 17. A value one character long only logs
                // an error, and the set is then stored under -1.
                if (attributeValue.length > 1) {
                    identifier = Integer.parseInt(attributeValue.substring(1))
                } else {
                    Log.e("ConstraintLayoutStates", "error in parsing id")
                }
            }
            try {
                var currentEvent = parser.eventType
                var constraint: ConstraintEntry? = null
                // Loops over XmlPullParser events until END_DOCUMENT (1). Event 3 is END_TAG and
                // event 2 is START_TAG.
                while (currentEvent != 1) {
                    when (currentEvent) {
                        0 -> {
                            parser.name
                        }

                        // End-tag names are lowercased before matching, while the start-tag names
                        // below are matched case-sensitively.
                        3 -> {
                            val endKind = when (parser.name.lowercase(Locale.ROOT)) {
                                "guideline" -> 3
                                "constraint" -> 1
                                "constraintoverride" -> 2
                                "constraintset" -> 0
                                else -> -1
                            }
                            // The end of the enclosing constraintset stops the loop early, so tags
                            // after it are not read.
                            if (endKind == 0) {
                                break
                            }
                            // Closing a constraint, constraintoverride or guideline stores the
                            // open entry under its view id and clears it. A later entry with the
                            // same view id replaces the earlier one.
                            if (endKind == 1 || endKind == 2 || endKind == 3) {
                                constraintSet.constraints.put(constraint!!.viewId, constraint)
                                constraint = null
                            }
                        }

                        2 -> {
                            val tagKind = when (parser.name) {
                                "Layout" -> 6
                                "Motion" -> 7
                                "ConstraintOverride" -> 1
                                "PropertySet" -> 4
                                "Transform" -> 5
                                "Guideline" -> 2
                                "CustomMethod" -> 9
                                "Barrier" -> 3
                                "CustomAttribute" -> 8
                                "Constraint" -> 0
                                else -> -1
                            }
                            when (tagKind) {
                                0 -> {
                                    constraint = ConstraintSpec.fromAttributes(
                                        context, Xml.asAttributeSet(parser), false
                                    )
                                }

                                // The true argument marks the entry as an override, unlike a plain
                                // Constraint.
                                1 -> {
                                    constraint = ConstraintSpec.fromAttributes(
                                        context, Xml.asAttributeSet(parser), true
                                    )
                                }

                                // Guidelines and barriers are parsed as ordinary constraints and
                                // then tagged: guidelines through `isGuideline`, barriers through
                                // helper type 1.
                                2 -> {
                                    constraint = ConstraintSpec.fromAttributes(
                                        context, Xml.asAttributeSet(parser), false
                                    )
                                    constraint.layout.isGuideline = true
                                }

                                3 -> {
                                    constraint = ConstraintSpec.fromAttributes(
                                        context, Xml.asAttributeSet(parser), false
                                    )
                                    constraint.layout.helperType = 1
                                }

                                // Child tags such as PropertySet, Transform, Layout, Motion and
                                // the custom ones fill a section of the open entry. If no entry is
                                // open, they throw a `RuntimeException` that names the parser
                                // line.
                                4 -> {
                                    if (constraint != null) {
                                        constraint.propertySet.fill(context, Xml.asAttributeSet(parser))
                                    } else {
                                        throw RuntimeException(
                                            "XML parser error must be within a Constraint " + parser.lineNumber
                                        )
                                    }
                                }

                                5 -> {
                                    if (constraint != null) {
                                        constraint.transform.fill(context, Xml.asAttributeSet(parser))
                                    } else {
                                        throw RuntimeException(
                                            "XML parser error must be within a Constraint " + parser.lineNumber
                                        )
                                    }
                                }

                                6 -> {
                                    if (constraint != null) {
                                        constraint.layout.fill(context, Xml.asAttributeSet(parser))
                                    } else {
                                        throw RuntimeException(
                                            "XML parser error must be within a Constraint " + parser.lineNumber
                                        )
                                    }
                                }

                                7 -> {
                                    if (constraint != null) {
                                        constraint.motion.fill(context, Xml.asAttributeSet(parser))
                                    } else {
                                        throw RuntimeException(
                                            "XML parser error must be within a Constraint " + parser.lineNumber
                                        )
                                    }
                                }

                                8, 9 -> {
                                    if (constraint != null) {
                                        CustomAttributeParser.parse(
                                            context, parser, constraint.customAttributes
                                        )
                                    } else {
                                        throw RuntimeException(
                                            "XML parser error must be within a Constraint " + parser.lineNumber
                                        )
                                    }
                                }
                                else -> {}
                            }
                        }
                    }
                    currentEvent = parser.next()
                }
            } catch (e: XmlPullParserException) {
                Log.e("ConstraintSet", "Error parsing XML resource", e)
            } catch (e: IOException) {
                Log.e("ConstraintSet", "Error parsing XML resource", e)
            }
            (secondary as SparseArray<Any?>).put(identifier, constraintSet)
            // Only the first `id` attribute is used. The attribute loop ends after one set is
            // stored.
            break
        }
    }

    /**
     * Takes one stage of the holder's record: 4 returns the pre-layout info and 8 the post-layout
     * info, and clears that bit. Returns null if the holder has no record or the bit is not set.
     */
    fun consumeCallback(key: ItemHolder, flag: Int): HolderInfo? {
        val layoutMap = primary as IndexedMap

        val index = layoutMap.indexOfKey(key)
        if (index >= 0) {
            val record = layoutMap.valueAt(index) as HolderRecord?
            if (record != null) {
                val flags = record.flags
                // For example, flags 12 with flag 4 leave flags 8 and return `preInfo`. A later
                // call with flag 8 leaves 0 and returns `postInfo`.
                if ((flags and flag) != 0) {
                    record.flags = flags and flag.inv()
                    // The info is read before the record may be cleared and pooled below. Reading
                    // it afterwards would return null.
                    val info =
                        if (flag == 4) record.preInfo else if (flag == 8) record.postInfo else throw java.lang.IllegalArgumentException(
                            "Must provide flag PRE or POST"
                        )

                    // Once neither bit 4 nor bit 8 is left, the record is removed from the map,
                    // its fields are reset and it goes back to the pool for reuse.
                    if ((record.flags and 12) == 0) {
                        layoutMap.removeAt(index)
                        record.flags = 0
                        record.preInfo = null
                        record.postInfo = null
                        HolderRecord.pool.release(record)
                    }

                    return info
                }
            }
        }
        return null
    }

    /**
     * Clears only bit 1. The record stays in the map even if its flags drop to 0.
     */
    fun clearCallbackFlag(key: ItemHolder) {
        val layoutMap = (primary as IndexedMap)
        val record = layoutMap[key] as HolderRecord?
        if (record == null) {
            return
        }
        // Holders without a record are ignored.
        record.flags = record.flags and 1.inv()
    }

    /**
     * Drops every trace of the holder: its entry in the long-keyed array and its record, which is
     * reset and returned to the pool.
     */
    fun removeEntry(key: ItemHolder) {
        val oldChanged = (secondary as LongKeyedArray)
        // Scans from the end and compares by identity, so only the last slot holding this exact
        // holder is marked.
        for (index in oldChanged.size() - 1 downTo 0) {
            if (key !== oldChanged.valueAt(index)) {
                continue
            }
            // The slot is marked `DELETED` and the `garbage` flag is set instead of shifting the
            // arrays. A slot that is already deleted is left as it is.
            if (oldChanged.values[index] !== Sentinels.DELETED) {
                oldChanged.values[index] = Sentinels.DELETED
                oldChanged.garbage = true
            }
            break
        }
        // Fields are reset before the record goes back to the pool, so a reused record starts with
        // no flags or info.
        val record = (primary as IndexedMap).remove(key) as HolderRecord?
        if (record != null) {
            record.flags = 0
            record.preInfo = null
            record.postInfo = null
            HolderRecord.pool.release(record)
        }
    }

    /**
     * Returns null if `handleEmoji` never added a span.
     */
    override fun getResult(): Any? {
        return (primary as UnprecomputeTextOnModificationSpannable?)
    }

    /**
     * Collects emoji spans into one shared spannable. Every branch returns true.
     */
    override fun handleEmoji(
        sequence: CharSequence, start: Int, end: Int, rasterizer: TypefaceEmojiRasterizer
    ): Boolean {
        // Emoji whose rasterizer cache has bit 4 set get no span.
        if (rasterizer.mCache and 4 > 0) {
            return true
        }
        // The spannable is created on the first emoji only. An existing `Spannable` input is
        // wrapped directly, and any other text is first copied into a `SpannableString`.
        if (primary == null) {
            primary = UnprecomputeTextOnModificationSpannable(
                if (sequence is Spannable) sequence else SpannableString(sequence)
            )
        }
        // The span covers start to end - 1 of the shared spannable, using span flags 33.
        val span = TypefaceEmojiSpan(rasterizer)
        (primary as UnprecomputeTextOnModificationSpannable).setSpan(span, start, end, 33)
        return true
    }

    /**
     * Applies the system bar insets to a bottom sheet view. The initial paddings come from
     * `secondary` (`javaMajorVersion` as start, `javaMinorVersion` as end, `javaPatchVersion` as
     * bottom) and the sheet behaviour from `primary`. Each padding or margin changes only when its
     * behaviour flag is set.
     */
    override fun applyWindowInsets(view: View, insets: InsetsWrapper): InsetsWrapper {
        val initialPadding = secondary as ViewportController
        val start = initialPadding.javaMajorVersion
        val callbackState = primary as InsetsCallbackState
        val impl = insets.impl
        val systemBars = impl.getInsets(7)
        val gestureInsets = impl.getInsets(32)
        val behavior = callbackState.behavior as BottomSheetBehavior<*>
        behavior.insetTop = systemBars.top
        // In right-to-left layouts the saved start and end paddings swap sides. For example, with
        // RTL, start 8, end 16 and a left inset of 24, the left padding becomes 16 + 24 = 40.
        val isRtl = ViewDirection.isRtl(view)
        var paddingBottom = view.paddingBottom
        var paddingLeft = view.paddingLeft
        var paddingRight = view.paddingRight
        val paddingBottomInsets = behavior.paddingBottomSystemWindowInsets
        // The bottom padding is the saved bottom padding plus the system window bottom inset. The
        // inset is also recorded on the behaviour.
        if (paddingBottomInsets) {
            val insetBottom = insets.systemWindowInsetBottom()
            behavior.insetBottom = insetBottom
            paddingBottom = insetBottom + initialPadding.javaPatchVersion
        }
        val end = initialPadding.javaMinorVersion
        val left = systemBars.left
        if (behavior.paddingLeftSystemWindowInsets) {
            paddingLeft = (if (isRtl) end else start) + left
        }
        val right = systemBars.right
        if (behavior.paddingRightSystemWindowInsets) {
            paddingRight = (if (!isRtl) end else start) + right
        }
        val marginLayoutParams =
            view.layoutParams as ViewGroup.MarginLayoutParams
        // The layout params are written back only when a margin actually changed, to avoid setting
        // them when nothing moved.
        var marginUpdated = false
        if (behavior.marginLeftSystemWindowInsets && marginLayoutParams.leftMargin != left) {
            marginLayoutParams.leftMargin = left
            marginUpdated = true
        }
        if (behavior.marginRightSystemWindowInsets && marginLayoutParams.rightMargin != right) {
            marginLayoutParams.rightMargin = right
            marginUpdated = true
        }
        if (behavior.marginTopSystemWindowInsets) {
            val top = systemBars.top
            if (marginLayoutParams.topMargin != top) {
                marginLayoutParams.topMargin = top
                marginUpdated = true
            }
        }
        if (marginUpdated) {
            view.layoutParams = marginLayoutParams
        }
        // The top padding keeps its current value. Only the left, right and bottom paddings come
        // from the insets.
        view.setPadding(paddingLeft, view.paddingTop, paddingRight, paddingBottom)
        val handleGestureInsets = callbackState.handleGestureInsets
        if (handleGestureInsets) {
            behavior.gestureInsetBottom = gestureInsets.bottom
        }
        // The peek height is recomputed only when the bottom inset or the gesture inset was
        // applied. The insets are returned unconsumed in both cases.
        if (!paddingBottomInsets && !handleGestureInsets) {
            return insets
        }
        behavior.updatePeekHeight()
        return insets
    }

    /**
     * Drops this request's `TaskSource` from the shared pending set. The removal is done under the
     * set's lock, which guards that set.
     */
    override fun onComplete(call: Call) {
        val requests = primary as PendingRequests
        val source = secondary as TaskSource
        synchronized(requests.lock) {
            requests.sources.remove(source)
        }
    }

    /**
     * A null provider throws `IllegalArgumentException`. Otherwise the provider is registered
     * under every category key in `primary` whose class it is assignable to.
     */
    fun registerHandler(provider: Any?) {
        if (provider == null) {
            throw IllegalArgumentException(MessageCatalog.getString("imageio.5E"))
        }
        for (entry in (primary as HashMap<*, *>).entries) {
            if ((entry.key as Class<*>).isAssignableFrom(provider.javaClass)) {
                val providerMap = entry.value as ProviderMap
                val node = ProviderNode(0)
                HashSet<Any?>()
                node.provider = provider
                val nodes = providerMap.nodes
                nodes.put(provider, node)
                // Only one provider per concrete class is kept for each category. The node of a
                // provider it replaces is removed.
                val previous = providerMap.providers.put(provider.javaClass, provider)
                if (previous != null) {
                    nodes.remove(previous)
                }
            }
        }
        if (provider is RegistrationAware) {
            val aware = provider
        }
    }

    /**
     * Creates a record from the pool if the holder has none, then stores the post-layout info and
     * sets bit 8. `consumeCallback(key, 8)` later returns this info.
     */
    fun putCallback(key: ItemHolder, callback: HolderInfo?) {
        val layoutMap = primary as IndexedMap
        var record = layoutMap[key] as HolderRecord?
        if (record == null) {
            record = HolderRecord.obtain()
            layoutMap[key] = record
        }
        record.postInfo = callback
        record.flags = record.flags or 8
    }

    /**
     * Forwards to the parent manager's dispatcher first, passing true whatever `flag` is. With an
     * empty listener list it then returns. The other dispatch methods below follow the same
     * pattern.
     */
    fun dispatchPrimaryEvent(flag: Boolean) {
        val parent = (secondary as FragmentManager).mParent
        if (parent != null) {
            parent.parentFragmentManager.mLifecycleCallbacksDispatcher.dispatchPrimaryEvent(true)
        }
        // The iterator works on a snapshot of the copy-on-write list taken at this point.
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (flag) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Also reads the host context before forwarding to the parent.
     */
    fun dispatchSecondaryEvent(flag: Boolean) {
        val fragmentManager = (secondary as FragmentManager)
        val hostContext = fragmentManager.mHost.mContext
        val parent = fragmentManager.mParent
        if (parent != null) {
            parent.parentFragmentManager.mLifecycleCallbacksDispatcher.dispatchSecondaryEvent(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (flag) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchTertiaryEvent(flag: Boolean) {
        val parent = (secondary as FragmentManager).mParent
        if (parent != null) {
            parent.parentFragmentManager.mLifecycleCallbacksDispatcher.dispatchTertiaryEvent(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (flag) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchQuaternaryEvent(flag: Boolean) {
        val parent = (secondary as FragmentManager).mParent
        if (parent != null) {
            parent.parentFragmentManager.mLifecycleCallbacksDispatcher.dispatchQuaternaryEvent(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (flag) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchQuinaryEvent(flag: Boolean) {
        val parent = (secondary as FragmentManager).mParent
        if (parent != null) {
            parent.parentFragmentManager.mLifecycleCallbacksDispatcher.dispatchQuinaryEvent(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (flag) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchSenaryEvent(flag: Boolean) {
        val parent = (secondary as FragmentManager).mParent
        if (parent != null) {
            parent.parentFragmentManager.mLifecycleCallbacksDispatcher.dispatchSenaryEvent(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (flag) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Reads the host context before forwarding to the parent, as `dispatchSecondaryEvent` does.
     */
    fun dispatchSeptenaryEvent(flag: Boolean) {
        val fragmentManager = (secondary as FragmentManager)
        val hostContext = fragmentManager.mHost.mContext
        val parent = fragmentManager.mParent
        if (parent != null) {
            parent.parentFragmentManager.mLifecycleCallbacksDispatcher.dispatchSeptenaryEvent(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (flag) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOctonaryEvent(flag: Boolean) {
        val parent = (secondary as FragmentManager).mParent
        if (parent != null) {
            parent.parentFragmentManager.mLifecycleCallbacksDispatcher.dispatchOctonaryEvent(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (flag) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchNonaryEvent(flag: Boolean) {
        val parent = (secondary as FragmentManager).mParent
        if (parent != null) {
            parent.parentFragmentManager.mLifecycleCallbacksDispatcher.dispatchNonaryEvent(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (flag) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchDenaryEvent(flag: Boolean) {
        val parent = (secondary as FragmentManager).mParent
        if (parent != null) {
            parent.parentFragmentManager.mLifecycleCallbacksDispatcher.dispatchDenaryEvent(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (flag) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchUndenaryEvent(flag: Boolean) {
        val parent = (secondary as FragmentManager).mParent
        if (parent != null) {
            parent.parentFragmentManager.mLifecycleCallbacksDispatcher.dispatchUndenaryEvent(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (flag) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchDuodenaryEvent(flag: Boolean) {
        val parent = (secondary as FragmentManager).mParent
        if (parent != null) {
            parent.parentFragmentManager.mLifecycleCallbacksDispatcher.dispatchDuodenaryEvent(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (flag) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchTredenaryEvent(flag: Boolean) {
        val parent = (secondary as FragmentManager).mParent
        if (parent != null) {
            parent.parentFragmentManager.mLifecycleCallbacksDispatcher.dispatchTredenaryEvent(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (flag) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchQuattuordenaryEvent(flag: Boolean) {
        val parent = (secondary as FragmentManager).mParent
        if (parent != null) {
            parent.parentFragmentManager.mLifecycleCallbacksDispatcher.dispatchQuattuordenaryEvent(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (flag) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * `Animator.end` jumps the animation to its final values. The message is logged only when
     * verbose logging (level 2) is enabled for `FragmentManager`.
     */
    override fun cancelAnimation() {
        (primary as Animator?)!!.end()
        if (FragmentManager.isLoggingEnabled(2)) {
            Log.v(
                "FragmentManager",
                "Animator from operation " + secondary + " has been canceled."
            )
        }
    }

    /**
     * The output depends on `kind`: 1 prints the bounds pair, 5 describes a loader manager, 20
     * prints a strength vector, and every other kind uses the default.
     */
    override fun toString(): String {
        when (kind) {
            1 -> {
                return "Bounds{lower=" + primary + " upper=" + secondary + "}"
            }

            5 -> {
                val sb = StringBuilder(128)
                sb.append("LoaderManager{")
                sb.append(Integer.toHexString(System.identityHashCode(this)))
                sb.append(" in ")
                val owner = primary as LifecycleOwner?
                if (owner == null) {
                    sb.append("null")
                } else {
                    // Anonymous classes have an empty simple name, so the full name is used with
                    // its package trimmed. For example, "a.b.Foo$1" prints as "Foo$1".
                    var simpleName = owner.javaClass.simpleName
                    if (simpleName.length <= 0) {
                        simpleName = owner.javaClass.name
                        val lastIndexOf = simpleName.lastIndexOf('.')
                        if (lastIndexOf > 0) {
                            simpleName = simpleName.substring(lastIndexOf + 1)
                        }
                    }
                    sb.append(simpleName)
                    sb.append('{')
                    sb.append(Integer.toHexString(System.identityHashCode(owner)))
                }
                sb.append("}}")
                return sb.toString()
            }

            // Prints the first nine entries of the variable's strength vector, then the variable
            // itself. With no variable held it prints "[ ] null".
            20 -> {
                var text = "[ "
                if ((primary as Variable?) != null) {
                    for (i in 0 until 9) {
                        text = text + (primary as Variable).strengthVector[i] + " "
                    }
                }
                return text + "] " + primary
            }

            else -> {
                return super.toString()
            }
        }
    }

    fun dumpLoaders(prefix: String?, writer: PrintWriter) {
        val loaders = (secondary as LoaderStore).loaders
        // Prints nothing when the store holds no loaders.
        if (loaders.count > 0) {
            writer.print(prefix)
            writer.println("Loaders:")
            if (loaders.count > 0) {
                if (loaders.values[0] != null) {
                    throw ClassCastException()
                }
                writer.print(prefix)
                writer.print("  #")
                writer.print(loaders.keys[0])
                writer.print(": ")
                throw NullPointerException()
            }
        }
    }

    /**
     * Grows `primary` so that `position` is a valid index. Every new slot is filled with -1, which
     * `insertGap` and `removeRange` treat as empty.
     */
    fun ensureCapacity(position: Int) {
        val data = primary as IntArray?
        if (data == null) {
            // The first array has room for max(position, 10) + 1 entries, so position 4 gives 11
            // slots.
            val created = IntArray(Math.max(position, 10) + 1)
            primary = created
            Arrays.fill(created, -1)
            return
        }
        if (position >= data.size) {
            var length = data.size
            // The length doubles until it exceeds `position`. For example, size 11 and position 25
            // grow through 22 to 44.
            while (length <= position) {
                length *= 2
            }
            val grown = IntArray(length)
            primary = grown
            System.arraycopy(data, 0, grown, 0, data.size)
            // Only the slots past the old length are set to -1. The copied entries keep their
            // values.
            Arrays.fill(grown, data.size, grown.size, -1)
        }
    }

    /**
     * Walks children from `fromIndex` toward `toIndex`, excluding `toIndex`. Returns the first
     * child that matches `preferredFlags`, or else the last child seen that matches
     * `acceptableFlags`. A flag value of 0 turns that test off.
     */
    fun findViewInRange(fromIndex: Int, toIndex: Int, preferredFlags: Int, acceptableFlags: Int): View? {
        val callback = (primary as BoundsCallback)
        val parentStart = callback.parentStart()
        val parentEnd = callback.parentEnd()
        // The direction comes from the indices, so fromIndex 5 and toIndex -1 visit children 5
        // down to 0.
        val step = if (toIndex > fromIndex) {
            1
        } else {
            -1
        }
        var acceptable: View? = null
        var index = fromIndex
        while (index != toIndex) {
            val child = when (callback.kind) {
                0 -> {
                    callback.layoutManager.childAt(index)
                }

                else -> {
                    callback.layoutManager.childAt(index)
                }
            }
            val childStart = callback.childStart(child)
            val childEnd = callback.childEnd(child)
            val flags = secondary as BoundsFlags
            flags.parentStart = parentStart
            flags.parentEnd = parentEnd
            flags.childStart = childStart
            flags.childEnd = childEnd
            // A preferred match returns at once and ends the scan. An acceptable match is only
            // remembered, so a later one replaces it.
            if (preferredFlags != 0) {
                flags.flags = preferredFlags
                if (flags.matches()) {
                    return child
                }
            }
            if (acceptableFlags != 0) {
                flags.flags = acceptableFlags
                if (flags.matches()) {
                    acceptable = child
                }
            }
            index += step
        }
        // Null when no child in the range matched either set of flags.
        return acceptable
    }

    /**
     * Each call returns a new iterator over this holder.
     */
    override fun iterator(): Iterator<Any?> {
        return DelimitedRangeIterator(this)
    }

}
