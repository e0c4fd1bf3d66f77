package app.render;

/**
 * Plain holder of a placed model's tile position, level, uid and flags.
 */
public final class ObjectEntry extends Model {

    /**
     * Queues a timed loc change on a tile layer, or updates the one already queued there. The
     * request keeps plane in x, tile in width/height and layer in y (as the zone packets and the
     * region shift match them); id in countA, type in flagA, rotation in flagB, extra in flagC,
     * the start delay in valueB and the end delay in valueC (-1: the change stays). countB is
     * the loc's animation, -1 until a zone packet sets one.
     */
    public static void addLocation(int plane, int x, int y, int layer, int id, int type, int rotation, int extra, int startCycle, int endCycle) {
        RequestScheduler request = null;
        for (RequestScheduler node = (RequestScheduler) GameClient.requestQueue.previousNode(); node != null; node = (RequestScheduler) GameClient.requestQueue.nextNode()) {
            if (node.x == plane && node.width == x && node.height == y && node.y == layer) {
                request = node;
                break;
            }
        }

        if (request == null) {
            request = new RequestScheduler();
            request.x = plane;
            request.width = x;
            request.height = y;
            request.y = layer;
            request.countB = -1;
            GameClient.requestQueue.addLast(request);
        }

        request.countA = id;
        request.flagA = type;
        request.flagB = rotation;
        request.flagC = extra;
        request.valueB = startCycle;
        request.valueC = endCycle;
    }

    // Ground-item node in GameClient.locationGrid: item id, stack count and the extra byte.
    public int key;
    public int state;
    public int extra;

    // A ground item draws its type's model for its stack count (count variants included).
    @Override
    public final AnimatedModel getModel() {
        return LocLoader.loadLocType(this.key).getModelCached(this.state);
    }

    /**
     * Static, so one count is shared by all entries.
     */
    public static int entryCount;
    /**
     * The x position.
     */
    public int tileX;
    /**
     * The y position.
     */
    public int tileY;
    /**
     * The z position.
     */
    public int level;
    /**
     * The model for this entry.
     */
    public Model model;
    /**
     * The uid.
     */
    public long uid;
    /**
     * The flags of this entry.
     */
    public int flags;
}
