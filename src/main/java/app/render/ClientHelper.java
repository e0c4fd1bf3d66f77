/*
 * Holds two groups of code that share only the class: static helpers that turn a type descriptor
 * into a Class, load and cache a small definition by id, and turn a widget click into a script
 * call and an outgoing message; and instance state for an overlay definition, whose decode reads
 * opcodes into the raw colour fields and then runs rgbToHsl to fill the derived ones. rgbToHsl
 * writes hue, saturation and lightness on every call, so decode has to copy them out before the
 * next call.
 */
package app.render;

/**
 * Client-side utility helpers that bridge UI and cache subsystems.
 */
public final class ClientHelper extends LinkedNode {

    public static DownloadChunk store;

    public static final NodeCache definitionCache = new NodeCache(64, 0);

    /**
     * Recognises only the one-letter primitive descriptors and the word void, each returning the
     * primitive's Class object; 'V' and array or object descriptors fall through to Class.forName
     * after a console line, and a name that cannot be loaded throws ClassNotFoundException.
     */
    public static Class descriptorToClass(String descriptor) throws ClassNotFoundException {
        if (descriptor.equals("B")) {
            return Byte.TYPE;
        }
        if (descriptor.equals("I")) {
            return Integer.TYPE;
        }
        if (descriptor.equals("S")) {
            return Short.TYPE;
        }
        if (descriptor.equals("J")) {
            return Long.TYPE;
        }
        if (descriptor.equals("Z")) {
            return Boolean.TYPE;
        }
        if (descriptor.equals("F")) {
            return Float.TYPE;
        }
        if (descriptor.equals("D")) {
            return Double.TYPE;
        }
        if (descriptor.equals("C")) {
            return java.lang.Character.TYPE;
        }
        if (descriptor.equals("void")) {
            return Void.TYPE;
        }
        System.out.println("Server requested dummy class ".concat(descriptor));
        return Class.forName(descriptor);
    }
    public static int loadCounter;
    public int sizeX;
    public int sizeY;
    public boolean dirty;
    public int offsetX;
    public int hue;
    public int saturation;
    public int lightness;
    public int count;
    public int capacity;
    public int ticks;

    /**
     * Returns the cached definition for id when present. Otherwise it decodes file id of group 16
     * from WorldSelectState.sprite and caches the result even when no data was found, so a missing
     * file yields a definition with index 0 that is not read again.
     */
    public static WorldSelectState loadDefinition(int id) {
        WorldSelectState definition = (WorldSelectState) WorldSelectState.cache.get((long) id);
        if (definition != null) {
            return definition;
        } else {
            byte[] data = WorldSelectState.sprite.getFileDecoded(16, id, null);
            definition = new WorldSelectState();
            definition.index = 0;
            if (data != null) {
                ByteReader reader = new ByteReader(data);

                // Only opcode 5 carries a value, an unsigned short; any other nonzero opcode
                // consumes just its own byte, and 0 ends the record.
                while (true) {
                    int opcode = reader.readUnsignedByte();
                    if (opcode == 0) {
                        break;
                    }

                    if (opcode == 5) {
                        definition.index = reader.readUnsignedShort();
                    }
                }
            }

            WorldSelectState.cache.put(definition, (long) id);
            return definition;
        }
    }

    /**
     * Does nothing when the child component is missing. Script arguments, if the widget has any,
     * go to WorkerTask2.invokeHandler first; a message is then sent only if the widget is
     * actionable and its flag mask has bit number action set.
     */
    public static void queueAction(String text, int action, int widgetId, int childIndex, int argument) {
        SpriteFrame widget = World.interfaceLoader.getChildComponent(widgetId, childIndex);
        if (widget != null) {
            Object[] args = widget.scriptArgs;
            if (args != null) {
                MenuEntry entry = new MenuEntry();
                entry.target = widget;
                entry.action = action;
                entry.text = text;
                entry.params = args;
                WorkerTask2.invokeHandler(entry, 500000, 475000);
            }

            // A widget with loopCount <= 0 is actionable without the InterfaceLoader.checkConditions check.
            boolean actionable = widget.loopCount <= 0 ? true : InterfaceLoader.checkConditions(widget);
            // Shift binds tighter than &, so this tests bit number action: action 3 with mask
            // 0b1000 gives (8 >> 3) & 1 = 1 and allows the send, while mask 0b0100 gives 0.
            if (actionable && (SceneHelper.heightOf(widget) >> action & 1) != 0) {
                // Actions 1 to 10 each pick their own ComponentType opcode but share one layout:
                // widgetId as a big-endian int, then childIndex and argument through
                // writeShortOrderA. Any other action value can pass the test above without sending
                // anything.
                if (action == 1) {
                    Envelope envelope = MessageFactory.create(ComponentType.OP_1, GameClient.controller.cipher);
                    envelope.buffer.writeIntBigEndian(widgetId);
                    envelope.buffer.writeShortOrderA(childIndex);
                    envelope.buffer.writeShortOrderA(argument);
                    GameClient.controller.enqueue(envelope);
                }

                if (action == 2) {
                    Envelope envelope = MessageFactory.create(ComponentType.OP_2, GameClient.controller.cipher);
                    envelope.buffer.writeIntBigEndian(widgetId);
                    envelope.buffer.writeShortOrderA(childIndex);
                    envelope.buffer.writeShortOrderA(argument);
                    GameClient.controller.enqueue(envelope);
                }

                if (action == 3) {
                    Envelope envelope = MessageFactory.create(ComponentType.OP_3, GameClient.controller.cipher);
                    envelope.buffer.writeIntBigEndian(widgetId);
                    envelope.buffer.writeShortOrderA(childIndex);
                    envelope.buffer.writeShortOrderA(argument);
                    GameClient.controller.enqueue(envelope);
                }

                if (action == 4) {
                    Envelope envelope = MessageFactory.create(ComponentType.OP_4, GameClient.controller.cipher);
                    envelope.buffer.writeIntBigEndian(widgetId);
                    envelope.buffer.writeShortOrderA(childIndex);
                    envelope.buffer.writeShortOrderA(argument);
                    GameClient.controller.enqueue(envelope);
                }

                if (action == 5) {
                    Envelope envelope = MessageFactory.create(ComponentType.OP_5, GameClient.controller.cipher);
                    envelope.buffer.writeIntBigEndian(widgetId);
                    envelope.buffer.writeShortOrderA(childIndex);
                    envelope.buffer.writeShortOrderA(argument);
                    GameClient.controller.enqueue(envelope);
                }

                if (action == 6) {
                    Envelope envelope = MessageFactory.create(ComponentType.OP_6, GameClient.controller.cipher);
                    envelope.buffer.writeIntBigEndian(widgetId);
                    envelope.buffer.writeShortOrderA(childIndex);
                    envelope.buffer.writeShortOrderA(argument);
                    GameClient.controller.enqueue(envelope);
                }

                if (action == 7) {
                    Envelope envelope = MessageFactory.create(ComponentType.OP_7, GameClient.controller.cipher);
                    envelope.buffer.writeIntBigEndian(widgetId);
                    envelope.buffer.writeShortOrderA(childIndex);
                    envelope.buffer.writeShortOrderA(argument);
                    GameClient.controller.enqueue(envelope);
                }

                if (action == 8) {
                    Envelope envelope = MessageFactory.create(ComponentType.OP_8, GameClient.controller.cipher);
                    envelope.buffer.writeIntBigEndian(widgetId);
                    envelope.buffer.writeShortOrderA(childIndex);
                    envelope.buffer.writeShortOrderA(argument);
                    GameClient.controller.enqueue(envelope);
                }

                if (action == 9) {
                    Envelope envelope = MessageFactory.create(ComponentType.OP_9, GameClient.controller.cipher);
                    envelope.buffer.writeIntBigEndian(widgetId);
                    envelope.buffer.writeShortOrderA(childIndex);
                    envelope.buffer.writeShortOrderA(argument);
                    GameClient.controller.enqueue(envelope);
                }

                if (action == 10) {
                    Envelope envelope = MessageFactory.create(ComponentType.OP_10, GameClient.controller.cipher);
                    envelope.buffer.writeIntBigEndian(widgetId);
                    envelope.buffer.writeShortOrderA(childIndex);
                    envelope.buffer.writeShortOrderA(argument);
                    GameClient.controller.enqueue(envelope);
                }

            }
        }
    }
    /**
     * Channels are divided by 256, not 255, so full intensity is 255/256. Example 0xFF0000: max
     * 0.996, min 0, lightness 0.498, below 0.5 so saturation (max - min) / (max + min) = 1, hue 0;
     * stored as hue 0, saturation 256 clamped to 255, lightness 127.
     */
    public final void rgbToHsl(int rgb) {
        double red = (double) (rgb >> 16 & 255) / 256.0D;
        double green = (double) (rgb >> 8 & 255) / 256.0D;
        double blue = (double) (rgb & 255) / 256.0D;
        double min = red;
        if (green < red) {
            min = green;
        }

        if (blue < min) {
            min = blue;
        }

        double max = red;
        if (green > red) {
            max = green;
        }

        if (blue > max) {
            max = blue;
        }

        double hueFraction = 0.0D;
        double sum = max + min;
        double lightnessFraction = sum / 2.0D;
        double saturationFraction = 0.0D;
        // A grey, with min equal to max, keeps saturation and hue at 0, avoiding a division by max
        // - min = 0.
        if (min != max) {
            if (lightnessFraction < 0.5D) {
                saturationFraction = (max - min) / sum;
            }

            if (lightnessFraction >= 0.5D) {
                saturationFraction = (max - min) / (2.0D - max - min);
            }

            // Hue is in sixths of a turn: red-dominant colours give -1 to 1, green 1 to 3, blue 3
            // to 5, divided by 6 below before scaling to 256.
            if (red == max) {
                hueFraction = (green - blue) / (max - min);
            } else if (max == green) {
                hueFraction = 2.0D + (blue - red) / (max - min);
            } else if (max == blue) {
                hueFraction = (red - green) / (max - min) + 4.0D;
            }
        }

        hueFraction /= 6.0D;
        this.hue = (int) (hueFraction * 256.0D);
        this.saturation = (int) (256.0D * saturationFraction);
        this.lightness = (int) (256.0D * lightnessFraction);
        if (this.saturation < 0) {
            this.saturation = 0;
        } else if (this.saturation > 255) {
            this.saturation = 255;
        }

        if (this.lightness < 0) {
            this.lightness = 0;
        } else if (this.lightness > 255) {
            this.lightness = 255;
        }

    }

    // An overlay definition's defaults: no colour, no texture (sizeY -1), occluding (dirty), no
    // secondary colour (offsetX -1).
    public ClientHelper() {
        this.sizeY = -1;
        this.dirty = true;
        this.offsetX = -1;
    }

    /**
     * An overlay definition (CacheFiles.getOverlay), read like the underlay's: an opcode byte, 0
     * ends, each opcode followed by its value. 1: colour (24 bits, sizeX); 2: texture id (unsigned
     * short, sizeY); 3: does not occlude (no value, clears dirty); 4: secondary colour (24 bits,
     * offsetX). The secondary colour's HSL goes to count, capacity and ticks, the colour's to hue,
     * saturation and lightness.
     */
    public final void decode(ByteReader buffer) {
        for (int opcode = buffer.readUnsignedByte(); opcode != 0; opcode = buffer.readUnsignedByte()) {
            if (opcode == 1) {
                this.sizeX = buffer.readMediumOrderA();
            } else if (opcode == 2) {
                this.sizeY = buffer.readUnsignedShort();
            } else if (opcode == 3) {
                this.dirty = false;
            } else if (opcode == 4) {
                this.offsetX = buffer.readMediumOrderA();
            }
        }
        // The secondary colour is converted first and its results copied out, because the final
        // rgbToHsl call for sizeX overwrites hue, saturation and lightness. With no opcode 1,
        // sizeX stays 0 and converts as black, all three 0.
        if (this.offsetX != -1) {
            this.rgbToHsl(this.offsetX);
            this.count = this.hue;
            this.capacity = this.saturation;
            this.ticks = this.lightness;
        }
        this.rgbToHsl(this.sizeX);
    }
}
