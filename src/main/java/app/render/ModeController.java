package app.render;

import app.render.codec.Message;

/**
 * The game connection's packet writer: outgoing packets wait in the queue with the cipher that
 * encodes their opcodes, and the incoming side (buffer, packet size, the last packet types) is
 * reset together with it.
 */
public final class ModeController {
    public Protocol connection;
    public Message cipher;
    public final NodeList2 queue = new NodeList2();
    // Bytes written into the queued packets, not yet sent.
    public int queuedCount;
    public BitReader outBuffer = new BitReader(5000);
    // The last packet types, newest first.
    public ComponentType current;
    public ComponentType recent;
    public ComponentType older;
    public ComponentType oldest;
    public int idleCycles;
    public int pendingBytes;
    public int packetSize;

    public final void enqueue(Envelope envelope) {
        this.queue.addLast(envelope);
        this.queuedCount += envelope.buffer.position;
    }

    // Leaving the game (a region change, a reconnect, the login screen) drops the packets not
    // sent yet; the connection is closed where the session ends (a logout,
    // ExtensionTlsClient.clearCaches).
    public final void close() {
        while (this.queue.pollFirst() != null) {
        }
        this.queuedCount = 0;
    }
}
