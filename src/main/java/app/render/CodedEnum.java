package app.render;

/**
 * An enum constant with the fixed code it is stored under; TlsSocket.findByCode looks one up.
 */
public interface CodedEnum {

    int getCode();
}
