/*
 * Holds a static camera yaw field; loading the class reads SlotType.TYPE_4 seven times, which
 * initializes SlotType first.
 */
package app.render;

public final class DefaultKeys {
    public static int cameraYaw;

    static {
        SlotType firstRead = SlotType.TYPE_4;
        SlotType secondRead = SlotType.TYPE_4;
        SlotType thirdRead = SlotType.TYPE_4;
        SlotType fourthRead = SlotType.TYPE_4;
        SlotType fifthRead = SlotType.TYPE_4;
        SlotType sixthRead = SlotType.TYPE_4;
        SlotType seventhRead = SlotType.TYPE_4;
    }
}
