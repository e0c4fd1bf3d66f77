package app.render;

/**
 * The client's other name: the files that write Client.x read and write GameClient's statics
 * through it, so each value is one field.
 */
public final class Client extends GameClient {
}
